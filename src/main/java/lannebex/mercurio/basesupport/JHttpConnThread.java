/*
 * Runs a single background worker that takes queued cloud requests in order, sends each as an
 * encrypted HTTP POST and hands the outcome back to native code. Callers queue a TRequest with
 * addRequest, which releases one semaphore permit; run then takes it through GetNextRequest,
 * ProcessRequest and DoProcessRequest. Most requests need a session, which OpenSession gets
 * through a one- or two-step handshake; the session id and message counter are shared between
 * calls. The result is classified by SetResponseType and delivered by NotifyResponse, either by
 * waking a caller blocked in pauseMainThread or by posting to the native GUI side.
 */
package lannebex.mercurio.basesupport;

import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class JHttpConnThread extends Thread
{
	// internet address
	private final static String ADDRESS = "http://203.0.113.10/php/services";
	
	// services names
	private final static String CHECKUSERACCOUNT 	= "checkUserAccount.php";
	private final static String CREATEUSERACCOUNT	= "createUserAccount.php";
	private final static String REGISTER			= "register.php";
	private final static String LISTDEVICES			= "listDevices.php";
	private final static String CREATEPRJ			= "createPrj.php";
	private final static String LISTPRJ				= "listPrj.php";
	private final static String DELPRJ				= "delPrj.php";
	private final static String RESTOREPRJ			= "restorePrj.php";
	private final static String UPDATEPRJ			= "updatePrj.php";
	private final static String COMMITPRJ			= "commitPrj.php";
	private final static String STATUSPRJ			= "statusPrj.php";
	private final static String SENDCHAT			= "sendChat.php";
	
	private final static String OPENSESSION			= "openSession.php";
	
	// cloud controller responses
	private static final String RESPONSE_ERR_GEN 		= "0";
	private static final String RESPONSE_ERR_VER_UPDATE = "0;1";
	private static final String RESPONSE_ERR_VER_ASSIST = "0;2";
	private static final String RESPONSE_ERR_PARAMS 	= "0;3";
	private static final String RESPONSE_ERR_SESSION 	= "0;4";
	private static final String RESPONSE_ERR_AUTH 		= "0;5";	
	private static final String RESPONSE_ERR_DEVICE 	= "0;6";
	private static final String RESPONSE_ERR_CLOUDDISABLED 	= "0;7";

	private static final String SESSION_RESPONSE1 	= "1";
	private static final String SESSION_RESPONSE2 	= "2";
	private static final int SESSION_STEP1 	= 1;
	private static final int SESSION_STEP2 	= 2;
	
	/**
	 * Sent as the last fixed field of both session handshake packets.
	 */
	private static final String CHECK_BLOCK = "421983";
	
	/**
	 * Compared against the length of the encrypted packet, not the plain one.
	 */
	private static final int PACKET_SIZE_BIG 	= 100000;	// packet size to consider to switch to big timeout
	
	public static enum enumRequest{
		eCheckUserAccount(0), eCreateUserAccount(1), eRegister(2), eListDevices(3),
		eCreatePrj(4), eListPrj(5), eDelPrj(6), eRestorePrj(7),
		eUpdatePrj(8), eCommitPrj(9), eStatusPrj(10), eSendChat(11); 
		
		/**
		 * Linear scan over the constants; returns null when no constant carries val.
		 */
		public static enumRequest ValtoEnum(int val){
			enumRequest RetVal = null;
			for(final enumRequest tempTab : enumRequest.values()){
				if(tempTab.m_iValue == val){
					RetVal = tempTab;
					break;
				}
			}
			return RetVal;
		}
		
		final int m_iValue;
		enumRequest(final int a_iValue){
			m_iValue = a_iValue;
		}
	}
	
	public static enum enumResStatus{
		eInProcess(0), eOkResp(1), eErrConnect(2), eErrGen(3), eErrVerUpdate(4),
		eErrVerAssist(5), eErrParams(6), eErrSession(7), eErrAuth(8), eErrDevice(9), eCloudDisabled(10); 
		
		public static enumResStatus ValtoEnum(int val){
			enumResStatus RetVal = null;
			for(final enumResStatus tempTab : enumResStatus.values()){
				if(tempTab.m_iValue == val){
					RetVal = tempTab;
					break;
				}
			}
			return RetVal;
		}
		
		final int m_iValue;
		enumResStatus(final int a_iValue){
			m_iValue = a_iValue;
		}
	}
	
	/**
	 * Carries one request through the worker: the caller fills the inputs, and the worker
	 * overwrites m_sResponse, m_eResStatus and, for eRegister, m_sPassword before passing them to
	 * native code.
	 */
	static public class TRequest{
		public TRequest(final int a_iRequest, final String a_sParamPacket, final String a_sPassword, final int a_iResStatus, 
								final boolean a_bPostMessage, final boolean a_bManual, final long a_iCloudPrjPtr){
			m_eRequest 			= enumRequest.ValtoEnum(a_iRequest);
			m_sParamPacket 		= a_sParamPacket;
			m_sPassword 		= a_sPassword;
			m_eResStatus 		= enumResStatus.ValtoEnum(a_iResStatus);
			m_bPostMessage 		= a_bPostMessage;
			m_bManual 			= a_bManual;
			m_iCloudPrjPtr 		= a_iCloudPrjPtr;
			m_sResponse			= "";
		}
		public enumRequest m_eRequest;
		public String m_sParamPacket;
		public String m_sPassword;
		public enumResStatus m_eResStatus;
		public boolean m_bPostMessage;
		public boolean m_bManual;
		public long m_iCloudPrjPtr;
		public String m_sResponse;
	}

	
	/**
	 * File vector of requests
	 */
	private ArrayList<TRequest> m_vRequests = new ArrayList<TRequest>();
	
	/**
	 * Fair semaphore starting at zero: it holds one permit for each queued request, so the worker
	 * blocks while the queue is empty.
	 */
	private java.util.concurrent.Semaphore m_Semaphor;
	private java.lang.Object m_SyncEvent;
	/**
	 * Set by NotifyResponse and cleared by pauseMainThread, both under m_SyncEvent, so a waiter
	 * returns once for each event-mode response.
	 */
	private boolean m_bResponseReady = false;

	/**
	 * Stays zero until OpenSession succeeds; only positive values count as an open session.
	 */
	private long m_iSessionId;
	
	private int m_iDevId;
	private int m_iNetworkId;
	private String m_sPhysDevId;
	private String m_sPassword;
	
	/**
	 * Increased once per dequeued request in run and reset to 1 when a session opens, so the first
	 * request on a new session goes out with id 1.
	 */
	private int m_iMsgId;
	
	private boolean m_bShutdown	= false;		
	private boolean m_bRequestInProcess	= false;	
	
	public JHttpConnThread(String a_sPhysDevId, int a_iDevId, int a_iNetworkId, String a_sPassword){
		m_Semaphor 	= new Semaphore(0, true);
		setParams(a_sPhysDevId, a_iDevId, a_iNetworkId, a_sPassword);
		m_SyncEvent	= new Object();
	}
	
	public boolean isRequestInProcess(){
		return m_bRequestInProcess;
	}
	
	/**
	 * The permit is released after the add, so the worker never wakes before the item it will
	 * dequeue is in the list.
	 */
	public void addRequest(TRequest a_Request){
		synchronized (m_vRequests) {
			m_vRequests.add(a_Request);
			m_Semaphor.release();
		}
	}
	
	public synchronized void setParams(String a_sPhysDevId, int a_iDevId, int a_iNetworkId, String a_sPassword){
		m_sPhysDevId	= a_sPhysDevId;
		m_iDevId 		= a_iDevId;
		m_iNetworkId	= a_iNetworkId;
		m_sPassword		= a_sPassword;
	}

	public void shutdown(){
		m_bShutdown = true;
	}
	
	/**
	 * Blocks the caller until the worker has delivered a response with m_bPostMessage false; then
	 * it clears the flag so the next call waits for the next response.
	 */
	public void pauseMainThread(){
		synchronized (m_SyncEvent) {
			try {
				while(!m_bResponseReady){
					m_SyncEvent.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_bResponseReady = false;
		}
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName("CloudHTTPConn");
		// m_bShutdown is also checked after each permit is acquired, so shutting down takes effect
		// the next time the worker wakes.
		while(!m_bShutdown){
			final TRequest rRequest = GetNextRequest();
			if(rRequest != null){
				m_iMsgId++;
				ProcessRequest(rRequest);
			}
		}
	}
	
	/**
	 * Each loop takes one permit and then takes the head of the list, giving first-in, first-out
	 * order; if the list is empty it waits for another permit.
	 */
	private TRequest GetNextRequest(){
		while(true){			
			try {
				m_Semaphor.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(m_bShutdown){
				return null;
			}
			synchronized (m_vRequests) {
				if(!m_vRequests.isEmpty()){
					final TRequest request = m_vRequests.get(0);
					m_vRequests.remove(0);
					return request;
				}
			}
		}
	}	

	/**
	 * m_bRequestInProcess is true only while one request is being handled, from connection check
	 * to notification.
	 */
	private boolean ProcessRequest(TRequest a_rRequest){
		m_bRequestInProcess = true;
		boolean bValid = StartInternetConn();
		if(bValid){
			DoProcessRequest(a_rRequest);
		} else {
			// notify error and terminate
			SetResponseType(a_rRequest, false);
			NotifyResponse(a_rRequest);
		}
		m_bRequestInProcess = false;
		return bValid;
	}
	
	
	/**
	 * Gives a request at most one extra try. With no session it opens one first; if a session
	 * already existed and the server answers with the session error, it reopens and sends again.
	 * bSessionOpened stops a second reopen when the session was just created. Example: a stored
	 * session expires, eListPrj returns "0;4", OpenSession gets a new id, and the request is sent
	 * once more.
	 */
	private boolean DoProcessRequest(TRequest a_rRequest){
		boolean bConnValid = true;
		boolean bSessionOpened	= false;
		// open session if not opened
		if(m_iSessionId <= 0 && IsSessionRequired(a_rRequest)){
			bSessionOpened 	= true;
			bConnValid 	= OpenSession(a_rRequest);
		}
		// Skips sending when the request needs a session but the handshake left m_iSessionId at
		// zero.
		if(bConnValid && (m_iSessionId > 0 || !IsSessionRequired(a_rRequest))){
			bConnValid = ExecuteRequest(a_rRequest);
			if(bConnValid && !bSessionOpened && a_rRequest.m_sResponse.equals(RESPONSE_ERR_SESSION)){
				// try to open the session
				bConnValid = OpenSession(a_rRequest);
				if(bConnValid && m_iSessionId > 0){
					bConnValid = ExecuteRequest(a_rRequest);
				}
			}
		}
		SetResponseType(a_rRequest, bConnValid);
		NotifyResponse(a_rRequest);
		
		return bConnValid;
	}	
	
	private boolean IsSessionRequired(TRequest a_rRequest){
		final enumRequest eRequest = a_rRequest.m_eRequest;
		if(	eRequest == enumRequest.eRegister			||
			eRequest == enumRequest.eCheckUserAccount	||
			eRequest == enumRequest.eCreateUserAccount	){
			return false;
		}
		return true;
	}
	
	/**
	 * Step 1 sends time;1;device;network;physical id;password;check block. The decrypted reply is
	 * split at the first ';': type "1" carries the session id, and type "2" carries a server time.
	 * The server time is appended to a second packet with message id 2, and that reply must again
	 * be type "1". Example: reply "1;42" stores session 42 and resets the message counter to 1.
	 */
	private boolean OpenSession(TRequest a_rRequest){

		// prepare the params
		int iMsgId	= SESSION_STEP1;
		long dCurrTime	= System.currentTimeMillis();
		String sParamPacket	= dCurrTime + ";" + iMsgId + ";" + m_iDevId + ";" + m_iNetworkId + ";" + m_sPhysDevId + ";" + m_sPassword + ";" + CHECK_BLOCK;
		
		// execute request
		JHttpConnManager.TResponse rSessionResponse = DoExecuteRequest(OPENSESSION, 0, 0, sParamPacket);
		
		String sSessionId	= "";
		// An empty reply counts as a connection failure and leaves the stored session unchanged.
		if(rSessionResponse.m_iSize > 0){
			char sResponse[] = new char[rSessionResponse.m_iSize];
			for (int i = 0; i < rSessionResponse.m_iSize; i++) {
				// Only the first m_iSize elements are used; each is cast to char one by one.
				sResponse[i] = (char)rSessionResponse.m_sContent[i];
			}
			String s = String.copyValueOf(sResponse);
			a_rRequest.m_sResponse = NativeLibGmw2dtgn.FHttpConnCrypt_Decrypt(rSessionResponse.m_iSize, s, true);
			
			// parse response
			int iIndex 	= a_rRequest.m_sResponse.indexOf(";");
			if(iIndex < 0){
				return false;
			}
			String sType	= a_rRequest.m_sResponse.substring(0, iIndex);
			if(sType.equals(SESSION_RESPONSE1)){
				sSessionId	= a_rRequest.m_sResponse.substring(iIndex + 1);
			}
			else if(sType.equals(SESSION_RESPONSE2)){
				
				// execute step2
				iMsgId		= SESSION_STEP2;
				
				String sServerTime 	= a_rRequest.m_sResponse.substring(iIndex + 1);

				sParamPacket 	= dCurrTime + ";" + iMsgId + ";" + m_iDevId + ";" + m_iNetworkId + ";" + m_sPhysDevId + ";" + m_sPassword + ";" + CHECK_BLOCK + ";" + sServerTime;
				rSessionResponse 	= DoExecuteRequest(OPENSESSION, 0, 0, sParamPacket);
				if(rSessionResponse.m_iSize <= 0){
					return false;
				}
				sResponse 			= new char[rSessionResponse.m_iSize];
				for (int i = 0; i < rSessionResponse.m_iSize; i++) {
					sResponse[i] = (char)rSessionResponse.m_sContent[i];
				}
				s = String.copyValueOf(sResponse);
				a_rRequest.m_sResponse = NativeLibGmw2dtgn.FHttpConnCrypt_Decrypt(rSessionResponse.m_iSize, s, true);
				
				iIndex 	= a_rRequest.m_sResponse.indexOf(";");
				if(iIndex < 0){
					return false;
				}
				sType 	= a_rRequest.m_sResponse.substring(0, iIndex);
				if(sType.equals(SESSION_RESPONSE1)){
					sSessionId	= a_rRequest.m_sResponse.substring(iIndex + 1);
				}
			}
			else{
				// unknown response
				return false;
			}
			
			// check session id
			long iSessionId = 0;
			// If step 2 does not answer with type "1", sSessionId stays empty; parsing then
			// throws, the id stays 0 and the method returns false.
			try {
				iSessionId = Long.parseLong(sSessionId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				System.out.println("SessionId: " + sSessionId);
			}
			if(iSessionId <= 0){
				return false;
			}
			m_iSessionId	= iSessionId;
			m_iMsgId		= 1;
			
			return true;
		}
		else{
			return false;
		}
		
	}

	
	/**
	 * Returns true only when the server sent a non-empty body. Unlike the session replies, that
	 * body is stored as raw characters without decryption.
	 */
	private boolean ExecuteRequest(TRequest a_rRequest){
		
		boolean bConnValid = false;
		
		String sPage = GetPage(a_rRequest.m_eRequest);
		if(!sPage.isEmpty()){
			long iSessionId = m_iSessionId;
			int iMsgId = m_iMsgId;
			// Requests that need no session go out with zero id and counter, so DoExecuteRequest
			// encrypts the packet without the session prefix.
			if(!IsSessionRequired(a_rRequest)){
				iSessionId	= 0;
				iMsgId		= 0;
			}

			// crypt password
			if(a_rRequest.m_eRequest == enumRequest.eRegister){
				a_rRequest.m_sPassword = NativeLibGmw2dtgn.FHttpConnCrypt_Encrypt(a_rRequest.m_sPassword, false);
				a_rRequest.m_sParamPacket += a_rRequest.m_sPassword;
			}
			
			// execute request
			JHttpConnManager.TResponse rResponse = DoExecuteRequest(sPage, iSessionId, iMsgId, a_rRequest.m_sParamPacket);
			
			if(rResponse.m_iSize > 0){
				bConnValid = true;
			}
			else{
				bConnValid = false;
			}
			
			if(bConnValid){
				char sResponse[] = new char[rResponse.m_iSize];
				for (int i = 0; i < rResponse.m_iSize; i++) {
					sResponse[i] = (char)rResponse.m_sContent[i];
				}
				a_rRequest.m_sResponse = String.copyValueOf(sResponse);			
				return bConnValid;
			}
		}
		
		return bConnValid;

	}
	
	/**
	 * Adds "sessionId;msgId;" before the packet only when both are positive, then encrypts
	 * everything and posts it as the "packet" field. Example: session 42, message 3, packet "abc"
	 * encrypts "42;3;abc".
	 */
	private JHttpConnManager.TResponse DoExecuteRequest(String a_sPage, long a_iSessionId, int a_iMsgId, String a_sParamPacket){
		
		String sCodedPacket	= "";
		
		// check session
		if(a_iSessionId > 0 && a_iMsgId > 0){
			String sTempPlainText = a_iSessionId + ";" + a_iMsgId + ";" + a_sParamPacket;
			sCodedPacket = NativeLibGmw2dtgn.FHttpConnCrypt_Encrypt(sTempPlainText, true);
		}
		else{
			sCodedPacket = NativeLibGmw2dtgn.FHttpConnCrypt_Encrypt(a_sParamPacket, true);
		}
		
		String sUrl = ADDRESS + "/" + a_sPage + "?";
		int iTimeOut = 10000;
		// set 60 secs of timeout for big commit requests and for project updates
		if( (a_sPage == COMMITPRJ && sCodedPacket.length() > PACKET_SIZE_BIG) || a_sPage == UPDATEPRJ ){
			iTimeOut = 60000;
		}
		JHttpConnManager rManager = new JHttpConnManager();
		return rManager.ExecuteHttpRequest(true, sUrl, "packet", sCodedPacket, iTimeOut);
	}

	/**
	 * In event mode, the native call and the wake-up happen under m_SyncEvent, so a waiter in
	 * pauseMainThread sees the response set before it returns. In post mode no one is woken and
	 * m_bManual is passed on instead of the password.
	 */
	private void NotifyResponse(TRequest a_rRequest){
		// notify the JEE GUI
		if(!a_rRequest.m_bPostMessage){
			// use event mechanism
			synchronized (m_SyncEvent) {
				NativeLibGmw2dtgn.CCloudManager_SetResponse(a_rRequest.m_eRequest.m_iValue, a_rRequest.m_sResponse, a_rRequest.m_sPassword, a_rRequest.m_eResStatus.m_iValue, a_rRequest.m_iCloudPrjPtr);
				m_bResponseReady = true;
				m_SyncEvent.notify();
			}
		}
		else{
			// use post message to GUI thread
			NativeLibGmw2dtgn.CCloudManager_OnResponseReceived(a_rRequest.m_eRequest.m_iValue, a_rRequest.m_sResponse, a_rRequest.m_eResStatus.m_iValue, a_rRequest.m_bManual, a_rRequest.m_iCloudPrjPtr);
		}
	}
	
	
	/**
	 * Any request without a mapped page gives an empty string, which ExecuteRequest treats as not
	 * sent.
	 */
	private String GetPage(enumRequest a_eRequest){
		String sPage	= "";
		switch (a_eRequest) {
		case eCheckUserAccount:
			sPage = CHECKUSERACCOUNT;
			break;
		case eCreateUserAccount:
			sPage = CREATEUSERACCOUNT;
			break;
		case eRegister:
			sPage = REGISTER;
			break;
		case eListDevices:
			sPage = LISTDEVICES;
			break;
		case eCreatePrj:
			sPage = CREATEPRJ;
			break;
		case eListPrj:
			sPage = LISTPRJ;
			break;
		case eDelPrj:
			sPage = DELPRJ;
			break;
		case eRestorePrj:
			sPage = RESTOREPRJ;
			break;
		case eUpdatePrj:
			sPage = UPDATEPRJ;
			break;
		case eCommitPrj:
			sPage = COMMITPRJ;
			break;
		case eStatusPrj:
			sPage = STATUSPRJ;
			break;
		case eSendChat:
			sPage = SENDCHAT;
			break;
		default:
			break;
		}
		return sPage;
	}	
	
	
	/**
	 * Exact matches on the server's error strings take priority, and connection failure is only
	 * reported when the body matched none of them. Example: "0;5" gives eErrAuth even if
	 * bConnValid is false, and an empty body with a failed connection gives eErrConnect. Any other
	 * body means eOkResp.
	 */
	private void SetResponseType(TRequest a_rRequest, boolean a_bConnValid){
		final String sResponse = a_rRequest.m_sResponse;
		enumResStatus eResStatus = enumResStatus.eOkResp;
		if(sResponse.equals(RESPONSE_ERR_GEN)){
			eResStatus	= enumResStatus.eErrGen;
		}
		else if(sResponse.equals(RESPONSE_ERR_VER_UPDATE)){
			eResStatus	= enumResStatus.eErrVerUpdate;
		}
		else if(sResponse.equals(RESPONSE_ERR_VER_ASSIST)){
			eResStatus	= enumResStatus.eErrVerAssist;
		}
		else if(sResponse.equals(RESPONSE_ERR_PARAMS)){
			eResStatus	= enumResStatus.eErrParams;
		}
		else if(sResponse.equals(RESPONSE_ERR_SESSION)){
			eResStatus	= enumResStatus.eErrSession;
		}
		else if(sResponse.equals(RESPONSE_ERR_AUTH)){
			eResStatus	= enumResStatus.eErrAuth;
		}
		else if(sResponse.equals(RESPONSE_ERR_DEVICE)){
			eResStatus	= enumResStatus.eErrDevice;
		}
		else if(sResponse.equals(RESPONSE_ERR_CLOUDDISABLED)){
			eResStatus	= enumResStatus.eCloudDisabled;
		}
		else if(!a_bConnValid){
			eResStatus	= enumResStatus.eErrConnect;
		}
		a_rRequest.m_eResStatus = eResStatus;
	}
	
	/**
	 * Always reports that a connection is available.
	 */
	private boolean StartInternetConn() {
		return true;
	}	


}
