/*
 * Opens the alignment report directly, with five parallel arrays in its intent and one entry per
 * checked row. It checks that the description label follows the single checked row. With no row
 * checked, the label shows the default text. Tapping a row's checkbox shows that row's
 * description, and tapping the same box again restores the default.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alignment check's report, opened with the results TollAlignmentChecker hands it. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void alignmentReportShowsTheDescriptionOfTheOneCheckedRow() throws Exception {
        // No MercurioMain is opened here, so the program services are bound directly before the
        // report is built.
        ProgramServices.bind();
        // The arrays are read by index and must have equal lengths. For example, index 0 pairs row
        // 3 with "vertex out of line", and index 1 pairs row 7 with "segment too short".
        Intent results = new Intent()                          // as TollAlignmentChecker passes them
                .putExtra("vnRigaArray", new int[] {3, 7})
                .putExtra("vsTipoArray", new String[] {"3", "7"})
                .putExtra("vbTipoErrArray", new boolean[] {true, false})
                .putExtra("viCodeErrArray", new int[] {11, 12})
                .putExtra("vsDescErrArray", new String[] {"vertex out of line", "segment too short"});
        JDlgPregeoTollReportAlign report = open(JDlgPregeoTollReportAlign.class, results);
        TextView description = report.findViewById(R.id.report_lblDescr);
        ListView rows = report.findViewById(R.id.report_listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(str(R.string.PregeoTollReportAlign_Desc), description.getText().toString());

        // getView with a null convertView builds a fresh row whose checkbox reaches the screen's
        // handler. Tapping row 1 and then row 0 moves the description, so only one row counts as
        // checked at a time.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.row_reports_chkSel).performClick();
        assertEquals("segment too short", description.getText().toString());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.row_reports_chkSel).performClick();
        assertEquals("vertex out of line", description.getText().toString());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.row_reports_chkSel).performClick();
        assertEquals("a second tap unchecks", str(R.string.PregeoTollReportAlign_Desc), description.getText().toString());
    }
}
