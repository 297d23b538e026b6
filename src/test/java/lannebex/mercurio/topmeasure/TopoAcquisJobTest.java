package lannebex.mercurio.topmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.host.ProgramServices;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Total-station measure (grid Mis), started with the extras MercurioMain.startMeasure passes. */
@RunWith(RobolectricTestRunner.class)
public class TopoAcquisJobTest {

    private JDlgTopoAcquisMain dlg;

    @Before
    public void openMeasureScreen() throws Exception {
        ProgramServices.bind();
        Intent start = new Intent()
                .putExtra("argStation", NativeLibGmw3dtlc.LibCmp_GetCurrSta(NativeLibGmw8flce.GetLibCmp()))
                .putExtra("argAcquisPt", NativeLibGmw5ucsa.AcquisPtEx_New());
        dlg = Robolectric.buildActivity(JDlgTopoAcquisMain.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void specialMeasureNeedsAMeasuredPoint() {
        assertTrue(dlg.getFragmentManager().findFragmentById(R.id.topoacqmain_layPage) instanceof TopMeasureFragment2);
        dlg.switchPage(5);
        dlg.findViewById(R.id.acqtopospec_btnang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text);
        assertEquals(dlg.getString(R.string.ToastMsg_NoPntPFC), toast.getText().toString());
        assertNull(shadowOf(dlg).getNextStartedActivity());
    }

    @Test
    public void instrumentRecordFillsTheNote() {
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

        // With a measured point the special measure opens.
        dlg.switchPage(5);
        dlg.findViewById(R.id.acqtopospec_btnang).performClick();
        assertEquals(JDlgPFCType1.class.getName(), shadowOf(dlg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void motorOptionsNeedAnInstrument() {
        // Bar command 2 of the measure screen opens the motor options of the connected instrument.
        dlg.isCommandEnabled(2);
        assertNull(shadowOf(dlg).getNextStartedActivity());
    }
}
