package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pregeo > tolerance checks (Calc* of MercurioMain's check page), each started as MercurioMain starts it. */
@RunWith(RobolectricTestRunner.class)
public class ToleranceChecksTest {

    @Test
    public void distanceCheckPicksAFirstPointOnTheDrawingBeforeGoingOn() throws Exception {
        JControlloTollDistanze check = open(JControlloTollDistanze.class, new Intent());
        Intent pick = started(check, JDlgPregeoTollGraphDist.class);
        assertEquals(1, pick.getIntExtra("iType", 0));
        JDlgPregeoTollGraphDist graph = open(JDlgPregeoTollGraphDist.class, pick);
        PregeoCadFragment drawing = (PregeoCadFragment) graph.getFragmentManager().findFragmentById(R.id.tollgraph_fragment);
        assertEquals(str(R.string.PregeoTollDist_Step0Dist), ((TextView) graph.findViewById(R.id.pregeo_cad_message)).getText().toString());
        assertFalse(graph.findViewById(R.id.pregeo_cad_btnNext).isEnabled());

        drawing.cadView.performExtraAction(drawing.STEP_1);   // the drawing's pick command has started
        idle();
        assertTrue(graph.findViewById(R.id.pregeo_cad_btnNext).isEnabled());
        graph.findViewById(R.id.pregeo_cad_btnNext).performClick();
        assertEquals("nothing picked yet", str(R.string.PregeoTollDist_SelFirst), lastToast());
        assertFalse(graph.isFinishing());

        long a = NativeLibGmw2dtgn.Egn_New(), b = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNomCoord(a, "PF01", "", 0, 0, 0);
        NativeLibGmw2dtgn.Egn_SetNomCoord(b, "PF02", "", 3, 4, 0);
        answer(check, pick, Activity.RESULT_OK, new Intent().putExtra("pEgnAr", new long[] {a, b}));
        assertTrue("the engine finds no distance of the survey to compare", check.isFinishing());
    }

    @Test
    public void surfaceAndObjectChecksStartTheirDrawingAndEndWithoutASelection() throws Exception {
        JControlloTollSuperf surface = open(JControlloTollSuperf.class, new Intent());
        Intent pick = started(surface, JDlgPregeoTollGraphSup.class);
        assertEquals(2, pick.getIntExtra("iType", 0));
        open(JDlgPregeoTollGraphSup.class, pick);
        answer(surface, pick, Activity.RESULT_CANCELED, null);
        assertTrue(surface.isFinishing());

        JControlloTollDistanzeObj objects = open(JControlloTollDistanzeObj.class, new Intent());
        pick = started(objects, JDlgPregeoTollGraphObjDist.class);
        assertEquals(3, pick.getIntExtra("iType", 0));
        open(JDlgPregeoTollGraphObjDist.class, pick);
        answer(objects, pick, Activity.RESULT_OK, new Intent().putExtra("pEgnAr", new long[] {1, 2, 3}));
        assertEquals("three picks are no object pair", Activity.RESULT_CANCELED, shadowOf(objects).getResultCode());
        assertTrue(objects.isFinishing());
    }

    @Test
    public void surveyWideChecksAnswerAtOnce() throws Exception {
        JControlloTollDistStaz stations = open(JControlloTollDistStaz.class, new Intent());
        assertEquals(str(R.string.PregeoTollDistStaz_OK), lastToast());
        assertTrue(stations.isFinishing());

        JControlloTollSuperfObj surfaces = open(JControlloTollSuperfObj.class, new Intent());
        Intent report = started(surfaces, JDlgPregeoTollReportObjSuperf.class);
        JDlgPregeoTollReportObjSuperf shown = open(JDlgPregeoTollReportObjSuperf.class, report);
        shown.findViewById(R.id.objsuperfreport_btnOk).performClick();
        assertTrue(shown.isFinishing());

        JControlloTollSupTriObj triangles = open(JControlloTollSupTriObj.class, new Intent());
        report = started(triangles, JDlgPregeoTollReportObjSuperf.class);
        assertFalse(report.getBooleanExtra("bIsSuperf", true));
        open(JDlgPregeoTollReportObjSuperf.class, report).findViewById(R.id.objsuptrireport_btnOk).performClick();

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new TollAlignmentChecker(main);                         // MercurioMain.showPtAllCheck
        assertEquals(str(R.string.PregeoTollReportAlign_NoError), lastToast());
    }
}
