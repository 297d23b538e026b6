package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stakeout selection (Picc*): each screen opened with the extras MercurioMain passes, its points
 * page filled from the (empty) engine stand-in, and its Next refusing an unusable selection.
 */
@RunWith(RobolectricTestRunner.class)
public class StakeoutSelectionTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private static <T extends Activity> T open(Class<T> cls, String key, long handle) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), cls);
        in.putExtra(key, handle);
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
    }

    @Test
    public void pointSelectionKeepsTheDemoLimit() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgSelPunMain.class);
        in.putExtra("pPtSelezAr", 0L);
        in.putExtra("iType", 0);
        JDlgSelPunMain dlg = Robolectric.buildActivity(JDlgSelPunMain.class, in).setup().get();
        ((android.widget.TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(R.string.SelPun_TabSel));
        dlg.findViewById(R.id.selpun_pagesel_btnNext).performClick();
        // No picks remain in the (unlicensed) engine stand-in: the demo notice, nothing saved.
        AlertDialog demo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dlg.getString(R.string.SelPun_PageCad_MsgDemo), shadowOf(demo).getMessage().toString());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void lineNeedsTwoDistinctNamedPoints() {
        JDlgSelLineMain dlg = open(JDlgSelLineMain.class, "pCalcLinePick", 0L);
        ((android.widget.TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(R.string.SelLine_TabPnt));
        dlg.findViewById(R.id.selline_pagepnt_btnNext).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgLineErrData), toast());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void arcWithoutPointsIsRefused() {
        JDlgSelArcMain dlg = open(JDlgSelArcMain.class, "pCalcArcToPicc", 0L);
        ((android.widget.TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(R.string.selarc_TabPnt));
        dlg.findViewById(R.id.selarc_pagepnt_btnNext).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgPickNoData), toast());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void planeWithoutValidPointsIsRefused() {
        JDlgSelPlaneMain dlg = open(JDlgSelPlaneMain.class, "pCalcPlaneToPicc", 0L);
        ((android.widget.TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(R.string.selplane_TabPnt));
        dlg.findViewById(R.id.selplane_pagepnt_btnNext).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgPlaneErrData), toast());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void polylineNeedsTwoVertices() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgSelPolylineMain.class);
        in.putExtra("pCalcPolylineToPicc", 0L);
        in.putExtra("iDTMType", 0);
        JDlgSelPolylineMain dlg = Robolectric.buildActivity(JDlgSelPolylineMain.class, in).setup().get();
        ((android.widget.TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(R.string.SelPolyline_TabPnt));
        dlg.findViewById(R.id.selpolyline_pagepnt_btnNext).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgPolylineErrData), toast());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void profileNewLeadsToThePlanimetricPolylineWhichNeedsTwoVertices() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgPickProfileSelPrfl.class);
        in.putExtra("pCalcPrflPick", 0L);
        in.putExtra("bWizardPick", true);
        JDlgPickProfileSelPrfl list = Robolectric.buildActivity(JDlgPickProfileSelPrfl.class, in).setup().get();
        list.findViewById(R.id.pickprofile_selprfl_btnNew).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        JDlgSelProfilePlaniMain plani = open(JDlgSelProfilePlaniMain.class, "pCalcProfileToPicc", 0L);
        ((android.widget.TabHost) plani.findViewById(android.R.id.tabhost)).setCurrentTabByTag(plani.getString(R.string.SelProfile_TabPnt));
        plani.findViewById(R.id.selprofileplani_pagepnt_btnNext).performClick();
        assertEquals(plani.getString(R.string.ToastMsgPolylineErrData), toast());
    }

    @Test
    public void roadListCancelsBackToTheCaller() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), JDlgPickRoadSelPrfl.class);
        in.putExtra("pCalcPrflPick", 0L);
        in.putExtra("bWizardPick", true);
        JDlgPickRoadSelPrfl dlg = Robolectric.buildActivity(JDlgPickRoadSelPrfl.class, in).setup().get();
        assertEquals(0, ((android.widget.ListView) dlg.findViewById(R.id.pickroad_selprfl_lstList)).getAdapter().getCount());
        dlg.findViewById(R.id.pickroad_selprfl_btnCanc).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }
}
