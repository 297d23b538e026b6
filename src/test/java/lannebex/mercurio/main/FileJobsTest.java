package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** File > New (1711) as MercurioMain opens it: the file wizard asks about saving, then for a new name. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static void typeName(JDlgNewFileName dialog, String name) {
        ((EditText) dialog.findViewById(R.id.NewFileNameEdtTxtName)).setText(name);
        dialog.findViewById(R.id.NewFileNameBtnConfirm).performClick();
    }

    @Test
    public void newProjectGetsACheckedNameInTheJobFolder() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JWizardOpenFile.class)
                .putExtra("bNew", true).putExtra("bSave", true);
        JWizardOpenFile wizard = Robolectric.buildActivity(JWizardOpenFile.class, in).setup().get();
        press(AlertDialog.BUTTON_NEGATIVE);      // don't save the open project
        press(AlertDialog.BUTTON_NEGATIVE);      // confirmed
        Intent nameScreen = shadowOf(wizard).getNextStartedActivity();
        assertEquals(JDlgNewFileName.class.getName(), nameScreen.getComponent().getClassName());

        JDlgNewFileName names = Robolectric.buildActivity(JDlgNewFileName.class, nameScreen).setup().get();
        typeName(names, "");
        assertEquals(str(R.string.ToastMsgEmptyName), lastToast());
        typeName(names, "a:b");
        assertEquals(str(R.string.ToastMsgInvalidChar), lastToast());
        String jobs = NativeLibGdk1io.GetJobFolderNoSlash();
        assertTrue(new File(jobs, "old.gpf").createNewFile());
        typeName(names, "Old");
        assertEquals(str(R.string.ToastMsgFileExist), lastToast());
        assertFalse(names.isFinishing());

        typeName(names, "Site");
        assertEquals(Activity.RESULT_OK, shadowOf(names).getResultCode());
        assertEquals("Site.gpf", shadowOf(names).getResultIntent().getStringExtra("sNameProfile"));
        shadowOf(wizard).receiveResult(nameScreen, Activity.RESULT_OK, shadowOf(names).getResultIntent());

        Intent result = shadowOf(wizard).getResultIntent();
        assertEquals(jobs + "/Site.gpf", result.getStringExtra("sFileName"));
        assertTrue(result.getBooleanExtra("bNew", false));
        assertEquals(-1L, result.getLongExtra("iCloudId", 0));
    }

    @Test
    public void infoScreenHandsTheChosenFileCommandBack() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.setSessionId("Site");
        app.setSessionToken(NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf");
        JDlgFileInfo info = Robolectric.buildActivity(JDlgFileInfo.class).setup().get();
        assertTrue(((android.widget.TextView) info.findViewById(R.id.fileinfo_lblMain)).getText().toString().endsWith("Site"));
        info.findViewById(R.id.fileinfo_btnCopyAs).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("sResult", -1));
    }
}
