/*
 * Drives MercurioMain's stakeout page under Robolectric, through to the selection screens it
 * starts and the GPS pick screen. The @Before builds the page up step by step: a GPS job is
 * opened, a group is added, and a receiver is connected, with each missing piece first shown to be
 * refused by its toast. Most tests then tap a stakeout cell and take the intent main started. They
 * open that screen, fill or pick its points, and hand the screen's result back to main with
 * receiveResult. They then check the intent main starts next and the engine handles it carries.
 * Point picks are simulated by returning a new engine point handle as the point tree's "pEgnSel"
 * result.
 */
package lannebex.mercurio.libcommonbase;

import static lannebex.mercurio.libcommonbase.StakeoutTestSupport.CELLS;
import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JBTDiscoverActivity;
import lannebex.mercurio.gpspick.JDlgGpsPickMain;
import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;
import lannebex.mercurio.libcommonbase.modine.JDlgModineGraph;
import lannebex.mercurio.main.JDlgMercurioGridView;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Stakeout selection (Picc* cells): MercurioMain's stakeout page of a GPS job with its receiver
 * connected and a group open; each cell opens its selection screen, whose Next refuses an
 * unusable selection; a line, arc, plane or polyline goes on to the pick screen. (The view-only
 * profile offers no stakeout page.)
 */
@RunWith(RobolectricTestRunner.class)
public class StakeoutSelectionTest {

    private MercurioMain main;

