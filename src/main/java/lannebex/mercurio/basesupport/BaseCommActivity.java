/*
 * Abstract activity base that binds to the GPS, topo and (from API 18) BLE command services,
 * registers itself with each through a weak reference, and gives the screens above it Bluetooth,
 * USB serial, OEM serial and Ethernet/NTRIP connection helpers. onForeground binds and
 * onBackground unregisters and unbinds; the shared ServiceConnection stores each service and calls
 * onAllServicesConnected once the required set is bound. Serial settings and instrument handles
 * come from native profile and instrument calls. Incoming epochs are stored in m_oEpochData,
 * turned into toasts by their flags and passed to empty hooks that subclasses override. Epoch-end
 * hooks are dropped while the activity is paused, and a native satellite data handle lives from
 * onCreate to onExit.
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

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.usb.UsbPortList;
import lannebex.mercurio.basesupport.usb.UsbSerialPort;
import lannebex.mercurio.basesupport.usb.UsbSerialProber;
import lannebex.mercurio.main.GpsTimeCheck;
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
import java.util.List;

/**
 * Subclasses override the empty hooks below (onAllServicesConnected, onEpochProcessed, onEpochEnd,
 * onEpochEndOnlyPos and others) to react to service events without touching the binding logic.
 */
public abstract class BaseCommActivity extends ActionBarActivity implements IJClientReceiver {

	
	protected BaseCommActivity() {
		super();
		m_oGmwsvBTCmdsService = null;
		m_oCPSGmwsvCommCmdsService = null;
		// Until the first reading arrives the values are missing (1.7E200), as the screens that
		// read the last reading expect.
		m_oEpochData = new EpochData();
		m_oEpochData.latitude = m_oEpochData.longitude = m_oEpochData.altitude = 1.7E200;
	}

	/**
	 * Replaced by the object passed to onEpochChanged; onMeasureReset writes into whichever object
	 * it holds at the time, so after the first epoch a reset also changes the object the caller
	 * passed in.
	 */
	protected EpochData m_oEpochData;
	/**
	 * Cleared once, just before onAllServicesConnected runs, and never set back, so that hook
	 * fires at most once per activity instance even across repeated onForeground calls.
	 */
	private boolean m_bInitPending = true;
	protected String m_sTitle;
	protected String m_sMsg = "";
	protected String m_sNewMsg = "";
	/**
	 * These three stay null until the matching service binds; after a disconnect or onBackground
	 * they keep their last value and only the connected flags are cleared.
	 */
	protected WeakReference<JCommGpsCmdsService> m_oGmwsvBTCmdsService = null;
	protected WeakReference<JCommTopoCmdsService> m_oCPSGmwsvCommCmdsService = null;
	protected WeakReference<JCommBleCmdsService> m_oIGMSrvBLECallBks = null;
	
	/**
	 * Static, so it is shared by every instance; getUserMode reads it only for a combined
	 * GPS-and-topo profile, where true gives 0 and false gives 1.
	 */
	static private boolean sOverrideFlag;
	
	static public void setOverrideFlag(boolean flag)
	{
		sOverrideFlag = flag;
	}
	
