/*
 * Runs the zero-circle command, menu 1741, on a total-station job, first without a station and
 * then with one. Without a station the main screen only toasts and starts nothing. After a station
 * is added to the first job, the command opens JDlgAzzCerchio. There an empty horizontal angle is
 * refused, and a valid one closes the screen with "dAngOriz". The test then compares that value
 * with the last horizontal angle the native instrument layer recorded.
 */
package lannebex.mercurio.topbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import lannebex.mercurio.basesupport.component.edit.GEditTSAngle;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgJobParams;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Zero circle (menu 1741 of a total-station job): needs a station, then a horizontal angle to set. */
@RunWith(RobolectricTestRunner.class)
public class AzzCerchioJobTest {

    @Test
    public void setAngleNeedsAStationAndAValue() throws Exception {
        // The capability flags are set before the job opens, so the job's instrument allows the
        // zero-circle command.
        ShadowNativeLibGmw8flce.setTopCapabilities(false, true, false);
        MercurioMain main = openTopoJob();
        // Consumes the job parameters screen the new job starts, so the next started activity can
        // be checked.
        next(main, JDlgJobParams.class);
        shadowOf(main).clickMenuItem(1741);
        assertEquals(str(R.string.ToastMsg_AzzNoValid), lastToast());
        // Refused commands start nothing at all.
        assertNull(shadowOf(main).getNextStartedActivity());

        long cmp = NativeLibGmw8flce.GetLibCmp();
        // Adds a station to the job at index 0, which the command needs before it opens its
        // screen.
        NativeLibGmw3dtlc.LibCmp_AddSta(cmp, NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, 0), true);
        shadowOf(main).clickMenuItem(1741);
        JDlgAzzCerchio dlg = open(JDlgAzzCerchio.class, next(main, JDlgAzzCerchio.class));
        GEditTSAngle horiz = dlg.findViewById(R.id.azzcerchio_edtAngOriz);
        // An empty angle is refused with a toast and the screen stays open; idle lets the toast
        // appear.
        horiz.setText("");
        dlg.findViewById(R.id.azzcerchio_btnSetAng).performClick();
        idle();
        assertEquals(str(R.string.ToastMsgAngValMiss), lastToast());
        assertFalse(dlg.isFinishing());

        horiz.setText("123.4567");
        dlg.findViewById(R.id.azzcerchio_btnSetAng).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        // The returned angle must equal the one the instrument layer last set, so the check needs
        // no conversion of "123.4567".
        double set = shadowOf(dlg).getResultIntent().getDoubleExtra("dAngOriz", -1);
        assertEquals(set, NativeLibGmw6cmsa.CEStrumentiTop_GetLastAngOriz(NativeLibGmw8flce.GetStrumentiTop()), 0);
    }
}
