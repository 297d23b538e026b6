package lannebex.mercurio.crash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Benchmarks (capisaldi), as the main grid's Cap cell opens them: add a benchmark and measure it. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarksTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void addingABenchmarkOpensItsMeasureScreenAndAReadingFillsTheDistance() {
        JDlgCrashInsCapisaldi list = Robolectric.buildActivity(JDlgCrashInsCapisaldi.class).setup().get();
        list.findViewById(R.id.CapInsBtn_Add).performClick();
        Intent measure = shadowOf(list).getNextStartedActivity();
        assertEquals(JDlgCrashNewCapisaldi.class.getName(), measure.getComponent().getClassName());
        assertNotEquals(0L, measure.getLongExtra("PunToCalc", 0));
        assertFalse("first benchmark", measure.getBooleanExtra("bIsSecond", true));

        JDlgCrashNewCapisaldi screen = Robolectric.buildActivity(JDlgCrashNewCapisaldi.class, measure).setup().get();
        // Without an instrument connected the measure button sends nothing and nothing changes.
        screen.findViewById(R.id.CapNew_BtnMeasure).performClick();
        EditText distance = screen.findViewById(R.id.CapNew_EdtDist);
        assertEquals("", distance.getText().toString());

        // A slope distance of 100 at 60 degrees is 50 horizontally.
        IJClientReceiver.EpochData reading = new IJClientReceiver.EpochData();
        reading.status = 1;
        reading.latitude = 100;
        reading.longitude = 60;
        screen.onEpochChanged(reading);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50.0, Double.parseDouble(distance.getText().toString()), 1e-9);

        // A reading with an error state is dropped.
        reading.flags = 2;
        reading.latitude = 200;
        screen.onEpochChanged(reading);
        assertEquals(50.0, Double.parseDouble(distance.getText().toString()), 1e-9);
    }
}
