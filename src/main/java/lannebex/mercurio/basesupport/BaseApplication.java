/*
 * Holds process-wide state for the app and drives its startup and shutdown. onCreate sets the
 * static context, then initSingletons starts the native wrapper, opens the INI reader and starts
 * the HTTP, GPS, topo, BLE and memory services. After that, onCreate sets up the sensor helpers,
 * speech recognition, the readiness flags and the display mode read from the INI file.
 * destroyServices undoes this: it stops the started services, then releases the native resources
 * and the speech recognizer. Screens reach shared objects through the getters,
 * ThrottledClickListener records each click time in lastTouchTime, and subclasses supply the
 * abstract screen launchers.
 */
package lannebex.mercurio.basesupport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.speech.SpeechRecognizer;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import lannebex.mercurio.main.GpsTimeCheck;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;
import lannebex.mercurio.wrapper.StructUserProfile;

public abstract class BaseApplication extends Application
{
	//++ Private Data
	private String projectName = "";
	private String projectFileName = "";
	public JGenericFunctions genericFunctions = null;
	private Intent httpIntent = null;
	private Intent gpsIntent = null;
	private Intent topoIntent = null;
	private Intent bleIntent = null;
	private Intent memoryIntent = null;
	/**
	 * Millisecond timestamp of the most recent click handled by a ThrottledClickListener; it stays
	 * 0 until the first such click.
	 */
	private long lastTouchTime = 0l;
	private boolean sessionActive = false;
	StructUserProfile userProfile = new StructUserProfile();
	private ActivityRegistry activityRegistry = null;
	private GpsTimeCheck mainHandler = null;
	/**
	 * Set in onCreate, so getAppContext returns null before the application has been created.
	 */
	private static Context appContext;
	private SensorHub sensorHub = null;
	private OrientationTracker orientationTracker = null;
	private SpeechRecognizer speechRecognizer = null;
	private SpeechRecognitionHandler speechListener = null;
	/**
	 * The four ready flags start false in onCreate and change only when refreshFlags recomputes
	 * them.
	 */
	private boolean accelerometerReady;
	private boolean compassReady;
	private boolean gyroReady;
	private boolean speechReady;
	private boolean autoRotate = true;
	private boolean userMode;
	/**
	 * Read from the INI key ScaleFactor, but getScaleFactor reports it only while userMode is
	 * true.
	 */
	private double scaleFactor;
	/**
	 * Created at the end of onCreate, so registerWindow and unregisterWindow must not run before
	 * that point.
	 */
	private ArrayMap<String, Window> windowMap = null;
	
	//++ Properties
	public String getProjectName() { return (this.projectName); }
	public void setProjectName(String newValue) { this.projectName = newValue; }
	public String getProjectFileName() { return (this.projectFileName); }
	public long getLastTouchTime() { return (this.lastTouchTime); }
	public void setLastTouchTime(long newValue) { this.lastTouchTime = newValue; }
	public void setProjectFileName(String newValue) { this.projectFileName = newValue; }
	public boolean isSessionActive() { return (this.sessionActive); }
	public void setSessionActive(boolean newValue) { this.sessionActive = newValue; }
	public static Context getAppContext() { return (appContext); }
	public void setActivityRegistry(ActivityRegistry newValue) { this.activityRegistry = newValue; }
	public ActivityRegistry getActivityRegistry() { return (this.activityRegistry); }
	public GpsTimeCheck getMainHandler() { return (this.mainHandler); }
	public void createMainHandler() { this.mainHandler = new GpsTimeCheck(); }
	public SensorHub getSensorHub() { return this.sensorHub; }
	public OrientationTracker getOrientationTracker() { return this.orientationTracker; }
	public SpeechRecognitionHandler getSpeechListener() { return this.speechListener; }
	public boolean isAccelerometerReady() { return this.accelerometerReady; }
	public boolean isGyroReady() { return this.gyroReady; }
	public boolean isCompassReady() { return this.compassReady; }
	public boolean isSpeechReady() { return this.speechReady; }
	public void setAutoRotate(boolean newValue) { this.autoRotate = newValue; }
	public boolean isAutoRotate() { return this.autoRotate; }
	public void setUserMode(boolean newValue) { this.userMode = newValue; }
	public boolean isUserMode() { return this.userMode; }
	/** Nothing in the program holds the CAD engine back, so a CAD view may always start it. */
	public boolean canInitCad() { return true; }
	public void setScaleFactor(double newValue) { this.scaleFactor = newValue; }
	/**
	 * Any value other than the stored one means 'no scale': with userMode false and 1.5 stored,
	 * callers get -1.0.
	 */
	public double getScaleFactor() { return (this.userMode) ? this.scaleFactor : -1.0; }
	public double getScreenDensity() { return getResources().getDisplayMetrics().density; }
	
	//+++ Application create
	@Override
	public void onCreate() {
	    // The order below matters: the static context is set before initSingletons, and
	    // initSingletons creates the INI instance that the display mode reads at the end depend
	    // on.
	    super.onCreate();
	    
	    //-- Set default
	    this.speechReady = false;
	    this.compassReady = false;
	    this.gyroReady = false;
	    this.accelerometerReady = false;
	    
	    //-- Create app context
	    appContext = BaseApplication.this.getApplicationContext();
	    
	    //-- Create main singletons (native wrapper + services)
	    initSingletons();

	    //-- Start sensors manager
	    SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	    // Both sensor helpers must exist before refreshFlags reads orientationTracker; otherwise
	    // every sensor flag would stay false.
	    sensorHub = new SensorHub(sensorManager, this);
	    orientationTracker = new OrientationTracker(this);

	    //-- Create speech recognizer
	    if (SpeechRecognizer.isRecognitionAvailable(this)) {
		    // The recognizer and its listener are created only when recognition is available, so
		    // both can stay null, and then speechReady stays false.
		    speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		    speechListener = new SpeechRecognitionHandler(speechRecognizer, this);
		    speechRecognizer.setRecognitionListener(speechListener);
	    }

	    //-- Check flags
	    refreshFlags();
	    
	    //-- Get Mode/scale
	    userMode = NativeLibGdk1io.GetBoolValueFromIni("Display Mode", "UserMode", false);
	    // Both reads use the section "Display Mode" and pass false and -1 as defaults, and both
	    // need the INI instance created in initSingletons.
	    scaleFactor = NativeLibGdk1io.GetDoubleValueFromIni("Display Mode", "ScaleFactor", -1);
	    
	    //-- Update window map
	    windowMap = new ArrayMap<String, Window>();
	}
	
