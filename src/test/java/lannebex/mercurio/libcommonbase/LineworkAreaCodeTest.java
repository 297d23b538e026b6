package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Archive > codes > lineworks (CodeLineworks) and area codes (CodeArea): MercurioMain passes "bArea". */
@RunWith(RobolectricTestRunner.class)
public class LineworkAreaCodeTest {

    @Test
    public void eachCellListsItsKindOfCodeAndEditNeedsASelectedRow() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchCode);
        int[] cells = {R.string.MainMenu_CodeLineworks, R.string.MainMenu_CodeArea};
        int[] columns = {R.string.LineworksAreaCode_ColCodeNameLine, R.string.LineworksAreaCode_ColCodeNameArea};
        for (int i = 0; i < cells.length; i++) {
            tap(main, cells[i]);
            Intent in = next(main, JDlgLineworkAreaCode.class);
            assertEquals(i == 1, in.getBooleanExtra("bArea", i != 1));
            JDlgLineworkAreaCode dlg = open(JDlgLineworkAreaCode.class, in);
            assertEquals(str(columns[i]), ((TextView) dlg.findViewById(R.id.lineworksareacode_txtColCodeName)).getText().toString());
            assertFalse("no code chosen to edit", dlg.findViewById(R.id.lineworksareacode_btnEdit).isEnabled());
            dlg.findViewById(R.id.lineworksareacode_btnOk).performClick();
            assertTrue(dlg.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        }
    }
}
