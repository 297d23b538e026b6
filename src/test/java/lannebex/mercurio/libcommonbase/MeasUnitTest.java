package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.host.ProgramServices;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Units of measure (menu 1708): MercurioMain starts JDlgOpzMeasUnitSheet with no extras. */
@RunWith(RobolectricTestRunner.class)
public class MeasUnitTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    @Test
    public void pagesOpenAndAFailedLoadIsReported() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgOpzMeasUnitSheet.class);
        JDlgOpzMeasUnitSheet sheet = Robolectric.buildActivity(JDlgOpzMeasUnitSheet.class, in).setup().get();
        TabHost tabs = sheet.findViewById(android.R.id.tabhost);
        int[] pages = {R.string.OpzMeasUnitSheet_PageMeas, R.string.OpzMeasUnitSheet_PageCalc, R.string.OpzMeasUnitSheet_PageCoord};
        Class<?>[] kinds = {MeasUnitPageFragment.class, PageCalcMeasUnitFragment.class, PageCoordMeasUnitFragment.class};
        for (int i = 0; i < pages.length; i++) {
            tabs.setCurrentTabByTag(sheet.getString(pages[i]));
            assertTrue(kinds[i].isInstance(sheet.getFragmentManager().findFragmentByTag(sheet.getString(pages[i]))));
        }

        // The engine stand-in holds no stored configuration, so loading it fails.
        sheet.findViewById(R.id.sheet_btnLoadCfg).performClick();
        assertEquals(sheet.getString(R.string.OpzMeasUnit_LoadCfgFail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());

        sheet.findViewById(R.id.sheet_btnOk).performClick();
        assertTrue(sheet.isFinishing());
    }
}