	public abstract void topoMotorOpzDlgIntent(Context ctx, int requestCode);
	public abstract void topoSettingsDlgIntent(Context ctx, int requestCode);
	public abstract void doMeasureGps(Context ctx, String name);
	public abstract void doMeasureTopog(Context ctx, String name);
	public abstract void startGpsToolbarDataActivity(Context ctx, int selectedTab);
	
	//+++ Create all singletons (native wrapper + services)
	public void initSingletons() {
		Log.d("ServiziMercurio", "[Application] InitSingletons (start)");
		
		//-- Prepare buffer
		String dataFilesDir = "";
		
		//-- Read from package info
		final PackageManager pm = getPackageManager();
		
		// If the app's own package cannot be found, dataFilesDir stays an empty string and is
		// still passed to the wrapper.
		try {
			//-- Obtain the data of current package
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			dataFilesDir = packageInfo.applicationInfo.dataDir;
		}catch (PackageManager.NameNotFoundException e) {
			Log.w("yourtag", "Error Package name not found ", e);
		}
		
		//-- Initialize wrapper
		String path = Environment.getExternalStorageDirectory().getPath();
		// The wrapper receives the external storage root and the app data directory before INI
		// reading is enabled and the services start.
		NativeLibMercurio.InitializeWrapper(path, dataFilesDir);

		//-- Enable INI file reading
		NativeLibGdk1io.CreateIniFileInstance();
		
		//-- Setup services
		//-- Get HTTP communicator service
		this.httpIntent = new Intent(this,  JHttpConnService.class);
		startService(this.httpIntent);
		
		//-- Get GPS service
		this.gpsIntent = new Intent(this,  JCommGpsCmdsService.class);
		startService(this.gpsIntent);
		
		//-- Get Topo service
		this.topoIntent = new Intent(this,  JCommTopoCmdsService.class);
		startService(this.topoIntent);
		
		//-- Get BLE service
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			this.bleIntent = new Intent(this,  JCommBleCmdsService.class);
			startService(this.bleIntent);
		}
		
		//-- Get Memory Manager
		this.memoryIntent = new Intent(this,  JMemoryManagerService.class);
		startService(this.memoryIntent);
		
		//--- Create genericFunctions helper
		this.genericFunctions = new JGenericFunctions(this);
		
		//-- I'm done
		Log.d("ServiziMercurio", "[Application] InitSingletons (end)");
	}
	
	//+++ Destroy all services & singletons (native wrapper + services)
	public void destroyServices() {
		// Expects initSingletons to have run, because the topo, GPS, HTTP and memory intents go to
		// stopService without a null check.
		Log.d("ServiziMercurio", "[Application] DestroyServices (start)");
		
		//-- Shutdown services
		if (this.bleIntent != null) {
			stopService(bleIntent);
		}
		stopService(topoIntent);
		stopService(gpsIntent);
		stopService(httpIntent);
		stopService(memoryIntent);
		// Native cleanup starts only after every service has been asked to stop, and the wrapper
		// singletons are deleted last of the native calls.
		Log.d("ServiziMercurio", "[Application] DestroyServices (1)");
		
		//-- Shutdown INI reading
		NativeLibGdk1io.DeleteIniFileInstance();

		//-- Shutdown Utilities resources
		NativeLibGmw8flce.DeleteMeridDati();
		NativeLibGcd6cden.GcadEng_Uninitialize();
		NativeLibGdk1io.UnloadTranslateFile();

		//-- Destroy wrapper singletons
		NativeLibGdk0lang.DeleteSingletons();
		
		//-- Destroy speech recognizer
		if (speechRecognizer != null) {
			// speechRecognizer is null when recognition was unavailable at startup.
			speechRecognizer.destroy();
		}
		
		//-- I'm done
		Log.d("ServiziMercurio", "[Application] DestroyServices (end)");
	}
	
	public void registerWindow(String keyId, Window window) {
		// Registering the same key again replaces the earlier window in the map.
		windowMap.put(keyId, window);
	}
	
	public void unregisterWindow(String keyId) {
		Window window = windowMap.get(keyId);
		if (window != null) {
			// Before the entry is dropped, FLAG_NOT_TOUCHABLE is cleared so the window takes
			// touches again; for an unknown key only the remove runs, and it changes nothing.
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
		windowMap.remove(keyId);
	}
	
	public void refreshFlags() {
		// Each flag is false while its helper is null, so this can be called before the helpers
		// exist; with no speech listener, for example, speechReady is false.
		this.accelerometerReady = (this.orientationTracker != null) && (this.orientationTracker.hasAccelerometer());
		this.compassReady = (this.orientationTracker != null) && (this.orientationTracker.hasCompass());
		this.gyroReady = (this.orientationTracker != null) && (this.orientationTracker.hasInclinationSensors());
		this.speechReady = (this.speechListener != null) && (this.speechListener.isAvailable());
	}
}
