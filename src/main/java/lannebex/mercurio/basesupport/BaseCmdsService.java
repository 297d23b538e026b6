/*
 * Keeps one serial link to the instrument at a time and routes it both ways. The link is either a
 * Bluetooth RFCOMM socket run by LinkThread or a USB port read by a UsbIoThread. Incoming bytes go
 * to the native command handler and, as copies, to the bound activity, while write sends outgoing
 * bytes on whichever link is open. Both connect methods first tear the old link down through
 * closeLink, and the link threads report back through linked and linkLost, which set the state and
 * post messages. Every activity notification travels as a Message code through the main-looper
 * Receivers handler, so callbacks run on the UI thread whatever thread posts them.
 */
package lannebex.mercurio.basesupport;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import lannebex.mercurio.basesupport.usb.UsbIoThread;
import lannebex.mercurio.basesupport.usb.UsbSerialPort;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Common part of the GPS and total-station services: the serial link to the instrument (Bluetooth
 * SPP or USB serial), whose incoming bytes go to the native protocol, the task thread that runs
 * the native event cases, and the handler that hands the service's messages to the bound
 * BaseCommActivity. States: 0 not started, 1 started, 2 connecting, 3 connected.
 */
public abstract class BaseCmdsService extends Service {

  /**
   * Shared by the secure and insecure socket calls in LinkThread.run, so both kinds of link ask
   * for the same service record.
   */
  private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  /**
   * One job for the task thread; type is the native event case or a service-specific kind.
   */
  public static class TaskEvent {
    /**
     * Chooses the branch in executeTask; data and flag carry whatever that branch needs and stay
     * null and false unless the poster sets them.
     */
    public final int type;
    public Object data;
    public boolean flag;

    public TaskEvent(int type) {
      this.type = type;
    }
  }

  /**
   * Runs the queued events one at a time, in the order they were posted, until requestStop.
   */
  protected abstract class BaseTaskThread extends Thread {
    protected long handle;
    /**
     * Unbounded, so enqueue never blocks the poster, offer does not fail, and events run in
     * arrival order.
     */
    private final LinkedBlockingQueue<TaskEvent> queue = new LinkedBlockingQueue<TaskEvent>();
    /**
     * Volatile so a stop set from another thread is seen by the loop without locking.
     */
    private volatile boolean stopRequested;

    public BaseTaskThread(long handle) {
      this.handle = handle;
    }

    public synchronized void setHandle(long handle) {
      this.handle = handle;
    }

    public void enqueue(TaskEvent event) {
      queue.offer(event);
    }

    public void requestStop() {
      stopRequested = true;
      // The interrupt wakes a take that is waiting on an empty queue; the flag alone would leave
      // the thread blocked until the next event arrived.
      interrupt();
    }

    @Override
    public void run() {
      onTaskStart();
      try {
        while (!stopRequested) {
          TaskEvent event = queue.take();
          // Rechecked after take so an event dequeued just as stop was requested is dropped
          // instead of executed.
          if (!stopRequested)
            executeTask(event);
        }
      } catch (InterruptedException e) {
        // requestStop
      }
      // Reached whether the loop ends through the flag or through the interrupt.
      onTaskEnd();
    }

    protected void onTaskStart() {}
    protected void onTaskEnd() {}
    protected abstract void executeTask(TaskEvent event);
  }

  /**
   * Delivers the service's messages to the most recently bound activity that is alive and not
   * finishing.
   */
  public static class Receivers extends Handler {
    /**
     * Weak references so the service does not keep a destroyed activity alive; cleared entries are
     * pruned in current().
     */
    private final ArrayList<WeakReference<BaseCommActivity>> receivers = new ArrayList<WeakReference<BaseCommActivity>>();

    Receivers() {
      super(Looper.getMainLooper());
    }

    public synchronized void addReceiver(WeakReference<BaseCommActivity> receiver) {
      // WeakReference does not override equals, so contains only skips the very same reference
      // object; a new reference to an activity already listed is added again.
      if (!receivers.contains(receiver))
        receivers.add(receiver);
    }

    public synchronized void removeReceiver(WeakReference<BaseCommActivity> receiver) {
      receivers.remove(receiver);
    }

