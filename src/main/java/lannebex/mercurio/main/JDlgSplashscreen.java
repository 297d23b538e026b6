/*
 * Runs the startup gate for the app: it rejects unsupported device settings, checks sensor
 * readiness, gets runtime permissions, runs native initialization off the main thread, and then
 * asks native code for the licence key status. checkUserKeys turns that status into the next step.
 * It may go on to the main activity after a five-second delayed message or a background tap, show
 * a blocking error, or ask for an activation code. The code can be typed into five fields or
 * fetched over HTTPS: the product key is split into five parts and sent with a code returned by
 * JDlgCodeGeotop. Child activities report back through request codes 100 (fetched code), 101
 * (sensor check) and 102 (activation wizard). The last two both lead back to checkUserKeys.
 * keyStatus, appLaunched and the handler's activity reference are shared between the timer, the
 * click listeners and the key check.
 */
package lannebex.mercurio.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.CloudHttp;
import lannebex.mercurio.basesupport.JDlgCheckAvailFunc;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class JDlgSplashscreen extends ActionBarActivity {

	/**
	 * Holds the same ten permissions that checkPermissionsAndInit tests one by one. If any one is
	 * missing, the whole list is requested together under request code 1.
	 */
	private static String[] requiredPermissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.MODIFY_AUDIO_SETTINGS, } ;
	
	protected TextView initText;
	protected EditText pcCodeField;
	/**
	 * The five activation-code fields. confirmListener joins them in order 1 to 5 with no
	 * separator, and registerDevice fills them from a fetched reply.
	 */
	protected EditText activationCode1;
	protected EditText activationCode2;
	protected EditText activationCode3;
	protected EditText activationCode4;
	protected EditText activationCode5;
	
	private RelativeLayout splashBackground;
	private LinearLayout splashFrame;
	private MessageHandler messageHandler = null;
	/**
	 * Holds the last result of NativeLibGdk2supp.CheckKeysUtente, or 0 before the first check.
	 * backgroundClickListener uses it to decide whether a tap proceeds, does nothing or finishes.
	 */
	private int keyStatus;
	/**
	 * Created in CodeFetchTask.onPreExecute and dismissed only after registerDevice has handled
	 * the reply.
	 */
	private CancelableProgressDialog waitDialog;

	/**
	 * The handler is built here so it exists before onCreate. It holds the activity only through a
	 * WeakReference, so a pending delayed message does not keep a finished activity alive.
	 * geotopCode starts empty, which makes submitKeyParts return early until request 100 supplies
	 * a value.
	 */
	public JDlgSplashscreen()
	{
		messageHandler  = new MessageHandler();
		messageHandler.setActivity(new WeakReference<>(this));
		this.geotopCode = "";
		this.pendingCode = "";
		this.exitMsgId = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (appLaunched) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
    		return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
            if (appLaunched) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
            return true;

	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("Mercurio", "[JDlgSplashscreen] OnCreate (start)");

		setContentView(R.layout.mer_activity_mercurio_splashscreen);
		// Reset so that a background tap before the first key check falls into the default branch
		// and finishes.
		keyStatus = 0;
		splashBackground = (RelativeLayout) findViewById(R.id.SplashBkgnd);
		splashFrame = (LinearLayout) findViewById(R.id.SplashFrame);
		initText = (TextView) findViewById(R.id.SplashScreenTxtView_Init);
		pcCodeField = (EditText) findViewById(R.id.SplashScreenEdtTxt_PC);
		activationCode1 = (EditText) findViewById(R.id.SplashScreenEdtTxt_AC1);
		activationCode2 = (EditText) findViewById(R.id.SplashScreenEdtTxt_AC2);
		activationCode3 = (EditText) findViewById(R.id.SplashScreenEdtTxt_AC3);
		activationCode4 = (EditText) findViewById(R.id.SplashScreenEdtTxt_AC4);
		activationCode5 = (EditText) findViewById(R.id.SplashScreenEdtTxt_AC5);

		confirmButton = (Button) findViewById(R.id.SplashScreen_BntConferma);
		internetButton = (Button) findViewById(R.id.SplashScreen_BntDaInternet);

		confirmButton.setOnClickListener(confirmListener);
		internetButton.setOnClickListener(internetListener);

		// Missing extras leave the defaults false and 0, which is the cold-start path.
		if (getIntent() != null) {
			appLaunched = getIntent().getBooleanExtra("bAppLaunched", false);
			exitMsgId = getIntent().getIntExtra("iExitMsgId", 0);
		}
		
		// The branches are exclusive. An exit message only shows a dialog, a launch from the app
		// goes straight to registration, and only a cold start runs the device checks.
		// checkAvailFunctions may open an activity for result 101, and checkPermissionsAndInit
		// still runs right after it.
		if (exitMsgId != 0) {
			showWarningDialog(exitMsgId);
		} else if (appLaunched) {
			promptRegistration();
		} else if (unregisterFromApp()) {
			checkAvailFunctions();
			checkPermissionsAndInit();
		}

		Log.d("Mercurio", "[JDlgSplashscreen] OnCreate (end)");
	}

	/**
	 * On a cold start, it marks the app as launched, starts MercurioMain and closes the splash.
	 * When the splash was opened by the app, it instead returns RESULT_OK to the caller.
	 */
	public void registerWithApp() {
		if (!appLaunched) {
			appLaunched = true;
			Intent intent = new Intent(JDlgSplashscreen.this, MercurioMain.class);
			startActivity(intent);
			finish();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@SuppressLint("InlinedApi")
	public boolean unregisterFromApp() {
		int never_keep_activities = 0;
		try {
			ContentResolver cr = getContentResolver();

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				never_keep_activities = Settings.System.getInt(cr, Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
			else
				never_keep_activities = Settings.System.getInt(cr, Settings.System.ALWAYS_FINISH_ACTIVITIES);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		if (never_keep_activities == 1)
		{
			showWarningDialog(R.string.SplashScreen_MsgFinishActivities);
			return false;
		} else if (getResources().getConfiguration().fontScale > 1.f)
         {
			showWarningDialog(R.string.SplashScreen_MsgFontScale);
			return false;
		}

	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return true;
	}
	
	/**
	 * The ini flag Launch/AvailableFunctions defaults to true, meaning 'still to check'. Once all
	 * four features report ready it is written as false, so later launches skip this step.
	 * Otherwise JDlgCheckAvailFunc receives the four readiness flags and is started with request
	 * code 101.
	 */
	private boolean checkAvailFunctions() {

		boolean avail = NativeLibGdk1io.GetBoolValueFromIni("Launch", "AvailableFunctions", true);
		if (!avail)
			return true;

		BaseApplication application = (BaseApplication) getApplication();

		boolean gyroAvail = application.isAccelerometerReady();
		boolean compassAvail = application.isGyroReady();
		boolean cameraAvail = application.isCompassReady();
		boolean ttsAvail = application.isSpeechReady();

		if (gyroAvail && compassAvail && cameraAvail && ttsAvail) {
			NativeLibGdk1io.WriteBoolValueInIni("Launch", "AvailableFunctions", false);
			return true;
		} else {
			Intent intent = new Intent(JDlgSplashscreen.this, JDlgCheckAvailFunc.class);
			intent.putExtra("bSensorBubble", gyroAvail);
			intent.putExtra("bSensorCompass", compassAvail);
			intent.putExtra("bSensorAr", cameraAvail);
			intent.putExtra("bSpeech", ttsAvail);
			startActivityForResult(intent, 101);
			return false;
		}
	}
	
	/**
	 * Registers the machine id as the physical device id before reading the key status, then
	 * branches. Status 1 proceeds after the timer, and 3 shows the licence end date and proceeds.
	 * Statuses 5 and 6 show a blocking error and return. Status 0 warns only after a submitted
	 * code, while 4 shows a blocking error; both then fall through to the registration prompt, as
	 * does any other status. The return value is always 0.
	 */
	public int checkUserKeys() {
		NativeLibGmw2dtgn.CCloudManager_SetPhysDevId(NativeLibGdk2supp.GetMachineId());

		keyStatus = NativeLibGdk2supp.CheckKeysUtente();
		switch (keyStatus) {
			case 0:
				openCreateAccount();
				break;

			case 1:
				startSplashTimer(true);
				return 0;

			case 3:
				showLicenseValidMessage();
				return 0;

			case 4:
				showPasswordDialog();
				break;

			case 5:
				showForceRegisterDialog();
				return 0;

			case 6:
				showInvalidDateMessage();
				return 0;

			default:
				break;
		}

		// statuses that did not return need the activation code to be entered
		promptRegistration();
		return 0;
	}


	/**
	 * When IsModIta() is true, it shows the inline entry frame with the product key. Otherwise
	 * JDlgActWizard runs under request 102, and its result reruns checkUserKeys.
	 */
	public void promptRegistration() {

		if (NativeLibGdk0lang.IsModIta()) {
			splashFrame.setVisibility(View.VISIBLE);

			String keyPr1 = NativeLibGdk2supp.GetKeyPr1();
			// A 20-character key is shown as five groups of four, so AAAABBBBCCCCDDDDEEEE becomes
			// AAAA-BBBB-CCCC-DDDD-EEEE. Keys of any other length are shown unchanged.
			if (keyPr1.length() == 20)
				keyPr1 = keyPr1.substring(0, 4) + "-" +
					keyPr1.substring(4, 8) + "-" +
					keyPr1.substring(8, 12) + "-" +
					keyPr1.substring(12, 16) + "-" +
					keyPr1.substring(16);
			pcCodeField.setText(keyPr1);

		} else {
			Intent intent = new Intent(JDlgSplashscreen.this, JDlgActWizard.class);
			startActivityForResult(intent, 102);
		}
	}


	/**
	 * With andMsg true, it queues message 0 for 5000 ms, and the handler then hides the background
	 * and calls registerWithApp. In both cases it arms the background tap listener so the user can
	 * act before the delay ends.
	 */
	public void startSplashTimer(boolean andMsg) {
		if (andMsg) {
			Message registerMessage = new Message();
			registerMessage.what = 0;
			messageHandler.sendMessageDelayed(registerMessage, 5000);
		}
		splashBackground.setOnClickListener(backgroundClickListener);
	}

		@SuppressWarnings("unused")
	public void showBlockingError(int msg) {
		startSplashTimer(false);
		AlertDialog.Builder adbxPasswordError = new AlertDialog.Builder(this);
		adbxPasswordError.setCancelable(true);
		adbxPasswordError.setIcon(android.R.drawable.ic_dialog_alert);
		adbxPasswordError.setTitle(R.string.SplashScreen_MsgWarning);
		adbxPasswordError.setMessage(msg);
		adbxPasswordError.show();
		splashFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	 * No button or dismiss listener is attached, so closing this dialog does not resume the
	 * startup flow.
	 */
	private void showWarningDialog(int _MessageId)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(R.string.SplashScreen_MsgWarning);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setMessage(_MessageId);

		alertDialog.create().show();
	}


	/**
	 * The toast appears only after the confirm button has stored a code. On first entry with no
	 * key, the prompt therefore appears without an error.
	 */
	public void openCreateAccount() {
		if (codeSubmitted) {
			CustomToast.makeToastPlain(this, R.string.SplashScreen_CodAttNotValid, Toast.LENGTH_LONG).show();
		}
	}

	public void showForceRegisterDialog() {
		showBlockingError(R.string.SplashScreen_MsgTabNotSupp);
	}

	public void showPasswordDialog() {
		showBlockingError(R.string.SplashScreen_MsgCodeOut);
	}

	public void showInvalidDateMessage() {
		showBlockingError(R.string.SplashScreen_MsgDateNotVld);
	}

	/**
	 * GetEndDate fills three ints. The string is built in the order end[2], end[1], end[0], with
	 * end[0] as the four-digit field, and Locale.US keeps the digits ASCII. It also arms the
	 * five-second timer before the toast is shown.
	 */
	public void showLicenseValidMessage() {
		startSplashTimer(true);
		int end[] = new int[3];
		NativeLibGdk2supp.GetEndDate(end);

		String msg1 = (getResources()).getString(R.string.SplashScreen_MsgLeasedOk1);
		String msg2 = (getResources()).getString(R.string.SplashScreen_MsgLeasedOk2);
		String dateFmt = String.format(Locale.US, " %02d/%02d/%04d ", end[2], end[1], end[0]);

		CustomToast.makeTextToastPlain(this, (msg1 + dateFmt + msg2), Toast.LENGTH_LONG).show();

		((BaseApplication) getApplication()).createMainHandler();
	}




	/**
	 * Set by confirmListener and never cleared, so every later status 0 shows the invalid-code
	 * toast.
	 */
	private boolean codeSubmitted = false;
	/**
	 * Empty until request 100 returns OK. An empty or null result becomes "*" so that
	 * submitKeyParts will still send the request.
	 */
	String geotopCode;
	String pendingCode;
	private int exitMsgId;

	/**
	 * Parses a server reply laid out as status digits, then '*', then the code parts. For example,
	 * "1*AAAA-BBBB-CCCC-DDDD-EEEE" yields status 1 and five parts. With no '*', the status stays
	 * -99 and a connection error is shown. A null reply changes nothing.
	 */
	public void registerDevice(String theBuffer) {
		if (theBuffer != null) {
			String stringCode[] = new String[5];
			String buffer = theBuffer;
			int statoErrore = -99;
			int ct = buffer.lastIndexOf('*');
			if (ct >= 0) {
				// the status is the run of digits and '-' just before the last '*'
				String sErr = "";
				// Walks backward from the last '*', collecting digits and '-' until another
				// character appears. For example, "ok-2*" yields "-2", while "ok*" yields nothing
				// and becomes -3.
				for (int i = ct - 1; i >= 0; i--)
					if (buffer.charAt(i) == '-' || (buffer.charAt(i) >= '0' && buffer.charAt(i) <= '9'))
						sErr = buffer.charAt(i) + sErr;
					else
						break;
				if (sErr.length() > 0) {
					statoErrore = NativeLibMercurio.parseIntOrDefault(sErr);
				} else
					statoErrore = -3;
				// Only status 1 keeps the text after '*'. If that text is empty, the reply is
				// treated as a data-stream error.
				if (statoErrore == 1) {
					buffer = buffer.substring(ct + 1);
					if (buffer.length() <= 0)
						statoErrore = -3;
				}
			}
			// Known negative statuses and 0 each show their own message. Any other value, such as
			// 2, shows nothing and only clears the fields.
			switch (statoErrore) {
				case -99: {
					CustomToast.makeToastPlain(this, R.string.ToastCodeFromEth_ErrConn, Toast.LENGTH_LONG).show();
				}
				break;
				case -5: {
					CustomToast.makeToastPlain(this, R.string.ToastCodeFromEth_ErrCodeGeotop, Toast.LENGTH_LONG).show();
				}
					break;
				case -3:
					CustomToast.makeToastPlain(this, R.string.ToastCodeFromEth_ErrStreamDati, Toast.LENGTH_LONG).show();
					break;
				case -2:
					CustomToast.makeToastPlain(this, R.string.ToastCodeFromEth_ErrNotActive, Toast.LENGTH_LONG).show();
					break;
				case -1:
					CustomToast.makeToastPlain(this, R.string.ToastCodeFromEth_ErrManyTimes, Toast.LENGTH_LONG).show();
					break;
	
				case 0: {
					String sErr = (getResources()).getString(R.string.ToastCodeFromEth_ErrNotFound);
					Intent intent = new Intent(this, JDlgCodeErr.class);
					intent.putExtra("sError", sErr);
					
						
					startActivity(intent);
				}
				break;
	
				case 1: {
	
					// the activation code parts are separated by '-'
					for (int i = 0; i < 5; i++) {
						int ct2 = buffer.indexOf('-');
						if (ct2 != -1) {
							stringCode[i] = buffer.substring(0, ct2);
							buffer = buffer.substring(ct2 + 1);
						} else
							stringCode[i] = buffer;
					}
				}
				break;

				default:
					break;
			}
			// Runs for every status. Outside status 1 the array entries are null, and
			// TextView.setText(null) shows empty text, so the fields are cleared.
			activationCode1.setText(stringCode[0]);
			activationCode2.setText(stringCode[1]);
			activationCode3.setText(stringCode[2]);
			activationCode4.setText(stringCode[3]);
			activationCode5.setText(stringCode[4]);
		}
	}
	
	/**
	 * Needs a non-empty geotopCode and a 20-character product key. The key is cut into five
	 * 4-character parts, so part 2 is characters 8 to 11, and these are handed to CodeFetchTask.
	 */
	public void submitKeyParts() {
		
		if (geotopCode.isEmpty())
			return;
		
		String bufferP[] = new String[5];
		String keyPr1 = NativeLibGdk2supp.GetKeyPr1();

		if (keyPr1.length() != 4 * 5) {
			CustomToast.makeToastPlain(this, R.string.ToastMsg_TabletNotValid, Toast.LENGTH_LONG).show();
			return;
		}

		for (int i = 0; i < 5; i++) {
			bufferP[i] = keyPr1.substring(i * 4, i * 4 + 4);
		}

		CodeFetchTask task = new CodeFetchTask();
		task.execute(bufferP);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				geotopCode = data.getStringExtra(JDlgCodeGeotop.resultKey);
				
				if (geotopCode == null || geotopCode.isEmpty())
					geotopCode = "*";
				submitKeyParts();
			}
		}  else if (requestCode == 101) {
			checkUserKeys();
		} else if (requestCode == 102) {
			checkUserKeys();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startInit() {
		new InitTask().execute();
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void checkPermissionsAndInit() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			startInit();
			return;
		}

		int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int readStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		int camera = checkSelfPermission(Manifest.permission.CAMERA);
		int fineLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
		int internet = checkSelfPermission(Manifest.permission.INTERNET);
		int networkState = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
		int phoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
		int recordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
		int audioSettings = checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS);

		if (writeStorage == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED
				&& camera == PackageManager.PERMISSION_GRANTED && fineLocation == PackageManager.PERMISSION_GRANTED
				&& coarseLocation == PackageManager.PERMISSION_GRANTED && internet == PackageManager.PERMISSION_GRANTED
				&& networkState == PackageManager.PERMISSION_GRANTED && phoneState == PackageManager.PERMISSION_GRANTED
				&& recordAudio == PackageManager.PERMISSION_GRANTED && audioSettings == PackageManager.PERMISSION_GRANTED) {
			startInit();
		} else {
			requestPermissions(requiredPermissions, 1);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					showWarningDialog(R.string.SplashScreen_MsgPermissionMiss);
					return;
				}
			}
			startInit();
		}
	}

	/**
	 * True when the splash was opened by the app through bAppLaunched, or once registerWithApp has
	 * started MercurioMain.
	 */
	private boolean appLaunched = false;
	/**
	 * Ignores taps while the entry frame is visible. Clearing the handler's activity reference
	 * makes any pending message 0 do nothing, so registerWithApp runs only once. Statuses 1 and 3
	 * proceed only with an active session, status 4 waits, and any other status finishes.
	 */
	ThrottledClickListener backgroundClickListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(final View v) {
			if (splashFrame.getVisibility() == View.VISIBLE)
				return;
			
			splashBackground.setVisibility(View.GONE);
			messageHandler.setActivity(null);

			switch (keyStatus) {

			case 1:
			case 3:
				if (((BaseApplication) getApplication()).isSessionActive())
					registerWithApp();
				break;

			case 4:
				break;

			default:
				finish();
				break;
			}
		}
	};

	Button confirmButton;
	/**
	 * Refuses while a cloud HTTP connection is in progress. Otherwise it stores the joined code
	 * through native code, hides the frame and reruns checkUserKeys, which may show the frame
	 * again.
	 */
	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(final View v) {
			
			if (NativeLibGmw2dtgn.CCloudManager_IsHttpConnInProcess()) {
				CustomToast.makeToastPlain(JDlgSplashscreen.this, R.string.cloud_httpconninprocess, Toast.LENGTH_LONG).show();
				return;
			}
			
			String stringa = "";
			stringa = activationCode1.getText().toString() +
					activationCode2.getText().toString() +
					activationCode3.getText().toString() +
					activationCode4.getText().toString() +
					activationCode5.getText().toString();

			NativeLibGdk2supp.StoreKeyUtente1(stringa);
			codeSubmitted = true;
			splashFrame.setVisibility(View.INVISIBLE);
			checkUserKeys();
		}
	};

	Button internetButton;
	/**
	 * JDlgCodeGeotop returns its code under request 100, which leads to submitKeyParts.
	 */
	ThrottledClickListener internetListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(final View v) {
			Intent intent = new Intent(JDlgSplashscreen.this, JDlgCodeGeotop.class);
			startActivityForResult(intent, 100);
		}
	};
	
	/**
	 * Static so that it holds no implicit reference to the activity. Created in the activity
	 * constructor, it runs on that thread's looper and reacts only to what == 0.
	 */
	static class MessageHandler extends Handler
	{
		private WeakReference<JDlgSplashscreen> activityRef = null;
		
		public MessageHandler() {}
		
		public void setActivity(WeakReference<JDlgSplashscreen> activityRef) {
			this.activityRef = activityRef;
		}
		
		@Override
		public void handleMessage( Message msg )  {  
		  JDlgSplashscreen activity = (this.activityRef != null) ? activityRef.get() : null;
		  if (msg.what == 0 && activity != null) {
			  activity.splashBackground.setVisibility(View.GONE);
				
			  activity.registerWithApp();
		  }
		  super.handleMessage(msg);
		}
	}
	
	/**
	 * Refreshes application flags, copies files and loads the translation file on a worker thread.
	 * checkUserKeys runs in onPostExecute because it touches views and must run on the UI thread.
	 * The success value is not read.
	 */
	public class InitTask extends AsyncTask<Void, Void, Boolean> {
	        
	    private CancelableProgressDialog progressDialog = null;
	     
	    protected Boolean doInBackground(Void... params) {
			((JCommandApplication) getApplication()).refreshFlags();
	
			NativeLibGdk1io.CopyOrigFilesAndFolders();
	
			NativeLibGdk1io.LoadTranslateFile();
	
			return true;
		}
	 
	    protected void onPostExecute(final Boolean success) {
	        progressDialog.dismiss();
	        checkUserKeys();
	        
	    }
	 
	    protected void onPreExecute() {
	        progressDialog = new CancelableProgressDialog(JDlgSplashscreen.this);
	        progressDialog.setTitle(R.string.app_name);
	        progressDialog.setMessage(getResources().getString(R.string.GenMsgWait));
	        progressDialog.show();
	    }
	}

	/**
	 * Sends the request on a thread renamed for easier tracing. The reply string comes back on the
	 * UI thread, where registerDevice fills the fields before the wait dialog is dismissed.
	 */
	private class CodeFetchTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... bufferP) {
            Thread.currentThread().setName("GetCodeFromEth");
            return requestCode(bufferP);
		}

        protected void onPostExecute(String bigBuffer) {
        	onCodeReceived(bigBuffer);
		}

        protected void onPreExecute() {
            waitDialog = new CancelableProgressDialog(JDlgSplashscreen.this);
            waitDialog.setTitle(R.string.CodeFromEth_WaitTitle);
            waitDialog.setMessage(getResources().getString(R.string.CodeFromEth_WaitMsg));
			waitDialog.show();
		}

		protected void onCodeReceived(String bigBuffer) {
			registerDevice(bigBuffer);
			waitDialog.dismiss();
		}

		/**
		 * Posts the five key parts as PRODOTTO1 to PRODOTTO5 in key order, with geotopCode as
		 * GEOTOP, and converts the byte reply to a string for registerDevice.
		 */
		private String requestCode(String [] bufferP)
        {
        	CloudHttp httpConn = new CloudHttp();
        	
			CloudHttp.ParamList codesToSend = httpConn.createParamList();
			codesToSend.add("PRODOTTO1", bufferP[0]);
			codesToSend.add("PRODOTTO2", bufferP[1]);
			codesToSend.add("PRODOTTO3", bufferP[2]);
			codesToSend.add("PRODOTTO4", bufferP[3]);
			codesToSend.add("PRODOTTO5", bufferP[4]);
			codesToSend.add("GEOTOP", geotopCode);
			
			String url = "https://keys.example/chiavi/chiavidamercurio.php";
			
			CloudHttp.ByteReply resultByte = httpConn.sendRequest(true, url, codesToSend);
			return httpConn.bytesToString(resultByte);
        }	
	}
}
