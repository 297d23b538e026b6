/*
 * Provides an abstract Android activity base that binds to the GPS, topographic-instrument and, on
 * API 18 and later, BLE communication services through one shared ServiceConnection, and registers
 * a weak reference to itself with each service's handler so that connection events, instrument
 * data and epoch-end notifications reach it as callbacks. Subclasses open links over Bluetooth,
 * USB serial, the internal GPS, a simulator or manual input through the connectWith methods, and
 * override the empty hooks such as onPostServiceConnectionCommands, onMessageReceived and
 * onEpochEnd. Most device work is delegated to native libraries addressed by long pointers taken
 * from NativeLibGmw8flce, and the user profile read there picks message texts and serial settings,
 * and decides whether USB permission results go to the GPS or the topographic side. Binding is
 * asynchronous, so the service references stay null until onServiceConnected has run for that
 * service.
 */
package lannebex.mercurio.basesupport;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.usbserial.UsbSerialDriver;
import lannebex.mercurio.basesupport.usbserial.UsbSerialPort;
import lannebex.mercurio.basesupport.usbserial.UsbSerialProber;
import lannebex.mercurio.main.JCheckTimeForLeased;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgInputMask;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses receive service events through IJClientReceiver and the overridable hooks below; the
 * bound flags and weak service references are the state that every connect, query and shutdown
 * method here reads.
 */
public abstract class JCommListenerActivity extends JMercurioActivity implements IJClientReceiver {
    // Key names received from the TopographicComms Services Handler
    public static final String TOAST = "toast";
    /**
     * Message kinds are told apart only by these integer values, so each must stay unique among
     * the MESSAGE_ codes; 20 to 29 are not used here and the BLE code sits at 30.
     */
    public static final int MESSAGE_WRITE = 3; //Messaggio scritto
    public static final int MESSAGE_READ = 2; //Messaggio letto
    public static final int MESSAGE_STATE_CHANGE = 1; //Cambio stato della connessione
    public static final int MESSAGE_DEVICE_NAME = 4; //Nome device connesso
    public static final int MESSAGE_TOAST = 5; //Toast
    public static final int MESSAGE_OPEN_COMM = 6; // Apertura comunicazione
    public static final int MESSAGE_GPS_EXECUTE_TASK = 7;
    public static final int MESSAGE_ETHERNET_READY = 8;
    public static final int MESSAGE_ETHERNET_DATAREAD = 9;
    public static final int MESSAGE_OPEN_COMM_FAILED = 10; // Apertura comunicazione Non riuscita
    public static final int MESSAGE_ACCESS_USB_FAILED = 11; // Accessi USB non permessi
    public static final int MESSAGE_NTRIP_READY = 12;
    public static final int MESSAGE_NTRIP_FAILED = 13;
    public static final int MESSAGE_NTRIP_UNAUTORIZED = 14;

    public static final int MESSAGE_ETHERNET_FAILED = 15;
    public static final int MESSAGE_CONNECTION_LOST = 16;
    public static final int MESSAGE_DATA_RECEIVED = 17;			//coordinate ricevute dal topografico
    public static final int MESSAGE_TOPO_EXECUTE_TASK = 18;		//task gestiti dal thread
    public static final int MESSAGE_TOPO_SHOW_INPUTMASK = 19;
    public static final int MESSAGE_BLE_CHARACT = 30;
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_ADDR = "device_addr";

    // Intent request codes
    public static final int REQUEST_CONNECT_GPS_DEVICE = 502;
    public static final int REQUEST_CONNECT_TOPO_DEVICE = 503;
    /**
     * REQUEST_ENABLE_GPS_BT is passed to startActivityForResult in checkBTAdapterStatus, and
     * REQUEST_INPUTMASK is the only code that onActivityResult here acts on; other results go
     * straight to the superclass handler.
     */
    public static final int REQUEST_ENABLE_GPS_BT = 500;
    public static final int REQUEST_ENABLE_TOPO_BT = 501;
    public static final int REQUEST_INPUTMASK = 504;

    /**
     * onServiceConnected and onServiceDisconnected compare these strings with
     * ComponentName.getClassName(), so each must equal the fully qualified name of its service
     * class, or that service's binder is never picked up and its bound flag never set.
     */
    public static final String BLE_COMPONENT_NAME = "lannebex.mercurio.basesupport.JCommBleCmdsService";
    public static final String TOPO_COMPONENT_NAME = "lannebex.mercurio.basesupport.JCommTopoCmdsService";
    public static final String GPS_COMPONENT_NAME = "lannebex.mercurio.basesupport.JCommGpsCmdsService";

    /**
     * Values returned by getPrimaryProfile to say which side of the application leads.
     */
    public static final short PRIMARYPROFILE_GPS = 0;
    public static final short PRIMARYPROFILE_TOPO = 1;
    public static final short PRIMARYPROFILE_VIEW = 2;

    /**
     * Static, so it is shared by every instance of every subclass; it only changes the result of
     * getPrimaryProfile when the profile is the combined GPS-and-topographic one.
     */
    private static boolean g_bGpsPrimary = false;

