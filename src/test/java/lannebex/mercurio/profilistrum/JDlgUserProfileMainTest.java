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

import java.io.File;

import lannebex.mercurio.main.JDlgManageStrumProfile;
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

/** Instrument profiles (MercurioMain's OpzStru cell, as menu 1722): JDlgManageStrumProfile's New opens the profile editor JDlgUserProfileMain. */
@RunWith(RobolectricTestRunner.class)
public class JDlgUserProfileMainTest {

    @Before
    public void host() throws Exception {
        MainTestSupport.setUpHost();
    }

    static void next(JDlgUserProfileMain dlg) {
        dlg.findViewById(R.id.user_profile_main_btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewTotalStationProfileNeedsAValidNameAndIsListed() {
        MercurioMain main = MainTestSupport.openNewJob("Station", 0);
        MainTestSupport.tap(main, R.string.MainMenu_Opz, R.string.MainMenu_OpzStru);
        JDlgManageStrumProfile manage = MainTestSupport.open(JDlgManageStrumProfile.class,
                MainTestSupport.next(main, JDlgManageStrumProfile.class));
        manage.findViewById(R.id.StrumPrflBtnNew).performClick();
        Intent editor = MainTestSupport.next(manage, JDlgUserProfileMain.class);
        JDlgUserProfileMain dlg = MainTestSupport.open(JDlgUserProfileMain.class, editor);

        ((RadioGroup) dlg.findViewById(R.id.seltypestrum_radGroup)).check(R.id.seltypestrum_radioTopog);
        for (int i = 0; i < 10 && dlg.currentPage != JDlgUserProfileMain.WizardPage.eWizGen03_C_Save; i++)
            next(dlg);
        assertEquals(JDlgUserProfileMain.WizardPage.eWizGen03_C_Save, dlg.currentPage);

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
        assertEquals("Robot1", result.getStringExtra("sFileName"));
        assertTrue(new File(NativeLibGdk1io.GetProfileUserFolderWthSlash() + "Robot1.dat").exists());

        shadowOf(manage).receiveResult(editor, Activity.RESULT_OK, result);
        ListView list = manage.findViewById(R.id.StrumPrflListStru);
        assertEquals("Robot1", list.getItemAtPosition(list.getCheckedItemPosition()).toString());
    }
}
