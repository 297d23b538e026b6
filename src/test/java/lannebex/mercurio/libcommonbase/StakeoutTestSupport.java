/*
 * Builds the full path from a stakeout cell to the pick screen for the stakeout tests. stakeOut
 * taps the cell and fills, on its point page, the selection screen the tap started. It feeds that
 * screen's result back to MercurioMain, confirms the options screen that follows and feeds its
 * result back too, and returns the Intent of the pick screen MercurioMain then starts. Pick slots
 * open the point tree and receive a handle under "pEgnSel". The caller must already be on the
 * stakeout page with a group and a connected receiver.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

/**
 * What the stakeout tests share: from MercurioMain's stakeout page, a line P1-P2, an arc from P1
 * through P2 to P3, a plane P1 P2 P3 or a polyline P1 P2 P3 on the archive points of
 * MainTestSupport.archivePoints, defined on its selection screen's point page as a user does, and
 * its options page confirmed: MercurioMain then starts the pick screen.
 */
public final class StakeoutTestSupport {
    /**
     * Private constructor: the class is used only through its static members.
     */
    private StakeoutTestSupport() {}

    /** The stakeout cells of a line, an arc, a plane and a polyline. */
    public static final int[] CELLS = {R.string.MainMenu_PiccLin, R.string.MainMenu_PiccArc, R.string.MainMenu_PiccPia,
            R.string.MainMenu_PiccPolyLine};

    /** A point picked in the point tree, as the screen opened by the last tap hands it back. */
    private static void treePick(Activity dlg, long point) {
        // Must follow the tap or call that started the point tree, since next() reads the latest
        // Intent the screen started.
        Intent tree = next(dlg, JDlgSelPunTree.class);
        shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", point));
    }

    private static <T extends Activity> T pointPage(Class<T> screen, Intent start, int tab) {
        T dlg = open(screen, start);
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(tab));
        return dlg;
    }

    /**
     * Taps the cell, defines its way on the points, confirms it and its options page (with the
     * interval given, when not 0, for a line): the Intent of the pick screen MercurioMain starts.
     */
    public static Intent stakeOut(MercurioMain main, int cell, long[] points, double interval, Class<?> pick) {
        tap(main, cell);
        // getNextStartedActivity is used here instead of next(), because the selection class
        // differs from cell to cell.
        Intent start = shadowOf(main).getNextStartedActivity();
        Activity dlg;
        if (cell == R.string.MainMenu_PiccLin) {
            dlg = pointPage(JDlgSelLineMain.class, start, R.string.SelLine_TabPnt);
            ((EditText) dlg.findViewById(R.id.selline_pagepnt_edtNomeIni)).setText("P1");
            ((EditText) dlg.findViewById(R.id.selline_pagepnt_edtNomeFin)).setText("P2");
            dlg.findViewById(R.id.selline_pagepnt_btnNext).performClick();
        } else if (cell == R.string.MainMenu_PiccArc) {
            JDlgSelArcMain arc = pointPage(JDlgSelArcMain.class, start, R.string.selarc_TabPnt);
            ((Spinner) arc.findViewById(R.id.selarc_pagepnt_spnFiltro)).setSelection(2);   // three points
            // idle lets the spinner's new selection take effect before the slots are picked.
            idle();
            // Slots 0, 1 and 2 take start, end and passing point, so the order P1, P3, P2 gives an
            // arc from P1 through P2 to P3.
            long[] startEndPassing = {points[0], points[2], points[1]};
            for (int i = 0; i < 3; i++) {
                arc.pickPoint(i);
                treePick(arc, startEndPassing[i]);
            }
            (dlg = arc).findViewById(R.id.selarc_pagepnt_btnNext).performClick();
        } else if (cell == R.string.MainMenu_PiccPia) {
            JDlgSelPlaneMain plane = pointPage(JDlgSelPlaneMain.class, start, R.string.selplane_TabPnt);
            for (int i = 0; i < 3; i++) {
                // Slot i gets points[i], so the plane rests on P1, P2 and P3.
                plane.startPointPick(i);
                treePick(plane, points[i]);
            }
            (dlg = plane).findViewById(R.id.selplane_pagepnt_btnNext).performClick();
        } else {
            dlg = pointPage(JDlgSelPolylineMain.class, start, R.string.SelPolyline_TabPnt);
            ListView rows = dlg.findViewById(R.id.selpolyline_pagepnt_listview);
            // Three Add clicks give six rows; 2i + 1 is the point row of vertex i, which gives
            // rows 1, 3 and 5.
            for (int i = 0; i < 3; i++) dlg.findViewById(R.id.selpolyline_pagepnt_btnAdd).performClick();
            shadowOf(rows).populateItems();
            for (int i = 0; i < 3; i++) {       // a title row and a point row per vertex
                rows.getChildAt(2 * i + 1).findViewById(R.id.row_selpolyline_pagepnt_imgSel).performClick();
                treePick(dlg, points[i]);
            }
            dlg.findViewById(R.id.selpolyline_pagepnt_btnNext).performClick();
        }
        // The message carries the latest toast, so a refused Next reports why the screen did not
        // finish.
        assertTrue(str(cell) + ": " + lastToast(), dlg.isFinishing());
        shadowOf(main).receiveResult(start, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());

        // The options screen is whatever MercurioMain started on receiving the selection result.
        Intent options = shadowOf(main).getNextStartedActivity();
        Activity opz;
        // A plane goes to the plane options screen; every other way goes to the line options
        // screen.
        if (cell == R.string.MainMenu_PiccPia) {
            (opz = open(JDlgOpzPlane.class, options)).findViewById(R.id.opzplane_btnNext).performClick();
        } else {
            opz = open(JDlgOpzLine.class, options);
            // An interval of 0 leaves the options as they open; otherwise calculation type 1 is
            // chosen and the interval typed, for example 10 for a point every 10 m.
            if (interval != 0) {
                ((Spinner) opz.findViewById(R.id.opzline_cmbTypeCalc)).setSelection(1);
                // idle runs the spinner's posted selection before the value is set.
                idle();
                ((GEditMultiType) opz.findViewById(R.id.opzline_edtValCalc)).setValue(interval);
            }
            opz.findViewById(R.id.opzline_btnNext).performClick();
        }
        shadowOf(main).receiveResult(options, shadowOf(opz).getResultCode(), shadowOf(opz).getResultIntent());
        // The options result makes MercurioMain start the pick screen, whose Intent the caller
        // opens.
        return next(main, pick);
    }
}
