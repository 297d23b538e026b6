/*
 * Opens the CAD view from a new job's main grid and works its menu bar. Clicking the first group
 * tab fills the toolbar, and the test finds toolbar commands by their integer tags and clicks
 * them. The one test saves the job and goes through Save as with the file-name dialog: an empty
 * name is refused, then "Plan" is written to the job folder and becomes the application's project
 * name. It then leaves with Exit and checks the result code set for MercurioMain.
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.basesupport.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CAD (the main grid's Cad cell, MercurioMain.startCad 109) and its menu bar: group tabs, toolbar commands. */
@RunWith(RobolectricTestRunner.class)
public class CadViewTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    /**
     * Scans the toolbar's children for the one whose tag equals cmd as an Integer, and returns
     * null when the shown group has no such command, which the assertNotNull on 6 relies on.
     */
    private static View command(JDlgMercurioCADView cad, int cmd) {
        ViewGroup toolbar = cad.findViewById(R.id.CADCommands);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (Integer.valueOf(cmd).equals(toolbar.getChildAt(i).getTag())) return toolbar.getChildAt(i);
        }
        return null;
    }

    @Test
    public void menuBarShowsAGroupsCommandsAndSavesTheJobUnderANewName() {
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        tap(main, R.string.MainMenu_Cad);
        JDlgMercurioCADView cad = open(JDlgMercurioCADView.class, next(main, JDlgMercurioCADView.class));
        // A freshly opened CAD view shows the default prompt text.
        assertEquals(str(R.string.OpDefault_msg), ((TextView) cad.findViewById(R.id.CADCommandText)).getText().toString());

        // The file group's tab: its toolbar holds Save (1) ... exit (6).
        ViewGroup tabs = (ViewGroup) cad.getFragmentManager().findFragmentById(R.id.MenuBarCADFragment).getView();
        // The first tab is the file group; idle lets its commands fill the toolbar before any
        // lookup.
        tabs.getChildAt(0).performClick();
        idle();
        assertNotNull(command(cad, 6));
        command(cad, 1).performClick();
        assertEquals(str(R.string.toastMsgFileSaved), lastToast());

        // Save as: an empty name is refused, a new one is saved beside the job.
        command(cad, 2).performClick();
        Intent saveAs = next(cad, JDlgNewFileName.class);
        JDlgNewFileName names = open(JDlgNewFileName.class, saveAs);
        names.findViewById(R.id.NewFileNameBtnConfirm).performClick();
        assertEquals(str(R.string.ToastMsgEmptyName), lastToast());
        ((EditText) names.findViewById(R.id.NewFileNameEdtTxtName)).setText("Plan");
        names.findViewById(R.id.NewFileNameBtnConfirm).performClick();
        // The name dialog's result is handed back to the CAD view, which then writes the file
        // under the new name.
        shadowOf(cad).receiveResult(saveAs, shadowOf(names).getResultCode(), shadowOf(names).getResultIntent());
        assertTrue(new File(NativeLibGdk1io.GetJobFolderNoSlash(), "Plan.gpf").exists());
        // After Save as, the application's project name follows the new file.
        assertEquals("Plan", ((BaseApplication) RuntimeEnvironment.getApplication()).getProjectName());

        // Exit keeps the last group for the next time.
        command(cad, 6).performClick();
        // The test expects exactly 702 as the result code on exit.
        assertEquals(702, shadowOf(cad).getResultCode());
        assertTrue(cad.isFinishing());
    }
}
