/*
 * Opens bubble calibration from a new job and feeds accelerometer values straight into the
 * application's OrientationTracker, reading the count of collected readings from the screen's
 * progress bar. Calibrate disables itself while collecting, then re-enables after the tenth
 * reading and shows a toast. A bubble listener then shows that the same tilt reads as zero pitch
 * and zero roll.
 */
package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Bubble calibration (MercurioMain menu 1763): the device lies tilted while Calibrate collects ten bubble
 * readings; their mean becomes the offset, so the same tilt then reads as level.
 */
@RunWith(RobolectricTestRunner.class)
public class JDlgBubbleCalibrationTest {

    @Before
    public void host() throws Exception {
        MainTestSupport.setUpHost();
    }

    /** Gravity of a device pitched about 5.7 degrees. */
    private static final float[] TILTED = { 0f, 0.98f, 9.76f };

    @Test
    public void meanOfTenReadingsBecomesTheOffset() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        OrientationTracker tracker = app.getOrientationTracker();
        MercurioMain main = MainTestSupport.openNewJob(MainTestSupport.str(R.string.ProfiliStrum_Visualizzazione), 4);
        shadowOf(main).clickMenuItem(1763);
        JDlgBubbleCalibration screen = MainTestSupport.open(JDlgBubbleCalibration.class,
                MainTestSupport.next(main, JDlgBubbleCalibration.class));
        ProgressBar progress = screen.findViewById(R.id.bubblecalibration_barCalib);

        // Readings before Calibrate are not collected.
        tracker.onSensorValues(Sensor.TYPE_ACCELEROMETER, TILTED);
        // Zero progress shows the screen ignores the tracker until Calibrate is pressed.
        assertEquals(0, progress.getProgress());

        Button calibrate = screen.findViewById(R.id.bubblecalibration_btnCalib);
        calibrate.performClick();
        assertFalse(calibrate.isEnabled());
        // Exactly ten readings: progress equals the count, and the button comes back only once the
        // tenth arrives.
        for (int i = 0; i < 10; i++)
            tracker.onSensorValues(Sensor.TYPE_ACCELEROMETER, TILTED);
        assertTrue(calibrate.isEnabled());
        assertEquals(10, progress.getProgress());
        assertEquals(screen.getString(R.string.bubble_toastCalib), latestToast());

        final double[] reading = new double[2];
        // Only onBubbleChanged records anything; the orientation and compass callbacks are left
        // empty.
        tracker.addBubbleListener(new BubbleSensorListener() {
            @Override public void onBubbleChanged(double pitch, double roll) { reading[0] = pitch; reading[1] = roll; }
            @Override public void onOrientationChanged(float[] accel, float[] mag) {}
            @Override public void onCompassChanged(double heading) {}
        }, true);
        // All ten readings were TILTED, so their mean equals TILTED, and the same reading minus
        // that offset gives pitch and roll of zero within 1e-6.
        tracker.onSensorValues(Sensor.TYPE_ACCELEROMETER, TILTED);
        assertEquals(0.0, reading[0], 1e-6);
        assertEquals(0.0, reading[1], 1e-6);
    }

    /** Text of the last CustomToast shown (its own layout holds the text). */
    private static String latestToast() {
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return text.getText().toString();
    }
}
