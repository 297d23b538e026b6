/*
 * Opens JDlgConnTelefono through the same external-device path as the GR3 test, with the same
 * device type but second argument 0, which yields this dialog instead. A Call with no modem leaves
 * the GSM link unconnected and the dialog open. The Back key then closes it as cancelled, and the
 * test checks that the number and PIN typed before the call are still in the native ConfigRic
 * afterwards.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.externalDevice;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job "external device: phone" (menu 1734): JDlgConnTelefono as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgConnTelefonoTest {

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void aCallWithNoModemDialsNothingAndClosingKeepsTheNumber() throws Exception {
        // The override is set before opening, so any task the dialog starts, at creation or on
        // Call, runs inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent start = externalDevice(NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt, 0);
        assertEquals(JDlgConnTelefono.class.getName(), start.getComponent().getClassName());
        JDlgConnTelefono dlg = open(JDlgConnTelefono.class, start);
        // The ConfigRic handle is read once and reused after the dialog closes, so the values
        // checked at the end live in the shared native configuration, not in the dialog's views.
        long configRic = NativeLibGmw8flce.GetConfigRic();

        ((EditText) dlg.findViewById(R.id.conntel_edtPin)).setText("1234");
        ((EditText) dlg.findViewById(R.id.conntel_edtTel)).setText("0039333123");
        dlg.findViewById(R.id.conntel_btnCall).performClick();
        idle();
        assertFalse(NativeLibGmw3dtsa.ConfigRic_GetGsmIsConnect(configRic));
        assertFalse(dlg.isFinishing());

        dlg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
        assertEquals("0039333123", NativeLibGmw3dtsa.ConfigRic_GetGsmDiaRovr(configRic));
        assertEquals(1234, NativeLibGmw3dtsa.ConfigRic_GetGsmPinRovr(configRic));
    }
}
