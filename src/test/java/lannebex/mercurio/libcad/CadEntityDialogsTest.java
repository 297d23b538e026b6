/*
 * Checks the dialogs the CAD view opens when the engine calls it back for an entity command:
 * rotate, text, properties, points on a line or arc, area split, the Pregeo rows 4/5 and 7, and
 * the transforms of topographic and GPS points. Each test first taps the command on the menu bar
 * with CadTestSupport.menu, then calls the view's callback itself, then takes the started screen
 * with opened. Most tests type an unreadable or empty value and check that the dialog shows its
 * message and stays open. They then type a valid value, press OK, and read the extras of the
 * result Intent.
 */
package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.alert;
import static lannebex.mercurio.libcad.CadTestSupport.assertClosedWith;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static lannebex.mercurio.libcad.CadTestSupport.menu;
import static lannebex.mercurio.libcad.CadTestSupport.opened;
import static lannebex.mercurio.libcad.CadTestSupport.toast;
import static lannebex.mercurio.libcad.CadTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import lannebex.mercurio.host.ShadowNativeLibGdk0lang;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs "CAD commands": the dialogs the CAD view opens when a menu bar command runs in the engine and
 * the engine calls the view back (the engine stand-in runs no command, so each test makes that call).
 */
@RunWith(RobolectricTestRunner.class)
public class CadEntityDialogsTest {

    /**
     * Reads the Intent the dialog passed to setResult, through Robolectric's shadow, so it gives
     * the extras only after OK has closed the dialog.
     */
    private static Intent result(Activity a) {
        return shadowOf(a).getResultIntent();
    }

    @Test
    public void rotateRefusesAnUnreadableAngleAndReturnsTheAngle() {
        // Tapping the command first puts the view in that command's state; the callback on the
        // next line then opens the dialog as if the engine had answered.
        JDlgMercurioCADView view = menu(65544);
        view.onDlgInsertRotate();
        JDlgRotate dlg = opened(view, JDlgRotate.class);

        // "x" does not parse as a number, so OK is refused with a toast and isFinishing stays
        // false.
        type(dlg, R.id.rotate_editValueAngle, "x");
        click(dlg, R.id.rotate_btnOk);
        assertEquals(dlg.getString(R.string.errorGridSnapInvalidGridFree), toast());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.rotate_editValueAngle, "30");
        click(dlg, R.id.rotate_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        // The default of 0 differs from the expected 6, so a missing extra makes this check fail.
        assertEquals(6, result(dlg).getIntExtra("iRotType", 0));
        assertEquals(30.0, result(dlg).getDoubleExtra("dRotAngle", 0), 1e-9);
    }

    @Test
    public void textNeedsItsSizesAndReturnsOneLinePerRow() {
        JDlgMercurioCADView view = menu(262160);
        // The 10.0 passed first comes back as dTextX in the assertion at the end.
        view.onDlgInsText(10.0, 20.0, 0.0);
        JDlgText dlg = opened(view, JDlgText.class);

        type(dlg, R.id.text_editAlt, "");
        // An empty height is refused with a toast and no alert dialog; the check after it shows
        // the dialog is still open.
        click(dlg, R.id.text_btnOk);
        assertEquals(dlg.getString(R.string.AlertMsgEmptyData), toast());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.text_editAlt, "2");
        // A newline splits the field into two rows, so iNoTexts_Intent must be 2, one text per
        // row.
        type(dlg, R.id.text_editText, "first\nsecond");
        click(dlg, R.id.text_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertEquals(2, result(dlg).getIntExtra("iNoTexts_Intent", 0));
        assertEquals(10.0, result(dlg).getDoubleExtra("dTextX", 0), 0);
    }

