package lannebex.mercurio.basesupport.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import lannebex.mercurio.basesupport.BaseDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The grid of the point lists (JDlgMercurioGridView and the selection pages): only the cells in
 * sight are views, and the header row and column stay while the body scrolls.
 */
@RunWith(RobolectricTestRunner.class)
public class TableFixHeadersTest {

    /** 50 rows x 8 columns of 100 x 50 px cells, each showing "row,column". */
    private static class Points extends BaseDataSource {
        int rows = 50;

        @Override public int getGroupCount() { return rows; }
        @Override public int getRowCount() { return 8; }
        @Override public int getFlatCount() { return 1; }
        @Override public int getGroupId(int row) { return 50; }
        @Override public int getChildCount(int column) { return 100; }
        @Override public int getChildId(int row, int column) { return 0; }

        @Override
        public View getChildView(int row, int column, View reuse, ViewGroup parent) {
            TextView cell = reuse != null ? (TextView) reuse : new TextView(parent.getContext());
            cell.setText(row + "," + column);
            return cell;
        }
    }

    private static Set<String> shown(TableFixHeaders table) {
        Set<String> cells = new HashSet<String>();
        for (int i = 0; i < table.getChildCount(); i++)
            cells.add(((TextView) table.getChildAt(i)).getText().toString());
        return cells;
    }

    private static void layout(TableFixHeaders table) {
        table.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 350, 200);
    }

    @Test
    public void headersStayWhileOnlyVisibleCellsAreBuilt() {
        TableFixHeaders table = new TableFixHeaders(RuntimeEnvironment.getApplication());
        Points points = new Points();
        table.setAdapter(points);
        layout(table);

        // 3 visible rows x 3 visible columns, plus headers and the corner.
        Set<String> cells = shown(table);
        assertEquals(16, cells.size());
        assertTrue(cells.contains("-1,-1") && cells.contains("-1,2") && cells.contains("2,-1") && cells.contains("2,2"));
        assertFalse(cells.contains("3,0"));

        table.scrollTo(500, 1000);
        cells = shown(table);
        assertTrue(cells.contains("-1,-1") && cells.contains("-1,5") && cells.contains("20,-1") && cells.contains("20,5"));
        assertFalse(cells.contains("0,0") || cells.contains("-1,0"));

        // Beyond the end the body stops at the last row and column.
        table.scrollTo(100000, 100000);
        cells = shown(table);
        assertTrue(cells.contains("49,7"));
        assertFalse(cells.contains("50,7"));

        points.rows = 2;
        points.notifyDataChanged();
        layout(table);
        cells = shown(table);
        assertTrue(cells.contains("1,7"));
        assertFalse(cells.contains("2,7") || cells.contains("49,7"));
    }
}
