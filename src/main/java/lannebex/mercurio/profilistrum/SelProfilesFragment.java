/*
 * Lets the user pick one topography profile and one GPS profile from the readable ".dat" files in
 * the user profile folder. onCreateView reads the current names through the native layer using the
 * inherited profileHandle, then fillProfileLists fills both spinners from the same file list and
 * preselects those names. canGoBack checks the choice: both set, different, and loadable with the
 * expected type code. Only then does it overwrite the stored names, which commitSettings later
 * copies into the inherited profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/* This Class represents the 'Select Profiles' Page in the 'Profile' Dialog.
 * This page gets used when the Profiles for Gps and Topographie shall
 * be selected.
 *
 */
public class SelProfilesFragment extends ProfileFragmentBase {

    /**
     * Bare profile names, with no folder and no ".dat" extension, so they can be matched against
     * spinner entries.
     */
    String gpsProfileName = "";
    String topoProfileName = "";

    Spinner topoSpinner;
    Spinner gpsSpinner;

    public SelProfilesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageselprofiles_tgp01, container, false);

        // set dialog title

        String sTitle;

        // This is an exact class match, so a subclass of JDlgUserProfileMain gets only the short
        // page title.
        if (getActivity().getClass() == JDlgUserProfileMain.class) {
            // Main Dialog is 'Profile Strum' followed by current Page Title
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.selProfiles_DlgTitle);
        } else {
            sTitle = getResources().getString(R.string.selProfiles_DlgTitle);
        }

        getActivity().setTitle(sTitle);

        this.topoSpinner = (Spinner) rootView.findViewById(R.id.selProfiles_spnTopo);
        this.gpsSpinner = (Spinner) rootView.findViewById(R.id.selProfiles_spnGps);

        // read the currently selected profile names, without their folder
        this.topoProfileName = NativeLibGmw2scom.UserProfile_GetProfileNameTopog(this.profileHandle);
        // Only the part after the last backslash is kept, for example "x\y\Alpine" becomes
        // "Alpine". A name without a backslash stays unchanged.
        int idx = this.topoProfileName.lastIndexOf('\\');
        if (idx != -1) {
            this.topoProfileName = this.topoProfileName.substring(idx + 1);
        }
        this.gpsProfileName = NativeLibGmw2scom.UserProfile_GetProfileNameGps(this.profileHandle);
        idx = this.gpsProfileName.lastIndexOf('\\');
        if (idx != -1) {
            this.gpsProfileName = this.gpsProfileName.substring(idx + 1);
        }

        // Must run after both names are read, because preselecting the spinner entries compares
        // against them.
        this.fillProfileLists();

        return rootView;
    }

    @Override
    public boolean canGoBack()
    {
        int indexTopoSpinner = this.topoSpinner.getSelectedItemPosition();
        int indexGpsSpinner = this.gpsSpinner.getSelectedItemPosition();
        // A position of -1 means nothing is selected. This happens, for example, when no profile
        // files were found.
        if ((indexTopoSpinner < 0) || (indexGpsSpinner < 0)) {
            // one of the lists is not correct selected
            CustomToast.makeErrorToast(getActivity(), R.string.selProfiles_toastSelBoth, Toast.LENGTH_LONG).show();
            return false;
        }

        String newSelectedTopo = this.topoSpinner.getSelectedItem().toString();
        String newSelectedGps  = this.gpsSpinner.getSelectedItem().toString();

        // different list entries were selected ?
        int ret = newSelectedGps.compareTo(newSelectedTopo);
        // The comparison is case-sensitive, and 0 means the same entry was picked for both roles.
        if (ret == 0) {
            CustomToast.makeErrorToast(getActivity(), R.string.selProfiles_toastSame, Toast.LENGTH_LONG).show();
            return false;
        }

        // check if new Topo profile is correct loadable
        String profilePath = NativeLibGdk1io.GetProfileUserFolderWthSlash() + newSelectedTopo + ".dat";
        // A result of -1 means the file could not be opened. A topography profile must report type
        // 0, and any other value is rejected as the wrong type.
        ret = NativeLibGmw2scom.UserProfile_LoadProfileType(profilePath);
        if (ret == -1) {
            CustomToast.makeErrorToast(getActivity(), R.string.selProfiles_toastTopoOpen, Toast.LENGTH_LONG).show();
            return false;
        }
        if (ret != 0) {
            CustomToast.makeErrorToast(getActivity(), R.string.selProfiles_toastTopoValid, Toast.LENGTH_LONG).show();
            return false;
        }

        // check if new Gps profile is correct loadable
        profilePath = NativeLibGdk1io.GetProfileUserFolderWthSlash() + newSelectedGps + ".dat";
        ret = NativeLibGmw2scom.UserProfile_LoadProfileType(profilePath);
        if (ret == -1) {
            CustomToast.makeErrorToast(getActivity(), R.string.selProfiles_toastGpsOpen, Toast.LENGTH_LONG).show();
            return false;
        }
        // A GPS profile must report type 1, so a file that loads as topography type 0 is rejected
        // here.
        if (ret != 1) {
            CustomToast.makeErrorToast(getActivity(), R.string.selProfiles_toastGpsValid, Toast.LENGTH_LONG).show();
            return false;
        }

        // The fields change only after every check passes, so a rejected choice leaves the earlier
        // names for commitSettings.
        this.topoProfileName = newSelectedTopo;
        this.gpsProfileName = newSelectedGps;

        return true;
    }

    //
    // local helper methods
    //

    private void fillProfileLists() {

        // get list of available profiles

        String profilePath = NativeLibGdk1io.GetProfileUserFolderWthSlash();

        File file = new File(profilePath);
        // If the folder is missing, both spinners are left without entries, and canGoBack will
        // then ask for both to be selected.
        if (!file.exists())
        {
            return;
        }

        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                File f = new File(dir, name);
                // Unreadable files are skipped. Lowercasing means ".DAT" and ".Dat" are accepted
                // too.
                if (!f.canRead())
                    return false;
                return name.toLowerCase(Locale.getDefault()).endsWith(".dat");
            }
        };
        String [] filesPathes = file.list(filter);

        List<String> list = new ArrayList<>();

        // strip the ".dat" extension
        for (String filePath : filesPathes) {
            // Drops the last four characters, for example "Alpine.DAT" becomes "Alpine". canGoBack
            // appends ".dat" again when it loads the file.
            list.add(filePath.substring(0, filePath.length() - 4));
        }

        // create and display topographie spinner

        ArrayAdapter<String> listAdapter;
        // Both spinners show the same list, in the order the folder listing returned.
        listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, list);
        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.topoSpinner.setAdapter(listAdapter);

        // select correct entry

        for (int i = 0; i < this.topoSpinner.getCount(); i++) {
            String entry = this.topoSpinner.getItemAtPosition(i).toString();
            if (entry.equals(this.topoProfileName)) {
                this.topoSpinner.setSelection(i);
            }
        }

        // create and display gps spinner

        listAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1, list);
        listAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.gpsSpinner.setAdapter(listAdapter);

        // select correct entry

        for (int i = 0; i < this.gpsSpinner.getCount(); i++) {
            String entry = this.gpsSpinner.getItemAtPosition(i).toString();
            if (entry.equals(this.gpsProfileName)) {
                this.gpsSpinner.setSelection(i);
            }
        }
    }

    @Override
    public void commitSettings()
    {
        // The names are stored bare, with no folder and no extension.
        profile.m_sFileProfSt = topoProfileName;
        profile.m_sFileProfGps = gpsProfileName;
    }
}
