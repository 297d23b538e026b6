package lannebex.mercurio.toppick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job "total-station stakeout": the pick screen as MercurioMain opens it after a point selection. */
@RunWith(RobolectricTestRunner.class)
public class TopoPickMainTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    @Test
    public void pickBeforeMeasuringIsRefusedAndCloseHandsBackTheSelection() {
        long selection = NativeLibGmw4uclc.CPtSelezAr_Create();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgTopoPickMain.class);
        start.putExtra("pPtDaSelezAr", selection);
        start.putExtra("TargetSta", NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()));
        start.putExtra("PickAcquisPt", NativeLibGmw5ucsa.AcquisPtEx_New());
        JDlgTopoPickMain pick = Robolectric.buildActivity(JDlgTopoPickMain.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The polar page is the start page.
        assertTrue(pick.getFragmentManager().findFragmentById(R.id.topopickmain_layPage) instanceof PolarPickFragment);

        // Pick with no measure yet: refused with a toast, nothing stored.
        pick.findViewById(R.id.topopickmain_btnfirst).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pick.getString(R.string.toast_picktopo_nomisu), lastToast());
        assertFalse(pick.isFinishing());
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        // Close hands the selection back to MercurioMain (request 119).
        pick.findViewById(R.id.topopickmain_btnthird).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertEquals(selection, shadowOf(pick).getResultIntent().getLongExtra("pPtDaSelezAr", -1L));
    }
}
