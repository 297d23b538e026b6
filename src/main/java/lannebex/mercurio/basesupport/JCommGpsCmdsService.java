/*
 * Feeds the device's internal GPS into a native instrument layer and runs a worker thread that
 * executes native GPS event cases, with an NTRIP client alongside. startTask registers a native
 * accessor, tries a serial connect, installs an NMEA listener that forwards each sentence to
 * native code, and requests location updates; stopGps undoes these steps and unregisters the
 * accessor. sendEpochEndEvent and sendEpochEndOnlyPosEvent queue events on GpsTaskThread, which
 * calls handleGpsEvent. That method exchanges correction bytes and GGA sentences with the NTRIP
 * caster and reports the native status through the handler. NtripClient sends a mount-point
 * request on every connection, waits 5 s for the caster's reply and re-sends up to 8 times.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class JCommGpsCmdsService extends BaseCmdsService
    implements LocationListener {

  /**
   * Returned for every bind; a client calls GpsServiceBinder.getService to reach this instance.
   */
  private final IBinder binder= new GpsServiceBinder();
  /**
   * Set by NtripClient.onStart and read in onStop to choose between re-sending the request and
   * reporting the link lost.
   */
  public boolean ntripConnected = false;
  /**
   * Gates forwarding in the NMEA listener; stopGps clears it first so sentences that arrive during
   * teardown are dropped.
   */
  public boolean gpsActive = false;

  /**
   * Holds the registered listener so stopGps can remove it; null means the GPS task is not
   * started.
   */
  private GpsStatus.NmeaListener nmeaListener = null;
  /**
   * 0 means no native registration; registerAccessor only registers when it is 0.
   */
  private long accessorHandle;
  private NtripClient ntripClient;

  /**
   * Native data object that handleGpsEvent refills on every event and passes to the handler.
   */
  protected long gpsDataHandle;

  /**
   * Returns the native handle that UnregMySelf later releases.
   */
  public native long RegMySelf(int idMercurioServ);
  public native void UnregMySelf(long accessorHandle);

  public JCommGpsCmdsService() {
    super();
    this.taskThread = null;
    this.accessorHandle = 0L;
    this.ntripClient = null;
    // Allocated once per service instance and reused for every event.
    this.gpsDataHandle = NativeLibGmw3dtsa.ISatAllGpsData_New();
  }

  @Override
  protected void registerAccessor() {
    // Prevents a second native registration while a handle is held.
    if(accessorHandle == 0) {
      accessorHandle = RegMySelf(this.hashCode());
      // A 0 instrument handle leaves the accessor registered but not attached to any instrument.
      long strumGps = NativeLibGmw8flce.GetStrumentiGps();
      if(strumGps != 0)
        NativeLibGmw4cmsa.CEStrumentiGps_SetJavaBTCmdsServiceAccessor( strumGps, accessorHandle );
    }
  }

  @Override
  protected void unregisterAccessor() {
    // Runs even when the handle is already 0, then marks the service as unregistered.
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
  protected void connectSerial() {
    // Uses a fixed 9600 baud; connectSerialAtBaud makes the same call with the caller's rate.
    long strumentiGps = NativeLibGmw8flce.GetStrumentiGps();
    if (strumentiGps != 0)
      NativeLibGmw4cmsa.CEStrumentiGps_TryConnectToSerial(strumentiGps, 0, 10, 9600, "", 0, 0);
  }

  @Override
  protected void connectSerialAtBaud(int baudRate) {
    long strumentiGps = NativeLibGmw8flce.GetStrumentiGps();
    if (strumentiGps != 0)
      NativeLibGmw4cmsa.CEStrumentiGps_TryConnectToSerial(strumentiGps, 0, 10, baudRate, "", 0, 0);
  }

  /**
   * The GPS task of this service is the device's internal GPS.
   */
  @Override
  public void startTask() {
    // nmeaListener doubles as the started flag. A second startTask does nothing until stopGps
    // clears it.
    if(nmeaListener==null) {
      // The accessor is registered before the serial connect attempt and before GPS listening
      // starts.
      registerAccessor();

      long strumentiGps = NativeLibGmw8flce.GetStrumentiGps();
      if (strumentiGps != 0)
        NativeLibGmw4cmsa.CEStrumentiGps_TryConnectToSerial(strumentiGps, 0, 10, 9600, "", 0, 0);

      final LocationManager locMngr = (LocationManager)
          getSystemService(Context.LOCATION_SERVICE);

      // Forwards the NMEA sentences of the internal GPS to the native layer
      nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
          if(gpsActive)
            NativeLibGmw2scom.CBluetoothCommands_HandleIncomeData(true, nmea.length(), nmea.getBytes());
        }
      };
      locMngr.addNmeaListener( nmeaListener );

      final List<String> providers = locMngr.getAllProviders();
      // requestLocationUpdates throws for a provider that does not exist, so the request is made
      // only when GPS is listed.
      if(providers.contains(LocationManager.GPS_PROVIDER)) {
        // Asks for 1000 ms updates with no distance filter; onLocationChanged ignores the fixes,
        // and the NMEA listener does all forwarding.
        locMngr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0f, this);
      }
      // Set only after the listener and updates are registered.
      gpsActive = true;
      setServiceState( 3 );
    }
  }

  public void stopGps() {
    if(nmeaListener!=null) {
      gpsActive = false;
      final LocationManager locMngr = (LocationManager)
          getSystemService(Context.LOCATION_SERVICE);
      locMngr.removeNmeaListener( nmeaListener );
      locMngr.removeUpdates( this );
      nmeaListener = null;

      // deregister the strument accessor
      UnregMySelf( accessorHandle );
      accessorHandle = 0;
      setServiceState( 0 );
    }
  }

  @Override
  public boolean restartTask() {
    // Only resets the service state and reports success; nothing is reconnected.
    setServiceState( 3 );
    return true;
  }

  public boolean isGpsActive() {
    return gpsActive;
  }

  @Override
  public void onLocationChanged(Location location) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProtocolDeath() {
    super.onProtocolDeath();

    android.util.Log.d("ServiziMercurio", "[GPSService] OnProtocolDeath -> Ethernet Off");

    // The worker is stopped first so that no native event case runs while GPS or the service shuts
    // down.
    stopGPSTaskExecutionThread();

    android.util.Log.d("ServiziMercurio", "[GPSService] OnProtocolDeath -> Task execution Off");

    // An active GPS is stopped but the service keeps running; only an idle service stops itself.
    if(isGpsActive())
      stopGps();
    else
      stopSelfService();

    android.util.Log.d("ServiziMercurio", "[GPSService] OnProtocolDeath -> service stop");

  }

  @Override
  public void onDestroy() {
    android.util.Log.d("ServiziMercurio", "[GPSService] onDestroy");  
    ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
  }

  /**
   * Worker that turns queued events into handleGpsEvent calls on its own thread; events 1 and 2
   * come from the epoch posts, and -1 is also accepted.
   */
  protected class GpsTaskThread extends BaseTaskThread {
    
    public GpsTaskThread(long strumentoHandleCpp) {
      super(strumentoHandleCpp);
    }

    public void postEpochEnd() {
      enqueue(new TaskEvent(1));
    }

    public void postEpochEndOnlyPos() {
      enqueue(new TaskEvent(2));
    }

    @Override protected void onTaskStart() {
      Thread.currentThread().setName("GPSTaskExecution");
      android.util.Log.d("Mercurio", "GPSTaskExecutionThread::run (start)");
    }

    @Override protected void onTaskEnd() {
      android.util.Log.d("Mercurio", "GPSTaskExecutionThread::run (end)");
    }

    @Override protected void executeTask(BaseCmdsService.TaskEvent msg) {
      if(msg == null) return;
      // A 0 instrument handle drops the event.
      if(handle==0) return;
      if(msg.type == -1 || msg.type==1 || msg.type==2) {
        handleGpsEvent(msg.type, handle);
      }
    }
  }

  /**
   * The first call creates and starts the worker; later calls only retarget it to the new handle,
   * so a single thread persists.
   */
  public synchronized void launchGPSTaskExecutionThread(long strumentoGpsHandle) {
    android.util.Log.d("ServiziMercurio", "[GPSTaskExecution] LaunchGPSTaskExecutionThread");
    if( taskThread==null ) {
      taskThread = new GpsTaskThread( strumentoGpsHandle );
      taskThread.start();
    }
    else
      taskThread.setHandle(strumentoGpsHandle);
  }

  public void stopGPSTaskExecutionThread() {
    android.util.Log.d("ServiziMercurio", "[GPSTaskExecution] stopGPSTaskExecutionThread");
    sendShutdownEvent();
  }

  public synchronized void sendEpochEndEvent() {
    if(taskThread!=null) {
      ((GpsTaskThread)taskThread).postEpochEnd();
    }
  }

  public synchronized void sendEpochEndOnlyPosEvent() {
    if(taskThread!=null) {
      ((GpsTaskThread)taskThread).postEpochEndOnlyPos();
    }
  }

  /**
   * After the stop request the field is nulled, so the epoch posts do nothing until a new launch.
   */
  public synchronized void sendShutdownEvent() {
    if( taskThread!=null ) {
      taskThread.requestStop();
      synchronized (taskThread) {
        taskThread=null;
      }
    }
  }

  /**
   *  Code executed in TaskThread context
   */
  private void handleGpsEvent(int event_case, long strumentoHandleCpp) {
    // The native status decides the next steps; only status 1 triggers the NTRIP exchange.
    int status = NativeLibGmw4cmsa.CEStrumentiGps_ExecuteEventCase(strumentoHandleCpp, event_case);

    // Refreshed for every status, so the handler always receives the latest data.
    NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(strumentoHandleCpp, gpsDataHandle);
    if(status == 1) {
      // 16384-byte buffer per event; readEthernetBytes returns 0 without a client, and then
      // nothing is passed to native code.
      byte[] ntripMessage = new byte[16384];
      int byteMessageCnt = readEthernetBytes(ntripMessage);
      if(byteMessageCnt > 0)
        NativeLibGmw4cmsa.CEStrumentiGps_CreateNTripMessage(strumentoHandleCpp, byteMessageCnt, ntripMessage);

      String nmeaMessage = NativeLibGmw4cmsa.CEStrumentiGps_GetGGAMessage(NativeLibGmw8flce.GetStrumentiGps(), true);
      // An empty GGA string means there is nothing to send; a non-empty one reaches the caster
      // only once it has accepted the request.
      if( !nmeaMessage.isEmpty() ) {
        if (isNtripReady())
          sendEthernetString(nmeaMessage);
      }
    }

    Message valueResultMsg = new Message();
    valueResultMsg.what = 7;
    valueResultMsg.arg1 = status;
    // The native status travels in arg1, the data handle boxed in obj, so no bits are lost.
    valueResultMsg.obj  = gpsDataHandle;
    // With no handler the result is dropped.
    if(handler!=null) handler.sendMessage(valueResultMsg);
  }

  ///
  /// Ntrip
  ///

  public class NtripClient extends EthernetConnector {

    boolean requestPending = false;
    boolean ntripReady = false;
    int retryCount = 0;

    /**
     * Runs 5 s after a request; a reply still outstanding counts as a stop, which leads to a retry
     * or a lost report.
     */
    class NtripTimeoutTask extends TimerTask {

      @Override
      public synchronized void run() {
        Thread.currentThread().setName("EthernetGpsTimerTask");
        if (requestPending) {
          requestPending = false;
          onStop();
        }
      }
    }

    @Override
    public void onData( byte[] data, int size ) {
      // Each chunk is passed raw to the UI before it is parsed.
      notifyEthernetData( data, size );

      String response = new String(data);

      // "ICY 200 OK" is the NTRIP v1 caster's success line; it marks the client ready and runs
      // onStart.
      if (response.contains("ICY 200 OK")) {
        // NTRIP caster response
        requestPending = false;
        ntripReady = true;
        // It is ready
        onStart();
      }
      else if (response.contains("Unauthorized")) {
        // NTRIP caster response
        // Unauthorized - user not have permissions to server connection
        requestPending = false;
        // Clearing requestPending keeps the timeout from retrying; ntripReady stays false.
        notifyNtripUnauthorized();
      }
    }

    @Override
    public void onConnected() {
      // Readiness is reset on every request so GGA is not sent before the caster answers.
      ntripReady = false;
      notifyNtripConnecting();

      long lSessionHandle = NativeLibGmw8flce.GetUserProf();

      String strMountPoint = NativeLibGmw2scom.UserProfile_GetRoverRTKMountPntNtr(lSessionHandle);
      String strUserName = NativeLibGmw2scom.UserProfile_GetRoverRTKUserNameNtr(lSessionHandle);
      String strPassword = NativeLibGmw2scom.UserProfile_GetRoverRTKPasswordNtr(lSessionHandle);

      // The mount point is the text before the first ';'. For example, "MNT1;x" gives "MNT1", and
      // text without ';' gives an empty name, so the request becomes "GET / ".
      int indexOf = strMountPoint.indexOf(";");
      if( indexOf>=0 )
        strMountPoint = strMountPoint.substring(0, indexOf);
      else
        strMountPoint = "";

      String strEncodeUsrPwd = NativeLibGmw2scom.FGetEncodeUserPwd(strUserName, strPassword);

      // NTRIP v1 style HTTP/1.0 request with a Basic Authorization header built from the native
      // encoding.
      String mountPointRequest =
          String.format(Locale.US,"GET /%s HTTP/1.0\r\n", strMountPoint)+
          "User-Agent: NTRIP MercurioNtrip/1.0.0\r\n"+
          "Authorization: Basic "+strEncodeUsrPwd+"\r\n"+
          "Accept: */*\r\n"+
          "Connection: close\r\n\r\n";

      // Set before scheduling and sending so a fast reply can clear it before the timeout checks
      // it.
      requestPending = true;
      final Timer timer = new Timer();
      timer.schedule(new NtripTimeoutTask(), 5000);
      sendEthernetString(mountPointRequest);
    }

    @Override
    public void onError() {
      notifyEthernetLost();
    }

    @Override
    public void onStart() {
      JCommGpsCmdsService.this.ntripConnected = true;
      retryCount = 0;
      notifyNtripConnected();
    }

    @Override
    public void onStop() {
      // If no session has been accepted yet, loss is reported at once without counting. Otherwise
      // the retry count runs 0 through 7 for eight re-sends, and the ninth stop reports lost.
      if (!JCommGpsCmdsService.this.ntripConnected || retryCount++ >= 8) {
        notifyNtripLost();
      } else {
        onConnected();
      }
    }
  }

  public boolean isEthernetConnected() {
    return ntripClient != null && ntripClient.isConnected();
  }

  public boolean isNtripReady() {
    // True only with a client, a connected socket and a caster that has accepted the request.
    return ntripClient != null && ntripClient.isConnected() && ntripClient.ntripReady;
  }

  public boolean connectEthernet(String strIPInternetNtr, int iPortInternetNtr) {

        android.util.Log.d("ServiziMercurio", "[ETHERNET] Connect");    

    // Only one client exists; a second call returns false and keeps the earlier host and port.
    if( ntripClient == null ) {
      ntripClient = new NtripClient();
      ntripClient.configure(strIPInternetNtr, iPortInternetNtr);
      ntripClient.start();
      return true;
    }

    return false;
  }

  public boolean disconnectEthernet() {
    android.util.Log.d("ServiziMercurio", "[ETHERNET] Disconnect");

    // If disconnect fails, the client is kept, so connectEthernet keeps returning false.
    if( ntripClient!=null && ntripClient.disconnect() ) {
      ntripClient = null;
      return true;
    }

    return false;
  }

  public void sendEthernetString(String data) {
    if( ntripClient != null )
      ntripClient.send(data);
  }

  public void notifyEthernetLost() {
    if(isEthernetConnected() )
      disconnectEthernet();
    handler.obtainMessage(15, 1, -1).sendToTarget();
  }

  public void notifyEthernetData( byte[] data, int size ) {
    // Copies exactly size bytes, so the message is independent of the caller's array.
    byte[] response = new byte[size];
    System.arraycopy(data, 0, response, 0, size);
    handler.obtainMessage(9, size, -1, response).sendToTarget();
  }

  public void notifyNtripConnecting() {
    handler.obtainMessage(8, 1, -1).sendToTarget();
  }

  public void notifyNtripConnected() {
    handler.obtainMessage(12, 1, -1).sendToTarget();
  }

  public void notifyNtripLost() {
    handler.obtainMessage(13, 1, -1).sendToTarget();
  }

  public void notifyNtripUnauthorized() {
    handler.obtainMessage(14, 1, -1).sendToTarget();
  }

  /**
   * Returns the number of bytes read into buffer, or 0 without a client.
   */
  public synchronized int readEthernetBytes(byte[] buffer) {
    int byteReadCnt = 0;
    if( ntripClient!=null )
      byteReadCnt = ntripClient.readInto(buffer);
    return byteReadCnt;
  }

  @Override
  protected String getServiceConnectAction() {
    return "BTGpsServiceConnect";
  }

  @Override
  protected String getServiceConnectedAction() {
    return "BTGpsServiceConnected";
  }

  @Override
  protected boolean isGpsService() {
    return true;
  }

  // nested class that links this class for service binder
  public class GpsServiceBinder extends Binder {
    /**
     * Package-private accessor that binding clients use to reach the running service.
     */
    JCommGpsCmdsService getService() {
      return JCommGpsCmdsService.this;
    }
  }

}
