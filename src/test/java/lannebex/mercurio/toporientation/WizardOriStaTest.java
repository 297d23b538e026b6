/*
 * Drives the station and orientation jobs of a total-station job under Robolectric, starting from
 * MercurioMain's grid and following the chain of screens that JWizardOriSta opens for result. Each
 * test opens a job and taps a menu cell. It then plays each started screen by opening it from the
 * captured intent, clicking its buttons and feeding its result back with receiveResult, because
 * Robolectric does not deliver results between activities by itself. Checks are made on the
 * screens (toasts, finishing, result codes and extras) and also on the engine through the
 * NativeLib wrappers, whose station and point handles are read back after each step.
 */
package lannebex.mercurio.toporientation;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.basesupport.DataSource;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.libcommonbase.JDlgSelPunOriMain;
import lannebex.mercurio.libcommonbase.PointSelectFragment;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topmeasure.JDlgJobParams;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs "station" (grid Sta) and "orientation" (grid Ori) of a total-station job: the wizard JWizardOriSta. */
@RunWith(RobolectricTestRunner.class)
public class WizardOriStaTest {

    @Test
    public void stationCellMakesTheJobThenANamedStation() throws Exception {
        MercurioMain main = openTopoJob();
        next(main, JDlgJobParams.class);             // no station yet: MercurioMain starts the station job itself
        tap(main, R.string.MainMenu_Sta);
        Intent params = next(main, JDlgJobParams.class);
        JDlgJobParams job = open(JDlgJobParams.class, params);
        job.findViewById(R.id.JobPar_BtnCreate).performClick();
        // The job screen's own result code and intent are passed on to MercurioMain, and the
        // wizard is looked for only after this result has been handed back.
        shadowOf(main).receiveResult(params, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());

        // Job parameters given (102): the wizard creates a new station and asks the orientation type (100).
        Intent start = next(main, JWizardOriSta.class);
        // 0 in pStaToOri means there is no existing station to orient, so the wizard has to make
        // one; orientationCellNeedsAStationAndCancellingKeepsIt shows the other case, where the
        // extra holds the current station.
        assertEquals(0L, start.getLongExtra("pStaToOri", -1));
        JWizardOriSta wizard = open(JWizardOriSta.class, start);
        // The wizard starts the type question as soon as it is set up, so that question is the
        // first activity it started for result.
        ShadowActivity.IntentForResult ask = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(100, ask.requestCode);
        // bIsANewSta is read with default false, so the assertion passes only if the wizard put
        // true there.
        assertTrue(ask.intent.getBooleanExtra("bIsANewSta", false));
        JDlgSelOrientType type = open(JDlgSelOrientType.class, ask.intent);
        // Next is pressed with no type chosen; the result then carries 0, the first type, and that
        // is what leads the wizard to the data screen.
        type.findViewById(R.id.OriSel_BtnNext).performClick();
        idle();
        assertEquals(0, shadowOf(type).getResultIntent().getIntExtra("nOriSelected", -1));

        // Type 0 (input data) opens the station data on the new station, named with the proposed progressive.
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(type).getResultIntent());
        // The wizard answers type 0 by opening JDlgOrientInsDati; pTargetSta in its intent is the
        // handle of the station the wizard created, and it must not be zero.
        Intent data = next(wizard, JDlgOrientInsDati.class);
        long sta = data.getLongExtra("pTargetSta", 0L);
        assertNotEquals(0L, sta);
        JDlgOrientInsDati dati = open(JDlgOrientInsDati.class, data);
        TextView name = dati.findViewById(R.id.OriInsDati_EdtName);
        assertEquals("100", name.getText().toString());
        // Clearing the proposed name tests the check for a missing name: Confirm is refused, the
        // screen stays open and the missing-data toast shows.
        name.setText("");
        dati.findViewById(R.id.OriInsDati_BtnConfirm).performClick();
        idle();
        assertFalse(dati.isFinishing());
        assertEquals(str(R.string.OpzMeasUnit_MissingData), lastToast());

