/*
 * Brings MercurioMain to a new total-station job whose instrument is linked, ready for the job
 * tests. openTopoJob drives the start wizard through the Bluetooth device list and waits for its
 * link thread. It then hands the wizard's result to the main screen by hand, as the system would.
 * openTopoJobWithStation first adds a station to the native job, so the same path ends with a
 * current station.
 */
package lannebex.mercurio.topbase;

import static lannebex.mercurio.main.MainTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import lannebex.mercurio.basesupport.JBTDiscoverActivity;
import lannebex.mercurio.main.JDlgWizAutoConfigRic;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * What the total-station job tests share: MercurioMain with a new job on a total-station profile
 * (mode 1), its instrument linked by the start wizard over Bluetooth.
 */
public final class TopoTestSupport {

    private TopoTestSupport() {}

    /**
     * Opens the job; the start wizard (103) asks for the instrument in the Bluetooth list, links it,
     * sets its protocol and hands "done" (100) back, on which MercurioMain looks for a station.
     */
    public static MercurioMain openTopoJob() throws Exception {
        setUpHost();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MercurioMain main = openNewJob("Station", 0);
        Intent start = next(main, JDlgWizAutoConfigRic.class);
        JDlgWizAutoConfigRic wizard = open(JDlgWizAutoConfigRic.class, start);
        Intent discover = next(wizard, JBTDiscoverActivity.class);
        shadowOf(wizard).receiveResult(discover, Activity.RESULT_OK,
                new Intent().putExtra(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS, "00:11:22:AA:BB:CC"));
        // Polls at most 50 times, 100 ms apart (about 5 s), for the wizard to finish; idle() runs
        // the main-looper work that the link thread posts meanwhile.
        for (int i = 0; i < 50 && !wizard.isFinishing(); i++) {
            Thread.sleep(100);  // the link is made on its own thread
            idle();
        }
        assertTrue("instrument linked", wizard.isConnectionReady(false));
        // The wizard's own result code and intent are delivered to MercurioMain against the intent
        // that started the wizard; this is the result on which the main screen looks for a
        // station.
        shadowOf(main).receiveResult(start, shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());
        idle();
        return main;
    }

    /** The job as above with a current station, as the station wizard leaves it; nothing opens. */
    public static MercurioMain openTopoJobWithStation() throws Exception {
        long cmp = NativeLibGmw8flce.GetLibCmp();
        // The station is added to the first job of the native library before the job opens, so
        // MercurioMain finds it when the wizard's result arrives.
        NativeLibGmw3dtlc.LibCmp_AddSta(cmp, NativeLibGmw3dtlc.LibCmp_GetJobAt(cmp, 0), true);
        return openTopoJob();
    }
}
