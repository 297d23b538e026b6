/*
 * Checks the main screen after a job is opened with a given profile. Each test calls openNewJob
 * with a profile name and number. The test then reads the grid titles through cells(), taps cells
 * with tap(), and clicks menu items on the shadow. The grid pages, the started screens, the
 * dialogs and the loaded-project state are each asserted after each step.
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen behind the licence check: it opens the job chosen in the profiles dialog and
 * shows the grid pages of the profile's mode; back, exit, the File menu and speech drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void host() throws Exception {
        // Each test opens its own job.
        setUpHost();
    }

    @Test
    public void gpsJobOpensOnTheGpsHomePageAndBackLeadsHomeThenAsksToExit() {
        // A new job is saved at once as Site.gpf in the job folder.
        MercurioMain main = openNewJob("Rover", 1);
        assertTrue(new File(NativeLibGdk1io.GetJobFolderNoSlash(), "Site.gpf").exists());
        assertEquals("Site", ((TextView) main.findViewById(R.id.MainView_LblPrjName)).getText().toString());
        assertTrue(cells(main).containsAll(Arrays.asList(R.string.MainMenu_Grp, R.string.MainMenu_GpsMis, R.string.MainMenu_Arc)));
        // A GPS job starts the receiver setup wizard right after opening.
        assertEquals(JDlgWizAutoConfigRic.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The archive cell changes the grid page, and the home item returns to the home page.
        tap(main, R.string.MainMenu_Arc);
        assertTrue(cells(main).contains(R.string.MainMenu_ArchGrid));
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(cells(main).contains(R.string.MainMenu_GpsMis));

        // On the home page the home item asks to exit instead.
        shadowOf(main).clickMenuItem(android.R.id.home);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.MsgExitWarn), shadowOf(exit).getMessage().toString());
        // Negative keeps the job loaded.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(NativeLibGmw8flce.IsProjectLoaded());
    }

    @Test
    public void totalStationJobOpensOnTheStationHomePage() {
        MercurioMain main = openNewJob("Station", 0);
        assertTrue(cells(main).containsAll(Arrays.asList(R.string.MainMenu_Sta, R.string.MainMenu_Mis, R.string.MainMenu_Cad)));
        // The station home page has no GPS survey cell.
        assertFalse(cells(main).contains(R.string.MainMenu_GpsMis));
        // Options shows the instrument item.
        tap(main, R.string.MainMenu_Opz);
        assertTrue(cells(main).contains(R.string.MainMenu_OpzStru));
    }

    @Test
    public void viewOnlyProfileHasItsOwnHomePageAndNoReceiverSetup() {
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        assertTrue(cells(main).contains(R.string.MainMenu_Cad));
        assertFalse(cells(main).contains(R.string.MainMenu_GpsMis));
        // The view-only profile starts no screen when it opens.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void gridCellsReusedWhileScrollingCarryTheirOwnTitleAndTag() {
        MercurioMain main = openNewJob("Rover", 1);
        ArrayList<Integer> titles = cells(main);
        GridView grid = main.findViewById(R.id.MainView_GridView);
        // Scrolling makes the grid reuse cell views for other positions.
        scrollPastFirstRow(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Visible child i sits at grid position getFirstVisiblePosition() + i, whose title it
            // must show in both its tag and its text.
            int title = titles.get(grid.getFirstVisiblePosition() + i);
            assertEquals(title, cell.getTag());
            assertEquals(str(title), ((TextView) cell.findViewById(R.id.menuicon_text)).getText().toString());
        }
    }

    @Test
    public void speechCommandsActOnlyOnThePagesTheyBelongTo() {
        MercurioMain main = openNewJob("Rover", 1);
        // The stakeout-point command is refused on the home page because that cell is not there.
        assertFalse("stakeout point is not on the home page",
                main.processSpeech(new ArrayList<>(Arrays.asList(str(R.string.speechcommand_main_pnt_key)))));
        // The archive command is accepted and switches the grid to the archive page.
        assertTrue(main.processSpeech(new ArrayList<>(Arrays.asList(str(R.string.speechcommand_main_arch_key)))));
        assertTrue(cells(main).contains(R.string.MainMenu_ArchGrid));
    }

    @Test
    public void fileMenuSavesSavesAsOpensCopiesAndExits() {
        MercurioMain main = openNewJob("Rover", 1);
        // Drops the setup wizard intent started on opening, so the next calls read only the File
        // menu's screens.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).clickMenuItem(1702);
        // This item saves straight away and confirms with a toast.
        assertEquals(str(R.string.toastMsgFileSaved), lastToast());

        // This item starts the name screen with OnlyNameFile set; its name Copy.gpf gives a file
        // Copy.gpf and the project name Copy, without the extension.
        shadowOf(main).clickMenuItem(1703);
        Intent saveAs = shadowOf(main).getNextStartedActivity();
        assertEquals(JDlgNewFileName.class.getName(), saveAs.getComponent().getClassName());
        assertTrue(saveAs.getBooleanExtra("OnlyNameFile", false));
        shadowOf(main).receiveResult(saveAs, Activity.RESULT_OK, new Intent().putExtra("sNameProfile", "Copy.gpf"));
        assertTrue(new File(NativeLibGdk1io.GetJobFolderNoSlash(), "Copy.gpf").exists());
        assertEquals("Copy", ((BaseApplication) RuntimeEnvironment.getApplication()).getProjectName());

        shadowOf(main).clickMenuItem(1712);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JWizardOpenFile.class.getName(), open.getComponent().getClassName());
        // The open item starts the wizard with bNew false; handing back Site's path reopens Site.
        assertFalse(open.getBooleanExtra("bNew", true));
        String site = NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf";
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("sFileName", site).putExtra("bNew", false));
        idle();
        assertEquals("Site", ((BaseApplication) RuntimeEnvironment.getApplication()).getProjectName());

        // This item starts the import/export screen with ImportMode false.
        shadowOf(main).clickMenuItem(1704);
        Intent copyAs = shadowOf(main).getNextStartedActivity();
        assertEquals(7, copyAs.getIntExtra("FileType", -1));
        assertFalse(copyAs.getBooleanExtra("ImportMode", true));

        // Exit without saving closes the job and goes back to the profiles dialog.
        shadowOf(main).clickMenuItem(1710);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The job is no longer loaded.
        assertFalse(NativeLibGmw8flce.IsProjectLoaded());
        assertEquals(JDlgProfiles.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
