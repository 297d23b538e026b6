/*
 * Checks the CAD view's inquiry dialogs: coordinates for each kind of entity, distance with slope,
 * area, and the distance between two picked points. The first three tests tap the menu command and
 * then call the view's callback themselves, while the point-to-point dialog opens straight from
 * its command. The local helpers read and parse the text of labels and press Back, and pick stands
 * in for the point tree's answer: it catches the Intent the pick button started and delivers a
 * chosen point handle as its result. Expected numbers come from the coordinates each test passes
 * in.
 */
package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.assertClosedWith;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static lannebex.mercurio.libcad.CadTestSupport.idle;
import static lannebex.mercurio.libcad.CadTestSupport.menu;
import static lannebex.mercurio.libcad.CadTestSupport.command;
import static lannebex.mercurio.libcad.CadTestSupport.opened;
import static lannebex.mercurio.libcad.CadTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import lannebex.mercurio.libcommonbase.JDlgSelPunTree;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs "CAD inquiry": coordinates, distance, area and point-to-point distance, from the CAD view's
 * menu bar; the first three come by the engine's callback to the command (made by each test).
 */
@RunWith(RobolectricTestRunner.class)
public class CadInfoDialogsTest {

    /**
     * Casts the view to TextView, so the id must name a text view on the screen.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Parses the label with Double.parseDouble, so the dialog must show a plain number with a dot
     * and no unit; anything else throws NumberFormatException and fails the test.
     */
    private static double number(Activity a, int id) {
        return Double.parseDouble(text(a, id));
    }

