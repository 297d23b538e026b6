/*
 * Lets the user pick the profile's radio channel from a spinner whose positions are the channel
 * numbers minus one, so channel 5 sits at position 4. onCreateView loads it from the profile or
 * from the Bundle, and saveData writes it back.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import lannebex.mercurio.main.R;

public class JUserProf_PgTp06_OpzRadio extends JUserProfileFragment
{
	Spinner m_SpnRadioChannel;
	
	static final String SAVED_BUNDLE_RADIOCHANNEL = "nOpzRadioChannel";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzradio_top06, container, false);
        
        String sTitle;
        
        if (getActivity().getClass()==JDlgUserProfileMain.class)
        {
        	sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
        	String sSubTitle = getResources().getString(R.string.OpzRadioTop_DlgTitle);
        	sTitle+=" - " + sSubTitle;
        }
        else
        	sTitle = getResources().getString(R.string.OpzRadioTop_DlgTitle);
        
        getActivity().setTitle(sTitle);
        
        m_SpnRadioChannel     = (Spinner  ) l_RetView.findViewById(R.id.opzradiotop_spnChannel);
        int l_nRadioChannel;
        // Profile channels outside 1 to 20 fall back to position 0, which saveData later stores as
        // channel 1.
        if (savedInstanceState==null)
        {
        	// Carica dati da profilo utente
        	if (m_stUserProfile.m_stTopog.m_nRadioChann < 1 ||
        		m_stUserProfile.m_stTopog.m_nRadioChann > 20)
        		l_nRadioChannel = 0;
        	else
        		l_nRadioChannel = m_stUserProfile.m_stTopog.m_nRadioChann-1;
        }
        else
        	// Ricarica dati da bundle
        	l_nRadioChannel = savedInstanceState.getInt(SAVED_BUNDLE_RADIOCHANNEL);
        
        m_SpnRadioChannel.setSelection(l_nRadioChannel);
		
        return l_RetView;
    }
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Stores the position, not the channel, which is why the restore in onCreateView applies
		// no offset.
		savedInstanceState.putInt(SAVED_BUNDLE_RADIOCHANNEL, m_SpnRadioChannel.getSelectedItemPosition());
	}


	@Override
	public void saveData()
	{
		int l_nRadioChannel = m_SpnRadioChannel.getSelectedItemPosition();
		// Position plus one gives the channel, for example position 0 gives channel 1.
		m_stUserProfile.m_stTopog.m_nRadioChann = l_nRadioChannel+1;
	}

}
