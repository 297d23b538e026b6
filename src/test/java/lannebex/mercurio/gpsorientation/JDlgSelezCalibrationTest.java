/*
 * Runs the calibration choice that follows a new group and checks what each button does in the
 * native library: the group's conversion handle, the library's conversion count and the
 * conversion's horizontal and vertical kinds. Each test gets its group through newGroup or
 * straight from the library, opens JDlgSelezCalibration on an intent and reads its result through
 * Robolectric shadows.
 */
package lannebex.mercurio.gpsorientation;

import static lannebex.mercurio.gpsbase.GpsbaseTestSupport.openGpsJob;
import static lannebex.mercurio.gpsorientation.GpsOrientationTestSupport.*;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job "calibration selection": after a new group MercurioMain asks how the group converts coordinates. */
@RunWith(RobolectricTestRunner.class)
public class JDlgSelezCalibrationTest {

    @Test
    public void utmGivesTheGroupAMapConversionWhileTheBaseChoiceWaitsForBaseCoordinates() throws Exception {
        MercurioMain main = openGpsJob();
        ShadowActivity.IntentForResult sel = newGroup(main);
        long lib = NativeLibGmw8flce.GetLibGps();
        long grp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(lib);

        JDlgSelezCalibration dlg = open(JDlgSelezCalibration.class, sel.intent);
        // A new group has no base coordinates yet, so the base button starts disabled.
        assertFalse(dlg.findViewById(R.id.selezcalibr_btnBase).isEnabled());
        // Clicked anyway, the base button must neither close the dialog nor create a conversion,
        // so the count stays 0.
        dlg.findViewById(R.id.selezcalibr_btnBase).performClick();
        assertFalse(dlg.isFinishing());
        assertEquals(0, NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lib));

        dlg.findViewById(R.id.selezcalibr_btnUtm).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        assertTrue(shadowOf(dlg).getResultIntent().getBooleanExtra("bStaz", false));
        long cc = NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp);
        // UTM creates the library's first conversion, at index 0, and makes it the group's
        // conversion.
        assertEquals(NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(lib, 0), cc);
        assertEquals(NativeLibGc2cogr.PrHorizKind.eMappaPrHoriz.code, NativeLibGc2cogr.ConvCoord_GetTpProiezOr(cc));
        assertEquals(NativeLibGc2cogr.PrVertKind.eEllissoidePrVert.code, NativeLibGc2cogr.ConvCoord_GetTpProiezVr(cc));
        // Handing the result back lets MercurioMain finish its own handling of the group; idle
        // runs what it queues.
        shadowOf(main).receiveResult(sel.intent, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());
        idle();
    }

    @Test
    public void aCancelledWizardLeavesTheGroupWithoutConversion() throws Exception {
        MercurioMain main = openGpsJob();
        ShadowActivity.IntentForResult sel = newGroup(main);
        long lib = NativeLibGmw8flce.GetLibGps();
        long grp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(lib);

        JDlgSelezCalibration dlg = open(JDlgSelezCalibration.class, sel.intent);
        dlg.findViewById(R.id.selezcalibr_btnWizard).performClick();
        ShadowActivity.IntentForResult wiz = shadowOf(dlg).getNextStartedActivityForResult();
        assertEquals(JDlgUserCalibrationMain.class.getName(), wiz.intent.getComponent().getClassName());
        // The wizard gets the group's new conversion handle under pConvCoordUsed, and the library
        // then holds exactly that one conversion.
        assertEquals(NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp), wiz.intent.getLongExtra("pConvCoordUsed", 0));
        assertEquals(1, NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lib));

        // A cancelled wizard undoes the conversion: the group's handle goes back to 0 and so does
        // the library count, while the choice stays open for another button.
        shadowOf(dlg).receiveResult(wiz.intent, Activity.RESULT_CANCELED, null);
        assertFalse(dlg.isFinishing());
        assertEquals(0, NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp));
        assertEquals(0, NativeLibGmw3dtgp.LibGpsListCC_GetNuArConvCo(lib));
    }

    @Test
    public void anExistingConversionIsChosenFromTheListInSelectMode() throws Exception {
        // No job is opened here; the conversion is made in the library before the group, so the
        // list opened later shows it as row 0.
        setUpHost();
        long lib = NativeLibGmw8flce.GetLibGps();
        long cc = NativeLibGmw3dtgp.LibGpsListCC_GetConvCoAt(lib, NativeLibGmw3dtgp.LibGpsListCC_AddConvCo(lib));
        long grp = NativeLibGmw3dtgp.LibGps_AddGrp(lib, false);
        JDlgSelezCalibration dlg = open(JDlgSelezCalibration.class,
                new Intent(RuntimeEnvironment.getApplication(), JDlgSelezCalibration.class));
        dlg.findViewById(R.id.selezcalibr_btnExistPro).performClick();
        ShadowActivity.IntentForResult open = shadowOf(dlg).getNextStartedActivityForResult();
        // 151 is the request code under which the choice waits for the chosen conversion.
        assertEquals(151, open.requestCode);

        // Select mode: only choosing or cancelling; OK waits for a row.
        JDlgSelezConvCoord list = open(JDlgSelezConvCoord.class, open.intent);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.selConvCoord_btnAdd).getVisibility());
        assertFalse(list.findViewById(R.id.selConvCoord_btnOk).isEnabled());
        ListView rows = list.findViewById(R.id.selConvCoord_listConvCoord);
        // Clicking the first row's view selects it, which enables OK; the result carries the
        // chosen handle under bSelConvCo.
        rows.getAdapter().getView(0, null, rows).performClick();
        list.findViewById(R.id.selConvCoord_btnOk).performClick();
        assertEquals(cc, shadowOf(list).getResultIntent().getLongExtra("bSelConvCo", 0));

        shadowOf(dlg).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // With the chosen handle delivered, the choice closes and assigns that conversion to the
        // group.
        assertTrue(dlg.isFinishing());
        assertEquals(cc, NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp));
    }
}