    /**
     * Scans from the newest entry and removes cleared references on the way; the first live
     * activity decides the result, so if it is finishing the method returns null rather than
     * falling back to an older one.
     */
    private synchronized BaseCommActivity current() {
      for (int i = receivers.size() - 1; i >= 0; i--) {
        BaseCommActivity activity = receivers.get(i).get();
        if (activity == null)
          receivers.remove(i);
        else
          return activity.isFinishing() ? null : activity;
      }
      return null;
    }

    @Override
    public void handleMessage(Message msg) {
      // Messages that arrive while no activity is available are dropped, not kept for a later one.
      BaseCommActivity activity = current();
      if (activity == null)
        return;
      switch (msg.what) {
        // Only the notice is passed on; arg1, which setServiceState fills with the new state, is
        // not forwarded.
        case 1: activity.onStateChanged(); break;
        case 2: activity.onSerialData((byte[]) msg.obj, msg.arg1); break;
        case 3: activity.onSerialWritten((byte[]) msg.obj, msg.arg1); break;
        case 4:
          // obj is the name and address pair from linked; both are stored on the activity before
          // the callback so it can read them there, and arg1 is 1 when the GPS service sent it.
          String[] device = (String[]) msg.obj;
          activity.btDeviceName = device[0];
          activity.btDeviceAddress = device[1];
          activity.onDeviceConnected(msg.arg1 == 1);
          break;
        case 5: activity.onDeviceConnectFailed(msg.arg1 == 1); break;
        case 6: activity.showLostMessages(); break;
        case 7: activity.onGpsEvent(msg.arg1, (Long) msg.obj); break;
        case 8: activity.onNtripConnecting(); break;
        case 9: activity.onEthernetData((byte[]) msg.obj, msg.arg1); break;
        case 13: activity.onNtripLost(); break;
        case 14: activity.onNtripUnauthorized(); break;
        case 15: activity.onEthernetConnFailed(); break;
        case 17: activity.onEpochChanged((IJClientReceiver.EpochData) msg.obj); break;
        case 19: activity.openInputMask(msg.arg1 == 0); break;
        default: break;
      }
    }
  }

  protected BaseTaskThread taskThread;
  /**
   * Created with the service, so messages can be posted before any activity binds; they are
   * dropped until one does.
   */
  protected final Receivers handler = new Receivers();
  private int state = 0;
  /**
   * Filled lazily by getBluetoothAdapter or set through setBluetoothAdapter; null means the device
   * has no Bluetooth.
   */
  private BluetoothAdapter bluetoothAdapter;
  /**
   * Only one link kind is live at a time: closeLink clears all three fields, and each connect
   * method calls it first.
   */
  private LinkThread linkThread;
  private UsbIoThread usbIoThread;
  private UsbSerialPort usbPort;

  protected abstract void registerAccessor();
  protected abstract void unregisterAccessor();
  protected abstract void connectSerial();
  protected abstract void connectSerialAtBaud(int baudRate);
  protected abstract String getServiceConnectAction();
  protected abstract String getServiceConnectedAction();
  protected abstract boolean isGpsService();

  public Receivers getReceivers() {
    return handler;
  }

  public synchronized int getState() {
    return state;
  }

  protected synchronized void setServiceState(int newState) {
    state = newState;
    // The state is stored before the message is posted, so an activity reacting to message 1 reads
    // the new value from getState.
    handler.obtainMessage(1, newState, -1).sendToTarget();
  }

  /**
   * Registers the service with the native instrument; the link is opened afterwards.
   */
  public void start() {
    // Registers on every call, but the state moves to 1 only from 0, so a repeated start leaves a
    // connecting or connected state unchanged.
    registerAccessor();
    if (getState() == 0)
      setServiceState(1);
  }

  /**
   * Without a link of its own the instrument is reached on its serial line.
   */
  public void startTask() {
    connectSerial();
  }

  public boolean restartTask() {
    setServiceState(3);
    return true;
  }

  public BluetoothAdapter getBluetoothAdapter() {
    // A null result is requested again on the next call, because the field stays null.
    if (bluetoothAdapter == null)
      bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    return bluetoothAdapter;
  }

