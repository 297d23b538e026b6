package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg1;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Scan section (grid Scan > ScanSez of a motorised total-station job): JDlgScanSez_Pg1 with the handles MercurioMain.startScanSez makes. */
@RunWith(RobolectricTestRunner.class)
public class ScanSectionJobTest {

    @Test
    public void scanSectionGoesOnAndAsksBeforeCancelling() throws Exception {
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanSez);
        Intent start = next(main, JDlgScanSez_Pg1.class);
        assertTrue(start.hasExtra("pScanSezOpz") && start.hasExtra("pCalcLinePicc"));
        JDlgScanSez_Pg1 pg1 = open(JDlgScanSez_Pg1.class, start);

        pg1.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        assertTrue(next(pg1, JDlgScanSez_Pg2.class).hasExtra("pCalcSezioni"));

        pg1.findViewById(R.id.acqtoposcansezwiz_btnCancel).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.ToastCancelProcedure_Msg), shadowOf(ask).getMessage().toString());
        assertFalse(pg1.isFinishing());
    }
}
