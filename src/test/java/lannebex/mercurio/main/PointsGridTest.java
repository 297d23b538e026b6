/*
 * Builds a network group and two points by hand in the points grid of a view-only job, then checks
 * the rows, the select-all check boxes and the group's point count. The grid's Add button starts
 * each editing screen. The test opens it with open from its Intent, fills and confirms it, and
 * hands its result to the grid with receiveResult, since no real activity stack returns it. Order
 * matters: points need a group, so the first Add on the points section only shows a toast. For P1
 * the code list is opened from the description button, and backTo returns to the point screen
 * before it is confirmed.
 */
package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.libcommonbase.JDlgCodeManager;
import lannebex.mercurio.libcommonbase.JDlgModifyDataPunPtn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Archive > points grid (ArchGrid), opened from the main grid of a job in MercurioMain. */
@RunWith(RobolectricTestRunner.class)
public class PointsGridTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    @Test
    public void aGroupMadeInTheGridTakesTwoPointsTypedThere() {
        // Type 4 starts no screen on opening, so the next screen the main screen starts is the
        // grid.
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchGrid);
        JDlgMercurioGridView grid = open(JDlgMercurioGridView.class, next(main, JDlgMercurioGridView.class));
        Spinner section = grid.findViewById(R.id.gridview_cmbSection);
        section.setSelection(6);            // network points
        idle();
        grid.findViewById(R.id.gridview_btnAdd).performClick();
        // The new job has no group yet, so Add is refused with a toast and no screen starts.
        assertEquals(str(R.string.ToastMsgNoGrpPnt), lastToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        section.setSelection(5);            // network groups
        idle();
        grid.findViewById(R.id.gridview_btnAdd).performClick();
        Intent add = next(grid, JDlgModifyDataGen.class);
        JDlgModifyDataGen group = open(JDlgModifyDataGen.class, add);
        ((EditText) group.findViewById(R.id.grpptninfo_edtNome)).setText("Rete");
        group.findViewById(R.id.modifydatagen_btnAdd).performClick();
        // Confirming finishes the screen; its result code and Intent are then passed to the grid
        // by hand, as a return to the grid would deliver them.
        assertTrue(group.isFinishing());
        shadowOf(grid).receiveResult(add, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        idle();

        section.setSelection(6);
        idle();
        // Each entry is typed as name, Coord1, Coord2 and Quota, in that order.
        for (String[] typed : new String[][] {{"P1", "10", "20", "30"}, {"P2", "11", "21", "31"}}) {
            grid.findViewById(R.id.gridview_btnAdd).performClick();
            add = next(grid, JDlgModifyDataPunPtn.class);
            JDlgModifyDataPunPtn point = open(JDlgModifyDataPunPtn.class, add);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtNome)).setText(typed[0]);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtCoord1)).setText(typed[1]);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtCoord2)).setText(typed[2]);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtQuota)).setText(typed[3]);
            if (typed[0].equals("P1")) {
                // The description's code list: a code added there is kept when the list is then sorted A-Z.
                point.findViewById(R.id.punptn_pagepun_btnDesc).performClick();
                JDlgCodeManager codes = open(JDlgCodeManager.class, next(point, JDlgCodeManager.class));
                codes.findViewById(R.id.codemanager_imgAdd).performClick();
                // The Add icon asks for the code name in an AlertDialog whose EditText is the
                // first child of the first child of its view.
                AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                ((EditText) ((ViewGroup) ((ViewGroup) shadowOf(name).getView()).getChildAt(0)).getChildAt(0)).setText("WALL");
                name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                ListView options = codes.findViewById(R.id.codemanager_listOpz);
                // After tapping option row 1 the code list must still hold WALL as its only code.
                options.getAdapter().getView(1, null, options).findViewById(R.id.codemanager_opz_listrow_txtOpz).performClick();
                ListView list = codes.findViewById(R.id.codemanager_listCode);
                assertEquals(1, list.getAdapter().getCount());
                assertEquals("WALL", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.codemanager_code_listrow_txtCode)).getText().toString());
                // The code manager is left without a result; backTo resumes the point screen so
                // its Add button acts on the screen in front.
                backTo(point);
            }
            point.findViewById(R.id.modifydatasheetpnt_btnAdd).performClick();
            assertTrue(point.isFinishing());
            // The grid is told of each saved point the same way it was told of the group.
            shadowOf(grid).receiveResult(add, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
            idle();
        }
        TableFixHeaders table = grid.findViewById(R.id.gridview_tableData);
        JDlgMercurioGridView.GridAdapterBase rows = (JDlgMercurioGridView.GridAdapterBase) table.getAdapter();
        assertEquals(2, rows.getRowCount());
        // cellText takes row, then column; row 1 is P2, and column 3 shows the value typed in
        // Coord2, 21, with three decimals.
        assertEquals("P2", rows.cellText(1, 0));
        assertEquals("21.000", rows.cellText(1, 3));

        // Only the table's direct children are counted, so the count covers the check boxes laid
        // out at that time.
        grid.findViewById(R.id.gridview_btnSelAll).performClick();
        idle();
        int checked = 0;                    // the check boxes laid out again show the selection
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i) instanceof CheckBox && ((CheckBox) table.getChildAt(i)).isChecked())
                checked++;
        assertEquals(2, checked);

        section.setSelection(5);
        idle();
        // The adapter is read again after the section change instead of reusing the one read
        // before.
        rows = (JDlgMercurioGridView.GridAdapterBase) table.getAdapter();
        assertEquals(1, rows.getRowCount());
        assertEquals("Rete", rows.cellText(0, 0));
        // Column 4 of the group row counts its points: the two added above.
        assertEquals("2", rows.cellText(0, 4));
    }
}