    /**
     * Call before getPrimaryProfile for the choice to apply; true makes a combined profile report
     * PRIMARYPROFILE_GPS instead of PRIMARYPROFILE_TOPO.
     */
    public static void setGPSPrimary(boolean a_bGpsPrimary) {
        g_bGpsPrimary = a_bGpsPrimary;
    }
    /**
     * Starts from PRIMARYPROFILE_GPS and overrides it from the native user profile. Example: a
     * combined profile with g_bGpsPrimary false returns PRIMARYPROFILE_TOPO, while the same
     * profile with g_bGpsPrimary true matches no branch and keeps PRIMARYPROFILE_GPS.
     */
    public static short getPrimaryProfile() {
        short nReturnValue = PRIMARYPROFILE_GPS;

        // A zero pointer means no user profile is loaded, and the method falls back to
        // PRIMARYPROFILE_VIEW rather than GPS.
        long l_pUserProf = NativeLibGmw8flce.GetUserProf();
        if (l_pUserProf != 0) {
            // The checks run in this order, so a visualization profile wins even if the later
            // tests would also match.
            if (NativeLibGmw2scom.UserProfile_IsProfileVisualization(l_pUserProf))
                nReturnValue = PRIMARYPROFILE_VIEW;
            else if (NativeLibGmw2scom.UserProfile_IsProfileTopog(l_pUserProf))
                nReturnValue = PRIMARYPROFILE_TOPO;
            else if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(l_pUserProf) && !g_bGpsPrimary)
                nReturnValue = PRIMARYPROFILE_TOPO;
        }
        else
            nReturnValue = PRIMARYPROFILE_VIEW;

