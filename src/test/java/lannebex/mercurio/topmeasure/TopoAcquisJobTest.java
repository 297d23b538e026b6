/*
 * Robolectric tests drive the total-station measure screen JDlgTopoAcquisMain and the
 * special-measure screens it starts, feeding instrument records through onEpochChanged and reading
 * back the points stored in the current station with NativeLibGmw3dtlc calls. Each test first
 * calls openMeasureScreen, which fills the dlg field that storeReadings, openSpecial and
 * planeInsert then depend on. A record carries the slope distance, vertical angle and horizontal
 * angle in its latitude, longitude and altitude fields. Several tests rebuild a screen with
 * ActivityController.recreate to check that a rotation keeps what it works on. Angles are in gon,
 * with horizontal 0 pointing north and east positive.
 */
package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.component.edit.GEditTSDist;
import lannebex.mercurio.main.JDlgMercurioGridView;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.host.ShadowNativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Total-station measure (grid Mis of a total-station job): JDlgTopoAcquisMain. */
@RunWith(RobolectricTestRunner.class)
public class TopoAcquisJobTest {

    /**
     * Set only by openMeasureScreen; JUnit makes a new instance per test, so a test that skips
     * that call sees null here.
     */
    private JDlgTopoAcquisMain dlg;

    /** Grid Mis of a job with a current station: MercurioMain.startMeasure hands it the station and a new point. */
    private MercurioMain openMeasureScreen() throws Exception {
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Mis);
        Intent start = next(main, JDlgTopoAcquisMain.class);
        // A missing "argStation" extra reads as the default 0, so this fails unless the intent
        // carries the current station's handle.
        assertEquals(NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()), start.getLongExtra("argStation", 0));
        dlg = open(JDlgTopoAcquisMain.class, start);
        return main;
    }

    /** What the instrument sends after a measure: no error, slope distance, vertical and horizontal angle. */
    private static IJClientReceiver.EpochData reading(double distance, double vertical, double horizontal) {
        IJClientReceiver.EpochData record = new IJClientReceiver.EpochData();
        // Status 1 with flags left at 0 is the form the tests use for a valid measure;
        // instrumentRecordFillsTheNote sets flags to 2 to make one an error.
        record.status = 1;
        // These field names do not match their contents: latitude holds the distance, longitude
        // the vertical angle and altitude the horizontal angle, which assertReading reads back in
        // that order.
        record.latitude = distance;
        record.longitude = vertical;
        record.altitude = horizontal;
        return record;
    }

    /** Stores a point named E1, then the next names, one for each horizontal angle, with the same distance and vertical angle. */
    private void storeReadings(double distance, double vertical, double... horizontal) {
        ((TextView) dlg.findViewById(R.id.acqtopodati_edtName)).setText("E1");
        // Each pass fills the note, stores it with the first button, and runs pending tasks. The
        // name field then moves on, so three angles store E1, E2 and E3.
        for (double h : horizontal) {
            dlg.onEpochChanged(reading(distance, vertical, h));
            dlg.findViewById(R.id.topoacqmain_btnfirst).performClick();
            idle();
        }
    }

    /** The points stored in the current station. */
    private static List<Long> stationPoints() {
        long cmp = NativeLibGmw8flce.GetLibCmp();
        long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp);
        List<Long> points = new ArrayList<>();
        // Points come back in storage order, so index 0 is the first point stored.
        for (int i = 0; i < NativeLibGmw3dtlc.LibCmp_GetPunArSize(cmp, sta); i++) points.add(NativeLibGmw3dtlc.LibCmp_GetPunAt(cmp, sta, i));
        return points;
    }

    /**
     * The 1e-9 tolerance requires the stored values to come back unchanged. The point handle comes
     * last, after the three expected values.
     */
    private static void assertReading(double distance, double vertical, double horizontal, long pun) {
        assertEquals(distance, NativeLibGmw3dtlc.Pun_GetDistInc(pun), 1e-9);
        assertEquals(vertical, NativeLibGmw3dtlc.Pun_GetAngVert(pun), 1e-9);
        assertEquals(horizontal, NativeLibGmw3dtlc.Pun_GetAngOriz(pun), 1e-9);
    }

    /** A special measure of the page (5) from the reading in the note: its screen, opened. */
    private <T extends Activity> T openSpecial(int button, Class<T> screen) {
        // The special-measure buttons are looked up only after switching to page 5.
        dlg.switchPage(5);
        dlg.findViewById(button).performClick();
        // Pending main-looper tasks run before next reads the intent the button started.
        idle();
        return open(screen, next(dlg, screen));
    }

    @Test
    public void pfcTypes1And2StoreThePointOfTheNewAngles() throws Exception {
        openMeasureScreen();
        ((TextView) dlg.findViewById(R.id.acqtopodati_edtName)).setText("E1");
        // The note is filled but not stored. A measured point is what lets the special screens
        // open; see specialMeasureNeedsAMeasuredPoint.
        dlg.onEpochChanged(reading(18.75, 99.5, 120.0));
        JDlgPFCType1 type1 = openSpecial(R.id.acqtopospec_btnang, JDlgPFCType1.class);
        // Only the horizontal angle comes from this reading. The stored point keeps the note's
        // distance and vertical angle, giving 18.75, 99.5 and 150.
        type1.onEpochChanged(reading(0, 0, 150.0));         // the new horizontal angle
        type1.findViewById(R.id.acqtopopfctype1_btnMem).performClick();
        assertTrue(type1.isFinishing());
        assertReading(18.75, 99.5, 150.0, stationPoints().get(0));

        // Type 2 opens from the same note, which still holds 18.75 and 99.5.
        JDlgPFCType2 type2 = openSpecial(R.id.acqtopospec_btntang, JDlgPFCType2.class);
        type2.onEpochChanged(reading(0, 98.0, 125.0));      // the angles to the point beside the prism
        // The horizontal distance d·sin V of the note is kept, with 200 gon equal to π. This gives
        // 18.75 × sin 99.5 gon / sin 98 gon = 18.75 × 0.99997 / 0.99951 ≈ 18.759.
        double distance = 18.75 * Math.sin(99.5 * Math.PI / 200) / Math.sin(98.0 * Math.PI / 200);
        // The label is text, so it is parsed and compared to 1e-3.
        assertEquals(distance, Double.parseDouble(((TextView) type2.findViewById(R.id.acqtopopfctype2_lblPntCalc_Dist)).getText().toString()), 1e-3);
        type2.findViewById(R.id.acqtopopfctype2_btnMem).performClick();
        assertReading(distance, 98.0, 125.0, stationPoints().get(1));
    }

    @Test
    public void pfcType1RecreatedByRotationStillStoresThePoint() throws Exception {
        openMeasureScreen();
        ((TextView) dlg.findViewById(R.id.acqtopodati_edtName)).setText("E1");
        dlg.onEpochChanged(reading(18.75, 99.5, 120.0));
        dlg.switchPage(5);
        dlg.findViewById(R.id.acqtopospec_btnang).performClick();
        idle();
        // The screen is destroyed and created again before any input. The note's 18.75 and 99.5
        // must still reach the stored point afterwards, together with 150 from the new reading.
        JDlgPFCType1 type1 = Robolectric.buildActivity(JDlgPFCType1.class, next(dlg, JDlgPFCType1.class)).setup().recreate().get();
        type1.onEpochChanged(reading(0, 0, 150.0));
        type1.findViewById(R.id.acqtopopfctype1_btnMem).performClick();
        // Exactly one point, so recreating the screen did not store it twice.
        assertEquals(1, stationPoints().size());
        assertReading(18.75, 99.5, 150.0, stationPoints().get(0));
    }

    /** PFC 4 on the plane of the spinner's entry (0 horizontal, 2 inclined) through the first station
     *  points, each picked with its last-point button: Continue opens the insert screen. */
    private JDlgPFCType4_Ins planeInsert(int plane, int points) {
        JDlgPFCType4 type4 = openSpecial(R.id.acqtopospec_btnpiano, JDlgPFCType4.class);
        ((Spinner) type4.findViewById(R.id.acqtopopfctype4_spnLayer)).setSelection(plane);
        // Lets the spinner's selection take effect before the vertex buttons are used.
        idle();
        // The two arrays are indexed together, so points can be at most 3.
        int[] lastPoint = {R.id.acqtopopfctype4_btnLastPnt_A, R.id.acqtopopfctype4_btnLastPnt_B, R.id.acqtopopfctype4_btnLastPnt_C};
        int[] label = {R.id.acqtopopfctype4_lblVertA, R.id.acqtopopfctype4_lblVertB, R.id.acqtopopfctype4_lblVertC};
        for (int i = 0; i < points; i++) {
            type4.findViewById(lastPoint[i]).performClick();
            // The result is delivered as the last-points screen would deliver it, so vertex i is
            // station point i.
            shadowOf(type4).receiveResult(next(type4, JDlgPFCLastPnts.class), Activity.RESULT_OK,
                    new Intent().putExtra("pEgnSel", stationPoints().get(i)));
            idle();
            assertEquals(NativeLibGmw2dtgn.Egn_GetNome(stationPoints().get(i)), ((TextView) type4.findViewById(label[i])).getText().toString());
        }
        // Guards against the toast the screen shows when it has no points to pick from.
        assertNotEquals(str(R.string.ToastMsgNoPunCeler), lastToast());
        assertTrue(type4.findViewById(R.id.acqtopopfctype4_btnContinue).isEnabled());
        type4.findViewById(R.id.acqtopopfctype4_btnContinue).performClick();
        return open(JDlgPFCType4_Ins.class, next(type4, JDlgPFCType4_Ins.class));
    }

    @Test
    public void lastPointsTableScrollsThroughTheStationsPoints() throws Exception {
        openMeasureScreen();
        // Fifteen angles, 0 to 140 in steps of 10, store fifteen points at indices 0 to 14.
        storeReadings(20.0, 100.0, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140);
        JDlgPFCType4 type4 = openSpecial(R.id.acqtopospec_btnpiano, JDlgPFCType4.class);
        type4.findViewById(R.id.acqtopopfctype4_btnLastPnt_A).performClick();
        JDlgPFCLastPnts last = open(JDlgPFCLastPnts.class, next(type4, JDlgPFCLastPnts.class));
        TableFixHeaders table = last.findViewById(R.id.acqtopopfcalignlast_tableMeas);
        // Each 10 px step gives the table a chance to add the rows that scroll into view.
        for (int y = 10; y <= 1000; y += 10) table.scrollTo(0, y);   // rows come into sight a part at a time
        List<Object> rows = new ArrayList<>();
        // Only CheckBox children are row tags; header and text cells are skipped. rows.toString()
        // shows the tags found if the check fails.
        for (int i = 0; i < table.getChildCount(); i++)
            if (table.getChildAt(i) instanceof CheckBox) rows.add(table.getChildAt(i).getTag());
        assertTrue(rows.toString(), rows.contains(14));                   // the last point's row
    }

    private static double shownDistance(JDlgPFCType4_Ins insert) {
        // Reads the distance from the insert screen's field, not from the note.
        return ((GEditTSDist) insert.findViewById(R.id.acqtopopfctype4ins_edtDist)).getValue();
    }

    @Test
    public void pfcType4StoresThePointWhereTheLineOfSightMeetsThePlane() throws Exception {
        openMeasureScreen();
        ((TextView) dlg.findViewById(R.id.acqtopodati_edtName)).setText("W1");
        // W1 is at 20, 105, 0; W2 at 22, 104, 100; W3 at 25, 103.5, 50. In station axes (east,
        // north, up) these are about (0, 19.938, −1.569), (21.957, 0, −1.381) and (17.651, 17.651,
        // −1.374).
        for (double[] r : new double[][] {{20, 105, 0}, {22, 104, 100}, {25, 103.5, 50}}) {
            dlg.onEpochChanged(reading(r[0], r[1], r[2]));
            dlg.findViewById(R.id.topoacqmain_btnfirst).performClick();
            idle();
        }
        // a station with coordinates: the insert screen then proposes the next point's name
        NativeLibGmw2dtgn.Egn_SetCoord(NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()), 100, 200, 10);
        // Entry 2 is the inclined plane through all three stored points.
        JDlgPFCType4_Ins insert = planeInsert(2, 3);
        // The zero distance means the length must come from where the line of sight meets the
        // plane.
        insert.onEpochChanged(reading(0, 104.5, 30));      // angles only
        double distance = shownDistance(insert);
        // The plane's normal is about (−3.458, −0.964, 301.71). The sight direction at 104.5 gon
        // and 30 gon is about (0.4529, 0.8888, −0.0706). This gives t = −492.6 / −23.73 ≈ 20.757.
        assertEquals(20.757, distance, 5e-4);
        ((TextView) insert.findViewById(R.id.code_edtName)).setText("W4");
        insert.findViewById(R.id.acqtopopfctype4ins_btnConf).performClick();
        assertEquals(4, stationPoints().size());
        long point = stationPoints().get(3);
        assertEquals("W4", NativeLibGmw2dtgn.Egn_GetNome(point));
        assertReading(distance, 104.5, 30, point);
        assertEquals("W5", ((TextView) insert.findViewById(R.id.code_edtName)).getText().toString());

        // Through W1 the horizontal plane lies at height −1.569. At a vertical angle of 104.5 gon
        // the sight drops 0.0706 per metre, so t = 1.569 / 0.0706 ≈ 22.218.
        insert = planeInsert(0, 1);                         // horizontal, through W1
        insert.onEpochChanged(reading(0, 104.5, 30));
        assertEquals(22.218, shownDistance(insert), 5e-4);
        // Rebuilt from the same intent and recreated, the screen must still give 22.218, so the
        // plane survives a rotation.
        insert = Robolectric.buildActivity(JDlgPFCType4_Ins.class, insert.getIntent()).setup().recreate().get();   // rotated
        insert.onEpochChanged(reading(0, 104.5, 30));
        assertEquals(22.218, shownDistance(insert), 5e-4);
    }

    @Test
    public void alignmentStoresThePointAtTheDistanceAndSquadroGiven() throws Exception {
        openMeasureScreen();
        // At a vertical angle of 100 gon the sight is level, so the slope distance equals the
        // horizontal distance.
        storeReadings(30.0, 100.0, 0.0);                   // B, 30 m north of the station
        dlg.onEpochChanged(reading(10.0, 100.0, 0.0));     // A, in the note: 10 m north
        JDlgPFCAlign_DefPnts def = openSpecial(R.id.acqtopospec_btnalign, JDlgPFCAlign_DefPnts.class);
        // Only B is picked from the stored points; A is taken from the note.
        def.findViewById(R.id.acqtopopfctype1_btnLastPnt_B).performClick();
        shadowOf(def).receiveResult(next(def, JDlgPFCLastPnts.class), Activity.RESULT_OK, new Intent().putExtra("pEgnSel", stationPoints().get(0)));
        def.findViewById(R.id.acqtopopfcaligndefpnts_btnContinue).performClick();
        JDlgPFCAlign_MeasPnts meas = open(JDlgPFCAlign_MeasPnts.class, next(def, JDlgPFCAlign_MeasPnts.class));
        ((TextView) meas.findViewById(R.id.code_edtName)).setText("AL1");
        ((TextView) meas.findViewById(R.id.acqtopopfcalignmeas_edtDist)).setText("12.5");
        ((TextView) meas.findViewById(R.id.acqtopopfcalignmeas_edtSquadro)).setText("3.2");
        meas.findViewById(R.id.acqtopopfcalignmeas_btnMem).performClick();
        assertEquals(2, stationPoints().size());
        long point = stationPoints().get(1);
        assertEquals("AL1", NativeLibGmw2dtgn.Egn_GetNome(point));
        // A at 10 m plus 12.5 m along A→B gives 22.5 m north, with 3.2 m to the east. That is a
        // distance of √516.49 ≈ 22.726 and an angle of atan2(3.2, 22.5) ≈ 8.994 gon.
        assertReading(Math.hypot(3.2, 22.5), 100.0, Math.atan2(3.2, 22.5) * 200 / Math.PI, point);   // 22.5 m north, 3.2 m east
    }

    /** A rotation keeps what the alignment screens work on: vertex A measured anew, the station
     *  whose last points are listed, the options the point is computed from. */
    @Test
    public void alignmentAfterARotationStoresThePointFromTheVerticesGiven() throws Exception {
        ShadowNativeLibGmw8flce.setTopCapabilities(false, false, false, true);
        openMeasureScreen();
        storeReadings(30.0, 100.0, 0.0);                   // B, 30 m north of the station
        dlg.onEpochChanged(reading(10.0, 100.0, 0.0));     // the note: 10 m north
        dlg.switchPage(5);
        dlg.findViewById(R.id.acqtopospec_btnalign).performClick();
        idle();
        ActivityController<JDlgPFCAlign_DefPnts> screen = Robolectric.buildActivity(JDlgPFCAlign_DefPnts.class, next(dlg, JDlgPFCAlign_DefPnts.class)).setup();
        // Vertex A is measured again on the alignment screen before the rotation.
        screen.get().findViewById(R.id.acqtopopfctype1_btnMis_A).performClick();
        screen.get().onEpochChanged(reading(5.0, 100.0, 0.0));   // A measured anew: 5 m north
        JDlgPFCAlign_DefPnts def = screen.recreate().get();
        def.findViewById(R.id.acqtopopfctype1_btnLastPnt_B).performClick();
        Intent lastPoints = next(def, JDlgPFCLastPnts.class);
        JDlgPFCLastPnts last = Robolectric.buildActivity(JDlgPFCLastPnts.class, lastPoints).setup().recreate().get();
        // After recreation the list still shows the current station's points, one row for B.
        assertEquals(1, ((TableFixHeaders) last.findViewById(R.id.acqtopopfcalignlast_tableMeas)).getAdapter().getRowCount());
        shadowOf(def).receiveResult(lastPoints, Activity.RESULT_OK, new Intent().putExtra("pEgnSel", stationPoints().get(0)));
        def.findViewById(R.id.acqtopopfcaligndefpnts_btnContinue).performClick();
        JDlgPFCAlign_MeasPnts meas = Robolectric.buildActivity(JDlgPFCAlign_MeasPnts.class, next(def, JDlgPFCAlign_MeasPnts.class)).setup().recreate().get();
        ((TextView) meas.findViewById(R.id.code_edtName)).setText("AL1");
        ((TextView) meas.findViewById(R.id.acqtopopfcalignmeas_edtDist)).setText("12.5");
        ((TextView) meas.findViewById(R.id.acqtopopfcalignmeas_edtSquadro)).setText("3.2");
        meas.findViewById(R.id.acqtopopfcalignmeas_btnMem).performClick();
        assertEquals(2, stationPoints().size());
        // 5 + 12.5 = 17.5 m north, about 17.790 m. A result of 22.5 would mean the note's 10 m
        // reading had replaced the A measured anew.
        assertReading(Math.hypot(3.2, 17.5), 100.0, Math.atan2(3.2, 17.5) * 200 / Math.PI, stationPoints().get(1));
    }

    @Test
    public void exitAfterStoringClosesAndTheGridListsTheStationsPoints() throws Exception {
        MercurioMain main = openMeasureScreen();
        storeReadings(18.75, 99.5, 120.0, 160.0, 200.0);
        // The third button ends the measure screen after the points are stored.
        dlg.findViewById(R.id.topoacqmain_btnthird).performClick();
        assertTrue(dlg.isFinishing());
        JDlgMercurioGridView.GridAdapterBase rows = gridRows(main, 2);     // points of the first station
        assertEquals(3, rows.getRowCount());
        assertEquals("E1", rows.cellText(0, 0));
        assertEquals("E3", rows.cellText(2, 0));
        // itemIds holds the point handles in row order, so index 2 is E3 with its horizontal angle
        // of 200.
        assertEquals(200.0, NativeLibGmw3dtlc.Pun_GetAngOriz(rows.itemIds.get(2)), 0);
    }

    @Test
    public void measureNeedsAStation() throws Exception {
        MercurioMain main = openTopoJob();
        // Takes the job-parameters intent that opening the job started, so the null check below
        // sees only what the menu tap started.
        next(main, JDlgJobParams.class);
        tap(main, R.string.MainMenu_Mis);
        assertEquals(str(R.string.ToastMsgNoStazForMeas), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void specialMeasureNeedsAMeasuredPoint() throws Exception {
        openMeasureScreen();
        // On opening, the page area holds TopMeasureFragment2.
        assertTrue(dlg.getFragmentManager().findFragmentById(R.id.topoacqmain_layPage) instanceof TopMeasureFragment2);
        dlg.switchPage(5);
        // No record has arrived, so there is no measured point.
        dlg.findViewById(R.id.acqtopospec_btnang).performClick();
        idle();
        assertEquals(str(R.string.ToastMsg_NoPntPFC), lastToast());
        assertNull(shadowOf(dlg).getNextStartedActivity());
    }

    @Test
    public void instrumentRecordFillsTheNote() throws Exception {
        openMeasureScreen();
        // What the instrument sends after a measure: no error, data type 1 (angles and distance).
        IJClientReceiver.EpochData record = new IJClientReceiver.EpochData();
        record.status = 1;
        record.latitude = 12.345;  // slope distance
        record.longitude = 98.7654; // vertical angle
        record.altitude = 123.4567; // horizontal angle
        dlg.onEpochChanged(record);
        long note = dlg.getPunNoteHandle();
        assertEquals(12.345, NativeLibGmw3dtlc.Pun_GetDistInc(note), 1e-9);
        assertEquals(98.7654, NativeLibGmw3dtlc.Pun_GetAngVert(note), 1e-9);
        assertEquals(123.4567, NativeLibGmw3dtlc.Pun_GetAngOriz(note), 1e-9);

        // Out of level (error kind 2): the measure is dropped and the panel shows the error instead.
        record.flags = 2;
        dlg.onEpochChanged(record);
        idle();
        // The dropped measure leaves the note's distance at exactly this value.
        assertEquals(1.7E200, NativeLibGmw3dtlc.Pun_GetDistInc(note), 0);
        String offLevel = str(R.string.acqtopodati_error_FuoriBolla);
        assertEquals(offLevel, ((TextView) dlg.findViewById(R.id.acqtopodati_lblAngOVal)).getText().toString());
        // The distance label is cleared while the error is shown.
        assertEquals("", ((TextView) dlg.findViewById(R.id.acqtopodati_lblDiInVal)).getText().toString());

        // With a measured point the special measure opens; each reading comes in a new record.
        record = new IJClientReceiver.EpochData();
        record.status = 1;
        dlg.onEpochChanged(record);
        dlg.switchPage(5);
        dlg.findViewById(R.id.acqtopospec_btnang).performClick();
        // No idle here: the start is already recorded when the click returns.
        assertEquals(JDlgPFCType1.class.getName(), shadowOf(dlg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedReadingsCarryTheNamesShown() throws Exception {
        openMeasureScreen();
        TextView name = dlg.findViewById(R.id.acqtopodati_edtName);
        IJClientReceiver.EpochData record = new IJClientReceiver.EpochData();
        record.status = 1;
        record.latitude = 25.0;
        record.longitude = 100.0;
        record.altitude = 50.0;
        name.setText("P7");     // typed
        dlg.onEpochChanged(record);
        dlg.findViewById(R.id.topoacqmain_btnfirst).performClick();
        idle();
        assertEquals("P8", name.getText().toString());   // proposed from the name stored
        // The same record object is reused; only the horizontal angle changes for the second
        // point.
        record.altitude = 150.0;
        dlg.onEpochChanged(record);
        dlg.findViewById(R.id.topoacqmain_btnfirst).performClick();
        idle();
        assertEquals("P9", name.getText().toString());

        long cmp = NativeLibGmw8flce.GetLibCmp();
        long sta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(cmp);
        assertEquals(2, NativeLibGmw3dtlc.LibCmp_GetPunArSize(cmp, sta));
        assertEquals("P7", NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw3dtlc.LibCmp_GetPunAt(cmp, sta, 0)));
        assertEquals("P8", NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw3dtlc.LibCmp_GetPunAt(cmp, sta, 1)));
        assertEquals(150.0, NativeLibGmw3dtlc.Pun_GetAngOriz(NativeLibGmw3dtlc.LibCmp_GetPunAt(cmp, sta, 1)), 0);
    }

    @Test
    public void aShorterNameFromThePointReplacesTheTypedOneWithTheCursorAtItsEnd() throws Exception {
        openMeasureScreen();
        EditText name = dlg.findViewById(R.id.acqtopodati_edtName);
        name.setText("CORNER12");   // typed, cursor at the end
        // Position 8 is the end of CORNER12.
        name.setSelection(8);
        // Renames the note point itself, so the next epoch brings the name C1 back into the field.
        NativeLibGmw2dtgn.Egn_SetNome(dlg.getPunNoteHandle(), "C1");   // renamed in the point's info
        dlg.onEpochChanged(reading(25.0, 100.0, 50.0));
        assertEquals("C1", name.getText().toString());
        // The cursor moves to 2, the end of the shorter name.
        assertEquals(2, name.getSelectionStart());
    }

    /** The bar's mode menu: the angles-only item sets that mode, is shown checked, and chosen again keeps it. */
    @Test
    public void measureModeMenuSetsTheModeChosen() throws Exception {
        openMeasureScreen();
        // In the first pass the initial angles-and-distance item is checked. The second pass shows
        // the angles-only item chosen in the first, and choosing it again still leaves the
        // distance mode off.
        for (int i = 0; i < 2; i++) {
            dlg.getActionBar().getCustomView().findViewById(R.id.actionbar_btnTopoMisMode).performClick();
            PopupMenu modes = ShadowPopupMenu.getLatestPopupMenu();
            assertEquals(i == 1, modes.getMenu().findItem(R.id.topodata_mismode_angle).isChecked());
            assertEquals(i == 0, modes.getMenu().findItem(R.id.topodata_mismode_angledist).isChecked());
            // The listener is called directly with the angles-only item, which stands for the user
            // picking it.
            shadowOf(modes).getOnMenuItemClickListener().onMenuItemClick(modes.getMenu().findItem(R.id.topodata_mismode_angle));
            assertFalse(dlg.isDistMode());
        }
    }

    @Test
    public void motorOptionsOpenTheProfilesMotorPage() throws Exception {
        openMeasureScreen();
        // Called for its effect of opening the profile page; the returned flag is ignored.
        dlg.isCommandEnabled(2);  // bar command 2: the motor options of the connected instrument
        idle();
        // A missing "nProfilePage" extra would read as −1; page 32 is the one expected.
        assertEquals(32, next(dlg, JDlgUserProfileSinglePage.class).getIntExtra("nProfilePage", -1));
    }
}
