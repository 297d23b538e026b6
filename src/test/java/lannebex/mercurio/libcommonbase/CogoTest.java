/*
 * Drives the three COGO screens from the Calculate menu of a GPS job and checks their result lists
 * against values that follow from the archive points. Each test taps a menu cell on MercurioMain,
 * opens the screen from the Intent that next returns, and switches tabs through the TabHost by
 * their title strings. The point-based screens get archive points handed back as if the point tree
 * had returned them. The results helper reads each row of a results ListView through its adapter,
 * so the expected arrays follow the adapter's row order.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Calculate > COGO angle, inverse point-point and triangle, as MercurioMain starts them on a GPS
 * job with the archive points P1 (100, 200, 10), P2 (130, 240, 12) and P3 (160, 200, 11).
 */
@RunWith(RobolectricTestRunner.class)
public class CogoTest {

    private MercurioMain main;

    /**
     * Runs before each test, so every test starts on a fresh GPS job with Calculate already
     * tapped; openPoints and the triangle test then tap only their own cell.
     */
    @Before
    public void gpsJob() throws Exception {
        main = GpsbaseTestSupport.openGpsJob();
        tap(main, R.string.MainMenu_Calculate);
    }

    /** Picks each point from the archive into its row, as JDlgSelPunTree hands the choice back. */
    private static void pick(CogoAngleActivity dlg, long... points) {
        ListView list = dlg.findViewById(R.id.cogoangle_pagepnt_listview);
        // Rows alternate a title row and a data row, so the data row of point i is child 2i+1;
        // populateItems is run again before each pick so getChildAt finds laid-out children.
        for (int i = 0; i < points.length; i++) {
            shadowOf(list).populateItems();
            list.getChildAt(2 * i + 1).findViewById(R.id.row_cogoangle_pagepnt_imgSel).performClick();
            // The select icon starts the point tree for a result, and that request Intent is then
            // the key that receiveResult answers.
            Intent tree = shadowOf(dlg).getNextStartedActivityForResult().intent;
            assertEquals(JDlgSelPunTree.class.getName(), tree.getComponent().getClassName());
            // The chosen point goes back under pEgnSel as the handle that archivePoints returned.
            shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", points[i]));
        }
    }

    /** The values of a results list, in order. */
    private static String[] results(Activity dlg, int list, int value) {
        Adapter rows = ((ListView) dlg.findViewById(list)).getAdapter();
        String[] values = new String[rows.getCount()];
        for (int i = 0; i < values.length; i++)
            values[i] = ((TextView) rows.getView(i, null, null).findViewById(value)).getText().toString().trim();
        return values;
    }

