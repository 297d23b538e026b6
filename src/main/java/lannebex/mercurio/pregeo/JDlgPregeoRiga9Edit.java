/*
 * Edits riga 9 of the current cts, which comes from NativeLibGmw8flce.GetCCts, through native
 * getters and setters. onCreate loads update types from the support file TipoAggMerc.dat into a
 * list and a parallel spinner adapter, then fills the fields from riga 9 or from saved state. OK
 * runs validateFields, which checks note, quota, est and update type in that order and stops at
 * the first failure with a toast. Only on success are the fields written back and RESULT_OK
 * returned. The calc button fills est from a native average and is enabled only when
 * updateCalcButton finds a usable orientation element.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5stct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class JDlgPregeoRiga9Edit extends ActionBarActivity
{

	EditText quotaEdit;
	EditText estEdit;

	Button calcButton;

	Spinner precLinSpinner;
	Spinner precAngSpinner;
	EditText notaEdit;
	Spinner tipoAggSpinner;

	Button okButton;
	Button cancelButton;

	/**
	 * Holds "name - description" strings kept index-aligned with tipoAggList, so a spinner
	 * position indexes the list directly.
	 */
	ArrayAdapter<String> tipoAggAdapter;
	ArrayList<TipoAgg> tipoAggList;

	// calcola l'est medio e lo mostra nel campo est
	ThrottledClickListener calcListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			long cts, lib;
			double est;

			cts = NativeLibGmw8flce.GetCCts();
			lib = NativeLibGmw8flce.GetLibCmp();

			// Uses the sheet of the current cts and the current lib. The button is enabled only
			// when updateCalcButton finds a usable orientation element.
			est = NativeLibGmw5stct.FCalcEstMedia(NativeLibGmw3dtct.Cts_GetFogl(cts), lib);

			estEdit.setText(NativeLibMercurio.formatDouble(est, 0, 0));
		}
	};

	ThrottledClickListener okListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			// Nothing is written unless every check passes. By then validateFields has already
			// stored the update type on riga 9.
			if (validateFields())
			{
				long cts, riga9;
				int idx;
				cts = NativeLibGmw8flce.GetCCts();

				riga9 = NativeLibGmw3dtct.Cts_GetRiga9(cts);

				NativeLibGmw3dtct.Rig_SetLblMater(riga9, notaEdit.getText().toString());
				NativeLibGmw3dtct.Rig_SetDatoRea1(riga9, NativeLibMercurio.parseDoubleOrDefault(quotaEdit.getText().toString()));
				NativeLibGmw3dtct.Rig_SetLblNome1(riga9, estEdit.getText().toString());
				// The precision spinners store codes, not positions: position 1 means 100, and any
				// other position means 10 for linear and 20 for angular. Example: angular at
				// position 0 writes 20, and onCreate reads 20 back as position 0.
				NativeLibGmw3dtct.Rig_SetDatoInt1(riga9, (short) (precLinSpinner.getSelectedItemPosition() == 1 ? 100 : 10));
				NativeLibGmw3dtct.Rig_SetDatoInt2(riga9, (short) (precAngSpinner.getSelectedItemPosition() == 1 ? 100 : 20));
				idx = tipoAggSpinner.getSelectedItemPosition();
				// With no selection (idx -1), the update type and caso are left as they were.
				if ((idx >= 0) && (idx < tipoAggList.size()))
				{
					NativeLibGmw3dtct.Rig_SetLblNome2(riga9, tipoAggList.get(idx).name);
					// Caso becomes "C" only for the exact name MC with a description starting with
					// "Conformit"; any other type clears it, so the chosen entry sets both fields.
					if ((tipoAggList.get(idx).name.compareTo("MC") == 0) && (tipoAggList.get(idx).description.indexOf("Conformit") == 0)) {
						NativeLibGmw3dtct.Riga9_SetCaso(riga9, "C");
					}else {
						NativeLibGmw3dtct.Riga9_SetCaso(riga9, "");
					}
				}

				setResult(Activity.RESULT_OK);
				JDlgPregeoRiga9Edit.this.finish();
			}
		}
	};

	// chiude la maschera senza salvare
	ThrottledClickListener cancelListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View view)
		{
			setResult(Activity.RESULT_CANCELED);
			JDlgPregeoRiga9Edit.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int i;
		long cts, riga9;
		boolean fnd;
		String s;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.lpg_activity_mercurio_riga9_edit);

		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		tipoAggAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		tipoAggAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tipoAggList = new ArrayList<TipoAgg>();

		quotaEdit = (EditText) findViewById(R.id.riga9edit_edtQuota);
		estEdit = (EditText) findViewById(R.id.riga9edit_edtEst);

		calcButton = (Button) findViewById(R.id.riga9edit_btnCalc);

		precLinSpinner = (Spinner) findViewById(R.id.riga9edit_cmbPrecLin);
		precAngSpinner = (Spinner) findViewById(R.id.riga9edit_cmbPrecAng);
		notaEdit = (EditText) findViewById(R.id.riga9edit_edtNota);
		tipoAggSpinner = (Spinner) findViewById(R.id.riga9edit_cmbTipoAgg);

		okButton = (Button) findViewById(R.id.riga9edit_btnOk);
		cancelButton = (Button) findViewById(R.id.riga9edit_btnCancel);

		calcButton.setOnClickListener(calcListener);
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);

		// The list must be loaded before any selection is restored, because positions index it;
		// updateCalcButton needs calcButton already bound.
		fillTipoAggSpinner();
		updateCalcButton();

		if (savedInstanceState == null)
		{
			cts = NativeLibGmw8flce.GetCCts();
			riga9 = NativeLibGmw3dtct.Cts_GetRiga9(cts);

			notaEdit.setText(NativeLibGmw3dtct.Rig_GetLblMater(riga9));
			// Quota is shown as its absolute value.
			quotaEdit.setText(NativeLibMercurio.formatDouble(Math.abs(NativeLibGmw3dtct.Rig_GetDatoRea1(riga9)), 0, 0));
			estEdit.setText(NativeLibGmw3dtct.Rig_GetLblNome1(riga9));
			precLinSpinner.setSelection(NativeLibGmw3dtct.Rig_GetDatoInt1(riga9) == 100 ? 1 : 0);
			precAngSpinner.setSelection(NativeLibGmw3dtct.Rig_GetDatoInt2(riga9) == 100 ? 1 : 0);
			s = NativeLibGmw3dtct.Rig_GetLblNome2(riga9);
			String caso = NativeLibGmw3dtct.Riga9_GetCaso(riga9);
			
			// Matches by name ignoring case. When caso is "C", only an entry whose description
			// starts with "Conformit" counts, so among entries sharing a name the conformity one
			// is picked. Otherwise the first name match wins, and no match selects position 0.
			fnd = false;
			for (i = 0; i < tipoAggList.size(); i++)
			{
				if (s.compareToIgnoreCase(tipoAggList.get(i).name) == 0) {
					if (caso.compareTo("C")== 0 ) {
						if (tipoAggList.get(i).description.indexOf("Conformit")==0)
							fnd = true;
					}else {
						fnd = true;
					}

					if (fnd)
					{
						tipoAggSpinner.setSelection(i);
						break;
					}
				}
			}

			if (!fnd)
			{
				tipoAggSpinner.setSelection(0);
			}
		} else
		{
			// Restores the update type by position, which assumes the support file lists entries
			// in the same order as before.
			quotaEdit.setText(savedInstanceState.getString("sQuota"));
			estEdit.setText(savedInstanceState.getString("sEst"));
			precLinSpinner.setSelection(savedInstanceState.getInt("nPrecLin"));
			precAngSpinner.setSelection(savedInstanceState.getInt("nPrecAng"));
			notaEdit.setText(savedInstanceState.getString("sNota"));
			tipoAggSpinner.setSelection(savedInstanceState.getInt("nTipoAgg"));
		}
	}

	// abilita il pulsante calcola solo se esiste un elemento
	// di orientamento valido
	protected void updateCalcButton()
	{
		long lib, elem;
		int l;
		double x;

		lib = NativeLibGmw8flce.GetLibCmp();
		elem = 0;
		for (l = 0; l < NativeLibGmw3dtlc.LibCmp_GetOriArSize(lib); l++)
		{
			elem = NativeLibGmw3dtlc.LibCmp_GetOriAt(lib, l);
			if ((elem != 0) && !NativeLibGmw2dtgn.Egn_IsCoded(elem, 22))
			{
				x = NativeLibGmw2dtgn.Egn_GetCoordX(elem);
				if (NativeLibMercurio.isWithinLimit(x))
				{
					calcButton.setEnabled(true);
					return;
				}
			}
		}

		calcButton.setEnabled(false);
	}

	// ricarica dal file di supporto la lista dei tipi
	// di aggiornamento
	protected void loadTipoAggList()
	{
		tipoAggList.clear();

		// The file is resolved in the program support folder; if it cannot be read, the
		// IOException is printed and no entries are added.
		String tipoAggFilePath = NativeLibGdk1io.GetProgramSupportFolderPath("TipoAggMerc.dat");
		File file = new File(tipoAggFilePath);
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			StringTokenizer tok;
			TipoAgg tipoAgg;

			while ((line = reader.readLine()) != null)
			{
				// only lines containing the '|' separator are read
				if (line.indexOf('|') > 0)
				{
					tok = new StringTokenizer(line, "|");
					tipoAgg = new TipoAgg();

					// Leggo i valori dal file.
					tipoAgg.code = tok.nextToken();
					tipoAgg.name = tok.nextToken();
					tipoAgg.description = tok.nextToken();
					tipoAggList.add(tipoAgg);
					tipoAggAdapter.add(new StringBuilder().append(tipoAgg.name).append(" - ").append(tipoAgg.description).toString());
				}
			}

			reader.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// carica i tipi di aggiornamento e li associa allo spinner
	protected void fillTipoAggSpinner()
	{
		loadTipoAggList();
		tipoAggSpinner.setAdapter(tipoAggAdapter);
	}

	// prima di ritornare alla maschera precedente controllo i valori
	// impostati in input dall'utente
	protected boolean validateFields()
	{
		// controlla la nota
		if (NativeLibGmw5stct.FControlloNota(notaEdit.getText().toString()) == 2)
		{
			CustomToast.makeErrorToast(JDlgPregeoRiga9Edit.this, R.string.ToastMsgNotaLength, Toast.LENGTH_LONG).show();
		}
		// controlla la quota
		else if (NativeLibGmw5stct.FControlloQuota(NativeLibMercurio.parseDoubleOrDefault(quotaEdit.getText().toString())) != -1)
		{
			CustomToast.makeErrorToast(JDlgPregeoRiga9Edit.this, R.string.ToastMsgQuotaFormat, Toast.LENGTH_LONG).show();
		}
		// controlla l'est
		else if (NativeLibGmw5stct.ControlloEstMedia(estEdit.getText().toString()) == 11)
		{
			CustomToast.makeErrorToast(JDlgPregeoRiga9Edit.this, R.string.ToastMsgEstFormat, Toast.LENGTH_LONG).show();
		}
		// legge il tipo aggiornamento e controlla se può essere usato
		else
		{
			long cts;
			int idx;

			cts = NativeLibGmw8flce.GetCCts();

			int res;
			idx = tipoAggSpinner.getSelectedItemPosition();
			// With no selected position the check is skipped and treated as valid; the update type
			// is checked against the cts modest-entity option.
			res = (idx >= 0) ? NativeLibGmw5stct.FVerificaTipoAgg(tipoAggList.get(idx).name, NativeLibGmw3dtct.Cts_GetOpzIsModestEn(cts)) : -1;

			if (res != -1)
			{
				String msg = "";
				// Codes 112, 115 and 131 each pick a message; any other code except -1 shows an
				// empty toast and still fails.
				switch (res)
				{
				case 112:
					msg = this.getResources().getString(R.string.ToastMsgTipoAggInModEnt);
					break;
					
				case 115:
					msg = this.getResources().getString(R.string.ToastMsgTipoAggInStd);
					break;
					
				case 131:
					msg = this.getResources().getString(R.string.ToastMsgTipoAggInSpec);
					break;
				}
				CustomToast.makeErrorTextToast(this, msg, Toast.LENGTH_LONG).show();
			}else {
				//il tipo di aggiornamento inserito è valido;
				//lo associo alla riga 9
				if (idx >= 0)
					NativeLibGmw3dtct.Riga9_CheckTipoAgg((NativeLibGmw3dtct.Cts_GetRiga9(cts)),tipoAggList.get(idx).name,tipoAggList.get(idx).description);
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves spinner positions rather than stored codes; onCreate passes them straight to
		// setSelection.
		outState.putString("sQuota", quotaEdit.getText().toString());
		outState.putString("sEst", estEdit.getText().toString());
		outState.putInt("nPrecLin", precLinSpinner.getSelectedItemPosition());
		outState.putInt("nPrecAng", precAngSpinner.getSelectedItemPosition());
		outState.putString("sNota", notaEdit.getText().toString());
		outState.putInt("nTipoAgg", tipoAggSpinner.getSelectedItemPosition());
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{

		// Back cancels without writing anything to riga 9.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED, null);
			this.finish();
			return false;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case android.R.id.home:
			// puoi stabilire il comportamento per il pulsante home (up)
			// della action bar
			// in questo caso non stiamo predisponendo un activity
			// padre quindi simuliamo il tasto back

			setResult(RESULT_CANCELED, null);
			this.finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * One line of TipoAggMerc.dat. The name is written to riga 9, and name plus description
	 * together decide caso.
	 */
	protected class TipoAgg
	{
		String code;
		String name;
		String description;

		public TipoAgg()
		{
			code = "";
			name = "";
			description = "";
		}
	};

}
