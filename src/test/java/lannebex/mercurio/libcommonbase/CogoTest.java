package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calculate > COGO angle, inverse point-point and triangle, as MercurioMain starts them on a GPS job. */
@RunWith(RobolectricTestRunner.class)
public class CogoTest {

    private MercurioMain main;

    @Before
    public void gpsJob() throws Exception {
        main = GpsbaseTestSupport.openGpsJob();
        tap(main, R.string.MainMenu_Calculate);
    }

    private <T extends CogoAngleActivity> T openPoints(int cell, Class<T> cls) {
        tap(main, cell);
        T dlg = open(cls, next(main, cls));
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.selplane_TabPnt));
        return dlg;
    }

    @Test
    public void angleListsThreePointsAndPicksOneFromTheArchive() {
        JDlgCOGOAngle dlg = openPoints(R.string.MainMenu_CogoAngle, JDlgCOGOAngle.class);
        ListView list = dlg.findViewById(R.id.cogoangle_pagepnt_listview);
        assertEquals(6, list.getAdapter().getCount());   // a title row and a data row per point
        shadowOf(list).populateItems();
        list.getChildAt(3).findViewById(R.id.row_cogoangle_pagepnt_imgSel).performClick();
        assertEquals(JDlgSelPunTree.class.getName(), shadowOf(dlg).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void inverseHasTwoPointsAndCannotMeasureWithoutAGpsGroup() {
        JDlgCOGOInversePtPt dlg = openPoints(R.string.MainMenu_CogoInversePtPt, JDlgCOGOInversePtPt.class);
        ListView list = dlg.findViewById(R.id.cogoangle_pagepnt_listview);
        assertEquals(4, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.row_cogoangle_pagepnt_imgMis).performClick();
        assertEquals(str(R.string.ToastMsgNoGrpForMeas), lastToast());
    }

    @Test
    public void triangleTheEngineCannotSolveShowsTheErrorMarker() {
        tap(main, R.string.MainMenu_CogoTriangle);
        JDlgCOGOTriangle dlg = open(JDlgCOGOTriangle.class, next(main, JDlgCOGOTriangle.class));
        TabHost tabs = dlg.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(str(R.string.cogotriangle_TabType));
        assertNotNull(dlg.findViewById(R.id.cogotriangle_pagetype_spnType));
        tabs.setCurrentTabByTag(str(R.string.cogoangle_tabResults));
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.cogotriangle_pageres_lblerr).getVisibility());
    }
}
