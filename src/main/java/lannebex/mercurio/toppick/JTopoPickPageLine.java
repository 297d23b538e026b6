/*
 * Shows the measurements of a line pick on one page, reading every value through native calls on
 * handles held by the parent dialog (m_MainDlg). Three spinners each choose which value appears in
 * a shared text view: one for distance, one for height and one for slope. Any spinner change, and
 * the end of view creation, runs updateDlgData, which reads all values, formats them and writes
 * them out. The text turns red when the dialog reports it is out of angular tolerance.
 */
package lannebex.mercurio.toppick;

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

public class JTopoPickPageLine extends JTopoPickPageBase{

	private TextView m_TxtDist;
	private TextView m_TxtDistSquadro;
	private TextView m_TxtQuote;
	private TextView m_TxtDiffQuote;
	private TextView m_TxtSlope;
	
	private Spinner  m_SpnDist;
	private Spinner  m_SpnQuot;
	private Spinner  m_SpnPend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		View l_RetView=inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpageline, container, false);
		m_TxtDist       =(TextView)l_RetView.findViewById(R.id.pickline_txtDist);
		m_TxtDistSquadro=(TextView)l_RetView.findViewById(R.id.pickline_txtDistSquadro);
		m_TxtQuote      =(TextView)l_RetView.findViewById(R.id.pickline_txtQuote);
		m_TxtDiffQuote  =(TextView)l_RetView.findViewById(R.id.pickline_txtDiffQuote);
		m_TxtSlope      =(TextView)l_RetView.findViewById(R.id.pickline_txtSlope);
		m_SpnDist=       (Spinner) l_RetView.findViewById(R.id.pickline_spnDist);
		m_SpnQuot=       (Spinner) l_RetView.findViewById(R.id.pickline_spnQuota);
		m_SpnPend=       (Spinner) l_RetView.findViewById(R.id.pickline_spnPend);
		// Each spinner starts on its first option before the listener is attached, so the first
		// refresh shows the distance to the start point, the measured Z and the first slope.
		m_SpnDist.setSelection(0);
		m_SpnQuot.setSelection(0);
		m_SpnPend.setSelection(0);
		// One shared listener serves all three spinners, so changing any choice refreshes every
		// field, not only the one it controls.
		m_SpnDist.setOnItemSelectedListener(SpnItemSelectedListener);
		m_SpnQuot.setOnItemSelectedListener(SpnItemSelectedListener);
		m_SpnPend.setOnItemSelectedListener(SpnItemSelectedListener);
        // This call has to follow the findViewById calls because updateDlgData writes to all these
        // views; if m_MainDlg is still null it returns and the fields stay empty.
        updateDlgData();
        return l_RetView;
    }

	AdapterView.OnItemSelectedListener SpnItemSelectedListener=
			new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			        updateDlgData();
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> parent) { }
			};
	
	@Override    
    public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
  }

	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public void updateDlgData(){
		// Skipped while the page is paused or not yet attached to its dialog; the next spinner
		// change or outside call refreshes it.
		if (    m_bFragPaused || 
				m_MainDlg==null)
			return;
		long   l_pCalcLinePick=m_MainDlg.pickPointHandle;
		double l_dDistPtIni=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(l_pCalcLinePick);
		double l_dDistPtFin=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(l_pCalcLinePick);
		double l_dDistLine=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(l_pCalcLinePick);
		double l_dDistPtPick=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(l_pCalcLinePick);
		double l_dDiffQuot=NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(l_pCalcLinePick);
		double l_dDeltaQFix=NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(l_pCalcLinePick);
		double l_dPercZsuO=NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(l_pCalcLinePick);
		double l_dPercOsuZ=NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(l_pCalcLinePick);
		int    l_iEgn=m_MainDlg.currentEgn;
		long   l_pPtDaSelezAr=m_MainDlg.getSelectionHandle();
		// The selected element is looked up by the dialog's current index; a zero handle means no
		// element, so there is no Z to read.
		long   l_pEgn=NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr,l_iEgn);
		double l_dPiccZ;
		// 1.7e200 marks a missing value
		if (l_pEgn==0)
			l_dPiccZ=1.7e200;
		else
			l_dPiccZ=NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgn);
		long   l_pCalcPtPicc=m_MainDlg.calcPtPicc;
		double l_dCoordZMis=NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(l_pCalcPtPicc);
		double l_dDiffZ;
		// If the element's Z is the missing marker, the difference is marked missing too instead
		// of subtracting from a huge value.
		if (NativeLibMercurio.isAboveLimit(l_dPiccZ))
			l_dDiffZ=1.7e200;
		else
			l_dDiffZ=l_dPiccZ-l_dCoordZMis;
		int    l_nNuDecStcDistPtIni;
		// Distances above 99.9 get 2 decimals and the rest get 3, for example 150.0 gives 2 and
		// 42.5 gives 3; the pick-point distance always uses 3.
		if (l_dDistPtIni>99.9)
			l_nNuDecStcDistPtIni=2;
		else
			l_nNuDecStcDistPtIni=3;
		int    l_nNuDecStcDistPtFin;
		if (l_dDistPtFin>99.9)
			l_nNuDecStcDistPtFin=2;
		else
			l_nNuDecStcDistPtFin=3;
		int    l_nTipoDist=m_SpnDist.getSelectedItemPosition();
		int    l_nTipoQuota=m_SpnQuot.getSelectedItemPosition();
		int    l_nTipoPendenza=m_SpnPend.getSelectedItemPosition();
		// These switches have no default, so a spinner position outside the listed cases leaves
		// the previous text in that field.
		switch (l_nTipoDist){
		case 0:
			m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtIni, 0, l_nNuDecStcDistPtIni));
			break;
		case 1:
			m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtFin, 0, l_nNuDecStcDistPtFin));
			break;
		case 2:
			m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtPick,0, 3));
			break;
		}
		m_TxtDistSquadro.setText(NativeLibMercurio.formatDouble(l_dDistLine, 0,3));
		switch (l_nTipoQuota){
		case 0:
			m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dCoordZMis, 0,3));
			break;
		case 1:
			m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dPiccZ, 0,3));
			break;
		case 2:
			m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dDeltaQFix, 0,3));
			break;
		case 3:
			m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dDiffZ, 0,3));
			break;
		}
		m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(l_dDiffQuot, 0,3));
		switch (l_nTipoPendenza){
		case 0:
			m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercZsuO,0, 2));
			break;
		case 1:
			m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercOsuZ,0, 2));
			break;
		}
		// One colour goes to all five fields: opaque black while in angular tolerance, opaque red
		// otherwise.
		m_TxtDist.setTextColor		(m_MainDlg.isAngDiffTolerance()?0xFF000000:0xFFFF0000);
		m_TxtDistSquadro.setTextColor(m_MainDlg.isAngDiffTolerance()?0xFF000000:0xFFFF0000);
		m_TxtQuote.setTextColor		(m_MainDlg.isAngDiffTolerance()?0xFF000000:0xFFFF0000);
		m_TxtDiffQuote.setTextColor	(m_MainDlg.isAngDiffTolerance()?0xFF000000:0xFFFF0000);
		m_TxtSlope.setTextColor		(m_MainDlg.isAngDiffTolerance()?0xFF000000:0xFFFF0000);
		// The base class update runs only after this page's fields are filled.
		super.updateDlgData();
	}
	
}
