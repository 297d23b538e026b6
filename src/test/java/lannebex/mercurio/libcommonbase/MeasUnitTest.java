package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TabHost;

import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** File > units of measure (menu 1708) of MercurioMain: the sheet saves its units on OK and loads them back. */
@RunWith(RobolectricTestRunner.class)
public class MeasUnitTest {

    private static JDlgOpzMeasUnitSheet openSheet(MercurioMain main) {
        shadowOf(main).clickMenuItem(1708);
        JDlgOpzMeasUnitSheet sheet = open(JDlgOpzMeasUnitSheet.class, next(main, JDlgOpzMeasUnitSheet.class));
        ((TabHost) sheet.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.OpzMeasUnitSheet_PageMeas));
        assertTrue(sheet.getFragmentManager().findFragmentByTag(str(R.string.OpzMeasUnitSheet_PageMeas)) instanceof MeasUnitPageFragment);
        return sheet;
    }

    @Test
    public void unitsSavedWithOkAreLoadedBackAndNothingLoadsBeforeASave() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        JDlgOpzMeasUnitSheet sheet = openSheet(main);
        sheet.findViewById(R.id.sheet_btnLoadCfg).performClick();
        assertEquals("no configuration saved yet", str(R.string.OpzMeasUnit_LoadCfgFail), lastToast());

        // Feet (1) and degrees, minutes, seconds (2).
        ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbDist)).setSelection(1);
        ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbAngle)).setSelection(2);
        sheet.findViewById(R.id.sheet_btnOk).performClick();
        assertTrue(sheet.isFinishing());

        JDlgOpzMeasUnitSheet again = openSheet(main);
        Spinner distance = again.findViewById(R.id.opzmeasunit_pagemeas_cmbDist);
        Spinner angle = again.findViewById(R.id.opzmeasunit_pagemeas_cmbAngle);
        assertEquals(0, angle.getSelectedItemPosition());
        again.findViewById(R.id.sheet_btnLoadCfg).performClick();
        idle();
        assertEquals(1, distance.getSelectedItemPosition());
        assertEquals(2, angle.getSelectedItemPosition());

        // The defaults are the units a new engine starts with: metres and decimal degrees.
        again.findViewById(R.id.sheet_btnLoadDef).performClick();
        idle();
        assertEquals(0, distance.getSelectedItemPosition());
        assertEquals(0, angle.getSelectedItemPosition());
    }
}
