package lannebex.mercurio.topmeasure;

import static lannebex.mercurio.main.MainTestSupport.*;
import static lannebex.mercurio.topbase.TopoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.main.JDlgMercurioGridView;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Total-station measure (grid Mis of a total-station job): JDlgTopoAcquisMain. */
@RunWith(RobolectricTestRunner.class)
public class TopoAcquisJobTest {

    private JDlgTopoAcquisMain dlg;

    /** Grid Mis of a job with a current station: MercurioMain.startMeasure hands it the station and a new point. */
    private MercurioMain openMeasureScreen() throws Exception {
        MercurioMain main = openTopoJobWithStation();
        tap(main, R.string.MainMenu_Mis);
        Intent start = next(main, JDlgTopoAcquisMain.class);
        assertEquals(NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()), start.getLongExtra("argStation", 0));
        dlg = open(JDlgTopoAcquisMain.class, start);
        return main;
    }

    /** Stores a point named E1, then the next names, one for each horizontal angle, with the same distance and vertical angle. */
    private void storeReadings(double... horizontal) {
        ((TextView) dlg.findViewById(R.id.acqtopodati_edtName)).setText("E1");
        IJClientReceiver.EpochData record = new IJClientReceiver.EpochData();
        record.status = 1;
        record.latitude = 18.75;
        record.longitude = 99.5;
        for (double h : horizontal) {
            record.altitude = h;
            dlg.onEpochChanged(record);
            dlg.findViewById(R.id.topoacqmain_btnfirst).performClick();
            idle();
        }
    }

    @Test
    public void exitAfterStoringClosesAndTheGridListsTheStationsPoints() throws Exception {
        MercurioMain main = openMeasureScreen();
        storeReadings(120.0, 160.0, 200.0);
        dlg.findViewById(R.id.topoacqmain_btnthird).performClick();
        assertTrue(dlg.isFinishing());
        tap(main, R.string.MainMenu_Arc, R.string.MainMenu_ArchGrid);     // the closed screen is paused: onExit
        JDlgMercurioGridView grid = open(JDlgMercurioGridView.class, next(main, JDlgMercurioGridView.class));
        ((Spinner) grid.findViewById(R.id.gridview_cmbSection)).setSelection(2);     // points of the first station
        idle();
        JDlgMercurioGridView.GridAdapterBase rows = (JDlgMercurioGridView.GridAdapterBase)
                ((TableFixHeaders) grid.findViewById(R.id.gridview_tableData)).getAdapter();
        assertEquals(3, rows.getGroupCount());
        assertEquals("E1", rows.cellText(0, 0));
        assertEquals("E3", rows.cellText(2, 0));
        assertEquals(200.0, NativeLibGmw3dtlc.Pun_GetAngOriz(rows.itemIds.get(2)), 0);
    }

    @Test
    public void measureNeedsAStation() throws Exception {
        MercurioMain main = openTopoJob();
        next(main, JDlgJobParams.class);
        tap(main, R.string.MainMenu_Mis);
        assertEquals(str(R.string.ToastMsgNoStazForMeas), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void specialMeasureNeedsAMeasuredPoint() throws Exception {
        openMeasureScreen();
        assertTrue(dlg.getFragmentManager().findFragmentById(R.id.topoacqmain_layPage) instanceof TopMeasureFragment2);
        dlg.switchPage(5);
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
        assertEquals(1.7E200, NativeLibGmw3dtlc.Pun_GetDistInc(note), 0);
        String offLevel = str(R.string.acqtopodati_error_FuoriBolla);
        assertEquals(offLevel, ((TextView) dlg.findViewById(R.id.acqtopodati_lblAngOVal)).getText().toString());
        assertEquals("", ((TextView) dlg.findViewById(R.id.acqtopodati_lblDiInVal)).getText().toString());

        // With a measured point the special measure opens; each reading comes in a new record.
        record = new IJClientReceiver.EpochData();
        record.status = 1;
        dlg.onEpochChanged(record);
        dlg.switchPage(5);
        dlg.findViewById(R.id.acqtopospec_btnang).performClick();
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
    public void motorOptionsOpenTheProfilesMotorPage() throws Exception {
        openMeasureScreen();
        dlg.isCommandEnabled(2);  // bar command 2: the motor options of the connected instrument
        idle();
        assertEquals(32, next(dlg, JDlgUserProfileSinglePage.class).getIntExtra("nProfilePage", -1));
    }
}
