/*
 * Compares the measured position with the coordinates of the currently selected element and shows
 * both, plus their differences. updateDlgData reads the measured X, Y and Z from the dialog's
 * CalcPtPicc handle and the element's X, Y and Z from the selection list. The decimal count for
 * every field comes from the user profile. Each difference is element minus measured, and it is
 * left blank unless both inputs pass isWithinLimit. Colors follow the dialog's tolerance check.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoPickPageCoord extends JTopoPickPageBase {
	private TextView m_TxtCooNAtt;
	private TextView m_TxtCooEAtt;
	private TextView m_TxtCooQAtt;
	private TextView m_TxtCooNPnt;
	private TextView m_TxtCooEPnt;
	private TextView m_TxtCooQPnt;
	private TextView m_TxtCooNDiff;
	private TextView m_TxtCooEDiff;
	private TextView m_TxtCooQDiff;
	private TextView m_TxtPlanDiff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Sets m_MainDlg before the fields are bound and filled.
    	super.onCreateView(inflater, container, savedInstanceState);
    	
    	View l_RetView= inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagecoord, container, false);

   		m_TxtCooNAtt  =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalNordAtt);
   		m_TxtCooEAtt  =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalEstAtt);
   		m_TxtCooQAtt  =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalQuotaAtt);
        m_TxtCooNPnt  =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalNordPnt);
   		m_TxtCooEPnt  =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalEstPnt);
   		m_TxtCooQPnt  =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalQuotaPnt);
        m_TxtCooNDiff =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalNordDiff);
        m_TxtCooEDiff =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalEstDiff);
        m_TxtPlanDiff =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalPlanDiff);
        m_TxtCooQDiff =(TextView)l_RetView.findViewById(R.id.topopickcoord_txtvalQuotaDiff);
   		
    	// This updateDlgData has no paused check, so the fields are filled as soon as they are
    	// bound, provided an element is selected.
    	updateDlgData();
    	return l_RetView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 	{
    	super.onSaveInstanceState(savedInstanceState);
    }

    @Override
	public void updateDlgData()    {
		// Without a dialog, a non-negative element index and a nonzero element handle, nothing is
		// updated and every field keeps its previous text.
		if(m_MainDlg==null || m_MainDlg.currentEgn<0) return;

		int l_iEgn=m_MainDlg.currentEgn;
		long l_pPtDaSelezAr=m_MainDlg.getSelectionHandle();
    	long l_pEgn=NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_iEgn); if(l_pEgn==0) return;
   		  
		long l_pUserProfile=NativeLibGmw8flce.GetUserProf();
   		long l_pCalcPtPicc=m_MainDlg.calcPtPicc;
		
   		// One decimal count from the user profile governs every field on this page.
   		int l_nNuDec=NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(l_pUserProfile);

		double l_dCoordXMis=NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(l_pCalcPtPicc);
		double l_dCoordYMis=NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(l_pCalcPtPicc);
        double l_dCoordZMis=NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(l_pCalcPtPicc);
	    	
		// Northing shows Y and easting shows X, the same mapping used for the element coordinates
		// below.
		m_TxtCooNAtt.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordYMis  ,11,l_nNuDec)); 
        m_TxtCooEAtt.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordXMis  ,11,l_nNuDec)); 
        m_TxtCooQAtt.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordZMis  ,11,l_nNuDec)); 
    		
        double l_dCoordXPnt=NativeLibGmw2dtgn.Egn_GetCoordX(l_pEgn);
        double l_dCoordYPnt=NativeLibGmw2dtgn.Egn_GetCoordY(l_pEgn);
        double l_dCoordZPnt=NativeLibGmw2dtgn.Egn_GetCoordZ(l_pEgn);
        
		m_TxtCooNPnt.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordYPnt  ,11,l_nNuDec)); 
        m_TxtCooEPnt.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordXPnt  ,11,l_nNuDec)); 
        m_TxtCooQPnt.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordZPnt  ,11,l_nNuDec)); 
    		
        // If either side fails isWithinLimit, the field is cleared rather than left showing an
        // older difference.
        if(NativeLibMercurio.isWithinLimit(l_dCoordYPnt) && NativeLibMercurio.isWithinLimit(l_dCoordYMis))
                m_TxtCooNDiff.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordYPnt-l_dCoordYMis ,11,l_nNuDec)); 
        else
        		m_TxtCooNDiff.setText("");  

        if(NativeLibMercurio.isWithinLimit(l_dCoordXPnt) && NativeLibMercurio.isWithinLimit(l_dCoordXMis))
                m_TxtCooEDiff.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordXPnt-l_dCoordXMis ,11,l_nNuDec)); 
        else
        	m_TxtCooEDiff.setText("");  

        // The plan distance needs all four coordinates within limit. For example, differences of 3
        // in X and 4 in Y give sqrt(9 + 16) = 5.
        if(NativeLibMercurio.isWithinLimit(l_dCoordYPnt) && NativeLibMercurio.isWithinLimit(l_dCoordYMis) &&
        		NativeLibMercurio.isWithinLimit(l_dCoordXPnt) && NativeLibMercurio.isWithinLimit(l_dCoordXMis))
	        {
        		double l_dDifCoordX=l_dCoordXPnt-l_dCoordXMis;
        		double l_dDifCoordY=l_dCoordYPnt-l_dCoordYMis;
        		double l_dDist=Math.sqrt(l_dDifCoordX*l_dDifCoordX + 
        				l_dDifCoordY*l_dDifCoordY);
        		m_TxtPlanDiff.setText(NativeLibMercurio.formatDoubleFitted(l_dDist ,11,l_nNuDec)); 
	        }
        else
        		m_TxtPlanDiff.setText(""); 
        
        if(NativeLibMercurio.isWithinLimit(l_dCoordZPnt) && NativeLibMercurio.isWithinLimit(l_dCoordZMis))
            m_TxtCooQDiff.setText(NativeLibMercurio.formatDoubleFitted(l_dCoordZPnt-l_dCoordZMis ,11,l_nNuDec)); 
        else
        	m_TxtCooQDiff.setText("");  
    	
    	// Only the measured and difference fields are colored; the element coordinate fields keep
    	// their layout color.
    	m_TxtCooNAtt.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
    	m_TxtCooEAtt.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
    	m_TxtCooQAtt.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
        
        m_TxtCooNDiff.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
        m_TxtCooEDiff.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
        m_TxtPlanDiff.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
        m_TxtCooQDiff.setTextColor(m_MainDlg.isAngDiffTolerance()?Color.BLACK:Color.RED);
    	        
    	super.updateDlgData();
	}

    /**
     * Both overrides only delegate to the base, whose versions are empty.
     */
    @Override
	public void getDlgData()    	{
    	super.getDlgData();
	}
	
    @Override
	public void clearMisValue()    {
    	super.clearMisValue();
	}
}
