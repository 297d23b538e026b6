package lannebex.mercurio.gpsmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job "GPS measure": the acquisition screen as MercurioMain opens it (request 135, no extras). */
@RunWith(RobolectricTestRunner.class)
public class GpsAcquisMainTest {

    @Before
    public void services() throws Exception {
        ProgramServices.bind();
    }

    private static void idle() {
        SystemClock.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    @Test
    public void chooseMethodThenMeasureAndNoOptionsWhileAcquiring() {
        JDlgGpsAcquisMain acq = Robolectric.buildActivity(JDlgGpsAcquisMain.class,
                new Intent(RuntimeEnvironment.getApplication(), JDlgGpsAcquisMain.class)).setup().get();
        idle();
        GpsPointDataFragment page = (GpsPointDataFragment) acq.getFragmentManager().findFragmentById(R.id.gpsacqmain_layPage);

        // Tapping the method field opens the method choice on the screen's options.
        page.getView().findViewById(R.id.acqgpsdati_edtMode).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent selIntent = shadowOf(acq).getNextStartedActivity();
        JDlgGpsAcqSelType sel = Robolectric.buildActivity(JDlgGpsAcqSelType.class, selIntent).setup().get();
        idle();

        // Single point, mean of N epochs: 0 epochs is refused and the choice stays open.
        sel.styleList.performItemClick(null, 0, 0);
        idle();
        sel.methodList.performItemClick(null, 2, 0);
        sel.paramEdit.setText("0");
        sel.okButton.performClick();
        assertFalse(sel.isFinishing());
        sel.paramEdit.setText("5");
        sel.okButton.performClick();
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        long options = selIntent.getLongExtra("pAcquisPtOpz", 0);
        assertEquals(102, NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(options));
        assertEquals(5.0, NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(options), 0);
        shadowOf(acq).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        idle();
        assertTrue(((TextView) page.getView().findViewById(R.id.acqgpsdati_edtMode)).getText().toString()
                .startsWith(acq.getString(R.string.acqgpsseltype_singmedaepo)));

        // Start: the measure runs, and the general options are refused until it ends.
        acq.primaryButton.performClick();
        idle();
        assertTrue(acq.isStopAndGoActive());
        acq.isCommandEnabled(0);
        assertEquals(acq.getString(R.string.ToastMsgNoOpzDuringAcq), lastToast());
        assertEquals(null, shadowOf(acq).getNextStartedActivity());
    }
}