    private <T extends CogoAngleActivity> T openPoints(int cell, Class<T> cls) {
        tap(main, cell);
        T dlg = open(cls, next(main, cls));
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.selplane_TabPnt));
        return dlg;
    }

    @Test
    public void angleAtTheMiddleOfThreeArchivePoints() {
        long[] points = archivePoints();
        JDlgCOGOAngle dlg = openPoints(R.string.MainMenu_CogoAngle, JDlgCOGOAngle.class);
        assertEquals(6, ((ListView) dlg.findViewById(R.id.cogoangle_pagepnt_listview)).getAdapter().getCount());   // a title row and a data row per point
        // Vertex P2 is picked second. From P2, P1 lies 40 south and 30 west, at azimuth 200 +
        // 40.9666 = 240.9666 gon, and P3 lies 40 south and 30 east, at 200 − 40.9666 = 159.0334;
        // both are 50.000 away. The left and right angles, 81.9331 and 318.0669, add up to 400
        // gon.
        pick(dlg, points);
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.cogoangle_tabResults));
        // start, vertex, end; left, right, 200 - left (gon); distance and azimuth to start and to end
        assertArrayEquals(new String[] {"P1", "P2", "P3", "81.9331", "318.0669", "118.0669", "50.000", "240.9666", "50.000", "159.0334"},
                results(dlg, R.id.cogoangle_pageres_listview, R.id.row_cogoangle_item_txtValue));
    }

    @Test
    public void inverseFromP1ToP2AndNoMeasureWithoutAGpsGroup() {
        long[] points = archivePoints();
        JDlgCOGOInversePtPt dlg = openPoints(R.string.MainMenu_CogoInversePtPt, JDlgCOGOInversePtPt.class);
        ListView list = dlg.findViewById(R.id.cogoangle_pagepnt_listview);
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Measure on the first data row needs a GPS group; this job has none, so it only toasts.
        list.getChildAt(1).findViewById(R.id.row_cogoangle_pagepnt_imgMis).performClick();
        assertEquals(str(R.string.ToastMsgNoGrpForMeas), lastToast());

        // P1 to P2 is 40 north, 30 east and 2 up. That gives a horizontal distance of sqrt(30² +
        // 40²) = 50, an azimuth of atan(30/40) = 40.9666 gon, a slope of 2/50 = 4 % and a slope
        // distance of sqrt(50² + 2²) ≈ 50.040.
        pick(dlg, points[0], points[1]);
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.cogoangle_tabResults));
        // from, to, azimuth, horizontal distance, delta north, east, height, slope, slope distance
        assertArrayEquals(new String[] {"P1", "P2", "40.9666", "50.000", "40.000", "30.000", "2.000", "4.000  %", "50.040"},
                results(dlg, R.id.cogoangle_pageres_listview, R.id.row_cogoangle_item_txtValue));
    }

    @Test
    public void triangleFromThreeSidesAndTheErrorMarkerWithoutThem() {
        tap(main, R.string.MainMenu_CogoTriangle);
        JDlgCOGOTriangle dlg = open(JDlgCOGOTriangle.class, next(main, JDlgCOGOTriangle.class));
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(str(R.string.cogotriangle_TabType));
        assertNotNull(dlg.findViewById(R.id.cogotriangle_pagetype_spnType));
        tabs.setCurrentTabByTag(str(R.string.cogoangle_tabResults));
        // With no sides typed, the results tab shows the error label instead of a solution.
        assertEquals("no sides given", View.VISIBLE, dlg.findViewById(R.id.cogotriangle_pageres_lblerr).getVisibility());

        tabs.setCurrentTabByTag(str(R.string.cogotriangle_TabType));      // side-side-side, the first case
        int[] sides = {R.id.cogotriangle_pagetype_edtDist1, R.id.cogotriangle_pagetype_edtDist2, R.id.cogotriangle_pagetype_edtDist3};
        // Sides 3, 4 and 5 make a right triangle. The angle opposite 5 is 100 gon, the angle
        // opposite 3 is asin(3/5) = 40.9666 gon and the third is 200 − 100 − 40.9666 = 59.0334;
        // the perimeter is 12 and the area is 3·4/2 = 6.
        for (int i = 0; i < sides.length; i++) ((EditText) dlg.findViewById(sides[i])).setText(String.valueOf(i + 3));
        tabs.setCurrentTabByTag(str(R.string.cogoangle_tabResults));
        assertEquals(View.GONE, dlg.findViewById(R.id.cogotriangle_pageres_lblerr).getVisibility());
        // sides a, b, c; angles A, B, C (gon); perimeter; area
        assertArrayEquals(new String[] {"3.000", "4.000", "5.000", "40.9666", "59.0334", "100.0000", "12.000", "6.000"},
                results(dlg, R.id.cogotriangle_pageres_listview, R.id.row_cogotriangle_item_txtValue));
    }

    @Test
    public void aRotatedAngleReopensItsResults() {
        tap(main, R.string.MainMenu_CogoAngle);
        // Nothing is asserted here beyond what rotateOn itself checks when it rebuilds the screen
        // on the results tab.
        rotateOn(JDlgCOGOAngle.class, next(main, JDlgCOGOAngle.class), R.string.cogoangle_tabResults);
    }

    @Test
    public void aRotatedTriangleReopensItsResults() {
        tap(main, R.string.MainMenu_CogoTriangle);
        rotateOn(JDlgCOGOTriangle.class, next(main, JDlgCOGOTriangle.class), R.string.cogoangle_tabResults);
    }
}
