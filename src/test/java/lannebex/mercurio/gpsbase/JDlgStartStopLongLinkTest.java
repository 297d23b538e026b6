package lannebex.mercurio.gpsbase;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.lastToast;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job "external device: long link" (menu 1734): JDlgStartStopLongLink as MercurioMain opens it. */
@RunWith(RobolectricTestRunner.class)
public class JDlgStartStopLongLinkTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @After
    public void restoreExecutor() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void leavingDuringASearchIsRefusedAndWithoutALinkAsksFirst() {
        JDlgStartStopLongLink dlg = Robolectric.buildActivity(JDlgStartStopLongLink.class,
                new Intent(RuntimeEnvironment.getApplication(), JDlgStartStopLongLink.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dlg.findViewById(R.id.startstoplongl_btnUpdate).isEnabled());

        // The search runs in the background; the screen may not be left meanwhile.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        dlg.findViewById(R.id.startstoplongl_btnUpdate).performClick();
        assertFalse(dlg.findViewById(R.id.startstoplongl_btnConn).isEnabled());
        dlg.findViewById(R.id.startstoplongl_btnContinue).performClick();
        assertEquals(dlg.getString(R.string.StartStopLongLink_MessSearch), lastToast());
        assertFalse(dlg.isFinishing());

        // Update again stops the search; with no link, leaving asks first.
        dlg.findViewById(R.id.startstoplongl_btnUpdate).performClick();
        dlg.findViewById(R.id.startstoplongl_btnContinue).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }
}
