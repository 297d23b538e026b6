package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Opz;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Piano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scan area (grid Scan > ScanArea of a motorised total-station job): the steps must be positive before the plane step opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanAreaJobTest {

    @Test
    public void scanAreaRefusesAZeroStep() throws Exception {
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanArea);
        JDlgScanArea_Opz opz = open(JDlgScanArea_Opz.class, next(main, JDlgScanArea_Opz.class));
        ((GEditMultiType) opz.findViewById(R.id.acqtoposcanareaopz_edtHoriz)).setText("0");
        opz.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        idle();
        assertEquals(str(R.string.toast_nopositive), lastToast());
        assertNull(shadowOf(opz).getNextStartedActivity());

        ((GEditMultiType) opz.findViewById(R.id.acqtoposcanareaopz_edtHoriz)).setText("2");
        opz.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        next(opz, JDlgScanArea_Piano.class);
    }
}
