/*
 * Edits the horizontal and vertical scan area and an on/off ATR flag in the profile's motor
 * settings. onCreateView fills the two text fields and the radio group from the profile, or from
 * the Bundle after recreation. onSaveInstanceState and saveData parse the widgets in the same way;
 * one writes the result to the Bundle and the other to the profile. A blank field counts as 0 in
 * both.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;

public class JUserProf_PgTp04_OpzArea extends JUserProfileFragment
{
	EditText   m_EdtScanH;
	EditText   m_EdtScanV;
	RadioGroup m_RadEnableATR;
	
	
	/**
	 * Bundle keys for the parsed scan areas and the 0/1 ATR flag written by onSaveInstanceState.
	 */
	static final String SAVED_BUNDLE_SCANAREA_H  = "nOpzMotoScanAreaH";
	static final String SAVED_BUNDLE_SCANAREA_V  = "nOpzMotoScanAreaV";
	static final String SAVED_BUNDLE_ATRENABLE   = "nOpzATREnabled";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzarea_top04, container, false);
        
        String sTitle;
        
        if (getActivity().getClass()==JDlgUserProfileMain.class)
        {
        	sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
        	String sSubTitle = getResources().getString(R.string.OpzAreaTop_DlgTitle);
        	sTitle+=" - " + sSubTitle;
        }
        else
        	sTitle = getResources().getString(R.string.OpzAreaTop_DlgTitle);
        
        getActivity().setTitle(sTitle);
        
        m_EdtScanH     = (EditText) l_RetView.findViewById(R.id.opzareatop_edtAreaHoriz);
        m_EdtScanV     = (EditText) l_RetView.findViewById(R.id.opzareatop_edtAreaVert);
        m_RadEnableATR = (RadioGroup) l_RetView.findViewById(R.id.opzareatop_radgrpATREnable);
        
        int l_nHArea;
        int l_nVArea;
        int l_nATREnabled;
        // The profile and the Bundle hold the same units, so both branches feed the same widget
        // code below.
        if (savedInstanceState==null)
        {
        	// Carica dati da profilo utente
        	l_nHArea = m_stUserProfile.m_stTopog.m_stMotor.m_nHorizScan;
            l_nVArea = m_stUserProfile.m_stTopog.m_stMotor.m_nVertScan;
            l_nATREnabled = m_stUserProfile.m_stTopog.m_stMotor.m_nAtrUse;
        }
        else
        {
        	// Ricarica dati da bundle
        	l_nHArea     = savedInstanceState.getInt(SAVED_BUNDLE_SCANAREA_H);
        	l_nVArea     = savedInstanceState.getInt(SAVED_BUNDLE_SCANAREA_V);
        	l_nATREnabled = savedInstanceState.getInt(SAVED_BUNDLE_ATRENABLE);
        	
        }
    	// Integers are shown as plain decimal text, which the save methods parse back with
    	// Integer.parseInt.
    	m_EdtScanH.setText(String.valueOf(l_nHArea));
        m_EdtScanV.setText(String.valueOf(l_nVArea));
        
        // Any nonzero ATR value checks Yes; both save paths write back only 0 or 1.
        if (l_nATREnabled==0)
        	m_RadEnableATR.check(R.id.opzareatop_radATRNo);
        else
        	m_RadEnableATR.check(R.id.opzareatop_radATRYes);
		
        return l_RetView;
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		int l_nHArea;
        int l_nVArea;
        int l_nATREnabled;
        String l_sVArea;
        String l_sHArea;
        
        l_nVArea       = 0;
        l_nHArea       = 0;
        l_nATREnabled  = 0;
        
        l_sVArea = m_EdtScanV.getText().toString();
        l_sHArea = m_EdtScanH.getText().toString();
        
        // Parsing runs only on non-empty text, so a cleared field is saved as 0.
        if (l_sVArea.isEmpty()==false)
        	l_nVArea = Integer.parseInt(l_sVArea);
        
        if (l_sHArea.isEmpty()==false)
        	l_nHArea = Integer.parseInt(l_sHArea);
        
        // The flag is 1 only when Yes is checked; No, or no button checked, gives 0.
        if (m_RadEnableATR.getCheckedRadioButtonId()==R.id.opzareatop_radATRYes)
        	l_nATREnabled = 1;
        else
        	l_nATREnabled = 0;
        
        savedInstanceState.putInt(SAVED_BUNDLE_SCANAREA_H, l_nHArea);
	    savedInstanceState.putInt(SAVED_BUNDLE_SCANAREA_V, l_nVArea);
	    savedInstanceState.putInt(SAVED_BUNDLE_ATRENABLE, l_nATREnabled);
	}


	/**
	 * Parses exactly as onSaveInstanceState does, but writes the values into the profile's motor
	 * fields instead of the Bundle.
	 */
	@Override
	public void saveData()
	{
		int l_nHArea;
        int l_nVArea;
        int l_nATREnabled;
        String l_sVArea;
        String l_sHArea;
        
        l_nVArea       = 0;
        l_nHArea       = 0;
        l_nATREnabled  = 0;
        
        l_sVArea = m_EdtScanV.getText().toString();
        l_sHArea = m_EdtScanH.getText().toString();
        
        if (l_sVArea.isEmpty()==false)
        	l_nVArea = Integer.parseInt(l_sVArea);
        
        if (l_sHArea.isEmpty()==false)
        	l_nHArea = Integer.parseInt(l_sHArea);
        
        if (m_RadEnableATR.getCheckedRadioButtonId()==R.id.opzareatop_radATRYes)
        	l_nATREnabled = 1;
        else
        	l_nATREnabled = 0;

		m_stUserProfile.m_stTopog.m_stMotor.m_nHorizScan = l_nHArea;
        m_stUserProfile.m_stTopog.m_stMotor.m_nVertScan = l_nVArea;
        m_stUserProfile.m_stTopog.m_stMotor.m_nAtrUse   = l_nATREnabled;
	}

}