	// 0 = GPS, 1 = topography, 2 = no profile or visualization only
	static public short getUserMode()
	{
		// Order matters: a zero handle or a visualization profile gives 2 first, and the topo-only
		// test runs before the combined one, so a profile for which IsProfileTopog is true returns
		// 1 whatever sOverrideFlag holds. Example: a combined profile that fails the topo-only
		// test, with the flag set, gives 0.
		long profile = NativeLibGmw8flce.GetUserProf();
		if (profile != 0 && !NativeLibGmw2scom.UserProfile_IsProfileVisualization(profile)) {
			if (NativeLibGmw2scom.UserProfile_IsProfileTopog(profile))
				return (short) 1;
			else if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(profile)) {
				if (sOverrideFlag) {
				    return (short) 0;
				}
				else {
				    return (short) 1;
				}
			}
			else return (short) 0;
		}
		else return (short) 2;
	}


	/**
	 * One connection object serves all three bindService calls, so each callback tells the
	 * services apart by the component's class name.
	 */
	private ServiceConnection m_oServiceConnection = new ServiceConnection() {
			
			public void onServiceConnected(ComponentName className,
			        IBinder service) {
				// The names are compared as plain strings, so moving or renaming a service class
				// would leave it bound but never stored or registered, with no compile error.
				String Service = className.getClassName();
				if (Service.equals("lannebex.mercurio.basesupport.JCommGpsCmdsService")) {
					JCommGpsCmdsService.GpsServiceBinder oGpsServiceBinder = (JCommGpsCmdsService.GpsServiceBinder)service;
					m_oGmwsvBTCmdsService = new WeakReference<JCommGpsCmdsService>(oGpsServiceBinder.getService());
					// The service gets only a weak reference to this activity; the same
					// m_oThisWeakReference object is later passed to removeReceiver, so it must
					// not be recreated.
					m_oGmwsvBTCmdsService.get().getReceivers().addReceiver(m_oThisWeakReference);
					setGpsConnected(true);				
				}
				if (Service.equals("lannebex.mercurio.basesupport.JCommTopoCmdsService")) {
					JCommTopoCmdsService.TopoServiceBinder oTopoServiceBinder = (JCommTopoCmdsService.TopoServiceBinder)service;
					m_oCPSGmwsvCommCmdsService = new WeakReference<JCommTopoCmdsService>(oTopoServiceBinder.getService());
					m_oCPSGmwsvCommCmdsService.get().getReceivers().addReceiver(m_oThisWeakReference);
					setTopoConnected(true);
				}
				if (Service.equals("lannebex.mercurio.basesupport.JCommBleCmdsService")) {
					JCommBleCmdsService.LocalBinder oBleServiceBinder = (JCommBleCmdsService.LocalBinder)service;
					m_oIGMSrvBLECallBks = new WeakReference<JCommBleCmdsService>(oBleServiceBinder.getService());
					m_oIGMSrvBLECallBks.get().getMessageHandler().addActivity(m_oThisWeakReference);
					setBleConnected(true);
				}
				// Fires onAllServicesConnected once, after both GPS and topo services are bound,
				// and BLE as well on SDK 18+. This matches onForeground, which skips BLE below 18.
				if (m_bInitPending && m_oCPSGmwsvCommCmdsService != null && m_oGmwsvBTCmdsService != null 
						&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || m_oIGMSrvBLECallBks != null)) {
					m_bInitPending = false;
					onAllServicesConnected();
				}
			}
			
			// Unregisters only when the flag still says connected, so a disconnect arriving after
			// onBackground, which already cleared the flags, does nothing.
			public void onServiceDisconnected(ComponentName className) {
				if (className.getClassName().equals("lannebex.mercurio.basesupport.JCommGpsCmdsService")) {
					if (isGpsConnected()){
						m_oGmwsvBTCmdsService.get().getReceivers().removeReceiver(m_oThisWeakReference);
						setGpsConnected(false);
					}
				}
				if (className.getClassName().equals("lannebex.mercurio.basesupport.JCommTopoCmdsService")) {
					if (isTopoConnected()){
						m_oCPSGmwsvCommCmdsService.get().getReceivers().removeReceiver(m_oThisWeakReference);
						setTopoConnected(false);
					}
				}
				if (className.getClassName().equals("lannebex.mercurio.basesupport.JCommBleCmdsService")) {
					if (isBleConnected()){
						m_oIGMSrvBLECallBks.get().getMessageHandler().removeActivity(m_oThisWeakReference);
						setBleConnected(false);
					}
				}
			}};
	
	/**
	 * Registered by requestUsbPermission; it reacts only to the permission action and routes a
	 * granted device to the topo or GPS USB connect by the profile read when the reply arrives,
	 * not when the request was made.
	 */
	private final BroadcastReceiver m_oUsbReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
			boolean bIsTopog = NativeLibGmw2scom.UserProfile_IsProfileTopog(NativeLibGmw8flce.GetUserProf());
			
			if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
	            synchronized (this) {
	                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
		                if(device != null){
							if(bIsTopog) {
								connectTopoUsb();
							} else {
								connectGpsUsb();
							}
		                }
	                }
	                else {
	                	// A refusal shows the USB permission message and then the connect error
	                	// for the same side, through showUsbPermissionDenied.
	                	showUsbPermissionDenied(!bIsTopog);
	                	Log.d("Mercurio USB", "permission denied for device " + device);
	                }
	            }
	        }
		}
	};
	
	@Override
	public void setActive(boolean bActive) {
		m_bActive = bActive;
	}
	public void setGpsConnected(boolean bConnected) {
		m_bGpsConnected = bConnected;
	}
	public void setTopoConnected(boolean bConnected) {
		m_bTopoConnected = bConnected;
	}
	public void setBleConnected(boolean bConnected) {
		m_bBleConnected = bConnected;
	}
	/**
	 * Starts true so epochEnd and epochEndOnlyPos ignore events until the first onResume.
	 */
	protected boolean m_bPaused = true;
	@Override
	public boolean isActive() {
		return m_bActive;
	}
	public boolean isGpsConnected() {
		return m_bGpsConnected;
	}
	public boolean isTopoConnected() {
		return m_bTopoConnected;
	}
	public boolean isBleConnected() {
		return m_bBleConnected;
	}
		
	@Override
	protected void onForeground() {
		super.onForeground();
		// BIND_AUTO_CREATE starts a service that is not yet running; the service references are
		// filled in later by onServiceConnected, not by these calls.
		bindService(new Intent(this, JCommGpsCmdsService.class), 
                		m_oServiceConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, JCommTopoCmdsService.class), 
        				m_oServiceConnection, BIND_AUTO_CREATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			bindService(new Intent(this, JCommBleCmdsService.class), 
	        		m_oServiceConnection, BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onBackground() {
		super.onBackground();
		// Each receiver is removed before unbinding, and the flags are cleared so the connect
		// helpers call onForeground again when needed.
		if (isGpsConnected()) {
			if (m_oGmwsvBTCmdsService != null)
				m_oGmwsvBTCmdsService.get().getReceivers().removeReceiver(m_oThisWeakReference);
			setGpsConnected(false);
		}
		if (isTopoConnected()) {
			if (m_oCPSGmwsvCommCmdsService != null)
				m_oCPSGmwsvCommCmdsService.get().getReceivers().removeReceiver(m_oThisWeakReference);
			setTopoConnected(false);
		}
		if (isBleConnected()) {
			if (m_oIGMSrvBLECallBks != null)
				m_oIGMSrvBLECallBks.get().getMessageHandler().removeActivity(m_oThisWeakReference);
			setBleConnected(false);
		}
		// A single unbindService call for the connection object that every bindService above used.
		unbindService(m_oServiceConnection);
	}

	/**
	 * Needs both the GPS and topo services bound. Returns false when Bluetooth is unsupported or
	 * disabled; in the disabled case it also asks the user to enable it with request code 500,
	 * which onActivityResult here does not act on.
	 */
	public boolean ensureBluetoothReady() {
		if (m_oGmwsvBTCmdsService.get().isBluetoothSupported()) {
			if (!m_oGmwsvBTCmdsService.get().isBluetoothEnabled()) {
				Intent oIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(oIntent, 500);
				return false;
			}
			else {
				// When Bluetooth is on, the topo service is handed the GPS service's adapter, so
				// both links use the same one.
				m_oCPSGmwsvCommCmdsService.get().setBluetoothAdapter(m_oGmwsvBTCmdsService.get().getBluetoothAdapter());
				return true;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * True only when the chosen service is bound and its getState() returns 3; any other state, or
	 * an unbound service, gives false.
	 */
	public boolean isConnectionReady(boolean bForGPS) {
		if (!bForGPS)
			return m_oCPSGmwsvCommCmdsService != null && m_oCPSGmwsvCommCmdsService.get().getState() == 3;
		else {
			if (bForGPS)
				return m_oGmwsvBTCmdsService != null && m_oGmwsvBTCmdsService.get().getState() == 3;
			else
				return false;
		}
	}
	/**
	 * False until the BLE service has bound; afterwards the service's own isReady decides.
	 */
	public boolean isBleReady() {
		if (m_oIGMSrvBLECallBks == null) 
			return false;
		else
			return m_oIGMSrvBLECallBks.get().isReady();
	}

	/**
	 * The GPS branch completes the native serial connection and empties the native data queue
	 * before launching the task thread, the same order onDeviceConnected uses; the topo branch
	 * only launches its thread with the topo instrument handle.
	 */
	protected void startTaskThread(boolean bForGPS) {
		long hHandle;
		if (!bForGPS) {
			hHandle = NativeLibGmw8flce.GetStrumentiTop();
			m_oCPSGmwsvCommCmdsService.get().launchTopoTaskExecutionThread(hHandle);
		}
		if (bForGPS) {
			hHandle = NativeLibGmw8flce.GetStrumentiGps();
			NativeLibGmw4cmsa.CEStrumentiGps_CompleteConnectToSer(hHandle);
			long hAllData = NativeLibGmw4cmsa.CEStrumentiGps_GetAllData(hHandle);
			NativeLibGmw3dtsa.SatAllGpsData_DeleteAllDataQueue(hAllData);
			m_oGmwsvBTCmdsService.get().launchGPSTaskExecutionThread(hHandle);
		}
	}
	
	/**
	 * A connection type of 0 in the profile selects the Bluetooth error text and any other value
	 * the generic comm text; with no profile (handle 0) nothing is shown.
	 */
	public void showConnectError(boolean bForGPS) {
		long hProfile = NativeLibGmw8flce.GetUserProf();
		
		if (hProfile != 0) {
			if (bForGPS) {
				if(NativeLibGmw2scom.UserProfile_GetGPSTypeConn(hProfile) == 0)
			        CustomToast.makeErrorToast(this, R.string.BTCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
				else
			        CustomToast.makeErrorToast(this, R.string.CommCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
			}
			else if (!bForGPS) {
				if(NativeLibGmw2scom.UserProfile_GetTopogTypeConn(hProfile) == 0)
			        CustomToast.makeErrorToast(this, R.string.BTCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
				else
			        CustomToast.makeErrorToast(this, R.string.CommCmdsErrNoConnMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
    public void showUsbPermissionDenied(boolean bForGPS) {
        CustomToast.makeErrorToast(this, R.string.USBErrNoPermission, Toast.LENGTH_SHORT).show();
        showConnectError(bForGPS);
    }
	
	/**
	 * Each pending flag, set by disconnectGpsProtocol, shows its toast once and is cleared; the
	 * lost-connection toast is shown on every call.
	 */
	public void showLostMessages() {
		
		if (m_bRecStopped) {
			m_bRecStopped = false;
			CustomToast.makeInfoToast(this, R.string.MsgRecLocStop, Toast.LENGTH_SHORT).show();			
		}
		
		if (m_bRecContinue) {
			m_bRecContinue = false;
			CustomToast.makeInfoToast(this, R.string.MsgRecRicContinue, Toast.LENGTH_SHORT).show();
		}

		if (m_bRtkStopped) {
			m_bRtkStopped = false;
			CustomToast.makeInfoToast(this, R.string.MsgRtkStop, Toast.LENGTH_SHORT).show();			
		}

        CustomToast.makeInfoToast(this, R.string.BTCmdsErrLostConnMsg, Toast.LENGTH_SHORT).show();			
	}
	/**
	 * Native handle created in onCreate and freed in onExit. It is 0 before onCreate.
	 */
	protected long m_hSatData = 0;
	public boolean m_bRtkStopped = false;
	public boolean m_bRecContinue = false;
	public boolean m_bRecStopped = false;
	private boolean m_bBleConnected = false;
	private boolean m_bTopoConnected = false;
	private boolean m_bGpsConnected = false;
	private boolean m_bActive = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created after super.onCreate; onGpsEvent writes into it, so it must exist before any GPS
		// event arrives.
		m_hSatData = NativeLibGmw3dtsa.ISatAllGpsData_New();
	}
	@Override
	protected void onExit() {
		// Freed before super.onExit, while the base class teardown has not yet run.
		NativeLibGmw3dtsa.ISatAllGpsData_Delete(m_hSatData);
		super.onExit();
	}
	/**
	 * Kept as one object for the activity's life, so the add and remove calls on the services
	 * refer to the same reference.
	 */
	private WeakReference<BaseCommActivity> m_oThisWeakReference = new WeakReference<BaseCommActivity>(this);
	private WeakReference<BaseCommActivity> m_oActivityWeakReference = new WeakReference<BaseCommActivity>(this);
	
	protected synchronized void onSerialData(byte[] data, int length) {
	}
	
	protected synchronized void onSerialWritten(byte[] data, int length) {
	}
	
	@Override
	public void onResume() {
    	super.onResume();
    	// Cleared after super.onResume and set in onPause before super.onPause, so epoch-end hooks
    	// run only between the two.
    	m_bPaused = false;
	}
	@Override
	public void onPause() {
    	m_bPaused = true;
		super.onPause();
	}
	
	/**
	 * Binds again through onForeground when the GPS flag is clear, starts the service if it
	 * reports state 0, then passes the address and secure flag to its Bluetooth connect.
	 */
	protected void connectWithABTGpsDevice(String sAddress, boolean bSecure) {
		if (!isGpsConnected())
			onForeground();
		// A service reporting state 0 is started before it connects.
		if (m_oGmwsvBTCmdsService.get() != null && m_oGmwsvBTCmdsService.get().getState() == 0)
			m_oGmwsvBTCmdsService.get().start();
		m_oGmwsvBTCmdsService.get().connectBluetooth(sAddress, bSecure);
	}

	/**
	 * Same sequence as the GPS variant, on the topo service.
	 */
	protected void connectWithABTTopoDevice(String sAddress, boolean bSecure) {
		if (!isTopoConnected())
			onForeground();
		if (m_oCPSGmwsvCommCmdsService.get() != null && m_oCPSGmwsvCommCmdsService.get().getState() == 0)
			m_oCPSGmwsvCommCmdsService.get().start();
		m_oCPSGmwsvCommCmdsService.get().connectBluetooth(sAddress, bSecure);
	}

	protected void connectWithBleDevice(String sAddress) {
		if (!isBleConnected())
			onForeground();
		// The BLE service is started on first use, then given the address.
		if (!m_oIGMSrvBLECallBks.get().hasGatt())
			m_oIGMSrvBLECallBks.get().reset();
		m_oIGMSrvBLECallBks.get().connect(sAddress);
	}
	
	/**
	 * Lists every attached USB device, probes each for a serial driver, then returns the first
	 * entry whose vendor and product ids are in the accepted set, or null when none match.
	 */
	private UsbPortEntry findUsbPort() {

		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		List<UsbPortEntry> entries = new ArrayList<BaseCommActivity.UsbPortEntry>();

		for (UsbDevice device : manager.getDeviceList().values()) {
			final UsbPortList ports = UsbSerialProber.probeDevice(device);

			Log.d("Mercurio_USB", "Found usb device: " + device);
			if (ports == null) {
				Log.d("Mercurio_USB", "  - No UsbSerialDriver available.");
				// A device without a driver still gets one entry, with a null port list and index
				// 0.
				entries.add(new UsbPortEntry(device, null, 0));
			} else {
				Log.d("Mercurio_USB", "  + " +  ports);
				for (int i = 0; i < ports.getCount(); ++i) {
					entries.add(new UsbPortEntry(device, ports, i));
				}
			}
		}
		// only the supported USB-serial adapters are returned
		for(int i = 0; i < entries.size(); i++){
			// Entries are checked in enumeration order and the first match wins, so for a device
			// with several ports its first port is returned.
			if(entries.get(i).device.getVendorId() == 0x067B && entries.get(i).device.getProductId() == 0x2303){
				return entries.get(i);
			}else if(entries.get(i).device.getVendorId() == 0x0403 && (entries.get(i).device.getProductId() == 0x6001 || entries.get(i).device.getProductId() == 0x6010 || entries.get(i).device.getProductId() ==0x6011)){
				return entries.get(i);
			}
		}
		return null;
	}
	/**
	 * Reads the baud rate for the chosen side straight from the current profile, with no fallback
	 * or range check.
	 */
	private int baudRate(boolean bForGPS) {
		int baudRate;
		long hProfile = NativeLibGmw8flce.GetUserProf();

		if (bForGPS)
			baudRate = NativeLibGmw2scom.UserProfile_GetGPSBaudRate(hProfile);
		else
			baudRate = NativeLibGmw2scom.UserProfile_GetTopogBaudRate(hProfile);
		return baudRate;
	}
	
	/**
	 * The GPS side is always 'N'. The topo character maps N to 0, O to 1, E to 2, M to 3 and S to
	 * 4; any other character leaves the default 0. Example: a topo profile with 'E' gives 2.
	 */
	private int parity(boolean bForGPS) {
		int parity = 0;
		long hProfile = NativeLibGmw8flce.GetUserProf();
		char cParity;

		if (bForGPS)
			cParity = 'N';
		else
			cParity = NativeLibGmw2scom.UserProfile_GetTopogParity(hProfile);
		switch (cParity)
		{
		case 'N':
			parity = 0;
			break;
		case 'O':
			parity = 1;
			break;
		case 'E':
			parity = 2;
			break;
		case 'M':
			parity = 3;
			break;
		case 'S':
			parity = 4;
			break;
		}
		return parity;
	}
	/**
	 * GPS is always 1. Topo values 1, 2 and 3 pass through and anything else falls back to 1; for
	 * example a profile value of 0 gives 1.
	 */
	private int stopBits(boolean bForGPS) {
		int stopBits = 1;
		long hProfile = NativeLibGmw8flce.GetUserProf();
		int iStopBits;
		
		if (bForGPS)
			iStopBits = 1;
		else
			iStopBits = NativeLibGmw2scom.UserProfile_GetTopogStopBits(hProfile);
		switch (iStopBits)
		{
		case 1:
			stopBits = 1;
			break;
		case 2:
			stopBits = 2;
			break;
		case 3:
			stopBits = 3;
			break;
		}
		return stopBits;
	}
	/**
	 * GPS is always 8. Topo values 5 to 8 pass through and any other value falls back to 8; for
	 * example 9 gives 8.
	 */
	private int dataBits(boolean bForGPS) {
		int dataBits = 8;
		long hProfile = NativeLibGmw8flce.GetUserProf();
		int iDataBits;
		
		if (bForGPS)
			iDataBits = 8;
		else
			iDataBits = NativeLibGmw2scom.UserProfile_GetTopogDataBits(hProfile);
		switch (iDataBits)
		{
		case 5:
			dataBits = 5;
			break;
		case 6:
			dataBits = 6;
			break;
		case 7:
			dataBits = 7;
			break;
		case 8:
			dataBits = 8;
			break;
		}
		return dataBits;
	}
	/**
	 * Binds and starts the GPS service as the Bluetooth helper does, then opens the first accepted
	 * USB serial port with the profile's baud rate and fixed 8 data bits, 1 stop bit and no
	 * parity; with no such port it shows the GPS connect error.
	 */
	protected void connectGpsUsb() {
		if (!isGpsConnected())
			onForeground();
		if (m_oGmwsvBTCmdsService.get() != null && m_oGmwsvBTCmdsService.get().getState() == 0)
			m_oGmwsvBTCmdsService.get().start();
		UsbPortEntry entry = findUsbPort();
		if (entry != null) {
			UsbSerialPort port = entry.port.getPort(entry.portIndex);
			int iBaudRate = baudRate(true);
			int iParity = parity(true);
			int iDataBits = dataBits(true);
			int iStopBits = stopBits(true);
			// The service takes the values in the order baud, data bits, stop bits, parity, which
			// differs from the order they are computed above.
			m_oGmwsvBTCmdsService.get().connectUsb(port, iBaudRate, iDataBits, iStopBits, iParity);
		}
		else {
			showConnectError(true);
		}
	}

	/**
	 * Same as connectGpsUsb for the topo service, except that data bits, stop bits and parity come
	 * from the profile.
	 */
	protected void connectTopoUsb() {
		if (!isTopoConnected())
			onForeground();
		if (m_oCPSGmwsvCommCmdsService.get() != null && m_oCPSGmwsvCommCmdsService.get().getState() == 0)
			m_oCPSGmwsvCommCmdsService.get().start();
		UsbPortEntry entry = findUsbPort();
		if (entry != null) {
			UsbSerialPort port = entry.port.getPort(entry.portIndex);
			int iBaudRate = baudRate(false);
			int iParity = parity(false);
			int iDataBits = dataBits(false);
			int iStopBits = stopBits(false);
			m_oCPSGmwsvCommCmdsService.get().connectUsb(port, iBaudRate, iDataBits, iStopBits, iParity);
		}
		else {
			showConnectError(false);
		}
	}

	/**
	 * Calls startTask only when the service reports state 0; in any other state nothing happens.
	 */
	protected void startGpsTask() {
		if (!isGpsConnected())
			onForeground();
		if (m_oGmwsvBTCmdsService.get() != null && m_oGmwsvBTCmdsService.get().getState() == 0)
			m_oGmwsvBTCmdsService.get().startTask();
	}

	protected void restartGpsTask() {
		if (!isTopoConnected())
			onForeground();
		if (m_oGmwsvBTCmdsService.get() != null && m_oGmwsvBTCmdsService.get().getState() == 0)
			m_oGmwsvBTCmdsService.get().restartTask();
	}

	/**
	 * At state 0 the topo service is started and then its task, in that order; other states are
	 * left alone.
	 */
	protected void restartTopoTask() {
		if (!isTopoConnected())
			onForeground();
		if (m_oCPSGmwsvCommCmdsService.get() != null && m_oCPSGmwsvCommCmdsService.get().getState() == 0) {
			m_oCPSGmwsvCommCmdsService.get().start();
			m_oCPSGmwsvCommCmdsService.get().startTask();
		}
	}

	public final void setTitleRes(int iTitle) {
		setTitle(getResources().getString(iTitle));
	}
	
	/**
	 * Final and only stores the text in m_sTitle; it takes a String, so it overloads rather than
	 * replaces the platform's setTitle methods and does not change the window title itself.
	 */
	public final void setTitle(String sTitle) {
		this.m_sTitle = sTitle;
	}

	/**
	 * Called at most once, from onServiceConnected, after the required services are bound; empty
	 * here.
	 */
	public void onAllServicesConnected(){
		
	}

	/**
	 * Name and address of the Bluetooth device of the last link made ("" for a cable link).
	 */
	protected String btDeviceName = "";
	protected String btDeviceAddress = "";

	/**
	 * Told when a service's link to its instrument is up (GPS receiver or total station); starts
	 * the instrument's task thread, after the GPS protocol has completed its serial connection.
	 */
	protected void onDeviceConnected(boolean bGps) {
		if (bGps) {
			long hStrumentiGps = NativeLibGmw8flce.GetStrumentiGps();
			NativeLibGmw4cmsa.CEStrumentiGps_CompleteConnectToSer(hStrumentiGps);
			NativeLibGmw3dtsa.SatAllGpsData_DeleteAllDataQueue(NativeLibGmw4cmsa.CEStrumentiGps_GetAllData(hStrumentiGps));
			m_oGmwsvBTCmdsService.get().launchGPSTaskExecutionThread(hStrumentiGps);
			onGpsConnectionResult(true);
		} else {
			// The topo branch only launches the task thread and does not call
			// onGpsConnectionResult.
			m_oCPSGmwsvCommCmdsService.get().launchTopoTaskExecutionThread(NativeLibGmw8flce.GetStrumentiTop());
		}
	}

	/**
	 * Told when a link could not be made.
	 */
	public void onDeviceConnectFailed(boolean bGps) {
		// The result hook is called only for GPS, after the error toast.
		showConnectError(bGps);
		if (bGps)
			onGpsConnectionResult(false);
	}

	/**
	 * Told when a GPS connection attempt ends.
	 */
	protected void onGpsConnectionResult(boolean bOk) {
	}

	/**
	 * Called by the native instrument when RTK has started, or when an instrument operation
	 * failed.
	 */
	public void onRtkStarted() {
	}

	public void onOperationFailed() {
	}

	/**
	 * Links the GPS receiver, or the total station, of an OEM profile on its serial line.
	 */
	protected void connectGpsOem() {
		if (!isGpsConnected())
			onForeground();
		if (m_oGmwsvBTCmdsService.get() != null && m_oGmwsvBTCmdsService.get().getState() == 0)
			m_oGmwsvBTCmdsService.get().start();
		// Unlike the Bluetooth and USB helpers, no address or port settings are passed; the
		// service's connectSerial picks the line itself.
		m_oGmwsvBTCmdsService.get().connectSerial();
	}

	protected void connectTopogOem() {
		if (!isTopoConnected())
			onForeground();
		if (m_oCPSGmwsvCommCmdsService.get() != null && m_oCPSGmwsvCommCmdsService.get().getState() == 0)
			m_oCPSGmwsvCommCmdsService.get().start();
		m_oCPSGmwsvCommCmdsService.get().connectSerial();
	}
	
	/**
	 * Keeps the passed object itself, so the status and flags changes below are seen by anyone
	 * else holding it. Flags 0 and 1 are left alone; 3 and 5 show a message and become status 0,
	 * flags 1; 4 shows a message and becomes status 1, flags 0; any other value only sets status
	 * 0.
	 */
	public void onEpochChanged(IJClientReceiver.EpochData oEpochData) {
    	this.m_oEpochData = oEpochData;
    	switch (m_oEpochData.flags) {
    	case 0:
    	case 1:
            break;
    	case 3:
        	CustomToast.makeInfoToast(this, R.string.toastMsgCoorMss, Toast.LENGTH_LONG).show();
        	m_oEpochData.status = 0;
        	m_oEpochData.flags = 1;
            break;
    	case 4:
        	CustomToast.makeInfoToast(this, R.string.toastMsgDislMss, Toast.LENGTH_LONG).show();
        	m_oEpochData.status = 1;
        	m_oEpochData.flags = 0;
            break;
    	case 5:
        	// The message text is a format pattern filled with this epoch's satellite count.
        	CustomToast.makeInfoTextToast(this, String.format(getResources().getString(R.string.toastMsgErrMis), Integer.valueOf(m_oEpochData.satelliteCount)), Toast.LENGTH_LONG).show();
        	m_oEpochData.status = 0;
        	m_oEpochData.flags = 1;
            break;
        default:
	    	m_oEpochData.status = 0;
    		break;
        }
		
		// Runs for every epoch whatever its flags, before the subclass hook.
		NativeLibGmw6cmsa.CEStrumentiTop_SendDataAfterProcess(NativeLibGmw8flce.GetStrumentiTop());
		onEpochProcessed();
	}
	public void onEpochProcessed(){
		
	}
	/**
	 * Marks the last reading's values as missing (1.7E200), as before the first reading.
	 */
	public void onMeasureReset() {
		m_oEpochData.latitude = m_oEpochData.longitude = m_oEpochData.altitude = 1.7E200;
	}
	/**
	 * The same reset, under the name JDlgBolla calls.
	 */
	public void resetMeasure() {
		onMeasureReset();
	}
	/**
	 * Told when the instrument reports a failed measure: the last reading counts as missing.
	 */
	public void onMeasureFailed() {
		onMeasureReset();
	}
	/**
	 * Told to show the current values again; a screen that shows any overrides it.
	 */
	public void refresh() {
	}
	/**
	 * Told to store the acquisition; a screen that keeps one overrides it.
	 */
	public void saveAcquisition() {
	}
	
	public void onStateChanged(){
		
	}
	/**
	 * Dropped while paused, and passed on only when the GPS service is flagged connected.
	 */
	@Override
	public void epochEnd() {
		if (m_bPaused)
			return;
		if (isGpsConnected()) {
			onEpochEnd();
		}
	}
	public void onEpochEnd()
	{
	}
	/**
	 * Checks only the paused flag, unlike epochEnd, which also needs the GPS flag.
	 */
	@Override
	public void epochEndOnlyPos() {
		if (m_bPaused)
			return;
		onEpochEndOnlyPos();
	}
	public void onEpochEndOnlyPos()
	{
	}
	public void onNtripConnecting()
	{
	}

	/**
	 * One candidate port: port is null for a device no driver claimed, and portIndex selects a
	 * port within the list.
	 */
	private static class UsbPortEntry {
		public UsbPortEntry(UsbDevice dev, UsbPortList prt, int idx) {
			this.device = dev;
			this.port = prt;
			this.portIndex = idx;
		}

		public UsbDevice device;
		public UsbPortList port;
		public int portIndex;
	}
	/**
	 * This and the next three helpers return false when the GPS service is unbound or its referent
	 * is gone, and otherwise defer to the service.
	 */
	public boolean isEthernetConnected() {
		if (m_oGmwsvBTCmdsService != null && m_oGmwsvBTCmdsService.get() != null)
			return m_oGmwsvBTCmdsService.get().isEthernetConnected();
		else
			return false;
	}

	public boolean isNtripReady() {
		if (m_oGmwsvBTCmdsService != null && m_oGmwsvBTCmdsService.get() != null)
			return m_oGmwsvBTCmdsService.get().isNtripReady();
		else
			return false;
	}

    public boolean connectEthernet(String sHost, int iPort) {
		if (m_oGmwsvBTCmdsService != null && m_oGmwsvBTCmdsService.get() != null)
			return m_oGmwsvBTCmdsService.get().connectEthernet(sHost, iPort);
		else
			return false;
    }

    public boolean disconnectEthernet() {
		if (m_oGmwsvBTCmdsService != null && m_oGmwsvBTCmdsService.get() != null)
			return m_oGmwsvBTCmdsService.get().disconnectEthernet();
		else
			return false;
    }

    public void onEthernetData(byte[] pbData, int iLength) {
    }

    /**
     * These three show a long error toast; onNtripLost and onEthernetData are left empty for
     * subclasses.
     */
    public void onEthernetConnFailed() {
        CustomToast.makeErrorToast(this, R.string.MsgEthernetConnFailed, Toast.LENGTH_LONG).show();
    }

    public void onNtripConnFailed() {
        CustomToast.makeErrorToast(this, R.string.MsgEthernetNtripFailed, Toast.LENGTH_LONG).show();
    }

    public void onNtripUnauthorized() {
        CustomToast.makeErrorToast(this, R.string.MsgEthernetNtripUnautorized, Toast.LENGTH_LONG).show();
    }

    public void onNtripLost() {
    }
    
    /**
     * Opens the input screen with request code 504; onActivityResult passes its sStreamData result
     * to the topo instrument.
     */
    public void openInputMask(boolean bAngle)
    {
		Intent oIntent = new Intent(this, JDlgInputMask.class);
		oIntent.putExtra("bAngleMode", bAngle);
		startActivityForResult(oIntent, 504);
    }

    /**
     * Hands the GPS handle and m_hSatData to ISatAllGpsData_CopyFrom on every event, lets the
     * application's GpsTimeCheck check the date when there is one, then treats event 1 as a full
     * epoch and event 2 as a position-only epoch; other values stop after the copy and check.
     */
    public void onGpsEvent(int iEvent, long hStrumentiGps) {
        NativeLibGmw3dtsa.ISatAllGpsData_CopyFrom(hStrumentiGps, m_hSatData);
        BaseApplication application = (BaseApplication)getApplication();
        GpsTimeCheck oTimeCheck = application.getMainHandler();
        if (oTimeCheck != null)
        	oTimeCheck.checkDate(this, m_hSatData);
    	if (iEvent == 1) {
            long hMeridiana = NativeLibGmw8flce.GetMeridDati();
            if (hMeridiana != 0) {
            	// Event 1 reaches epochEnd only when GetMeridDati returns a nonzero handle; with a
            	// zero handle the base position is not set and no epoch end is raised.
            	NativeLibMercurio.TryToSetBasePosGps(hMeridiana, m_hSatData);
            	epochEnd();
            }
    	}
    	else if (iEvent == 2) {
    		epochEndOnlyPos();
    	}
    }
    public void onSatelliteEvent(int iEvent, long hSatData) {
    }
    
    /**
     * Sets the flags that showLostMessages later reports and stops messages and shuts down the
     * native protocol only when it is valid. It detaches the service accessor from any nonzero
     * handle, always notifies the GPS service, and always returns true.
     */
    public boolean disconnectGpsProtocol()
    {
    	long hProfile = NativeLibGmw8flce.GetUserProf();
    	long hConfigRic = NativeLibGmw8flce.GetConfigRic();
    	long hStrumentiGps = NativeLibGmw8flce.GetStrumentiGps();
    	if (hStrumentiGps != 0) {
    		if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(hStrumentiGps)) {
    			if (NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(hStrumentiGps))
                	m_bRecStopped = true;
    			String sStPntToRic = NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnReceiver(hStrumentiGps);
    			// Any non-empty string from the native call counts as a recording to continue;
    			// only its length is used.
    			if (sStPntToRic.length() > 0) {
                	m_bRecContinue = true;
    			}
    			// RTK is marked stopped when the native config reports a GSM connection or the
    			// rover RTK input device is either of the two GSM types.
    			if (NativeLibGmw3dtsa.ConfigRic_GetGsmIsConnect(hConfigRic) ||
    					NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(hProfile) ==  NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt.m_iValue ||
    					NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(hProfile) ==  NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt.m_iValue)
                	m_bRtkStopped = true;
                NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(hStrumentiGps);
	            NativeLibGmw4cmsa.CEStrumentiGps_Shutdown(hStrumentiGps);    			
	        }
    		NativeLibGmw4cmsa.CEStrumentiGps_SetJavaBTCmdsServiceAccessor(hStrumentiGps, 0);
    	}
    	m_oGmwsvBTCmdsService.get().onProtocolDeath();
		return true;
    }
    /**
     * Stops station activities first and clears the accessor, then tears down the link: with
     * bBluetooth the BLE service disconnects, otherwise the comm service is told its protocol
     * died. A connected native instrument is then disconnected and its initialized and connected
     * flags reset. Always returns true.
     */
    public boolean disconnectTopoProtocol(boolean bBluetooth)
    {
    	long hStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();

    	NativeLibGmw6cmsa.CEStrumentiTop_StopActivitiesOnStaz(hStrumentiTop);
    	if (hStrumentiTop != 0)
    		NativeLibGmw6cmsa.CEStrumentiTop_SetJavaBTCmdsServiceAccessor(hStrumentiTop, 0, 0);
    	if (bBluetooth) {
    		m_oIGMSrvBLECallBks.get().disconnect();
    	}
    	else {
    		m_oCPSGmwsvCommCmdsService.get().onProtocolDeath();
    	}
    	if (hStrumentiTop != 0) {
		    if (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(hStrumentiTop))
			    NativeLibGmw6cmsa.CEStrumentiTop_Disconnect(hStrumentiTop);
            NativeLibGmw6cmsa.CEStrumentiTop_SetStInitialized(hStrumentiTop, false);
            NativeLibGmw6cmsa.CEStrumentiTop_SetIsConnect(hStrumentiTop, false);
	    }
		return true;
    }
    
    /**
     * Only request code 504 with RESULT_OK and non-null data is acted on; every result, including
     * 500, still goes to the superclass.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (data != null) {
        	if (requestCode == 504) {
        		if (resultCode == RESULT_OK) {
        			String sStream = data.getStringExtra("sStreamData");
        			NativeLibGmw6cmsa.CEStrumentiTop_DataToClients(NativeLibGmw8flce.GetStrumentiTop(), sStream);
        		}
        	}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
    	// When the native emulator consumes the key, an epoch end event is sent through the GPS
    	// service and the key is reported handled; otherwise the platform handles it.
    	if (NativeLibMercurio.EmulatorKeyEvent(e.getAction(), keyCode, e.isShiftPressed(), e.isCtrlPressed())) {
            if (m_oGmwsvBTCmdsService != null)
            	m_oGmwsvBTCmdsService.get().sendEpochEndEvent();
    		return true;
    	}
    	return super.onKeyUp(keyCode, e);
    }

	/**
	 * Picks the first attached device in the accepted vendor and product set, registers
	 * m_oUsbReceiver for the permission action, then requests permission; with no matching device
	 * it shows the denied message for the side chosen by the profile.
	 */
	public void requestUsbPermission() {
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		UsbDevice usbDevice = null;
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if((device.getVendorId() == 0x067B && device.getProductId() == 0x2303) ||
			   (device.getVendorId() == 0x067B && device.getProductId() == 0x2549) ||
			   (device.getVendorId() == 0x0403 && (device.getProductId() == 0x6001 || device.getProductId() == 0x6010 || device.getProductId() ==0x6011))){
				usbDevice = device;
				break;
			}
		}
		PendingIntent mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
		final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
		IntentFilter filter_usb = new IntentFilter(ACTION_USB_PERMISSION);
		// Registered before the request so the receiver is already listening when the reply
		// broadcast arrives.
		registerReceiver(m_oUsbReceiver, filter_usb);
		if (usbDevice != null)
			usbManager.requestPermission(usbDevice, mPermissionIntent);
		else {
			showUsbPermissionDenied(!NativeLibGmw2scom.UserProfile_IsProfileTopog(NativeLibGmw8flce.GetUserProf()));
		}
	}
	
}
