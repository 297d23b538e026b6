/*
 * Creates instrument profiles with the JDlgUserProfileMain wizard, starting from the profile
 * list's New button, and reopens one with Edit. The wizard moves page by page on Next, and
 * currentPage tells which page is showing. The last page checks the name, writes "<name>.dat" into
 * the user profile folder and returns the name as "sFileName". The list only picks up the new
 * profile when that result is handed back on the intent that started the editor, so each test
 * keeps the intent. The GPS test saves options on the way, then reopens the profile through Edit
 * and reads the same options back.
 */
package lannebex.mercurio.profilistrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.io.File;

import lannebex.mercurio.basesupport.component.edit.GEditNumeric;
import lannebex.mercurio.main.JDlgManageStrumProfile;
import lannebex.mercurio.main.JDlgWizAutoConfigRic;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Instrument profiles (MercurioMain's OpzStru cell, as menu 1722): JDlgManageStrumProfile's New and Edit open the profile editor JDlgUserProfileMain. */
@RunWith(RobolectricTestRunner.class)
public class JDlgUserProfileMainTest {

    @Before
    public void host() throws Exception {
        // Each test needs the shared host set up before a job is opened.
        MainTestSupport.setUpHost();
    }

    static void next(JDlgUserProfileMain dlg) {
        // Each page change needs the main looper drained before currentPage and the new page's
        // views can be read.
        dlg.findViewById(R.id.user_profile_main_btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The instrument profiles the main screen opened. */
    private static JDlgManageStrumProfile profiles(MercurioMain main) {
        // Takes the activity the main screen last started, checked as the profile list, and opens
        // it.
        return MainTestSupport.open(JDlgManageStrumProfile.class, MainTestSupport.next(main, JDlgManageStrumProfile.class));
    }

    /** The profile list's New: the editor on a new profile of the type checked on its first page. */
    private static JDlgUserProfileMain newProfile(JDlgManageStrumProfile manage, int type) {
        manage.findViewById(R.id.StrumPrflBtnNew).performClick();
        JDlgUserProfileMain dlg = MainTestSupport.open(JDlgUserProfileMain.class, MainTestSupport.next(manage, JDlgUserProfileMain.class));
        ((RadioGroup) dlg.findViewById(R.id.seltypestrum_radGroup)).check(type);
        return dlg;
    }

    /** Goes on to the page, taking the RTK correction page's first supported device (an external radio) on the way. */
    private static void nextUntil(JDlgUserProfileMain dlg, JDlgUserProfileMain.WizardPage page) {
        // Capped at 12 presses so that a page that refuses Next ends in the assertion failure
        // below rather than an endless loop.
        for (int i = 0; i < 12 && dlg.currentPage != page; i++) {
            if (dlg.currentPage == JDlgUserProfileMain.WizardPage.eWizGPS08_H_RTKCorrection)
                ((Spinner) dlg.findViewById(R.id.opzdisprtk_cmbDevice)).setSelection(1);
            next(dlg);
        }
        assertEquals(page, dlg.currentPage);
    }

    @Test
    public void aNewTotalStationProfileNeedsAValidNameAndIsListed() {
        MercurioMain main = MainTestSupport.openNewJob("Station", 0);
        MainTestSupport.tap(main, R.string.MainMenu_Opz, R.string.MainMenu_OpzStru);
        JDlgManageStrumProfile manage = profiles(main);
        JDlgUserProfileMain dlg = newProfile(manage, R.id.seltypestrum_radioTopog);
        // Kept so the editor's result can be handed back to the list on the same intent.
        Intent editor = dlg.getIntent();
        nextUntil(dlg, JDlgUserProfileMain.WizardPage.eWizGen03_C_Save);

        ((EditText) dlg.findViewById(R.id.profilename_edtName)).setText("a/b");
        next(dlg);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.AlertMsgInvalidName),
                shadowOf(alert).getMessage().toString());
        assertFalse(dlg.isFinishing());

        ((EditText) dlg.findViewById(R.id.profilename_edtName)).setText("Robot1");
        next(dlg);
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        Intent result = shadowOf(dlg).getResultIntent();
        // The result carries the profile's name without the ".dat" extension that the saved file
        // gets.
        assertEquals("Robot1", result.getStringExtra("sFileName"));
        assertTrue(new File(NativeLibGdk1io.GetProfileUserFolderWthSlash() + "Robot1.dat").exists());

        // Only on this result does the list add the new profile and check it.
        shadowOf(manage).receiveResult(editor, Activity.RESULT_OK, result);
        ListView list = manage.findViewById(R.id.StrumPrflListStru);
        assertEquals("Robot1", list.getItemAtPosition(list.getCheckedItemPosition()).toString());
    }

    @Test
    public void aSavedGpsProfileComesBackWithItsOptionsOnEdit() {
        MercurioMain main = MainTestSupport.openNewJob("Rover", 1);
        // Consumes the receiver setup wizard the GPS job starts, so the profile list is the next
        // activity checked.
        MainTestSupport.next(main, JDlgWizAutoConfigRic.class);
        // 1722 is the menu id that opens the profile list on this job's main screen.
        shadowOf(main).clickMenuItem(1722);
        JDlgManageStrumProfile manage = profiles(main);
        JDlgUserProfileMain dlg = newProfile(manage, R.id.seltypestrum_radioGps);
        Intent editor = dlg.getIntent();
        nextUntil(dlg, JDlgUserProfileMain.WizardPage.eWizGPS04_D_SATOptions);
        ((EditText) dlg.findViewById(R.id.selsat_edtCutoff)).setText("12.5");
        nextUntil(dlg, JDlgUserProfileMain.WizardPage.eWizGPS05_E_AntennaOpt);
        ((EditText) dlg.findViewById(R.id.datiantenna_edtAlt)).setText("1.85");
        nextUntil(dlg, JDlgUserProfileMain.WizardPage.eWizGen03_C_Save);
        ((EditText) dlg.findViewById(R.id.profilename_edtName)).setText("Rover2");
        next(dlg);
        assertTrue(dlg.isFinishing());
        shadowOf(manage).receiveResult(editor, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());

        // Edit opens the saved profile: its options read back as entered.
        manage.findViewById(R.id.StrumPrflBtnEdit).performClick();
        editor = MainTestSupport.next(manage, JDlgUserProfileMain.class);
        assertEquals("Rover2", editor.getStringExtra("sFileName"));
        JDlgUserProfileMain edit = MainTestSupport.open(JDlgUserProfileMain.class, editor);
        nextUntil(edit, JDlgUserProfileMain.WizardPage.eWizGPS04_D_SATOptions);
        // The edit fields are read as numbers, so "12.5" and "1.85" must come back within 1e-9.
        assertEquals(12.5, ((GEditNumeric) edit.findViewById(R.id.selsat_edtCutoff)).getValue(), 1e-9);
        nextUntil(edit, JDlgUserProfileMain.WizardPage.eWizGPS05_E_AntennaOpt);
        assertEquals(1.85, ((GEditNumeric) edit.findViewById(R.id.datiantenna_edtAlt)).getValue(), 1e-9);
    }
}
