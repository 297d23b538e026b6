/*
 * Opens the instrument profiles screen in a new job, writes files into the predefined profile
 * folder, and taps the from-predefined button to start FileBrowserActivity on that folder. One
 * test picks a matching file and passes the browser's result to the profiles screen, which must
 * then start the profile editor with that name. The other test opens a folder and cancels the list
 * that follows. The browser shows its entries in an AlertDialog, so the tests reach them through
 * ShadowDialog.
 */
package lannebex.mercurio.basesupport;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;

import lannebex.mercurio.main.JDlgManageStrumProfile;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileMain;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * File browser, as the instrument profiles screen (menu 1722) opens it for a predefined profile:
 * only files with the asked extension are offered and the tapped one goes to the profile editor;
 * opening a folder keeps the screen and closing the list returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {

    private JDlgManageStrumProfile manage;
    /**
     * Intent that started the browser, kept so its result can be fed back to manage.
     */
    private Intent browse;

    @Before
    public void fromTheProfilesScreen() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        shadowOf(main).clickMenuItem(1722);
        manage = open(JDlgManageStrumProfile.class, next(main, JDlgManageStrumProfile.class));
    }

    /**
     * Keeps both the started intent and the launched activity, so a test can check the browser's
     * own result and then deliver it to manage.
     */
    private FileBrowserActivity openBrowser() {
        manage.findViewById(R.id.StrumPrflBtnFromPred).performClick();
        browse = next(manage, FileBrowserActivity.class);
        return open(FileBrowserActivity.class, browse);
    }

    @Test
    public void offersMatchingFilesAndReturnsTheTappedOne() throws IOException {
        // The folder comes from the same native call the app uses, so the files land where the
        // browser lists.
        File predef = new File(NativeLibGdk1io.GetProfilePredefFolderWthSlash());
        predef.mkdirs();
        assertTrue(new File(predef, "Std.dat").createNewFile());
        assertTrue(new File(predef, "notes.txt").createNewFile());

        FileBrowserActivity browser = openBrowser();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = list.getListView();
        // Only Std.dat is counted because notes.txt is dropped by the extension filter; a count of
        // 2 would mean no filtering.
        assertEquals(1, entries.getAdapter().getCount());
        assertEquals("Std.dat", entries.getAdapter().getItem(0));
        // A click at position 0 with a null view picks the only entry; the browser sets RESULT_OK
        // and finishes at once.
        entries.performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertTrue(browser.isFinishing());
        // Given the browser's intent, manage must start the editor with the file name and
        // isFromPredef set to true.
        shadowOf(manage).receiveResult(browse, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        Intent editor = next(manage, JDlgUserProfileMain.class);
        assertEquals("Std.dat", editor.getStringExtra("sFileName"));
        assertTrue(editor.getBooleanExtra("isFromPredef", false));
    }

    @Test
    public void closingTheListReturnsNothing() {
        // A folder listed under its own project name ("sub/sub.dat") opens in a new list, which
        // cancels the old one without closing the screen.
        assertTrue(new File(NativeLibGdk1io.GetProfilePredefFolderWthSlash(), "sub/sub.dat").mkdirs());
        FileBrowserActivity browser = openBrowser();
        AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        folder.getListView().performItemClick(null, 0, 0);
        // Runs the work posted by the tap, which is what puts up the folder's new dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(browser.isFinishing());
        assertNotSame(folder, ShadowDialog.getLatestDialog());

        // Cancelling the newest list is what finishes the browser with RESULT_CANCELED.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(browser).getResultCode());
        assertTrue(browser.isFinishing());
        shadowOf(manage).receiveResult(browse, Activity.RESULT_CANCELED, shadowOf(browser).getResultIntent());
        // A cancelled result starts nothing from the profiles screen.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }
}