    @Before
    public void stakeoutPage() throws Exception {
        // Bluetooth is reported on before the job opens; the connection step later in this method
        // goes through the Bluetooth discovery screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = GpsbaseTestSupport.openGpsJob();
        // Tapping the stakeout cell with no group yet must be refused with the no-group toast, not
        // open the page.
        tap(main, R.string.MainMenu_Pic);
        assertEquals(str(R.string.ToastMsgNoGrpForPic), lastToast());

        // Adds the group straight through the engine, so the next tap gets past the group check.
        NativeLibGmw3dtgp.LibGps_AddGrp(NativeLibGmw8flce.GetLibGps(), false);   // as the group dialog adds it
        // With a group but no receiver, the point cell is refused with the not-connected toast.
        tap(main, R.string.MainMenu_Pic, R.string.MainMenu_PiccPnt);
        assertEquals("no receiver yet", str(R.string.ToastMsgNotConnected), lastToast());

        // Back to home, then Options and Connection; the discovery screen's result is handed back
        // with a device address, as if the user had picked a device.
        tap(main, R.string.MainMenu_Back, R.string.MainMenu_Opz, R.string.MainMenu_OpzConn);
        Intent discover = next(main, JBTDiscoverActivity.class);
        shadowOf(main).receiveResult(discover, Activity.RESULT_OK,
                new Intent().putExtra(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:AA:BB:CC"));
        // The connection is made off the main thread, so this waits up to 100 × 20 ms, about two
        // seconds, before the assertion fails it.
        for (int i = 0; i < 100 && !main.isConnectionReady(true); i++) Thread.sleep(20);
        assertTrue(main.isConnectionReady(true));
        // Runs the main-looper work the connection posted before the page is reopened.
        idle();
        started(main);
        // Ends on the stakeout page, where every test starts.
        tap(main, R.string.MainMenu_Back, R.string.MainMenu_Pic);
    }

    /** Taps a stakeout cell and opens the screen it starts, on the given tab. */
    private <T extends Activity> T select(int cell, Class<T> screen, int tab) {
        // The cell's tap starts the screen, and next() hands back the intent so open() can build
        // that screen from it; a tab of 0 leaves the screen on its default tab, as the road list
        // needs.
        tap(main, cell);
        T dlg = open(screen, next(main, screen));
        if (tab != 0) ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(tab));
        return dlg;
    }

    @Test
    public void pointSelectionKeepsTheDemoLimit() {
        JDlgSelPunMain dlg = select(R.string.MainMenu_PiccPnt, JDlgSelPunMain.class, R.string.SelPun_TabSel);
        // Next on the selection tab.
        dlg.findViewById(R.id.selpun_pagesel_btnNext).performClick();
        // No picks remain in the (unlicensed) engine stand-in: the demo notice, nothing saved.
        AlertDialog demo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The demo notice is the latest dialog's message, and the screen stays open: nothing is
        // handed back.
        assertEquals(str(R.string.SelPun_PageCad_MsgDemo), shadowOf(demo).getMessage().toString());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void aRotatedPointSelectionKeepsItsTabAndHandsBackItsSelection() {
        // Uses the intent itself rather than select(), because the handle it carries is compared
        // after the rotation.
        tap(main, R.string.MainMenu_PiccPnt);
        Intent start = next(main, JDlgSelPunMain.class);
        // rotateOn opens the screen from the intent, recreates it, and puts it on the given tab.
        JDlgSelPunMain dlg = rotateOn(JDlgSelPunMain.class, start, R.string.SelPun_TabCad);
        // Back ends the screen with its result.
        dlg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The handle handed back must be the one the screen was started with; the defaults 0 and
        // -1 differ, so an extra missing on either side fails.
        assertEquals(start.getLongExtra("pPtSelezAr", 0), shadowOf(dlg).getResultIntent().getLongExtra("pPtSelezAr", -1));
    }

    @Test
    public void aRotatedLineSelectionReopensItsTab() {
        tap(main, R.string.MainMenu_PiccLin);
        // Only the checks inside rotateOn apply here; this test makes no assertion of its own.
        rotateOn(JDlgSelLineMain.class, next(main, JDlgSelLineMain.class), R.string.SelLine_TabProp);
    }

    @Test
    public void aRotatedArcSelectionReopensItsTab() {
        tap(main, R.string.MainMenu_PiccArc);
        rotateOn(JDlgSelArcMain.class, next(main, JDlgSelArcMain.class), R.string.selarc_TabProp);
    }

    @Test
    public void aRotatedPlaneSelectionReopensItsTab() {
        tap(main, R.string.MainMenu_PiccPia);
        rotateOn(JDlgSelPlaneMain.class, next(main, JDlgSelPlaneMain.class), R.string.selplane_TabProp);
    }

    @Test
    public void aRotatedPolylineSelectionReopensItsTab() {
        tap(main, R.string.MainMenu_PiccPolyLine);
        rotateOn(JDlgSelPolylineMain.class, next(main, JDlgSelPolylineMain.class), R.string.SelPolyline_TabCad);
    }

    /** The new profile's plan step, as the profile list hands it to MercurioMain. */
    private Intent profilePlan() {
        // Builds the new profile's plan step by hand.
        GridView grid = main.findViewById(R.id.MainView_GridView);
        // A bare view tagged with the cell title stands in for a grid cell, since the grid's
        // listener dispatches on the tag.
        View cell = new View(main);
        cell.setTag(R.string.MainMenu_PiccPrfl);
        grid.getOnItemClickListener().onItemClick(grid, cell, 0, 0);
        Intent profiles = next(main, JDlgPickProfileSelPrfl.class);
        JDlgPickProfileSelPrfl list = open(JDlgPickProfileSelPrfl.class, profiles);
        // New in the profile list finishes the list; its result goes back to main, which then
        // starts the plan step.
        list.findViewById(R.id.pickprofile_selprfl_btnNew).performClick();
        shadowOf(main).receiveResult(profiles, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        return next(main, JDlgSelProfilePlaniMain.class);
    }

    @Test
    public void aRotatedProfilePlanStepReopensItsTab() {
        rotateOn(JDlgSelProfilePlaniMain.class, profilePlan(), R.string.SelProfile_TabCad);
    }

    @Test
    public void aRotatedProfileHeightStepReopensItsTab() {
        Intent plan = profilePlan();
        // Hands back RESULT_OK with the same profile handle the plan step got, which moves main on
        // to the height step.
        shadowOf(main).receiveResult(plan, Activity.RESULT_OK, new Intent().putExtra("pCalcProfileToPicc", plan.getLongExtra("pCalcProfileToPicc", 0)));
        rotateOn(JDlgSelProfileAltiMain.class, next(main, JDlgSelProfileAltiMain.class), R.string.SelProfile_TabCad);
    }

    @Test
    public void lineNeedsTwoNamedPointsThenGoesToItsStakeoutOptions() {
        tap(main, R.string.MainMenu_PiccLin);
        Intent start = next(main, JDlgSelLineMain.class);
        JDlgSelLineMain dlg = open(JDlgSelLineMain.class, start);
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.SelLine_TabPnt));
        // Next with every point field empty is refused with the line data toast, and the screen
        // stays open.
        dlg.findViewById(R.id.selline_pagepnt_btnNext).performClick();
        assertEquals(str(R.string.ToastMsgLineErrData), lastToast());
        assertFalse(dlg.isFinishing());

        // The eight fields and values are paired by index: start A at (100, 200) with height 10,
        // end B at (130, 240) with height 12.
        int[] fields = {R.id.selline_pagepnt_edtNomeIni, R.id.selline_pagepnt_edtCoord1Ini, R.id.selline_pagepnt_edtCoord2Ini,
                R.id.selline_pagepnt_edtQuotaIni, R.id.selline_pagepnt_edtNomeFin, R.id.selline_pagepnt_edtCoord1Fin,
                R.id.selline_pagepnt_edtCoord2Fin, R.id.selline_pagepnt_edtQuotaFin};
        String[] values = {"A", "100", "200", "10", "B", "130", "240", "12"};
        for (int i = 0; i < fields.length; i++) ((EditText) dlg.findViewById(fields[i])).setText(values[i]);
        dlg.findViewById(R.id.selline_pagepnt_btnNext).performClick();
        // With both points named and placed, Next finishes the screen.
        assertTrue(dlg.isFinishing());
        // Main turns the line it gave the screen as pCalcLinePick into the pCalcLineToPicc of the
        // line options screen; the defaults 0 and -1 keep a missing extra from passing.
        shadowOf(main).receiveResult(start, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        assertEquals(start.getLongExtra("pCalcLinePick", 0), next(main, JDlgOpzLine.class).getLongExtra("pCalcLineToPicc", -1));
    }

    @Test
    public void profileGoesFromItsPlanStepToItsHeightStep() {
        // No grid page lists the profile cell; the grid's listener dispatches a cell by its title.
        GridView grid = main.findViewById(R.id.MainView_GridView);
        View cell = new View(main);
        cell.setTag(R.string.MainMenu_PiccPrfl);
        grid.getOnItemClickListener().onItemClick(grid, cell, 0, 0);
        Intent profiles = next(main, JDlgPickProfileSelPrfl.class);
        JDlgPickProfileSelPrfl list = open(JDlgPickProfileSelPrfl.class, profiles);
        list.findViewById(R.id.pickprofile_selprfl_btnNew).performClick();
        shadowOf(main).receiveResult(profiles, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        Intent plan = next(main, JDlgSelProfilePlaniMain.class);
        JDlgSelProfilePlaniMain dlg = open(JDlgSelProfilePlaniMain.class, plan);
        // Two adds give two vertices, each a title row and a point row, so the point rows sit at 1
        // and 3.
        dlg.findViewById(R.id.selprofileplani_pagepnt_btnAdd).performClick();
        dlg.findViewById(R.id.selprofileplani_pagepnt_btnAdd).performClick();
        ListView rows = dlg.findViewById(R.id.selprofileplani_pagepnt_listview);
        // Robolectric builds no list children until asked; populateItems makes rows 1 and 3
        // reachable.
        shadowOf(rows).populateItems();
        double[][] points = {{100, 200}, {130, 240}};
        long[] picked = new long[2];
        // Row 1 fills picked[0] and row 3 fills picked[1], since 1/2 = 0 and 3/2 = 1; points[] is
        // indexed the same way.
        for (int row = 1; row <= 3; row += 2) {   // a title row and a point row per vertex
            long egn = picked[row / 2] = NativeLibGmw2dtgn.Egn_New();
            NativeLibGmw2dtgn.Egn_SetNomCoord(egn, "P" + row, "", points[row / 2][0], points[row / 2][1], 10);
            // The row's select icon starts the point tree, whose result is then handed back with
            // the new point's handle.
            rows.getChildAt(row).findViewById(R.id.row_selprofileplani_pagepnt_imgSel).performClick();
            Intent tree = next(dlg, JDlgSelPunTree.class);
            shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", egn));
        }
        long polyline = dlg.getPolylineHandle();
        // Each pick must land on its own vertex in order, not on the same one twice.
        assertEquals("each pick at its own vertex", 2, NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(polyline));
        assertEquals(picked[0], NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polyline, 0));
        assertEquals(picked[1], NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polyline, 1));
        // With two placed vertices, Next finishes the plan step.
        dlg.findViewById(R.id.selprofileplani_pagepnt_btnNext).performClick();
        assertTrue(dlg.isFinishing());
        shadowOf(main).receiveResult(plan, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        Intent height = next(main, JDlgSelProfileAltiMain.class);
        // The height step must get the same profile handle the list first handed to main.
        assertEquals(profiles.getLongExtra("pCalcPrflPick", 0), height.getLongExtra("pCalcProfileToPicc", -1));
        // The height step opens on that profile without finishing itself at once.
        assertFalse(open(JDlgSelProfileAltiMain.class, height).isFinishing());
    }

    @Test
    public void arcNeedsItsThreePointsThenGoesToItsStakeoutOptions() {
        tap(main, R.string.MainMenu_PiccArc);
        Intent start = next(main, JDlgSelArcMain.class);
        JDlgSelArcMain dlg = open(JDlgSelArcMain.class, start);
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.selarc_TabPnt));
        // Next with no points picked is refused with the no-data toast.
        dlg.findViewById(R.id.selarc_pagepnt_btnNext).performClick();
        assertEquals(str(R.string.ToastMsgPickNoData), lastToast());
        assertFalse(dlg.isFinishing());

        // Start, end and passing point, each picked in the point tree.
        String[] names = {"A1", "A2", "A3"};
        for (int i = 0; i < 3; i++) {
            long point = NativeLibGmw2dtgn.Egn_New();
            // Points at (100, 200), (110, 210) and (120, 240): y grows with i², so the slopes are
            // 1 and then 3, and the three points are never collinear.
            NativeLibGmw2dtgn.Egn_SetNomCoord(point, names[i], "", 100 + 10 * i, 200 + 10 * i * i, 5);
            // pickPoint(i) starts the point tree for the start, end or passing slot i.
            dlg.pickPoint(i);
            Intent tree = next(dlg, JDlgSelPunTree.class);
            shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", point));
        }
        dlg.findViewById(R.id.selarc_pagepnt_btnNext).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
        // The arc screen's OK result goes back to main.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(dlg).getResultIntent());
        // The arc goes on to the same options screen as the line, under the line's extra name,
        // carrying the handle main started the arc screen with.
        assertEquals(start.getLongExtra("pCalcArcToPicc", 0), next(main, JDlgOpzLine.class).getLongExtra("pCalcLineToPicc", -1));

        // The arc handed on holds the three points: the selection opened on it shows them.
        JDlgSelArcMain again = open(JDlgSelArcMain.class, start);
        for (int i = 0; i < 3; i++)
            assertEquals(names[i], NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw4uclc.TEgnArc_GetPntAt(again.getArcHandle(), i)));
    }

    @Test
    public void planeWithoutValidPointsIsRefused() {
        JDlgSelPlaneMain dlg = select(R.string.MainMenu_PiccPia, JDlgSelPlaneMain.class, R.string.selplane_TabPnt);
        // Next on the points tab with nothing picked is refused with the plane data toast, and the
        // screen stays open.
        dlg.findViewById(R.id.selplane_pagepnt_btnNext).performClick();
        assertEquals(str(R.string.ToastMsgPlaneErrData), lastToast());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void planeOnThreePointsIsConfirmedFromItsPropertiesPage() {
        // The returned handles are reused as the tree's picks below.
        long[] points = archivePoints();
        JDlgSelPlaneMain dlg = select(R.string.MainMenu_PiccPia, JDlgSelPlaneMain.class, R.string.selplane_TabPnt);
        for (int i = 0; i < 3; i++) {
            // startPointPick(i) starts the point tree for slot i; each result hands back archived
            // point i.
            dlg.startPointPick(i);
            Intent tree = next(dlg, JDlgSelPunTree.class);
            shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", points[i]));
        }
        // The engine stand-in reads no azimuth or slopes: the page has nothing to apply.
        ((TabHost) dlg.findViewById(android.R.id.tabhost)).setCurrentTabByTag(str(R.string.selplane_TabProp));
        // Next on the properties tab confirms the plane.
        dlg.findViewById(R.id.selplane_pageprop_btnNext).performClick();
        // The last toast is the failure message, so a refusal shows its reason.
        assertTrue(lastToast(), dlg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dlg).getResultCode());
    }

    @Test
    public void polylineNeedsTwoVertices() {
        JDlgSelPolylineMain dlg = select(R.string.MainMenu_PiccPolyLine, JDlgSelPolylineMain.class, R.string.SelPolyline_TabPnt);
        // Next with no vertices is refused with the polyline data toast.
        dlg.findViewById(R.id.selpolyline_pagepnt_btnNext).performClick();
        assertEquals(str(R.string.ToastMsgPolylineErrData), lastToast());
        assertFalse(dlg.isFinishing());
    }

    @Test
    public void polylinePointPickedForACheckedVertexLeavesNothingToDelete() {
        JDlgSelPolylineMain dlg = select(R.string.MainMenu_PiccPolyLine, JDlgSelPolylineMain.class, R.string.SelPolyline_TabPnt);
        ListView rows = dlg.findViewById(R.id.selpolyline_pagepnt_listview);
        // Two vertices give four rows: title and point rows at 0–1 and 2–3.
        for (int i = 0; i < 2; i++) dlg.findViewById(R.id.selpolyline_pagepnt_btnAdd).performClick();
        shadowOf(rows).populateItems();
        // The second vertex (a title row and a point row) checked, then given a point from the tree.
        ((CheckBox) rows.getChildAt(3).findViewById(R.id.row_selpolyline_pagepnt_chkSel)).setChecked(true);
        rows.getChildAt(3).findViewById(R.id.row_selpolyline_pagepnt_imgSel).performClick();
        long point = NativeLibGmw2dtgn.Egn_New();
        NativeLibGmw2dtgn.Egn_SetNomCoord(point, "V2", "", 100, 200, 5);
        Intent tree = next(dlg, JDlgSelPunTree.class);
        shadowOf(dlg).receiveResult(tree, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", point));
        // Delete after the pick leaves the row count at four, two vertices × two rows, so no
        // vertex is removed.
        dlg.findViewById(R.id.selpolyline_pagepnt_btnDel).performClick();
        assertEquals(4, rows.getAdapter().getCount());
    }

    @Test
    public void polylineVerticesNamedByTypingAreKept() {
        // The archive must hold the named points, so the typed names can be matched.
        archivePoints();
        JDlgSelPolylineMain dlg = select(R.string.MainMenu_PiccPolyLine, JDlgSelPolylineMain.class, R.string.SelPolyline_TabPnt);
        ListView rows = dlg.findViewById(R.id.selpolyline_pagepnt_listview);
        for (int i = 0; i < 2; i++) dlg.findViewById(R.id.selpolyline_pagepnt_btnAdd).performClick();
        for (int i = 0; i < 2; i++) {       // each vertex's name typed instead of picked
            // Repopulated each pass, because confirming a name rebuilds the list's children.
            shadowOf(rows).populateItems();
            // Row 2i+1 is vertex i's point row, so rows 1 and 3; tapping its name opens a text
            // dialog.
            rows.getChildAt(2 * i + 1).findViewById(R.id.row_selpolyline_pagepnt_txtName).performClick();
            AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) ((ViewGroup) shadowOf(name).getView()).getChildAt(0)).setText("P" + (i + 1));
            name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Lets the dialog's confirmation reach the list before the next pass.
            idle();
        }
        dlg.findViewById(R.id.selpolyline_pagepnt_btnNext).performClick();
        // The last toast serves as the failure message, so a refused Next shows its reason.
        assertTrue(lastToast(), dlg.isFinishing());
        long polyline = NativeLibGmw4uclc.TEgnPolyline_New();     // the vertices handed back
        // The result's polyline is copied into a fresh one so its vertices can be read.
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(polyline, shadowOf(dlg).getResultIntent().getLongExtra("pCalcPolylineToPicc", 0));
        long vertex = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polyline, 1);
        assertEquals("P2", NativeLibGmw2dtgn.Egn_GetNome(vertex));
        // Vertex 1, typed as P2, carries the archived P2's Y of 240: the name was matched to the
        // archive point, not kept as a bare name.
        assertEquals(240.0, NativeLibGmw2dtgn.Egn_GetCoordY(vertex), 1e-9);
    }

    @Test
    public void lineArcPlaneAndPolylineEachReachThePickScreenWhereAPointIsStakedOutAtTheReceiver() {
        long[] points = archivePoints();
        // For the line, 50 m at 10 m spacing gives 50 / 10 = 5 steps, so 6 targets from P1 to P2;
        // the others each give three.
        int[] targets = {6, 3, 3, 3};       // the line of 50 m with a point every 10 m; the arc from P1 through P2 to P3
        String[] second = {"P1_1", "P2", "P2", "P2"};
        for (int i = 0; i < CELLS.length; i++) {
            // CELLS holds the line, arc, plane and polyline cells in that order; only the line (i
            // == 0) gets a 10 m spacing, and the others get 0.
            Intent start = StakeoutTestSupport.stakeOut(main, CELLS[i], points, i == 0 ? 10 : 0, JDlgGpsPickMain.class);
            long selection = start.getLongExtra("PtDaSelezAr", 0);
            assertEquals(targets[i], NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(selection));
            // Index 1 is the second target: the first 10 m step of the line, and P2 for the
            // others.
            long target = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(selection, 1);
            assertEquals(second[i], NativeLibGmw2dtgn.Egn_GetNome(target));
            if (i == 0) assertEquals(208.0, NativeLibGmw2dtgn.Egn_GetCoordY(target), 1e-9);     // 10 m from P1 towards P2
            JDlgGpsPickMain pick = open(JDlgGpsPickMain.class, start);
            // Each pick screen opens on P1, the first target.
            assertEquals("P1", ((TextView) pick.findViewById(R.id.gpspickmain_txtPoint)).getText().toString());
            // Each cell gets its own first value, 43.7 + i, so the four recorded rows can be told
            // apart.
            ShadowNativeLibGmw8flce.setGpsPosition(43.7 + i, 10.4, 52.3);
            // Feeds the position to the pick screen as if the receiver had sent it, and the first
            // button then records it.
            pick.onGpsEvent(1, NativeLibGmw8flce.GetStrumentiGps());
            pick.findViewById(R.id.gpspickmain_btnfirst).performClick();
            idle();
        }
        // Back to the home page, to read the recorded points.
        tap(main, R.string.MainMenu_Back);
        JDlgMercurioGridView.GridAdapterBase rows = gridRows(main, 4);     // GPS points of the group
        assertEquals(4, rows.getRowCount());
        for (int i = 0; i < 4; i++) {
            assertEquals("P1", rows.cellText(i, 0));
            // The fourth column of row i must read 43.7 + i: one row per cell, in the order the
            // cells were staked out.
            assertEquals(43.7 + i, Double.parseDouble(rows.cellText(i, 3)), 1e-9);
        }
    }

    @Test
    public void roadAndProfileListCancelsBackToTheMainScreen() {
        // Tab 0 leaves the road list on its only page.
        JDlgPickRoadSelPrfl dlg = select(R.string.MainMenu_PiccStra, JDlgPickRoadSelPrfl.class, 0);
        // The list is empty.
        assertEquals(0, ((ListView) dlg.findViewById(R.id.pickroad_selprfl_lstList)).getAdapter().getCount());
        // Cancel finishes it as RESULT_CANCELED.
        dlg.findViewById(R.id.pickroad_selprfl_btnCanc).performClick();
        assertTrue(dlg.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dlg).getResultCode());
    }

    @Test
    public void modineWithoutARoadDoesNotOpenItsParameters() {
        tap(main, R.string.MainMenu_PiccMod);
        // Without a road the modine cell only shows a toast and starts nothing.
        assertEquals(str(R.string.Modine_NoRoad), lastToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void modineGraphKeepsItsStartedSessionThroughARotation() {
        // The extras a started modine session opens its graph with (no road in this engine, so
        // the graph is opened as ModineManager would).
        Intent start = new Intent(main, JDlgModineGraph.class).putExtra("bSta", true).putExtra("bRemote", false);
        // setup() then recreate() rebuilds the graph from the same intent, as a rotation does.
        JDlgModineGraph graph = Robolectric.buildActivity(JDlgModineGraph.class, start).setup().recreate().get();
        // The measure button stays enabled after the rebuild, so bSta was read back from the
        // intent.
        assertTrue(graph.findViewById(R.id.modine_graph_btnMeas).isEnabled());
    }
}
