/*
 * Walks the calibration wizard reached from the calibration choice after a new group, page by
 * page. It checks which fragment is current, the alert each page shows when its input is missing,
 * and what the finished wizard writes into the group's conversion. The wizard works on the
 * conversion handle it receives, read through its convCoordHandle field, and its result is handed
 * back to the choice by hand. A second test rebuilds the wizard midway to check that it resumes on
 * the same page.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job "user calibration": after a new group (MercurioMain's Grp cell), the calibration choice opens the wizard on the group's new conversion. */
@RunWith(RobolectricTestRunner.class)
public class JDlgUserCalibrationMainTest {

    /**
     * Idled so that queued work, such as the page change, has run before any assertion.
     */
    private static void forward(JDlgUserCalibrationMain wiz) {
        wiz.findViewById(R.id.calibr_btnNext).performClick();
        idle();
    }

    @Test
    public void eachPageRefusesWhatItMissesAndTheEndSavesTheConversion() throws Exception {
        MercurioMain main = openGpsJob();
        ShadowActivity.IntentForResult choice = newGroup(main);
        long grp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(NativeLibGmw8flce.GetLibGps());
        JDlgSelezCalibration sel = open(JDlgSelezCalibration.class, choice.intent);
        sel.findViewById(R.id.selezcalibr_btnWizard).performClick();
        ShadowActivity.IntentForResult open = shadowOf(sel).getNextStartedActivityForResult();
        assertEquals(JDlgUserCalibrationMain.class.getName(), open.intent.getComponent().getClassName());
        JDlgUserCalibrationMain wiz = open(JDlgUserCalibrationMain.class, open.intent);
        // The wizard edits the same conversion the group already holds; every later check reads it
        // through this handle.
        long cc = wiz.convCoordHandle;
        assertEquals(NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp), cc);

        // Page 0: a name is required; a file can be read only from here.
        assertTrue(wiz.currentFragment instanceof ProiezOpzFragment);
        assertEquals(View.VISIBLE, wiz.findViewById(R.id.calibr_btnFromFile).getVisibility());
        forward(wiz);
        // Refused pages show an alert and stay current.
        assertEquals(str(R.string.ProiezOpz_alertNoName), lastAlert());
        assertTrue(wiz.currentFragment instanceof ProiezOpzFragment);
        ((EditText) wiz.findViewById(R.id.proiezopz_edtNomePun)).setText("Cal1");
        forward(wiz);
        // Leaving the first page writes the name into the conversion at once.
        assertEquals("Cal1", NativeLibGc2cogr.ConvCoord_GetNameConvCoord(cc));

        // Without a base datum transformation the horizontal choice follows: a map projection
        // needs a projection, so the local plane calculation is taken.
        assertTrue(wiz.currentFragment instanceof ProjectionSelectFragment);
        assertEquals(View.INVISIBLE, wiz.findViewById(R.id.calibr_btnFromFile).getVisibility());
        forward(wiz);
        assertEquals(str(R.string.OrizSelect_alertNoProj), lastAlert());
        ((Spinner) wiz.findViewById(R.id.proiezOriz_cmbMode)).setSelection(2);
        // idle lets the spinner's selection listener run before Next reads the choice.
        idle();
        forward(wiz);

        // Vertical: a geoid needs a geoid file, so ellipsoid heights are taken.
        assertTrue(wiz.currentFragment instanceof VerticalProjectionFragment);
        forward(wiz);
        // Same refusal pattern as the horizontal page: an alert and no page change.
        assertEquals(str(R.string.VertSelect_alertNoGeoids), lastAlert());
        ((Spinner) wiz.findViewById(R.id.proiezVert_cmbMode)).setSelection(3);
        idle();
        forward(wiz);

        // The local plane is calculated on its page; ellipsoid heights need no page; then saving.
        assertTrue(wiz.currentFragment instanceof LocalOrizCalcFragment);
        // The local plane page accepts Next with no input in this setup.
        forward(wiz);
        assertTrue(wiz.currentFragment instanceof CalibrationSaveOriFragment);
        // On the save page Next carries the confirm label and finishes the wizard.
        assertEquals(str(R.string.Calibr_btnConf), ((TextView) wiz.findViewById(R.id.calibr_btnNext)).getText().toString());
        forward(wiz);
        assertTrue(wiz.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wiz).getResultCode());
        // Choice 2 on the horizontal page ended as a local calculation, and choice 3 on the
        // vertical page as ellipsoid heights.
        assertEquals(NativeLibGc2cogr.PrHorizKind.eCalcoloPrHoriz.code, NativeLibGc2cogr.ConvCoord_GetTpProiezOr(cc));
        assertEquals(NativeLibGc2cogr.PrVertKind.eEllissoidePrVert.code, NativeLibGc2cogr.ConvCoord_GetTpProiezVr(cc));

        // The choice closes OK only when the wizard's OK reaches it; the group keeps the
        // conversion the wizard edited.
        shadowOf(sel).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        assertEquals(cc, NativeLibGmw3dtgp.GrpGps_GetConvCoord(grp));
    }

    @Test
    public void aWizardRecreatedOnAMiddlePageGoesOnFromThatPage() throws Exception {
        MercurioMain main = openGpsJob();
        ShadowActivity.IntentForResult choice = newGroup(main);
        JDlgSelezCalibration sel = open(JDlgSelezCalibration.class, choice.intent);
        sel.findViewById(R.id.selezcalibr_btnWizard).performClick();
        ShadowActivity.IntentForResult open = shadowOf(sel).getNextStartedActivityForResult();
        // A controller is kept so the same wizard can be recreated later.
        ActivityController<JDlgUserCalibrationMain> screen = Robolectric.buildActivity(JDlgUserCalibrationMain.class, open.intent).setup();
        idle();
        JDlgUserCalibrationMain wiz = screen.get();
        ((EditText) wiz.findViewById(R.id.proiezopz_edtNomePun)).setText("Cal1");
        forward(wiz);
        assertTrue(wiz.currentFragment instanceof ProjectionSelectFragment);

        // Turning the device rebuilds the wizard on the same page; Next goes on to the next page.
        wiz = screen.recreate().get();
        // idle runs the work queued by the rebuild before the spinner is set.
        idle();
        ((Spinner) wiz.findViewById(R.id.proiezOriz_cmbMode)).setSelection(2);
        idle();
        forward(wiz);
        // Next after the rebuild moves one page on; it must not finish the wizard or restart it
        // from the first page.
        assertFalse(wiz.isFinishing());
        assertTrue(wiz.currentFragment instanceof VerticalProjectionFragment);
    }
}
