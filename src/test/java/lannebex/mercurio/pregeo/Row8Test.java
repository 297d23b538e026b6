/*
 * Drives a row-8 point from the archive's Add button through the two-page editor, checks that the
 * point is stored only when the editor closes, then exercises the cadastre import screen. The
 * editor writes straight into the native point whose handle the archive passes as "pPntOri". The
 * test reads that handle back with Egn_GetNome, so it can see exactly when the name lands. The
 * archive refreshes its table only after the editor's result is handed back to it. The import half
 * then checks the province and commune spinners, the option fragment swapped in by the import
 * type, and the toasts for a bad and a failing start.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pregeo > row 8 (PregRig8): a point of the survey added in two pages, stored only at the end. */
@RunWith(RobolectricTestRunner.class)
public class Row8Test {

    /**
     * One flow on purpose: the import steps run on the archive that already holds the added point.
     */
    @Test
    public void aPointNeedsANameAndCoordinatesWhenItsPlanimetryIsValid() throws Exception {
        JDlgPregeoRiga8Archive archive = openFrom(pregeoPage(), R.string.MainMenu_PregRig8, JDlgPregeoRiga8Archive.class);
        archive.findViewById(R.id.riga8archive_btnAdd).performClick();
        Intent edit = started(archive, JDlgPregeoRiga8Edit.class);
        // The handle of the native point the editor will fill; the default of 0 is read only if
        // the archive omitted the extra.
        long point = edit.getLongExtra("pPntOri", 0);
        JDlgPregeoRiga8Edit editor = open(JDlgPregeoRiga8Edit.class, edit);

        // Next on the first page with an empty name stays put and shows the name toast.
        editor.findViewById(R.id.riga8edit_btnNext).performClick();
        assertEquals(str(R.string.ToastMsgRiga8NomeEmpty), lastToast());
        ((EditText) editor.findViewById(R.id.riga8edit_edtNome)).setText("pf01");
        editor.findViewById(R.id.riga8edit_btnNext).performClick();   // to the data page

        ((CheckBox) editor.findViewById(R.id.riga8edit_insdata_chkValidPlani)).setChecked(true);
        // With valid planimetry checked but no coordinates entered, Next is refused.
        editor.findViewById(R.id.riga8edit_btnNext).performClick();
        assertEquals(str(R.string.ToastMsgRiga8CoordValid), lastToast());
        // The refusal happens before anything is written, so the native point still has an empty
        // name.
        assertEquals("nothing stored yet", "", NativeLibGmw2dtgn.Egn_GetNome(point));

        ((CheckBox) editor.findViewById(R.id.riga8edit_insdata_chkValidPlani)).setChecked(false);
        // With planimetry unchecked, the last Next stores the point and closes the editor.
        editor.findViewById(R.id.riga8edit_btnNext).performClick();
        assertTrue(editor.isFinishing());
        // The name is stored in upper case: "pf01" as typed is read back as "PF01".
        assertEquals("PF01", NativeLibGmw2dtgn.Egn_GetNome(point));

        // The archive rebuilds its table only on this result, so the row count below depends on
        // handing the result back first.
        answer(archive, edit, Activity.RESULT_OK, null);
        assertEquals(1, ((TableFixHeaders) archive.findViewById(R.id.riga8archive_list)).getAdapter().getRowCount());

        archive.findViewById(R.id.riga8archive_btnImp).performClick();   // points from the cadastre
        JDlgPregeoRiga8Import importer = open(JDlgPregeoRiga8Import.class, started(archive, JDlgPregeoRiga8Import.class));
        // More than 100 entries shows the province list has been loaded from its data rather than
        // left empty.
        assertTrue(((Spinner) importer.findViewById(R.id.dlgImpPrgR8_spnProv)).getCount() > 100);
        assertTrue("points near a position by default", importer.getFragmentManager()
                .findFragmentById(R.id.dlgImpPrgR8_frameOptions) instanceof NearCoordFragment);
        ((RadioGroup) importer.findViewById(R.id.dlgImpPrgR8_radgrpImpType)).check(R.id.dlgImpPrgR8_radImpList);
        // Checking the list radio replaces the options frame's fragment, so the sheet and
        // attendance fields below exist only after this switch.
        assertTrue(importer.getFragmentManager().findFragmentById(R.id.dlgImpPrgR8_frameOptions) instanceof SheetFilterFragment);

        ((EditText) importer.findViewById(R.id.fraglist_edtFoglio)).setText("12");
        ((CheckBox) importer.findViewById(R.id.fraglist_chkAttend)).setChecked(true);
        ((EditText) importer.findViewById(R.id.fraglist_edtAttend)).setText("99999999999");   // too long for a number: none
        // The attendance number cannot be read, so the start stops with the no-attendance toast.
        importer.findViewById(R.id.dlgImpPrgR8_btnStart).performClick();
        assertEquals(str(R.string.ToastMsg_MsgNoAttend), lastToast());

        // Looks for the entry by its "TN -" prefix rather than a fixed position; if several match,
        // the last one stays selected.
        Spinner provinces = importer.findViewById(R.id.dlgImpPrgR8_spnProv);
        for (int i = 0; i < provinces.getCount(); i++)
            if (provinces.getItemAtPosition(i).toString().startsWith("TN -")) provinces.setSelection(i);
        // Lets the province selection's work finish so the commune spinner is filled before it is
        // read.
        idle();
        Spinner communes = importer.findViewById(R.id.dlgImpPrgR8_spnComu);
        communes.setSelection(communes.getCount() - 1);   // Trento's codes that have no name
        assertEquals("0447", communes.getSelectedItem());
        ((EditText) importer.findViewById(R.id.fraglist_edtAttend)).setText("5");
        importer.findViewById(R.id.dlgImpPrgR8_btnStart).performClick();
        // With a readable attendance, the start gets as far as reading the file and reports the
        // import failure.
        assertEquals("the bare code is the commune: the file is read", str(R.string.ToastMsg_MsgImpTafFailed), lastToast());
    }
}
