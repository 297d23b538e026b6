/*
 * Tests the total-station stakeout screen JDlgTopoPickMain under Robolectric. The screen is
 * reached from MercurioMain's Pic cell, either through the stakeout selection helpers for each
 * cell or through the point selection screen. It stores a staked point only once an instrument
 * reading has arrived through onEpochChanged. The screen under test is kept in the shared field
 * screen, so that closeScreen, run after each test and after each pass of a loop, takes it through
 * finish and the rest of its lifecycle. A pick opens JDlgSmartTopPickPoint, whose result is fed
 * back by hand; the Close button ends the screen with the point selection handle in its result.
 */
package lannebex.mercurio.toppick;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.libcommonbase.JDlgSelPunMain;
import lannebex.mercurio.libcommonbase.StakeoutTestSupport;
import lannebex.mercurio.main.JDlgMercurioGridView;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgJobParams;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job "total-station stakeout" (grid Pic > PiccPnt of a total-station job): JDlgTopoPickMain. */
@RunWith(RobolectricTestRunner.class)
public class TopoPickMainTest {

    /**
     * This field holds the screen under test and is shared with closeScreen; it is null when no
     * screen is open or the screen has already been closed.
     */
    private ActivityController<JDlgTopoPickMain> screen;

    /** Leaves the screen as the host does, so its exit work (and blinking thread) ends with the test. */
    @After
    public void closeScreen() {
        // Returns at once when no test built a screen or the screen was already closed, as in the
        // loop of the first test.
        if (screen == null) return;
        try {
            // finish comes first, so the pause, stop and destroy that follow run on a screen that
            // is finishing, not on one merely sent to the background.
            screen.get().finish();
            screen.pause().stop().destroy();
            // Cleared so that @After, running after a close done inside a test, does nothing more.
            screen = null;
        } catch (RuntimeException screenNeverCameUp) {
            // the test has already failed on it
        }
    }

    /** A reading from the instrument, as the topo service delivers it: slope distance, zenith and horizontal angle. */
    private static IJClientReceiver.EpochData reading() {
        IJClientReceiver.EpochData reading = new IJClientReceiver.EpochData();
        reading.status = 1;
        // Each field carries one instrument value: latitude the slope distance, longitude the
        // zenith angle and altitude the horizontal angle, as the first test reads them back from
        // the staked points.
        reading.latitude = 12.5;
        reading.longitude = 100.0;
        reading.altitude = 50.0;
        return reading;
    }

    @Test
    public void lineArcPlaneAndPolylineEachReachThePickScreenWhereAStakedPointKeepsTheReading() throws Exception {
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Pic);
        long[] points = archivePoints();
        for (int cell : StakeoutTestSupport.CELLS) {
            // stakeOut plays the selection for the cell and returns the intent that starts the
            // pick screen; the screen is kept in the field so that closeScreen can end it.
            screen = Robolectric.buildActivity(JDlgTopoPickMain.class, StakeoutTestSupport.stakeOut(main, cell, points, 0, JDlgTopoPickMain.class));
            JDlgTopoPickMain pick = screen.setup().get();
            idle();
            // The cell's text labels a failing assertion, telling which stakeout kind went wrong.
            assertEquals(str(cell), "P1", ((TextView) pick.findViewById(R.id.topopickmain_txtPoint)).getText().toString());
            // The reading is delivered straight to the screen before the pick, because a pick with
            // no reading is refused, as the last test shows.
            pick.onEpochChanged(reading());
            pick.findViewById(R.id.topopickmain_btnfirst).performClick();
            idle();
            // The store screen is opened from the started intent and confirmed, and its result is
            // handed back to the pick screen.
            Intent store = next(pick, JDlgSmartTopPickPoint.class);
            JDlgSmartTopPickPoint dlg = open(JDlgSmartTopPickPoint.class, store);
            dlg.findViewById(R.id.dlgsmarttoppick_btnConferma).performClick();
            shadowOf(pick).receiveResult(store, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
            // Each pass closes its screen before the next one is built, so only one pick screen
            // runs at a time.
            closeScreen();
        }
        tap(main, R.string.MainMenu_Back);
        JDlgMercurioGridView.GridAdapterBase rows = gridRows(main, 2);     // points of the first station
        // Four staked points, one for each pass of the loop, are all stored under the first
        // station.
        assertEquals(4, rows.getRowCount());
        for (int i = 0; i < 4; i++) {
            long staked = rows.itemIds.get(i);
            // Delta 0 means the reading values must come back exactly, as the distance, vertical
            // angle and horizontal angle of each point.
            assertEquals(12.5, NativeLibGmw3dtlc.Pun_GetDistInc(staked), 0);
            assertEquals(100.0, NativeLibGmw3dtlc.Pun_GetAngVert(staked), 0);
            assertEquals(50.0, NativeLibGmw3dtlc.Pun_GetAngOriz(staked), 0);
        }
    }

