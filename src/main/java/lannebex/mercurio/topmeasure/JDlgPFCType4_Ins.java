/*
 * A dialog screen that inserts measured points into a plane computation, one at a time. It takes
 * angle readings from the instrument, shows a distance derived from the plane computation, and
 * shows each confirmed point as a row in a table. The native handles for the vertex array, the
 * plane computation, the current station and the working point are kept as longs, are shared by
 * the lifecycle methods and the click listeners, and survive recreation through the saved bundle.
 * A confirm first writes pending vertices into the compensator and then adds the new point to the
 * plane. OK or cancel deletes the working point and returns the code temp data to the caller.
 */
package lannebex.mercurio.topmeasure;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JDlgPFCType4_Ins extends BaseCommActivity
{
	JFragCodePFC codeFragment;

	TableFixHeaders measTable;
	GEditDist altitudeEdit;
	GEditTSAngle angleOEdit;
	GEditTSAngle angleVEdit;
	GEditTSDist distEdit;
	Button measButton;
	Button confButton;
	Button prevButton;
	Button okButton;

	/**
	 * Native handles; zero means no object. currentSta is read fresh in every onCreate and is
	 * never saved. newPun is the working point whose name and codes the code fragment edits.
	 */
	long currentSta = 0;
	long vertexArray = 0;
	long calcPiano = 0;
	/**
	 * Number of entries of vertexArray that the loops in onCreate and confirm go through, from
	 * index 0 to numPointsUsed - 1.
	 */
	int numPointsUsed = 0;
	long newPun = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltm_activity_mercurio_pfctype4_ins);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		measTable = (TableFixHeaders) findViewById(R.id.acqtopopfctype4ins_tableMeas);
		altitudeEdit = (GEditDist) findViewById(R.id.acqtopopfctype4ins_edtAltPri);
		angleOEdit = (GEditTSAngle) findViewById(R.id.acqtopopfctype4ins_edtAngO);
		angleVEdit = (GEditTSAngle) findViewById(R.id.acqtopopfctype4ins_edtAngV);
		distEdit = (GEditTSDist) findViewById(R.id.acqtopopfctype4ins_edtDist);
		measButton = (Button) findViewById(R.id.acqtopopfctype4ins_btnMeas);
		confButton = (Button) findViewById(R.id.acqtopopfctype4ins_btnConf);
		prevButton = (Button) findViewById(R.id.acqtopopfctype4ins_btnPrev);
		okButton = (Button) findViewById(R.id.acqtopopfctype4ins_btnOk);

		headerTitles = getResources().getStringArray(R.array.acqtopopfctype4ins_tableHeaders);
		headerColor = getResources().getColor(R.color.custbtn_blue25);

		String sThemeName = "";
		long iTmpCodeData = 0;
		// On recreation every value, newPun included, comes from the bundle. On first launch the
		// values come from the intent, and newPun is created only when the current station passes
		// Sta_EstValidoXY; otherwise it stays 0.
		if(savedInstanceState != null)
		{
			vertexArray = savedInstanceState.getLong("pArVertex", 0);
			calcPiano = savedInstanceState.getLong("pCalcPiano", 0);
			numPointsUsed = savedInstanceState.getInt("iNumPntUsed", 0);
			sThemeName = savedInstanceState.getString("sThemeName");
			iTmpCodeData = savedInstanceState.getLong("vCodeTmpdata", 0);
			newPun = savedInstanceState.getLong("pNewPun", 0);
		}
		else
		{
			vertexArray = getIntent().getLongExtra("pArVertex", 0);
			calcPiano = getIntent().getLongExtra("pCalcPiano", 0);
			numPointsUsed = getIntent().getIntExtra("iNumPntUsed", 0);
			sThemeName = getIntent().getStringExtra("sThemeName");
			iTmpCodeData = getIntent().getLongExtra("vCodeTmpdata", 0);

			long libCmp = NativeLibGmw8flce.GetLibCmp();

            long pTmpSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
            if(NativeLibGmw3dtlc.Sta_EstValidoXY(pTmpSta))
            {
            	newPun = NativeLibGmw3dtlc.Pun_New(0, false, pTmpSta, 0);
            }
		}

		MeasureAdapter adapter = new MeasureAdapter(this);
		measTable.setAdapter(adapter);

		measButton.setOnClickListener(measureListener);
		confButton.setOnClickListener(confirmListener);
		prevButton.setOnClickListener(cancelListener);
		okButton.setOnClickListener(okListener);

		// Read here on both paths, because the first-launch branch uses only a local station
		// handle.
		long libCmp = NativeLibGmw8flce.GetLibCmp();

		currentSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(libCmp);
		long pStrTop = NativeLibGmw8flce.GetStrumentiTop();
		// The measure button is enabled only if the instrument reports that data can be requested.
		measButton.setEnabled(NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pStrTop));

		// Each vertex not yet marked old overwrites sLastUsedCode, so the last such vertex in
		// index order decides the suggested name, after it passes through IncrementaNuProg.
		String sLastUsedCode = "";
		for(int idx = 0; idx < numPointsUsed; ++idx)
		{
			if(!NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, idx))
			{
				long pTmpPun = NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, idx);
				sLastUsedCode = NativeLibGmw2dtgn.Egn_GetNome(pTmpPun);
				sLastUsedCode = NativeLibGdk0lang.IncrementaNuProg(sLastUsedCode, false, 1);
			}
		}
		// With no pending vertex, including numPointsUsed of 0, the name comes from the station's
		// progressive string instead.
		if(sLastUsedCode.isEmpty())
		{
			sLastUsedCode = NativeLibGmw3dtlc.Sta_GetStrProgr(currentSta);
			sLastUsedCode = NativeLibGdk0lang.IncrementaNuProg(sLastUsedCode, false, 1);
		}
		NativeLibGmw2dtgn.Egn_SetNome(newPun, sLastUsedCode);

		codeFragment = (JFragCodePFC) getFragmentManager().findFragmentById(R.id.acqtopopfctype4ins_fragmentCode);
		codeFragment.loadPoint(false, newPun, sThemeName, iTmpCodeData, 0, 0);

		// Clearing uses the same value that confirm writes into the angle and distance fields
		// after a successful insertion.
		altitudeEdit.setValue(1.7E200);
		prevButton.setEnabled(true);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong("pArVertex", vertexArray);
		outState.putLong("pCalcPiano", calcPiano);
		outState.putInt("iNumPntUsed", numPointsUsed);
		// The theme name is always taken from the launching intent, not from the value restored in
		// onCreate.
		outState.putString("sThemeName", getIntent().getStringExtra("sThemeName"));
		outState.putLong("vCodeTmpdata", codeFragment.getCodeTmpData());
		outState.putLong("pNewPun", newPun);
	}

	@Override
	public void onEpochProcessed()
	{
		super.onEpochProcessed();

		// An epoch with any nonzero flags is ignored completely, and no field changes.
		if(m_oEpochData.flags != 0)
		{
			return;
		}

		long pStrTop = NativeLibGmw8flce.GetStrumentiTop();
		// Results are used when status is 2, or when status is 1 while the instrument cannot
		// request data. Any other status leaves the fields unchanged.
		boolean bFullAvailable = m_oEpochData.status == 2;
		boolean bHalfAvailable = m_oEpochData.status == 1 && !NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(pStrTop);


		if(bFullAvailable || bHalfAvailable)
		{
			double dOverriddenAltitude;
			// An empty altitude field counts as 0 in the distance calculation. Confirm applies the
			// same rule.
			if(!altitudeEdit.isTextEmpty())
			{
				dOverriddenAltitude = altitudeEdit.getValue();
			}
			else
			{
				dOverriddenAltitude = 0;
			}

			// The epoch's altitude value fills the O angle field and its longitude value fills the
			// V angle field. The same two values feed the distance calculation below.
			angleOEdit.setValue(m_oEpochData.altitude);
			angleVEdit.setValue(m_oEpochData.longitude);

			double dShownDist = NativeLibGmw4uclc.CCalcPiano_GetDistCalcolata(calcPiano, dOverriddenAltitude, m_oEpochData.altitude, m_oEpochData.longitude);

			// If the distance is out of limits, an error toast is shown and distEdit keeps
			// whatever it held before.
			if(NativeLibMercurio.isWithinLimit(dShownDist))
			{
				distEdit.setValue(dShownDist);
			}
			else
			{
				CustomToast.makeErrorToast(this, R.string.ToastMsg_NoValMis, Toast.LENGTH_LONG).show();
			}
		}
	}

	protected int headerColor;
	protected String[] headerTitles;

	ThrottledClickListener measureListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			long top = NativeLibGmw8flce.GetStrumentiTop();
			// Only sends the request to the instrument; this listener does not read any answer.
			NativeLibGmw6cmsa.CEStrumentiTop_SendGetAngle(top);
		}
	};

	ThrottledClickListener confirmListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			// The three fields are checked in order, and the first invalid one stops the confirm
			// with the shared message.
			String sConfToastMsg = getResources().getString(R.string.ToastMsg_NoMisu);

			// Ci sono dati non inseriti
			if(!angleOEdit.checkValid(sConfToastMsg))
			{
				return;
			}

			if(!angleVEdit.checkValid(sConfToastMsg))
			{
				return;
			}

			if(!distEdit.checkValid(sConfToastMsg))
			{
				return;
			}

			double dOverriddenAltitude;
			if(!altitudeEdit.isTextEmpty())
			{
				dOverriddenAltitude = altitudeEdit.getValue();
			}
			else
			{
				dOverriddenAltitude = 0;
			}

			// A true result from commitNewCode stops the confirm before any native object is
			// changed.
			if(codeFragment.commitNewCode())
			{
				return;
			}

			long libCmp = NativeLibGmw8flce.GetLibCmp();
			long sourceEvent = NativeLibGmw3dtlc.LibCmp_GetCmpSourceEvent(libCmp);
			// The sentinel lives until the end of this method; there is no return between here and
			// its deletion.
			long sentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(sourceEvent);
			// --- Riscrivo i punti vecchi all'interno del compensatore ---
			for(int idx = 0; idx < numPointsUsed; ++idx)
			{
				if(!NativeLibGmw4uclc.CVertexAllRec_IsOld(vertexArray, idx))
				{
					long pNewCmpPun = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(libCmp, currentSta, true);
					long pOldVertexPun = NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, idx);
					if(pNewCmpPun != 0)
					{// Se il punto è stato inserito:
						NativeLibGmw2dtgn.Egn_SetNome(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetNome(pOldVertexPun));
						NativeLibGmw2dtgn.Egn_SetSecScri(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetSecScri(pOldVertexPun));
						NativeLibGmw3dtlc.Pun_SetDtIntAng(pNewCmpPun, NativeLibGmw3dtlc.Pun_GetDato0(pOldVertexPun), NativeLibGmw3dtlc.Pun_GetDato1(pOldVertexPun), NativeLibGmw3dtlc.Pun_GetDato2(pOldVertexPun));
						NativeLibGmw3dtlc.Pun_SetAltPrisma(pNewCmpPun, NativeLibGmw3dtlc.Pun_GetAltPrisma(pOldVertexPun));
						NativeLibGmw3dtlc.Pun_SetPrismType(pNewCmpPun, NativeLibGmw3dtlc.Pun_GetPrismType(pOldVertexPun));
						NativeLibGmw3dtlc.Pun_SetPrismOffset(pNewCmpPun, NativeLibGmw3dtlc.Pun_GetPrismOffset(pOldVertexPun));
						NativeLibGmw3dtlc.Pun_SetPrismAperture(pNewCmpPun, NativeLibGmw3dtlc.Pun_GetPrismAperture(pOldVertexPun));
						NativeLibGmw2dtgn.Egn_SetIdentDescr(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetIdentDescr(pOldVertexPun));
						NativeLibGmw2dtgn.Egn_SetNote(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetNote(pOldVertexPun));
						NativeLibGmw2dtgn.Egn_SetTerScri(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetTerScri(pOldVertexPun));
						NativeLibGmw2dtgn.Egn_SetNomeSchizzo(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetNomeSchizzo(pOldVertexPun));
						// Copies photo names for indices 1 through 5.
						for(int jdx = 1; jdx < 6; ++jdx)
						{
							NativeLibGmw2dtgn.Egn_SetNomeFoto(pNewCmpPun, jdx, NativeLibGmw2dtgn.Egn_GetNomeFoto(pOldVertexPun, jdx));
						}
						NativeLibGmw2dtgn.Egn_SetCodeEgn(pNewCmpPun, NativeLibGmw2dtgn.Egn_GetCodeEgn(pOldVertexPun));
						NativeLibGmw2dtgn.Egn_SetCode(pNewCmpPun, 24, true);
						// Calcola le coordinate se le stazioni sono state definite
						if(NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Sta_GetCoordX(currentSta))
								&& NativeLibMercurio.isWithinLimit(NativeLibGmw3dtlc.Sta_GetCoordY(currentSta)))
						{
							NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pNewCmpPun, NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1, libCmp);
						}
						// The old vertex's reference is released before its slot is overwritten,
						// because the array loses its last handle to it after that.
						NativeLibGmw3dtlc.Pun_SubReference(pOldVertexPun);
						NativeLibGmw4uclc.CVertexAllRec_SetVrt(vertexArray, idx, pNewCmpPun);
						NativeLibGmw4uclc.CVertexAllRec_SetOld(vertexArray, idx, true);
						NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(libCmp, pNewCmpPun);
					}
				}
				else
				{
					// Vertices already moved into the compensator only get their code set again.
					NativeLibGmw2dtgn.Egn_SetCode(NativeLibGmw4uclc.CVertexAllRec_GetVrt(vertexArray, idx), 24, true);
				}
			}
			// Aggiunge il nuovo punto al piano
			long pNewPiaPun = NativeLibGmw4uclc.CCalcPiano_AddNewPun(calcPiano, dOverriddenAltitude, angleOEdit.getValue(), angleVEdit.getValue());
			// If the plane returns 0, nothing below runs. The fields keep their values and no row
			// is added; only the sentinel is deleted.
			if(pNewPiaPun != 0)
			{
				// Memorizza il nuovo punto e lo rimette nella compensazione
				String nomeProgr = codeFragment.getNameText();
				NativeLibGmw2dtgn.Egn_SetNome(pNewPiaPun, nomeProgr);
				// The station's progressive string now holds the new name, so the next suggested
				// name is derived from it a few lines below.
				NativeLibGmw3dtlc.Sta_SetStrProgr(currentSta, NativeLibGmw2dtgn.Egn_GetNome(pNewPiaPun));
				codeFragment.saveDescr();
				// The note keeps any existing text and adds a line break and the fixed resource
				// text.
				String newNote = NativeLibGmw2dtgn.Egn_GetNote(pNewPiaPun) + "\r\n";
				newNote += getResources().getString(R.string.acqtopopfctype4_notapfc4);
				NativeLibGmw2dtgn.Egn_SetNote(pNewPiaPun, newNote);

				// Every code held in the fragment's temp data is added to the new point, along
				// with its name and vertex type.
				int codeDataSize = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(codeFragment.getCodeTmpData());
				for(int idx = 0; idx < codeDataSize; ++idx)
				{
					NativeLibGmw2dtgn.Egn_AddCode(pNewPiaPun,
							NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(codeFragment.getCodeTmpData(), idx),
							NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(codeFragment.getCodeTmpData(), idx),
							NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetVrtType(codeFragment.getCodeTmpData(), idx));
				}

				NativeLibGmw3dtlc.LibCmp_SaveTmpStaLcm(libCmp, currentSta);
				NativeLibGmw3dtlc.LibCmp_SaveTmpPunLcm(libCmp, pNewPiaPun);

				// Aggiunge la misura alla tabella
				MeasureAdapter st = (MeasureAdapter)  measTable.getAdapter();
				// The row shows the values still in the fields, before they are cleared below.
				st.addRow(nomeProgr, angleOEdit.getValue(), angleVEdit.getValue(), distEdit.getValue());
				// Cambia il nome dell'usato per la prossima misurazione
				String newName = NativeLibGmw3dtlc.Sta_GetStrProgr(currentSta);
				newName = NativeLibGdk0lang.IncrementaNuProg(newName, false, 1);
				NativeLibGmw2dtgn.Egn_SetNome(newPun, newName);
				codeFragment.refreshView();
				// Azzera le caselle di testo
				angleOEdit.setValue(1.7E200);
				angleVEdit.setValue(1.7E200);
				distEdit.setValue(1.7E200);
				// After the first successful insertion, cancel stays disabled and only OK can
				// close the screen.
				prevButton.setEnabled(false);
			}
			NativeLibGdk0lang.SourceEventSentinel_DeleteInstance(sentinel);
		}
	};

	ThrottledClickListener okListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			Intent intent = new Intent();
			intent.putExtra("vCodeTmpdata", codeFragment.getCodeTmpData());
			setResult(RESULT_OK, intent);
			// newPun is deleted just before finish, so it must not be used after this point.
			NativeLibGmw2dtgn.Egn_Delete(newPun);
			finish();
		}
	};

	ThrottledClickListener cancelListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			Intent intent = new Intent();
			intent.putExtra("vCodeTmpdata", codeFragment.getCodeTmpData());
			setResult(RESULT_CANCELED, intent);
			// Same as OK apart from the result code. The caller still receives the code temp data.
			NativeLibGmw2dtgn.Egn_Delete(newPun);
			finish();
		}
	};

	/**
	 * Feeds the measurement table. Column -1 is the index column and group -1 is the header row,
	 * so data cells use columns 0 to 3 and rows from 0 up.
	 */
	class MeasureAdapter extends BaseDataSource
	{
		private class MeasureRow
		{
			public String label;
			public double angleO;
			public double angleV;
			public double distance;

			private MeasureRow(String label, double angleO, double angleV, double distance)
			{
				this.label = label;
				this.angleO = angleO;
				this.angleV = angleV;
				this.distance = distance;
			}
		}

		private final float density;
		/**
		 * Widths in dp. Index 0 belongs to column -1, so getColumnWidth shifts by one.
		 */
		private final int[] columnWidths = new int[]{40, 200, 200, 200, 200};

		/**
		 * Grows only through addRow; rows are never removed here.
		 */
		private ArrayList<MeasureRow> rows = new ArrayList<MeasureRow>();

		public MeasureAdapter(Context context)
		{
			Resources r = context.getResources();
			density = r.getDisplayMetrics().density;
		}

		public void addRow(String label, double angleO, double angleV, double distance)
		{
			MeasureRow newRow = new MeasureRow(label, angleO, angleV, distance);
			rows.add(newRow);
			// Notifies the table so the new row is laid out right away.
			notifyDataChanged();
		}

		@Override
		public int getRowCount()
		{
			return rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return 4;
		}

		@Override
		public int getViewTypeCount()
		{
			return 6;
		}

		@Override
		public int getColumnWidth(int column)
		{
			// Example: at density 2.0, column -1 gives round(40 * 2.0) = 80 px and column 0 gives
			// round(200 * 2.0) = 400 px.
			return Math.round(columnWidths[column + 1] * density);
		}

		@Override
		public int getRowHeight(int group)
		{
			// Example: at density 1.5 the header row is round(52.5) = 53 px and data rows are
			// round(67.5) = 68 px.
			int heightDp = (group == -1 ? 35 : 45);
			return Math.round(heightDp * density);
		}

		@Override
		public int getItemViewType(int group, int column)
		{
			// 0: colonna indice, 1: riga intestazione, 2..5: colonne dati
			if(column == -1)
			{
				return 0;
			}
			else if(group == -1)
			{
				return 1;
			}

			// Data columns 0 to 3 map to types 2 to 5, which is why getViewTypeCount returns 6.
			return column + 2;
		}

		@Override
		public View getChildView(int group, int column, View convertView, ViewGroup parent)
		{
			switch(getItemViewType(group, column))
			{
				case 0:
					return buildIndexCell(group, column, convertView, parent);
				case 1:
					return buildHeaderCell(group, column, convertView, parent);
				case 2:
					return buildDataCell(0, group, column, convertView, parent);
				case 3:
					return buildDataCell(0, group, column, convertView, parent);
				case 4:
					return buildDataCell(0, group, column, convertView, parent);
				case 5:
					return buildDataCell(0, group, column, convertView, parent);
			}

			// Reached only for a type outside 0 to 5.
			throw new RuntimeException("wtf?");
		}

		private View buildHeaderCell(int group, int column, View convertView, ViewGroup parent)
		{
			TextView tv;
			// Style is applied only when the view is first created. The text is set on every call,
			// so a recycled cell shows the title for its current column.
			if(convertView == null)
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(headerColor);

				tv = (TextView) convertView;
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				tv.setTypeface(null, Typeface.BOLD);
				tv.setTextIsSelectable(false);
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(getResources().getColor(android.R.color.white));
			}

			tv = (TextView) convertView;
			// headerTitles is indexed by the data column, so the array needs at least four
			// entries.
			tv.setText(headerTitles[column]);

			return convertView;
		}

		private View buildDataCell(int type, int group, int column, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				convertView = new TextView(parent.getContext());

				TextView tv = (TextView) convertView;
				tv.setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				tv.setGravity(Gravity.CENTER);
			}

			// For a group outside the stored rows, the view is returned with its text unchanged.
			if(group >= 0 && group < rows.size())
			{
				MeasureRow row = rows.get(group);
				TextView tvData = (TextView) convertView;
				if(tvData != null)
				{
					String sText = "";

					switch(column)
					{
						case 0: sText = row.label; break;
						// The angle and distance columns are formatted by the native unit helpers.
						// The label column is shown as stored.
						case 1: sText = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(row.angleO); break;
						case 2: sText = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(row.angleV); break;
						case 3: sText = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(row.distance); break;
					}

					tvData.setText(sText);
				}
			}

			return convertView;
		}

		private View buildIndexCell(int group, int column, View convertView, ViewGroup parent)
		{
			TextView tv;
			if(convertView == null)
			{
				convertView = new TextView(parent.getContext());

				convertView.setBackgroundColor(headerColor);

				// The corner cell, group -1, gets only the header background and no text.
				if(group != -1)
				{
					tv = (TextView) convertView;

					tv.setTextIsSelectable(false);
					tv.setGravity(Gravity.CENTER);
					tv.setTextColor(getResources().getColor(android.R.color.white));
				}
			}

			if(group != -1)
			{
				tv = (TextView) convertView;

				// Rows are numbered from 1; for example group 0 shows "1". The tag keeps the
				// zero-based index.
				tv.setText(String.valueOf(group + 1));
				tv.setTag(group);
			}

			return convertView;
		}
	}
}
