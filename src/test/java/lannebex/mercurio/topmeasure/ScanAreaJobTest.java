/*
 * One Robolectric test drives the scan area wizard of a total-station job. It goes from the grid
 * cells Scan > ScanArea through the options step, the plane step and the rectangle step to the
 * scan. The options step refuses a zero step with a toast. The plane step enables Next only once
 * three points from the current station are picked. Both later steps are then recreated as on
 * rotation, and the test checks what each keeps.
 */
package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Opz;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Piano;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Rett;
import lannebex.mercurio.topmeasure.scan.JDlgScanArea_Scan;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scan area (grid Scan > ScanArea of a motorised total-station job): the steps must be positive before the plane step opens; three points lead past it. */
@RunWith(RobolectricTestRunner.class)
public class ScanAreaJobTest {

    @Test
    public void scanAreaRefusesAZeroStepThenGoesPastItsPlaneWithThreePoints() throws Exception {
        // The shadow's capability flags are set before the job opens, so the job and its grid are
        // built with them.
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false, true);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanArea);
        JDlgScanArea_Opz opz = open(JDlgScanArea_Opz.class, next(main, JDlgScanArea_Opz.class));
        ((GEditMultiType) opz.findViewById(R.id.acqtoposcanareaopz_edtHoriz)).setText("0");
        // A horizontal step of "0" is refused: a toast, and no next step started.
        opz.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        idle();
        assertEquals(str(R.string.toast_nopositive), lastToast());
        assertNull(shadowOf(opz).getNextStartedActivity());

        ((GEditMultiType) opz.findViewById(R.id.acqtoposcanareaopz_edtHoriz)).setText("2");
        // With the step at "2", Next opens the plane step.
        opz.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        JDlgScanArea_Piano plane = open(JDlgScanArea_Piano.class, next(opz, JDlgScanArea_Piano.class));

        // The plane's three points, each picked in the point tree among the station's measured points.
        long cmp = NativeLibGmw8flce.GetLibCmp();
        // The points are added from the current station, so they are among that station's measured
        // points.
        long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp);
        int[] select = {R.id.acqtoposcanareapiano_btnSel_A, R.id.acqtoposcanareapiano_btnSel_B, R.id.acqtoposcanareapiano_btnSel_C};
        View next = plane.findViewById(R.id.acqtoposcansezwiz_btnNext);
        // Next stays disabled until the third point is in; each point is added to the station,
        // given its own data and handed back as the tree's choice under pEgnSel.
        for (int i = 0; i < 3; i++) {
            assertFalse(next.isEnabled());
            long point = NativeLibGmw3dtlc.LibCmp_AddPunFromSta(cmp, sta, true);
            NativeLibGmw3dtlc.Pun_SetDtIntAng(point, 20 + i, 95, 100 * i);
            assertTrue(plane.findViewById(select[i]).isEnabled());
            plane.findViewById(select[i]).performClick();
            Intent tree = next(plane, JDlgSelPunTree.class);
            shadowOf(plane).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", point));
        }
        assertTrue(next.isEnabled());
        // The last points offered are the current station's.
        plane.findViewById(R.id.acqtoposcanareapiano_btnLastPnt_A).performClick();
        // The last-points list is started with the current station's handle under pCurSta.
        assertEquals(sta, next(plane, JDlgPFCLastPnts.class).getLongExtra("pCurSta", 0));
        next.performClick();
        Intent rect = next(plane, JDlgScanArea_Rett.class);
        // The third point was given 100 * 2 = 200, and 200.0 comes back as the horizontal value of
        // vMeasures[2].
        assertEquals(200.0, NativeLibGmw4uclc.CPosizDaFare_Meas_GetOriz(rect.getLongArrayExtra("vMeasures")[2]), 0);

        // Rotated, the plane keeps the handles the first step gave it (its three points, Next on) and the
        // rectangle keeps them and the calculation: with corner A read again, its Next hands that on to the scan.
        Intent planeStart = new Intent(opz, JDlgScanArea_Piano.class).putExtra("vMeasures", rect.getLongArrayExtra("vMeasures"));
        // A plane step built from an Intent carrying only vMeasures, then recreated, must still
        // have Next enabled.
        JDlgScanArea_Piano turned = Robolectric.buildActivity(JDlgScanArea_Piano.class, planeStart).setup().recreate().get();
        assertTrue(turned.findViewById(R.id.acqtoposcansezwiz_btnNext).isEnabled());
        JDlgScanArea_Rett rett = Robolectric.buildActivity(JDlgScanArea_Rett.class, rect).setup().recreate().get();
        // Corner A is read again: after Mis_A, the angles the instrument sends arrive through
        // onEpochChanged.
        rett.findViewById(R.id.acqtoposcanarearett_btnMis_A).performClick();
        IJClientReceiver.EpochData angles = new IJClientReceiver.EpochData();
        angles.status = 2;          // the angles the instrument sends: horizontal, vertical
        angles.altitude = 30;
        angles.longitude = 90;
        rett.onEpochChanged(angles);
        rett.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        // The calculation handle must reach the scan unchanged; the defaults differ (0 and -1), so
        // an absent extra fails the check.
        assertEquals(rect.getLongExtra("pCalcScanArea", 0), next(rett, JDlgScanArea_Scan.class).getLongExtra("pCalcScanArea", -1));
    }
}
