/*
 * Exercises the row 0 heading editor. The protocol and sheet written to the engine before it opens
 * appear in its fields, and today's date is offered as dd/mm/yyyy. OK first refuses an impossible
 * date, then a missing comune, and writes nothing to the engine meanwhile. Once the province,
 * comune, two other spinners, parcel and names are filled, OK closes the editor, and the engine
 * holds the province, comune code and day.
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

/** Pregeo > row 0 (PregRig0): the survey heading, opened from MercurioMain's Pregeo page. */
@RunWith(RobolectricTestRunner.class)
public class Row0Test {

    @Test
    public void headingIsSavedWithProvinceAndComuneAndAnImpossibleDateOrMissingComuneIsRefused() throws Exception {
        MercurioMain main = pregeoPage();
        long cts = NativeLibGmw8flce.GetCCts();
        NativeLibGmw3dtct.Cts_SetProt(cts, "T12345");
        NativeLibGmw3dtct.Cts_SetFogl(cts, "12");
        JDlgPregeoRiga0Edit screen = openFrom(main, R.string.MainMenu_PregRig0, JDlgPregeoRiga0Edit.class);
        EditText date = screen.findViewById(R.id.riga0edit_edtData);
        assertEquals("T12345", ((EditText) screen.findViewById(R.id.riga0edit_edtProtocollo)).getText().toString());
        assertEquals("12", ((EditText) screen.findViewById(R.id.riga0edit_edtFoglio)).getText().toString());
        assertTrue("today is offered", date.getText().toString().matches("\\d\\d/\\d\\d/\\d{4}"));

        date.setText("29/02/2023");
        screen.findViewById(R.id.riga0edit_btnOk).performClick();
        // 2023 is not a leap year, so February has 28 days and the day error toast is formatted
        // with 28.
        assertEquals(String.format(str(R.string.ToastMsgDayError), 28), lastToast());

        date.setText("29/02/2024");
        // 2024 is a leap year, so 29/02 passes and the next check, the empty comune, fails.
        screen.findViewById(R.id.riga0edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgCodCmEmpty), lastToast());
        assertFalse(screen.isFinishing());
        // The day read back is still empty, so the refused clicks stored nothing.
        assertEquals("nothing written before the form is valid", "", NativeLibGmw3dtct.Cts_GetGior(cts));

        // The provinces come from Collegi.txt of the support folder, a province's comuni from the engine.
        Spinner province = screen.findViewById(R.id.riga0edit_cmbProvinciaArch);
        // The spinners fill their lists on the first touch, so each one is touched before its
        // items are read.
        touch(province);
        assertEquals("Milano", province.getItemAtPosition(0));
        province.setSelection(0);
        // The looper is drained after the province is chosen, so the comune list for that province
        // is loaded before it is read.
        idle();
        Spinner comune = screen.findViewById(R.id.riga0edit_cmbComune);
        touch(comune);
        assertEquals("F205 MILANO", comune.getItemAtPosition(0));
        comune.setSelection(0);
        for (int id : new int[] {R.id.riga0edit_cmbQualifica, R.id.riga0edit_cmbProvinciaTec}) {
            touch(screen.findViewById(id));
            ((Spinner) screen.findViewById(id)).setSelection(0);
        }
        ((EditText) screen.findViewById(R.id.riga0edit_edtMappale)).setText("345");
        ((EditText) screen.findViewById(R.id.riga0edit_edtNome)).setText("Anna");
        ((EditText) screen.findViewById(R.id.riga0edit_edtCognome)).setText("Rossi");
        screen.findViewById(R.id.riga0edit_btnOk).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("MI", NativeLibGmw3dtct.Cts_GetProvCm(cts));
        // The comune code stored is the first part of the chosen entry "F205 MILANO", and the day
        // is taken from the 29/02/2024 date.
        assertEquals("F205", NativeLibGmw3dtct.Cts_GetCdCm(cts));
        assertEquals("29", NativeLibGmw3dtct.Cts_GetGior(cts));
    }
}
