/*
 * Edits the NTRIP connection: a server chosen from the native server list, a network type, a user
 * name and a password typed twice. fillServerList builds the server spinner from the native list,
 * skipping entries with empty names, and selects the entry matching the stored address. The edit
 * button opens the server list editor, and an OK result rebuilds the spinner. The lifecycle
 * methods shuttle the values between the profile, the bundle, the fields and the widgets.
 * canGoBack requires the two passwords to match, and commitSettings maps the spinner position back
 * to a native entry to store its address.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.StructRoverRtk;

import java.util.ArrayList;

public class NtripConnFragment extends ProfileFragmentBase
{
	Spinner serverSpinner;
	Spinner networkSpinner;
	EditText userEdit;
	EditText passwordEdit;
	EditText confirmEdit;
	Button serverEditButton;

	/**
	 * Opens the server list editor. Request code 1100 routes the result to onActivityResult.
	 */
	ThrottledClickListener serverEditClick = new ThrottledClickListener() {
		public void onThrottledClick(View v)
		{
			Intent intent = new Intent(getView().getContext(), JDlgServerNtripEditList.class);
			startActivityForResult(intent, 1100);
		}
	};

	/**
	 * serverIndex stays -1 on a new page until fillServerList sets it from the stored server address.
	 */
	ArrayList<String> serverNames = new ArrayList<String>();
	/**
	 * networkType is the spinner position, which is the stored type minus 1001. For example, a
	 * stored 1003 shows as position 2, and commitSettings adds 1001 back.
	 */
	int networkType = -1;
	int serverIndex = -1;
	String confirmPassword = "";
	String password = "";
	String user = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View vw = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconnntrip_gps12, container, false);

		String strTitle;
		if (getActivity().getClass() == JDlgUserProfileMain.class)
			strTitle = (getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.ConnNtrip_DlgTitle));
		else
			strTitle = getResources().getString(R.string.ConnNtrip_DlgTitle);
		getActivity().setTitle(strTitle);

		serverSpinner = (Spinner)vw.findViewById(R.id.connntrip_cmbServer);
		networkSpinner = (Spinner)vw.findViewById(R.id.connntrip_cmbRete);
		userEdit = (EditText)vw.findViewById(R.id.connntrip_edtUtente);
		passwordEdit = (EditText)vw.findViewById(R.id.connntrip_edtPassword);
		confirmEdit = (EditText)vw.findViewById(R.id.connntrip_edtConfPassword);
		serverEditButton = (Button)vw.findViewById(R.id.connntrip_btnServerEdit);

		if (savedInstanceState == null)
		{
			StructRoverRtk roverRtk = profile.m_stGps.m_stRover.m_stRoverRTK;
			networkType = roverRtk.m_nNetworkType - 1001;

			user = roverRtk.m_sUserNameNtr;
			password = roverRtk.m_sPasswordNtr;
			// The confirm box starts with the stored password, so an untouched page passes the
			// match in canGoBack.
			confirmPassword = roverRtk.m_sPasswordNtr;
		}
		else
		{
			// A restored serverIndex is at least 0 when the spinner had a selection.
			// fillServerList then keeps that position instead of matching the address again.
			serverIndex = savedInstanceState.getInt("nServer");
			networkType = savedInstanceState.getInt("nRete");
			user = savedInstanceState.getString("sUtente");
			password = savedInstanceState.getString("sPassword");
			confirmPassword = savedInstanceState.getString("sConfPassword");
		}

		serverEditButton.setOnClickListener(serverEditClick);
		// Runs after the restore above and keeps the restored position; on a new page it picks
		// the position matching the stored address.
		fillServerList(vw, serverIndex);

		return vw;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		serverSpinner.setSelection(serverIndex);
		networkSpinner.setSelection(networkType);
		userEdit.setText(user);
		passwordEdit.setText(password);
		confirmEdit.setText(confirmPassword);
	}

	@Override
	public void onPause()
	{
		// keeps what is shown, so onResume puts it back
		serverIndex = serverSpinner.getSelectedItemPosition();
		networkType = networkSpinner.getSelectedItemPosition();
		user = userEdit.getText().toString();
		password = passwordEdit.getText().toString();
		confirmPassword = confirmEdit.getText().toString();

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("nServer", serverSpinner.getSelectedItemPosition());
		outState.putInt("nRete", networkSpinner.getSelectedItemPosition());
		outState.putString("sUtente", userEdit.getText().toString());
		outState.putString("sPassword", passwordEdit.getText().toString());
		outState.putString("sConfPassword", confirmEdit.getText().toString());

		super.onSaveInstanceState(outState);
	}

	void fillServerList(View vw, int selIndex)
	{
		serverNames.clear();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(vw.getContext(), android.R.layout.simple_spinner_item);

		int nTotalServers = NativeLibGmw2scom.ServerList_GetNoTotalServers();
		for (int i = 0; i < nTotalServers; ++i)
		{
			// Each entry fills three slots. Slot 0 is the shown name, and slots 1 and 2 are joined
			// with "/" into the address form that m_sServerIp uses.
			String[] strsData = new String[3];
			NativeLibGmw2scom.ServerList_GetFromTotalServerData(i, strsData);
			if (!strsData[0].isEmpty())
			{
				adapter.add(strsData[0]);
				// Matching runs only while no position is chosen, so the first entry with a
				// matching address wins. The position is counted among non-empty names, not native
				// indexes: with native entries [empty, A, B] and B matching, selIndex becomes 1.
				if (selIndex == -1)
				{
					String fullIP = strsData[1] + "/" + strsData[2];
					if (fullIP.compareTo(profile.m_stGps.m_stRover.m_stRoverRTK.m_sServerIp) == 0)
						selIndex = adapter.getCount() - 1;
				}
			}
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(adapter);

		// With at least one server, the spinner selects the match or falls back to the first
		// entry. serverIndex holds the position that was selected.
		if (nTotalServers > 0)
		{
			if (selIndex < 0)
				selIndex = 0;
			serverSpinner.setSelection(selIndex);
		}
		// With no servers the spinner is left alone, and serverIndex keeps the index that was
		// passed in, which is -1 on a new page.
		serverIndex = selIndex;
	}

	@Override
	public boolean canGoBack()
	{
		String passwordText = passwordEdit.getText().toString();
		String confirmText = confirmEdit.getText().toString();

		// The comparison is exact and case-sensitive. On a mismatch an alert is shown and the page
		// stays open.
		if (passwordText.compareTo(confirmText) != 0)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(getView().getContext());
			adb.setTitle(R.string.app_name);
			adb.setMessage(R.string.AlertMsgPasswordWrong);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setPositiveButton(android.R.string.ok, positiveListener);

			adb.create().show();
			return false;
		}

		return true;
	}

	@Override
	public void commitSettings()
	{
		StructRoverRtk roverRtk = profile.m_stGps.m_stRover.m_stRoverRTK;

		// The spinner position is mapped to the native server index, skipping entries with an
		// empty name, when reading the address data.
		int pos = serverSpinner.getSelectedItemPosition();
		int idx = -1;
		String[] strServerData = new String[3];
		int nTotalServers = NativeLibGmw2scom.ServerList_GetNoTotalServers();
		// pos is compared and then decremented only on entries with non-empty names, which inverts
		// the skip used by fillServerList. For example, with [empty, A, B] and position 1, the
		// loop skips i=0, drops pos to 0 at i=1 and matches at i=2. A position of -1 skips the
		// loop and leaves idx at -1.
		for (int i = 0; i < nTotalServers && pos >= 0; ++i)
		{
			NativeLibGmw2scom.ServerList_GetFromTotalServerData(i, strServerData);
			if (!strServerData[0].isEmpty() && pos-- == 0)
			{
				idx = i;
				break;
			}
		}
		NativeLibGmw2scom.ServerList_GetFromTotalServerData(idx, strServerData);
		roverRtk.m_sServerIp = (strServerData[1] + "/" + strServerData[2]);

		// Adds back the 1001 offset removed in onCreateView.
		roverRtk.m_nNetworkType = networkSpinner.getSelectedItemPosition() + 1001;
		roverRtk.m_sUserNameNtr = userEdit.getText().toString();
		roverRtk.m_sPasswordNtr = passwordEdit.getText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode)
		{
			case 1100:
				if (resultCode == Activity.RESULT_OK)
					fillServerList(getView(), -1);
				break;
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
}
