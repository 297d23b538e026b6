package lannebex.mercurio.gpspick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job "GPS stakeout": the pick screen as MercurioMain opens it in mode 0 after a point selection (request 118). */
@RunWith(RobolectricTestRunner.class)
public class GpsPickMainTest {

    @Before
    public void services() throws Exception {
        ProgramServices.bind();
    }

    private static String lastToast() {
        TextView t = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        return t.getText().toString();
    }

    @Test
    public void walksTheSelectedPointsAndHandsThemBack() {
        long selection = NativeLibGmw4uclc.CPtSelezAr_Create();
        for (String name : new String[] {"P1", "P2"}) {
            long egn = NativeLibGmw2dtgn.Egn_New();
            NativeLibGmw2dtgn.Egn_SetNomCoord(egn, name, "", 10, 20, 0);
            NativeLibGmw4uclc.CPtSelezAr_AggiungiPt(selection, egn, NativeLibGmw4uclc.PT_SELEZ_MODE);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), JDlgGpsPickMain.class);
        start.putExtra("PtDaSelezAr", selection);
        JDlgGpsPickMain pick = Robolectric.buildActivity(JDlgGpsPickMain.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The coordinates page is the start page; with two points only "next" leads somewhere.
        assertTrue(pick.getFragmentManager().findFragmentById(R.id.gpspickmain_layPage) instanceof JGpsPickPageCoord);
        assertFalse(pick.findViewById(R.id.gpspickmain_btnPrev).isEnabled());
        pick.findViewById(R.id.gpspickmain_btnNext).performClick();
        assertTrue(pick.findViewById(R.id.gpspickmain_btnPrev).isEnabled());
        assertFalse(pick.findViewById(R.id.gpspickmain_btnNext).isEnabled());

        // Automatic picking needs the compass: without one it is refused with a message.
        pick.findViewById(R.id.gpspickmain_btnAr).performClick();
        assertEquals(pick.getString(R.string.checkavailfunc_sensorAr), lastToast());
        assertEquals(null, shadowOf(pick).getNextStartedActivity());

        // Close hands the selection back to MercurioMain.
        pick.findViewById(R.id.gpspickmain_btnthird).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick).getResultCode());
        assertEquals(selection, shadowOf(pick).getResultIntent().getLongExtra("PtDaSelezAr", -1L));
    }
}