        return nReturnValue;
    }

    /**
     * Holds the last data object passed to messageReceived; its type and error fields are
     * rewritten there before onMessageReceived runs, so subclasses read the adjusted values.
     */
    protected IJClientReceiver.DataStrumTopRead m_LocalDataReceived;
    /**
     * Only stored by setStatus; nothing in this class displays it.
     */
    protected String m_sTxtStatus;

    /**
     * Private and cleared only in onServiceConnected, so onPostServiceConnectionCommands runs at
     * most once per activity instance, even across later rebinds.
     */
    private boolean m_bFirstTimePostExecute = true;	//COMM: per ora true - da cambiare con variabile di appoggio da settare a VERO in caso di bindService di entrambi i servizi

    // Name of the connected device
    protected String m_sConnectedDeviceName = "";
    /**
     * Both names default to empty strings rather than null.
     */
    protected String m_sConnectedDeviceAddr = "";

    /**
     * Null until the matching onServiceConnected call; the BLE reference also stays null below API
     * 18 because that service is never bound there.
     */
    protected WeakReference<JCommGpsCmdsService>  m_myWeakGpsService = null;
    protected WeakReference<JCommTopoCmdsService> m_myWeakTopoService = null;
    protected WeakReference<JCommBleCmdsService>  m_myWeakBleService = null;

    //Servizio di comunicazione - Conessione
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // One connection object serves all three bindings, so the class name must be checked
            // before casting, since each service hands back its own binder type.
            String l_sClassName = className.getClassName();
            if(l_sClassName.equals(GPS_COMPONENT_NAME)) {
                JCommGpsCmdsService.CommGpsToActivityBinder binder = (JCommGpsCmdsService.CommGpsToActivityBinder)service;
                m_myWeakGpsService = new WeakReference<JCommGpsCmdsService>(binder.getService());
                // The handler receives a weak reference to this activity, so holding it does not
                // by itself keep the activity alive.
                m_myWeakGpsService.get().getHandler().addTarget(m_myWeakTarget);
                setBoundGpsService(true);
            }
            if(l_sClassName.equals(TOPO_COMPONENT_NAME)) {
                JCommTopoCmdsService.CommTopoToActivityBinder binder = (JCommTopoCmdsService.CommTopoToActivityBinder)service;
                m_myWeakTopoService = new WeakReference<JCommTopoCmdsService>(binder.getService());
                m_myWeakTopoService.get().getHandler().addTarget(m_myWeakTarget);
                setBoundTopoService(true);
            }
            if(l_sClassName.equals(BLE_COMPONENT_NAME)) {
                JCommBleCmdsService.CommBleToActivityBinder binder = (JCommBleCmdsService.CommBleToActivityBinder)service;
                m_myWeakBleService =  new WeakReference<JCommBleCmdsService>(binder.getService());
                m_myWeakBleService.get().getHandler().addTarget(m_myWeakTarget);
                setBoundBleService(true);
            }
            //##########Se risultano inizializzati i servizi di Comunicazione, sarà eseguito il comando iniziale
            if ( m_bFirstTimePostExecute && ((m_myWeakTopoService != null) && (m_myWeakGpsService != null)) && (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2 || (m_myWeakBleService != null))) {
                m_bFirstTimePostExecute = false;
                onPostServiceConnectionCommands();
            }
            //##########
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Android calls this only when a bound service is lost unexpectedly, not after
            // unbindService, which is why detachFromServices clears the flags itself; the bound
            // check keeps a target from being removed twice.
            if (className.getClassName().equals(GPS_COMPONENT_NAME) && isBoundedGpsService()) {
                m_myWeakGpsService.get().getHandler().removeTarget(m_myWeakTarget);
                setBoundGpsService(false);
            }
            if (className.getClassName().equals(TOPO_COMPONENT_NAME) && isBoundedTopoService()) {
                m_myWeakTopoService.get().getHandler().removeTarget(m_myWeakTarget);
                setBoundTopoService(false);
            }
            if (className.getClassName().equals(BLE_COMPONENT_NAME) && isBoundedBleService()) {
                m_myWeakBleService.get().getHandler().removeTarget(m_myWeakTarget);
                setBoundBleService(false);
            }
        }
    };

    /**
     * The BLE reference is already null from its field initializer.
     */
    protected JCommListenerActivity() {
        m_myWeakGpsService = null;
        m_myWeakTopoService = null;
    }

    @Override
    public void setBoundMMService(boolean a_bBound) {
        m_bBoundMMService = a_bBound;
    }

    /**
     * Bound flags are set in onServiceConnected and cleared in onServiceDisconnected or
     * detachFromServices; the connect methods read them to decide whether to call attachToServices
     * again.
     */
    public void setBoundGpsService(boolean a_bBound) {
        m_bBoundGpsService = a_bBound;
    }

    public void setBoundTopoService(boolean a_bBound) {
        m_bBoundTopoService = a_bBound;
    }

    public void setBoundBleService(boolean a_bBound) {
        m_bBoundBleService = a_bBound;
    }

    @Override
    public boolean isBoundedMMService() {
        return m_bBoundMMService;
    }

    public boolean isBoundedGpsService() {
        return m_bBoundGpsService;
    }

    public boolean isBoundedTopoService() {
        return m_bBoundTopoService;
    }

    public boolean isBoundedBleService() {
        return m_bBoundBleService;
    }

    /**
     * Each bindService call returns at once and the service arrives later in onServiceConnected;
     * calling this again requests all bindings again, not only the missing one.
     */
    @Override
    protected void attachToServices()
    {
        super.attachToServices();

        Intent l_GpsIntent = new Intent(this, JCommGpsCmdsService.class);
        bindService(l_GpsIntent, mConnection, Context.BIND_AUTO_CREATE);

        Intent l_TopoIntent = new Intent(this, JCommTopoCmdsService.class);
        bindService(l_TopoIntent, mConnection, Context.BIND_AUTO_CREATE);

        // The BLE service needs API 18, so on older devices it is neither bound nor required by
        // the first-time check in onServiceConnected.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {   // il servizio BLE richiede API 18
            Intent l_BleIntent = new Intent(this, JCommBleCmdsService.class);
            bindService(l_BleIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Handler targets are removed before unbinding so the services stop delivering to this
     * activity before the connection is dropped.
     */
    @Override
    protected void detachFromServices() {
        //
        // Unbind dai servizi di comunicazione
        //
        super.detachFromServices();	//---disable collectors for every activity service there have been used---

/*				TODO: dovrebbe essere possibile togliere il primo if.. poichè se accendi il Gps, si attiva il servizio GPS,
		se accendi il topografo il servizio Topografico e se accendi il BLE il servizio BLE.
	*/
        if (isBoundedGpsService()) {
            if (m_myWeakGpsService != null) {
                m_myWeakGpsService.get().getHandler().removeTarget(m_myWeakTarget);
            }
            setBoundGpsService(false);
        }

        if (isBoundedTopoService()) {
            if (m_myWeakTopoService != null) {
                m_myWeakTopoService.get().getHandler().removeTarget(m_myWeakTarget);
            }
            setBoundTopoService(false);
        }

        if (isBoundedBleService()) {
            if (m_myWeakBleService != null) {
                m_myWeakBleService.get().getHandler().removeTarget(m_myWeakTarget);
            }
            setBoundBleService(false);
        }

        // All bindings share mConnection, so this single call releases the GPS, topographic and
        // BLE bindings together.
        unbindService(mConnection);
    }

    //##########Comandi iniziali una volta che sono stati aperti i servizi di comunicazione
    public void onPostServiceConnectionCommands() {	}
    //##########

    public boolean checkBTAdapterStatus() {
        // Returns true only when the GPS service reports an adapter that is enabled; with no
        // adapter it returns false without asking the user. When disabled, it starts the system
        // enable request and returns false, and the answer arrives later through onActivityResult
        // with REQUEST_ENABLE_GPS_BT.
        boolean l_bReturnValue = false;

        if(m_myWeakGpsService.get().haveABTAdapter()) {
            // Se il BT del dispositivo non è abilitato,  richiede di attivarlo tramite un Intent
            if (!m_myWeakGpsService.get().isBTEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_GPS_BT);
                l_bReturnValue = false;
            } else {
                // The topographic service is given the same adapter object the GPS service holds,
                // so both sides use one Bluetooth adapter.
                m_myWeakTopoService.get().setBTAdapter(m_myWeakGpsService.get().getBTAdapter());
                l_bReturnValue = true;
            }
        }
        return l_bReturnValue;
    }

    /**
     * Reads the service's connection state code; only state 3 counts as connected.
     */
    public boolean isConnected(boolean a_bGps)
    {
        // stato 3: connesso
        if (a_bGps) {
            // A null reference means onServiceConnected has not yet run for this service, so the
            // answer is false rather than a query.
            if (m_myWeakGpsService == null)
                return false;
            return ( m_myWeakGpsService.get().getState() == 3 );
        }
        else //strumentiTopo
        {
            if (m_myWeakTopoService == null)
                return false;
            return ( m_myWeakTopoService.get().getState() == 3 );
        }
    }

    /**
     * Unlike isConnected, the BLE service reports its own boolean instead of a state code.
     */
    public boolean isBleConnected() {
        if (m_myWeakBleService == null)
            return false;
        return m_myWeakBleService.get().isConnected();
    }

    /**
     * Procedura eseguita all'avvio della connessione:
     * avvia il thread di esecuzione dei task del Topo o del GPS.
     */
    protected void onDeviceConnect(boolean a_bGps) {
        // Topographic path: hands the native instrument pointer to the service so its task thread
        // can run against it.
        if (a_bGps == false) {
            long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
            m_myWeakTopoService.get().launchTopoTaskExecutionThread(l_pStrumTop);
        }
        if (a_bGps == true) {
            // GPS path: the native connection is completed first, then its data queue is emptied,
            // and only then the task thread starts, so the thread begins with an empty queue.
            long l_pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
            NativeLibGmw4cmsa.CEStrumentiGps_CompleteConnectToSer(l_pStrumGps);
            long l_pSatAllGpsData = NativeLibGmw4cmsa.CEStrumentiGps_GetAllData(l_pStrumGps);
            NativeLibGmw3dtsa.SatAllGpsData_DeleteAllDataQueue(l_pSatAllGpsData);
            m_myWeakGpsService.get().launchGPSTaskExecutionThread(l_pStrumGps);
        }
    }

    /**
     * Metodo che gestisce i messaggi di errore che vengono inviati quando si
     * non riesce a stabilire un collegamento dopo che viene chiamata la start.
     */
    public void onFailedConnection(boolean a_bGps) {
        // With no user profile loaded no message is shown; otherwise the profile's connection type
        // picks the text, where type 0 gives the Bluetooth message and any other value the generic
        // one.
        long l_pUserProf = NativeLibGmw8flce.GetUserProf();
        if( l_pUserProf != 0 ) {
            if (a_bGps) {
                if( NativeLibGmw2scom.UserProfile_GetGPSTypeConn(l_pUserProf) == 0 )
                    GToast.makeTextErr(this, R.string.BTCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
                else
                    GToast.makeTextErr(this, R.string.CommCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
            }
            else if (!a_bGps) {
                if( NativeLibGmw2scom.UserProfile_GetTopogTypeConn(l_pUserProf) == 0 )
                    GToast.makeTextErr(this, R.string.BTCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
                else
                    GToast.makeTextErr(this, R.string.CommCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the USB permission message and then the connection failure message, so the user sees
     * two toasts in sequence.
     */
    public void onFailedAccessUSB(boolean a_bGps) {
        GToast.makeTextErr(this, R.string.USBErrNoPermission, Toast.LENGTH_SHORT).show();
        onFailedConnection(a_bGps);
    }

    /**
     * Each flag set by gpsShutdown produces its toast once and is cleared, so a second call
     * without a new shutdown shows only the final lost-connection message.
     */
    public void onLostConnection() {
        if(m_bRecControlletStopped) {
            m_bRecControlletStopped = false;
            GToast.makeTextInfo(this, R.string.MsgRecLocStop, Toast.LENGTH_SHORT).show();
        }
        if(m_bRecRicContinue) {
            m_bRecRicContinue = false;
            GToast.makeTextInfo(this, R.string.MsgRecRicContinue, Toast.LENGTH_SHORT).show();
        }
        if (m_bRtkStopped) {
            m_bRtkStopped = false;
            GToast.makeTextInfo(this, R.string.MsgRtkStop, Toast.LENGTH_SHORT).show();
        }
        GToast.makeTextInfo(this, R.string.BTCmdsErrLostConnMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Allocates the native satellite-data buffer owned by this activity; doOnClose frees it,
        // and onExecuteGpsTask fills it on each GPS task.
        m_pSatAllData = NativeLibGmw3dtsa.ISatAllGpsData_New();
    }

    @Override
    protected void doOnClose() {
        NativeLibGmw3dtsa.ISatAllGpsData_Delete(m_pSatAllData);
        super.doOnClose();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Epoch-end callbacks are accepted only while the activity is resumed; the field starts
        // true, so nothing is delivered before the first resume.
        m_bDisableEpochEnd = false;
    }

    @Override
    public void onPause() {
        // Set before the superclass pause so events arriving during pause are already ignored.
        m_bDisableEpochEnd = true;
        super.onPause();
    }

    /**
     * attachToServices only requests binding, so on the first call the reference can still be null
     * and this method then does nothing; the caller must retry once the service is connected.
     */
    protected void connectWithABTGpsDevice(String a_sAddress, boolean a_bSecure) {
        if (!isBoundedGpsService()) {
            attachToServices();
        }
        if (m_myWeakGpsService != null && m_myWeakGpsService.get() != null) {
            // State 0 means the service has not started yet; start is called before connecting so
            // the connect request is handled.
            if (m_myWeakGpsService.get().getState() == 0) { // Se non ha ancora avviato il servizio GPS, lo avvia
                m_myWeakGpsService.get().start();
            }
            m_myWeakGpsService.get().connectBluetooth(a_sAddress, a_bSecure);
        }
    }

    /**
     * Same flow as the GPS variant, but the Bluetooth connect is issued on the topographic service
     * outside the started check.
     */
    protected void connectWithABTTopoDevice(String a_sAddress, boolean a_bSecure) {
        if (!isBoundedTopoService()) {
            attachToServices();
        }
        if (m_myWeakTopoService.get() != null) {
            if (m_myWeakTopoService.get().getState() == 0) { // Se non ha ancora avviato il servizio Topografico, lo avvia
                m_myWeakTopoService.get().start();
            }
        }
        m_myWeakTopoService.get().connectBluetooth(a_sAddress, a_bSecure);
    }

    /**
     * The BLE service reports whether its task thread is running through isStarted, not through a
     * state code.
     */
    protected void connectWithBleDevice(String a_sAddress) {
        if (!isBoundedBleService()) {
            attachToServices();
        }
        if (m_myWeakBleService.get() != null) {
            if (!m_myWeakBleService.get().isStarted()) { // Se il service ble non ha ancora avviato il thread dei task, lo avvia
                m_myWeakBleService.get().start();
            }
        }
        m_myWeakBleService.get().connect(a_sAddress);
    }


    /**
     * One entry per serial port of a USB device; devices without a recognized driver get a single
     * entry with a null driver and port 0.
     */
    private static class DeviceEntry {
        public UsbDevice device;
        public UsbSerialDriver driver;
        public int portIdx;

        DeviceEntry(UsbDevice device, UsbSerialDriver driver, int portIdx) {
            this.device = device;
            this.driver = driver;
            this.portIdx = portIdx;
        }
    }

    private DeviceEntry findAValidUsbDevice() {
        UsbManager l_UsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        final List<DeviceEntry> result = new ArrayList<DeviceEntry>();
        // Every attached device is probed, and the debug log records each one and whether a driver
        // was found.
        for (final UsbDevice device : l_UsbManager.getDeviceList().values()) {
            final UsbSerialDriver driver = UsbSerialProber.probeSingleDevice(device);
            Log.d("Mercurio_USB", "Found usb device: " + device);
            if (driver == null) {
                Log.d("Mercurio_USB", "  - No UsbSerialDriver available.");
                result.add(new DeviceEntry(device, null, 0));
            } else {
                Log.d("Mercurio_USB", "  + " + driver);
                // A driver with two ports adds two entries for the same device, port 0 then port
                // 1, so the later search picks port 0.
                for (int port = 0; port < driver.getPortCount(); port++)
                    result.add(new DeviceEntry(device, driver, port));
            }
        }

        DeviceEntry entry = null;
        // Returns the first entry whose vendor and product ids match one of the listed pairs, in
        // the order the USB manager's map yields devices; null when none match, which the callers
        // treat as a failed connection.
        for (int i = 0; i < result.size(); i++) {
            //
            //Id del dispositivo(Vendor ID e Product ID del prodotto) collegato al ricevitore
            //
            if (result.get(i).device.getVendorId() == 0x067b && result.get(i).device.getProductId() == 0x2302)
            {
                entry = result.get(i);
                break;
            }
            else if (result.get(i).device.getVendorId() == 0x0403 && (result.get(i).device.getProductId() == 0x6001 || result.get(i).device.getProductId() == 0x6010 || result.get(i).device.getProductId() == 0x6011))
            {
                entry = result.get(i);
                break;
            }
        }
        return entry;
    }

    /**
     * Reads the baud rate from the user profile for the GPS or topographic side; the profile
     * pointer is used without a zero check.
     */
    private int getUSBPortBaudrate(boolean a_bIsGps) {
        long l_pUserProf = NativeLibGmw8flce.GetUserProf();
        return a_bIsGps ? NativeLibGmw2scom.UserProfile_GetGPSBaudRate(l_pUserProf) : NativeLibGmw2scom.UserProfile_GetTopogBaudRate(l_pUserProf);
    }

    private int getUSBPortParity(boolean a_bIsGps) {
        long l_pUserProf = NativeLibGmw8flce.GetUserProf();
        // The GPS side always uses no parity, so it returns 0; for the topographic side the
        // profile letter is mapped, for example 'E' gives 2, and any other letter, 'N' included,
        // gives 0.
        char l_cOldParity = a_bIsGps ? 'N' : NativeLibGmw2scom.UserProfile_GetTopogParity(l_pUserProf);
        switch (l_cOldParity) {
            case 'O' : return 1; // odd
            case 'E' : return 2; // even
            case 'M' : return 3; // mark
            case 'S' : return 4; // space
            default: //generically assume parity NONE
                return 0;
        }
    }

    private int getUSBPortStopBits(boolean a_bIsGps) {
        long l_pUserProf = NativeLibGmw8flce.GetUserProf();
        // GPS always uses one stop bit; for the topographic side a stored 2 or 3 passes through
        // and anything else, for example 0, becomes 1.
        int l_nStopBits = a_bIsGps ? 1 : NativeLibGmw2scom.UserProfile_GetTopogStopBits(l_pUserProf);
        switch (l_nStopBits) {
            case 2 : return 2;
            case 3 : return 3; // 1.5 stopbit
            default: //generically assign 1 stopbit
                return 1;
        }
    }

    private int getUSBPortDataBits(boolean a_bIsGps) {
        long l_pUserProf = NativeLibGmw8flce.GetUserProf();
        // GPS always uses 8 data bits; the topographic value 5, 6 or 7 passes through and anything
        // else, for example 9, becomes 8.
        int l_nDataBits = a_bIsGps ? 8 : NativeLibGmw2scom.UserProfile_GetTopogDataBits(l_pUserProf);
        switch (l_nDataBits) {
            case 5 : return 5;
            case 6 : return 6;
            case 7 : return 7;
            default: //generically assume 8 databits
                return 8;
        }
    }

    /**
     * Starts the GPS service if needed, looks up a matching USB serial port, and connects it with
     * settings from the user profile, or reports a failed GPS connection when no device matches.
     */
    protected void connectWithAUSBGpsDevice() {
        if (!isBoundedGpsService()) {
            attachToServices();
        }
        if (m_myWeakGpsService.get() != null) {
            if (m_myWeakGpsService.get().getState() == 0) { // Se il GPS non ha ancora avviato i servizi, lo avvia
                m_myWeakGpsService.get().start();
            }
        }

        //
        //Considering only permitted devices
        //
        DeviceEntry l_FoundUsbDevice = findAValidUsbDevice();
        if (l_FoundUsbDevice != null) {
            // The entry's port index selects which port of a multi-port driver is used.
            UsbSerialPort l_FoundPort = l_FoundUsbDevice.driver.getPort(l_FoundUsbDevice.portIdx);

            //
            //baudrate, parity, .. in ugprofilo
            //
            int l_nBaudRate = getUSBPortBaudrate(true);
            int l_nParity = getUSBPortParity(true);
            int l_nDataBits = getUSBPortDataBits(true);
            int l_nStopBits = getUSBPortStopBits(true);

            // The service takes data bits before stop bits and parity last, which is not the order
            // the values were computed in, so keep this argument order when editing.
            m_myWeakGpsService.get().connectUSB(l_FoundPort, l_nBaudRate, l_nDataBits, l_nStopBits, l_nParity);
        }
        else {
            // With no matching device, the failure message for the GPS side is shown.
            onFailedConnection(true);
        }
    }

    /**
     * Mirrors the GPS variant for the topographic service, using that side's parity, stop and data
     * bits from the user profile.
     */
    protected void connectWithAUSBTopoDevice() {
        if (!isBoundedTopoService()) {
            attachToServices();
        }
        if (m_myWeakTopoService.get() != null) {
            if (m_myWeakTopoService.get().getState() == 0) { // Se il Topografico non ha ancora avviato i servizi, lo avvia
                m_myWeakTopoService.get().start();
            }
        }

        //
        //Considering only permitted devices
        //
        DeviceEntry l_FoundUsbDevice = findAValidUsbDevice();
        if (l_FoundUsbDevice != null) {
            UsbSerialPort l_FoundPort = l_FoundUsbDevice.driver.getPort(l_FoundUsbDevice.portIdx);

            //
            //baudrate, parity, .. in ugprofilo
            //
            int l_nBaudRate = getUSBPortBaudrate(false);
            int l_nParity = getUSBPortParity(false);
            int l_nDataBits = getUSBPortDataBits(false);
            int l_nStopBits = getUSBPortStopBits(false);

            m_myWeakTopoService.get().connectUSB(l_FoundPort, l_nBaudRate, l_nDataBits, l_nStopBits, l_nParity);
        }
        else {
            onFailedConnection(false);
        }
    }

    /**
     * Only a service in state 0 is switched to the internal GPS; if it has already started,
     * nothing happens.
     */
    protected void connectWithInternalGPS() {
        if (!isBoundedGpsService()) {
            attachToServices();
        }
        if (m_myWeakGpsService.get() != null) {
            if (m_myWeakGpsService.get().getState() == 0) { // Se il servizio GPS non ha ancora avviato i servizi, lo avvia
                m_myWeakGpsService.get().startInternalGPS();
            }
        }
    }

    /**
     * The simulator runs inside the GPS service, and like the internal GPS it is started only from
     * state 0.
     */
    protected void connectWithSimulatorDevice() {
        if (!isBoundedTopoService()) {
            attachToServices();
        }
        if (m_myWeakGpsService.get() != null) {
            if (m_myWeakGpsService.get().getState() == 0) { // Se il servizio GPS non ha ancora avviato i servizi, lo avvia
                m_myWeakGpsService.get().startSimulatorDevice();
            }
        }
    }

    /**
     * Both start and the manual connect happen only from state 0, so calling this on a running
     * service has no effect.
     */
    protected void connectWithManualDevice() {
        if (!isBoundedTopoService()) {
            attachToServices();
        }
        if (m_myWeakTopoService.get() != null) {
            if (m_myWeakTopoService.get().getState() == 0) { // Se il Topografico non ha ancora avviato i servizi, lo avvia
                m_myWeakTopoService.get().start();
                m_myWeakTopoService.get().connectManualDevice();
            }
        }
    }

    /**
     * Resolves the string resource and stores it through the String overload.
     */
    public final void setStatus(int a_nResId) {
        String sString = getResources().getString(a_nResId);
        setStatus(sString);
    }

    /**
     * Only replaces the stored text; no view is updated here.
     */
    public final void setStatus(String a_sStatus) {
        m_sTxtStatus = a_sStatus;
    }

    /**
     * Empty hooks for subclasses; synchronized on the activity, so an override runs under the
     * activity's lock.
     */
    protected synchronized void onMessageWrite(byte [] a_byWriteMessage, int a_nNoBytes) { }
    protected synchronized void onMessageRead(byte [] a_byReadMessage, int a_nNoBytes) { }

    @Override
    public void messageReceived(DataStrumTopRead a_DataReceived) {
        // Stores the data, normalizes its type and error fields by error type, releases the native
        // data, then calls the onMessageReceived hook.
        m_LocalDataReceived = a_DataReceived;

        // Error types 0 and 1 pass unchanged. Type 3 shows a toast and becomes data type 0 with
        // error 1; type 4 shows a toast and becomes data type 1 with error 0; type 5 shows a
        // formatted error with the status value and becomes data type 0 with error 1.
        switch(m_LocalDataReceived.m_nErrorType) {
            case 0 :
            case 1 :
                break;
            case 3 :
                GToast.makeTextInfo(this, R.string.toastMsgCoorMss, Toast.LENGTH_LONG).show();
                m_LocalDataReceived.m_nDataType = 0;
                m_LocalDataReceived.m_nErrorType = 1;
                break;
            case 4 :
                GToast.makeTextInfo(this, R.string.toastMsgDislMss, Toast.LENGTH_LONG).show();
                m_LocalDataReceived.m_nDataType = 1;
                m_LocalDataReceived.m_nErrorType = 0;
                break;
            case 5 : {
                String l_sMsg = String.format(getResources().getString(R.string.toastMsgErrMis), m_LocalDataReceived.m_nStatusSt);

                GToast.makeTextErr(this, l_sMsg, Toast.LENGTH_LONG).show();
                m_LocalDataReceived.m_nDataType = 0;
                m_LocalDataReceived.m_nErrorType = 1;
                break;
            }
            // Any other error type keeps its error value and only has its data type set to 0.
            default:
                m_LocalDataReceived.m_nDataType = 0;
                break;
        }

        //*******************************************************************************
        // Rilascio la variabile IDataStrumTopRead nel log topografico per i JMessages
        //*******************************************************************************
        long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        // Runs for every message after the switch and before the subclass hook, whatever the error
        // type.
        NativeLibGmw6cmsa.CEStrumentiTop_SendDataAfterProcess(l_pStrumTop);

        onMessageReceived();
    }

    @Override
    public void onMessageReceived() { }
    public void onTimerReceived() { }
    public void onOtherMsgReceived() { }

    /**
     * Forwards to onEpochEnd only while resumed and while the GPS service is bound.
     */
    @Override
    public void epochEnd() {
        if( !m_bDisableEpochEnd ) {
            if( isBoundedGpsService() )
                onEpochEnd();
        }
    }

    /**
     * Unlike epochEnd, this does not require the GPS service to be bound.
     */
    @Override
    public void epochEndOnlyPos() {
        if( !m_bDisableEpochEnd ) {
            onEpochEndOnlyPos();
        }
    }

    @Override
    public void onEpochEnd() { }
    @Override
    public void onEpochEndOnlyPos() { }

    /**
     * These four queries return false when the GPS service is not yet connected or its reference
     * has been cleared, instead of calling into it.
     */
    public boolean ethernetIsConnect() {
        return ((m_myWeakGpsService != null) && (m_myWeakGpsService.get() != null)) ? m_myWeakGpsService.get().ethernetIsConnect() : false;
    }

    public boolean ethernetIsConnectToCaster() {
        return ((m_myWeakGpsService != null) && (m_myWeakGpsService.get() != null)) ? m_myWeakGpsService.get().ethernetIsConnectToCaster() : false;
    }

    public boolean ethernetConnect(String a_sAddress, int a_nPort) {
        return ((m_myWeakGpsService != null) && (m_myWeakGpsService.get() != null)) ? m_myWeakGpsService.get().ethernetConnect(a_sAddress, a_nPort) : false;
    }

    public boolean ethernetDisconnect() {
        return ((m_myWeakGpsService != null) && (m_myWeakGpsService.get() != null)) ? m_myWeakGpsService.get().ethernetDisconnect() : false;
    }

    public void ethernetSendMessage(String a_sMessage) {
        m_myWeakGpsService.get().ethernetSendMessage(a_sMessage);
    }

    public void onEthernetReady() {}
    /**
     * Default failure handling shows a long toast; subclasses may override it.
     */
    public void onEthernetFailed() {
        GToast.makeTextErr(this, R.string.MsgEthernetConnFailed, Toast.LENGTH_LONG).show();
    }
    public void onEthernetDataRead(byte [] a_byReadMessage, int a_nNoBytes) { }

    public void onNTripConnectionReady() {

    }
    public void onNTripConnectionFailed() {
        GToast.makeTextErr(this, R.string.MsgEthernetNtripFailed, Toast.LENGTH_LONG).show();
    }

    public void onNTripUnautorized() {
        GToast.makeTextErr(this, R.string.MsgEthernetNtripUnautorized, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog's result comes back to onActivityResult under REQUEST_INPUTMASK, where its stream
     * data is forwarded to the native instrument.
     */
    public void onShowInputMask(boolean a_bAngleMode) {
        Intent l_dlgInputMask = new Intent(this, JDlgInputMask.class);
        l_dlgInputMask.putExtra("bAngleMode", a_bAngleMode);
        startActivityForResult(l_dlgInputMask, REQUEST_INPUTMASK);
    }

    /**
     * Hands the incoming native data and the activity-owned buffer to the native copy; every later
     * step here reads only m_pSatAllData.
     */
    public void onExecuteGpsTask(int a_nCase, long a_pSatAllData) {
        NativeLibGmw3dtsa.ISatAllGpsData_CopyFrom(a_pSatAllData, m_pSatAllData);

        // The lease time check runs only when the application provides a checker.
        MercurioApplication rApp = (MercurioApplication) getApplication();
        JCheckTimeForLeased rCheckTimeForLeased = rApp.getCheckTimeForLeased();
        if( rCheckTimeForLeased != null )
            rCheckTimeForLeased.checkTime(this, m_pSatAllData);

        // Case 1 tries to set the received position as project base when GetMeridDati returns a
        // non-zero pointer, then fires epochEnd; with a zero pointer no epoch event fires. Case 2
        // only fires the position update; other values do nothing more.
        if( a_nCase == 1) {	// posizione
            //##############################################################################
            //Prova a impostare come base nel progetto la posizione ricevuta.
            //##############################################################################

            long l_pDati = NativeLibGmw8flce.GetMeridDati();
            if( l_pDati != 0 ) {
                NativeLibMercurio.TryToSetBasePosGps(l_pDati, m_pSatAllData);
                epochEnd();
            }
        } else if( a_nCase == 2)	// solo aggiornamento posizione
            epochEndOnlyPos();
    }

    public void onExecuteTopoTask(int a_nCase, long a_pTopoData) { }

    /**
     * Records which activities were running so onLostConnection can report them, stops and shuts
     * down the native protocol, detaches the Java accessor, and tells the GPS service the protocol
     * ended; always returns true.
     */
    public boolean gpsShutdown() {
        //
        //disconnects from the device
        //
        long l_pUserProfile = NativeLibGmw8flce.GetUserProf();		//TODO: accesso al USERPROFILE senza controllare se è 0
        long l_pConfigRic = NativeLibGmw8flce.GetConfigRic();
        long l_pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
        if( l_pStrumGps != 0 ) {
            if( NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(l_pStrumGps)) {
                // These flags are read and cleared by onLostConnection, which shows one message
                // for each.
                if(NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(l_pStrumGps))
                    m_bRecControlletStopped = true;
                if( NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnReceiver(l_pStrumGps).length() > 0 )
                    m_bRecRicContinue = true;
                // RTK counts as stopped when the receiver configuration reports a GSM connection
                // or the profile's RTK input device is one of the two GSM device types.
                if( NativeLibGmw3dtsa.ConfigRic_GetGsmIsConnect(l_pConfigRic) || NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(l_pUserProfile) == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt.m_iValue || NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(l_pUserProfile) == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt.m_iValue)
                    m_bRtkStopped = true;
                // Messages are stopped before the protocol shutdown.
                NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(l_pStrumGps);

                //Shutdown del Protocollo..
                NativeLibGmw4cmsa.CEStrumentiGps_Shutdown(l_pStrumGps);
            }
            // Runs whether or not the protocol was valid, so the native side no longer holds this
            // accessor once the instrument object exists.
            NativeLibGmw4cmsa.CEStrumentiGps_SetJavaBTCmdsServiceAccessor(l_pStrumGps, 0);
        }

        // Reached even when no native GPS object exists.
        m_myWeakGpsService.get().onProtocolDeath();
        return true;
    }

    /**
     * Detaches the native accessor first, closes either the BLE link or the classic service
     * protocol, then disconnects and resets the native instrument flags; always returns true.
     */
    public boolean topoShutdown(boolean a_bBle   ) {
        long l_pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
        if( l_pStrumTop != 0 ) {
            NativeLibGmw6cmsa.CEStrumentiTop_SetJavaBTCmdsServiceAccessor(l_pStrumTop, 0, 0);
        }

        // The caller decides which transport to close; only one of the two services is touched.
        if( a_bBle ) {
            m_myWeakBleService.get().disconnect();
        } else {
            m_myWeakTopoService.get().onProtocolDeath();
        }

        // The native disconnect is called only when it reports being connected, but the
        // initialized and connected flags are reset in every case so a later connection starts
        // fresh.
        if( l_pStrumTop != 0 ) {
            if( NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(l_pStrumTop) )
                NativeLibGmw6cmsa.CEStrumentiTop_Disconnect(l_pStrumTop);
            NativeLibGmw6cmsa.CEStrumentiTop_SetStInitialized(l_pStrumTop, false);		//In caso di errore di connessione
            NativeLibGmw6cmsa.CEStrumentiTop_SetIsConnect(l_pStrumTop, false);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data Intent are ignored here, including a cancelled input mask; the
        // superclass is called in all cases, handled or not.
        if( data != null ) {
            switch (requestCode) {
                case REQUEST_INPUTMASK: {
                    if( resultCode == RESULT_OK ) {
                        long l_pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
                        String l_sStreamData = data.getStringExtra("sStreamData");
                        NativeLibGmw6cmsa.CEStrumentiTop_DataToClients(l_pStrumentiTop, l_sStreamData);
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBleCharact(String a_sUuid, byte [] a_Value) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // If the native emulator handles the key, an epoch-end event is sent through the GPS
        // service when its reference exists, and the key is consumed.
        if( NativeLibMercurio.EmulatorKeyEvent(event.getAction(), keyCode, event.isShiftPressed(), event.isCtrlPressed())) {
            if( m_myWeakGpsService != null)
                m_myWeakGpsService.get().sendEpochEndEvent();

            return true; //consume key event
        }
        return super.onKeyUp(keyCode, event);
    }


    // Richiesta del permesso d'uso alla connessione USB.

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The user profile decides the target: a topographic profile connects the topographic
            // side over USB, any other connects the GPS side.
            long l_pUserProf = NativeLibGmw8flce.GetUserProf();
            boolean l_bIsTopog = NativeLibGmw2scom.UserProfile_IsProfileTopog(l_pUserProf);
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks on this receiver object, not on the activity.
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Permission granted with no device in the extras leads to no connection
                    // attempt and no message.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null){
                            if (l_bIsTopog)
                                connectWithAUSBTopoDevice();
                            else
                                connectWithAUSBGpsDevice();
                        }
                    }
                    else {
                        // Denial reports the failure for the GPS side unless the profile is
                        // topographic.
                        onFailedAccessUSB(!l_bIsTopog);
                        Log.d("Mercurio USB", "permission denied for device " + device);
                    }
                }
            }
        }
    };

    /**
     * The same action string builds the PendingIntent and the IntentFilter, so the two must stay
     * identical for the permission result to arrive.
     */
    private static final String ACTION_USB_PERMISSION =
            "com.android.example.USB_PERMISSION";


    /**
     * Picks a device, registers mUsbReceiver for the permission result, and asks the system for
     * permission; the outcome arrives asynchronously in mUsbReceiver.
     */
    public void onRequestUsbPermission(){
        UsbDevice l_FoundDevice = null;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        // se nessun dispositivo è riconosciuto, resta selezionato l'ultimo della lista
        while (deviceIterator.hasNext()){
            l_FoundDevice = deviceIterator.next();
            // The loop stops at the first listed vendor and product pair, leaving that device in
            // l_FoundDevice.
            if (	//PL-2302
                    (l_FoundDevice.getVendorId() == 0x067b && (l_FoundDevice.getProductId() == 0x2302 || l_FoundDevice.getProductId() == 0x2561)) ||
                            //FT232R
                            (l_FoundDevice.getVendorId() == 0x0403 && (l_FoundDevice.getProductId() == 0x6001 || l_FoundDevice.getProductId() == 0x6010 || l_FoundDevice.getProductId() == 0x6011))
                    ){
                break;
            }
        }

        // Request code 0 and no flags are used; the broadcast carries the permission result and
        // device extras that mUsbReceiver reads.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // The receiver is registered on each call, before the request, so the result cannot arrive
        // ahead of registration.
        registerReceiver(mUsbReceiver, filter);

        // The device is null only when no USB device is attached at all; then the permission
        // failure is reported straight away for the profile's side.
        if (l_FoundDevice != null)
            usbManager.requestPermission(l_FoundDevice, permissionIntent);
        else {
            long l_pUserProf = NativeLibGmw8flce.GetUserProf();
            boolean l_bIsTopog = NativeLibGmw2scom.UserProfile_IsProfileTopog(l_pUserProf);
            onFailedAccessUSB(!l_bIsTopog);
        }
    }

	
    // Metodo nativo
    public native long CreateANewClientReceiver(int a_nIndex);

    //COMM: Protected Members
    protected boolean m_bDisableEpochEnd = true;
    /**
     * Native pointer created in onCreate and freed in doOnClose; 0 before onCreate.
     */
    protected long m_pSatAllData = 0;
    /**
     * Set by gpsShutdown and cleared by onLostConnection after its toast is shown.
     */
    public boolean m_bRtkStopped = false;
    public boolean m_bRecRicContinue = false;
    public boolean m_bRecControlletStopped = false;

    /**
     * Read through the isBounded methods; cleared on detach or unexpected disconnect.
     */
    private boolean m_bBoundBleService = false;
    private boolean m_bBoundTopoService = false;
    private boolean m_bBoundGpsService = false;
    private boolean m_bBoundMMService = false;

    /**
     * This weak reference is what gets added to and removed from each service handler, so the same
     * object must be used for both calls.
     */
    private WeakReference<JCommListenerActivity> m_myWeakTarget = new WeakReference<JCommListenerActivity>(this);
    private WeakReference<JMsgHandlerActivity> m_myWeakTargetMM = new WeakReference<JMsgHandlerActivity>(this);
}
