/*
 * Shows one picked road-profile point as text: distance along the profile, offset from it, a
 * height, a height difference and a slope, all read from native calculator handles held by the
 * main dialog. Three spinners choose which variant of distance, height and slope is shown, and
 * each change of selection runs updateDlgData again. All five values turn red when the main dialog
 * reports the angle difference out of tolerance.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoPickPageRoad extends JTopoPickPageBase {
	/**
	 * Value fields filled by updateDlgData; they are null until onCreateView has run.
	 */
	private TextView m_TxtDist, m_TxtDistSquadro, m_TxtQuote, m_TxtDiffQuote, m_TxtSlope;
	/**
	 * The selected position of each spinner picks the case of a switch in updateDlgData.
	 */
	private Spinner m_SpnDist, m_SpnQuot, m_SpnPend;
	
	@Override
	public View onCreateView(LayoutInflater a_Inflater, ViewGroup a_Parent, Bundle a_SaveInstState) {
		super.onCreateView(a_Inflater, a_Parent, a_SaveInstState);
		View l_RetView = a_Inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpageroad, a_Parent, false);
		m_TxtDist         = (TextView) l_RetView.findViewById(R.id.pickline_txtDist);
		m_TxtDistSquadro  = (TextView) l_RetView.findViewById(R.id.pickline_txtDistSquadro);
		m_TxtQuote        = (TextView) l_RetView.findViewById(R.id.pickline_txtQuote);
		m_TxtDiffQuote    = (TextView) l_RetView.findViewById(R.id.pickline_txtDiffQuote);
		m_TxtSlope        = (TextView) l_RetView.findViewById(R.id.pickline_txtSlope);
		m_SpnDist         = (Spinner)  l_RetView.findViewById(R.id.pickline_spnDist);
		m_SpnQuot         = (Spinner)  l_RetView.findViewById(R.id.pickline_spnQuota);
		m_SpnPend         = (Spinner)  l_RetView.findViewById(R.id.pickline_spnPend);
		// Starts every spinner on its first entry, so the first fill shows the first variant of
		// each value.
		m_SpnDist.setSelection(0);
		m_SpnQuot.setSelection(0);
		m_SpnPend.setSelection(0);
		// One shared listener for all three spinners: any change refreshes every field, not only
		// the one it controls.
		m_SpnDist.setOnItemSelectedListener(SpnItemSelectedListener);
		m_SpnQuot.setOnItemSelectedListener(SpnItemSelectedListener);
		m_SpnPend.setOnItemSelectedListener(SpnItemSelectedListener);
		// Runs only after the fields and spinners are bound, because updateDlgData dereferences
		// them.
		updateDlgData();
		return l_RetView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void updateDlgData() {
		// Nothing is refreshed while the base class marks the fragment paused or before the main
		// dialog is attached.
		if ((!m_bFragPaused) && (m_MainDlg!=null)) {
			// With no picked-point handle the texts keep their last values, but colours and the
			// base refresh below still run.
			if (m_MainDlg.pickPointHandle!=0)
			{
				long pCalcPrfl=m_MainDlg.pickPointHandle;
				double dDistProgres  =NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgres  (pCalcPrfl);
				double dPtPiccProg   =NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetProgrPtPicc (pCalcPrfl);
				double dDistProgresDf=NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgresDf(pCalcPrfl);
				double dDistDaPrfl   =NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistDaPrfl   (pCalcPrfl);
				double dQuotAtProgr  =NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetQuotAtProgr  (pCalcPrfl);
				double dDiffQuotaPrgt=NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDiffQuotaPrgt(pCalcPrfl);
				double dPercZsuO     =NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO       (pCalcPrfl);
				double dPercOsuZ     =NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ       (pCalcPrfl);
				
				int iEgn=m_MainDlg.currentEgn;
				long pPtDaSelezAr=m_MainDlg.getSelectionHandle();
				long pEgn=NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pPtDaSelezAr, iEgn);
				// 1.7E200 marks a picked height that is not available; it is kept when the
				// selection has no entry at index currentEgn.
				double dPiccZ=1.7E200;
				if (pEgn!=0)
				     dPiccZ=NativeLibGmw2dtgn.Egn_GetCoordZ(pEgn);
				long pCalcPtPicc=m_MainDlg.calcPtPicc;
				double dCoordZMis=NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(pCalcPtPicc);
				
				double dDiffZ=1.7E200;
				// The difference is taken only for a usable picked height, so case 3 of the height
				// switch shows the marker rather than a huge subtraction.
				if (!NativeLibMercurio.isAboveLimit(dPiccZ))
					dDiffZ=dPiccZ-dCoordZMis;
				
				// Each distance gets 3 as the last formatDouble argument, or 2 once it exceeds
				// 99.9; 150.25 gets 2 and 99.5 gets 3.
				int iNuDecStcDistProgres=3;
				if (dDistProgres>99.9) iNuDecStcDistProgres=2;
				int iNuDecStcDistProgrPtPicc=3;
				if (dPtPiccProg>99.9) iNuDecStcDistProgrPtPicc=2;
				int iNuDecStcDistProgresDf=3;
				if (dDistProgresDf>99.9) iNuDecStcDistProgresDf=2;
				
				int iTipoDist=m_SpnDist.getSelectedItemPosition();
				int iTipoQuota=m_SpnQuot.getSelectedItemPosition();
				int iTipoPendenza=m_SpnPend.getSelectedItemPosition();
				
				// A spinner position without a case leaves the text as it was.
				switch (iTipoDist) {
					case 0:
						m_TxtDist.setText(NativeLibMercurio.formatDouble(dDistProgres  , 0, iNuDecStcDistProgres  )); break;
					case 1:
						m_TxtDist.setText(NativeLibMercurio.formatDouble(dPtPiccProg   , 0, iNuDecStcDistProgrPtPicc)); break;
					case 2:
						m_TxtDist.setText(NativeLibMercurio.formatDouble(dDistProgresDf, 0, iNuDecStcDistProgresDf  )); break;
				}
				// The offset from the profile and the height difference beside it are always
				// shown, whatever the spinners select.
				m_TxtDistSquadro.setText(NativeLibMercurio.formatDouble(dDistDaPrfl, 0, 3));
				
				switch (iTipoQuota) {
					case 0:
						m_TxtQuote.setText(NativeLibMercurio.formatDouble(dCoordZMis  , 0, 3)); break;
					case 1:
						m_TxtQuote.setText(NativeLibMercurio.formatDouble(dPiccZ      , 0, 3)); break;
					case 2:
						m_TxtQuote.setText(NativeLibMercurio.formatDouble(dQuotAtProgr, 0, 3)); break;
					case 3:
						m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffZ, 0, 3)); break; // Differenza fra Q piccata e Q misurata
				}
				m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(dDiffQuotaPrgt, 0, 3));
				
				switch (iTipoPendenza) {
					case 0:
						m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPercZsuO, 0, 2)); break;
					case 1:
						m_TxtSlope.setText(NativeLibMercurio.formatDouble(dPercOsuZ, 0, 2)); break;
				}

			}
			
			// Each colour is set from a separate isAngDiffTolerance call.
			m_TxtDist.setTextColor(!m_MainDlg.isAngDiffTolerance()?Color.RED:Color.BLACK);
			m_TxtDistSquadro.setTextColor(!m_MainDlg.isAngDiffTolerance()?Color.RED:Color.BLACK);
			m_TxtQuote.setTextColor(!m_MainDlg.isAngDiffTolerance()?Color.RED:Color.BLACK);
			m_TxtDiffQuote.setTextColor(!m_MainDlg.isAngDiffTolerance()?Color.RED:Color.BLACK);
			m_TxtSlope.setTextColor(!m_MainDlg.isAngDiffTolerance()?Color.RED:Color.BLACK);

			// Called last, once this page's fields have been updated.
			super.updateDlgData();
		}
	}
	
	AdapterView.OnItemSelectedListener SpnItemSelectedListener= new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> a_Parent, View a_View, int a_nPosition, long a_lId) {
			updateDlgData();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> a_Parent) {
				
		}
	};
	
	
}
