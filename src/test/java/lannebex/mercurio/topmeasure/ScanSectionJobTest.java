/*
 * Robolectric tests of the scan section wizard of a total-station job, opened from the grid cells
 * Scan > ScanSez. Each test opens the job with a station, taps the cells and walks the steps with
 * next and open. It checks the handles each Intent carries, the confirmation asked on cancel,
 * prism choice, what a recreated page keeps, and where typed values end up. The fields pages and
 * started hold each opened page with the Intent that started it. step adds to both, so a test can
 * hand results back down the chain in reverse order.
 */
package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.edit.GEditNumeric;
import lannebex.mercurio.host.ShadowNativeLibGmw6cmsa;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.libcommonbase.JDlgSelLineMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg1;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg2;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg3;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg4;
import lannebex.mercurio.topmeasure.scan.JDlgScanSez_Pg5_Sheet;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Scan section (grid Scan > ScanSez of a motorised total-station job): JDlgScanSez_Pg1 with the handles MercurioMain.startScanSez makes, then its steps. */
@RunWith(RobolectricTestRunner.class)
public class ScanSectionJobTest {

    @Test
    public void scanSectionGoesOnAndAsksBeforeCancelling() throws Exception {
        // Capability flags are set on the shadow before the job opens, so the job is built with
        // them.
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanSez);
        Intent start = next(main, JDlgScanSez_Pg1.class);
        // MercurioMain.startScanSez hands over both the options and the line calculation handles.
        assertTrue(start.hasExtra("pScanSezOpz") && start.hasExtra("pCalcLinePicc"));
        JDlgScanSez_Pg1 pg1 = open(JDlgScanSez_Pg1.class, start);

        pg1.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        // Next from the first page starts Pg2 with a sections calculation handle.
        assertTrue(next(pg1, JDlgScanSez_Pg2.class).hasExtra("pCalcSezioni"));

