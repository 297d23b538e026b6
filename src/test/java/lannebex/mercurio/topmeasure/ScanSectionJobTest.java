package lannebex.mercurio.topmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg1;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg2;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;

import lannebex.mercurio.host.ProgramServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Scan section (grid ScanSez): started with the handles MercurioMain.startScanSez passes. */
@RunWith(RobolectricTestRunner.class)
public class ScanSectionJobTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void scanSectionGoesOnAndAsksBeforeCancelling() {
        Intent start = new Intent()
                .putExtra("pScanSezOpz", NativeLibGmw4uclc.CScanSezOption_Create())
                .putExtra("pCalcLinePicc", NativeLibGmw4uclc.CCalcLinePiccTop_Create());
        JDlgScanSez_Pg1 pg1 = Robolectric.buildActivity(JDlgScanSez_Pg1.class, start).setup().get();

        pg1.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        Intent next = shadowOf(pg1).getNextStartedActivity();
        assertEquals(JDlgScanSez_Pg2.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("pCalcSezioni"));

        pg1.findViewById(R.id.acqtoposcansezwiz_btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pg1.getString(R.string.ToastCancelProcedure_Msg), shadowOf(ask).getMessage().toString());
        assertFalse(pg1.isFinishing());
    }
}
