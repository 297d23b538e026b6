/*
 * Edits the GPRS dial-up settings (dial number, user, password, PIN and APN) held in the rover RTK
 * block of the profile supplied by the base class. onCreateView loads the five strings, from the
 * profile on a first start or from the bundle after recreation. onResume copies the strings into
 * the edit boxes and onPause copies the boxes back, so typed text survives the view being rebuilt.
 * commitSettings writes the boxes into the profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.StructRoverRtk;

public class GprsConnFragment extends ProfileFragmentBase
{
	EditText dialNumEdit;
	EditText userEdit;
	EditText passwordEdit;
	EditText pinEdit;
	EditText apnEdit;

	String           apn = "";
	String           pin = "";
	String      password = "";
	String          user = "";
	String       dialNum = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View vw = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconngprs_gps13, container, false);

		String strTitle;
		// The title gets the profile prefix only when the host activity's class is exactly
		// JDlgUserProfileMain, because the comparison is on the class itself rather than
		// instanceof, so a subclass gets the short title.
		if (getActivity().getClass() == JDlgUserProfileMain.class)
			strTitle = (getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.ConnGprs_DlgTitle));
		else
			strTitle = getResources().getString(R.string.ConnGprs_DlgTitle);
		getActivity().setTitle(strTitle);

		dialNumEdit = (EditText)vw.findViewById(R.id.conngprs_edtDialNum);
		userEdit = (EditText)vw.findViewById(R.id.conngprs_edtUtente);
		passwordEdit = (EditText)vw.findViewById(R.id.conngprs_edtPassword);
		pinEdit = (EditText)vw.findViewById(R.id.conngprs_edtPin);
		apnEdit = (EditText)vw.findViewById(R.id.conngprs_edtApn);

		// The profile is read only on first creation. After recreation the values come from the
		// keys written by onSaveInstanceState, so the key strings in the two methods must stay
		// identical.
		if (savedInstanceState == null)
		{
			StructRoverRtk roverRtk = profile.m_stGps.m_stRover.m_stRoverRTK;
			dialNum = roverRtk.m_sDialNumGprs;
			user = roverRtk.m_sUserGsm;
			password = roverRtk.m_sPasswordGsm;
			pin = roverRtk.m_sPinGsm;
			apn = roverRtk.m_sApnGsm;
		}
		else
		{
			dialNum = savedInstanceState.getString("nDialNum");
			user = savedInstanceState.getString("sUtente");
			password = savedInstanceState.getString("sPassword");
			pin = savedInstanceState.getString("nPin");
			apn = savedInstanceState.getString("sApn");
		}

		return vw;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// This runs after onCreateView on every resume and overwrites the boxes with the fields,
		// which onPause refreshed from the same boxes.
		dialNumEdit.setText(dialNum);
		userEdit.setText(user);
		passwordEdit.setText(password);
		pinEdit.setText(pin);
		apnEdit.setText(apn);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		dialNum = dialNumEdit.getText().toString();
		user = userEdit.getText().toString();
		password = passwordEdit.getText().toString();
		pin = pinEdit.getText().toString();
		apn = apnEdit.getText().toString();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The boxes are read directly rather than the fields, because the fields may be older than
		// the current text if onPause has not run yet.
		outState.putString("nDialNum", dialNumEdit.getText().toString());
		outState.putString("sUtente", userEdit.getText().toString());
		outState.putString("sPassword", passwordEdit.getText().toString());
		outState.putString("nPin", pinEdit.getText().toString());
		outState.putString("sApn", apnEdit.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void commitSettings()
	{
		StructRoverRtk roverRtk = profile.m_stGps.m_stRover.m_stRoverRTK;

		String user = userEdit.getText().toString();
		String password = passwordEdit.getText().toString();

		// For model 22 or 1001 only, an empty user or password is stored as a single space, so an
		// empty user box becomes " ". Other models store the empty string as typed.
		if (profile.m_stGps.m_nModel == 22 || profile.m_stGps.m_nModel == 1001)
		{
			if (userEdit.length() == 0)
				user = " ";

			if (passwordEdit.length() == 0)
				password = " ";
		}

		roverRtk.m_sDialNumGprs = dialNumEdit.getText().toString();
		roverRtk.m_sUserGsm = user;
		roverRtk.m_sPasswordGsm = password;
		roverRtk.m_sPinGsm = pinEdit.getText().toString();
		roverRtk.m_sApnGsm = apnEdit.getText().toString();
	}
}