  public void setBluetoothAdapter(BluetoothAdapter adapter) {
    bluetoothAdapter = adapter;
  }

  public boolean isBluetoothSupported() {
    return getBluetoothAdapter() != null;
  }

  public boolean isBluetoothEnabled() {
    return isBluetoothSupported() && getBluetoothAdapter().isEnabled();
  }

  /**
   * Connects to the Bluetooth device at the given address (serial port profile); secure asks for
   * an authenticated link. The outcome comes as a state change, or as message 5 on failure.
   */
  public synchronized void connectBluetooth(String address, boolean secure) {
    // The old link goes first even when the address is then rejected, so a failed call also leaves
    // no link open.
    closeLink();
    if (!isBluetoothSupported() || !BluetoothAdapter.checkBluetoothAddress(address)) {
      // arg1 is 1 when the GPS service failed and 0 for the total-station one; the state is left
      // as closeLink left it.
      handler.obtainMessage(5, isGpsService() ? 1 : 0, -1).sendToTarget();
      return;
    }
    BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(address);
    // The broadcast and state 2 are issued before the thread starts, so the thread's later 3 or 1
    // replaces 2.
    sendBroadcast(new Intent(getServiceConnectAction()));
    setServiceState(2);
    linkThread = new LinkThread(device, secure);
    linkThread.start();
  }

  /**
   * Opens the USB serial port with the given settings and links it as the instrument's line.
   */
  public synchronized void connectUsb(UsbSerialPort port, int baudRate, int dataBits, int stopBits, int parity) {
    closeLink();
    try {
      // Open and configure succeed or fail together: a failure in either closes the port and posts
      // message 5, with no USB field set.
      port.open((UsbManager) getSystemService(Context.USB_SERVICE));
      port.setParameters(baudRate, dataBits, stopBits, parity);
    } catch (IOException e) {
      Log.d("ServiziMercurio", "[USB] open failed", e);
      try {
        port.close();
      } catch (IOException closeError) {
        Log.d("ServiziMercurio", "[USB] close failed", closeError);
      }
      handler.obtainMessage(5, isGpsService() ? 1 : 0, -1).sendToTarget();
      return;
    }
    // The port and its reader are kept so that closeLink can stop the reader and close the port.
    usbPort = port;
    usbIoThread = new UsbIoThread(port, new UsbIoThread.IoListener() {
      @Override
      public void onData(byte[] data) {
        received(data, data.length);
      }

      @Override
      public void onError(Exception e) {
        // An error reported by the reader ends the link through the same path as a closed
        // Bluetooth socket.
        linkLost();
      }
    });
    new Thread(usbIoThread, "UsbIo").start();
    // Reported as connected at once, with an empty name and address, since a USB port supplies
    // neither here.
    linked("", "");
  }

  /**
   * Sends bytes to the instrument on the open link; false when there is none.
   */
  public boolean write(byte[] data, int length) {
    LinkThread link;
    UsbIoThread usb;
    // The fields are read under the lock but the write happens outside it, so a slow socket write
    // does not hold up connect or close calls.
    synchronized (this) {
      link = linkThread;
      usb = usbIoThread;
    }
    // USB takes precedence and its write is queued and counted as sent; the Bluetooth write
    // returns false while the socket is not yet connected or when the stream throws.
    if (usb != null)
      usb.queueWrite(data, length);
    else if (link == null || !link.write(data, length))
      return false;
    // The activity gets a copy, since the caller may reuse its buffer before the main thread
    // handles message 3; for example, a 10-byte array with length 4 posts a 4-byte array.
    byte[] copy = new byte[length];
    System.arraycopy(data, 0, copy, 0, length);
    handler.obtainMessage(3, length, -1, copy).sendToTarget();
    return true;
  }

  private void received(byte[] data, int length) {
    // The native side is fed first, on the link thread, with the original buffer; only a copy
    // crosses to the main thread, because LinkThread reuses its 1024-byte buffer for the next
    // read.
    NativeLibGmw2scom.CBluetoothCommands_HandleIncomeData(isGpsService(), length, data);
    byte[] copy = new byte[length];
    System.arraycopy(data, 0, copy, 0, length);
    handler.obtainMessage(2, length, -1, copy).sendToTarget();
  }

