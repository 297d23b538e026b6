/*
 * Opens JDlgStartStopLongLink for device eDispLongLink and drives its search with Update. While a
 * search runs, Connect is disabled and Continue is refused with a toast. Pressing Update again
 * stops the search, and with no link Continue then asks before closing with RESULT_CANCELED. The
 * background search is kept from running, so the dialog stays in its searching state for as long
 * as the test needs.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.externalDevice;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job "external device: long link" (menu 1734): JDlgStartStopLongLink as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgStartStopLongLinkTest {

    @After
    public void restoreExecutor() {
        // Restores normal AsyncTask scheduling after the no-op executor set in the test.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void leavingDuringASearchIsRefusedAndWithoutALinkAsksFirst() throws Exception {
        Intent start = externalDevice(NativeLibGmw2scom.eExtDeviceType.eDispLongLink, 0);
        assertEquals(JDlgStartStopLongLink.class.getName(), start.getComponent().getClassName());
        JDlgStartStopLongLink dlg = open(JDlgStartStopLongLink.class, start);
        assertTrue(dlg.findViewById(R.id.startstoplongl_btnUpdate).isEnabled());

        // The search runs in the background; the screen may not be left meanwhile.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        // The click starts the search; because its task never executes, only the second Update
        // below ends it.
        dlg.findViewById(R.id.startstoplongl_btnUpdate).performClick();
        assertFalse(dlg.findViewById(R.id.startstoplongl_btnConn).isEnabled());
        dlg.findViewById(R.id.startstoplongl_btnContinue).performClick();
        assertEquals(dlg.getString(R.string.StartStopLongLink_MessSearch), lastToast());
        assertFalse(dlg.isFinishing());

        // Update again stops the search; with no link, leaving asks first.
        dlg.findViewById(R.id.startstoplongl_btnUpdate).performClick();
        dlg.findViewById(R.id.startstoplongl_btnContinue).performClick();
        // Without a link, the confirmation is the latest alert dialog, and the screen finishes
        // only after its positive button is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }
}