    @Test
    public void aRotatedPickScreenKeepsItsSelectionAndPage() throws Exception {
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Pic);
        Intent start = StakeoutTestSupport.stakeOut(main, R.string.MainMenu_PiccLin, archivePoints(), 0, JDlgTopoPickMain.class);
        screen = Robolectric.buildActivity(JDlgTopoPickMain.class, start).setup();
        idle();
        // setup followed by recreate stands for a rotation; the recreated screen must still show
        // the same point and give its page area a non-zero width.
        JDlgTopoPickMain pick = screen.recreate().get();
        idle();
        assertEquals("P1", ((TextView) pick.findViewById(R.id.topopickmain_txtPoint)).getText().toString());
        assertTrue("the page area keeps a width", pick.findViewById(R.id.topopickmain_layPage).getLayoutParams().width != 0);
        pick.findViewById(R.id.topopickmain_btnthird).performClick();
        idle();
        // Close on the recreated screen still hands back the selection handle the start intent
        // carried, so that handle survived the recreation.
        assertEquals(start.getLongExtra("pPtDaSelezAr", 0L), shadowOf(pick).getResultIntent().getLongExtra("pPtDaSelezAr", -1L));
    }

    @Test
    public void pickNeedsAReadingThenOpensTheStoreScreenAndCloseHandsBackTheSelection() throws Exception {
        // Stake out with no station is refused; with one, Pic > PiccPnt selects the points (105).
        MercurioMain main = openTopoJob();
        next(main, JDlgJobParams.class);
        tap(main, R.string.MainMenu_Pic);
        assertEquals(str(R.string.ToastMsgNoStazForPic), lastToast());
        // The station is added to job 0 through the engine after the refusal, so the same Pic tap
        // now goes on to the point selection.
        long sta = NativeLibGmw3dtlc.LibCmp_AddSta(NativeLibGmw8flce.GetLibCmp(), NativeLibGmw3dtlc.LibCmp_GetJobAt(NativeLibGmw8flce.GetLibCmp(), 0), true);
        tap(main, R.string.MainMenu_Pic, R.string.MainMenu_PiccPnt);
        Intent select = next(main, JDlgSelPunMain.class);

        // One point chosen, as JDlgSelPunMain hands its selection back: the pick screen opens (119).
        long lib = NativeLibGmw8flce.GetLibPnt();
        NativeLibGmw3dtpn.LibPnt_AddGrp(lib, true);
        // In place of the selection screen, one point is added to a new group of the point
        // library; GetNoGrps − 1 addresses the last group.
        long point = NativeLibGmw3dtpn.LibPnt_AddPtn(lib, NativeLibGmw3dtpn.LibPnt_GetNoGrps(lib) - 1, true);
        long selection = select.getLongExtra("pPtSelezAr", 0L);
        // The point is appended to the selection array whose handle MercurioMain put in the select
        // intent, and the same handle is returned as the result.
        NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(selection, point, 0);
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("pPtSelezAr", selection));
        Intent start = next(main, JDlgTopoPickMain.class);
        // TargetSta carries the station added above.
        assertEquals(sta, start.getLongExtra("TargetSta", 0L));
        screen = Robolectric.buildActivity(JDlgTopoPickMain.class, start);
        JDlgTopoPickMain pick = screen.setup().get();
        idle();

        // The polar page is the start page.
        assertTrue(pick.getFragmentManager().findFragmentById(R.id.topopickmain_layPage) instanceof PolarPickFragment);

        // Pick with no measure yet: refused with a toast, nothing stored.
        pick.findViewById(R.id.topopickmain_btnfirst).performClick();
        idle();
        assertEquals(pick.getString(R.string.toast_picktopo_nomisu), lastToast());
        assertFalse(pick.isFinishing());
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        // A reading from the instrument: picking now opens the screen that stores the staked point.
        pick.onEpochChanged(reading());
        pick.findViewById(R.id.topopickmain_btnfirst).performClick();
        idle();
        Intent store = shadowOf(pick).getNextStartedActivity();
        assertEquals(JDlgSmartTopPickPoint.class.getName(), store.getComponent().getClassName());
        // pPunTop must hold a handle: the point that the store screen will store.
        assertTrue(store.getLongExtra("pPunTop", 0L) != 0L);

        // Close hands the selection back to MercurioMain (request 119).
        pick.findViewById(R.id.topopickmain_btnthird).performClick();
        idle();
        assertTrue(pick.isFinishing());
        // Close finishes with RESULT_CANCELED, yet it still sets a result intent that carries the
        // selection handle under pPtDaSelezAr.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertEquals(selection, shadowOf(pick).getResultIntent().getLongExtra("pPtDaSelezAr", -1L));
    }
}
