package lannebex.mercurio.libcad;

import static lannebex.mercurio.libcad.CadTestSupport.assertClosedWith;
import static lannebex.mercurio.libcad.CadTestSupport.click;
import static lannebex.mercurio.libcad.CadTestSupport.idle;
import static lannebex.mercurio.libcad.CadTestSupport.intent;
import static lannebex.mercurio.libcad.CadTestSupport.start;
import static lannebex.mercurio.libcad.CadTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import lannebex.mercurio.libcommonbase.JDlgCodeProperties;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job "code library" (MercurioMain CodeLibrary) and the CAD view's display options (menu 1048585):
 * both open JDlgEgnDis, the first on a clone of the code library, the second on the seven display lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeLibraryTest {

    /** The Intent MercurioMain.showCodeLibrary builds. */
    private static Intent codeLibrary() {
        long codes = NativeLibGmw8flce.GetLibCodes();
        long[] orig = NativeLibGmw2dtgn.LibCodes_GetNumCodes(codes) > 0 ? new long[1] : null;
        long clone = NativeLibGmw2dtgn.LibCodes_CloneCodes(codes, orig);
        Intent i = intent(JDlgEgnDis.class);
        i.putExtra("EgnListOrig", orig);
        i.putExtra("EgnListNew", orig == null ? null : orig.clone());
        i.putExtra("EgnSymbMgr", NativeLibGmw8flce.GetDocSymMgr());
        i.putExtra("EgnLibCodes", clone);
        return i;
    }

    @Test
    public void codeLibraryRefusesDeletingNothingAndAddsACode() {
        JDlgEgnDis dlg = start(JDlgEgnDis.class, codeLibrary());
        assertTrue(dlg.isCodeMode());

        click(dlg, R.id.code_btnDelete);
        assertEquals(dlg.getString(R.string.ToastMsgErrNotSelect), toast());

        click(dlg, R.id.code_btnAdd);
        Intent add = shadowOf(dlg).getNextStartedActivity();
        assertEquals(JDlgCodeProperties.class.getName(), add.getComponent().getClassName());
        Intent data = new Intent();
        data.putExtra("sName", "FENCE");
        data.putExtra("iType", NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue);
        data.putExtra("sDesc", "fence line");
        shadowOf(dlg).receiveResult(add, Activity.RESULT_OK, data);
        idle();
        long list = dlg.selectedListOpz();
        assertEquals(1, NativeLibGmw2dtgn.OpzListDisEgn_GetNuOpz(list));
        assertEquals("FENCE", NativeLibGmw2dtgn.ListCodes_GetCodeString(list, 0));

        // The engine gives a new linework code the drawing's continuous line type.
        NativeLibGmw2dtgn.Code_SetLineworkLinetype(NativeLibGmw2dtgn.ListCodes_GetCodeItemData(list, 0), "CONTINUOUS");
        // A linework code gets the four display pages plus the line page, and no area page.
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        int[] pages = { R.string.DisEgnBarTitlePageTes, R.string.DisEgnBarTitlePagePos,
                R.string.DisEgnBarTitlePageRot, R.string.CodeBarTitlePageLine, R.string.CodeBarTitlePageArea };
        Class<?>[] shown = { DisEgnTextPageFragment.class, EgnPosFragment.class, EgnDisRotFragment.class,
                EgnLineFragment.class, EgnLineFragment.class };
        for (int p = 0; p < pages.length; p++) {
            tabs.setCurrentTabByTag(dlg.getString(pages[p]));
            idle();
            assertEquals(shown[p], dlg.getFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
        }

        click(dlg, R.id.egndis_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void displayOptionsFromTheCadViewCloseWithOk() {
        long[] orig = new long[7];
        Intent i = intent(JDlgEgnDis.class);
        i.putExtra("EgnListOrig", orig);
        i.putExtra("EgnListNew", orig.clone());
        i.putExtra("EgnSymbMgr", NativeLibGmw8flce.GetDocSymMgr());
        i.putExtra("EgnLibCodes", 0L);
        JDlgEgnDis dlg = start(JDlgEgnDis.class, i);

        click(dlg, R.id.code_btnDelete);
        assertEquals(dlg.getString(R.string.ToastMsgErrNotSelect), toast());
        click(dlg, R.id.egndis_btnOk);
        assertClosedWith(dlg, Activity.RESULT_OK);
    }

    @Test
    public void symbolChooserReturnsTheSymbolOfTheButton() {
        JDlgChooseSymbol dlg = start(JDlgChooseSymbol.class, intent(JDlgChooseSymbol.class));
        click(dlg, R.id.chooseSimbol_btnSimbol12);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertEquals(11, shadowOf(dlg).getResultIntent().getIntExtra("iSymbolOut", -1));
    }

    @Test
    public void hatchChooserOpensOnThePageOfTheHatchAndReturnsTheChoice() {
        Intent i = intent(JDlgChooseHatch.class);
        i.putExtra("iHatchSymbol", 24);
        JDlgChooseHatch dlg = start(JDlgChooseHatch.class, i);
        click(dlg, R.id.choosehatch_btn5);
        assertClosedWith(dlg, Activity.RESULT_OK);
        assertEquals(24, shadowOf(dlg).getResultIntent().getIntExtra("iHatchSymbol", -1));
    }
}
