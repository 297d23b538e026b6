/*
 * Covers the rows 4/5 archive. Add opens a type choice, and confirming the type creates a row of
 * that type and starts its editor with the row's handle. The row 4 editor refuses a missing first
 * point, equal points and an angle of 400 before storing. The row 5 editor refuses a missing
 * observed point and data that are too large or missing before storing. Results are handed back
 * editor to type screen to archive, and Back from the editor leaves a stored row unchanged.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pregeo > rows 4/5 (PregRig45): archive, type choice, then the row 4 editor. */
@RunWith(RobolectricTestRunner.class)
public class Row45Test {

    @Test
    public void aRow4NeedsTwoDifferentPointsAndAnAngleBelow400() throws Exception {
        MercurioMain main = pregeoPage();
        surveyPoints("PF01", "PF02");
        JDlgPregeoRiga45Archive archive = openFrom(main, R.string.MainMenu_PregRig45, JDlgPregeoRiga45Archive.class);
        archive.findViewById(R.id.riga45archive_btnAdd).performClick();
        Intent choose = started(archive, JDlgPregeoRiga45SelType.class);
        JDlgPregeoRiga45SelType types = open(JDlgPregeoRiga45SelType.class, choose);
        types.findViewById(R.id.riga45seltype_btnOk).performClick();      // plain type 4 is preset
        Intent edit = started(types, JDlgPregeoRiga4Edit.class);
        // The type screen creates the row before starting the editor, so its type is already '4'
        // when the handle arrives in "pRiga4".
        long row = edit.getLongExtra("pRiga4", 0);
        assertEquals('4', NativeLibGmw3dtct.Rig_GetTipoRiga(row));

        JDlgPregeoRiga4Edit editor = open(JDlgPregeoRiga4Edit.class, edit);
        editor.findViewById(R.id.riga4edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgRiga4NoPt1), lastToast());
        Spinner pt1 = editor.findViewById(R.id.riga4edit_cmbPt1), pt2 = editor.findViewById(R.id.riga4edit_cmbPt2);
        // The touches fill both spinners at their first entry, so both name the same point and OK
        // reports equal points.
        touch(pt1);
        touch(pt2);
        editor.findViewById(R.id.riga4edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgRiga4EqualsPt), lastToast());
        // Position 1 of the second spinner is PF02, which is later stored as the second name.
        pt2.setSelection(1);
        EditText angle = editor.findViewById(R.id.riga4edit_edtDato1);
        // 400 is refused; 120 passes, closes the editor and is stored as the second real datum.
        angle.setText("400");
        editor.findViewById(R.id.riga4edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgRiga4Dato1Err), lastToast());
        angle.setText("120");
        editor.findViewById(R.id.riga4edit_btnOk).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("PF02", NativeLibGmw3dtct.Rig_GetLblNome2(row));
        assertEquals(120.0, NativeLibGmw3dtct.Rig_GetDatoRea2(row), 0);

        // Results go back up the chain. The editor's OK closes the type screen, and the type
        // screen's OK makes the archive list one row, matching the engine's count of one.
        answer(types, edit, Activity.RESULT_OK, null);
        assertTrue(types.isFinishing());
        answer(archive, choose, Activity.RESULT_OK, null);
        assertEquals(1, NativeLibGmw3dtct.Riga456_GetRigArSize(NativeLibGmw8flce.GetCCts()));
        TableFixHeaders table = archive.findViewById(R.id.riga45archive_list);
        assertEquals(1, table.getAdapter().getRowCount());
    }

    @Test
    public void aRow5NeedsAnObservedPointAndDataBelow10000() throws Exception {
        MercurioMain main = pregeoPage();
        JDlgPregeoRiga45Archive archive = openFrom(main, R.string.MainMenu_PregRig45, JDlgPregeoRiga45Archive.class);
        archive.findViewById(R.id.riga45archive_btnAdd).performClick();
        JDlgPregeoRiga45SelType types = open(JDlgPregeoRiga45SelType.class, started(archive, JDlgPregeoRiga45SelType.class));
        ((RadioGroup) types.findViewById(R.id.riga45seltype_radGroupType)).check(R.id.riga45seltype_radType5);
        types.findViewById(R.id.riga45seltype_btnOk).performClick();
        Intent edit = started(types, JDlgPregeoRiga5Edit.class);
        long row = edit.getLongExtra("pRiga5", 0);
        assertEquals('5', NativeLibGmw3dtct.Rig_GetTipoRiga(row));

        JDlgPregeoRiga5Edit editor = open(JDlgPregeoRiga5Edit.class, edit);
        editor.findViewById(R.id.riga5edit_btnOk).performClick();
        // With no observed point entered, the name length check fails first.
        assertEquals(str(R.string.ToastMsgRiga5NomeLength), lastToast());
        ((EditText) editor.findViewById(R.id.riga5edit_edtPtOss)).setText("PF07");
        EditText dato1 = editor.findViewById(R.id.riga5edit_edtDato1);
        // 10000 is refused. 12.5 passes that check, but the empty second datum is refused next.
        dato1.setText("10000");
        editor.findViewById(R.id.riga5edit_btnOk).performClick();
        assertEquals(str(R.string.ToastMsgRiga5Dato1Err), lastToast());
        assertFalse(editor.isFinishing());
        dato1.setText("12.5");
        editor.findViewById(R.id.riga5edit_btnOk).performClick();
        assertEquals("the second datum is needed too", str(R.string.ToastMsgRiga5Dato2Err), lastToast());
        ((EditText) editor.findViewById(R.id.riga5edit_edtDato2)).setText("3");
        editor.findViewById(R.id.riga5edit_btnOk).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("PF07", NativeLibGmw3dtct.Rig_GetLblNome1(row));
        assertEquals(12.5, NativeLibGmw3dtct.Rig_GetDatoRea1(row), 0);

        // The editor is reopened on the same row, and the datum is changed to 20.
        editor = open(JDlgPregeoRiga5Edit.class, edit);
        ((EditText) editor.findViewById(R.id.riga5edit_edtDato1)).setText("20");
        // Back closes the editor without writing, so the stored datum stays 12.5.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertEquals("Back leaves the row as it was", 12.5, NativeLibGmw3dtct.Rig_GetDatoRea1(row), 0);
    }
}
