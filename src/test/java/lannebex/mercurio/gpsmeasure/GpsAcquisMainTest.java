/*
 * Measures GPS points through the acquisition screen JDlgGpsAcquisMain on a job with a connected
 * receiver and a current group. A method is chosen in JDlgGpsAcqSelType, whose result is fed back
 * with receiveResult. Start then runs the measure, and each epoch is delivered by calling
 * onGpsEvent after setting the position the shadowed native library reports. The tests read back
 * what was stored, through the native LibGps point array or the grid view, and the name proposed
 * for the next point. The screen works on its own threads, so every step is followed by settle.
 */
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

import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.JDlgMercurioGridView;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job "GPS measure": the GpsMis cell of MercurioMain's GPS home page opens the acquisition screen (135) on the current group, which stores what the receiver reports. */
@RunWith(RobolectricTestRunner.class)
public class GpsAcquisMainTest {

    /** Waits for the screen's own threads, then runs what they posted. */
    private static void settle() {
        // idle alone only runs the main looper, so the 300 ms wait gives the screen's threads time
        // to post their results first.
        SystemClock.sleep(300);
        idle();
    }

    /** GpsMis on a job with a connected receiver and a group: the acquisition screen, settled. */
    private static JDlgGpsAcquisMain openAcquisition(MercurioMain main) {
        tap(main, R.string.MainMenu_GpsMis);
        JDlgGpsAcquisMain acq = open(JDlgGpsAcquisMain.class, next(main, JDlgGpsAcquisMain.class));
        settle();
        return acq;
    }

