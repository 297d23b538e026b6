package lannebex.mercurio.toppick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import lannebex.mercurio.host.ProgramServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job "total-station stakeout": the pick screen as MercurioMain opens it after a point selection. */
@RunWith(RobolectricTestRunner.class)
public class TopoPickMainTest {

    private ActivityController<JDlgTopoPickMain> screen;

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    /** Leaves the screen as the host does, so its exit work (and blinking thread) ends with the test. */
    @After
    public void closeScreen() {
        if (screen == null) return;
        try {
            screen.get().finish();
            screen.pause().stop().destroy();
        } catch (RuntimeException screenNeverCameUp) {
            // the test has already failed on it
        }
    }

    private static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    @Test
    public void pickNeedsAReadingThenOpensTheStoreScreenAndCloseHandsBackTheSelection() {
        // One point chosen for stakeout, as JDlgSelPunMain hands it back (request 105).
        long lib = NativeLibGmw8flce.GetLibPnt();
        NativeLibGmw3dtpn.LibPnt_AddGrp(lib, true);
        long point = NativeLibGmw3dtpn.LibPnt_AddPtn(lib, NativeLibGmw3dtpn.LibPnt_GetNoGrps(lib) - 1, true);
        long selection = NativeLibGmw4uclc.CPtSelezAr_Create();
        NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(selection, point, 0);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgTopoPickMain.class);
        start.putExtra("pPtDaSelezAr", selection);
        start.putExtra("TargetSta", NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()));
        start.putExtra("PickAcquisPt", NativeLibGmw5ucsa.AcquisPtEx_New());
        screen = Robolectric.buildActivity(JDlgTopoPickMain.class, start);
        JDlgTopoPickMain pick = screen.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The polar page is the start page.
        assertTrue(pick.getFragmentManager().findFragmentById(R.id.topopickmain_layPage) instanceof PolarPickFragment);

        // Pick with no measure yet: refused with a toast, nothing stored.
        pick.findViewById(R.id.topopickmain_btnfirst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pick.getString(R.string.toast_picktopo_nomisu), lastToast());
        assertFalse(pick.isFinishing());
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        // A reading from the instrument (as the topo service delivers it): picking now opens the
        // screen that stores the staked point.
        IJClientReceiver.EpochData reading = new IJClientReceiver.EpochData();
        reading.flags = 0;
        reading.status = 1;
        reading.latitude = 12.5;
        reading.longitude = 100.0;
        reading.altitude = 50.0;
        pick.onEpochChanged(reading);
        pick.findViewById(R.id.topopickmain_btnfirst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(pick).getNextStartedActivity();
        assertEquals(JDlgSmartTopPickPoint.class.getName(), store.getComponent().getClassName());
        assertTrue(store.getLongExtra("pPunTop", 0L) != 0L);

        // Close hands the selection back to MercurioMain (request 119).
        pick.findViewById(R.id.topopickmain_btnthird).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertEquals(selection, shadowOf(pick).getResultIntent().getLongExtra("pPtDaSelezAr", -1L));
    }
}
