/*
 * Shows the readings of a pick relative to a line: distances, heights, a height difference and a
 * slope, all read from native calculation objects held by the host dialog. Three spinners choose
 * which distance, which height and which slope appear. Both a spinner selection change and the
 * inherited epoch callbacks end in updateDlgData. That method reads every value first, then fills
 * the text fields and colors them black or red from the dialog's tolerance check. It needs
 * m_MainDlg, which the base onCreateView sets, and it does nothing while the page is paused.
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

public class JTopoPickPageArc extends JTopoPickPageBase{
	private TextView            m_TxtDist;
	private TextView            m_TxtDistSquadro;
	private TextView            m_TxtQuote;
	private TextView            m_TxtDiffQuote;
	private TextView            m_TxtSlope;
	private Spinner             m_SpnDist;
	private Spinner             m_SpnQuot;
	private Spinner             m_SpnPend;

	
	/**
	 * Shared by all three spinners, so any selection change redraws the whole page, not only the
	 * field that spinner controls.
	 */
	AdapterView.OnItemSelectedListener SpnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
    		@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
					updateDlgData();	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
    	};
    	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Must run first, because the base sets m_MainDlg from the host activity and updateDlgData
    	// needs it.
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	View l_RetView= inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagearc, container, false);

    	m_TxtDist       = (TextView) l_RetView.findViewById(R.id.pickline_txtDist);
    	m_TxtDistSquadro= (TextView) l_RetView.findViewById(R.id.pickline_txtDistSquadro);
    	m_TxtQuote      = (TextView) l_RetView.findViewById(R.id.pickline_txtQuote);
    	m_TxtDiffQuote  = (TextView)l_RetView.findViewById(R.id.pickline_txtDiffQuote);
    	m_TxtSlope      = (TextView)l_RetView.findViewById(R.id.pickline_txtSlope);
    	m_SpnDist       = (Spinner)l_RetView.findViewById(R.id.pickline_spnDist);
    	m_SpnQuot       = (Spinner)l_RetView.findViewById(R.id.pickline_spnQuota);
    	m_SpnPend       = (Spinner)l_RetView.findViewById(R.id.pickline_spnPend);
        
    	//imposta la prima selezione di default
    	m_SpnDist.setSelection(0);
    	m_SpnQuot.setSelection(0);
    	m_SpnPend.setSelection(0);
    	
    	m_SpnDist.setOnItemSelectedListener(SpnItemSelectedListener);
    	m_SpnQuot.setOnItemSelectedListener(SpnItemSelectedListener);
    	m_SpnPend.setOnItemSelectedListener(SpnItemSelectedListener);
    	
    	// This call returns at once while m_bFragPaused is still true, which holds until onResume.
    	// The fields therefore keep their inflated text until a spinner selection or an epoch
    	// callback calls updateDlgData again.
    	updateDlgData();
    	
    	return l_RetView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 	{
    	super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

	@Override
	public void updateDlgData()    {
		// Both guards are needed: every handle below comes from m_MainDlg, and a paused page skips
		// the native reads entirely.
		if(m_bFragPaused || m_MainDlg==null) return;
		
    	long l_pCalcLinePick=m_MainDlg.pickPointHandle;
    	
		//legge tutti i dati dall'oggetto
		double l_dDistPtIni=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(l_pCalcLinePick);
		double l_dDistPtFin=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(l_pCalcLinePick);
		double l_dDistLine =NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(l_pCalcLinePick);
		double l_dDistPtPick=NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(l_pCalcLinePick);
		double l_dDiffQuot =NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(l_pCalcLinePick);
		double l_dDeltaQFix=NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(l_pCalcLinePick);
		double l_dPercZsuO =NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(l_pCalcLinePick);
		double l_dPercOsuZ =NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(l_pCalcLinePick);
    	
    	int l_iEgn=m_MainDlg.currentEgn;
		long l_pPtDaSelezAr=m_MainDlg.getSelectionHandle();
		long l_pEgn=NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_iEgn);
		double l_dEgnZ;
		
		// When the lookup returns 0, no Z is read from the element and l_dEgnZ takes the fixed
		// value 1.7E200 instead.
		if(l_pEgn==0)
			l_dEgnZ    =1.7E200;
		else
			l_dEgnZ    =NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgn);

           long l_pCalcPtPicc         =m_MainDlg.calcPtPicc;
           double l_dCoordZMis         =NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(l_pCalcPtPicc);
           double l_dDiffZ;

    		// When isAboveLimit holds for the element height, that same large value is passed on
    		// without subtracting. Otherwise the result is element minus measured, e.g. 105.250 -
    		// 105.000 = 0.250.
    		if(NativeLibMercurio.isAboveLimit(l_dEgnZ))
    			l_dDiffZ=1.7E200;
    		else   			
   			    l_dDiffZ = l_dEgnZ - l_dCoordZMis;
 			               
			// The test is strictly greater, so a distance of exactly 99.9 still passes 3 as
			// formatDouble's third argument, while 150.0 passes 2.
			int l_nNuDecStcDistPtIni=3;
			if(l_dDistPtIni>99.9) l_nNuDecStcDistPtIni=2;
			int l_nNuDecStcDistPtFin=3;
			if(l_dDistPtFin>99.9) l_nNuDecStcDistPtFin=2;

			int l_nTipoDist   =m_SpnDist.getSelectedItemPosition();
			int l_nTipoQuota  =m_SpnQuot.getSelectedItemPosition();
			int l_nTipoPendenza=m_SpnPend.getSelectedItemPosition();
 	              
			// Position 0 shows the distance to the initial point, 1 to the final point and 2 to
			// the pick point. Any other position leaves the previous text in place.
			switch(l_nTipoDist)
            {
				case 0:
                  m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtIni  ,0,l_nNuDecStcDistPtIni)); 
                  break;
	            case 1:
		          m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtFin  ,0,l_nNuDecStcDistPtFin)); 
		          break;
		       case 2:
		          m_TxtDist.setText(NativeLibMercurio.formatDouble(l_dDistPtPick ,0,3)); 
		          break;
            }
			
	        // Shown whatever the spinners select, as is the height difference further down.
	        m_TxtDistSquadro.setText(NativeLibMercurio.formatDouble(l_dDistLine ,0,3));

	        // Position 0 shows the measured Z, 1 the element Z, 2 the fixed height delta and 3 the
	        // element-minus-measured difference computed above.
	        switch(l_nTipoQuota)
            {
                case 0:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dCoordZMis,0,3)); 
                    break;
                case 1:
                    m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dEgnZ,0,3));
                    break;
                case 2:
                  m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dDeltaQFix  ,0,3));
                  break;
                case 3:
	                m_TxtQuote.setText(NativeLibMercurio.formatDouble(l_dDiffZ ,0,3));
                  break;
            }
            
  			m_TxtDiffQuote.setText(NativeLibMercurio.formatDouble(l_dDiffQuot,0,3));

  			// The slope values pass 2 as the last formatDouble argument, where distances and
  			// heights pass 3.
  			switch(l_nTipoPendenza)
            {
		        case 0:
		          m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercZsuO ,0,2)); 
		          break;
   		        case 1:
			      m_TxtSlope.setText(NativeLibMercurio.formatDouble(l_dPercOsuZ ,0,2)); 
			      break;
		    }
  			  			
    		// Each field turns red whenever isAngDiffTolerance is false, so the color reflects the
    		// dialog's check, not the value shown.
    		m_TxtDist.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
    		m_TxtDistSquadro.setTextColor (m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
    		m_TxtQuote.setTextColor  (m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
            m_TxtDiffQuote.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
            m_TxtSlope.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
    			
    		// The base updateDlgData shown is empty.
    		super.updateDlgData();
		}

}
