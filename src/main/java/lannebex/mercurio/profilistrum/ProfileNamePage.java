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

/**
 * Class that provide a fragment for making the default strument profile tuning
 * (Profile name definition)
 */
public class ProfileNamePage extends ProfileFragmentBase {
  // interface components
  EditText nameEdit;

  // listener for overwrite confirmation alert button
  DialogInterface.OnClickListener overwriteListener = new DialogInterface.OnClickListener() {
    // This runs only after the overwrite question is answered Yes. It commits here and calls
    // commitAndAdvance, since canGoBack already returned false. The single page dialog closes
    // through commitAndFinish, as its confirm button does.
    public void onClick(DialogInterface d, int whichButton) {
      // committing the settings
      commitSettings();
      if (getActivity() instanceof JDlgUserProfileMain) {
        ((JDlgUserProfileMain) getActivity()).commitAndAdvance();
      } else if (getActivity() instanceof JDlgUserProfileSinglePage) {
        ((JDlgUserProfileSinglePage) getActivity()).commitAndFinish();
      }
    }
  };

  // buffered profile data
  String profileName = "";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // inflating the layout of this fragment
    final View rootView = inflater.inflate(
    		R.layout.lps_fragment_mercurio_profpageprofilename_gen01, container,
        false);
    // building the page title (not applied to the activity)
    if (getActivity().getClass() == JDlgUserProfileMain.class) {
      String title = getResources().getString(R.string.ProfileStrum_DlgTitle)
          + " - " + getResources().getString(R.string.ProfileName_DlgTitle);
    } else {
      getResources().getString(R.string.ProfileName_DlgTitle);
    }
    // finding components
    nameEdit = (EditText) rootView.findViewById(R.id.profilename_edtName);

    if (savedInstanceState == null) {
      // retrieving data and populating edits
      profileName = profile.m_sFileName;
    } else {
      // restoring previous instance
      profileName = savedInstanceState.getString("sName");
    }

    return rootView;
  }

  // on resume, fill in the controls with current data
  public void onResume() {
    super.onResume();
    nameEdit.setText(profileName);
  }

  // on pause, keep the name currently typed
  @Override
  public void onPause() {
    super.onPause();
    profileName = nameEdit.getText().toString();
  }

  // on instance save, save the current name
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // This saves the edit text, not profileName, so a typed but uncommitted name is restored.
    savedInstanceState.putString("sName", nameEdit.getText().toString());
  }

  @Override
  public boolean canGoBack() {
    // This becomes true as soon as the name contains one of the characters listed below.
    boolean noIllegalChars = false;
    String tmpName = nameEdit.getText().toString();

    // searching illegal chars in profile name
    char[] illegalChars = "/\\:?*\"<>|".toCharArray();
    for (int i = 0; i < illegalChars.length; i++) {
      if (tmpName.indexOf(illegalChars[i]) != -1) {
        noIllegalChars = true;
        break;
      }
    }

    // prepare for alerts
    AlertDialog.Builder alert = new AlertDialog.Builder(getView().getContext());
    alert.setTitle(R.string.app_name);
    alert.setIcon(android.R.drawable.ic_dialog_alert);

    if (noIllegalChars || (tmpName.length() == 0)) {
      alert.setPositiveButton(android.R.string.ok, positiveListener);
      alert.setMessage(R.string.AlertMsgInvalidName);
      alert.create().show();
      return false;
    }

    // This is an exact, case-sensitive comparison with the reserved name.
    if (tmpName.compareTo(getResources().getString(
        R.string.ProfiliStrum_Visualizzazione)) == 0) {
      alert.setPositiveButton(android.R.string.ok, positiveListener);
      alert.setMessage(R.string.AlertMsgReservedName);
      alert.create().show();
      return false;
    }

    // adding profile extension and asserting target existence
    String finalName = NativeLibGdk1io.GetProfileUserFolderWthSlash()
        .concat(tmpName).concat(".dat");
    // For example, the name Rover1 gives the profile folder path followed by Rover1.dat. An
    // existing file triggers a question and the page returns false; a Yes continues in
    // overwriteListener.
    File testFile = new File(finalName);
    if (testFile.exists()) {
      alert.setPositiveButton(R.string.ProfiliStrum_btnSi,
          overwriteListener);
      alert.setNegativeButton(R.string.ProfiliStrum_btnNo, null);
      alert.setMessage(R.string.AlertMsgProfileExist);
      alert.create().show();

      return false;
    }

    return true;
  }

  @Override
  public void commitSettings() {
    // setting new profile name
    profile.m_sFileName = nameEdit.getText().toString();
    // The name must be in the profile before it is pushed to profileHandle, and pushed before
    // saving, since SaveProfile takes only the handle.
    NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
    NativeLibGmw2scom.UserProfile_SaveProfile(profileHandle);
  }
}
