/*
 * Exercises the File menu of MercurioMain and the job info screen, on a view-only job named Site
 * opened fresh for each test. Each flow clicks a menu item or button and takes the intent main
 * started with next(). It opens that screen with open() and presses the latest dialog's buttons.
 * back() then hands the finished screen's result to its caller. Outcomes are checked on disk in
 * the job folder, and by the project name the application reports through session().
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.libcommonbase.JDlgImportExport;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The File menu of MercurioMain with a job open: new (1711), open (1712), exit saving (1707); the info screen's copy as and new job. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    private MercurioMain main;

    @Before
    public void jobOpen() throws Exception {
        setUpHost();
        // Opens with the view-only profile, so no receiver setup is started.
        main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
    }

    /**
     * Presses a button of whichever dialog was shown last, then idles so the work that click posts
     * has run before the next step.
     */
    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Types the name and confirms; a refused name leaves the screen open and shows a toast.
     */
    private static void typeName(JDlgNewFileName dialog, String name) {
        ((EditText) dialog.findViewById(R.id.NewFileNameEdtTxtName)).setText(name);
        dialog.findViewById(R.id.NewFileNameBtnConfirm).performClick();
    }

    private static String session() {
        // The project name the application holds, used to tell which job is open.
        return ((BaseApplication) RuntimeEnvironment.getApplication()).getProjectName();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void back(Activity caller, Intent started, Activity done) {
        // The caller's onActivityResult runs, then idle() lets anything it posts finish.
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    @Test
    public void newProjectSavesTheOpenOneAndGetsACheckedNameInTheJobFolder() throws Exception {
        shadowOf(main).clickMenuItem(1711);
        Intent wizardStart = next(main, JWizardOpenFile.class);
        JWizardOpenFile wizard = open(JWizardOpenFile.class, wizardStart);
        String jobs = NativeLibGdk1io.GetJobFolderNoSlash();
        // Deleting the saved file first lets its reappearance prove the wizard saved the open job.
        assertTrue(new File(jobs, "Site.gpf").delete());
        press(AlertDialog.BUTTON_POSITIVE);      // save the open job first
        assertTrue("the open job is saved", new File(jobs, "Site.gpf").exists());

        Intent nameScreen = next(wizard, JDlgNewFileName.class);
        JDlgNewFileName names = open(JDlgNewFileName.class, nameScreen);
        // An empty name, a name with a colon, and an existing file name are each refused with
        // their own toast.
        typeName(names, "");
        assertEquals(str(R.string.ToastMsgEmptyName), lastToast());
        typeName(names, "a:b");
        assertEquals(str(R.string.ToastMsgInvalidChar), lastToast());
        // The file on disk is lower case but "Old" is typed, so the existence check ignores case.
        assertTrue(new File(jobs, "old.gpf").createNewFile());
        typeName(names, "Old");
        assertEquals(str(R.string.ToastMsgFileExist), lastToast());
        assertFalse(names.isFinishing());
        // Even the open job's own file is refused as existing, and the file stays on disk.
        typeName(names, "Site");                 // the open job's file, named as it was typed
        assertEquals(str(R.string.ToastMsgFileExist), lastToast());
        assertTrue("the existing job is kept", new File(jobs, "Site.gpf").exists());

        typeName(names, "Bridge");
        back(wizard, nameScreen, names);
        // The wizard hands back the full path: the job folder, a slash, and the typed name with
        // .gpf added.
        assertEquals(jobs + "/Bridge.gpf", shadowOf(wizard).getResultIntent().getStringExtra("sFileName"));
        back(main, wizardStart, wizard);
        // Main then opens the new job, and its file exists.
        assertEquals("Bridge", session());
        assertTrue(new File(jobs, "Bridge.gpf").exists());
    }

    @Test
    public void openProjectIsChosenInTheJobFolderAndCancelKeepsTheOpenOne() throws Exception {
        shadowOf(main).clickMenuItem(1712);
        Intent wizardStart = next(main, JWizardOpenFile.class);
        JWizardOpenFile wizard = open(JWizardOpenFile.class, wizardStart);
        // The neutral button cancels.
        press(AlertDialog.BUTTON_NEUTRAL);       // cancel
        back(main, wizardStart, wizard);
        // Site stays the open job after the cancel.
        assertEquals("Site", session());

        String jobs = NativeLibGdk1io.GetJobFolderNoSlash();
        // One job file and one text file in the folder; the browser must offer only the first.
        Files.write(new File(jobs, "Quarry.gpf").toPath(), "FCE".getBytes());
        assertTrue(new File(jobs, "notes.txt").createNewFile());
        shadowOf(main).clickMenuItem(1712);
        wizardStart = next(main, JWizardOpenFile.class);
        wizard = open(JWizardOpenFile.class, wizardStart);
        // Don't save the open job, then confirm it.
        press(AlertDialog.BUTTON_NEGATIVE);      // don't save
        press(AlertDialog.BUTTON_NEGATIVE);      // confirmed
        // The file browser is the latest dialog, and its items are the file names.
        ShadowAlertDialog browser = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        CharSequence[] files = browser.getItems();
        assertFalse("only job files are offered", Arrays.asList(files).contains("notes.txt"));
        // Choosing Quarry.gpf ends the wizard, and main opens it as the session.
        browser.clickOnItem(Arrays.asList(files).indexOf("Quarry.gpf"));
        back(main, wizardStart, wizard);
        assertEquals("Quarry", session());
    }

    @Test
    public void exitSavingAsksFirstThenSavesAndGoesBackToTheProfiles() throws Exception {
        // Deleted first, so a saved file on disk can only come from the exit below.
        File site = new File(NativeLibGdk1io.GetJobFolderNoSlash(), "Site.gpf");
        assertTrue(site.delete());
        shadowOf(main).clickMenuItem(1707);
        assertEquals(str(R.string.MsgExitWarn), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Negative dismisses the warning: the job stays loaded and nothing is written.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(NativeLibGmw8flce.IsProjectLoaded());
        assertFalse(site.exists());

        shadowOf(main).clickMenuItem(1707);
        // Positive saves before leaving.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue("saved on the way out", site.exists());
        // Then the profiles screen is started.
        assertEquals(JDlgProfiles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyAsFromTheInfoScreenWritesACopyAndKeepsTheOpenJob() {
        // The info icon starts the info screen, whose main label ends with the job name.
        main.findViewById(R.id.MainView_ImgInfo).performClick();
        Intent infoStart = next(main, JDlgFileInfo.class);
        JDlgFileInfo info = open(JDlgFileInfo.class, infoStart);
        assertTrue(((TextView) info.findViewById(R.id.fileinfo_lblMain)).getText().toString().endsWith("Site"));
        // Copy as finishes the info screen; handing its result back makes main start the
        // import/export screen.
        info.findViewById(R.id.fileinfo_btnCopyAs).performClick();
        back(main, infoStart, info);

        Intent copyStart = next(main, JDlgImportExport.class);
        assertEquals(7, copyStart.getIntExtra("FileType", -1));
        JDlgImportExport copy = open(JDlgImportExport.class, copyStart);
        EditText name = copy.findViewById(R.id.impexpdlg_edtToExport);
        // The name field starts with the open job's name.
        assertEquals("the open job's name is offered", "Site", name.getText().toString());
        // An empty name is refused with the no-valid-file toast.
        name.setText("");
        copy.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        assertEquals(str(R.string.ToastMsg_MsgNoValidExpFile), lastToast());
        // Backup is accepted, and the screen finishes.
        name.setText("Backup");
        copy.findViewById(R.id.impexpdlg_btnConfirm).performClick();
        assertTrue(copy.isFinishing());
        // The copy lands in the folder the screen shows, while the open session stays Site.
        String folder = ((TextView) copy.findViewById(R.id.impextdlg_txtTargetFolder)).getText().toString();
        assertTrue(new File(folder, "Backup.gpf").exists());
        assertEquals("Site", session());
    }

    @Test
    public void aRotatedInfoScreenFillsItsLabelsAgain() {
        main.findViewById(R.id.MainView_ImgInfo).performClick();
        // setup() then recreate() rebuilds the screen from the same intent; both labels must be
        // filled again.
        JDlgFileInfo info = Robolectric.buildActivity(JDlgFileInfo.class, next(main, JDlgFileInfo.class)).setup().recreate().get();
        assertTrue(((TextView) info.findViewById(R.id.fileinfo_lblMain)).getText().toString().endsWith("Site"));
        assertEquals(NativeLibGdk1io.GetJobFolderNoSlash(), ((TextView) info.findViewById(R.id.fileinfo_lblValPath)).getText().toString());
    }

    @Test
    public void newProjectFromTheInfoScreenCanJoinAProjectAlreadyInTheCloud() {
        // The engine gets a registered account holding one cloud project, Bridge, whose id is kept
        // for the last check.
        NativeLibGmw2dtgn.CCloudManager_CreateUserAccount("a@b.c", "pw");
        NativeLibGmw2dtgn.CCloudManager_Register("pw");
        long id = NativeLibGmw2dtgn.CCloudManager_CreatePrj("Bridge");
        main.findViewById(R.id.MainView_ImgInfo).performClick();
        Intent infoStart = next(main, JDlgFileInfo.class);
        JDlgFileInfo info = open(JDlgFileInfo.class, infoStart);
        // New on the info screen leads, through main, to the open-file wizard.
        info.findViewById(R.id.fileinfo_btnNew).performClick();
        back(main, infoStart, info);
        Intent wizardStart = next(main, JWizardOpenFile.class);
        JWizardOpenFile wizard = open(JWizardOpenFile.class, wizardStart);
        // Don't save, then confirm, as in the open test.
        press(AlertDialog.BUTTON_NEGATIVE);
        press(AlertDialog.BUTTON_NEGATIVE);

        Intent nameScreen = next(wizard, JDlgNewFileName.class);
        JDlgNewFileName names = open(JDlgNewFileName.class, nameScreen);
        ((CheckBox) names.findViewById(R.id.NewFileNameCheckCloud)).setChecked(true);
        ((CheckBox) names.findViewById(R.id.NewFileNameCheckCloudExisting)).setChecked(true);
        names.findViewById(R.id.NewFileNameBtnCloudBrowse).performClick();
        Intent pick = next(names, JDlgSelCloudPrj.class);
        JDlgSelCloudPrj projects = open(JDlgSelCloudPrj.class, pick);
        ListView list = projects.findViewById(R.id.selcloudprj_listPrjs);
        // The list shows the one project created above.
        assertEquals(1, list.getCount());
        // Back alone does not close the list: a project must be picked.
        projects.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse("a project must be chosen", projects.isFinishing());
        // Picking row 0 finishes the list, and its result goes back to the name screen.
        list.performItemClick(null, 0, 0);
        back(names, pick, projects);

        // The typed name is left empty here; the confirmed name comes from the cloud project.
        names.findViewById(R.id.NewFileNameBtnConfirm).performClick();
        back(wizard, nameScreen, names);
        // The wizard hands back Bridge.gpf in the job folder, together with the cloud project's
        // id.
        assertEquals(NativeLibGdk1io.GetJobFolderNoSlash() + "/Bridge.gpf", shadowOf(wizard).getResultIntent().getStringExtra("sFileName"));
        assertEquals(id, shadowOf(wizard).getResultIntent().getLongExtra("iCloudId", -1));
    }
}
