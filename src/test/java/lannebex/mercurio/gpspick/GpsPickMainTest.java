/*
 * Runs the GPS stakeout from MercurioMain through the point choice to the pick screen, with the
 * point selection filled straight in the native library instead of by the choice screen. The first
 * test pages between the chosen points, checks the compass refusal, confirms the stakeout options,
 * stakes a point at a shadowed receiver position and closes. The second rebuilds the pick screen
 * and switches its page. Both tests create a group and connect the receiver before tapping the
 * stakeout menu.
 */
package lannebex.mercurio.gpspick;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.libcommonbase.JDlgSelPunMain;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job "GPS stakeout": Picc > PiccPnt of MercurioMain in mode 0, the point choice (105), then the pick screen (118). */
@RunWith(RobolectricTestRunner.class)
public class GpsPickMainTest {

    @Test
    public void walksTheSelectedPointsAndHandsThemBack() throws Exception {
        MercurioMain main = openGpsJob();
        // Stakeout works in the current group: there is none yet.
        tap(main, R.string.MainMenu_Pic);
        // Without a current group, the stakeout menu only shows a toast.
        assertEquals(str(R.string.ToastMsgNoGrpForPic), lastToast());
        newGroup(main);
        connectReceiver(main);
        tap(main, R.string.MainMenu_Pic, R.string.MainMenu_PiccPnt);
        Intent choice = next(main, JDlgSelPunMain.class);
        // What the point choice hands back (its picks are the licensed engine's): two points on its selection.
        long selection = choice.getLongExtra("pPtSelezAr", 0);
        // Each point is a new Egn with its name and coordinates 10, 20, 0, added to the selection
        // whose handle the choice received.
        for (String name : new String[] {"P1", "P2"}) {
            long egn = NativeLibGmw2dtgn.Egn_New();
            NativeLibGmw2dtgn.Egn_SetNomCoord(egn, name, "", 10, 20, 0);
            NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(selection, egn, NativeLibGmw4uclc.PT_SELEZ_MODE);
        }
        // The same selection handle goes back under pPtSelezAr, and MercurioMain then starts the
        // pick screen.
        shadowOf(main).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("pPtSelezAr", selection));
        JDlgGpsPickMain pick = open(JDlgGpsPickMain.class, next(main, JDlgGpsPickMain.class));

        // The coordinates page is the start page; with two points only "next" leads somewhere.
        assertTrue(pick.getFragmentManager().findFragmentById(R.id.gpspickmain_layPage) instanceof JGpsPickPageCoord);
        // Prev and Next follow the position among the two points: at the first only Next is
        // enabled, at the second only Prev.
        assertFalse(pick.findViewById(R.id.gpspickmain_btnPrev).isEnabled());
        pick.findViewById(R.id.gpspickmain_btnNext).performClick();
        assertTrue(pick.findViewById(R.id.gpspickmain_btnPrev).isEnabled());
        assertFalse(pick.findViewById(R.id.gpspickmain_btnNext).isEnabled());

        // Automatic picking needs the compass: without one it is refused with a message.
        pick.findViewById(R.id.gpspickmain_btnAr).performClick();
        assertEquals(pick.getString(R.string.checkavailfunc_sensorAr), lastToast());
        // The refusal starts no activity.
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        // The stakeout options (bar command 0) work on a copy, handed back on confirm: store the staked points.
        pick.isCommandEnabled(0);
        // The options screen is the next activity the pick screen started.
        Intent extra = next(pick, JDlgGpsExtraPickOptions.class);
        JDlgGpsExtraPickOptions options = open(JDlgGpsExtraPickOptions.class, extra);
        ((Spinner) options.findViewById(R.id.gpspickopz_spnMem)).setSelection(1);
        options.findViewById(R.id.gpspickopz_btnConfirm).performClick();
        // Only the options screen's result code is passed on; the data travels through the
        // OpzPicchett handle in its intent.
        shadowOf(pick).receiveResult(extra, shadowOf(options).getResultCode(), null);
        backTo(pick);
        // Reading through that handle shows spinner index 1 stored as memory type 1.
        assertEquals(1, NativeLibGmw3dtsa.OpzPicchett_GetTpMemPtPicch(extra.getLongExtra("OpzPicchett", 0)));

