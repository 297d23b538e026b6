/*
 * Checks the input boxes that the CAD view shows as fragments inside itself, not as separate
 * screens: point, number, angle-distance point and the known-points group. Each test taps the menu
 * command, calls the view's callback to show the box, and runs the looper so the fragment becomes
 * visible. refusesEmptyThenCloses then checks that OK with empty fields keeps the box visible with
 * a toast, and that after every field is filled OK hides the box. Visibility is read from the
 * fragment's root view.
 */
package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.menu;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static lannebex.mercurio.libcad.CadTestSupport.idle;
import static lannebex.mercurio.libcad.CadTestSupport.toast;
import static lannebex.mercurio.libcad.CadTestSupport.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs "CAD input boxes": the input fragments of the CAD view that the engine's commands open for
 * a point, a number, an angle-distance point and a group (each test taps the menu bar command,
 * then makes the engine's callback).
 */
@RunWith(RobolectricTestRunner.class)
public class CadInputBoxesTest {

    private static int shown(JDlgMercurioCADView view, int fragmentId) {
        // Finds the fragment by its container id and returns its root view's visibility: VISIBLE
        // while the box is open, GONE once it has closed.
        return view.getFragmentManager().findFragmentById(fragmentId).getView().getVisibility();
    }

    /** An empty field keeps the box open with the program's message; filled in, OK closes it. */
    private static void refusesEmptyThenCloses(JDlgMercurioCADView view, int box, int ok, int... fields) {
        assertEquals(View.VISIBLE, shown(view, box));
        // The box lives in the CAD view, so the clicks and typing go to the view itself and not to
        // another activity.
        click(view, ok);
        assertEquals(view.getString(R.string.AlertMsgEmptyData), toast());
        assertEquals(View.VISIBLE, shown(view, box));
        // Each listed field gets "12", so a field left out of the list keeps the box open and the
        // final check fails.
        for (int field : fields)
            type(view, field, "12");
        click(view, ok);
        idle();
        assertEquals(View.GONE, shown(view, box));
    }

    @Test
    public void pointBox() {
        JDlgMercurioCADView view = menu(262153);
        view.onDlgInsertPnt(true);
        idle();
        refusesEmptyThenCloses(view, R.id.CADInsCoords, R.id.inscoord_Ok,
                R.id.inscoord_editCoord1, R.id.inscoord_editCoord2, R.id.inscoord_editQuo);
    }

    @Test
    public void numberBox() {
        JDlgMercurioCADView view = menu(262150);
        // The callback shows the box; the looper run after it makes the fragment visible before
        // the first check.
        view.onDlgInsertDouble("Radius", 1.7E200, false, false);
        idle();
        refusesEmptyThenCloses(view, R.id.CADInsDouble, R.id.insdouble_Ok, R.id.insdouble_editDouble);
    }

    @Test
    public void angleDistanceBox() {
        JDlgMercurioCADView view = menu(262158);
        view.onDlgPtAngDist(1.7E200, 1.7E200, 1.7E200, "");
        idle();
        refusesEmptyThenCloses(view, R.id.CADInsPtAngDist, R.id.insptangdist_Ok,
                R.id.insptangdist_editDist1, R.id.insptangdist_editAngDir, R.id.insptangdist_editQuo);
    }

    @Test
    public void knownPointsGroupBoxClosesOnOk() {
        JDlgMercurioCADView view = menu(1048595);
        view.onDlgOpzTrasfPtNoti(0L, 0, 1);
        idle();
        assertEquals(View.VISIBLE, shown(view, R.id.CADOpzTrasfPtNoti));
        click(view, R.id.opztrafptnoti_Ok);
        // This box has no field to fill, so one OK hides it.
        assertEquals(View.GONE, shown(view, R.id.CADOpzTrasfPtNoti));
    }
}