    @Test
    public void propertiesNeedALineTypeScale() {
        JDlgMercurioCADView view = menu(65545);
        // An empty id array still opens the dialog, so only the scale field decides whether OK
        // closes it.
        view.onDlgSetProperty(new int[0]);
        JDlgCADProperty dlg = opened(view, JDlgCADProperty.class);

        type(dlg, R.id.property_editScaleFact, "");
        click(dlg, R.id.property_btnOk);
        assertEquals(dlg.getString(R.string.AlertMsgEmptyData), toast());

        type(dlg, R.id.property_editScaleFact, "1");
        click(dlg, R.id.property_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void pointsOnLineRefuseAnUnreadableDistanceAndKeepBothEndFlags() {
        JDlgMercurioCADView view = menu(262147);
        // These flags and the distance 5.0 are the dialog's starting values; the test changes only
        // the distance field.
        view.onDlgPtLinArc(5.0, false, false, true, false, 0, 1, "P");
        JDlgPtLinArc dlg = opened(view, JDlgPtLinArc.class);

        type(dlg, R.id.ptlinarc_editDistPt, "x");
        click(dlg, R.id.ptlinarc_btnOk);
        assertEquals(dlg.getString(R.string.errorGridSnapInvalidGridFree), toast());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.ptlinarc_editDistPt, "5");
        click(dlg, R.id.ptlinarc_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        // Each default is the opposite of the expected value (false for begin, true for end), so
        // an extra that is missing fails the check.
        assertTrue(result(dlg).getBooleanExtra("bIntentPtAtBegin", false));
        assertFalse(result(dlg).getBooleanExtra("bIntentPtAtEnd", true));
    }

    @Test
    public void areaSplitByRatioComputesThePartFromTheTotal() {
        JDlgMercurioCADView view = menu(262159);
        // The total 1200.0 and the ratio 0.25 are what the dialog uses to compute the part on OK.
        view.onDlgFrazArea(1200.0, 0.25, 0, 0, 0, false, false, false, false);
        JDlgFrazArea dlg = opened(view, JDlgFrazArea.class);

        type(dlg, R.id.frazarea_editAreaRapp, "x");
        click(dlg, R.id.frazarea_btnOk);
        // An unreadable ratio shows the measure-unit message as a toast, not the grid message the
        // other dialogs use.
        assertEquals(dlg.getString(R.string.MeasUnitValidValue), toast());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.frazarea_editAreaRapp, "0.25");
        click(dlg, R.id.frazarea_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        // The part is total times ratio: 1200 × 0.25 = 300.
        assertEquals(300.0, result(dlg).getDoubleExtra("dIntentAreaFraz", 0), 1e-9);
    }

    @Test
    public void rows45NeedANameForADistanceRow() {
        // The language flag is set before the CAD view is opened, so the view is built with it.
        ShadowNativeLibGdk0lang.setLanguageIta(true);   // the Pregeo commands
        JDlgMercurioCADView view = menu(262161);
        view.onDlgInputDatiRighe45();
        JDlgRig45 dlg = opened(view, JDlgRig45.class);

        // Choosing the distance row makes the name required, and an empty name brings an alert
        // dialog instead of a toast.
        click(dlg, R.id.rig45_radDis);
        type(dlg, R.id.rig45_edtNom, "");
        click(dlg, R.id.rig45_btnOk);
        assertEquals(dlg.getString(R.string.errorRig45Dis), alert());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.rig45_edtNom, "A1");
        click(dlg, R.id.rig45_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        // The typed name comes back unchanged as sIntentNome.
        assertEquals("A1", result(dlg).getStringExtra("sIntentNome"));
    }

    @Test
    public void row7ToleranceFollowsNominalOrRealSurface() {
        ShadowNativeLibGdk0lang.setLanguageIta(true);
        JDlgMercurioCADView view = menu(262162);
        // 1030.0 and 1000.0 are the two surfaces compared below, so the difference under test is
        // 30.
        view.onDlgInputDatiRighe7("12", "", 1030.0, false, 1000.0, 0);
        JDlgRig7 dlg = opened(view, JDlgRig7.class);
        // The verdict label is kept and read again after each radio change, because the dialog
        // rewrites its text in place.
        TextView test = dlg.findViewById(R.id.rig7_txtTestTollVal);

        type(dlg, R.id.rig7_edtSupCat, "1000");
        // Choosing Real and then Nominal makes the dialog switch to nominal after the typed 1000
        // is in place, so the tolerance is computed from it.
        click(dlg, R.id.rig7_radSupReal);
        click(dlg, R.id.rig7_radSupNom);
        // Nominal: 5% of 1000 = 50, so 1030 is within 950..1050.
        assertEquals("1050", ((TextView) dlg.findViewById(R.id.rig7_edtMaxToll)).getText().toString());
        assertEquals(dlg.getString(R.string.rig7_lblTestTollSi), test.getText().toString());

        click(dlg, R.id.rig7_radSupReal);
        // Real: (1000/1000 + sqrt(1000)) / 3 = 10.9, so a 30 difference is out of tolerance.
        assertEquals(dlg.getString(R.string.rig7_lblTestTollNo), test.getText().toString());

        // Real is still chosen when OK is pressed, so bIntentReal must come back true.
        click(dlg, R.id.rig7_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertTrue(result(dlg).getBooleanExtra("bIntentReal", false));
    }

    @Test
    public void row7NoteIsReturned() {
        ShadowNativeLibGdk0lang.setLanguageIta(true);
        JDlgMercurioCADView view = menu(262162);
        view.onDlgInputDatiRighe7Note();
        JDlgRig7Note dlg = opened(view, JDlgRig7Note.class);

        type(dlg, R.id.rig7note_edtNote, "fence");
        click(dlg, R.id.rig7note_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertEquals("fence", result(dlg).getStringExtra("sIntentNote"));
    }

    @Test
    public void row7TypeMapsTheEngineLettersBothWays() {
        ShadowNativeLibGdk0lang.setLanguageIta(true);
        JDlgMercurioCADView view = menu(262162);
        // The two engine letters 'R' and 'P' set the starting choices, and the test presses OK
        // without changing them.
        view.onDlgTypeRiga7('R', 'P', 2, 3);
        JDlgRig7Type dlg = opened(view, JDlgRig7Type.class);

        click(dlg, R.id.rig7type_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        // With no change, the second letter comes back as iIntentLt and the first as iIntentCol;
        // the default ' ' makes a missing extra fail.
        assertEquals('P', result(dlg).getCharExtra("iIntentLt", ' '));
        assertEquals('R', result(dlg).getCharExtra("iIntentCol", ' '));
    }

    @Test
    public void transformTopographicPointsNeedThePrismHeight() {
        JDlgMercurioCADView view = menu(1048592);
        // The 3 passed here is the count that must come back as iIntentTrasfTopogNuEntSel.
        view.onDlgOpzTrasfPtTopog(0L, 0, 3, true);
        JCADOpzTrasfPtTopog dlg = opened(view, JCADOpzTrasfPtTopog.class);

        type(dlg, R.id.trasfPtTopog_editAltPri, "");
        click(dlg, R.id.trasfPtTopog_btnOk);
        assertEquals(dlg.getString(R.string.AlertMsgEmptyData), toast());
        assertFalse(dlg.isFinishing());

        type(dlg, R.id.trasfPtTopog_editAltPri, "1.5");
        // The two other numeric fields get 0, so every field holds a number when OK is pressed and
        // only the height is under test.
        type(dlg, R.id.trasfPtTopog_editArrDis, "0");
        type(dlg, R.id.trasfPtTopog_editArrAng, "0");
        click(dlg, R.id.trasfPtTopog_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertEquals(1.5, result(dlg).getDoubleExtra("dIntentTrasfTopogAltPri", 0), 1e-9);
        assertEquals(3, result(dlg).getIntExtra("iIntentTrasfTopogNuEntSel", 0));
    }

    @Test
    public void transformGpsPointsNeedTheAntennaHeight() {
        JDlgMercurioCADView view = menu(1048594);
        // The last argument, 2, is the count passed in; the test checks only the antenna height.
        view.onDlgOpzTrasfPtGps(0L, 0, 2);
        JCADOpzTrasfPtGps dlg = opened(view, JCADOpzTrasfPtGps.class);

        type(dlg, R.id.trasfPtGps_editAltAnt, "");
        click(dlg, R.id.trasfPtGps_btnOk);
        assertEquals(dlg.getString(R.string.AlertMsgEmptyData), toast());

        type(dlg, R.id.trasfPtGps_editAltAnt, "2");
        click(dlg, R.id.trasfPtGps_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        // The typed "2" comes back as the double 2.0.
        assertEquals(2.0, result(dlg).getDoubleExtra("dIntentTrasfGpsAltAnt", 0), 1e-9);
    }
}
