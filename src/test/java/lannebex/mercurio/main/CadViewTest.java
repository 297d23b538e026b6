package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Archive > CAD (MercurioMain.startCad, 109) and its menu bar: group tabs, toolbar commands. */
@RunWith(RobolectricTestRunner.class)
public class CadViewTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    private static View command(JDlgMercurioCADView cad, int cmd) {
        ViewGroup toolbar = cad.findViewById(R.id.CADCommands);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (Integer.valueOf(cmd).equals(toolbar.getChildAt(i).getTag())) return toolbar.getChildAt(i);
        }
        return null;
    }

    @Test
    public void menuBarShowsAGroupsCommandsAndSaveReportsItsResult() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgMercurioCADView.class)
                .putExtra("CreateCadActivity", true).putExtra("HelpMessageID", 0);
        JDlgMercurioCADView cad = Robolectric.buildActivity(JDlgMercurioCADView.class, in).setup().get();
        idle();
        assertEquals(str(R.string.OpDefault_msg), ((TextView) cad.findViewById(R.id.CADCommandText)).getText().toString());

        // The file group's tab: its toolbar holds Save (1) ... exit (6).
        ViewGroup tabs = (ViewGroup) cad.getFragmentManager().findFragmentById(R.id.MenuBarCADFragment).getView();
        tabs.getChildAt(0).performClick();
        idle();
        assertNotNull(command(cad, 1));
        assertNotNull(command(cad, 6));

        // No project file: save fails and says so.
        command(cad, 1).performClick();
        assertEquals(str(R.string.toastMsgFileNotSaved), lastToast());

        NativeLibGmw8flce.CreateMeridDati();
        NativeLibGmw8flce.SalvaFileFCE(NativeLibGdk1io.GetJobFolderNoSlash() + "/Site.gpf", true);
        command(cad, 1).performClick();
        assertEquals(str(R.string.toastMsgFileSaved), lastToast());

        // Exit keeps the last group for the next time.
        command(cad, 6).performClick();
        assertEquals(702, shadowOf(cad).getResultCode());
        assertTrue(cad.isFinishing());
    }
}
