/*
 * Connects an activity to two app services, an HTTP connection service and a memory manager,
 * through one shared ServiceConnection. On connect, it adds a weak reference to itself as a target
 * on each service's handler, and it removes that target when the service disconnects or detaches.
 * While the activity is resumed it is registered with the application-wide message handler, so it
 * receives cloud results and turns them into localized messages posted to the UI thread. It also
 * runs cloud registration: a native account check, account creation through a separate activity,
 * then a password prompt that passes the password to the native register call.
 */
package lannebex.mercurio.basesupport;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import lannebex.mercurio.main.JDlgNomiDupMain;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

import java.lang.ref.WeakReference;

public abstract class JMsgHandlerActivity extends JSpeechListenerActivity {

	/**
	 * One connection object serves both bindService calls, so each callback tells the services
	 * apart by comparing the component's class name with the two constants below.
	 */
	private ServiceConnection mCloudConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			String l_sClassName = className.getClassName();

			if (l_sClassName.equals(MM_COMPONENT_NAME))
			{
				// Instance of BTMMToActivityBinder class to allow binding to
				// memory manager
				JMemoryManagerService.BTMMToActivityBinder binderMM = (JMemoryManagerService.BTMMToActivityBinder) service;
				m_MMWeakService = new WeakReference<JMemoryManagerService>(binderMM.getService());
				// The handler is given the same weak target instance that is later passed to
				// removeTarget, so removal can match the entry that was added here.
				m_MMWeakService.get().getHandler().addTarget(m_CloudmyWeakTarget);

				setBoundMMService(true);
			}

