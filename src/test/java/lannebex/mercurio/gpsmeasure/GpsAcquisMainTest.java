package lannebex.mercurio.gpsmeasure;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "GPS measure": the GpsMis cell of MercurioMain's GPS home page opens the acquisition screen (135) on the current group. */
@RunWith(RobolectricTestRunner.class)
public class GpsAcquisMainTest {

    /** Waits for the screen's own threads, then runs what they posted. */
    private static void settle() {
        SystemClock.sleep(300);
        idle();
    }

    @Test
    public void chooseMethodThenMeasureAndNoOptionsWhileAcquiring() throws Exception {
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        // A measure goes into the current group: there is none yet.
        tap(main, R.string.MainMenu_GpsMis);
        assertEquals(str(R.string.ToastMsgNoGrpForMeas), lastToast());
        newGroup(main);

        tap(main, R.string.MainMenu_GpsMis);
        JDlgGpsAcquisMain acq = open(JDlgGpsAcquisMain.class, next(main, JDlgGpsAcquisMain.class));
        settle();
        GpsPointDataFragment page = (GpsPointDataFragment) acq.getFragmentManager().findFragmentById(R.id.gpsacqmain_layPage);

        // Tapping the method field opens the method choice on the screen's options.
        page.getView().findViewById(R.id.acqgpsdati_edtMode).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent selIntent = shadowOf(acq).getNextStartedActivity();
        JDlgGpsAcqSelType sel = open(JDlgGpsAcqSelType.class, selIntent);
        settle();

        // Single point, mean of N epochs: 0 epochs is refused and the choice stays open.
        sel.styleList.performItemClick(null, 0, 0);
        settle();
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
        settle();
        assertTrue(((TextView) page.getView().findViewById(R.id.acqgpsdati_edtMode)).getText().toString()
                .startsWith(acq.getString(R.string.acqgpsseltype_singmedaepo)));

        // Start: the measure runs, and the general options are refused until it ends.
        acq.primaryButton.performClick();
        settle();
        assertTrue(acq.isStopAndGoActive());
        acq.isCommandEnabled(0);
        assertEquals(acq.getString(R.string.ToastMsgNoOpzDuringAcq), lastToast());
        assertEquals(null, shadowOf(acq).getNextStartedActivity());
    }
}