        // Rotated before confirming: the recreated screen still writes to the same station.
        dati = Robolectric.buildActivity(JDlgOrientInsDati.class, data).setup().recreate().get();
        name = dati.findViewById(R.id.OriInsDati_EdtName);
        name.setText("S1");
        dati.findViewById(R.id.OriInsDati_BtnConfirm).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dati).getResultCode());
        // This is read straight from the engine: the name typed on the recreated screen was
        // written to the wizard's station.
        assertEquals("S1", NativeLibGmw2dtgn.Egn_GetNome(sta));
        // Handing the data result back ends the wizard with RESULT_OK, and the station it made is
        // now the engine's current station.
        shadowOf(wizard).receiveResult(data, Activity.RESULT_OK, shadowOf(dati).getResultIntent());
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals(sta, NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()));
    }

    @Test
    public void stationOnAKnownPointTakesOnlyAPointStillChecked() throws Exception {
        MercurioMain main = openTopoJob();
        next(main, JDlgJobParams.class);
        long cmp = NativeLibGmw8flce.GetLibCmp();
        // Three orientation points, O1 to O3, are added to the engine before the wizard starts, at
        // (10, 20), (20, 40) and (30, 60).
        for (int i = 1; i <= 3; i++)
            NativeLibGmw2dtgn.Egn_SetNomCoord(NativeLibGmw3dtlc.LibCmp_AddOri(cmp, true), "O" + i, "", 10 * i, 20 * i, 0);
        tap(main, R.string.MainMenu_Sta);
        Intent params = next(main, JDlgJobParams.class);
        JDlgJobParams job = open(JDlgJobParams.class, params);
        job.findViewById(R.id.JobPar_BtnCreate).performClick();
        shadowOf(main).receiveResult(params, shadowOf(job).getResultCode(), shadowOf(job).getResultIntent());
        JWizardOriSta wizard = open(JWizardOriSta.class, next(main, JWizardOriSta.class));
        ShadowActivity.IntentForResult ask = shadowOf(wizard).getNextStartedActivityForResult();
        // The type dialog is skipped: its answer, type 2, is given to the wizard directly as a
        // result intent.
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("nOriSelected", 2));

        // Type 2 (station on a known point): the point selection opens on the orientation points' group.
        JDlgSelPunOriMain dlg = open(JDlgSelPunOriMain.class, next(wizard, JDlgSelPunOriMain.class));
        // The selection page is the fragment tagged with the SelPunOri_TabSel text; its
        // onSelectionChanged is called below in place of a tap on the group tree.
        PointSelectFragment page = (PointSelectFragment) dlg.getFragmentManager().findFragmentByTag(str(R.string.SelPunOri_TabSel));
        TableFixHeaders table = dlg.findViewById(R.id.selpunori_pagesel_tablePnt);
        DataSource rows = table.getAdapter();
        // There are three rows, one for each orientation point added above.
        assertEquals(3, rows.getRowCount());
        rows.getChildView(2, -1, null, table).performClick();            // O3 checked
        page.onSelectionChanged(true, 4, -1);                            // another group of the tree, then back
        page.onSelectionChanged(true, 3, -1);
        // The box of row 0 (O1) is fetched once and clicked inside the loop; the rows are CheckBox
        // views.
        CheckBox first = (CheckBox) rows.getChildView(0, -1, null, table);
        // In the pass with clicks 0 nothing is clicked, so O3's check must have been dropped by
        // the group change. Both passes must show the no-selection toast on Next and leave the
        // dialog open.
        for (int clicks = 0; clicks <= 2; clicks += 2) {                 // none checked; O1 checked, then unchecked
            for (int i = 0; i < clicks; i++) first.performClick();
            dlg.findViewById(R.id.selpunori_pagesel_btnNext).performClick();
            assertEquals(str(R.string.ToastMsg_MsgNoSelPnt), lastToast());
            assertFalse(dlg.isFinishing());
        }
        // Only O2 is checked now, so Next finishes the dialog and pOriSel names O2; O3, checked
        // before the group change, is not what comes back.
        rows.getChildView(1, -1, null, table).performClick();
        dlg.findViewById(R.id.selpunori_pagesel_btnNext).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals("O2", NativeLibGmw2dtgn.Egn_GetNome(shadowOf(dlg).getResultIntent().getLongExtra("pOriSel", 0)));
    }

    @Test
    public void orientationCellNeedsAStationAndCancellingKeepsIt() throws Exception {
        MercurioMain main = openTopoJob();
        next(main, JDlgJobParams.class);
        tap(main, R.string.MainMenu_Ori);
        // With no station in the job, the Ori cell is refused with a toast and starts nothing.
        assertEquals(str(R.string.ToastMsgNoStazForOri), lastToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        long cmp = NativeLibGmw8flce.GetLibCmp();
        long job = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, 0);
        // A station is added to job 0 straight through the engine; the wizard is then started on
        // it, with its handle passed as pStaToOri.
        long sta = NativeLibGmw3dtlc.LibCmp_AddSta(cmp, job, true);
        tap(main, R.string.MainMenu_Ori);
        Intent start = next(main, JWizardOriSta.class);
        assertEquals(sta, start.getLongExtra("pStaToOri", 0));

        // The current station is oriented as it stands: the type is asked without a new station.
        JWizardOriSta wizard = open(JWizardOriSta.class, start);
        ShadowActivity.IntentForResult ask = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(JDlgSelOrientType.class.getName(), ask.intent.getComponent().getClassName());
        // bIsANewSta is read with default true, so the assertion proves the wizard put false there
        // for an existing station.
        assertFalse(ask.intent.getBooleanExtra("bIsANewSta", true));
        // Cancelling the type dialog with no data ends the wizard with RESULT_CANCELED. Job 0
        // still has one station, so the existing station is neither removed nor joined by a new
        // one.
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
        assertEquals(1, NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, job));
    }

    @Test
    public void aTurnedWizardKeepsItsNewStationThatTakesItsNamesakesProgressive() throws Exception {
        MercurioMain main = openTopoJob();
        next(main, JDlgJobParams.class);
        long cmp = NativeLibGmw8flce.GetLibCmp();
        // An earlier station named S1 with progressive 7 is made through the engine; the new
        // station is given the same name below, so its progressive is taken from this one.
        long earlier = NativeLibGmw3dtlc.LibCmp_AddSta(cmp, NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, 0), false);
        NativeLibGmw2dtgn.Egn_SetNomCoord(earlier, "S1", "", 10, 20, 0);
        NativeLibGmw3dtlc.Sta_SetStrProgr(earlier, "7");
        // With this station in the job, the Sta tap is followed straight by the wizard, without
        // the job parameters screen seen in the first test.
        tap(main, R.string.MainMenu_Sta);

        // Turned while the type is asked: the rebuilt wizard adds no second station.
        ActivityController<JWizardOriSta> screen = Robolectric.buildActivity(JWizardOriSta.class, next(main, JWizardOriSta.class)).setup();
        ShadowActivity.IntentForResult ask = shadowOf(screen.get()).getNextStartedActivityForResult();
        // The current station and the station count of the current job are taken after the first
        // creation, so they can be compared with the state after recreation.
        long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp);
        long current = NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(cmp));
        int stations = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, current);
        // recreate destroys the wizard and builds it again, as on rotation; a second creation that
        // made its own station would raise the count by one and move the current station.
        JWizardOriSta wizard = screen.recreate().get();
        assertEquals(stations, NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(cmp, current));
        assertEquals(sta, NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp));

        // Type 0 goes on with the same station; named S1, whose progressive is still its name, it takes S1's progressive.
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("nOriSelected", 0));
        Intent data = next(wizard, JDlgOrientInsDati.class);
        assertEquals(sta, data.getLongExtra("pTargetSta", 0L));
        // The data screen is not opened: the name and progressive it would write are set directly,
        // both to S1, which is the case where the progressive still equals the name.
        NativeLibGmw2dtgn.Egn_SetNome(sta, "S1");
        NativeLibGmw3dtlc.Sta_SetStrProgr(sta, "S1");
        // A null data intent is enough here; on OK the wizard gives the station the progressive of
        // its namesake, 7.
        shadowOf(wizard).receiveResult(data, Activity.RESULT_OK, null);
        assertTrue(wizard.isFinishing());
        assertEquals("7", NativeLibGmw3dtlc.Sta_GetStrProgr(sta));
    }

    @Test
    public void newTolerancesMustBeRecalculatedBeforeTheResultsAreAccepted() throws Exception {
        // The job already has a station, so the Ori cell opens the wizard at once; type 6 is
        // answered directly and leads to JDlgResElabMain.
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Ori);
        JWizardOriSta wizard = open(JWizardOriSta.class, next(main, JWizardOriSta.class));
        ShadowActivity.IntentForResult ask = shadowOf(wizard).getNextStartedActivityForResult();
        shadowOf(wizard).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("nOriSelected", 6));
        JDlgResElabMain res = open(JDlgResElabMain.class, next(wizard, JDlgResElabMain.class));

        // Tolerances changed and accepted: OK is refused until Calc has run again.
        res.findViewById(R.id.ResElab_btnToll).performClick();
        // The tolerance screen started by btnToll is handed back an OK result with no data; from
        // then on the results count as made with other tolerances.
        shadowOf(res).receiveResult(next(res, JDlgResElabToll.class), Activity.RESULT_OK, null);
        res.findViewById(R.id.ResElab_btnOk).performClick();
        assertFalse(res.isFinishing());
        assertEquals(str(R.string.ToastMsgCodePOORQUChange), lastToast());
        // Calc runs the computation again with the new tolerances, after which OK ends the screen
        // with RESULT_OK.
        res.findViewById(R.id.ResElab_btnCalc).performClick();
        res.findViewById(R.id.ResElab_btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(res).getResultCode());
    }

    @Test
    public void theBoxOfARedrawnRowMarksThatRow() throws Exception {
        openTopoJobWithStation();
        long cmp = NativeLibGmw8flce.GetLibCmp();
        long[] ori = new long[3];
        for (int i = 0; i < 3; i++) {
            // Three orientation points, O1 to O3, are added at (0, 0), (10, 20) and (20, 40).
            ori[i] = NativeLibGmw3dtlc.LibCmp_AddOri(cmp, true);
            NativeLibGmw2dtgn.Egn_SetNomCoord(ori[i], "O" + (i + 1), "", 10 * i, 20 * i, 0);
        }
        // The point to measure for a duplicated station (as JDlgStaOrientationNotLast asks it): the orientations are listed.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), JDlgSelPun.class).putExtra("sTitle", "")
                .putExtra("pSta", NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp)).putExtra("iOriType", 5);
        // JDlgSelPun is started by hand with an empty title, the current station and orientation
        // type 5.
        JDlgSelPun sel = open(JDlgSelPun.class, ask);
        TableFixHeaders table = sel.findViewById(R.id.selpun_tablePnt);
        JDlgSelPun.RowAdapter rows = (JDlgSelPun.RowAdapter) table.getAdapter();
        // The view is made for row 0 and then passed back as the convertView for row 2, as a list
        // does when it recycles a row on scrolling; the click must then mark row 2, not the row
        // the view was first made for.
        View box = rows.getView(0, -1, null, table);
        rows.getView(2, -1, box, table).performClick();                  // O1's box, scrolled down to O3
        sel.findViewById(R.id.selpun_btnNext).performClick();
        assertTrue(sel.isFinishing());
        // pPunSel must be O3's handle, ori[2]; O1's handle here would mean the box still carried
        // its first row.
        assertEquals(ori[2], shadowOf(sel).getResultIntent().getLongExtra("pPunSel", 0));
    }
}