			if (l_sClassName.equals(CLOUD_COMPONENT_NAME))
			{
				// Instance of HttpToActivityBinder class to allow binding to
				// httpconnection service
				JHttpConnService.HttpToActivityBinder binder = (JHttpConnService.HttpToActivityBinder) service;
				m_CloudmyWeakService = new WeakReference<JHttpConnService>(binder.getService());
				m_CloudmyWeakService.get().getHandler().addTarget(m_CloudmyWeakTarget);

				setBoundCloudService(true);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			String l_sClassName = className.getClassName();

			// The bound flag keeps a second disconnect, or one that follows detachFromServices,
			// from removing the target again.
			if ( l_sClassName.equals(MM_COMPONENT_NAME) && isBoundedMMService() )
			{
				m_MMWeakService.get().getHandler().removeTarget(m_CloudmyWeakTarget);
				setBoundMMService(false);
			}

			if ( l_sClassName.equals(CLOUD_COMPONENT_NAME) && isBoundedCloudService() )
			{
				m_CloudmyWeakService.get().getHandler().removeTarget(m_CloudmyWeakTarget);
				setBoundCloudService(false);
			}

		}
	};
	
	public void setBoundCloudService(boolean a_bBound)
	{
		m_bBoundCloudService = a_bBound;
	}

	public void setBoundMMService(boolean a_bBound)
	{
		m_bBoundMMService = a_bBound;
	}
	
	/**
	 * These must equal the fully qualified class names of the bound services, because
	 * onServiceConnected and onServiceDisconnected match on ComponentName.getClassName().
	 */
	public static final String CLOUD_COMPONENT_NAME = "lannebex.mercurio.basesupport.JHttpConnService";
	public static final String MM_COMPONENT_NAME = "lannebex.mercurio.basesupport.JMemoryManagerService";
 
	/**
	 * Request codes passed to startActivityForResult; onActivityResult only acts on
	 * ACTIVITY_REQ_CREATEACCOUNT.
	 */
	static final int ACTIVITY_REQ_CREATEACCOUNT = 141;
	static final int ACTIVITY_REQ_NOMIDUP = 142;

	/**
	 * The OK button of the force-register dialog leads on to the password prompt, so both branches
	 * of register() end at requestPassword().
	 */
	DialogInterface.OnClickListener OnClickForceRegisterOk = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface a_pDialog, int which) {
			requestPassword();
		}
	};
	
	/**
	 * Return codes of CCloudManager_CheckUserAccount as handled by manageUserAccount.
	 */
	private static final int ACCOUNT_ERROR = 0;
	private static final int ACCOUNT_NOTVALID = 1;
	private static final int ACCOUNT_VALID = 2;

	/**
	 * Weak target handed to the service handlers, so a service that outlives this activity holds
	 * no strong reference to it.
	 */
	private WeakReference<JMsgHandlerActivity> m_CloudmyWeakTarget = new WeakReference<JMsgHandlerActivity>(this);

	protected WeakReference<JHttpConnService> m_CloudmyWeakService = null;
	protected WeakReference<JMemoryManagerService> m_MMWeakService = null;
	/**
	 * Decided once per instance, at field initialization, from a native device check; onCreate
	 * reads it.
	 */
	protected boolean m_bFullScreen = NativeLibGdk2supp.PalmDevice_IsMoverio();
	private boolean m_bBoundMMService = false;
	private boolean m_bBoundCloudService = false;

	protected JMsgHandlerActivity() {
		super();
	}

	public boolean isBoundedCloudService() {
		return m_bBoundCloudService;
	}

	public boolean isBoundedMMService() {
		return m_bBoundMMService;
	}

	@Override
	protected void attachToServices() {
		// Binding starts two asynchronous connections; the bound flags stay false until
		// onServiceConnected runs for each one.
		super.attachToServices();
		// Attaching to cloud service
		Intent intent = new Intent(JMsgHandlerActivity.this, JHttpConnService.class);
		bindService(intent, mCloudConnection, Context.BIND_AUTO_CREATE);
		Intent intentMM = new Intent(JMsgHandlerActivity.this, JMemoryManagerService.class);
		bindService(intentMM, mCloudConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void detachFromServices() {
		super.detachFromServices();
		// Targets are removed and flags cleared before the single unbindService call on the shared
		// connection.
		if (isBoundedMMService())
		{
			if (m_MMWeakService != null) {
				m_MMWeakService.get().getHandler().removeTarget(m_CloudmyWeakTarget);
			}
			setBoundMMService(false);
		}
		if (isBoundedCloudService())
		{
			if (m_CloudmyWeakService != null) {
				m_CloudmyWeakService.get().getHandler().removeTarget(m_CloudmyWeakTarget);
			}
			setBoundCloudService(false);
		}
		unbindService(mCloudConnection);
	}

	/**
	 * Does nothing while the cloud service is not bound; otherwise it starts or stops the
	 * service's notification.
	 */
	protected void setHttpServiceForeground(boolean a_bForeground) {
		if (isBoundedCloudService()) {
			if (m_CloudmyWeakService != null) {
				if (a_bForeground)
					m_CloudmyWeakService.get().startServiceNotification();
				else
					m_CloudmyWeakService.get().stopServiceNotification();
			}
		}
	}

	/**
	 * The handler is looked up on each call and may be null, in which case registration is
	 * skipped.
	 */
	private void registerToMsgHandler() {
		MercurioApplication rApp = (MercurioApplication) getApplication();
		JMsgHandlerAbstract rMsgHandler = rApp.getMsgHandler();
		if (rMsgHandler != null) {
			rMsgHandler.register(this);
		}
	}

	private void unregisterToMsgHandler() {
		MercurioApplication rApp = (MercurioApplication) getApplication();
		JMsgHandlerAbstract rMsgHandler = rApp.getMsgHandler();
		if (rMsgHandler != null) {
			rMsgHandler.unregister(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag is set after super.onCreate, because the window attributes are read from the
		// window at that point.
		if (m_bFullScreen) {
			// Window has been created. Now set the device-specific full-screen flag.
			Window rWindow = this.getWindow();
			WindowManager.LayoutParams winParams = rWindow.getAttributes();
			winParams.flags |= 0x80000000;
			rWindow.setAttributes(winParams);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with onPause, so the activity is registered with the message
		// handler only while it is in the foreground.
		registerToMsgHandler();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterToMsgHandler();
	}

	public void ShowMessage(String a_sMesssage) {
		// Posting to the UI thread lets the handle/show methods below be called from non-UI
		// threads.
		runOnUiThread(new CloudMsgRunnable(this, a_sMesssage));
	}

	/***
	 * Cloud Functions
	 ***/

	public void handleErrResponse( int a_iRequest, int a_iResStatus )
	{
		// Two lookups build the text: one string for the request kind and one for the result
		// status. For example, eListPrj with eErrAuth shows the cloud title, a newline, then the
		// listprj and auth strings joined directly with no separator.
		JHttpConnThread.enumRequest eRequest = JHttpConnThread.enumRequest.ValtoEnum(a_iRequest);
		String sErrMsg1;
		String sErrMsg2;
		switch( eRequest )
		{
		case eCheckUserAccount:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_checkUserAccount);
			break;
		case eCreateUserAccount:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_createUserAccount);
			break;
		case eRegister:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_register);
			break;
		case eListDevices:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_listdevices);
			break;
		case eCreatePrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_createprj);
			break;
		case eListPrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_listprj);
			break;
		case eDelPrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_delprj);
			break;
		case eRestorePrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_restoreprj);
			break;
		case eUpdatePrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_updateprj);
			break;
		case eCommitPrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_commitprj);
			break;
		case eStatusPrj:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_statusprj);
			break;
		case eSendChat:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_sendchat);
			break;
		// An unmapped request throws IllegalArgumentException with the unknown-request text, and
		// no message is shown.
		default:
			sErrMsg1 = getResources().getString(R.string.cloudactivity_reqerr_unknown);
			throw new IllegalArgumentException(sErrMsg1);
		}
		JHttpConnThread.enumResStatus eResStatus = JHttpConnThread.enumResStatus.ValtoEnum(a_iResStatus);
		switch ( eResStatus )
		{
		case eInProcess:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_inprocess);
			break;
		// Even eOkResp is shown as an error here, using its own "local" string.
		case eOkResp:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_local);
			break;
		case eErrConnect:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_connect);
			break;
		case eErrGen:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_gen);
			break;
		case eErrVerUpdate:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_verupdate);
			break;
		case eErrVerAssist:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_verassist);
			break;
		case eErrParams:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_params);
			break;
		case eErrSession:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_session);
			break;
		case eErrAuth:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_auth);
			break;
		case eErrDevice:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_device);
			break;
		case eCloudDisabled:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_clouddisabled);
			break;
		// As above, an unmapped status throws before anything is shown.
		default:
			sErrMsg2 = getResources().getString(R.string.cloudactivity_resperr_unknwon);
			throw new IllegalArgumentException(sErrMsg2);
	    }
		String sErrMsg0 = getResources().getString(R.string.cloudactivity_cloud);
		ShowMessage(sErrMsg0 + "\n" + sErrMsg1 + sErrMsg2);
	}

	
	/**
	 * When a_bUpdated is true, only the "updated" text is shown and all counts are ignored.
	 * Otherwise each count above zero adds a line with the count and its singular or plural label.
	 */
	public void handleUpdateResponse( boolean a_bUpdated, int a_iNumJobs, int a_iNumSta, int a_iNumCelPnts,
			int a_iNumGpsBases, int a_iNumGpsPnts, int a_iNumGrpCn, int a_iNumPntCn, int a_iNumOriPnts )
	{
		String sTit = getResources().getString(R.string.cloudactivity_cloud);
		if ( a_bUpdated )
		{
			String sMsg = getResources().getString(R.string.cloudactivity_update_updated);
			ShowMessage(sTit + "\n" + sMsg);
		}
		else
		{
			int i;
			String sMsg = getResources().getString(R.string.cloudactivity_update_done);
			String sStr;
			// Zero or negative counts add no line. Example: jobs=1 and sta=3 give the "done" text,
			// then "1" with the singular job label, then "3" with the plural station label.
			if ( a_iNumJobs > 0 )
			{
				i = ( a_iNumJobs==1 ? R.string.cloudactivity_update_job : R.string.cloudactivity_update_job_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumJobs + " " + sStr;
			}
			if ( a_iNumSta > 0 )
			{
				i = ( a_iNumSta==1 ? R.string.cloudactivity_update_sta : R.string.cloudactivity_update_sta_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumSta + " " + sStr;
			}
			if ( a_iNumCelPnts > 0 )
			{
				i = ( a_iNumCelPnts==1 ? R.string.cloudactivity_update_celpnt : R.string.cloudactivity_update_celpnt_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumCelPnts + " " + sStr;
			}
			if ( a_iNumGpsBases > 0 )
			{
				i = ( a_iNumGpsBases==1 ? R.string.cloudactivity_update_gpsbase : R.string.cloudactivity_update_gpsbase_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumGpsBases + " " + sStr;
			}
			if ( a_iNumGpsPnts > 0 )
			{
				i = ( a_iNumGpsPnts==1 ? R.string.cloudactivity_update_gpspnt : R.string.cloudactivity_update_gpspnt_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumGpsPnts + " " + sStr;
			}
			if ( a_iNumGrpCn > 0 )
			{
				i = ( a_iNumGrpCn==1 ? R.string.cloudactivity_update_grpcn : R.string.cloudactivity_update_grpcn_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumGrpCn + " " + sStr;
			}
			if ( a_iNumPntCn > 0 )
			{
				i = ( a_iNumPntCn==1 ? R.string.cloudactivity_update_pntcn : R.string.cloudactivity_update_pntcn_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumPntCn + " " + sStr;
			}
			if ( a_iNumOriPnts > 0 )
			{
				i = ( a_iNumOriPnts==1 ? R.string.cloudactivity_update_oripnt : R.string.cloudactivity_update_oripnt_multi );
				sStr = getResources().getString(i);
				sMsg = sMsg + "\n" + a_iNumOriPnts + " " + sStr;
			}

			// A blank line separates the title from the summary, unlike the single newline used
			// elsewhere.
			ShowMessage(sTit + "\n\n" + sMsg);
		}
	}

	public void showCommitSuccess()
	{
		String sTit = getResources().getString(R.string.cloudactivity_cloud);
		String sMsg = getResources().getString(R.string.cloudactivity_commit_ok);
		ShowMessage(sTit + "\n" + sMsg);
	}

	public void showRegisterSuccess()
	{
		String sTit = getResources().getString(R.string.cloudactivity_cloud);
		String sMsg = getResources().getString(R.string.cloudactivity_register_registered);
		ShowMessage(sTit + "\n" + sMsg);	
	}
	
	public void toCloudSuccess()
	{
		String sTit = getResources().getString(R.string.cloudactivity_cloud);
		String sMsg = getResources().getString(R.string.cloudactivity_tocloudsuccess);
		ShowMessage(sTit + "\n" + sMsg);
	}

	/*
	 * Avvio della finestra Dlg per gli Operatori di Nomi e Duplicati
	 */
	public void onNomiDupInterfaceEsegui(double a_dMedX, double a_dMedY,
			double a_dMedZ) {
		// The three coordinates travel as double extras under the keys "dMedX", "dMedY" and
		// "dMedZ"; the result arrives under ACTIVITY_REQ_NOMIDUP and is only passed on to super
		// here.
		Intent DlgNomiDupMain = new Intent(this, JDlgNomiDupMain.class);
		DlgNomiDupMain.putExtra("dMedX", a_dMedX);
		DlgNomiDupMain.putExtra("dMedY", a_dMedY);
		DlgNomiDupMain.putExtra("dMedZ", a_dMedZ);
		startActivityForResult(DlgNomiDupMain, ACTIVITY_REQ_NOMIDUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ( data != null )
		{
			// Account data is used only for the create-account request with RESULT_OK and non-null
			// data. The extras "iEmail" and "iPassword" are read and may be null if the other
			// activity omitted them.
			if (requestCode == ACTIVITY_REQ_CREATEACCOUNT ) {
				if ( resultCode == RESULT_OK)
				{
					String sEmail = data.getStringExtra("iEmail");
					String sPassword = data.getStringExtra("iPassword");
					doCreateUserAccount(sEmail,sPassword);
				}
			}
		}
		// Called for every result, so superclasses still see the request codes that this class
		// does not handle.
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void cloudRegister()
	{
		// Registration goes ahead at once only for an already valid account; when the account is
		// being created, registration happens later from doCreateUserAccount.
		if ( manageUserAccount() )
			register();
	}
	
	private boolean manageUserAccount()
	{
		boolean bValid = false;
		// checking if user account already exists...
		int iRes = NativeLibGmw2dtgn.CCloudManager_CheckUserAccount();
		switch ( iRes )
		{
		// Account creation runs in another activity, so bValid stays false and the caller must not
		// register yet. ACCOUNT_ERROR and any unlisted code also return false.
		case ACCOUNT_NOTVALID: createUserAccount(); break;
		case ACCOUNT_VALID: bValid = true; break;
		case ACCOUNT_ERROR: break;
		}
		return bValid;
	}
	
	private void doCreateUserAccount(String a_sEmail, String a_sPassword )
	{
		// Both strings must be non-null, because isEmpty is called on them; an empty email or
		// password skips creation and registration.
		if ( ! a_sEmail.isEmpty() && ! a_sPassword.isEmpty() )
		{
			// The same password entered for the new account is used to register, so no password
			// prompt follows.
			if ( NativeLibGmw2dtgn.CCloudManager_CreateUserAccount(a_sEmail,a_sPassword) )
				doRegister( a_sPassword );
		}
	}

	private void register()
	{
		// If a device id is already set, the user first confirms a forced registration; either way
		// the password is asked for next.
		if (NativeLibGmw2dtgn.CCloudManager_IsDevIdSet())
			forceRegister();
		else
			requestPassword();		
	}
	
	/**
	 * An empty password is ignored silently; no message is shown.
	 */
	private static void doRegister( String a_sPassword )
	{
		if ( ! a_sPassword.isEmpty() )
			NativeLibGmw2dtgn.CCloudManager_Register(a_sPassword);
	}
	
	private void createUserAccount()
	{
		// create user account by activity
		Intent intent = new Intent(this,JDlgCloudCreateAccount.class);
		// The result comes back through onActivityResult under ACTIVITY_REQ_CREATEACCOUNT.
		startActivityForResult(intent, ACTIVITY_REQ_CREATEACCOUNT );		
	}

	private void forceRegister()
	{
		// dialog creating
		AlertDialog.Builder rDlgAlert = new AlertDialog.Builder(this);
		// dialog setting
		rDlgAlert.setTitle(R.string.AlertMsgCloud_title);
		rDlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
		// There is no negative button; dismissing the dialog any other way skips the password
		// prompt.
		rDlgAlert.setPositiveButton(android.R.string.ok, OnClickForceRegisterOk);
		rDlgAlert.setMessage(R.string.AlertMsgCloudForceRegister);
		// displaying the dialog
		rDlgAlert.create().show();		
	}
	
	private void requestPassword()
	{
		AlertDialog.Builder rDlgAlert = new AlertDialog.Builder(this);
		rDlgAlert.setTitle(R.string.AlertMsgCloud_title);
		rDlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
		rDlgAlert.setMessage(R.string.AlertMsgCloudRequestPassword);

		// Set an EditText view to get user input 
		final EditText input = new EditText(JMsgHandlerActivity.this);
		rDlgAlert.setView(input);

		rDlgAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String sPassword = input.getText().toString();
				// Cancelling or dismissing the dialog never reaches this, so no registration is
				// attempted.
				doRegister( sPassword );
			}
		});		
		rDlgAlert.create().show();
	}
	
}
