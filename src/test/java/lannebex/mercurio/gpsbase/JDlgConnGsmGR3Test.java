/*
 * Opens the GSM connection dialog for GR3 models from the external-device intent and drives its
 * Call button. ShadowPausedAsyncTask's executor is replaced so each test controls when the
 * modem-start task runs. The first test runs the task inline and checks the PIN and number written
 * to the rover configuration; the second holds the task across an activity recreation and finishes
 * it afterwards.
 */
package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.externalDevice;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job "external device: GSM" (menu 1734, GR3 models): JDlgConnGsmGR3 as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgConnGsmGR3Test {

    @After
    public void restoreExecutor() {
        // Restores the real executor so an override made in one test cannot change how AsyncTasks
        // run in the next.
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void aRoverCallStoresTheSettingsAndAFailedModemStartReportsNoSuccess() throws Exception {
        Intent start = externalDevice(NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt, 9);
        // Confirms that the intent built for this device type targets JDlgConnGsmGR3.
        assertEquals(JDlgConnGsmGR3.class.getName(), start.getComponent().getClassName());
        JDlgConnGsmGR3 dlg = open(JDlgConnGsmGR3.class, start);
        assertFalse(dlg.isBase);
        assertTrue(dlg.findViewById(R.id.conngsmgr3_btnCall).isEnabled());

        ((EditText) dlg.findViewById(R.id.conngsmgr3_edtPin)).setText("4321");
        ((EditText) dlg.findViewById(R.id.conngsmgr3_edtTel)).setText("0039347555");
        // Background work runs synchronously on the calling thread, so the task has finished when
        // performClick returns; idle then runs what it posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dlg.findViewById(R.id.conngsmgr3_btnCall).performClick();
        idle();

        long configRic = NativeLibGmw8flce.GetConfigRic();
        assertEquals("0039347555", NativeLibGmw3dtsa.ConfigRic_GetGsmDiaRovr(configRic));
        // The PIN is stored as a number, so the text 4321 reads back as the int 4321.
        assertEquals(4321, NativeLibGmw3dtsa.ConfigRic_GetGsmPinRovr(configRic));
        // No receiver: the modem does not start, so no "configured" message and Call is free again.
        assertFalse(dlg.isCalling);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(dlg.findViewById(R.id.conngsmgr3_btnCall).isEnabled());
    }

    @Test
    public void aCallRunningThroughARotationEndsOnTheRotatedScreen() throws Exception {
        Intent start = externalDevice(NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt, 9);
        ActivityController<JDlgConnGsmGR3> screen = Robolectric.buildActivity(JDlgConnGsmGR3.class, start).setup();
        List<Runnable> running = new ArrayList<>();
        // Tasks are collected rather than run, so the call stays in progress through the
        // recreation.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        screen.get().findViewById(R.id.conngsmgr3_btnCall).performClick();
        assertTrue(screen.get().isCalling);

        // recreate destroys and rebuilds the activity; the new instance must keep Call disabled
        // while the call is still running.
        JDlgConnGsmGR3 rotated = screen.recreate().get();
        assertFalse(rotated.findViewById(R.id.conngsmgr3_btnCall).isEnabled());
        running.get(0).run();                               // the modem start ends, unsuccessful
        idle();
        // The result of the task started by the old instance must land on the rotated one.
        assertFalse(rotated.isCalling);
        assertTrue(rotated.findViewById(R.id.conngsmgr3_btnCall).isEnabled());
    }
}
