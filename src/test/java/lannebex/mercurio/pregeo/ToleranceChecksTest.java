/*
 * Runs each tolerance check offered on the Pregeo check page. The distance, surface and
 * object-distance checks each start a drawing screen. The screen's "iType" extra tells which kind
 * it is, and the check screen acts on the array of native point handles returned in "pEgnAr". The
 * station-distance, object-surface and triangle checks need no picks: they answer at once with a
 * toast or a report. The alignment check runs on the main screen itself.
 */
package lannebex.mercurio.pregeo;

import static lannebex.mercurio.pregeo.PregeoTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pregeo > tolerance checks: the Calc* cells of MercurioMain's Pregeo > check page. */
@RunWith(RobolectricTestRunner.class)
public class ToleranceChecksTest {

    /**
     * Opens the Pregeo page and taps the check entry, so the Calc* cells are on screen for
     * openFrom.
     */
    private static MercurioMain checksPage() throws Exception {
        MercurioMain main = pregeoPage();
        MainTestSupport.tap(main, R.string.MainMenu_PregCalc);
        return main;
    }

    @Test
    public void distanceCheckPicksAFirstPointOnTheDrawingBeforeGoingOn() throws Exception {
        // The distance check starts its drawing screen as soon as it opens; type 1 marks a
        // distance pick.
        JControlloTollDistanze check = openFrom(checksPage(), R.string.MainMenu_CalcTraDist, JControlloTollDistanze.class);
        Intent pick = started(check, JDlgPregeoTollGraphDist.class);
        assertEquals(1, pick.getIntExtra("iType", 0));
        JDlgPregeoTollGraphDist graph = open(JDlgPregeoTollGraphDist.class, pick);
        PregeoCadFragment drawing = (PregeoCadFragment) graph.getFragmentManager().findFragmentById(R.id.tollgraph_fragment);
        // Before the drawing's pick command starts, the screen shows the step-0 prompt and keeps
        // Next disabled.
        assertEquals(str(R.string.PregeoTollDist_Step0Dist), ((TextView) graph.findViewById(R.id.pregeo_cad_message)).getText().toString());
        assertFalse(graph.findViewById(R.id.pregeo_cad_btnNext).isEnabled());

        // Starting the drawing's first step is what enables Next; idle lets that change reach the
        // button.
        drawing.cadView.performExtraAction(drawing.STEP_1);   // the drawing's pick command has started
        idle();
        assertTrue(graph.findViewById(R.id.pregeo_cad_btnNext).isEnabled());
        // With nothing picked, Next only warns and the drawing screen stays open.
        graph.findViewById(R.id.pregeo_cad_btnNext).performClick();
        assertEquals("nothing picked yet", str(R.string.PregeoTollDist_SelFirst), lastToast());
        assertFalse(graph.isFinishing());

        // Two native points 5 apart (0,0 and 3,4), handed back as the picked pair in "pEgnAr".
        long a = NativeLibGmw2dtgn.Egn_New(), b = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNomCoord(a, "PF01", "", 0, 0, 0);
        NativeLibGmw2dtgn.Egn_SetNomCoord(b, "PF02", "", 3, 4, 0);
        answer(check, pick, Activity.RESULT_OK, new Intent().putExtra("pEgnAr", new long[] {a, b}));
        // With two points the check goes on and closes, because this survey holds no distance to
        // compare them with.
        assertTrue("the engine finds no distance of the survey to compare", check.isFinishing());
    }

    @Test
    public void surfaceAndObjectChecksStartTheirDrawingAndEndWithoutASelection() throws Exception {
        MercurioMain main = checksPage();
        JControlloTollSuperf surface = openFrom(main, R.string.MainMenu_CalcSuSup, JControlloTollSuperf.class);
        Intent pick = started(surface, JDlgPregeoTollGraphSup.class);
        // Type 2 marks a surface pick; a cancelled pick closes the surface check.
        assertEquals(2, pick.getIntExtra("iType", 0));
        open(JDlgPregeoTollGraphSup.class, pick);
        answer(surface, pick, Activity.RESULT_CANCELED, null);
        assertTrue(surface.isFinishing());

        JControlloTollDistanzeObj objects = openFrom(main, R.string.MainMenu_CalcOggDist, JControlloTollDistanzeObj.class);
        pick = started(objects, JDlgPregeoTollGraphObjDist.class);
        // Type 3 marks an object-distance pick.
        assertEquals(3, pick.getIntExtra("iType", 0));
        open(JDlgPregeoTollGraphObjDist.class, pick);
        // The handles 1, 2 and 3 are never dereferenced here, because a three-point pick is turned
        // away by its count.
        answer(objects, pick, Activity.RESULT_OK, new Intent().putExtra("pEgnAr", new long[] {1, 2, 3}));
        // The check sets a cancelled result and finishes.
        assertEquals("three picks are no object pair", Activity.RESULT_CANCELED, shadowOf(objects).getResultCode());
        assertTrue(objects.isFinishing());
    }

    @Test
    public void surveyWideChecksAnswerAtOnce() throws Exception {
        MercurioMain main = checksPage();
        // The station-distance check needs no pick: it toasts its OK message and closes at once.
        JControlloTollDistStaz stations = openFrom(main, R.string.MainMenu_CalcStaDist, JControlloTollDistStaz.class);
        assertEquals(str(R.string.PregeoTollDistStaz_OK), lastToast());
        assertTrue(stations.isFinishing());

        JControlloTollSuperfObj surfaces = openFrom(main, R.string.MainMenu_CalcOggSup, JControlloTollSuperfObj.class);
        // The object-surface check shows its result in a report screen, which closes on OK.
        Intent report = started(surfaces, JDlgPregeoTollReportObjSuperf.class);
        JDlgPregeoTollReportObjSuperf shown = open(JDlgPregeoTollReportObjSuperf.class, report);
        shown.findViewById(R.id.objsuperfreport_btnOk).performClick();
        assertTrue(shown.isFinishing());

        JControlloTollSupTriObj triangles = openFrom(main, R.string.MainMenu_CalcOutTri, JControlloTollSupTriObj.class);
        report = started(triangles, JDlgPregeoTollReportObjSuperf.class);
        // The triangle check uses the same report screen with "bIsSuperf" set to false, so the
        // default of true would fail this assertion.
        assertFalse(report.getBooleanExtra("bIsSuperf", true));
        // In triangle mode the report's OK button is a different view from the surface mode's.
        open(JDlgPregeoTollReportObjSuperf.class, report).findViewById(R.id.objsuptrireport_btnOk).performClick();

        // No screen is started: the alignment check answers on the main screen with its no-error
        // toast.
        MainTestSupport.tap(main, R.string.MainMenu_CalcPtAll);   // the alignment check runs on the main screen
        assertEquals(str(R.string.PregeoTollReportAlign_NoError), lastToast());
    }
}
