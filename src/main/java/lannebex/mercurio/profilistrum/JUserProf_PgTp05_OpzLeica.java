/*
 * Shows one switch for the profile's tilt-correction flag. The switch is loaded from the profile,
 * or from the Bundle after recreation, and saveData writes 1 or 0 back.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import lannebex.mercurio.main.R;

public class JUserProf_PgTp05_OpzLeica extends JUserProfileFragment
{
	Switch m_ChkEnableComp;
	
	
	static final String SAVED_BUNDLE_COMPENABLE = "nOpzCompEnabled";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzleica_top05, container, false);
        
        String sTitle;
        
        if (getActivity().getClass()==JDlgUserProfileMain.class)
        {
        	sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
        	String sSubTitle = getResources().getString(R.string.OpzLeicaTop_DlgTitle);
        	sTitle+=" - " + sSubTitle;
        }
        else
        	sTitle = getResources().getString(R.string.OpzLeicaTop_DlgTitle);
        
        getActivity().setTitle(sTitle);
        
        m_ChkEnableComp     = (Switch) l_RetView.findViewById(R.id.opzleicatop_switchComp);
        
        int l_nCompEnabled;
        // From the profile, any positive tilt value turns the switch on and zero or below turns it
        // off; saveData writes only 1 or 0, so a larger stored value becomes 1.
        if (savedInstanceState==null)
        {
        	// Carica dati da profilo utente
        	if (m_stUserProfile.m_stTopog.m_stMotor.m_nTiltCorr > 0)
        		l_nCompEnabled = 1;
        	else
        		l_nCompEnabled = 0;
        }
        else
        	// Ricarica dati da bundle
        	l_nCompEnabled = savedInstanceState.getInt(SAVED_BUNDLE_COMPENABLE);
        	
        // Only exactly 1 turns the switch on, which matches the 0/1 that onSaveInstanceState
        // stores.
        m_ChkEnableComp.setChecked((l_nCompEnabled==1));
		
        return l_RetView;
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		int l_nCompEnabled;
        
        l_nCompEnabled = m_ChkEnableComp.isChecked()? 1 : 0;
        
        savedInstanceState.putInt(SAVED_BUNDLE_COMPENABLE, l_nCompEnabled);
	}


	@Override
	public void saveData()
	{
		// Overwrites the same m_nTiltCorr field that the scan options page writes from its tilt
		// spinner.
		m_stUserProfile.m_stTopog.m_stMotor.m_nTiltCorr = (m_ChkEnableComp.isChecked()) ? 1 : 0;
	}

}
