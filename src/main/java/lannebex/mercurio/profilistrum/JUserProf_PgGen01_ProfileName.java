/*
 * Lets the user type a profile name and checks it before the profile wizard moves on. onCreateView
 * seeds the name from the profile's file name or from the saved bundle. onResume puts it into the
 * edit field and onPause reads it back, so it survives the view being rebuilt. canAdvance refuses
 * an empty name, a name with a character from a fixed set, or the reserved name, and asks before
 * overwriting an existing .dat file; confirming saves the profile and advances the host activity
 * directly.
 */
package lannebex.mercurio.profilistrum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import java.io.File;

public class JUserProf_PgGen01_ProfileName extends JUserProfileFragment {
	/**
	 * Bundle key that keeps the typed name when the fragment is recreated.
	 */
	static final String SAVED_BUNDLE_NAME = "sName";
	EditText m_EdtName;


	String m_sName = "";
	
	/**
	 * Used only for the overwrite question: canAdvance has returned false there, so this listener
	 * saves the profile and steps the host activity forward itself, which assumes the host is
	 * JDlgUserProfileMain.
	 */
	DialogInterface.OnClickListener OnClickAlertDialogYesButton = new DialogInterface.OnClickListener() {	
		@Override
		public void onClick(DialogInterface a_pDialog, int which) {
			saveData();
			((JDlgUserProfileMain)getActivity()).advance();	
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		
		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageprofilename_gen01, container, false);
		
		if(getActivity().getClass() == JDlgUserProfileMain.class)
		{
			String sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.ProfileName_DlgTitle);
			sTitle += " - "+sSubTitle;
		}
		else
		{
			String sTitle = getResources().getString(R.string.ProfileName_DlgTitle);
		}
		m_EdtName = (EditText) l_RetView.findViewById(R.id.profilename_edtName);
		
		// A fresh start takes the name from the loaded profile, while a recreated fragment
		// restores what the user had typed.
		if (savedInstanceState == null)
		{
			m_sName = m_stUserProfile.m_sFileName;
		}
		else
		{
			m_sName = savedInstanceState.getString(SAVED_BUNDLE_NAME);
		}
	
		return l_RetView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Filling the field here, not in onCreateView, makes each return to the page show m_sName,
		// which onPause keeps current.
		m_EdtName.setText(m_sName);
	}

	@Override
	public void onPause()
	{
		m_sName = m_EdtName.getText().toString();
		super.onPause();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(SAVED_BUNDLE_NAME, m_EdtName.getText().toString());
	}
	
	@Override
	public boolean canAdvance()
	{
		boolean l_bCanAdvance = false;
		
		boolean l_bCharfind = false;
		// Characters refused in the name, because the name becomes part of a file path below.
		String l_sInvalidChar = "/\\:?*\"<>|";
		
		String l_sNameProfile = m_EdtName.getText().toString();
		
		for(int l_iChar = 0; l_iChar < l_sInvalidChar.length();l_iChar++)
		{
		    // The first character found ends the scan; for example "rover/1" stops at '/'.
		    char l_cToFind = l_sInvalidChar.toCharArray()[l_iChar];
		    
		    if (l_sNameProfile.indexOf(l_cToFind) != -1)
		    {
		    	l_bCharfind = true;
		    	break;
		    }
		}
		
		AlertDialog.Builder l_DlgAlert  = new AlertDialog.Builder(getView().getContext());
		l_DlgAlert.setTitle(R.string.app_name);
        l_DlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
		
		if (l_bCharfind == true || l_sNameProfile.length() == 0)
		{
			l_DlgAlert.setPositiveButton(android.R.string.ok,OnClickAlertDialogPositiveButton);
			l_DlgAlert.setMessage(R.string.AlertMsgInvalidName);
            l_DlgAlert.create().show();
		}
		else
		{
			
			String l_sNameRerserved = getResources().getString(R.string.ProfiliStrum_Visualizzazione);
			
			// compareTo is case-sensitive, so only an exact match with the reserved resource
			// string is refused.
			if(l_sNameProfile.compareTo(l_sNameRerserved) != 0)
			{
		     
				// The candidate file is the folder path followed by the name and ".dat"; for
				// example, "base" checks the folder path plus "base.dat".
				String l_sPathProfile = NativeLibGdk1io.GetProfileUserFolderWthSlash();
				l_sPathProfile = l_sPathProfile.concat(l_sNameProfile).concat(".dat");
				
				File l_File = new File(l_sPathProfile);		
				
				// An existing file makes this return false and leaves the choice to the dialog:
				// Yes saves and advances, No just closes it.
				if (l_File.exists())
				{
					l_DlgAlert.setPositiveButton(R.string.ProfiliStrum_btnSi,OnClickAlertDialogYesButton);
					l_DlgAlert.setNegativeButton(R.string.ProfiliStrum_btnNo,null);
					l_DlgAlert.setMessage(R.string.AlertMsgProfileExist);
	                l_DlgAlert.create().show();
				}
				else
				{
					l_bCanAdvance = true;
				}
			}
			else
			{
				l_DlgAlert.setPositiveButton(android.R.string.ok,OnClickAlertDialogPositiveButton);
				l_DlgAlert.setMessage(R.string.AlertMsgReservedName);
	            l_DlgAlert.create().show();
			}
		}
		
		return l_bCanAdvance;
	}
	
	@Override
	public void saveData()
	{
		// The name goes into the shared profile struct first, because the struct is handed to the
		// native side before the save through the m_pUserProfile handle.
		m_stUserProfile.m_sFileName = m_EdtName.getText().toString();
		NativeLibGmw2scom.UserProfile_SetProfile(m_pUserProfile, m_stUserProfile);
		NativeLibGmw2scom.UserProfile_SaveProfile(m_pUserProfile);
	}
}
