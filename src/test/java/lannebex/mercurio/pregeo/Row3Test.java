/*
 * Exercises the row 3 archive and editor with four survey points named. Add creates a row in the
 * engine and opens the editor with its handle. OK refuses three vertices with a format error, then
 * four unnamed ones. Once each vertex has a point chosen, OK stores all four and closes. Handing
 * the result back makes the archive list the new row.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pregeo > row 3 (PregRig3): the archive adds a row and its editor lists the polygon's vertices. */
@RunWith(RobolectricTestRunner.class)
public class Row3Test {

    @Test
    public void aPolygonNeedsFourNamedVerticesBeforeItIsStored() throws Exception {
        MercurioMain main = pregeoPage();
        // Four names give the point spinner the four entries the vertices are set to.
        surveyPoints("PF01", "PF02", "P3", "P4");
        JDlgPregeoRiga3Archive archive = openFrom(main, R.string.MainMenu_PregRig3, JDlgPregeoRiga3Archive.class);
        archive.findViewById(R.id.riga3archive_btnAdd).performClick();
        Intent edit = started(archive, JDlgPregeoRiga3Edit.class);
        // The archive creates the row before starting the editor and passes its handle in
        // "pRiga3"; a value of 0 would mean no row.
        long row = edit.getLongExtra("pRiga3", 0);
        assertNotEquals(0, row);

        JDlgPregeoRiga3Edit editor = open(JDlgPregeoRiga3Edit.class, edit);
        ListView vertices = editor.findViewById(R.id.riga3edit_listVert);
        Spinner point = editor.findViewById(R.id.riga3edit_cmbPoint);
        // Three vertices are too few for a polygon, so OK shows the format error; a fourth vertex
        // moves the refusal on to the unnamed vertices.
        for (int i = 0; i < 3; i++) editor.findViewById(R.id.riga3edit_btnAdd).performClick();
        editor.findViewById(R.id.riga3edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgRiga3FormatErr), lastToast());

        editor.findViewById(R.id.riga3edit_btnAdd).performClick();
        editor.findViewById(R.id.riga3edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgRiga3NoVrtName), lastToast());

        for (int i = 0; i < 4; i++) {       // each vertex takes the point chosen for it
            vertices.setItemChecked(i, true);
            // For i=0 the spinner first goes to 1 and then back to 0, so a real change is reported
            // even when it already shows position i.
            choose(point, (i + 1) % 4);     // a spinner reports only a change of selection
            choose(point, i);
        }
        editor.findViewById(R.id.riga3edit_btnOk).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(4, NativeLibGmw3dtct.Rig_GetVrtArSize(row));
        // The fourth vertex holds P4, the fourth point chosen.
        assertEquals("P4", NativeLibGmw3dtct.CtsVrt_GetLbl(NativeLibGmw3dtct.Rig_GetVrtAt(row, 3)));

        // The editor's OK is handed to the archive, whose table then shows one row.
        answer(archive, edit, Activity.RESULT_OK, null);
        TableFixHeaders table = archive.findViewById(R.id.riga3archive_list);
        assertEquals(1, table.getAdapter().getRowCount());
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Measure and layout make the spinner report the new selection, and idle runs the listener
        // it posts.
        spinner.measure(0, 0);
        spinner.layout(0, 0, 100, 40);      // and reports it when it is laid out, as on a device
        idle();
    }
}
