package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.host.ProgramServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Lineworks and area codes (CodeLineworks, CodeArea): MercurioMain passes "bArea". */
@RunWith(RobolectricTestRunner.class)
public class LineworkAreaCodeTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void areaModeShowsAreaCodesAndEditNeedsASelectedRow() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgLineworkAreaCode.class);
        in.putExtra("bArea", true);
        JDlgLineworkAreaCode dlg = Robolectric.buildActivity(JDlgLineworkAreaCode.class, in).setup().get();
        assertEquals(dlg.getString(R.string.LineworksAreaCode_ColCodeNameArea),
                ((TextView) dlg.findViewById(R.id.lineworksareacode_txtColCodeName)).getText().toString());
        assertFalse(dlg.findViewById(R.id.lineworksareacode_btnEdit).isEnabled());

        dlg.findViewById(R.id.lineworksareacode_btnOk).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
    }

    @Test
    public void lineworkModeIsTheDefault() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgLineworkAreaCode.class);
        JDlgLineworkAreaCode dlg = Robolectric.buildActivity(JDlgLineworkAreaCode.class, in).setup().get();
        assertEquals(dlg.getString(R.string.LineworksAreaCode_ColCodeNameLine),
                ((TextView) dlg.findViewById(R.id.lineworksareacode_txtColCodeName)).getText().toString());
    }
}
