package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.assertClosedWith;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static lannebex.mercurio.libcad.CadTestSupport.idle;
import static lannebex.mercurio.libcad.CadTestSupport.command;
import static lannebex.mercurio.libcad.CadTestSupport.opened;
import static lannebex.mercurio.libcad.CadTestSupport.toast;
import static lannebex.mercurio.libcad.CadTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditScale;
import lannebex.mercurio.libcommonbase.JDlgCodeProperties;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "code library" (MercurioMain's Archive > Codes > Code library) and the CAD view's display
 * options (menu bar 1048585): both open JDlgEgnDis, the first on a clone of the code library that
 * OK commits, the second on the seven display lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeLibraryTest {

    private MercurioMain main;
    private Intent library;

    /** The code library as the main grid opens it for a job. */
    private JDlgEgnDis openLibrary() throws Exception {
        MainTestSupport.setUpHost();
        main = MainTestSupport.openNewJob(MainTestSupport.str(R.string.ProfiliStrum_Visualizzazione), 4);
        MainTestSupport.tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchCode, R.string.MainMenu_CodeLibrary);
        library = MainTestSupport.next(main, JDlgEgnDis.class);
        return MainTestSupport.open(JDlgEgnDis.class, library);
    }

    /** Add, answered by the code properties screen with a name and a type. */
    private static void addCode(JDlgEgnDis dlg, String name, NativeLibGmw2dtgn.enumCodeType type) {
        click(dlg, R.id.code_btnAdd);
        Intent add = shadowOf(dlg).getNextStartedActivity();
        assertEquals(JDlgCodeProperties.class.getName(), add.getComponent().getClassName());
        Intent data = new Intent();
        data.putExtra("sName", name);
        data.putExtra("iType", type.m_iValue);
        data.putExtra("sDesc", name.toLowerCase());
        shadowOf(dlg).receiveResult(add, Activity.RESULT_OK, data);
        idle();
    }

    /** An area code, whose area page's hatch button starts the hatch chooser. */
    private static Intent openHatchChooser(JDlgEgnDis dlg) {
        addCode(dlg, "LOT", NativeLibGmw2dtgn.enumCodeType.eCtArea);
        page(dlg, R.string.CodeBarTitlePageArea);
        click(dlg, R.id.egnarea_btnHatch);
        return shadowOf(dlg).getNextStartedActivity();
    }

    /** OK closes the library and MercurioMain commits the edits (146). */
    private void commit(JDlgEgnDis dlg) {
        click(dlg, R.id.egndis_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
        shadowOf(main).receiveResult(library, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());
        idle();
    }

    private static void page(JDlgEgnDis dlg, int title) {
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(title));
        idle();
    }

    @Test
    public void codeLibraryRefusesDeletingNothingAndAddsACode() throws Exception {
        JDlgEgnDis dlg = openLibrary();
        assertTrue(dlg.isCodeMode());

        click(dlg, R.id.code_btnDelete);
        assertEquals(dlg.getString(R.string.ToastMsgErrNotSelect), toast());

        addCode(dlg, "FENCE", NativeLibGmw2dtgn.enumCodeType.eCtLinework);
        long list = dlg.selectedListOpz();
        assertEquals(1, NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(list));
        assertEquals("FENCE", NativeLibGmw2dtgn.ListCodes_GetCodeString(list, 0));

        // The engine gives a new linework code the drawing's continuous line type.
        NativeLibGmw2dtgn.Code_SetLineworkLinetype(NativeLibGmw2dtgn.ListCodes_GetCodeItemData(list, 0), "CONTINUOUS");
        // A linework code gets the four display pages plus the line page, and no area page.
        int[] pages = { R.string.DisEgnBarTitlePageTes, R.string.DisEgnBarTitlePagePos,
                R.string.DisEgnBarTitlePageRot, R.string.CodeBarTitlePageLine, R.string.CodeBarTitlePageArea };
        Class<?>[] shown = { DisEgnTextPageFragment.class, EgnPosFragment.class, EgnDisRotFragment.class,
                EgnLineFragment.class, EgnLineFragment.class };
        for (int p = 0; p < pages.length; p++) {
            page(dlg, pages[p]);
            assertEquals(shown[p], dlg.getFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        }

        // The position page's symbol button opens the symbol chooser.
        page(dlg, R.string.DisEgnBarTitlePagePos);
        click(dlg, R.id.egnpos_btnTipo);
        JDlgChooseSymbol symbols = opened(dlg, JDlgChooseSymbol.class);
        click(symbols, R.id.chooseSimbol_btnSimbol12);
        assertClosedWith(symbols, Activity.RESULT_OK);
        assertEquals(11, shadowOf(symbols).getResultIntent().getIntExtra("iSymbolOut", -1));

        commit(dlg);
        long codes = NativeLibGmw8flce.GetLibCodes();
        assertEquals(1, NativeLibGmw2dtgn.LibCodes_GetNumCodes(codes));
        assertEquals("FENCE", NativeLibGmw2dtgn.ListCodes_GetCodeString(codes, 0));
    }

    @Test
    public void areaCodeKeepsTheHatchChosenOnItsAreaPage() throws Exception {
        JDlgEgnDis dlg = openLibrary();
        Intent pick = openHatchChooser(dlg);
        assertEquals(JDlgChooseHatch.class.getName(), pick.getComponent().getClassName());
        JDlgChooseHatch hatches = MainTestSupport.open(JDlgChooseHatch.class, pick);
        // Hatch 30's caption names the pattern of its preview, lcad_hatch_terra.
        assertEquals("Earth", ((TextView) hatches.findViewById(R.id.choosehatch_textbtn31)).getText().toString());
        click(hatches, R.id.choosehatch_btn5);
        assertClosedWith(hatches, Activity.RESULT_OK);
        int hatch = shadowOf(hatches).getResultIntent().getIntExtra("iHatchSymbol", -1);
        assertEquals(24, hatch);
        shadowOf(dlg).receiveResult(pick, Activity.RESULT_OK, shadowOf(hatches).getResultIntent());
        idle();

        commit(dlg);
        long codes = NativeLibGmw8flce.GetLibCodes();
        assertEquals(hatch, NativeLibGmw2dtgn.Code_GetStyleAreaHatch(NativeLibGmw2dtgn.ListCodes_GetCodeItemData(codes, 0)));
    }

    @Test
    public void hatchChooserRotatedOnItsFirstPageStillPicksAHatch() throws Exception {
        JDlgChooseHatch hatches = MainTestSupport.rotateOn(JDlgChooseHatch.class, openHatchChooser(openLibrary()), R.string.ChooseHatchBarTitlePageOther);
        click(hatches, R.id.choosehatch_btn5);
        assertEquals(24, shadowOf(hatches).getResultIntent().getIntExtra("iHatchSymbol", -1));
    }

    @Test
    public void areaPageKeepsTheScaleTypedBeforeTheVisibilityIsToggled() throws Exception {
        JDlgEgnDis dlg = openLibrary();
        addCode(dlg, "LOT", NativeLibGmw2dtgn.enumCodeType.eCtArea);
        page(dlg, R.string.CodeBarTitlePageArea);
        type(dlg, R.id.egnarea_editScale, "2.5");
        // The box's refresh writes the page's fields back into every editor.
        click(dlg, R.id.egnarea_chkVarVis);
        assertEquals(2.5, ((GEditScale) dlg.findViewById(R.id.egnarea_editScale)).getValue(), 1e-9);
    }

    /** A child box ticked on the variable-entities page stays ticked, and its state is what the page saves. */
    @Test
    public void varPageKeepsTheLinesBoxClicked() {
        JDlgEgnDis dlg = command(1048585, JDlgEgnDis.class);
        JEgnDisPageVarCts pageVar = new JEgnDisPageVarCts();
        dlg.getFragmentManager().beginTransaction().replace(R.id.realtabcontent, pageVar).commitNow();
        CheckBox lines = pageVar.getView().findViewById(R.id.egnvarc_chkRig7Vis);

        lines.performClick();
        assertTrue(lines.isChecked());
        Bundle saved = new Bundle();
        pageVar.onSaveInstanceState(saved);
        assertTrue(saved.getBoolean(JEgnDisPageVarCts.INTENT_EGNCVARCVISLIN));
    }

    /** The variable-entities page of type-4 lists, placed by hand: no display list here has type 4. */
    private static void place(JDlgEgnDis dlg, Fragment page) {
        dlg.getFragmentManager().beginTransaction().replace(R.id.realtabcontent, page).commitNow();
    }

    /** What the page would save: the master flag is 0 off, 1 on, 2 mixed. */
    private static Bundle saved(Fragment page) {
        Bundle saved = new Bundle();
        page.onSaveInstanceState(saved);
        return saved;
    }

    /** The master box turns both entities on, then off, and shows neither as mixed. */
    @Test
    public void varPageMasterBoxTurnsBothEntitiesOnAndOff() {
        JDlgEgnDis dlg = command(1048585, JDlgEgnDis.class);
        for (Fragment page : new Fragment[] { new JEgnDisPageVarCts(), new EgnDisVarCPageFragment() }) {
            place(dlg, page);
            for (int on = 1; on >= 0; on--) {
                page.getView().findViewById(R.id.egnvarc_chkRigMisVis).performClick();
                Bundle state = saved(page);
                assertEquals(on, state.getInt(JEgnDisPageVarCts.INTENT_EGNCVARCCHECK1));
                assertEquals(on == 1, state.getBoolean(JEgnDisPageVarCts.INTENT_EGNCVARCVISLIN));
                assertEquals(on == 1, state.getBoolean(JEgnDisPageVarCts.INTENT_EGNCVARCVISELL));
            }
        }
    }

    /** A page recreated from the state saved with the master box on shows it on, not mixed. */
    @Test
    public void varPageRecreatedKeepsTheMasterBoxOn() throws Exception {
        JDlgEgnDis dlg = command(1048585, JDlgEgnDis.class);
        for (Fragment page : new Fragment[] { new JEgnDisPageVarCts(), new EgnDisVarCPageFragment() }) {
            place(dlg, page);
            page.getView().findViewById(R.id.egnvarc_chkRigMisVis).performClick();
            Fragment again = page.getClass().newInstance();
            again.setInitialSavedState(dlg.getFragmentManager().saveFragmentInstanceState(page));
            place(dlg, again);
            assertEquals(1, saved(again).getInt(JEgnDisPageVarCts.INTENT_EGNCVARCCHECK1));
        }
    }

    /** A line width chosen before a colour is picked stays chosen. */
    @Test
    public void varPageKeepsTheWidthChosenBeforeAColour() throws Exception {
        JDlgEgnDis dlg = command(1048585, JDlgEgnDis.class);
        for (Fragment page : new Fragment[] { new JEgnDisPageVarCts(), new EgnDisVarCPageFragment() }) {
            place(dlg, page);
            Spinner width = page.getView().findViewById(R.id.egnvarc_spnRig7Spess);
            width.setSelection(3);
            Thread.sleep(800); // the colour button takes no click within 800 ms of the last one
            page.getView().findViewById(R.id.egnvarc_btnVarColRig3).performClick();
            Intent pick = shadowOf(dlg).getNextStartedActivity();
            shadowOf(dlg).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("iColorOut", (short) 5));
            assertEquals(3, width.getSelectedItemPosition());
        }
    }

    @Test
    public void displayOptionsFromTheCadViewCloseWithOk() {
        JDlgEgnDis dlg = command(1048585, JDlgEgnDis.class);
        click(dlg, R.id.code_btnDelete);
        assertEquals(dlg.getString(R.string.ToastMsgErrNotSelect), toast());
        click(dlg, R.id.egndis_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }
}
