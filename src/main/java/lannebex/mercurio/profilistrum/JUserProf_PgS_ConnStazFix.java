/*
 * Shows a page where the user edits an IP address and a port number, and writes them into the RTK
 * rover settings of the user profile. onCreateView loads the two values as strings, from the
 * profile on first creation or from the saved Bundle after recreation. onResume copies those
 * strings into the edit boxes, and onPause copies the boxes back, so edits survive a pause.
 * canAdvance blocks moving on while either box is empty. saveData stores the address as text and
 * the port as an integer.
 */
package lannebex.mercurio.profilistrum;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Depends on m_stUserProfile from JUserProfileFragment being set before onCreateView runs, since
 * the first load reads from it.
 */
public class JUserProf_PgS_ConnStazFix extends JUserProfileFragment {
//---------------------------------------------------------------------------------------------//
    EditText m_EdtIndirizzoIp;
    /**
     * Both edit boxes are looked up in onCreateView, so every later lifecycle method and
     * canAdvance assumes onCreateView has already run.
     */
    EditText m_EdtPorta;
//---------------------------------------------------------------------------------------------//
    // Bundle variables for SavedInstanceState
    static final String SAVED_BUNDLE_IP = "sIndirizzoIp";
    /**
     * Text to show in the edit boxes. It is filled in onCreateView from the profile or from the
     * saved Bundle, taken back from the views in onPause, and pushed to the views in onResume.
     */
    String m_sIndirizzoIp;
    /**
     * Bundle key for the port text, written in onSaveInstanceState and read back in onCreateView
     * together with SAVED_BUNDLE_IP.
     */
    static final String SAVED_BUNDLE_PORTA = "sPorta";
    /**
     * Port kept as text, because an empty string stands for a port that is not set.
     */
    String m_sPorta;
//---------------------------------------------------------------------------------------------//
    public JUserProf_PgS_ConnStazFix() {
        // Starts both strings empty until onCreateView overwrites them.
        m_sPorta = "";
        m_sIndirizzoIp = "";
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView;
        //-----------------------------------------------------------------------------------------//
        // Imposta il layout e ne costruisce l'interfaccia
        l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconnstazfix_gps17, container, false);
        //-----------------------------------------------------------------------------------------//
        String sTitle;
        // Compares the exact activity class, so only JDlgUserProfileMain gets the combined title,
        // such as "<profile title> - <page title>". Any other host, a subclass included, shows
        // only the page title.
        if (getActivity().getClass() == JDlgUserProfileMain.class){
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.ConnStazFix_DlgTitle);
            sTitle += " - " + sSubTitle;
        }else{
            sTitle = getResources().getString(R.string.ConnStazFix_DlgTitle);
        }
        getActivity().setTitle(sTitle);
        //-----------------------------------------------------------------------------------------//
        m_EdtIndirizzoIp = (EditText) l_RetView.findViewById(R.id.connstazfix_edtIp);
        m_EdtPorta = (EditText) l_RetView.findViewById(R.id.connstazfix_edtPorta);
        //-----------------------------------------------------------------------------------------//
        if(savedInstanceState == null) {
            // Lo stato non le ho salvate, le carico dal data model
            //-------------------------------------------------------------------------------------//
            m_sIndirizzoIp = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_sSnStIndIp;
            //-------------------------------------------------------------------------------------//
            int l_iPorta;
            // A port of 0 or below becomes an empty box rather than "0". The user then has to type
            // a port, because canAdvance rejects an empty box.
            l_iPorta = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nSnStPorta;
            if(l_iPorta > 0){
                m_sPorta = String.valueOf(l_iPorta);
            }else{
                m_sPorta = "";
            }
            //-------------------------------------------------------------------------------------//
        }else{
            // Lo stato me lo sono salvato, le riprendo dal Bundle
            //-------------------------------------------------------------------------------------//
            m_sIndirizzoIp = savedInstanceState.getString(SAVED_BUNDLE_IP);
            // Takes back the text the user had typed, including an empty or invalid port, instead
            // of reloading the profile values.
            m_sPorta = savedInstanceState.getString(SAVED_BUNDLE_PORTA);
        }
        //-----------------------------------------------------------------------------------------//
        return l_RetView;
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public void onResume(){
        // Runs after onCreateView and after every pause, so the boxes show whichever strings were
        // loaded or captured last.
        super.onResume();
        //-----------------------------------------------------------------------------------------//
        m_EdtIndirizzoIp.setText(m_sIndirizzoIp);
        m_EdtPorta.setText(m_sPorta);
        //-----------------------------------------------------------------------------------------//
    }

    @Override
    public void onPause(){
        // Captures the current text so the next onResume restores it rather than the values loaded
        // at creation.
        super.onPause();
        m_sIndirizzoIp = m_EdtIndirizzoIp.getText().toString();
        m_sPorta = m_EdtPorta.getText().toString();
    }
//---------------------------------------------------------------------------------------------//
    /**
    * Salva lo stato dell'interfaccia nel Bundle
    */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //-----------------------------------------------------------------------------------------//
        super.onSaveInstanceState(savedInstanceState);
        //-----------------------------------------------------------------------------------------//
        // Indirizzo IP e porta
        savedInstanceState.putString(SAVED_BUNDLE_IP, m_EdtIndirizzoIp.getText().toString());
        // Saves the live text of the views, not the fields, so edits made since the last onPause
        // are kept too.
        savedInstanceState.putString(SAVED_BUNDLE_PORTA, m_EdtPorta.getText().toString());
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public boolean canAdvance(){
        // Checks only that each box is non-empty. Address or number format is not checked here.
        boolean bRet;
        String  l_sWrkS;
        //-----------------------------------------------------------------------------------------//
        bRet = true;
        //-----------------------------------------------------------------------------------------//
        l_sWrkS = m_EdtIndirizzoIp.getText().toString();
        // The port is checked only when the address is present, and either failure shows the same
        // single alert.
        if(l_sWrkS.length() == 0){
            bRet = false;
        }else{
            l_sWrkS = m_EdtPorta.getText().toString();
            if(l_sWrkS.length() == 0){
                bRet = false;
            }
        }
        //-----------------------------------------------------------------------------------------//
        if(!bRet) {
            // Uses the context of the fragment's view, so this needs the view to exist.
            AlertDialog.Builder l_DlgAlert  = new AlertDialog.Builder(getView().getContext());
            l_DlgAlert.setTitle(R.string.app_name);
            l_DlgAlert.setMessage(R.string.AlertMsgIpPortaEmpty);
            l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
            l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton);
            l_DlgAlert.create().show();
        }
        //-----------------------------------------------------------------------------------------//
        return bRet;
    }
//---------------------------------------------------------------------------------------------//
    @Override
    public void saveData() {
        //-----------------------------------------------------------------------------------------//
        // Indirizzo IP
        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_sSnStIndIp = m_EdtIndirizzoIp.getText().toString();
        // Numero della porta
        String l_sIndirizzoIp = m_EdtPorta.getText().toString();
        // Despite its name, the local holds the port text. Converting it with parseIntOrDefault
        // means non-numeric text leaves the stored port to that helper's fallback value instead of
        // throwing.
        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nSnStPorta = NativeLibMercurio.parseIntOrDefault(l_sIndirizzoIp);
        //-----------------------------------------------------------------------------------------//
    }
//---------------------------------------------------------------------------------------------//
}
