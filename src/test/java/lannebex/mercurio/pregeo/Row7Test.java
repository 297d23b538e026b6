/*
 * Exercises the row 7 archive and editor. The archive starts empty, and a row 7 with three
 * vertices is built in the engine and opened in the editor. Edits to the part number and colour
 * reach the row only on OK. Switching the same row to a point shows a confirmation, and declining
 * it keeps the editor open and all three vertices in place.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pregeo > row 7 (PregRig7): the archive and the editor of a row 7 the CAD view has drawn. */
@RunWith(RobolectricTestRunner.class)
public class Row7Test {

    @Test
    public void aPolygonIsEditedOnACopyAndTurningItIntoAPointAsksFirst() throws Exception {
        JDlgPregeoRiga7Archive archive = openFrom(pregeoPage(), R.string.MainMenu_PregRig7, JDlgPregeoRiga7Archive.class);
        assertEquals(0, ((TableFixHeaders) archive.findViewById(R.id.riga7archive_list)).getAdapter().getRowCount());

        long row = NativeLibGmw3dtct.Rig_New();         // as the CAD view's row 7 command leaves it
        NativeLibGmw3dtct.Rig_SetTipoRiga(row, '7');
        // The three vertices are labelled A, B and C and all start with colour 'N'.
        for (String name : new String[] {"A", "B", "C"}) {
            long v = NativeLibGmw3dtct.CtsVrt_New();
            NativeLibGmw3dtct.CtsVrt_SetLbl(v, name);
            NativeLibGmw3dtct.CtsVrt_SetCol(v, 'N');
            NativeLibGmw3dtct.Rig_AddVrt(row, v);
        }
        Intent edit = new Intent().putExtra("pRiga7", row);   // the archive's edit cell
        JDlgPregeoRiga7Edit editor = open(JDlgPregeoRiga7Edit.class, edit);
        // The initial field shows the first vertex's label.
        assertEquals("A", ((EditText) editor.findViewById(R.id.riga7edit_edtIni)).getText().toString());
        ((EditText) editor.findViewById(R.id.riga7edit_edtPart)).setText("123");
        ((Spinner) editor.findViewById(R.id.riga7edit_cmbColor)).setSelection(1);
        assertEquals("nothing stored while editing", 'N', NativeLibGmw3dtct.CtsVrt_GetCol(NativeLibGmw3dtct.Rig_GetVrtAt(row, 0)));
        editor.findViewById(R.id.riga7edit_btnOk).performClick();
        assertTrue(editor.isFinishing());
        // On OK the part "123" becomes the row's first name, and the new colour reaches its
        // vertices.
        assertEquals("123", NativeLibGmw3dtct.Rig_GetLblNome1(row));
        assertEquals('R', NativeLibGmw3dtct.CtsVrt_GetCol(NativeLibGmw3dtct.Rig_GetVrtAt(row, 0)));

        JDlgPregeoRiga7Edit again = open(JDlgPregeoRiga7Edit.class, edit);
        ((RadioButton) again.findViewById(R.id.riga7edit_radPoint)).setChecked(true);
        again.findViewById(R.id.riga7edit_btnOk).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(str(R.string.ToastMsgRiga7Transform), shadowOf(ask).getMessage().toString());
        // Declining the transformation leaves the editor open and the row with its three vertices.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(again.isFinishing());
        assertEquals(3, NativeLibGmw3dtct.Rig_GetVrtArSize(row));
    }

    /**
     * The AlertDialog's shadow is reached through this local helper, which gives the dialog's
     * message to compare.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog d) {
        return org.robolectric.Shadows.shadowOf(d);
    }
}
