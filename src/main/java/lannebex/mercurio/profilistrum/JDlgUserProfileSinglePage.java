/*
 * Hosts one user-profile page as a Fragment, chosen by the "nProfilePage" index from the launching
 * Intent. The constructor gets a native profile handle, and onCreate copies that profile into a
 * StructUserProfile through UserProfile_GetProfile. Confirm asks the fragment canGoBack and, if it
 * agrees, commitAndFinish has it commitSettings before writing the profile back through
 * UserProfile_SetProfile. The back key finishes the activity as cancelled. Saving instance state
 * stores the page index and also writes the profile through the handle. A recreated activity finds
 * its fragment again by a tag equal to that index.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

/**
 * Activity that shows a single profile page in a Fragment.
 *
 */
public class JDlgUserProfileSinglePage extends ActionBarActivity {

    /**
     * Key for the current page index
     */
    public final String pageKey = "iCurrPage";
    /**
     * Confirm button
     */
    Button confirmButton;
    /**
     * Configuration button
     */
    Button configButton;
    /**
     * Native handle from GetUserProf; every profile read and write in this class goes through it.
     */
    long profileHandle;
    StructUserProfile profile;
    boolean singleMode;
    boolean antennaBase;
    /**
     * Confirm closes only when the current fragment's canGoBack returns true. Otherwise the page
     * stays open.
     */
    ThrottledClickListener confirmListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ProfileFragmentBase fragment = (ProfileFragmentBase) currentFragment;
            if (fragment.canGoBack())
                commitAndFinish();
        }
    };
    /**
     * This is reachable only where the config button is visible, which is page 31
     * (ConnRadioFragment).
     */
    ThrottledClickListener configListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ProfileFragmentBase fragment = (ProfileFragmentBase) currentFragment;
            fragment.onConfigRequested();
        }
    };
    /**
     * The current fragment
     */
    Fragment currentFragment = null;
    /**
     * The current page index
     */
    int currentPage = -1;

    /**
     * Creates a new instance.
     */
    public JDlgUserProfileSinglePage() {
        // Runs before onCreate, so the handle and the empty profile structure exist when onCreate
        // fills the structure.
        profileHandle = NativeLibGmw8flce.GetUserProf();
        profile = new StructUserProfile();
        singleMode = true;
        antennaBase = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lps_activity_mercurio_userprofile_singlepage);

        NativeLibGmw2scom.UserProfile_GetProfile(profileHandle, profile);

        confirmButton = (Button) findViewById(R.id.user_profile_singlepage_btnConf);
        configButton = (Button) findViewById(R.id.user_profile_singlepage_btnConfig);

        confirmButton.setOnClickListener(confirmListener);
        configButton.setOnClickListener(configListener);

        Intent inputIntent = getIntent();
        if (inputIntent != null) {
            // Without an Intent the defaults set in the constructor (single mode on, antenna base
            // off) stay in place.
            singleMode = inputIntent.getBooleanExtra("bSingolMode", true);
            antennaBase = inputIntent.getBooleanExtra("bAntennaBase", false);
        }

        // On a fresh start the page is built from the extra; otherwise the fragment manager has
        // already restored the fragment. It is looked up by the tag that showPage gave it.
        if (savedInstanceState == null)
            showPage(getIntent().getIntExtra("nProfilePage", 0));
        else {
            currentPage = savedInstanceState.getInt(pageKey);
            currentFragment = getFragmentManager().findFragmentByTag(String.valueOf(currentPage));
            // The layout is inflated again on recreation, so the config button's visibility has to
            // be set again for page 31.
            if (currentPage == 31)
                configButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state)  // Salva lo stato dei fragmenti
    {
        super.onSaveInstanceState(state);
        state.putInt(pageKey, currentPage);
        // Writes the profile through the handle while the state is saved; onCreate of a recreated
        // instance reads it back with UserProfile_GetProfile.
        NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity as cancelled without calling commitSettings on the fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers current settings in the main code
     */
    public void commitAndFinish() {
        // The fragment writes its settings first, and only then is the profile pushed to the
        // handle, so the pushed data includes that page's edits.
        ProfileFragmentBase fragment = (ProfileFragmentBase) currentFragment;
        fragment.commitSettings();
        NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Shows the page with the given index
     *
     * @param pageToShow The index of the page to show
     */
    public void showPage(int pageToShow) {

        // Asking for the page already shown keeps the same fragment object and only runs the
        // replace transaction again.
        if (pageToShow != currentPage) {

            switch (pageToShow) {
                case 0:
                    currentFragment = new StrumentTypePage();
                    break;
                case 1:
                    currentFragment = new ProfileNamePage();
                    break;

                case 10:
                    currentFragment = new GpsStrumSelectFragment();
                    break;
                case 11:
                    currentFragment = new GpsConnectionFragment();
                    break;
                case 12:
                    currentFragment = new GpsModalFragment();
                    break;
                case 13:
                    currentFragment = new SatelliteSelectFragment();
                    break;
                case 14:
                    // Only the antenna page gets arguments: the "bAntennaBase" flag read from the
                    // launching Intent.
                    Bundle args = new Bundle ();
                    args.putBoolean("bAntennaBase", antennaBase);
                    currentFragment = new AntennaPage();
                    currentFragment.setArguments(args);
                    break;

                case 20:
                    currentFragment = new RtkOutputFragment();
                    break;
                case 21:
                    currentFragment = new OpzMsgRtkFragment();
                    break;
                case 22:
                    currentFragment = new LimitRtkFragment();
                    break;
                case 23:
                    currentFragment = new BubbleFragment();
                    break;
                case 24:
                    currentFragment = new LimitPpFragment();
                    break;
                case 25:
                    currentFragment = new NtripConnFragment();
                    break;
                case 26:
                    currentFragment = new GprsConnFragment();
                    break;
                case 27:
                    currentFragment = new SbasSettingsFragment();
                    break;
                case 28:
                    currentFragment = new NmeaSettingsFragment();
                    break;
                case 29:
                    currentFragment = new InterfaceSettingsFragment();
                    break;
                case 30:
                    currentFragment = new ConnectionSettingsFragment();
                    break;
                case 31:
                    // The config button is made visible only for this page. Its listener calls
                    // onConfigRequested on the current fragment.
                    configButton.setVisibility(View.VISIBLE);
                    currentFragment = new ConnRadioFragment();
                    break;
                case 32:
                    currentFragment = new MotoScanFragment();
                    break;
                case 33:
                    currentFragment = new EdmScanFragment();
                    break;
                case 34:
                    currentFragment = new AtrAreaFragment();
                    break;
                case 35:
                    currentFragment = new LeicaCompFragment();
                    break;

            }
            // The index is recorded after the switch and becomes the fragment tag below;
            // onSaveInstanceState saves it for the restore path.
            currentPage = pageToShow;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The page change is not added to the back stack, so the back key does not pop fragments;
        // onKeyDown closes the whole activity instead.
        ft.disallowAddToBackStack();
        // The tag is the page index as text, which lets onCreate find this fragment again with
        // findFragmentByTag after a recreation.
        ft.replace(R.id.user_profile_singlepage_frame, currentFragment, String.valueOf(currentPage));
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }
}
