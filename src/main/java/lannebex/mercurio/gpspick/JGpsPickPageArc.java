/*
 * A GPS pick page that shows distance, elevation and slope readings for the current measured
 * point. onCreateView binds three text fields to three spinners and resets each spinner to its
 * first item. updateDlgData reads values from native calculation objects through handles supplied
 * by m_MainDlg. It shows the value picked in each spinner, plus fixed values for the line distance
 * and the elevation difference. The base epoch callbacks call updateDlgData only while the page is
 * not paused.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JGpsPickPageArc extends JGpsPickPageBase {

	private Spinner m_SpnDist;
	private Spinner m_SpnQuot;
	private Spinner m_SpnPend;
	private TextView m_TxtDist;
	private TextView m_TxtDistSquadro;
	private TextView m_TxtQuote;
	private TextView m_TxtDiffQuote;
	private TextView m_TxtSlope;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView = inflater.inflate(
				R.layout.lgp_fragment_mercurio_pickpagearc, container, false);

		m_TxtDist = (TextView)l_RetView.findViewById(R.id.pickline_txtDist);
		m_TxtDistSquadro = (TextView)l_RetView.findViewById(R.id.pickline_txtDistSquadro);
		m_TxtQuote = (TextView)l_RetView.findViewById(R.id.pickline_txtQuote);
		m_TxtDiffQuote = (TextView)l_RetView.findViewById(R.id.pickline_txtDiffQuote);
		m_TxtSlope = (TextView)l_RetView.findViewById(R.id.pickline_txtSlope);
		m_SpnDist = (Spinner)l_RetView.findViewById(R.id.pickline_spnDist);
		m_SpnQuot = (Spinner)l_RetView.findViewById(R.id.pickline_spnQuota);
		m_SpnPend = (Spinner)l_RetView.findViewById(R.id.pickline_spnPend);

		// Each newly created view starts with the first choice of every spinner selected.
		m_SpnDist.setSelection(0);
		m_SpnQuot.setSelection(0);
		m_SpnPend.setSelection(0);

		return l_RetView;
	}

	public void updateDlgData(){

		// This guard also covers direct calls from outside the epoch callbacks, so hidden views
		// are never updated.
		if( m_bFragPaused ) return;

		long l_pCalcLinePick = m_MainDlg.getMeasuredPoint();

		double l_dDistPtIni = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(l_pCalcLinePick);
		double l_dDistPtFin = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(l_pCalcLinePick);
		double l_dDistLine = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(l_pCalcLinePick);
		double l_dDistPtPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(l_pCalcLinePick);
		double l_dDiffQuot = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(l_pCalcLinePick);
		double l_dDeltaQFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(l_pCalcLinePick);
		double l_dPercZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(l_pCalcLinePick);
		double l_dPercOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(l_pCalcLinePick);

		long l_pAcquisPiccEx = m_MainDlg.getAcquisition();
		double l_dAttCoordZ = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordZ(l_pAcquisPiccEx);

		long l_pPtDaSelezAr = m_MainDlg.getSelectedPoints();
		long l_pOpzPicchett = m_MainDlg.getPicchettOptions();

		int l_nEgn = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(l_pOpzPicchett);
		long l_pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_nEgn);
		double dPiccZ;
		// With no stake point handle (0), 1.7E200 takes the place of the Z coordinate. Whenever
		// isAboveLimit reports dPiccZ, the difference is set to 1.7E200 as well rather than
		// subtracting the current Z.
		if( l_pEgn==0 ) dPiccZ = 1.7E200;
		else	dPiccZ = NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgn);
		double dDiffZ;
		if( NativeLibMercurio.isAboveLimit(dPiccZ) ) dDiffZ = 1.7E200;
		else	dDiffZ = dPiccZ -l_dAttCoordZ;

		int l_nNuDecStcDistPtIni;
		// Distances above 99.9 are formatted with 2 decimals and others with 3; for example 120.0
		// gets 2, while 99.9 itself gets 3.
		if( l_dDistPtIni > 99.9 ) l_nNuDecStcDistPtIni = 2;
		else  l_nNuDecStcDistPtIni = 3;
		int l_nNuDecStcDistPtFin;
		if( l_dDistPtFin > 99.9 ) l_nNuDecStcDistPtFin = 2;
		else  l_nNuDecStcDistPtFin = 3;

		// The spinner positions decide which value each field shows. Positions without a case hit
		// the default branch and leave the old text on screen.
		int l_nTipoDist = m_SpnDist.getSelectedItemPosition();
		int l_nTipoQuota = m_SpnQuot.getSelectedItemPosition();
		int l_nTipoPendenza = m_SpnPend.getSelectedItemPosition();

		switch( l_nTipoDist ){
		// Distance position 0 shows the distance to the initial point, 1 the distance to the final
		// point, and 2 the distance to the pick point.
		case 0: m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtIni,0,l_nNuDecStcDistPtIni)); break;
		case 1: m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtFin,0,l_nNuDecStcDistPtFin)); break;
		case 2: m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtPick,0,3)); break;
		default: break;
		}
		// The distance to the line is shown whatever the spinner choice.
		m_TxtDistSquadro.setText(NativeLibMercurio.formatDouble(l_dDistLine,0,3));

		// Elevation position 0 is the current acquisition Z, 1 the stake point Z, 2 the fixed
		// delta, and 3 the stake Z minus the current Z.
		switch(l_nTipoQuota){
		case 0: m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dAttCoordZ,0,3)); break;
		case 1: m_TxtQuote.setText(NativeLibMercurio.formatDouble(dPiccZ,0,3)); break;
		case 2: m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dDeltaQFix,0,3)); break;
		case 3: m_TxtQuote.setText(NativeLibMercurio.formatDouble(dDiffZ,0,3)); break;
		default: break;
		}
		m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(l_dDiffQuot,0,3));

		switch(l_nTipoPendenza){
		// Slope choices use 2 decimals: position 0 reads GetPendFixZsuO and 1 reads
		// GetPendFixOsuZ.
		case 0: m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercZsuO,0,2)); break;
		case 1: m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercOsuZ,0,2)); break;
		default: break;
		}

		// The base updateDlgData in JGpsPickPageBase is empty; the call keeps the override chain
		// intact for any later base logic.
		super.updateDlgData();
	}
}
