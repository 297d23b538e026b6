package lannebex.mercurio.gpsbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job "external device: GPRS" (menu 1734): JDlgStartStopGprs as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgStartStopGprsTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void withNoModemConnectionNothingCanConnectAndLeavingAsksFirst() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgStartStopGprs.class);
        start.putExtra("bShowSingol", true);
        JDlgStartStopGprs dlg = Robolectric.buildActivity(JDlgStartStopGprs.class, start).setup().get();
        dlg.updateStatus();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dlg.findViewById(R.id.startstopgprs_btnConn).isEnabled());
        assertFalse(dlg.findViewById(R.id.startstopgprs_btnDisconn).isEnabled());

        dlg.findViewById(R.id.startstopgprs_btnContinue).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertFalse(dlg.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }
}