    /** Tapping the method field opens the method choice on the screen's options; the style and the method at those rows. */
    private static JDlgGpsAcqSelType chooseMethod(JDlgGpsAcquisMain acq, int styleRow, int row) {
        ((GpsPointDataFragment) acq.getFragmentManager().findFragmentById(R.id.gpsacqmain_layPage)).getView()
                .findViewById(R.id.acqgpsdati_edtMode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // peek leaves the Intent queued, so callers can still take it with getNextStartedActivity
        // and hand the result back with receiveResult.
        JDlgGpsAcqSelType sel = open(JDlgGpsAcqSelType.class, shadowOf(acq).peekNextStartedActivity());
        settle();
        // The style is picked first and settled before the method row is clicked, so the click
        // lands on the method list for that style.
        sel.styleList.performItemClick(null, styleRow, 0);
        settle();
        sel.methodList.performItemClick(null, row, 0);
        return sel;
    }

    @Test
    public void chooseMethodThenMeasureAndNoOptionsWhileAcquiring() throws Exception {
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        // A measure goes into the current group: there is none yet.
        tap(main, R.string.MainMenu_GpsMis);
        // Without a group, the command stops at a toast.
        assertEquals(str(R.string.ToastMsgNoGrpForMeas), lastToast());
        newGroup(main);

        JDlgGpsAcquisMain acq = openAcquisition(main);
        GpsPointDataFragment page = (GpsPointDataFragment) acq.getFragmentManager().findFragmentById(R.id.gpsacqmain_layPage);

        // Single point, mean of N epochs: 0 epochs is refused and the choice stays open.
        JDlgGpsAcqSelType sel = chooseMethod(acq, 0, 2);
        // The choice was started from acq, so its Intent is taken from acq's queue.
        Intent selIntent = shadowOf(acq).getNextStartedActivity();
        sel.paramEdit.setText("0");
        sel.okButton.performClick();
        assertFalse(sel.isFinishing());
        sel.paramEdit.setText("5");
        sel.okButton.performClick();
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        // The options travel as a native handle in the start Intent. Reading them after OK shows
        // that the choice wrote its method and its epoch count, 5, into that object.
        long options = selIntent.getLongExtra("pAcquisPtOpz", 0);
        assertEquals(102, NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(options));
        assertEquals(5.0, NativeLibGmw3dtsa.OpzAcquisPt_GetEpocAcquis(options), 0);
        // receiveResult hands the choice's result to acq as if the choice had returned, and the
        // method field then shows the mean-of-epochs label.
        shadowOf(acq).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        settle();
        assertTrue(((TextView) page.getView().findViewById(R.id.acqgpsdati_edtMode)).getText().toString()
                .startsWith(acq.getString(R.string.acqgpsseltype_singmedaepo)));

        // Start: the measure runs, and the general options are refused until it ends.
        acq.primaryButton.performClick();
        settle();
        // isStopAndGoActive reads true once the measure started by Start is running.
        assertTrue(acq.isStopAndGoActive());
        // Called for its side effect: asking for the general options during a measure shows the
        // toast and, as the next line checks, starts nothing.
        acq.isCommandEnabled(0);
        assertEquals(acq.getString(R.string.ToastMsgNoOpzDuringAcq), lastToast());
        assertEquals(null, shadowOf(acq).getNextStartedActivity());
    }

    @Test
    public void singleMeasurementsAreStoredAtTheReceiversPositionsAndListedInTheGrid() throws Exception {
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        newGroup(main);
        JDlgGpsAcquisMain acq = openAcquisition(main);
        JDlgGpsAcqSelType sel = chooseMethod(acq, 0, 0);      // single measurement
        sel.okButton.performClick();
        Intent selIntent = shadowOf(acq).getNextStartedActivity();
        shadowOf(acq).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        backTo(acq);
        settle();

        TextView name = acq.findViewById(R.id.acqgpsdati_edtName);
        name.setText("P1");
        // Two fixes, one per measurement; each Start stores one point at the position set just
        // before it.
        double[][] fixes = {{43.7228, 10.4017, 52.31}, {43.7231, 10.4022, 52.47}};
        for (double[] fix : fixes) {
            // Start, then the receiver's next epoch (as the GPS service hands it on) ends the measurement.
            ShadowNativeLibGmw8flce.setGpsPosition(fix[0], fix[1], fix[2]);
            acq.primaryButton.performClick();
            acq.onGpsEvent(1, NativeLibGmw8flce.GetStrumentiGps());
            settle();
        }
        // The name advances once per stored point: P1 and then P2 were used, so P3 is proposed.
        assertEquals("P3", name.getText().toString());     // the next name proposed

        acq.tertiaryButton.performClick();
        // Columns 3 and 4 of each row hold latitude and longitude as text, which is parsed back
        // and compared with the fixes.
        JDlgMercurioGridView.GridAdapterBase rows = gridRows(main, 4);     // GPS points of the first group
        assertEquals(2, rows.getRowCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("P" + (i + 1), rows.cellText(i, 0));
            assertEquals(fixes[i][0], Double.parseDouble(rows.cellText(i, 3)), 1e-9);
            assertEquals(fixes[i][1], Double.parseDouble(rows.cellText(i, 4)), 1e-9);
        }
    }

    /** A new group, GpsMis and a method of several epochs (the style and method rows, its parameter),
     *  the first point named G1: the screen, ready to Start. */
    private static JDlgGpsAcquisMain epochMethod(MercurioMain main, int styleRow, int methodRow, int param) {
        newGroup(main);
        JDlgGpsAcquisMain acq = openAcquisition(main);
        JDlgGpsAcqSelType sel = chooseMethod(acq, styleRow, methodRow);
        Intent selIntent = shadowOf(acq).getNextStartedActivity();
        // The parameter, typed as text before OK, is the epoch count or epoch interval of the
        // chosen method.
        sel.paramEdit.setText(String.valueOf(param));
        sel.okButton.performClick();
        shadowOf(acq).receiveResult(selIntent, Activity.RESULT_OK, shadowOf(sel).getResultIntent());
        backTo(acq);
        settle();
        ((TextView) acq.findViewById(R.id.acqgpsdati_edtName)).setText("G1");
        return acq;
    }

    /** The receiver's next epoch, at this position, as the GPS service hands it on. */
    private static void epoch(JDlgGpsAcquisMain acq, double[] fix) {
        ShadowNativeLibGmw8flce.setGpsPosition(fix[0], fix[1], fix[2]);
        // Epochs reach the screen only through this call, so the test controls exactly how many
        // the measure sees.
        acq.onGpsEvent(1, NativeLibGmw8flce.GetStrumentiGps());
        settle();
    }

    /** Start, then the receiver's epochs at these positions. */
    private static void startThenEpochs(JDlgGpsAcquisMain acq, double[]... fixes) {
        acq.primaryButton.performClick();
        // Settling after Start lets the measure begin before the first epoch arrives.
        settle();
        for (double[] fix : fixes) epoch(acq, fix);
    }

    /** The points of a GPS group are these, named G1, G2, ... in order, at these positions. */
    private static void assertStored(int group, double[]... positions) {
        long lib = NativeLibGmw8flce.GetLibGps();
        // The count is checked first, so extra or missing points fail before names and positions
        // are compared.
        assertEquals(positions.length, NativeLibGmw3dtgp.LibGps_GetPunArSize(lib, group));
        for (int i = 0; i < positions.length; i++) {
            long point = NativeLibGmw3dtgp.LibGps_GetPunAt(lib, group, i);
            assertEquals("G" + (i + 1), NativeLibGmw2dtgn.Egn_GetNome(point));
            assertEquals(positions[i][0], NativeLibGmw3dtgp.PunGps_GetLat(point), 1e-9);
            assertEquals(positions[i][1], NativeLibGmw3dtgp.PunGps_GetLong(point), 1e-9);
            assertEquals(positions[i][2], NativeLibGmw3dtgp.PunGps_GetElev(point), 1e-9);
        }
    }

    @Test
    public void meansOfThreeEpochsInARowAndATrajectoryStoreTheirPointsUnderTheNextNames() throws Exception {
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        // Mean of 3 epochs, twice: G1 and G2 at their means, and G3 proposed.
        JDlgGpsAcquisMain acq = epochMethod(main, 0, 2, 3);
        // Three equal epochs make each mean equal to the fix itself: (43.71 × 3) / 3 is 43.71.
        double[] g1 = {43.71, 10.40, 51.2}, g2 = {43.72, 10.41, 52.4};
        startThenEpochs(acq, g1, g1, g1);
        // The second run uses the name G2, proposed after the first run.
        startThenEpochs(acq, g2, g2, g2);
        assertStored(0, g1, g2);
        assertEquals("G3", ((TextView) acq.findViewById(R.id.acqgpsdati_edtName)).getText().toString());

        // In a new group, a trajectory every 2 epochs: G1 where Start finds the receiver, then a point every second epoch.
        acq.tertiaryButton.performClick();
        // After tertiaryButton, epochMethod adds a new group, index 1, and opens a fresh screen on
        // it.
        acq = epochMethod(main, 1, 0, 2);
        double[] here = {43.7299, 10.4098, 51.9};
        epoch(acq, here);     // the receiver reports before Start too
        double[][] track = {{43.7300, 10.4100, 52.0}, {43.7301, 10.4102, 52.1}, {43.7302, 10.4104, 52.2}, {43.7303, 10.4106, 52.3}};
        startThenEpochs(acq, track);
        // Trace with an interval of 2: Start stores here as G1, track[0] is skipped, track[1]
        // becomes G2, track[2] is skipped and track[3] becomes G3.
        assertStored(1, here, track[1], track[3]);
    }

    @Test
    public void aTriangulationPointIsStoredAfterItsEpochs() throws Exception {
        MercurioMain main = openGpsJob();
        connectReceiver(main);
        JDlgGpsAcquisMain acq = epochMethod(main, 2, 0, 2);
        startThenEpochs(acq, new double[] {43.7228, 10.4017, 52.31}, new double[] {43.7230, 10.4019, 52.35});
        // Trace of the mean: (43.7228 + 43.7230) / 2 = 43.7229, (10.4017 + 10.4019) / 2 = 10.4018
        // and (52.31 + 52.35) / 2 = 52.33, stored as the single point G1 in group 0.
        assertStored(0, new double[] {43.7229, 10.4018, 52.33});     // at their mean
    }
}
