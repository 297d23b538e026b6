/*
 * Base for the profile editing pages. On attach it picks the StructUserProfile to edit from the
 * host activity, or builds one, and decides whether this page owns it. On detach an owning page
 * that is not paused runs commitSettings to copy its widget values into the struct, then pushes
 * the struct through the native handle. Subclasses fill their widgets from profile in onCreateView
 * and override commitSettings.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.DialogInterface;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.StructUserProfile;

public abstract class ProfileFragmentBase extends BaseFragment {

    /**
     * Shared with the host activity when it is JDlgUserProfileMain or JDlgUserProfileSinglePage;
     * for any other host it is created and filled in onAttach.
     */
    StructUserProfile profile;
    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Zero until onAttach sets it; onDetach passes it to UserProfile_SetProfile.
     */
    long profileHandle = 0;
    boolean ownsProfile = false;
    boolean readOnly = false;
    /**
     * Starts true, so a page that is detached without ever reaching onResume never commits.
     */
    boolean paused = true;
    boolean fromSinglePage = false;

    @Override
    public boolean canGoBack() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }

    @Override
    public void onPause() {

        paused = true;

        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // With the main dialog, ownsProfile stays false, so this page edits the activity's struct
        // but never writes it to the native side itself.
        if (activity.getClass().equals(JDlgUserProfileMain.class)) {
            profileHandle = ((JDlgUserProfileMain)activity).profileHandle;
            profile = ((JDlgUserProfileMain)activity).profile;
            fromSinglePage = false;
        }
        else if (activity.getClass().equals(JDlgUserProfileSinglePage.class)) {
            ownsProfile = true;
            readOnly = ((JDlgUserProfileSinglePage)activity).singleMode;
            profileHandle = NativeLibGmw8flce.GetUserProf();
            profile = ((JDlgUserProfileSinglePage)activity).profile;
            fromSinglePage = true;
        }
        else {
            // Any other host gets its own copy, read from the native profile and marked read-only.
            ownsProfile = true;
            readOnly = true;
            profileHandle = NativeLibGmw8flce.GetUserProf();
            profile = new StructUserProfile();
            NativeLibGmw2scom.UserProfile_GetProfile(profileHandle, profile);
            fromSinglePage = false;
        }
    }

    @Override
    public void onDetach() {

        // Write the edited profile back only if this fragment owns it and was active
        if(!paused && ownsProfile) {
            // commitSettings must run first so that the struct holds the widget values before it
            // is pushed to the native side.
            commitSettings();
            NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
        }

        super.onDetach();
    }

    /**
     * No-op by default; subclasses override it to copy widget positions into profile.
     */
    public void commitSettings() {
    }

    public void onConfigRequested() {
    }

}
