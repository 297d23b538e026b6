package lannebex.mercurio.basesupport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.Set;

/*
* This Activity lists any paired devices and devices detected in the
* area after discovery. When a device is chosen by the user, the MAC
* address of the device is sent back to the parent Activity in the
* result Intent.
*/
public class JBTDiscoverActivity extends ActionBarActivity {
    // Return Intent extra containing the selected device MAC address
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Carries the pair checkbox state back to the caller.
     */
    public static String EXTRA_DEVICE_SECUREPAIR = "device_securepair";
    /**
     * Input extra that selects the LE scan path. It is false when absent.
     */
    public static String EXTRA_BLE = "ble";
    // Member fields
    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> pairedDevicesAdapter;
    private ArrayAdapter<String> newDevicesAdapter;
    private Button scanButton;
    private ListView pairedDevicesList;
    private ListView newDevicesList;
    private CheckBox pairCheckBox;
    private boolean useBleScan = false;

    /**
     * Called when activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lbs_activity_bluetooth_discover);
        pairCheckBox = (CheckBox) findViewById(R.id.BTDiscChkPair);
        // Cancel result, until a Bluetooth device has been chosen
        setResult(Activity.RESULT_CANCELED);

        // Setup other views
        scanButton = (Button) findViewById(R.id.BTDiscBtnScan);
        scanButton.setOnClickListener(scanClickListener);

        // Ready up the paired and discovered devices views
        pairedDevicesAdapter = new ArrayAdapter<String>(this,
                R.layout.lbs_listrow_btdevices_table);
        newDevicesAdapter = new ArrayAdapter<String>(this,
                R.layout.lbs_listrow_btdevices_table);
        pairedDevicesList = (ListView) findViewById(R.id.BTDiscListPairedDevices);
        pairedDevicesList.setAdapter(pairedDevicesAdapter);
        pairedDevicesList.setOnItemClickListener(itemClickListener);

        newDevicesList = (ListView) findViewById(R.id.BTDiscListNewDevices);
        newDevicesList.setAdapter(newDevicesAdapter);
        newDevicesList.setOnItemClickListener(itemClickListener);

        // Register to listen for BT discovery broadcasts.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered for both actions, and the single unregisterReceiver in
        // onExit removes both.
        registerReceiver(discoveryReceiver, filter);
        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        // Get a handle to the default local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get any paired devices and add them to the paired list view
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        // If there are paired devices...
        if (pairedDevices.size() > 0) {
            // For each device, add it to the array
            for (BluetoothDevice device : pairedDevices) {
                // Row format name + "\n" + address is relied on by the click handler and by the
                // duplicate checks.
                pairedDevicesAdapter.add(device.getName() + "\n"
                        + device.getAddress());
            }
        } else {
            String noDevices = getResources().getString(R.string.BTDiscNonePaired);
            pairedDevicesAdapter.add(noDevices);
        }
        // Decides which scan the button starts and which scan a row click stops.
        useBleScan = getIntent().getBooleanExtra(EXTRA_BLE, false);
    }

    @Override
    protected void onExit() {
        super.onExit();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();

        // Unregister broadcast receivers
        unregisterReceiver(discoveryReceiver);
    }

    // The on-click listener for all devices in the ListViews
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
            // Ignore clicks on the placeholder rows
            String noDevices = getResources().getString(R.string.BTDiscNonePaired);
            String noFound = getResources().getString(R.string.BTDiscNoneFound);
            String info = ((TextView) v).getText().toString();
            // Placeholder rows have no address suffix, so they must be rejected before the
            // substring below. A text shorter than 17 characters would make it throw.
            if (info.compareTo(noDevices) == 0 || info.compareTo(noFound) == 0) return;

            // Scanning is stopped before returning the device, so it does not run on after a
            // choice is made.
            if (useBleScan) setScanning(false); else bluetoothAdapter.cancelDiscovery();

            // Get the device MAC address, which is the last 17 chars in the View
            String address = info.substring(info.length() - 17);

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            intent.putExtra(EXTRA_DEVICE_SECUREPAIR, pairCheckBox.isChecked());

            // Set result and finish this Activity
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    ThrottledClickListener scanClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (useBleScan) setScanning(true); else doDiscovery();
        }
    };

    // Start device discover with the BluetoothAdapter
    private void doDiscovery() {
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);

        // Clear the found devices list
        newDevicesAdapter.clear();
        newDevicesAdapter.notifyDataSetChanged();

        scanButton.setText(getResources().getString(R.string.BTDiscScanning));
        // Disabled until ACTION_DISCOVERY_FINISHED re-enables it, which prevents overlapping
        // discoveries.
        scanButton.setEnabled(false);

        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();

        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();
    }

    /**
     * The BroadcastReceiver that listens for discovered devices and
     * resets the scan button when discovery is finished
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean alreadyListed = false;
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String address = device.getAddress();
                    String name = device.getName();
                    // Devices without a name or with an empty address are not listed.
                    if (address != null && name != null && !address.isEmpty()) {
                        // Search and replace any known existence
                        for (int i = 0; i < newDevicesAdapter.getCount(); i++) {
                            // Matching is by address suffix. alreadyListed becomes true when the
                            // address is already listed, and that suppresses the add below.
                            if (newDevicesAdapter.getItem(i).endsWith(address)) {
                                newDevicesAdapter.getItem(i).replace("null", name);
                                alreadyListed = true;
                            }
                        }
                        // If it is not listed yet, add it into the array adapter
                        if (!alreadyListed) newDevicesAdapter.add(device.getName() + "\n" + address);
                    }
                }
                // When discovery is finished, reset the scan button
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                scanButton.setText(getResources().getString(R.string.BTDiscButtonScan));
                scanButton.setEnabled(true);
                // The placeholder is shown only when the scan found nothing. Clicks on it are
                // ignored.
                if (newDevicesAdapter.getCount() == 0) {
                    String noDevices = getResources().getString(R.string.BTDiscNoneFound);
                    newDevicesAdapter.add(noDevices);
                }
            }
        }
    };

    // Below is the code related to BLE scanning, only applicable in SDK>=18

    private void setScanning(boolean enable) {
        // The LE scan API requires API 18, and older versions take the classic path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) scanLe(enable);
        else scanClassic(enable);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLe(boolean enable) {
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                // LE scan results arrive off the UI thread, and the adapter may only be changed on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String name = device.getName();
                        String address = device.getAddress();
                        boolean alreadyListed = false;
                        // Search and replace any known existence
                        for (int i = 0; i < newDevicesAdapter.getCount(); i++) {
                            if (newDevicesAdapter.getItem(i).endsWith(address)) {
                                // With no name there is nothing to update. The row is just marked
                                // as present so it is not added twice.
                                if (name == null) {
                                    alreadyListed = true;
                                } else {
                                    String item = newDevicesAdapter.getItem(i);
                                    // An LE row added before its name was known reads
                                    // "null\n<address>". When a name arrives, that text is swapped
                                    // in, e.g. "null\n00:11:..." becomes "Receiver\n00:11:...".
                                    String updated = item.replace("null", name);
                                    if (!updated.equals(item)) {
                                        // Remove and insert at the same index, so the renamed row
                                        // keeps its place in the list.
                                        newDevicesAdapter.remove(item);
                                        newDevicesAdapter.insert(updated, i);
                                    }
                                    alreadyListed = true;
                                }
                            }
                        }
                        // If it is not listed yet, add it into the array adapter
                        if (!alreadyListed) newDevicesAdapter.add(name + "\n" + address);
                    }
                });
            }
        };

        if (enable) {
            // The LE scan is stopped 10000 ms (10 s) after it starts, and the scan button is
            // restored then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    setProgressBarIndeterminateVisibility(false);
                    scanButton.setText(getResources().getString(R.string.BTDiscButtonScan));
                    scanButton.setEnabled(true);
                }
            }, 10000);
            // Clear the found devices list
            setProgressBarIndeterminateVisibility(true);
            // Results from the previous scan are dropped before a new one begins.
            newDevicesAdapter.clear();
            newDevicesAdapter.notifyDataSetChanged();
            scanButton.setText(getResources().getString(R.string.BTDiscScanning));
            scanButton.setEnabled(false);
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    private void scanClassic(boolean enable) {

    }
}
