package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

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

    @Test
    public void newProjectCanJoinAProjectAlreadyInTheCloud() {
        NativeLibGmw2dtgn.CCloudManager_CreateUserAccount("a@b.c", "pw");
        NativeLibGmw2dtgn.CCloudManager_Register("pw");
        long id = NativeLibGmw2dtgn.CCloudManager_CreatePrj("Bridge");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgNewFileName.class).putExtra("OnlyNameFile", false);
        JDlgNewFileName names = Robolectric.buildActivity(JDlgNewFileName.class, in).setup().get();
        ((CheckBox) names.findViewById(R.id.NewFileNameCheckCloud)).setChecked(true);
        ((CheckBox) names.findViewById(R.id.NewFileNameCheckCloudExisting)).setChecked(true);
        names.findViewById(R.id.NewFileNameBtnCloudBrowse).performClick();
        Intent pick = shadowOf(names).getNextStartedActivity();
        assertEquals(JDlgSelCloudPrj.class.getName(), pick.getComponent().getClassName());

        JDlgSelCloudPrj projects = Robolectric.buildActivity(JDlgSelCloudPrj.class, pick).setup().get();
        ListView list = projects.findViewById(R.id.selcloudprj_listPrjs);
        assertEquals(1, list.getCount());
        projects.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse("a project must be chosen", projects.isFinishing());
        list.performItemClick(null, 0, 0);
        shadowOf(names).receiveResult(pick, shadowOf(projects).getResultCode(), shadowOf(projects).getResultIntent());

        names.findViewById(R.id.NewFileNameBtnConfirm).performClick();
        assertEquals("Bridge.gpf", shadowOf(names).getResultIntent().getStringExtra("sNameProfile"));
        assertEquals(id, shadowOf(names).getResultIntent().getLongExtra("iCloudId", -1));
    }
}
