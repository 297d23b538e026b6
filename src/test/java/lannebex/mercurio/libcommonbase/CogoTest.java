package lannebex.mercurio.libcommonbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

/** COGO angle, inverse point-point and triangle, started by MercurioMain with no extras. */
@RunWith(RobolectricTestRunner.class)
public class CogoTest {

    @Before
    public void bindServices() throws Exception {
        ProgramServices.bind();
    }

    private static <T extends CogoAngleActivity> T openPoints(Class<T> cls) {
        T dlg = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(dlg.getString(R.string.selplane_TabPnt));
        return dlg;
    }

    @Test
    public void angleListsThreePointsAndPicksOneFromTheArchive() {
        JDlgCOGOAngle dlg = openPoints(JDlgCOGOAngle.class);
        ListView list = dlg.findViewById(R.id.cogoangle_pagepnt_listview);
        assertEquals(6, list.getAdapter().getCount());   // a title row and a data row per point
        shadowOf(list).populateItems();
        list.getChildAt(3).findViewById(R.id.row_cogoangle_pagepnt_imgSel).performClick();
        Intent pick = shadowOf(dlg).getNextStartedActivityForResult().intent;
        assertEquals(JDlgSelPunTree.class.getName(), pick.getComponent().getClassName());
    }

    @Test
    public void inverseHasTwoPointsAndCannotMeasureWithoutAStation() {
        JDlgCOGOInversePtPt dlg = openPoints(JDlgCOGOInversePtPt.class);
        ListView list = dlg.findViewById(R.id.cogoangle_pagepnt_listview);
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.row_cogoangle_pagepnt_imgMis).performClick();
        assertEquals(dlg.getString(R.string.ToastMsgNoStazForMeas),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
    }

    @Test
    public void triangleTheEngineCannotSolveShowsTheErrorMarker() {
        JDlgCOGOTriangle dlg = Robolectric.buildActivity(JDlgCOGOTriangle.class,
                new Intent(RuntimeEnvironment.getApplication(), JDlgCOGOTriangle.class)).setup().get();
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(dlg.getString(R.string.cogotriangle_TabType));
        assertNotNull(dlg.findViewById(R.id.cogotriangle_pagetype_spnType));
        tabs.setCurrentTabByTag(dlg.getString(R.string.cogoangle_tabResults));
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.cogotriangle_pageres_lblerr).getVisibility());
    }
}
