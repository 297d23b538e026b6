package lannebex.mercurio.main;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.libcommonbase.JDlgModifyDataPunPtn;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Archive > points grid (ArchGrid), opened from the main grid of a job in MercurioMain. */
@RunWith(RobolectricTestRunner.class)
public class PointsGridTest {

    @Before
    public void host() throws Exception {
        setUpHost();
    }

    @Test
    public void networkPointsNeedAGroupBeforeAPointCanBeAdded() {
        MercurioMain main = openNewJob(str(R.string.ProfiliStrum_Visualizzazione), 4);
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchGrid);
        JDlgMercurioGridView grid = open(JDlgMercurioGridView.class, next(main, JDlgMercurioGridView.class));
        Spinner section = grid.findViewById(R.id.gridview_cmbSection);
        section.setSelection(6);            // network points
        idle();
        grid.findViewById(R.id.gridview_btnAdd).performClick();
        assertEquals(str(R.string.ToastMsgNoGrpPnt), lastToast());
        assertNull(shadowOf(grid).getNextStartedActivity());

        long pnt = NativeLibGmw8flce.GetLibPnt();
        NativeLibGmw3dtpn.LibPnt_AddGrp(pnt, true);
        long p = NativeLibGmw3dtpn.LibPnt_AddPtn(pnt, 0, true);
        NativeLibGmw2dtgn.Egn_SetNomCoord(p, "P1", "", 10, 20, 30);
        section.setSelection(5);
        idle();
        section.setSelection(6);
        idle();
        TableFixHeaders table = grid.findViewById(R.id.gridview_tableData);
        assertEquals(1, table.getAdapter().getGroupCount());

        grid.findViewById(R.id.gridview_btnAdd).performClick();
        Intent editor = shadowOf(grid).getNextStartedActivity();
        assertEquals(JDlgModifyDataPunPtn.class.getName(), editor.getComponent().getClassName());
    }
}
