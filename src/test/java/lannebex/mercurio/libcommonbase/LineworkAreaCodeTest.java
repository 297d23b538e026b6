/*
 * Drives the archive's code screens: one linework, one area and one point code are added to the
 * code library, then the linework cell and the area cell of the codes page are walked in turn. For
 * each cell the test checks the "bArea" extra MercurioMain passes, the column title and the single
 * listed code. It then chooses that row, opens its edit screen, leaves it with OK and confirms the
 * list screen with OK. setUpHost and openNewJob must run first, since every tap needs the opened
 * job's grid.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Archive > codes > lineworks (CodeLineworks) and area codes (CodeArea): MercurioMain passes "bArea". */
@RunWith(RobolectricTestRunner.class)
public class LineworkAreaCodeTest {

    @Test
    public void eachCellListsTheLibrarysCodesOfItsKindAndEditsTheChosenOne() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        // The code library holds a linework, an area and a point code, as its OK commits them.
        long library = NativeLibGmw8flce.GetLibCodes();
        NativeLibGmw2dtgn.ListCodes_AddCodeOpz(library, NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue, "FENCE", "fence");
        NativeLibGmw2dtgn.ListCodes_AddCodeOpz(library, NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue, "LOT", "lot");
        NativeLibGmw2dtgn.ListCodes_AddCodeOpz(library, NativeLibGmw2dtgn.enumCodeType.eCtPoint.m_iValue, "TREE", "tree");
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchCode);
        // The three arrays run in step: index 0 is the linework cell, its column title and FENCE;
        // index 1 is the area cell, its title and LOT.
        int[] cells = {R.string.MainMenu_CodeLineworks, R.string.MainMenu_CodeArea};
        int[] columns = {R.string.LineworksAreaCode_ColCodeNameLine, R.string.LineworksAreaCode_ColCodeNameArea};
        String[] listed = {"FENCE", "LOT"};
        for (int i = 0; i < cells.length; i++) {
            tap(main, cells[i]);
            Intent in = next(main, JDlgLineworkAreaCode.class);
            // The default given to getBooleanExtra is the opposite of the expected value, so a
            // missing extra fails: for i = 0 the expected false meets a default of true, and for i
            // = 1 the expected true meets false.
            assertEquals(i == 1, in.getBooleanExtra("bArea", i != 1));
            JDlgLineworkAreaCode dlg = open(JDlgLineworkAreaCode.class, in);
            assertEquals(str(columns[i]), ((TextView) dlg.findViewById(R.id.lineworksareacode_txtColCodeName)).getText().toString());
            ListView list = dlg.findViewById(R.id.lineworksareacode_listCodes);
            assertEquals(1, list.getAdapter().getCount());
            // The row view comes straight from the adapter with no view to recycle; its first
            // child holds the code name.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
            assertEquals(listed[i], ((TextView) row.getChildAt(0)).getText().toString());
            assertFalse("no code chosen to edit", dlg.findViewById(R.id.lineworksareacode_btnEdit).isEnabled());

            // Clicking the row chooses the code; only after that is Edit expected to start the
            // edit screen on it.
            row.performClick();
            dlg.findViewById(R.id.lineworksareacode_btnEdit).performClick();
            JDlgLineworkAreaCodeEdit edit = open(JDlgLineworkAreaCodeEdit.class, next(dlg, JDlgLineworkAreaCodeEdit.class));
            assertEquals(listed[i], ((TextView) edit.findViewById(R.id.lineworksareacode_edit_txtCodeName)).getText().toString());
            edit.findViewById(R.id.lineworksareacode_edit_btnExit).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

            // OK on the list screen ends it with RESULT_OK, and the loop goes on from the codes
            // page to the next cell.
            dlg.findViewById(R.id.lineworksareacode_btnOk).performClick();
            assertTrue(dlg.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        }
    }
}
