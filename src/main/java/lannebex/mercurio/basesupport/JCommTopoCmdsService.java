/*
 * Relays topographic-instrument events to a worker thread that runs native event cases and posts
 * results to the handler. The send methods queue TaskEvents on TopoTaskThread; cases 1, 2, 3, 6
 * and -1 go to native code, 4 carries epoch data to the UI, and 5 carries an input-mask flag.
 * launchTopoTaskExecutionThread and stopTopoTaskExecutionThread are paired through activeRequests,
 * so the worker stops only when stops catch up with launches.
 */
package lannebex.mercurio.basesupport;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JCommTopoCmdsService extends BaseCmdsService {

  private final IBinder binder= new TopoServiceBinder();
  private long accessorHandle;
  private boolean serialConnected;
  private boolean pendingStop;
  /**
   * Counts launches beyond the first that no stop has matched yet, updated under this lock. For
   * example, launch, launch, stop, stop: the second launch raises it to 1, the first stop lowers
   * it to 0, and the second stop shuts the worker down.
   */
  private Integer activeRequests;

  public native long RegMySelf(int idMercurioServ);
  public native void UnregMySelf(long accessorHandle);

  public JCommTopoCmdsService() {
    super();
    this.taskThread = null;
    this.accessorHandle = 0L;
    this.serialConnected = false;
    this.pendingStop = false;
    this.activeRequests = 0;
  }

  @Override
  protected void registerAccessor() {
    if(accessorHandle == 0) {
      accessorHandle = RegMySelf(this.hashCode());
      long strumTopo = NativeLibGmw8flce.GetStrumentiTop();
      if(strumTopo != 0)
        NativeLibGmw6cmsa.CEStrumentiTop_SetJavaBTCmdsServiceAccessor( strumTopo, accessorHandle, 0L );
    }
  }

  @Override
  protected void unregisterAccessor() {
    UnregMySelf(accessorHandle);
    accessorHandle = 0L;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return true;
  }

  @Override
  protected boolean isGpsService() {
    return false;
  }

  @Override
  public void onCreate() {
  }

  /**
   * Topo has no serial link to open, so both connect hooks do nothing.
   */
  @Override
  protected void connectSerial() {}

  @Override
  public void onProtocolDeath() {
    super.onProtocolDeath();
    // Clears pending launches so that the next launch and stop pairing starts from zero.
    synchronized (this) {
      activeRequests = 0;
    }
    // Stops the worker directly, bypassing the request count.
    sendShutdownEvent();
    stopSelfService();
  }

  @Override
  public void onDestroy() {
    android.util.Log.d("ServiziMercurio", "[TOPOService] onDestroy");
  }

  @Override
  protected void connectSerialAtBaud(int baud) {}

  private class TopoTaskThread extends BaseTaskThread {

    public TopoTaskThread(long strumentoHandleCpp) {
      super(strumentoHandleCpp);
    }

    public void postGetData() {
      enqueue(new TaskEvent(1));
    }

    public void postGetTilt() {
      enqueue(new TaskEvent(2));
    }

    public void postMeasure() {
        enqueue(new TaskEvent(3));
    }

    public void postMssgCan() {
      enqueue(new TaskEvent(6));
    }

    @Override protected void onTaskStart() {
      Thread.currentThread().setName("TopoTaskExecution");
      android.util.Log.d("Mercurio", "TopoTaskExecutionThread::run (end)");
    }

    @Override protected void onTaskEnd() {
      android.util.Log.d("Mercurio", "TopoTaskExecutionThread::run (end)");
    }

    /**
     * Handle-driven cases run native code only while a nonzero handle is set; 4 and 5 need no
     * handle; other types are ignored.
     */
    @Override protected void executeTask(BaseCmdsService.TaskEvent msg) {
      if(msg==null) return;
      switch (msg.type) {
        case 1:
        case 2:
        case 3:
        case 6:
        case -1:
          if(handle!=0)
            executeCase(msg.type, handle);
          break;
        case 4:
          sendMessageToUi((IJClientReceiver.EpochData)msg.data);
          break;
        case 5:
          sendShowInputMaskMessage(msg.flag);
          break;
        default:
          return;
      }
    }

    private void sendShowInputMaskMessage(boolean showInputMask) {
      Message msgResult = new Message();
      msgResult.what = 19;
      // The flag is inverted: arg1 is 1 when the mask is not shown and 0 when it is.
      msgResult.arg1 = (!showInputMask ? 1 : 0);
      handler.sendMessage(msgResult);
    }

    private void sendMessageToUi(IJClientReceiver.EpochData data) {
      Message msgResult = new Message();
      msgResult.what = 17;
      msgResult.obj  = data;
      handler.sendMessage(msgResult);
    }

    /**
     *  Code executed in TaskThread context
     */
    private void executeCase(int event_case, long strumentoHandleCpp) {
      NativeLibGmw6cmsa.CEStrumentiTop_ExecuteEventCase(strumentoHandleCpp, event_case);
    }
  }

  public synchronized void launchTopoTaskExecutionThread(long strumentoTopoHandle) {
    android.util.Log.d("ServiziMercurio", "[TopoTaskExecution] LaunchTopoTaskExecutionThread");
    // Unlike a first launch, a repeat launch retargets the existing worker and adds one pending
    // request.
    if( this.taskThread==null ) {
      taskThread = new TopoTaskThread( strumentoTopoHandle );
      taskThread.start();
    }
    else {
      taskThread.setHandle(strumentoTopoHandle);
      synchronized (this) {
        this.activeRequests += 1;
      }
    }
  }

  public void stopTopoTaskExecutionThread() {
    android.util.Log.d("ServiziMercurio", "[TopoTaskExecution] stopTopoTaskExecutionThread");
    boolean stop = false;
    synchronized (this) {
      // Consumes one pending extra launch; only with none pending does this call stop the worker.
      if (activeRequests > 0) {
        activeRequests -= 1;
      } else {
        stop = true;
      }
    }

    if(stop) sendShutdownEvent();
  }

  public void sendShutdownEvent() {
    synchronized (this) {
      if( this.taskThread!=null ) {
        taskThread.requestStop();
        // Later send calls become no-ops until a new launch.
        this.taskThread = null;
      }
    }
  }

  @Override
  protected String getServiceConnectAction() {
    return "BTTopoServiceConnect";
  }

  @Override
  protected String getServiceConnectedAction() {
    return "BTTopoServiceConnected";
  }

  public synchronized void sendProcessGetDataReceived() {
    if(this.taskThread!=null) {
      ((TopoTaskThread)taskThread).postGetData();
    }
  }

  public synchronized void sendProcessGetTiltReceived() {
    if(this.taskThread!=null) {
      ((TopoTaskThread)taskThread).postGetTilt();
    }
  }

  public synchronized void sendProcessMeasureReceived() {
    if(this.taskThread!=null) {
      ((TopoTaskThread)taskThread).postMeasure();
    }
  }

  public synchronized void sendProcessMssgCanReceived() {
    if(this.taskThread!=null) {
      ((TopoTaskThread)taskThread).postMssgCan();
    }
  }

  public synchronized void sendShowInputMask(boolean showInputMask) {
    if(this.taskThread==null) return;
    TaskEvent event = new TaskEvent(5);
    // The flag travels in the event and reaches sendShowInputMaskMessage on the worker.
    event.flag = showInputMask;
    this.taskThread.enqueue(event);
  }

  public synchronized void sendMessageReceived( int satInUseNmb, int fixType, int diffSatNmb, double northStd,
                                                double eastStd, double heightStd, double pDop, double hDop,
                                                long diffAge) {

    if(this.taskThread==null) return;

    // EpochData fields are reused for other quantities: fix type in status, differential
    // satellites in flags, the north, east and height deviations in latitude, longitude and
    // altitude, PDOP and HDOP in speed and heading, and differential age in timestamp. Consumers
    // must read them with this mapping.
    IJClientReceiver.EpochData data = new IJClientReceiver.EpochData();
    data.satelliteCount = satInUseNmb;
    data.status = fixType;
    data.flags = diffSatNmb;
    data.latitude = northStd;
    data.longitude = eastStd;
    data.altitude = heightStd;
    data.speed = pDop;
    data.heading = hDop;
    data.timestamp = diffAge;

    TaskEvent event = new TaskEvent(4);
    event.data = data;
    this.taskThread.enqueue(event);
  }

  // nested class that links this class for service binder
  public class TopoServiceBinder extends Binder {
    JCommTopoCmdsService getService() {
      return JCommTopoCmdsService.this;
    }
  }

}
