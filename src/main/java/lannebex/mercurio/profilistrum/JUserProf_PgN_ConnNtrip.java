/*
 * A profile-wizard page that edits the rover's NTRIP connection: a server picked from a native
 * server list, a network type, a user name and a password typed twice. A native list handle is
 * created with the fragment object and loaded in onCreateView. Server names fill the spinner
 * adapter and IPs fill m_sArServeIp in the same order, so a spinner position and an IP index
 * always match. Values go from the profile or bundle into fields, then into the widgets on each
 * onResume, and back into the fields on each onPause. canAdvance requires the two passwords to
 * match, and saveData writes the selection back into the RTK struct.
 */
package lannebex.mercurio.profilistrum;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.StructRoverRtk;

import java.util.ArrayList;

public class JUserProf_PgN_ConnNtrip extends JUserProfileFragment
{
	//---------------------------------------------------------------
	static final String SAVED_BUNDLE_SERVERSEL = "nServer";
	static final String SAVED_BUNDLE_RETESEL = "nRete";
	static final String SAVED_BUNDLE_UTENTE = "sUtente";
	static final String SAVED_BUNDLE_PASSWORD = "sPassword";
	static final String SAVED_BUNDLE_CONFPASSWORD = "sConfPassword";
	//---------------------------------------------------------------
	Spinner m_CmbServer;
	Spinner m_CmbRete;
	EditText m_EdtUtente;
	EditText m_EdtPassword;
	EditText m_EdtConfPassword;
	//---------------------------------------------------------------
	long m_pServerList = NativeLibGmw2scom.ServerList_Create();
	/**
	 * IPs kept parallel to the server spinner: entry i is the IP of adapter item i. This is how a
	 * stored IP becomes a selection again.
	 */
	ArrayList<String> m_sArServeIp = new ArrayList<String>();
	/**
	 * -1 until onCreateView fills them. m_iServerSel stays -1 when no listed IP equals the stored
	 * one.
	 */
	int m_iReteSel = -1;
	int m_iServerSel = -1;
	String m_sConfPassword = "";
	String m_sPassword = "";
	String m_sUtente = "";
	//---------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		//-----------------------------------------------------------
		View l_RetView = inflater.inflate(
				R.layout.lps_fragment_mercurio_profpageconnntrip_gps12, container, false);
		//-----------------------------------------------------------
		// Set the title of the activity
		//-----------------------------------------------------------
		String sTitle;
		if (getActivity().getClass() == JDlgUserProfileMain.class)
		{
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.ConnNtrip_DlgTitle);
			sTitle += " - " + sSubTitle;
		}
		else
			sTitle = getResources().getString(R.string.ConnNtrip_DlgTitle);
		getActivity().setTitle(sTitle);
		//-----------------------------------------------------------
		m_CmbServer = (Spinner) l_RetView.findViewById(R.id.connntrip_cmbServer);
		m_CmbRete = (Spinner) l_RetView.findViewById(R.id.connntrip_cmbRete);
		m_EdtUtente = (EditText) l_RetView.findViewById(R.id.connntrip_edtUtente);
		m_EdtPassword = (EditText) l_RetView.findViewById(R.id.connntrip_edtPassword);
		m_EdtConfPassword = (EditText) l_RetView.findViewById(R.id.connntrip_edtConfPassword);
		//-----------------------------------------------------------
		NativeLibGmw2scom.ServerList_LoadList(m_pServerList);
		//-----------------------------------------------------------
        m_sArServeIp.clear();
		// The adapter starts empty and the loop below fills it. The IP list was cleared just
		// before, because the field outlives the view and a repeated onCreateView would otherwise
		// append duplicates and shift the indices.
		ArrayAdapter<CharSequence> l_aaServerAdapter = new ArrayAdapter<CharSequence>(
				l_RetView.getContext(), android.R.layout.simple_spinner_item);
		//-----------------------------------------------------------
		int l_nServer = NativeLibGmw2scom.ServerList_GetNoServers(m_pServerList);
        // Each server adds its name to the adapter and its IP to m_sArServeIp in the same pass,
        // with "" passed as the default to both getters.
        for(int l_iServer=0; l_iServer<l_nServer; l_iServer++)
        {
            String l_sNome = NativeLibGmw2scom.ServerList_GetServerName(m_pServerList, l_iServer, "");
            String l_sIp = NativeLibGmw2scom.ServerList_GetServerIp(m_pServerList, l_iServer, "");
            l_aaServerAdapter.add(l_sNome);
            m_sArServeIp.add(l_sIp);
        }
		//-----------------------------------------------------------
        l_aaServerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbServer.setAdapter(l_aaServerAdapter);
		//-----------------------------------------------------------
		if(savedInstanceState == null)
		{
            StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
            //-----------------------------------------------------------
			for (int l_iServer = 0; l_iServer < m_sArServeIp.size(); l_iServer++)
			{
				String l_sIp = m_sArServeIp.get(l_iServer);
				// Linear search by exact string comparison, where the first match wins. For
				// example, IPs [a, b, b] with b stored give selection 1.
				if (l_sIp.compareTo(m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_sServerIp) == 0)
				{
					m_iServerSel = l_iServer;
					break;
				}
			}
			//-----------------------------------------------------------
            m_iReteSel = l_stRoverRtk.m_nNetworkType - 1001;
            //-----------------------------------------------------------
			m_sUtente = l_stRoverRtk.m_sUserNameNtr;
			// The confirmation field starts with the stored password, so a page nobody touched
			// passes the match check in canAdvance.
			m_sPassword = l_stRoverRtk.m_sPasswordNtr;
			m_sConfPassword = l_stRoverRtk.m_sPasswordNtr;
			//-----------------------------------------------------------
		}
		else
		{
			// On re-creation the saved positions and text take priority over the profile. The
			// server index is restored as a position in the freshly reloaded list, not by IP.
			m_iServerSel = savedInstanceState.getInt(SAVED_BUNDLE_SERVERSEL);
			m_iReteSel = savedInstanceState.getInt(SAVED_BUNDLE_RETESEL);
			m_sUtente = savedInstanceState.getString(SAVED_BUNDLE_UTENTE);
			m_sPassword = savedInstanceState.getString(SAVED_BUNDLE_PASSWORD);
			m_sConfPassword = savedInstanceState.getString(SAVED_BUNDLE_CONFPASSWORD);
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
        m_CmbServer.setSelection(m_iServerSel);
        m_CmbRete.setSelection(m_iReteSel);
        m_EdtUtente.setText(m_sUtente);
        m_EdtPassword.setText(m_sPassword);
        m_EdtConfPassword.setText(m_sConfPassword);
        //-----------------------------------------------------------
    }
    //---------------------------------------------------------------
    @Override
    public void onPause()
    {
        // Captures the widget state before the pause so the next onResume can put it back.
        m_iServerSel = m_CmbServer.getSelectedItemPosition();
        m_iReteSel = m_CmbRete.getSelectedItemPosition();
        m_sUtente = m_EdtUtente.getText().toString();
        m_sPassword = m_EdtPassword.getText().toString();
        m_sConfPassword = m_EdtConfPassword.getText().toString();
        super.onPause();
    }
	//---------------------------------------------------------------
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Reads the widgets directly rather than the fields, since the fields are refreshed only
		// in onPause.
		savedInstanceState.putInt(SAVED_BUNDLE_SERVERSEL, m_CmbServer.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_RETESEL, m_CmbRete.getSelectedItemPosition());
		savedInstanceState.putString(SAVED_BUNDLE_UTENTE, m_EdtUtente.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_PASSWORD, m_EdtPassword.getText().toString());
		savedInstanceState.putString(SAVED_BUNDLE_CONFPASSWORD, m_EdtConfPassword.getText().toString());
		super.onSaveInstanceState(savedInstanceState);
	}
	//---------------------------------------------------------------
	@Override
	public boolean canAdvance()
	{
		boolean bCanAdvance = true;
		//-----------------------------------------------------------
		String l_sPassword = m_EdtPassword.getText().toString();
		String l_sConfPassword = m_EdtConfPassword.getText().toString();
		//-----------------------------------------------------------
		if (l_sPassword.compareTo(l_sConfPassword) != 0)
		{
			bCanAdvance = false;
			AlertDialog.Builder l_DlgAlert  = new AlertDialog.Builder(getView().getContext());
			l_DlgAlert.setTitle(R.string.app_name);
			l_DlgAlert.setMessage(R.string.AlertMsgPasswordWrong);
			l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
			l_DlgAlert.setPositiveButton(android.R.string.ok, OnClickAlertDialogPositiveButton);
			l_DlgAlert.create().show();
		}
		//-----------------------------------------------------------
		return bCanAdvance;
	}
	//---------------------------------------------------------------
    public void saveData()
    {
        StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
        //-----------------------------------------------------------
        int l_iServer = m_CmbServer.getSelectedItemPosition();
        l_stRoverRtk.m_sServerIp = NativeLibGmw2scom.ServerList_GetServerIp(m_pServerList, l_iServer, "");
        // Reverses the load mapping in onCreateView: position 0 is stored as 1001 and position 2
        // as 1003.
        l_stRoverRtk.m_nNetworkType = m_CmbRete.getSelectedItemPosition() + 1001;
        l_stRoverRtk.m_sUserNameNtr = m_EdtUtente.getText().toString();
        // Only the password is stored. The confirmation field serves only the check in canAdvance.
        l_stRoverRtk.m_sPasswordNtr = m_EdtPassword.getText().toString();
        //-----------------------------------------------------------
    }
	//---------------------------------------------------------------
}
