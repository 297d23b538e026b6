package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import lannebex.mercurio.main.MercurioMain;
import android.widget.EditText;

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
    public void headingIsShownAndAnImpossibleDateOrMissingComuneIsRefused() throws Exception {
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
        assertEquals(String.format(str(R.string.ToastMsgDayError), 28), lastToast());

        date.setText("29/02/2024");
        screen.findViewById(R.id.riga0edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgCodCmEmpty), lastToast());
        assertFalse(screen.isFinishing());
        assertEquals("nothing written before the form is valid", "", NativeLibGmw3dtct.Cts_GetGior(cts));
    }
}
