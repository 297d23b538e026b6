/*
 * A profile-wizard page that edits the rover's GSM/GPRS dial-up settings: dial number, user,
 * password, PIN and APN, all kept as text. onCreateView fills five string fields from the RTK
 * struct on first creation, or from the bundle after re-creation. onResume writes them into the
 * edit boxes and onPause reads them back, so the fields and the widgets stay in step across
 * pauses. saveData copies the boxes into the shared RTK struct and, for three model codes,
 * replaces an empty user or password with a single space. This class does not override canAdvance.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.StructRoverRtk;

public class JUserProf_PgO_ConnGprs extends JUserProfileFragment
{
    //---------------------------------------------------------------
    static final String SAVED_BUNDLE_DIALNUM = "nDialNum";
    /**
     * All five values are saved and restored as strings, PIN included, through these keys.
     */
    static final String SAVED_BUNDLE_UTENTE = "sUtente";
    static final String SAVED_BUNDLE_PASSWORD = "sPassword";
    static final String SAVED_BUNDLE_PIN = "nPin";
    static final String SAVED_BUNDLE_APN = "sApn";
    //---------------------------------------------------------------
    EditText m_EdtDialNum;
    EditText m_EdtUtente;
    EditText m_EdtPassword;
    EditText m_EdtPin;
    EditText m_EdtApn;
    //---------------------------------------------------------------
    String m_sDialNum = "";
    String m_sApn = "";
    String m_sPin = "";
    String m_sPassword = "";
    String m_sUtente = "";
    //---------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        //-----------------------------------------------------------
        View l_RetView = inflater.inflate(
                R.layout.lps_fragment_mercurio_profpageconngprs_gps13, container, false);
        //-----------------------------------------------------------
        // Set the title of the activity
        //-----------------------------------------------------------
        String sTitle;
        if (getActivity().getClass() == JDlgUserProfileMain.class)
        {
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.ConnGprs_DlgTitle);
            sTitle += " - " + sSubTitle;
        }
        else
            sTitle = getResources().getString(R.string.ConnGprs_DlgTitle);
        getActivity().setTitle(sTitle);
        //-----------------------------------------------------------
        m_EdtDialNum = (EditText) l_RetView.findViewById(R.id.conngprs_edtDialNum);
        m_EdtUtente = (EditText) l_RetView.findViewById(R.id.conngprs_edtUtente);
        m_EdtPassword = (EditText) l_RetView.findViewById(R.id.conngprs_edtPassword);
        m_EdtPin = (EditText) l_RetView.findViewById(R.id.conngprs_edtPin);
        m_EdtApn = (EditText) l_RetView.findViewById(R.id.conngprs_edtApn);
        //-----------------------------------------------------------
        if(savedInstanceState == null)
        {
            // First creation starts from the values stored in the profile's RTK struct.
            StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
            //-----------------------------------------------------------
            m_sDialNum = l_stRoverRtk.m_sDialNumGprs;;
            m_sUtente = l_stRoverRtk.m_sUserGsm;
            m_sPassword = l_stRoverRtk.m_sPasswordGsm;
            m_sPin = l_stRoverRtk.m_sPinGsm;
            m_sApn = l_stRoverRtk.m_sApnGsm;
            //-----------------------------------------------------------
        }
        else
        {
            // On re-creation the text captured by onSaveInstanceState is used instead of the
            // profile, which keeps edits that were never saved.
            m_sDialNum = savedInstanceState.getString(SAVED_BUNDLE_DIALNUM);
            m_sUtente = savedInstanceState.getString(SAVED_BUNDLE_UTENTE);
            m_sPassword = savedInstanceState.getString(SAVED_BUNDLE_PASSWORD);
            m_sPin = savedInstanceState.getString(SAVED_BUNDLE_PIN);
            m_sApn = savedInstanceState.getString(SAVED_BUNDLE_APN);
        }
        //-----------------------------------------------------------
        return l_RetView;
    }
    //---------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        //-----------------------------------------------------------
        m_EdtDialNum.setText(m_sDialNum);
        m_EdtUtente.setText(m_sUtente);
        m_EdtPassword.setText(m_sPassword);
        m_EdtPin.setText(m_sPin);
        m_EdtApn.setText(m_sApn);
        //-----------------------------------------------------------
    }
    //---------------------------------------------------------------
    @Override
    public void onPause()
    {
        // Keep the text on screen so that the next onResume shows it again.
        m_sDialNum = m_EdtDialNum.getText().toString();
        m_sUtente = m_EdtUtente.getText().toString();
        m_sPassword = m_EdtPassword.getText().toString();
        m_sPin = m_EdtPin.getText().toString();
        m_sApn = m_EdtApn.getText().toString();
        super.onPause();
    }
    //---------------------------------------------------------------
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Reads the widgets rather than the fields, which are refreshed only in onPause.
        savedInstanceState.putString(SAVED_BUNDLE_DIALNUM, m_EdtDialNum.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_UTENTE, m_EdtUtente.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_PASSWORD, m_EdtPassword.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_PIN, m_EdtPin.getText().toString());
        savedInstanceState.putString(SAVED_BUNDLE_APN, m_EdtApn.getText().toString());
        super.onSaveInstanceState(savedInstanceState);
    }
    //---------------------------------------------------------------
    public void saveData()
    {
        // Writes the current widget text into the shared RTK struct, with no checks of its own on
        // any value.
        StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
        //-----------------------------------------------------------
        String l_sUtente = m_EdtUtente.getText().toString();
        String l_sPassword = m_EdtPassword.getText().toString();
        // For these three model codes an empty user or password is stored as a single space, while
        // any other model stores an empty string as it is. For example, model 0x03E9 with a blank
        // password stores " ", and a typed password is kept unchanged.
        if (m_stUserProfile.m_stGps.m_nModel == 0x0016 || m_stUserProfile.m_stGps.m_nModel == 0x03E9 ||
                m_stUserProfile.m_stGps.m_nModel == 0x001B)
        {
            if (m_EdtUtente.length() == 0)
                l_sUtente = " ";
            if (m_EdtPassword.length() == 0)
                l_sPassword = " ";
        }
        //-----------------------------------------------------------
        l_stRoverRtk.m_sDialNumGprs = m_EdtDialNum.getText().toString();
        l_stRoverRtk.m_sUserGsm = l_sUtente;
        l_stRoverRtk.m_sPasswordGsm = l_sPassword;
        l_stRoverRtk.m_sPinGsm = m_EdtPin.getText().toString();
        l_stRoverRtk.m_sApnGsm = m_EdtApn.getText().toString();
        //-----------------------------------------------------------
    }
    //---------------------------------------------------------------
}
