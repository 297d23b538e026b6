/*
 * Runs a background worker that takes cloud requests from a FIFO queue one at a time, posts each
 * as an encrypted HTTP packet through CloudHttp, and hands the reply back to native code. Callers
 * add work with enqueue, which also releases one semaphore permit. The worker loop in run passes
 * each request through dequeue, handleRequest and processOnline. processOnline opens a session
 * when one is needed, sends the packet, maps the reply text to a ResponseStatus and delivers the
 * result. Replies for async requests go to a native callback, while sync replies wake a caller
 * blocked in awaitResponse. Only the worker thread touches the session id and the per-session
 * request counter.
 */
package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class CloudConnection extends Thread {
/*
 * variables
 */

  private Object lock;
  /**
   * userId, clientVersion, platform and authToken are read only by openSession, which puts them
   * into the session handshake. configure can replace them, and the new values apply the next time
   * a session is opened.
   */
  private String userId;
  private int clientVersion;
  private int platform;
  /**
   * Counts requests within the current session. run increments it before each request, openSession
   * resets it to 1, and postPacket sends it with the session id.
   */
  private int requestCount;
  /**
   * Stays 0 until openSession parses a positive id; any value above 0 means a session is open.
   */
  private long sessionId;
  private String authToken;
  /**
   * Guarded by synchronizing on the list itself. The worker removes from the front, so requests
   * are served in the order they were added.
   */
  private ArrayList<CloudRequest> queue = new ArrayList<CloudRequest>();
  /**
   * Holds one permit per queued request. dequeue blocks here while the queue is empty.
   */
  private Semaphore queueSignal = new Semaphore(0, true);
  private boolean stopped = false;
  private boolean busy = false;
  /**
   * Handshake flag for sync requests, guarded by lock: deliverResponse sets it and awaitResponse
   * consumes it.
   */
  private boolean responseReady = false;

/*
 * constructor/destructor
 */

  public CloudConnection(String _userId, int _clientVersion, int _platform, String _authToken) {
    // configure runs before lock is created. This is fine because configure synchronizes on this
    // object, not on lock.
    configure(_userId, _clientVersion, _platform, _authToken);
    lock = new Object();
  }

/*
 * methods
 */

  public boolean isBusy() {
    return busy;
  }

  public void enqueue(CloudRequest request) {
    synchronized (queue) {
      queue.add(request);
      // The add and the release happen together under the queue monitor, so each permit matches
      // one queued element.
      queueSignal.release();
    }
  }

  synchronized public void configure(String _userId, int _clientVersion, int _platform, String _authToken) {
    userId = _userId;
    clientVersion = _clientVersion;
    platform = _platform;
    authToken = _authToken;
  }

  public void shutdown() {
    // dequeue checks this flag only after it gets a permit, so the worker sees a shutdown on its
    // next wakeup.
    stopped = true;
  }

  public void awaitResponse() {
    // The loop makes a spurious wakeup wait again. Clearing the flag afterwards makes the next
    // call wait for the next sync response. If the thread is interrupted, the method returns
    // without clearing the flag.
    synchronized (lock) {
      try {
        while (!responseReady) {
          lock.wait();
        }
        responseReady = false;
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

/*
 * inherited methods
 */

  public void run() {
    // Each loop handles exactly one request. The counter is bumped first so sendPacket sees the
    // value for this request.
    Thread.currentThread().setName("CloudHTTPConn");

    while (!stopped) {
      CloudRequest request = dequeue();
      if (request != null) {
        requestCount++;
        handleRequest(request);
      }
    }
  }

/*
 * private methods
 */

  private CloudRequest dequeue() {
    // Returns null only when stopped. If a permit arrives while the queue is empty, for example
    // after an interrupted acquire, the loop simply waits again.
    CloudRequest res;

    while (true) {
      try {
        queueSignal.acquire();
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (stopped) {
        res = null;
        break;
      }

      synchronized (queue) {
        if (!queue.isEmpty()) {
          res = queue.get(0);
          queue.remove(0);
          break;
        }
      }
    }

    return res;
  }

  private boolean handleRequest(CloudRequest request) {
    // isBusy reports this flag for the whole time the request is being sent and delivered.
    busy = true;

    boolean res = isReady();

    if (res) {
      processOnline(request);
    }
    else {
      setStatus(request, res);
      deliverResponse(request);
    }

    busy = false;
    return res;
  }

  /**
   * Example: with no session, an eListPrj request first calls openSession, then sendPacket. An
   * eRegister request skips the session and is sent with id 0. sessionOpened makes sure an
   * existing session is reopened and resent at most once. If openSession fails, request.response
   * still holds any decrypted server reply, such as "0;5", for setStatus to map.
   */
  private boolean processOnline(CloudRequest request) {
    boolean res = true;
    boolean sessionOpened = false;
    if ((sessionId <= 0) && requiresSession(request)) {
      res = openSession(request);
      sessionOpened = true;
    }

    if (res && ((sessionId > 0) || !requiresSession(request))) {
      res = sendPacket(request);
      // session error on an existing session: reopen it once and resend
      if (res && (!sessionOpened) && request.response.equals("0;4")) {
        res = openSession(request);
        if (res && (sessionId > 0)) {
          res = sendPacket(request);
        }
      }
    }

    setStatus(request, res);
    deliverResponse(request);

    return res;
  }

  /**
   * Account check, account creation and register are the only commands sent without a session
   * prefix.
   */
  private boolean requiresSession(CloudRequest request) {
    boolean res = (request.type != CommandType.eRegister) &&
                  (request.type != CommandType.eCheckUserAccount) &&
                  (request.type != CommandType.eCreateUserAccount);
    return res;
  }

  /**
   * Runs a one- or two-step handshake. Step 1 posts the timestamp, step 1, client version,
   * platform, user, token and app id with no session prefix, then decrypts the reply. A reply
   * starting "1;" carries the session id. A reply starting "2;" asks for step 2, which resends the
   * same fields and the same timestamp plus the remainder of that reply, and expects "1;<id>"
   * back. Any other reply returns false.
   */
  private boolean openSession(CloudRequest request) {
    boolean res = false;

    String path = "openSession.php";

    long myNow = System.currentTimeMillis();
    String sessionIdRequest = myNow + ";" + 1 + ";" + clientVersion + ";" + platform + ";" + userId + ";" + authToken + ";" + "YOUR_APP_ID";
    CloudHttp.ByteReply r = postPacket(path, 0, 0, sessionIdRequest);
    if (r.length > 0) {
      // Each reply byte, already held as a value from 0 to 255, becomes one char of the string
      // passed to the decrypter.
      char[] cArray = new char[r.length];
      for (int i = 0; i < r.length; i++) {
        cArray[i] = (char)r.data[i];
      }

      String rs = String.copyValueOf(cArray);

      request.response = NativeLibGmw2dtgn.FHttpConnCrypt_Decrypt(r.length, rs, true);

      int sepIndex = request.response.indexOf(";");
      if (sepIndex >= 0) {
        String prefix = request.response.substring(0, sepIndex);
        String sessionStr = "";
        if (prefix.equals("1")) {
          sessionStr = request.response.substring(sepIndex+1);
        }
        else if (prefix.equals("2")) {
          String nextPart = request.response.substring(sepIndex+1);
          sessionIdRequest = myNow + ";" + 2 + ";" + clientVersion + ";" + platform + ";" + userId + ";" + authToken + ";" + "YOUR_APP_ID" + ";" + nextPart;
          r = postPacket(path, 0, 0, sessionIdRequest);
          if (r.length > 0) {
            cArray = new char[r.length];
            for (int i = 0; i < r.length; i++) {
              cArray[i] = (char)r.data[i];
            }

            rs = String.copyValueOf(cArray);
            request.response = NativeLibGmw2dtgn.FHttpConnCrypt_Decrypt(r.length, rs, true);
            sepIndex = request.response.indexOf(";");
            if (sepIndex >= 0) {
              String code = request.response.substring(0, sepIndex);
              if (code.equals("1")) {
                sessionStr = request.response.substring(sepIndex+1);
              }
            }
            else {
              return false;
            }
          }
          else {
            return false;
          }
        }
        else {
          return false;
        }

        // If step 2 answered with anything but "1", sessionStr is still empty. Parsing then fails,
        // so the session is rejected. Only a positive long is accepted, for example "1;42" gives
        // sessionId 42.
        long sessionValue = 0;
        boolean valid = true;
        try {
          sessionValue = Long.parseLong(sessionStr);
        }
        catch (NumberFormatException e) {
          e.printStackTrace();
          valid = false;
          System.out.println("SessionId: " + sessionStr);
        }

        if ((!valid) || (sessionValue <= 0)) {
          res = false;
        }
        else {
          res = true;
          sessionId = sessionValue;
        }

        if (res) {
          // A new session restarts counting, so the request being handled is sent as request 1.
          requestCount = 1;
        }
      }
    }

    return res;
  }

  /**
   * Succeeds whenever any reply bytes arrive, and the reply is stored undecrypted. Server error
   * codes inside it are mapped later by setStatus. A type with no path fails without a network
   * call.
   */
  private boolean sendPacket(CloudRequest request) {
    boolean res = false;

    String path = pathFor(request.type);
    if (!path.isEmpty()) {
      long useSessionId = sessionId;
      int reqCount = requestCount;
      // Sending 0 and 0 makes postPacket leave out the session prefix.
      if (!requiresSession(request)) {
        useSessionId = 0;
        reqCount = 0;
      }

      if (request.type == CommandType.eRegister) {
        // The encrypted salt replaces request.salt, so the sync delivery later passes this
        // encrypted form back to native code.
        request.salt = NativeLibGmw2dtgn.FHttpConnCrypt_Encrypt(request.salt, false);
        request.payload += request.salt;
      }

      CloudHttp.ByteReply r = postPacket(path, useSessionId, reqCount, request.payload);
      if (r.length > 0) {
        res = true;
        char[] cArray = new char[r.length];
        for (int i = 0; i < r.length; i++) {
          cArray[i] = (char)r.data[i];
        }
        request.response = String.copyValueOf(cArray);
      }
    }

    return res;
  }

  private CloudHttp.ByteReply postPacket(String path, long _sesId, int _reqCount, String payload) {
    String url = "http://203.0.113.10/php/services/" + path + "?";
    String postData;

    // Example: session 42, count 3 and payload "abc" become "42;3;abc" before encryption. If
    // either value is 0, only the payload is encrypted.
    if ((_sesId > 0) && (_reqCount > 0)) {
      String ownPayload = _sesId + ";" + _reqCount + ";" + payload;
      postData = NativeLibGmw2dtgn.FHttpConnCrypt_Encrypt(ownPayload, true);
    }
    else {
      postData = NativeLibGmw2dtgn.FHttpConnCrypt_Encrypt(payload, true);
    }

    // Requests get 10 s by default. Update requests, and commit requests whose encrypted body is
    // over 100000 chars, get 60 s.
    int timeout = 10000;
    if (((path == "commitPrj.php") && (postData.length() > 100000)) ||
       (path == "updatePrj.php")) {
      timeout = 60000;
    }

    CloudHttp h = new CloudHttp();
    // The encrypted text goes as the single form field "packet". A timeout or failure returns a
    // reply of length 0.
    CloudHttp.ByteReply res = h.sendRequest(true, url, "packet", postData, timeout);
    return res;
  }

  private void deliverResponse(CloudRequest request) {
    // Async replies go to a callback that also gets the broadcast flag. Sync replies also carry
    // the salt, and the waiting caller is woken under lock.
    if (request.async) {
      NativeLibGmw2dtgn.CCloudManager_OnResponseReceived(request.type.code, request.response, request.status.code, request.broadcast, request.requestId);
    }
    else {
      synchronized (lock) {
        NativeLibGmw2dtgn.CCloudManager_SetResponse(request.type.code, request.response, request.salt, request.status.code, request.requestId);
        responseReady = true;
        // notify wakes a single caller, which matches one sync request in flight at a time.
        lock.notify();
      }
    }
  }

  private boolean isReady() {
    // no readiness check: requests are always processed
    return true;
  }

  /**
   * Types with no case return an empty path, which sendPacket treats as a failure.
   */
  private String pathFor(CommandType requestType) {
    String result = "";

    switch (requestType) {
      case eCheckUserAccount: {
        result = "checkUserAccount.php";
        break;
      }

      case eCreateUserAccount: {
        result = "createUserAccount.php";
        break;
      }

      case eRegister: {
        result = "register.php";
        break;
      }

      case eListDevices: {
        result = "listDevices.php";
        break;
      }

      case eCreatePrj: {
        result = "createPrj.php";
        break;
      }

      case eListPrj: {
        result = "listPrj.php";
        break;
      }

      case eDelPrj: {
        result = "delPrj.php";
        break;
      }

      case eRestorePrj: {
        result = "restorePrj.php";
        break;
      }

      case eUpdatePrj: {
        result = "updatePrj.php";
        break;
      }

      case eCommitPrj: {
        result = "commitPrj.php";
        break;
      }

      case eStatusPrj: {
        result = "statusPrj.php";
        break;
      }

      case eSendChat: {
        result = "sendChat.php";
        break;
      }

      default: break;
    }

    return result;
  }

  private void setStatus(CloudRequest request, boolean success) {
    String status = request.response;
    ResponseStatus r;

    // Only exact matches of "0" and "0;1" to "0;7" count as server errors, and these override
    // success. Any other text depends on success: for example, an empty reply from a failed send
    // maps to eErrConnect, and "1;..." from a successful send maps to eOkResp.
    if (status.equals("0")) {
      r = ResponseStatus.eErrGen;
    }
    else if (status.equals("0;1")) {
      r = ResponseStatus.eErrVerUpdate;
    }
    else if (status.equals("0;2")) {
      r = ResponseStatus.eErrVerAssist;
    }
    else if (status.equals("0;3")) {
      r = ResponseStatus.eErrParams;
    }
    else if (status.equals("0;4")) {
      r = ResponseStatus.eErrSession;
    }
    else if (status.equals("0;5")) {
      r = ResponseStatus.eErrAuth;
    }
    else if (status.equals("0;6")) {
      r = ResponseStatus.eErrDevice;
    }
    else if (status.equals("0;7")) {
      r = ResponseStatus.eCloudDisabled;
    }
    else {
      if (!success) {
        r = ResponseStatus.eErrConnect;
      }
      else {
        r = ResponseStatus.eOkResp;
      }
    }

    request.status = r;
  }

/*
 * nested type: ResponseStatus
 */

  public enum ResponseStatus {
    /**
     * The int codes are the values exchanged with native code in the constructor and the delivery
     * calls.
     */
    eInProcess(0),
    eOkResp(1),  // cloud successfully responded
    eErrConnect(2),  // no usable response from the cloud
    eErrGen(3),  // response: '0'
    eErrVerUpdate(4),  // response: '0;1'
    eErrVerAssist(5),  // response: '0;2'
    eErrParams(6),  // response: '0;3'
    eErrSession(7),  // response: '0;4'
    eErrAuth(8),  // response: '0;5'
    eErrDevice(9),  // response: '0;6'
    eCloudDisabled(10);  // response: '0;7'

    final int code;

    ResponseStatus(int _code) {
      code = _code;
    }

    /**
     * Linear scan over the values, returning null for an unknown code.
     */
    public static ResponseStatus fromCode(int _code) {
      for (ResponseStatus r : ResponseStatus.values()) {
        if (r.code == _code) {
          return r;
        }
      }

      return null;
    }
  }

/*
 * nested type: CloudRequest
 */

  public static class CloudRequest {
    /**
     * The worker fills in response, status and, for register, salt while it handles the request.
     * These are the values that deliverResponse passes on.
     */
    public CommandType type;
    public String payload;
    public String salt;
    public ResponseStatus status;
    public String response;
    public boolean async;
    public boolean broadcast;
    public long requestId;

    /**
     * type and status are null if their codes are unknown. response starts empty so setStatus
     * always has a string to compare.
     */
    public CloudRequest(int _requestType, String _payload, String _salt, int _status, boolean _async, boolean _broadcast, long _requestId) {
      type = CommandType.fromCode(_requestType);
      payload = _payload;
      salt = _salt;
      status = ResponseStatus.fromCode(_status);
      async = _async;
      broadcast = _broadcast;
      requestId = _requestId;
      response = "";
    }
  }

/*
 * nested type: CommandType
 */

  public enum CommandType {
    /**
     * The codes are the request type numbers that come from native code and are reported back to
     * it.
     */
    eCheckUserAccount(0),
    eCreateUserAccount(1),
    eRegister(2),
    eListDevices(3),
    eCreatePrj(4),
    eListPrj(5),
    eDelPrj(6),
    eRestorePrj(7),
    eUpdatePrj(8),
    eCommitPrj(9),
    eStatusPrj(10),
    eSendChat(11);

    final int code;

    CommandType(int _code) {
      code = _code;
    }

    /**
     * Returns null for a code with no matching constant.
     */
    public static CommandType fromCode(int _code) {
      for (CommandType t : CommandType.values()) {
        if (t.code == _code) {
          return t;
        }
      }

      return null;
    }
  }
}
