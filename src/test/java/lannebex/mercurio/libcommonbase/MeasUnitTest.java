/*
 * Checks that the unit sheet opened from menu 1708 stores its distance, angle and lat/lon choices
 * on OK and shows them again each time it is reopened. openSheet starts the sheet, switches to the
 * measure page and confirms that page's fragment, so later spinner reads hit that page's views;
 * assertUnits compares the three spinner positions. The first test also covers load configuration
 * and load defaults. The second rebuilds the sheet with recreate while a later tab is showing.
 */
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** File > units of measure (menu 1708) of MercurioMain: the sheet saves its units on OK and shows them on reopening. */
@RunWith(RobolectricTestRunner.class)
public class MeasUnitTest {

    private static JDlgOpzMeasUnitSheet openSheet(MercurioMain main) {
        shadowOf(main).clickMenuItem(1708);
        JDlgOpzMeasUnitSheet sheet = open(JDlgOpzMeasUnitSheet.class, next(main, JDlgOpzMeasUnitSheet.class));
        ((TabHost) sheet.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.OpzMeasUnitSheet_PageMeas));
        // The page fragment is tagged with its tab title, so this lookup confirms which fragment
        // is on screen.
        assertTrue(sheet.getFragmentManager().findFragmentByTag(str(R.string.OpzMeasUnitSheet_PageMeas)) instanceof MeasUnitPageFragment);
        return sheet;
    }

    private static void assertUnits(JDlgOpzMeasUnitSheet sheet, int distance, int angle, int latLon) {
        idle();
        assertEquals(distance, ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbDist)).getSelectedItemPosition());
        assertEquals(angle, ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbAngle)).getSelectedItemPosition());
        assertEquals(latLon, ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbLatLon)).getSelectedItemPosition());
    }

    @Test
    public void unitsSavedWithOkAreShownOnReopeningAndKeptThroughATabSwitch() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        JDlgOpzMeasUnitSheet sheet = openSheet(main);
        // Before any OK, loading the configuration fails with a toast.
        sheet.findViewById(R.id.sheet_btnLoadCfg).performClick();
        assertEquals("no configuration saved yet", str(R.string.OpzMeasUnit_LoadCfgFail), lastToast());

        // US survey feet (2), gons (1), lat/lon in degrees, minutes, seconds (2).
        ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbDist)).setSelection(2);
        ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbAngle)).setSelection(1);
        ((Spinner) sheet.findViewById(R.id.opzmeasunit_pagemeas_cmbLatLon)).setSelection(2);
        sheet.findViewById(R.id.sheet_btnOk).performClick();
        // OK closes the sheet, and the choices must already be stored, since the next open reads
        // them.
        assertTrue(sheet.isFinishing());

        JDlgOpzMeasUnitSheet again = openSheet(main);
        assertUnits(again, 2, 1, 2);
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.OpzMeasUnitSheet_PageCalc));
        // OK pressed on the calculation tab still keeps the measure page's units, as the third
        // open shows.
        again.findViewById(R.id.sheet_btnOk).performClick();

        JDlgOpzMeasUnitSheet third = openSheet(main);
        assertUnits(third, 2, 1, 2);
        // The defaults are the units a new engine starts with: metres and decimal degrees.
        third.findViewById(R.id.sheet_btnLoadDef).performClick();
        assertUnits(third, 0, 0, 0);
        // Loading the configuration after the defaults brings back 2, 1, 2, so OK also writes the
        // configuration that this button reads.
        third.findViewById(R.id.sheet_btnLoadCfg).performClick();
        assertUnits(third, 2, 1, 2);
    }

    @Test
    public void aRotationOnALaterTabKeepsItsPageAndTheUnitsEditedBefore() throws Exception {
        setUpHost();
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        shadowOf(main).clickMenuItem(1708);
        // The screen is built with a controller rather than openSheet so that the same screen can
        // be recreated below.
        ActivityController<JDlgOpzMeasUnitSheet> screen = Robolectric.buildActivity(JDlgOpzMeasUnitSheet.class, next(main, JDlgOpzMeasUnitSheet.class)).setup();
        TabHost tabs = screen.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(str(R.string.OpzMeasUnitSheet_PageMeas));
        ((Spinner) screen.get().findViewById(R.id.opzmeasunit_pagemeas_cmbDist)).setSelection(2);
        ((Spinner) screen.get().findViewById(R.id.opzmeasunit_pagemeas_cmbAngle)).setSelection(1);
        tabs.setCurrentTabByTag(str(R.string.OpzMeasUnitSheet_PageCalc));

        // recreate rebuilds the activity as a configuration change does and returns the new
        // instance.
        JDlgOpzMeasUnitSheet rotated = screen.recreate().get();
        assertTrue(rotated.getFragmentManager().findFragmentByTag(str(R.string.OpzMeasUnitSheet_PageCalc)) instanceof PageCalcMeasUnitFragment);
        // The units edited on the earlier tab are kept through the rotation and saved with OK.
        rotated.findViewById(R.id.sheet_btnOk).performClick();
        // Lat/lon stays at 0 because this test never changed it, while distance 2 and angle 1, set
        // before leaving the measure tab, survive the rebuild.
        assertUnits(openSheet(main), 2, 1, 0);
    }
}
