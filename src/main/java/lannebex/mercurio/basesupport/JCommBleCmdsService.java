/*
 * Runs as a locally bound service that holds one BLE GATT connection at a time and turns its
 * asynchronous callbacks into blocking calls. connect and listenCharactChange wait, up to five
 * seconds per step, on lock objects that the GATT callback notifies. connectionState is shared
 * between callers and the callback and moves from -1 (no GATT) through disconnected and connected
 * to services discovered. Characteristic changes and epoch data are posted to a Handler, which
 * passes them to the most recently added live activity or to native code. reset registers the
 * service with native code, and disconnect unregisters it.
 */
package lannebex.mercurio.basesupport;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class JCommBleCmdsService extends Service 
{
    public class LocalBinder extends Binder
    {
        JCommBleCmdsService getService() 
        {
            return JCommBleCmdsService.this;
        }
    }
    
	// Connection state once the GATT services have been discovered
	private static final int STATE_SERVICES_DISCOVERED = 3;

	private final IBinder binder = new LocalBinder(); // Binder given to clients
	
	private String deviceAddress = "";
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothGatt gatt = null;
	private Object connectLock;
	private Object servicesLock;
	private Object descriptorLock;

	/**
	 * -1 means no GATT, 0 and 2 mirror BluetoothProfile disconnected and connected, and 3 means
	 * services were discovered; isConnected therefore also holds after discovery.
	 */
	private int connectionState = -1;
	/**
	 * Handle returned by RegMySelf; zero means not registered.
	 */
	private long nativeHandle = 0;
	/**
	 * Set by listenCharactChange and read in onDescriptorRead to choose indication or
	 * notification.
	 */
	private boolean useIndication = true;
	
	/**
	 * Created with the service, so its messages run on the looper of the thread that constructed
	 * the service.
	 */
	private MessageHandler messageHandler = new MessageHandler();

	public MessageHandler getMessageHandler()
	{
		return this.messageHandler;
	}
	
	@Override
	public void onCreate() 
	{
		this.bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		this.bluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	public boolean connect(String address)
    {
		if ((this.isConnected() == true) && (this.deviceAddress.equals(address) == true))
		{
			// Attempting to reconnect to the same device
			return true;
		}
		
		// When connected, disconnect closes the GATT and also unregisters native code; otherwise a
		// leftover GATT is only closed.
		if (this.isConnected() == true)
		{
			this.disconnect();
		}
		else if (this.gatt != null)
		{
			this.gatt.close();
			this.gatt = null;
		}
		
		// Fresh locks for each attempt; the callback reads these fields when it notifies, so it
		// signals the current attempt's locks.
		this.connectLock   = new Object();
		this.servicesLock  = new Object();
		this.descriptorLock = new Object();
		
		BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
		this.deviceAddress = device.getAddress();
		// autoConnect false asks for a direct connection; the result arrives in
		// onConnectionStateChange.
		this.gatt = device.connectGatt(this, false, this.gattCallback);
		
		if (this.gatt == null)
		{
			return false;
		}
		
		synchronized (this.connectLock)
		{
			try
			{
				// Success is judged from connectionState after the wait rather than from the
				// notify, so a callback that fires before the wait begins only costs the timeout.
				this.connectLock.wait(5000);
			}
			catch (InterruptedException ee)
			{
				ee.printStackTrace();
			}
		}
		
		if (this.isConnected() == false)
		{
			return false;
		}

		// onServicesDiscovered sets state 3 on success and notifies servicesLock.
		if (this.gatt.discoverServices() == false)
		{
			return false;
		}

		synchronized (this.servicesLock)
		{
			try 
			{
				this.servicesLock.wait(5000);
			} 
			catch (InterruptedException ee) 
			{
				ee.printStackTrace();
			}
		}
		
		// A failed discovery leaves the state at connected, so this returns false after the
		// timeout.
		if (this.isReady() == false)
		{
			return false;
		}
		
		return true;
    }
	
	public void disconnect()
	{
		// Without a GATT nothing changes, including the native registration.
		if (this.gatt == null)
	    {
	        return;
	    }

	    this.gatt.close();
	    this.gatt = null;
		// -1 makes hasGatt false until reset is called.
		this.connectionState = -1;
		
		this.unregisterNative();
    }
	
	@Override
    public void onDestroy() 
	{
		Log.d("ServiziMercurio", "[BLEService] onDestroy");
		
		this.disconnect();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return this.binder;
	}
	
	@Override
    public boolean onUnbind(Intent intent) 
	{
		// Returning true asks Android to call onRebind when clients bind again.
		return true;
	}
	
    /**
     * Enables change reports for one characteristic in two GATT round trips: it reads the first
     * descriptor, onDescriptorRead writes the enable value, and onDescriptorWrite ends this wait.
     * Only lookup or read failures return false; a write that times out still returns true.
     */
    public boolean listenCharactChange(String serviceUUID, String charactUUID, boolean useIndications) 
    {
        if (this.gatt == null)
        {
        	return false;
        }

        // UUID.fromString throws IllegalArgumentException on a malformed string.
        BluetoothGattService targetService = this.gatt.getService(UUID.fromString(serviceUUID));
        
        if (targetService == null)
        {
        	return false;
        }

        BluetoothGattCharacteristic targetCharact = targetService.getCharacteristic(UUID.fromString(charactUUID));
        
        if (targetCharact == null)
        {
        	return false;
        }

        this.useIndication = useIndications;
        
        synchronized (this.descriptorLock)
        {
	        // The read starts while descriptorLock is held, so onDescriptorWrite cannot notify
	        // until wait releases the lock, and the signal is not lost.
	        if (this.gatt.readDescriptor(targetCharact.getDescriptors().get(0)) == false)
	        {
	        	return false;
	        }
	        
	        try
	        {
	        	this.descriptorLock.wait(5000);
	        }
	        catch (InterruptedException ee)
	        {
	        	ee.printStackTrace();
	        }
        }
        
        return true;
    }
	
	public boolean isConnected()
	{
		return this.connectionState >= BluetoothProfile.STATE_CONNECTED;
	}
	
	public boolean isReady()
	{
		return this.connectionState == STATE_SERVICES_DISCOVERED;
	}
	
	public boolean hasGatt()
	{
		return this.connectionState != -1;
	}
	
	/**
	 * Registers with native code and moves the state from -1 to disconnected, making hasGatt true
	 * before any connection.
	 */
	public synchronized void reset()
    {
    	this.registerNative();
    	this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }
	
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
	{
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) 
        {
            if (newState == BluetoothProfile.STATE_CONNECTED) 
            {
                connectionState = BluetoothProfile.STATE_CONNECTED;

                synchronized (connectLock)
                {
                	connectLock.notify();
                }
            } 
            else if (newState == BluetoothProfile.STATE_DISCONNECTED) 
            {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) 
        {
        	if (status != BluetoothGatt.GATT_SUCCESS) 
        	{
            	return;
            }

            connectionState = STATE_SERVICES_DISCOVERED;
            synchronized (servicesLock)
            {
            	servicesLock.notify();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic charact) 
        {
        	// The UUID and value are wrapped so the native call happens on the handler's thread
        	// rather than inside this callback.
        	CharacteristicUpdate upd = new CharacteristicUpdate(charact.getUuid().toString(), charact.getValue());
        	Message msg = messageHandler.obtainMessage(MessageHandler.MSG_BLE_CHARCHANGED, upd);
        	messageHandler.sendMessage(msg);
        }
        
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor des, int status)
		{
			// Runs for the read started in listenCharactChange, whatever its status; it turns on
			// local delivery and then writes the enable value to the peer.
			JCommBleCmdsService.this.gatt.setCharacteristicNotification(des.getCharacteristic(), true);
			byte[] val = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
			
			if (JCommBleCmdsService.this.useIndication == true)
			{
				val = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
			}

	        des.setValue(val);
	        
	        JCommBleCmdsService.this.gatt.writeDescriptor(des);
		}
		
		@Override
	    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			// Wakes listenCharactChange for any descriptor write, whether it succeeded or not.
			synchronized (descriptorLock)
			{
				descriptorLock.notify();
			}
		}
    };
    
    /**
     * Packs the arguments into an EpochData exactly as assigned below and posts it; delivery
     * happens later on the handler's thread.
     */
    public void sendMessageReceived(int satCnt, int qualFlag, int fixFlag,
			double latDeg, double lngDeg, double altM,
			double hivMs, double holDeg, long accurMm)
    {
    	IJClientReceiver.EpochData epoch = new IJClientReceiver.EpochData();
    	
    	epoch.satelliteCount = satCnt;
    	epoch.status = qualFlag;
    	epoch.flags = fixFlag;
    	epoch.latitude = latDeg;
    	epoch.longitude = lngDeg;
    	epoch.altitude = altM;
    	epoch.speed = hivMs;
    	epoch.heading = holDeg;
    	epoch.timestamp = accurMm;
    	
    	Message msg = new Message();
    	msg.what = MessageHandler.MSG_SENDMESSAGE;
    	msg.obj  = epoch;
    	
    	messageHandler.sendMessage(msg);
    }
	
	public native long RegMySelf(int hashcode);
	
	public native void UnregMySelf(long handle);
    
	private void registerNative()
	{
		// Registers at most once, until unregisterNative clears the handle.
		if (this.nativeHandle != 0)
		{
			return;
		}
		
		this.nativeHandle = this.RegMySelf(this.hashCode());
		long strumentiTop = NativeLibGmw8flce.GetStrumentiTop();
		// The handle is passed on only when GetStrumentiTop returns nonzero; otherwise it is kept
		// but not handed over.
		if (strumentiTop != 0)
		{
			NativeLibGmw6cmsa.CEStrumentiTop_SetJavaBTCmdsServiceAccessor(strumentiTop, 0, this.nativeHandle);
		}
	}
	
	protected void unregisterNative()
	{
		this.UnregMySelf(this.nativeHandle);
        // Zeroing the handle lets a later reset register again.
        this.nativeHandle = 0;
	}
	
    static class MessageHandler extends Handler
    {
    	/**
    	 * Holds weak references, so listed activities can still be collected; handleMessage prunes
    	 * the cleared ones.
    	 */
    	private final ArrayList<WeakReference<BaseCommActivity>> activities = new ArrayList<WeakReference<BaseCommActivity>>();
    	
    	public void addActivity(WeakReference<BaseCommActivity> activity)
    	{
    		/* Check if activity is bound to handler
			*/
			for (int i = 0; i < this.activities.size(); ++i)
			{
				// Compares WeakReference objects by identity, not the activities they point to;
				// with an empty list the loop is skipped, and the activity is added even if it is
				// finishing.
				if (this.activities.get(i) == activity)
				{
					return;
				}
				
				if (activity.get().isFinishing() == true)
				{
					return;
				}
			}
    		
			this.activities.add(activity);
		}
    	
    	public void removeActivity(WeakReference<BaseCommActivity> activity)
    	{
			// WeakReference does not override equals, so the caller must pass the same reference
			// object it gave to addActivity.
			this.activities.remove(activity);
		}
    	
        public static final int MSG_SENDMESSAGE = 17;
        public static final int MSG_BLE_CHARCHANGED = 30;

        @Override
        public void handleMessage(final Message msg)
        {
        	/* Send to most recent active activity
			*/
        	BaseCommActivity activity = null;
        	// Example: entries [A, cleared, cleared] lose the last two, and the message goes to A.
        	int i = this.activities.size() - 1;
        	
        	if (i >= 0)
			{
				activity = this.activities.get(i).get();
				if (activity == null)
				{
					// Remove dead activity reference, go one lower
					while (i >= 0)
					{
						activity = this.activities.get(i).get();
						if (activity == null)
						{
							this.activities.remove(i);
							--i;
						}
						else
						{
							activity = this.activities.get(i).get();
							break;
						}
					}
				}
				
				if (activity == null)
				{
					return;
				}
				
				// Both message types, including characteristic updates that never use the
				// activity, are dropped when no live, non-finishing activity is listed.
				if (activity.isFinishing() == true)
				{
					Log.d("CommandService", "activity finishing");
					return;
				}
			}
			else
			{
				return;
			}
        	
        	switch (msg.what)
        	{
        	case MSG_SENDMESSAGE:
        		IJClientReceiver.EpochData message = (IJClientReceiver.EpochData)msg.obj;
        		activity.onEpochChanged(message);
        		break;

        	case MSG_BLE_CHARCHANGED:
        		JCommBleCmdsService.CharacteristicUpdate upd = (JCommBleCmdsService.CharacteristicUpdate)msg.obj;
        		// Native code receives the characteristic's UUID string and raw value; other what
        		// values are ignored.
        		NativeLibGmw6cmsa.CEStrumentiTop_OnBleCharact(NativeLibGmw8flce.GetStrumentiTop(), upd.uuid, upd.value);
        		break;
        	}
        }
    }

    /**
     * Holder carried in Message.obj from onCharacteristicChanged to handleMessage.
     */
    public class CharacteristicUpdate
    {
    	public CharacteristicUpdate(String uuid, byte[] value)
    	{
    		this.uuid = uuid;
    		this.value = value;
    	}
    	public String uuid;
    	public byte[]  value;
    }
}