    /**
     * Sends a Back key-down to onKeyDown and then runs the looper, so the dialog's closing has
     * happened before the result is checked.
     */
    private static void back(Activity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void coordinatesShowEachKindOfEntityAndBackCloses() {
        JDlgMercurioCADView view = menu(1048588);
        // Back closes this first dialog with RESULT_CANCELED; the dialogs after it are left open,
        // and opened takes each new Intent in turn.
        view.onDlgMostraStaTopog("S1", "base", 0, 0, 0);
        Activity a = opened(view, JDlgShowCoordStation.class);
        assertEquals("S1", text(a, R.id.dlgshowstaz_txtvalName));
        back(a);
        assertClosedWith(a, Activity.RESULT_CANCELED);

        // With a station name given, the point dialog must show the topographic header and the
        // in-station label.
        view.onDlgMostraCoordPun(10, "101", "", "S1", 0, 0, 0);
        a = opened(view, JDlgShowCoordPtDett.class);
        assertEquals(a.getString(R.string.dlgShowPtDett_headerTOP), text(a, R.id.dlgshowptdett_txtHeader));
        assertEquals(a.getString(R.string.dlgShowPtDett_inSta), text(a, R.id.dlgshowptdett_txtlblInSta));

        view.onDlgMostraOriTopog("O1", "", 0, 0, 0);
        assertEquals("O1", text(opened(view, JDlgShowCoordPtOri.class), R.id.dlgshowptori_txtvalName));
        view.onDlgMostraLineeGraf(0, 0, 0, 3, 4, 0, "lines", 5, 0, 0, 5);
        assertEquals("lines", text(opened(view, JDlgShowCoordLine.class), R.id.dlgshowline_txtvalPlane));
        view.onDlgMostraArchiGraf(0, 0, 0, 1, 0, 1, "arcs");
        assertEquals("arcs", text(opened(view, JDlgShowCoordArc.class), R.id.dlgshowarc_txtvalPlane));
        view.onDlgMostraCerchiGraf(0, 0, 0, 1, "circles");
        assertEquals("circles", text(opened(view, JDlgShowCoordCircle.class), R.id.dlgshowcirc_txtvalPlane));
        view.onDlgMostraTestiGraf(0, 0, 0, "label", 1, 0, "texts");
        assertEquals("label", text(opened(view, JDlgShowCoordText.class), R.id.dlgshowtext_txtvalText));
        view.onDlgMostraPolyGraf(0L, "polys");
        assertEquals("polys", text(opened(view, JDlgShowCoordPolyline.class), R.id.dlgshowpoly_txtvalPlane));
        view.onDlgMostraPuntiGraf(0, 0, 0, "G1", "points");
        assertEquals("G1", text(opened(view, JDlgShowCoordPtGraf.class), R.id.dlgshowptgraf_txtvalName));
    }

    @Test
    public void distanceShowsTheSlopeInPercent() {
        JDlgMercurioCADView view = menu(1048589);
        // From (0,0,0) to (30,40,2.5) the horizontal distance is 50 and the rise 2.5, so the slope
        // is 2.5 / 50 = 5%.
        view.onDlgMostraDistanze(0, 0, 0, 30, 40, 2.5, 50.0, 0, 2.5, 50.06);
        JDlgShowDist dlg = opened(view, JDlgShowDist.class);
        assertEquals(5.0, number(dlg, R.id.dlgshowdist_txtvalPend), 1e-6);
    }

    @Test
    public void areaWithNoVerticesClosesOnOk() {
        JDlgMercurioCADView view = menu(1048591);
        // A null handle (0L) gives an area with no vertices, and OK still closes the dialog.
        view.onDlgCalcArea(0L);
        JDlgCalcArea dlg = opened(view, JDlgCalcArea.class);
        click(dlg, R.id.area_btnOk);
        assertEquals(true, dlg.isFinishing());
    }

    @Test
    public void pointToPointDistanceFromTwoPickedPoints() {
        JDlgCalcPntDist dlg = command(1048590, JDlgCalcPntDist.class);

        // Measuring with no station is refused.
        click(dlg, R.id.dlgcalcpntdist_btnMis_A);
        // The refusal comes as a toast before any point is picked.
        assertEquals(dlg.getString(R.string.ToastMsgNoStazForMeas), toast());

        // Two free points are built through the engine API with names A and B and coordinates
        // (0,0,10) and (30,40,12); their handles are what pick hands back.
        long a = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNomCoord(a, "A", "", 0, 0, 10);
        long b = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNomCoord(b, "B", "", 30, 40, 12);
        pick(dlg, R.id.dlgcalcpntdist_btnSel_A, a);
        pick(dlg, R.id.dlgcalcpntdist_btnSel_B, b);

        assertEquals("A", text(dlg, R.id.dlgcalcpntdist_txtvalNomeFrom));
        assertEquals("B", text(dlg, R.id.dlgcalcpntdist_txtvalNomeTo));
        // The horizontal distance is sqrt(30² + 40²) = 50 and the rise is 12 − 10 = 2, so the
        // slope is 2 / 50 = 4%.
        assertEquals(4.0, number(dlg, R.id.dlgcalcpntdist_txtvalPend), 1e-6);
        assertEquals(50.0, number(dlg, R.id.dlgcalcpntdist_txtvalDistOr), 1e-6);
        assertEquals(2.0, number(dlg, R.id.dlgcalcpntdist_txtvalDisl), 1e-6);
        // From A toward B, in gon from north: 100 - atan2(40, 30) in gon, about 40.97 (not 240.97).
        assertEquals(40.9666, number(dlg, R.id.dlgcalcpntdist_txtvalAzimut), 1e-3);
    }

    /** The point tree answers the pick with the chosen point, as JDlgSelPunTree does. */
    private static void pick(JDlgCalcPntDist dlg, int button, long point) {
        click(dlg, button);
        // Takes the Intent the pick button started and checks it targets the point tree, so the
        // result is delivered against that request.
        Intent tree = shadowOf(dlg).getNextStartedActivity();
        assertEquals(JDlgSelPunTree.class.getName(), tree.getComponent().getClassName());
        Intent data = new Intent();
        data.putExtra("pEgnSel", point);
        // Delivers RESULT_OK with the handle under pEgnSel, as the point tree would, and the
        // looper run after it lets the dialog update its labels.
        shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, data);
        idle();
    }
}