        // Pick stores the staked point (named as its target) in the group, at the receiver's position.
        ShadowNativeLibGmw8flce.setGpsPosition(43.7228, 10.4017, 52.31);
        // The event hands the position set on the shadow to the pick screen before Pick is
        // pressed.
        pick.onGpsEvent(1, NativeLibGmw8flce.GetStrumentiGps());
        pick.findViewById(R.id.gpspickmain_btnfirst).performClick();
        idle();
        long staked = NativeLibGmw3dtgp.LibGps_GetLastPun(NativeLibGmw8flce.GetLibGps());
        assertEquals(1, NativeLibGmw3dtgp.LibGps_GetPunArSize(NativeLibGmw8flce.GetLibGps(), 0));
        // The staked point is named P2 because Next moved the current target to the second point;
        // the library counts one point, at the shadow's latitude and longitude.
        assertEquals("P2", NativeLibGmw2dtgn.Egn_GetNome(staked));
        assertEquals(43.7228, NativeLibGmw3dtgp.PunGps_GetLat(staked), 0);
        assertEquals(10.4017, NativeLibGmw3dtgp.PunGps_GetLong(staked), 0);

        // Close hands the selection back to MercurioMain.
        pick.findViewById(R.id.gpspickmain_btnthird).performClick();
        idle();
        assertTrue(pick.isFinishing());
        // Close ends with RESULT_CANCELED yet still returns the selection handle, under
        // PtDaSelezAr rather than the key it came in under.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertEquals(selection, shadowOf(pick).getResultIntent().getLongExtra("PtDaSelezAr", -1L));
    }

    @Test
    public void afterARotationThePageShownIsStillTheOneTheScreenSwitches() throws Exception {
        MercurioMain main = openGpsJob();
        newGroup(main);
        connectReceiver(main);
        tap(main, R.string.MainMenu_Pic, R.string.MainMenu_PiccPnt);
        Intent choice = next(main, JDlgSelPunMain.class);
        long selection = choice.getLongExtra("pPtSelezAr", 0);
        long egn = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNomCoord(egn, "P1", "", 10, 20, 0);
        NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(selection, egn, NativeLibGmw4uclc.PT_SELEZ_MODE);
        shadowOf(main).receiveResult(choice, Activity.RESULT_OK, new Intent().putExtra("pPtSelezAr", selection));
        // Kept as a controller so the screen can be recreated; idle runs the page setup queued at
        // start.
        ActivityController<JDlgGpsPickMain> screen = Robolectric.buildActivity(JDlgGpsPickMain.class, next(main, JDlgGpsPickMain.class)).setup();
        idle();
        assertTrue(screen.get().getFragmentManager().findFragmentById(R.id.gpspickmain_layPage) instanceof JGpsPickPageCoord);

        // Rotated on the coordinates page, then switched to the CAD page (the last in the list): the data page goes.
        JDlgGpsPickMain pick = screen.recreate().get();
        idle();
        // After recreate, the coordinates page is still the one in the page area, and the area
        // keeps a non-zero width.
        assertTrue(pick.getFragmentManager().findFragmentById(R.id.gpspickmain_layPage) instanceof JGpsPickPageCoord);
        assertTrue("the page area keeps a width", pick.findViewById(R.id.gpspickmain_layPage).getLayoutParams().width != 0);
        pick.selectPage(3);
        idle();
        // selectPage(3) takes the last page, so the page area must hold no fragment afterwards.
        assertEquals(null, pick.getFragmentManager().findFragmentById(R.id.gpspickmain_layPage));
    }
}
