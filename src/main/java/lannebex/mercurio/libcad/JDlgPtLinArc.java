/*
 * Edits a set of options and hands them back to the caller: a distance measured in 2D or 3D, a
 * name that is fixed or fixed plus a progressive number, and three flags. onCreate fills the
 * fields from the launching intent or from the saved bundle, and transferState(false) pushes them
 * into the widgets. OK pulls the widgets back with transferState(true), validates the distance
 * and, when enabled, the progressive number, and returns every value under "Intent"-prefixed keys
 * with RESULT_OK. Back returns the current field values under the same keys with RESULT_CANCELED.
 */
package lannebex.mercurio.libcad;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgPtLinArc extends ActionBarActivity
{
	GEditTxt nameEdit;
	GEditDist distEdit;
	GEditTxt progEdit;
	RadioGroup distGroup, nomeGroup;
	RadioButton radio2D, radio3D;
	RadioButton radioTxtFix, radioTxtFixProg;
	CheckedTextView chkTratSep;
	CheckedTextView chkTratIni;
	CheckedTextView chkTratFin;
	Button btnOk;

	/**
	 * These fields mirror the widgets. transferState copies between the two in either direction,
	 * and the radio listener also writes dist2dOnLine and tipoSigla directly.
	 */
	double dist;
	boolean dist2dOnLine;
	boolean polySep;
	boolean tratIni;
	boolean tratFin;
	String nomePt;
	int nuProgTxt;
	/**
	 * True selects the fixed name alone; false selects fixed plus progressive, which makes
	 * progEdit editable.
	 */
	boolean tipoSigla;
	long cadEngine;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lcad_activity_mercurio_ptlinarc);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		nameEdit = (GEditTxt) findViewById(R.id.ptlinarc_editNome);
		distEdit = (GEditDist) findViewById(R.id.ptlinarc_editDistPt);
		progEdit = (GEditTxt) findViewById(R.id.ptlinarc_editProg);
		distGroup = (RadioGroup) findViewById(R.id.ptlinarc_grpDist);
		nomeGroup = (RadioGroup) findViewById(R.id.ptlinarc_grpNome);
		radio2D = (RadioButton) findViewById(R.id.ptlinarc_2D);
		radio3D = (RadioButton) findViewById(R.id.ptlinarc_3D);
		radioTxtFix      = (RadioButton) findViewById(R.id.ptlinarc_txtFix);
		radioTxtFixProg  = (RadioButton) findViewById(R.id.ptlinarc_txtFixProg);
		chkTratSep = (CheckedTextView) findViewById(R.id.ptlinar_chkTratSep);
		chkTratIni = (CheckedTextView) findViewById(R.id.ptlinar_chkTratIni);
		chkTratFin = (CheckedTextView) findViewById(R.id.ptlinar_chkTratFin);
		btnOk = (Button) findViewById(R.id.ptlinarc_btnOk);

		// All four radio buttons share one listener that dispatches on the view id, so the
		// distance and name groups are both handled there.
		radio2D.setOnClickListener(distClickListener);
		radio3D.setOnClickListener(distClickListener);
		radioTxtFix.setOnClickListener(distClickListener);
		radioTxtFixProg.setOnClickListener(distClickListener);
		// The three checkable views share a listener that flips their checked state by id.
		chkTratSep.setOnClickListener(tratCheckListener);
		chkTratIni.setOnClickListener(tratCheckListener);
		chkTratFin.setOnClickListener(tratCheckListener);
		btnOk.setOnClickListener(okClickListener);
		cadEngine = NativeLibGmw8flce.GetCadEng();

		// A fresh start reads the caller's keys, and an absent extra falls back to its default,
		// for example dist 0 and tipoSigla true (fixed name). A restart reads the "PtLinArc" keys
		// written by onSaveInstanceState.
		if(savedInstanceState == null)
		{
			Intent intent = getIntent();
			dist = intent.getDoubleExtra("dDsPtSuEgr", 0.);
			dist2dOnLine = intent.getBooleanExtra("bDist2dOnLine", false);
			polySep      = intent.getBooleanExtra("bPolySep", false);
			tratIni      = intent.getBooleanExtra("bPtAtBegin", false);
			tratFin      = intent.getBooleanExtra("bPtAtEnd", false);
			nomePt       = intent.getStringExtra("sSiglaSuEgr");
			nuProgTxt    = intent.getIntExtra("iNuProgTxt", 0);
			tipoSigla    = intent.getBooleanExtra("iTpSiglaSuEgr", true);
		}
		else
		{
			dist         = savedInstanceState.getDouble("iPtLinArcDist", 0.);
			dist2dOnLine = savedInstanceState.getBoolean("bPtLinArcDistType", false);
			polySep      = savedInstanceState.getBoolean("bPtLinArcTratSep", false);
			tratIni      = savedInstanceState.getBoolean("bPtLinArcTratIni", false);
			tratFin      = savedInstanceState.getBoolean("bPtLinArcTratFin", false);
			nomePt       = savedInstanceState.getString("sPtLinArcNomePt");
			nuProgTxt    = savedInstanceState.getInt("iPtLinArcNomeProg", 0);
			tipoSigla    = savedInstanceState.getBoolean("bPtLinArcNomeType", true);
		}
		// Must run after the views are found and the fields are loaded, because it writes every
		// field into its widget.
		transferState(false);
		// Moves the initial focus to the OK button rather than to an edit field.
		btnOk.requestFocus();
	}

	/**
	 * With isSaving true, copies widget contents into the fields; with false, copies the fields
	 * into the widgets and sets whether progEdit is enabled.
	 */
	private void transferState(boolean isSaving)
	{
		if(isSaving)
		{
			dist         = distEdit.getValue();
			// True only when the 2D button is checked. A checked 3D button, or no checked button
			// at all, gives false.
			dist2dOnLine = distGroup.getCheckedRadioButtonId() == R.id.ptlinarc_2D;
			polySep      = chkTratSep.isChecked();
			tratIni      = chkTratIni.isChecked();
			tratFin      = chkTratFin.isChecked();
			nomePt       = nameEdit.getText().toString();
			nuProgTxt    = NativeLibMercurio.parseIntOrDefault(progEdit.getText().toString());
			tipoSigla    = nomeGroup.getCheckedRadioButtonId() == R.id.ptlinarc_txtFix;
		}
		else
		{
			distEdit.setValue(dist);
			distGroup.check(dist2dOnLine ? 1 : 2);
			// Each radio button's state is also set directly from the field.
			radio2D.setChecked(dist2dOnLine);
			radio3D.setChecked(!dist2dOnLine);
			chkTratSep.setChecked(polySep);
			chkTratIni.setChecked(tratIni);
			chkTratFin.setChecked(tratFin);
			nameEdit.setText(nomePt);
			progEdit.setValue(nuProgTxt);
			nomeGroup.check(tipoSigla ? 1 : 2);
			radioTxtFix.setChecked(tipoSigla);
			radioTxtFixProg.setChecked(!tipoSigla);
			// The progressive number can be edited only in fixed-plus-progressive mode (tipoSigla
			// false), which matches what the radio listener does.
			progEdit.setEnabled(!tipoSigla);
		}
	}

	/**
	 * Saves the fields as they currently stand under the "PtLinArc" keys that onCreate reads back;
	 * the widgets are not read here.
	 */
	@Override public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putDouble("iPtLinArcDist", dist);
		savedInstanceState.putBoolean("bPtLinArcDistType", dist2dOnLine);
		savedInstanceState.putBoolean("bPtLinArcTratSep", polySep);
		savedInstanceState.putBoolean("bPtLinArcTratIni", tratIni);
		savedInstanceState.putBoolean("bPtLinArcTratFin", tratFin);
		savedInstanceState.putString("sPtLinArcNomePt", nomePt);
		savedInstanceState.putInt("iPtLinArcNomeProg", nuProgTxt);
		savedInstanceState.putBoolean("bPtLinArcNomeType", tipoSigla);
	}

	/**
	 * Back still returns the current field values, using the same result keys as OK, so the caller
	 * can read them even though the result is RESULT_CANCELED.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_CANCELED);
			Intent intent = getIntent();
			intent.putExtra("dIntentDsPtSuEgr", dist);
			intent.putExtra("bIntentDist2dOnLine", dist2dOnLine);
			intent.putExtra("bIntentPolySep", polySep);
			intent.putExtra("bIntentPtAtBegin", tratIni);
			intent.putExtra("bIntentPtAtEnd", tratFin);
			intent.putExtra("sIntentSiglaSuEgr", nomePt);
			intent.putExtra("iIntentNuProgTxt", nuProgTxt);
			intent.putExtra("iIntentTpSiglaSuEgr", tipoSigla);
			// This second setResult, which carries the intent, replaces the bare RESULT_CANCELED
			// set just above.
			setResult(RESULT_CANCELED, intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each branch returns once its id matches, and an id matching none of them changes nothing.
	 * Choosing the fixed name disables progEdit; choosing fixed plus progressive enables it.
	 */
	View.OnClickListener distClickListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.ptlinarc_2D)
			{ dist2dOnLine = true;  return; }
			if(id == R.id.ptlinarc_3D)
			{ dist2dOnLine = false; return; }
			if(id == R.id.ptlinarc_txtFix)
			{
				progEdit.setEnabled(false);
				tipoSigla = true;
				return;
			}
			if(id == R.id.ptlinarc_txtFixProg)
			{
				progEdit.setEnabled(true);
				tipoSigla = false;
				return;
			}
		}
	};

	/**
	 * A CheckedTextView does not toggle itself on click, so this listener inverts it. The matching
	 * fields are updated only when transferState(true) runs.
	 */
	View.OnClickListener tratCheckListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			int id = v.getId();
			if(id == R.id.ptlinar_chkTratSep)
			{ chkTratSep.setChecked(!chkTratSep.isChecked()); return; }
			if(id == R.id.ptlinar_chkTratIni)
			{ chkTratIni.setChecked(!chkTratIni.isChecked()); return; }
			if(id == R.id.ptlinar_chkTratFin)
			{ chkTratFin.setChecked(!chkTratFin.isChecked()); return; }
		}
	};

	ThrottledClickListener okClickListener = new ThrottledClickListener()
    {
		@Override public void onThrottledClick(View v)
		{
			// Pulls the widgets first, so that validation and the result both use what is on
			// screen.
			transferState(true);
			String msg;
			msg = getResources().getString(R.string.errorGridSnapInvalidGridFree);
			// If checkValid rejects the distance, the handler returns and the dialog stays open.
			if (!distEdit.checkValid(msg)) return;
			// A progressive number is required only while its field is enabled, that is, in
			// fixed-plus-progressive mode.
			if (progEdit.isEnabled())
				if(!progEdit.checkNotEmpty("")) return;

			// The launching intent is reused as the result. Its output keys carry the "Intent"
			// prefix and differ from the keys read at start.
			Intent intent = getIntent();
			intent.putExtra("dIntentDsPtSuEgr", dist);
			intent.putExtra("bIntentDist2dOnLine", dist2dOnLine);
			intent.putExtra("bIntentPolySep", polySep);
			intent.putExtra("bIntentPtAtBegin", tratIni);
			intent.putExtra("bIntentPtAtEnd", tratFin);
			intent.putExtra("sIntentSiglaSuEgr", nomePt);
			intent.putExtra("iIntentNuProgTxt", nuProgTxt);
			intent.putExtra("iIntentTpSiglaSuEgr", tipoSigla);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
