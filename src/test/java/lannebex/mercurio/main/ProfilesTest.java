/*
 * Robolectric tests of the job and instrument profile dialogs that MercurioMain opens at start and
 * from its menu. Before each test the host services are bound and an instrument profile "Rover" of
 * type 1 is saved. Each test then reaches a dialog through startMain or openNewJob, takes the
 * started Intent with next and opens the screen with open. It presses buttons and checks toasts,
 * whether the dialog stays open, and result codes and extras. It also checks values written to the
 * ini store. A result passes from one screen to another only where a test calls receiveResult.
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JDlgCloudCreateAccount;
import lannebex.mercurio.host.ShadowNativeLibGdk0lang;
import lannebex.mercurio.libcommonbase.JDlgArOptions;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job and instrument profile choice, as MercurioMain opens it at the start (101) and from its menu (1722, 100). */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    /**
     * Runs before each test, so every test can find "Rover" among the saved profiles.
     */
    @Before
    public void host() throws Exception {
        // Must come before any screen starts: services are bound and background tasks run at once,
        // with their results delivered on the next idle.
        setUpHost();
        // An instrument profile saved earlier by the profile editor.
        long h = NativeLibGmw2scom.UserProfile_NewInstance();
        NativeLibGmw2scom.UserProfile_SetProfileName(h, "Rover");
        NativeLibGmw2scom.UserProfile_SetProfileType(h, 1);
        // Save must return 0; a failed save stops setup here instead of showing up later as a
        // missing spinner entry.
        assertEquals(0, NativeLibGmw2scom.UserProfile_SaveProfile(h));
    }

    /**
     * Compares toString of each spinner item with the name and returns the first matching index,
     * or -1 when none matches; callers assert >= 0 before selecting.
     */
    private static int position(Spinner s, String name) {
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).toString().equals(name)) return i;
        return -1;
    }

    @Test
    public void aNewJobAndAProfileAreHandedToTheMainScreen() {
        MercurioMain main = startMain();
        // With no job open, the main screen has started JDlgProfiles; its Intent is kept so the
        // dialog's result can be fed back later.
        Intent in = next(main, JDlgProfiles.class);
        JDlgProfiles dialog = open(JDlgProfiles.class, in);
        // Next with no job chosen must only show the no-job toast and leave the dialog open.
        dialog.findViewById(R.id.JobPrflBtn_Next).performClick();
        assertEquals(str(R.string.JPrfl_NoJobSelMsg), lastToast());
        assertFalse(dialog.isFinishing());

        // New starts the file-name dialog; feeding back "Site.gpf" as its result is what gives the
        // profiles dialog a new job.
        dialog.findViewById(R.id.JobPrflBtn_New).performClick();
        Intent names = shadowOf(dialog).getNextStartedActivity();
        assertEquals(JDlgNewFileName.class.getName(), names.getComponent().getClassName());
        shadowOf(dialog).receiveResult(names, Activity.RESULT_OK, new Intent().putExtra("sNameProfile", "Site.gpf"));

        Spinner profiles = dialog.findViewById(R.id.JobPrflSpn_Str);
        int rover = position(profiles, "Rover");
        assertTrue(rover >= 0);
        profiles.setSelection(rover);
        dialog.findViewById(R.id.JobPrflBtn_Next).performClick();

        // The result path is the job folder plus "/" plus the chosen name, e.g. folder +
        // "/Site.gpf"; the chosen profile is also written to the ini store.
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent out = shadowOf(dialog).getResultIntent();
        assertEquals(NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf", out.getStringExtra("PathJobFile"));
        assertEquals("Rover", out.getStringExtra("ProfileName"));
        assertTrue(out.getBooleanExtra("IsANewFile", false));
        assertEquals("Rover", NativeLibGdk1io.GetStringValueFromIni("Profilo utente", "Nome Profilo", ""));

        // Given that result, the main screen shows the job name without its extension: "Site.gpf"
        // becomes "Site".
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, out);
        idle();
        assertEquals("Site", ((TextView) main.findViewById(R.id.MainView_LblPrjName)).getText().toString());
    }

    @Test
    public void managedProfileIsUsedOnlyOnceOneIsCheckedAndLeadsToTheInstrumentPage() {
        // Opening the job starts JDlgWizAutoConfigRic, and next consumes that Intent here so the
        // following next sees the profile manager.
        MercurioMain main = openNewJob("Rover", 1);
        next(main, JDlgWizAutoConfigRic.class);
        // Menu item 1722 starts the instrument profile manager with the job's profile name.
        shadowOf(main).clickMenuItem(1722);
        Intent in = next(main, JDlgManageStrumProfile.class);
        assertEquals("Rover", in.getStringExtra("sNameProfile"));
        JDlgManageStrumProfile manage = open(JDlgManageStrumProfile.class, in);
        ListView list = manage.findViewById(R.id.StrumPrflListStru);
        // Unchecks the one checked row, so Use finds no profile selected.
        list.setItemChecked(list.getCheckedItemPosition(), false);   // the job's profile is checked at first
        manage.findViewById(R.id.StrumPrflBtnUse).performClick();
        assertEquals(str(R.string.StrumPrfl_MsgNoPrflSel), lastToast());
        assertFalse(manage.isFinishing());

        // Checks each row equal to "Rover"; Use then returns it under StrumPrflSelected.
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i).equals("Rover")) list.setItemChecked(i, true);
        manage.findViewById(R.id.StrumPrflBtnUse).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        assertEquals("Rover", shadowOf(manage).getResultIntent().getStringExtra("StrumPrflSelected"));
        // With the chosen profile the grid gains the instrument options cell, and the wizard is
        // started once more.
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        assertTrue(cells(main).contains(R.string.MainMenu_OpzStru));
        next(main, JDlgWizAutoConfigRic.class);
    }

    @Test
    public void optionsOfferCloudRegistrationOnlyInTheCloudEdition() {
        JDlgProfiles dialog = open(JDlgProfiles.class, next(startMain(), JDlgProfiles.class));
        dialog.findViewById(R.id.JobPrflBtn_Options).performClick();
        Intent options = next(dialog, OptionActivity.class);
        OptionActivity plain = open(OptionActivity.class, options);
        // Without the cloud edition the options list has 3 rows.
        assertEquals(3, ((ListView) plain.findViewById(R.id.ListIconView)).getCount());

        // With the shadow's setModIta flag set, the same Intent opens a list of 5 rows whose first
        // row starts cloud account creation.
        ShadowNativeLibGdk0lang.setModIta(true);
        OptionActivity cloud = open(OptionActivity.class, options);
        ListView rows = cloud.findViewById(R.id.ListIconView);
        assertEquals(5, rows.getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(JDlgCloudCreateAccount.class.getName(),
                shadowOf(cloud).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void optionRowsReusedWhileScrollingShowAndOpenTheirOwnOption() {
        JDlgProfiles dialog = open(JDlgProfiles.class, next(startMain(), JDlgProfiles.class));
        dialog.findViewById(R.id.JobPrflBtn_Options).performClick();
        ListView rows = open(OptionActivity.class, next(dialog, OptionActivity.class)).findViewById(R.id.ListIconView);
        // Scrolling makes the adapter hand out reused views, which must still carry their own tag
        // and text.
        scrollPastFirstRow(rows);
        int[] titles = {R.string.data_cad_options_menu, R.string.data_nomidup_options_menu, R.string.data_ar_options_menu};
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Row i on screen is list position getFirstVisiblePosition() + i, and the titles array
            // is the expected row order.
            int title = titles[rows.getFirstVisiblePosition() + i];
            assertEquals(title, row.getTag());
            assertEquals(str(title), ((TextView) row.findViewById(R.id.menuoption_text)).getText().toString());
        }
    }

    @Test
    public void arOptionsLeftWithBackAfterARefusedNearDistanceAreCancelledAndKeepNothing() {
        JDlgProfiles dialog = open(JDlgProfiles.class, next(startMain(), JDlgProfiles.class));
        dialog.findViewById(R.id.JobPrflBtn_Options).performClick();
        OptionActivity options = open(OptionActivity.class, next(dialog, OptionActivity.class));
        ListView rows = options.findViewById(R.id.ListIconView);
        // Builds each row to read its tag and clicks only the AR options row.
        for (int i = 0; i < rows.getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            if (Integer.valueOf(R.string.data_ar_options_menu).equals(row.getTag())) rows.performItemClick(row, i, i);
        }
        JDlgArOptions ar = open(JDlgArOptions.class, next(options, JDlgArOptions.class));
        ((TextView) ar.findViewById(R.id.aroptions_edtViewHeight)).setText("3.5");
        ((TextView) ar.findViewById(R.id.aroptions_edtNearDist)).setText("");
        // The near distance is left empty, so Ok is refused and the dialog stays open.
        ar.findViewById(R.id.aroptions_btnOk).performClick();
        assertFalse(ar.isFinishing());
        // Back after that refusal gives RESULT_CANCELED, and the view height 3.5 is not stored:
        // the read falls back to its default -1.0.
        ar.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ar).getResultCode());
        assertEquals(-1.0, NativeLibGdk1io.GetDoubleValueFromIni("AR", "ViewHeight", -1.0), 0);
    }
}