  private void linked(String name, String address) {
    // State 3 is set before the connected broadcast and message 4, so anyone reacting to either
    // already sees a connected service.
    setServiceState(3);
    sendBroadcast(new Intent(getServiceConnectedAction()));
    handler.obtainMessage(4, isGpsService() ? 1 : 0, -1, new String[] { name, address }).sendToTarget();
  }

  private void linkLost() {
    closeLink();
    // A service already stopped stays at 0 instead of moving back to 1; message 6 is posted either
    // way.
    if (getState() != 0)
      setServiceState(1);
    handler.obtainMessage(6).sendToTarget();
  }

  /**
   * Shares the service lock with the connect methods, so a link being replaced is closed before
   * the new one is stored; every field is nulled, so a second call does nothing.
   */
  private synchronized void closeLink() {
    if (linkThread != null) {
      // cancel marks the thread before closing, so the connect or read error that the close raises
      // is not reported as a failure or loss.
      linkThread.cancel();
      linkThread = null;
    }
    if (usbIoThread != null) {
      usbIoThread.requestStop();
      usbIoThread = null;
    }
    if (usbPort != null) {
      try {
        usbPort.close();
      } catch (IOException e) {
        Log.d("ServiziMercurio", "[USB] close failed", e);
      }
      usbPort = null;
    }
  }

  /**
   * The native protocol ended: the link is closed.
   */
  public void onProtocolDeath() {
    // Only the link is closed; the state and the native registration stay as they are.
    closeLink();
  }

  public void stopSelfService() {
    // The link closes before the native side is unregistered; then state 0 is posted and the
    // service stops.
    closeLink();
    unregisterAccessor();
    setServiceState(0);
    stopSelf();
  }

  /**
   * Opens the Bluetooth socket, then reads from it until it closes.
   */
  private class LinkThread extends Thread {
    private final BluetoothDevice device;
    private final boolean secure;
    /**
     * Volatile because cancel closes it from another thread, possibly while connect is still
     * running.
     */
    private volatile BluetoothSocket socket;
    /**
     * Set under the thread's lock and read by the synchronized write, so a write made before the
     * connection completes sees null and returns false.
     */
    private OutputStream output;
    private volatile boolean cancelled;

    LinkThread(BluetoothDevice device, boolean secure) {
      super("BTLink");
      this.device = device;
      this.secure = secure;
    }

    @Override
    public void run() {
      InputStream input;
      try {
        // An ongoing device scan slows down or disturbs an RFCOMM connect, so it is stopped first.
        getBluetoothAdapter().cancelDiscovery();
        socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
        input = socket.getInputStream();
        synchronized (this) {
          output = socket.getOutputStream();
        }
      } catch (IOException e) {
        // A connect failure after cancel stays silent; otherwise the state returns to 1 and
        // message 5 is posted.
        close();
        if (!cancelled) {
          setServiceState(1);
          handler.obtainMessage(5, isGpsService() ? 1 : 0, -1).sendToTarget();
        }
        return;
      }
      // A device with no known name is reported with an empty name and its real address.
      linked(device.getName() != null ? device.getName() : "", device.getAddress());
      byte[] buffer = new byte[1024];
      try {
        int count;
        // read returns -1 at end of stream, which ends the loop; a zero count is skipped rather
        // than passed to the native side.
        while (!cancelled && (count = input.read(buffer)) >= 0) {
          if (count > 0)
            received(buffer, count);
        }
      } catch (IOException e) {
        // the socket closed
      }
      // After a cancel, the canceller has already closed the link, so only an unexpected end
      // reports the loss.
      if (!cancelled)
        linkLost();
    }

    synchronized boolean write(byte[] data, int length) {
      if (output == null)
        return false;
      try {
        output.write(data, 0, length);
        return true;
      } catch (IOException e) {
        return false;
      }
    }

    void cancel() {
      cancelled = true;
      close();
    }

    private void close() {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          Log.d("ServiziMercurio", "[BT] close failed", e);
        }
      }
    }
  }
}
