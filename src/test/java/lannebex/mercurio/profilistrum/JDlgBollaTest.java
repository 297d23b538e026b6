/*
 * Feeds tilt readings to JDlgBolla's epoch listener and checks how each axis is shown. The screen
 * is started directly on a new station job's main screen. Each reading is built as an EpochData
 * whose latitude and longitude carry the X and Y tilts. The test then checks that OK closes the
 * screen with RESULT_OK and that Back closes it with RESULT_CANCELED.
 */
package lannebex.mercurio.profilistrum;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tilt view (JDlgBolla; nothing in the program opens it): instrument tilt readings as the topo service delivers them. */
@RunWith(RobolectricTestRunner.class)
public class JDlgBollaTest {

    @Before
    public void host() throws Exception {
        // Each test needs the shared host set up first, so a new job can be opened.
        setUpHost();
    }

    /**
     * Builds a reading with X in latitude and Y in longitude, which is how the screen reads the
     * two tilts.
     */
    private static IJClientReceiver.EpochData tilt(int flags, double x, double y) {
        IJClientReceiver.EpochData reading = new IJClientReceiver.EpochData();
        reading.flags = flags;
        reading.latitude = x;
        reading.longitude = y;
        return reading;
    }

    @Test
    public void tiltsInsideTheRangeShowAndOkOrBackCloseTheView() {
        MercurioMain main = openNewJob("Station", 0);
        JDlgBolla bolla = open(JDlgBolla.class, new Intent(main, JDlgBolla.class));
        TextView x = bolla.findViewById(R.id.dlgbolla_txtlblTiltXVal);
        TextView y = bolla.findViewById(R.id.dlgbolla_txtlblTiltYVal);

        bolla.onEpochChanged(tilt(0, 0.25, -0.5));
        // Values in range are shown with four decimals: 0.25 appears as "0.2500" and -0.5 as
        // "-0.5000".
        assertEquals("0.2500", x.getText().toString());
        assertEquals("-0.5000", y.getText().toString());

        // The range is open: exactly 1 is out of it.
        bolla.onEpochChanged(tilt(0, 1.0, 0.125));
        // "****" replaces a value that is out of range; each axis is judged on its own, so Y still
        // shows "0.1250".
        assertEquals("****", x.getText().toString());
        assertEquals("0.1250", y.getText().toString());

        // An error state drops the reading's values.
        bolla.onEpochChanged(tilt(7, 0.25, 0.25));
        assertEquals("****", x.getText().toString());
        assertEquals("****", y.getText().toString());

        bolla.findViewById(R.id.dlgbolla_btnOk).performClick();
        assertTrue(bolla.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bolla).getResultCode());

        JDlgBolla back = open(JDlgBolla.class, new Intent(main, JDlgBolla.class));
        // Back is sent as a key-down event, which the screen treats as a cancel.
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
