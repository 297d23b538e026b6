/*
 * Tests JDlgAngles against the CAD engine's angle flag. engineCent reads that flag from the engine
 * each time it is called. One test runs three dialogs in turn: the first is cancelled with Back,
 * the second is confirmed with Ok, and the third, freshly built, shows that the dialog reads its
 * starting choice from the engine.
 */
package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.assertClosedWith;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.RadioButton;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job "CAD angle unit": JDlgAngles sets the engine's unit on Ok only; Back cancels. */
@RunWith(RobolectricTestRunner.class)
public class JDlgAnglesTest {

    private static boolean engineCent() {
        return NativeLibGcd6cden.GcadEng_IsAngleCent(NativeLibGmw8flce.GetCadEng());
    }

    @Test
    public void centesimalIsSetOnOkAndBackLeavesTheEngineUnchanged() throws Exception {
        // Binds the program services before any dialog is built.
        ProgramServices.bind();
        JDlgAngles dlg = Robolectric.buildActivity(JDlgAngles.class).setup().get();
        // The engine starts out not centesimal, so a new dialog checks angle_sess.
        assertTrue(((RadioButton) dlg.findViewById(R.id.angle_sess)).isChecked());
        click(dlg, R.id.angle_cent);
        // Back is sent through onKeyDown; choosing centesimal before it must not reach the engine.
        dlg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertClosedWith(dlg, Activity.RESULT_CANCELED);
        assertFalse(engineCent());

        dlg = Robolectric.buildActivity(JDlgAngles.class).setup().get();
        click(dlg, R.id.angle_cent);
        click(dlg, R.id.angle_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertTrue(engineCent());
        // A third dialog, built after Ok, must start with angle_cent checked, so the dialog takes
        // its initial choice from the engine.
        assertTrue(((RadioButton) Robolectric.buildActivity(JDlgAngles.class).setup().get()
                .findViewById(R.id.angle_cent)).isChecked());
    }
}