        // Cancel asks first: a dialog with the cancel message shows and the page is not finishing.
        pg1.findViewById(R.id.acqtoposcansezwiz_btnCancel).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.ToastCancelProcedure_Msg), shadowOf(ask).getMessage().toString());
        assertFalse(pg1.isFinishing());
    }

    /**
     * Parallel lists: started.get(i) is the Intent that opened pages.get(i); index 0 holds the
     * main screen with null. JUnit makes a new test instance per test, so both start empty.
     */
    private final List<Activity> pages = new ArrayList<>();
    private final List<Intent> started = new ArrayList<>();

    /** Opens the step that the last page started; both are kept for the way back. */
    private <T extends Activity> T step(Class<T> screen) {
        // Takes the step that the last page started, checks its class and opens it; it fails if
        // the last page started something else.
        Intent intent = next(pages.get(pages.size() - 1), screen);
        T page = open(screen, intent);
        started.add(intent);
        pages.add(page);
        return page;
    }

    @Test
    public void scanSectionRunsItsStepsWithTwoPrismsChosen() throws Exception {
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        // Prism change is switched on, and two prisms are added to the archive as the prism dialog
        // would add them.
        ShadowNativeLibGmw6cmsa.setTopPrismChange(true);
        NativeLibGmw6cmsa.PrismArchive_AddNewPrism(2, "Round", 0, -17.5, 60, 0);    // as JDlgNewPrism adds them
        NativeLibGmw6cmsa.PrismArchive_AddNewPrism(6, "Sphere", 0, 0, 80, 0);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanSez);
        pages.add(main);
        started.add(null);
        step(JDlgScanSez_Pg1.class).findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        JDlgScanSez_Pg2 pg2 = step(JDlgScanSez_Pg2.class);

        GSpinner prism = pg2.findViewById(R.id.acqtoposcansezwiz_spnPrism);
        // Each entry is the name, two spaces and "(C = value)": -17.5 gives "Round  (C = -17.5)",
        // and 0 gives "0.0".
        assertEquals("Round  (C = -17.5)", prism.getItemAtPosition(0));
        assertEquals("Sphere  (C = 0.0)", prism.getItemAtPosition(1));
        // Choosing a spinner position makes that position the archive's current prism number.
        prism.setSelection(1);
        idle();
        assertEquals(1, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum());
        prism.setSelection(0);
        idle();
        assertEquals(0, NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum());

        pg2.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        // From Pg2 the next step is Pg4.
        step(JDlgScanSez_Pg4.class).findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        JDlgScanSez_Pg5_Sheet pg5 = step(JDlgScanSez_Pg5_Sheet.class);
        View done = pg5.findViewById(R.id.acqtoposcansezwiz_btnNext);
        // Done stays disabled until the scan ends.
        assertFalse(done.isEnabled());
        pg5.findViewById(R.id.acqtoposcansezpg5sheetpg_btnScan).performClick();
        // Polls at most 250 times 20 ms, about 5 s; each idle runs what the scan thread posted to
        // the main looper.
        for (int i = 0; i < 250 && !done.isEnabled(); i++) {
            Thread.sleep(20);   // the scan runs on its own thread
            idle();
        }
        done.performClick();

        // each page hands the finished scan back to the one that opened it
        for (int i = pages.size() - 1; i > 0; i--) {
            assertEquals(Activity.RESULT_OK, shadowOf(pages.get(i)).getResultCode());
            shadowOf(pages.get(i - 1)).receiveResult(started.get(i), Activity.RESULT_OK, shadowOf(pages.get(i)).getResultIntent());
            idle();
        }
    }

    @Test
    public void scanSectionSheetRotatedKeepsOneSectionPage() throws Exception {
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanSez);
        pages.add(main);
        started.add(null);
        step(JDlgScanSez_Pg1.class).findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        step(JDlgScanSez_Pg2.class).findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        step(JDlgScanSez_Pg4.class).findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        // The sheet is not opened; its Intent goes to rotateOn, which recreates it on the main
        // tab.
        Intent sheet = next(pages.get(pages.size() - 1), JDlgScanSez_Pg5_Sheet.class);
        JDlgScanSez_Pg5_Sheet turned = rotateOn(JDlgScanSez_Pg5_Sheet.class, sheet, R.string.acqtoposcansezpg5sheetpg_tabPrinc);
        int pagesShown = 0;
        // Counts fragments tagged with the main tab's title; exactly one means recreation did not
        // add a second page.
        for (Fragment f : turned.getFragmentManager().getFragments())
            if (str(R.string.acqtoposcansezpg5sheetpg_tabPrinc).equals(f.getTag())) pagesShown++;
        assertEquals(1, pagesShown);
    }

    @Test
    public void scanSectionKeepsTheValuesTypedAndGoesToPg3ForOffsetSections() throws Exception {
        ShadowNativeLibGmw8flce.setTopCapabilities(true, false, false);
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Scan, R.string.MainMenu_ScanSez);
        pages.add(main);
        started.add(null);
        JDlgScanSez_Pg1 pg1 = step(JDlgScanSez_Pg1.class);
        // The options handle from Pg1's Intent is the object the typed values must reach.
        long options = started.get(1).getLongExtra("pScanSezOpz", 0);
        int[] edits = {R.id.acqtoposcansezpg2_edtAngStart, R.id.acqtoposcansezpg2_edtAngEnd, R.id.acqtoposcansezpg2_edtAngFixed, R.id.acqtoposcansezpg2_edtStep};
        String[] typed = {"10", "50", "1.5", "2"};
        // Pass 0 types the values; Prev and backTo resume Pg1, and pass 1 opens a new Pg2 and
        // checks that it shows them.
        for (int pass = 0; pass < 2; pass++) {      // typed, then shown again when Pg2 opens anew
            pg1.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
            JDlgScanSez_Pg2 pg2 = step(JDlgScanSez_Pg2.class);
            for (int i = 0; i < edits.length; i++) {
                GEditNumeric edit = pg2.findViewById(edits[i]);
                if (pass == 0) edit.setText(typed[i]);
                else assertEquals(Double.parseDouble(typed[i]), edit.getValue(), 1e-9);
            }
            pg2.findViewById(R.id.acqtoposcansezwiz_btnPrev).performClick();
            backTo(pg1);
        }
        // The typed start 10 and step 2 were written into the options object.
        assertEquals(10.0, NativeLibGmw4uclc.CScanSezOption_GetStart(options), 1e-9);
        assertEquals(2.0, NativeLibGmw4uclc.CScanSezOption_GetStep(options), 1e-9);

        ((Spinner) pg1.findViewById(R.id.acqtoposcansezpg1_spnDir)).setSelection(2);     // vertical sections with offset
        // Direction position 2 gives sections with offset; Next stores type 2 and starts the line
        // picker instead of Pg2.
        idle();
        pg1.findViewById(R.id.acqtoposcansezwiz_btnNext).performClick();
        assertEquals(2, NativeLibGmw4uclc.CScanSezOption_GetTipoDirez(options));
        // the line picker hands back the line calculation the scan section made for it
        Intent pick = next(pg1, JDlgSelLineMain.class);
        // The picker receives a non-zero line handle, and returning that handle leads to Pg3 with
        // the same options handle.
        long line = pick.getLongExtra("pCalcLinePick", 0);
        assertNotEquals(0, line);
        shadowOf(pg1).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("pCalcLinePick", line));
        assertEquals(options, next(pg1, JDlgScanSez_Pg3.class).getLongExtra("pScanSezOpz", 0));

        // Pg2 rotated keeps its options: a start typed there goes into them on the way back.
        JDlgScanSez_Pg2 turned = Robolectric.buildActivity(JDlgScanSez_Pg2.class, started.get(2)).setup().recreate().get();
        ((GEditNumeric) turned.findViewById(R.id.acqtoposcansezpg2_edtAngStart)).setText("20");
        // A Pg2 rebuilt from its first Intent and recreated writes the typed start 20 into the
        // options when Prev is pressed.
        turned.findViewById(R.id.acqtoposcansezwiz_btnPrev).performClick();
        assertEquals(20.0, NativeLibGmw4uclc.CScanSezOption_GetStart(options), 1e-9);
    }
}
