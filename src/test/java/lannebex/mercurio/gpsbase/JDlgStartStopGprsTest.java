/*
 * Opens JDlgStartStopGprs through the external-device path for device eDispGprsGsmRicE. After a
 * status refresh with no modem connection, both Connect and Disconnect stay disabled. Continue
 * asks for confirmation before closing, and confirming finishes the dialog as cancelled.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job "external device: GPRS" (menu 1734): JDlgStartStopGprs as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgStartStopGprsTest {

    @Test
    public void withNoModemConnectionNothingCanConnectAndLeavingAsksFirst() throws Exception {
        Intent start = externalDevice(NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE, 0);
        assertEquals(JDlgStartStopGprs.class.getName(), start.getComponent().getClassName());
        JDlgStartStopGprs dlg = open(JDlgStartStopGprs.class, start);
        // updateStatus is called directly so the buttons reflect the current unconnected modem;
        // idle runs what it posts to the main thread.
        dlg.updateStatus();
        idle();
        assertFalse(dlg.findViewById(R.id.startstopgprs_btnConn).isEnabled());
        assertFalse(dlg.findViewById(R.id.startstopgprs_btnDisconn).isEnabled());

        dlg.findViewById(R.id.startstopgprs_btnContinue).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // The dialog stays open until the question is answered.
        assertFalse(dlg.isFinishing());
        // Confirming is what finishes the dialog, and the result is RESULT_CANCELED even though
        // leaving was confirmed.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }
}
