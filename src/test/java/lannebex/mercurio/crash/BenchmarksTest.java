/*
 * Drives the benchmark list and its measure screen under Robolectric through the MainTestSupport
 * helpers, which open activities from the intents a screen starts and flush the main looper. The
 * first test checks the extras the measure screen receives and how a reading turns into a
 * horizontal distance. The second checks that a benchmark added after one has been saved is
 * flagged as the second and points at a named point.
 */
package lannebex.mercurio.crash;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Benchmarks (capisaldi), as the main grid's Cap cell opens them in a total station job: add a benchmark and measure it. */
@RunWith(RobolectricTestRunner.class)
public class BenchmarksTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    @Test
    public void addingABenchmarkOpensItsMeasureScreenAndAReadingFillsTheDistance() {
        JDlgCrashInsCapisaldi list = openBenchmarks();
        list.findViewById(R.id.CapInsBtn_Add).performClick();
        Intent measure = next(list, JDlgCrashNewCapisaldi.class);
        // The measure screen must receive a non-zero point handle.
        assertNotEquals(0L, measure.getLongExtra("PunToCalc", 0));
        assertFalse("first benchmark", measure.getBooleanExtra("bIsSecond", true));

        JDlgCrashNewCapisaldi screen = open(JDlgCrashNewCapisaldi.class, measure);
        // Without an instrument connected the measure button sends nothing and nothing changes.
        screen.findViewById(R.id.CapNew_BtnMeasure).performClick();
        EditText distance = screen.findViewById(R.id.CapNew_EdtDist);
        assertEquals("", distance.getText().toString());

        // A slope distance of 100 at 60 degrees is 50 horizontally.
        IJClientReceiver.EpochData reading = new IJClientReceiver.EpochData();
        reading.status = 1;
        // The reading's latitude carries the slope distance and its longitude the angle in
        // degrees, with status 1 marking it usable; 100 × cos 60° = 50.
        reading.latitude = 100;
        reading.longitude = 60;
        screen.onEpochChanged(reading);
        // Runs pending main-thread work before the field is read.
        idle();
        assertEquals(50.0, Double.parseDouble(distance.getText().toString()), 1e-9);

        // A reading with an error state is dropped.
        reading.flags = 2;
        reading.latitude = 200;
        // Had it been accepted, 200 at 60 degrees would show 100, so the unchanged 50 shows it was
        // dropped.
        screen.onEpochChanged(reading);
        assertEquals(50.0, Double.parseDouble(distance.getText().toString()), 1e-9);
    }

    @Test
    public void aSecondBenchmarkAddedAfterTheFirstMeasureScreenClosesIsTheSecond() {
        JDlgCrashInsCapisaldi list = openBenchmarks();
        list.findViewById(R.id.CapInsBtn_Add).performClick();
        Intent first = next(list, JDlgCrashNewCapisaldi.class);
        // Delivers an OK result for the measure screen to the list, and backTo then resumes the
        // list, which should now show one row.
        shadowOf(list).receiveResult(first, Activity.RESULT_OK, null);
        backTo(list);
        assertEquals(1, ((ListView) list.findViewById(R.id.CapInsTable)).getCount());

        list.findViewById(R.id.CapInsBtn_Add).performClick();
        Intent second = next(list, JDlgCrashNewCapisaldi.class);
        assertTrue(second.getBooleanExtra("bIsSecond", false));
        // The point handle in the second intent must resolve, in the native library, to the point
        // named A.
        assertEquals("A", NativeLibGmw2dtgn.Egn_GetNome(second.getLongExtra("PunToCalc", 0)));
    }

    private static JDlgCrashInsCapisaldi openBenchmarks() {
        // No grid page lists the Cap cell; the grid's listener dispatches a cell by its title.
        MercurioMain main = openNewJob("Station", 0);
        GridView grid = main.findViewById(R.id.MainView_GridView);
        View cap = new View(main);
        cap.setTag(R.string.MainMenu_Cap);
        grid.getOnItemClickListener().onItemClick(grid, cap, 0, 0);
        return open(JDlgCrashInsCapisaldi.class, next(main, JDlgCrashInsCapisaldi.class));
    }
}
