/*
 * Edits the survey's single row 9 through JDlgPregeoRiga9Edit and reads the result straight from
 * the native row that Cts_GetRiga9 returns for the current survey. OK writes the spinner and text
 * values into that row and closes the screen. Reopening the screen shows the stored values again.
 * Cancel leaves the row as it was, whatever was typed.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import lannebex.mercurio.main.MercurioMain;
import android.widget.EditText;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pregeo > row 9 (PregRig9): height, mean east, precisions and note of the survey's row 9. */
@RunWith(RobolectricTestRunner.class)
public class Row9Test {

    @Test
    public void rowNineIsWrittenOnOkAndLeftAloneOnCancel() throws Exception {
        MercurioMain main = pregeoPage();
        JDlgPregeoRiga9Edit screen = openFrom(main, R.string.MainMenu_PregRig9, JDlgPregeoRiga9Edit.class);
        // The type spinner is filled from a data file, so its count and entries depend on that
        // file's three lines.
        Spinner types = screen.findViewById(R.id.riga9edit_cmbTipoAgg);     // from TipoAggMerc.dat of the support folder
        assertEquals(3, types.getCount());
        assertEquals("FR - Frazionamento", types.getItemAtPosition(1));
        // Position 1 is "FR - Frazionamento"; only its code before " - " is stored, as the label
        // check below shows.
        types.setSelection(1);
        ((EditText) screen.findViewById(R.id.riga9edit_edtQuota)).setText("152.5");
        ((EditText) screen.findViewById(R.id.riga9edit_edtNota)).setText("rilievo");
        ((Spinner) screen.findViewById(R.id.riga9edit_cmbPrecLin)).setSelection(1);
        // OK writes every field into the native row and finishes the screen.
        screen.findViewById(R.id.riga9edit_btnOk).performClick();
        assertTrue(screen.isFinishing());
        long row9 = NativeLibGmw3dtct.Cts_GetRiga9(NativeLibGmw8flce.GetCCts());
        // The height typed as "152.5" is stored as a real; the two integers below are the
        // precision values the row holds after the spinner choices.
        assertEquals(152.5, NativeLibGmw3dtct.Rig_GetDatoRea1(row9), 0);
        assertEquals(100, NativeLibGmw3dtct.Rig_GetDatoInt1(row9));
        assertEquals(20, NativeLibGmw3dtct.Rig_GetDatoInt2(row9));
        assertEquals("FR", NativeLibGmw3dtct.Rig_GetLblNome2(row9));

        // A second screen on the same row reads its fields back from what OK stored.
        JDlgPregeoRiga9Edit again = openFrom(main, R.string.MainMenu_PregRig9, JDlgPregeoRiga9Edit.class);
        EditText note = again.findViewById(R.id.riga9edit_edtNota);
        assertEquals("rilievo", note.getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.riga9edit_cmbTipoAgg)).getSelectedItemPosition());
        // Averaging needs points with coordinates, and this survey has none, so the button starts
        // disabled.
        assertFalse("no point with coordinates: nothing to average", again.findViewById(R.id.riga9edit_btnCalc).isEnabled());
        note.setText("changed");
        // Cancel leaves the row untouched, so the note stays "rilievo" in the row's material label
        // rather than the typed "changed".
        again.findViewById(R.id.riga9edit_btnCancel).performClick();
        assertEquals("rilievo", NativeLibGmw3dtct.Rig_GetLblMater(row9));
    }
}
