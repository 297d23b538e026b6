/*
 * Grants the Bluetooth permissions and turns the shadow adapter on before each test, then opens a
 * GPS job and its receiver connect command to start JBTDiscoverActivity. One test pairs a named
 * remote device, taps it in the paired list, and expects its address back with secure pairing off.
 * The other test taps the row shown when nothing is paired and checks that no result is set. It
 * then checks the main screen's toast for a cancelled result.
 */
package lannebex.mercurio.basesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import java.util.Collections;

import lannebex.mercurio.gpsbase.GpsbaseTestSupport;
import lannebex.mercurio.main.MainTestSupport;
import lannebex.mercurio.main.MercurioMain;
import lannebex.mercurio.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Receiver connect (menu 1752 of a GPS job): MercurioMain opens the discovery screen, the user
 * taps a paired receiver and its address comes back for the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class JBTDiscoverActivityTest {

    /**
     * Set by open(); the cancel test hands the discovery intent back to this main screen.
     */
    private MercurioMain main;
    /**
     * Intent that started discovery, needed to feed a result back to main.
     */
    private Intent discover;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, together with the enabled adapter below, so discovery
        // runs as it would with Bluetooth on and allowed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A GPS job's receiver connect (menu 1752) opens the discovery screen. */
    private JBTDiscoverActivity open() throws Exception {
        main = GpsbaseTestSupport.openGpsJob();
        shadowOf(main).clickMenuItem(1752);
        discover = MainTestSupport.next(main, JBTDiscoverActivity.class);
        return MainTestSupport.open(JBTDiscoverActivity.class, discover);
    }

    private static void tapRow(ListView list, int position) {
        // The row view is built from the adapter so the click carries a real view; position and id
        // are both the row index.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void tappedPairedReceiverIsReturnedWithItsAddressAndPairing() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice receiver = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(receiver).setName("Rover");
        // Exactly one bonded device, which is why the paired list below holds a single row.
        shadowOf(adapter).setBondedDevices(Collections.singleton(receiver));

        JBTDiscoverActivity screen = open();
        ListView paired = screen.findViewById(R.id.BTDiscListPairedDevices);
        assertEquals(1, paired.getAdapter().getCount());
        tapRow(paired, 0);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("00:11:22:AA:BB:CC", result.getStringExtra(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS));
        // The default passed is true, so false here means the activity set the extra to false
        // rather than leaving it out.
        assertFalse(result.getBooleanExtra(JBTDiscoverActivity.EXTRA_DEVICE_SECUREPAIR, true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noPairedDeviceLineIsNotAReceiver() throws Exception {
        JBTDiscoverActivity screen = open();
        ListView paired = screen.findViewById(R.id.BTDiscListPairedDevices);
        // With nothing bonded, the paired list holds one text row, BTDiscNonePaired, and not a
        // device.
        assertEquals(screen.getString(R.string.BTDiscNonePaired), paired.getAdapter().getItem(0));
        tapRow(paired, 0);

        // RESULT_CANCELED is the default code, so this shows the tap set no result, and the screen
        // stays open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(screen.isFinishing());

        // Leaving without a receiver connects nothing, and the main screen says so.
        shadowOf(main).receiveResult(discover, Activity.RESULT_CANCELED, null);
        assertEquals(MainTestSupport.str(R.string.ToastMsgNoDeviceConnect), MainTestSupport.lastToast());
    }
}
