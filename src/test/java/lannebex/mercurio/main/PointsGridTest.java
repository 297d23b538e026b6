package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.libcommonbase.JDlgModifyDataPunPtn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Archive > points grid (ArchGrid), opened from the main grid of a job in MercurioMain. */
@RunWith(RobolectricTestRunner.class)
public class PointsGridTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    @Test
    public void aGroupMadeInTheGridTakesTwoPointsTypedThere() {
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchGrid);
        JDlgMercurioGridView grid = open(JDlgMercurioGridView.class, next(main, JDlgMercurioGridView.class));
        Spinner section = grid.findViewById(R.id.gridview_cmbSection);
        section.setSelection(6);            // network points
        idle();
        grid.findViewById(R.id.gridview_btnAdd).performClick();
        assertEquals(str(R.string.ToastMsgNoGrpPnt), lastToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        section.setSelection(5);            // network groups
        idle();
        grid.findViewById(R.id.gridview_btnAdd).performClick();
        Intent add = next(grid, JDlgModifyDataGen.class);
        JDlgModifyDataGen group = open(JDlgModifyDataGen.class, add);
        ((EditText) group.findViewById(R.id.grpptninfo_edtNome)).setText("Rete");
        group.findViewById(R.id.modifydatagen_btnAdd).performClick();
        assertTrue(group.isFinishing());
        shadowOf(grid).receiveResult(add, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        idle();

        section.setSelection(6);
        idle();
        for (String[] typed : new String[][] {{"P1", "10", "20", "30"}, {"P2", "11", "21", "31"}}) {
            grid.findViewById(R.id.gridview_btnAdd).performClick();
            add = next(grid, JDlgModifyDataPunPtn.class);
            JDlgModifyDataPunPtn point = open(JDlgModifyDataPunPtn.class, add);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtNome)).setText(typed[0]);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtCoord1)).setText(typed[1]);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtCoord2)).setText(typed[2]);
            ((EditText) point.findViewById(R.id.punptn_pagepun_edtQuota)).setText(typed[3]);
            point.findViewById(R.id.modifydatasheetpnt_btnAdd).performClick();
            assertTrue(point.isFinishing());
            shadowOf(grid).receiveResult(add, shadowOf(point).getResultCode(), shadowOf(point).getResultIntent());
            idle();
        }
        TableFixHeaders table = grid.findViewById(R.id.gridview_tableData);
        JDlgMercurioGridView.GridAdapterBase rows = (JDlgMercurioGridView.GridAdapterBase) table.getAdapter();
        assertEquals(2, rows.getGroupCount());
        assertEquals("P2", rows.cellText(1, 0));
        assertEquals("21.000", rows.cellText(1, 3));

        section.setSelection(5);
        idle();
        rows = (JDlgMercurioGridView.GridAdapterBase) table.getAdapter();
        assertEquals(1, rows.getGroupCount());
        assertEquals("Rete", rows.cellText(0, 0));
        assertEquals("2", rows.cellText(0, 4));
    }
}
