/*
 * Application base that sets up the app's process-wide pieces before any activity runs. onCreate
 * initializes the native wrapper and ini file, starts the background services, then creates the
 * sensor listeners and, where the device supports it, the speech recognizer and its listener, and
 * finally records which sensor and speech functions are usable. Activities reach these shared
 * objects and simple shared values (project name, click time, message handler, cloud flag) through
 * getters on this instance. destroyServices stops the services and frees the native state, and
 * subclasses supply the measurement and dialog launchers declared abstract.
 */
package lannebex.mercurio.basesupport;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.speech.SpeechRecognizer;
import android.util.Log;

import lannebex.mercurio.main.JCheckTimeForLeased;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;
import lannebex.mercurio.wrapper.StructUserProfile;

public abstract class MercurioApplication extends Application
{
  private String sProjectName = "";
  private String sProjectFileName = "";
  // Attraverso un oggetto che ha un insieme di funzioni generiche accessibili a tutte le activity
  public JGenericFunctions m_GenFunctions = null;

  private Intent m_IntentHttpConnService = null;
  private Intent m_IntentBTGpsService = null;
  private Intent m_IntentBTTopoService = null;
  private Intent m_IntentBleService = null;
  private Intent m_IntentMMService = null;
  private JMercurioSensorRawListener m_rSensorRawListener;
  private JMercurioSensorListener m_rSensorListener;
  private JMercurioSpeechListener m_rSpeechListener;
  private SpeechRecognizer m_rSpeechRecognizer;
  private long m_LastClickTime = 0;
  private boolean m_bCloudInit = false;

  /**
   * a class containing attributes of the application and the device
   */
  StructUserProfile m_stUserProfile = new StructUserProfile ();
  // message handler
  private JMsgHandlerAbstract m_rMsgHandler = null;

  // controlla se sta passando il tempo noleggiato
  private JCheckTimeForLeased m_rCheckTimeForLeased = null;

  /**
   * All four start false and are only set by checkAvailableFunctions at the end of onCreate.
   */
  private boolean m_bSensorBubbleOk, m_bSensorCompassOk, m_bSensorArOk, m_bSpeechOk;

  // boolean flag that indicates to try to init cad engine
  private boolean m_bCanInitCad = true;

  /**
   * Set in onCreate, so getAppContext returns null before the application has been created.
   */
  private static Context s_rAppContext;

  //************************************************************************************************************

  public abstract void doMeasureGps (Context a_rContext, String a_sName);

  public abstract void doMeasureTopog (Context a_rContext, String a_sName);

  public abstract void startGpsToolbarDataActivity (Context a_rContext, int a_iSelectedTab);

  public abstract void startBollaDlgIntent (Context a_rContext, int a_iX);

  public abstract void startPrismMgrDlgIntent (Context a_rContext, int a_iX);

  public abstract void topoMotorOpzDlgIntent (Context a_rContext, int a_iDialogId);

  public abstract void topoSettingsDlgIntent (Context a_rContext, int a_iDialogId);

  //************************************************************************************************************

  @Override
  public void onCreate ()
  {
    super.onCreate ();
    m_bSpeechOk = false;
    m_bSensorArOk = false;
    m_bSensorCompassOk = false;
    m_bSensorBubbleOk = false;
    s_rAppContext = getApplicationContext ();

    // Runs first so the native wrapper and ini instance exist before later code reads ini values,
    // such as the field initializer in JSpeechListenerActivity.
    initSingletons ();

    // Create listeners for sensors
    SensorManager rSensorManager = (SensorManager) getSystemService (Context.SENSOR_SERVICE);
    m_rSensorRawListener = new JMercurioSensorRawListener (rSensorManager, this);
    m_rSensorListener = new JMercurioSensorListener (this);

    // When recognition is unavailable, both the recognizer and m_rSpeechListener stay null, and
    // callers of getSpeechListener must check for null.
    if (SpeechRecognizer.isRecognitionAvailable (this))
    {
      m_rSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer (this);
      m_rSpeechListener = new JMercurioSpeechListener (m_rSpeechRecognizer, this);
      // The listener is given the recognizer and is also registered as its RecognitionListener, so
      // recognition results flow back into it.
      m_rSpeechRecognizer.setRecognitionListener (m_rSpeechListener);
    }

    // Needs the listeners created above, since a null listener makes the matching flags false.
    checkAvailableFunctions ();
  }

  public String getProjectName ()
  {
    return sProjectName;
  }

  public void setProjectName (String a_sPrjName)
  {
    sProjectName = a_sPrjName;
  }

  public String getProjectFileName ()
  {
    return sProjectFileName;
  }
  
  /**
   * Shared last-click timestamp kept on the application object, so every screen reads and writes
   * the same value.
   */
  public long getLastClickTime() {
  	return m_LastClickTime;
  }
  
  public void setLastClickTime(long a_nNewLastClickTime) {
  	m_LastClickTime = a_nNewLastClickTime;
  }
  
  public void setProjectFileName (String a_sPrjFileName)
  {
    sProjectFileName = a_sPrjFileName;
  }

  public boolean isCloudInit ()
  {
    return m_bCloudInit;
  }

  public void setCloudInit (boolean a_bCloudInit)
  {
    m_bCloudInit = a_bCloudInit;
  }

  public static Context getAppContext ()
  {
    return s_rAppContext;
  }

  public void setMsgHandler (JMsgHandlerAbstract a_rMsgHandler)
  {
    m_rMsgHandler = a_rMsgHandler;
  }

  public JMsgHandlerAbstract getMsgHandler ()
  {
    return m_rMsgHandler;
  }

  public JCheckTimeForLeased getCheckTimeForLeased ()
  {
    return m_rCheckTimeForLeased;
  }

  /**
   * Replaces any earlier checker; getCheckTimeForLeased returns null until this has been called.
   */
  public void createCheckTimeForLeased ()
  {
    m_rCheckTimeForLeased = new JCheckTimeForLeased ();
  }

  public JMercurioSensorRawListener getSensorRawListener ()
  {
    return m_rSensorRawListener;
  }

  public JMercurioSensorListener getSensorListener ()
  {
    return m_rSensorListener;
  }

  public JMercurioSpeechListener getSpeechListener ()
  {
    return m_rSpeechListener;
  }

  public void removeSpeechListener (JSpeechListenerActivity a_rListener)
  {
    // Does nothing when speech recognition was unavailable at startup.
    if (m_rSpeechListener != null)
    {
      m_rSpeechListener.removeListener (a_rListener);
    }
  }

  public boolean isSensorBubbleOk ()
  {
    return m_bSensorBubbleOk;
  }

  public boolean isSensorCompassOk ()
  {
    return m_bSensorCompassOk;
  }

  public boolean isSensorArOk ()
  {
    return m_bSensorArOk;
  }

  public boolean isSensorSpeechOk ()
  {
    return m_bSpeechOk;
  }

  public void setCanInitCad (boolean a_bCanInitCad)
  {
    m_bCanInitCad = a_bCanInitCad;
  }

  public boolean canInitCad ()
  {
    return m_bCanInitCad;
  }

  public void initSingletons ()
  {
    // Allocate the static file of ini entries for all App
    Log.d ("ServiziMercurio", "[Application] InitSingletons (start)");
    // Initializes the native wrapper with the external storage path; it comes before every other
    // native call in this method.
    NativeLibMercurio.InitializeWrapper (Environment.getExternalStorageDirectory ().getPath ());
    NativeLibGdk1io.CreateIniFileInstance ();

    // Start background services
    m_IntentHttpConnService = new Intent (this, JHttpConnService.class);
    // Services are started, not bound, and destroyServices later stops them with the same Intent
    // objects, which is why each Intent is kept in a field.
    this.startService (m_IntentHttpConnService);

    // Intent to BT gps and topo services
    m_IntentBTGpsService = new Intent (this, JCommGpsCmdsService.class);
    this.startService (m_IntentBTGpsService);
    m_IntentBTTopoService = new Intent (this, JCommTopoCmdsService.class);
    this.startService (m_IntentBTTopoService);

    // The BLE service is only started on API level 18 or newer; below that m_IntentBleService
    // stays null, which destroyServices checks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      m_IntentBleService = new Intent (this, JCommBleCmdsService.class);
      this.startService (m_IntentBleService);
    }

    m_IntentMMService = new Intent (this, JMemoryManagerService.class);
    this.startService (m_IntentMMService);

    m_GenFunctions = new JGenericFunctions (this);

    // Pass phys dev id
    String sPhysDevId = NativeLibGdk2supp.GetMachineId ();
    // The device's machine id from the native support library is passed to the native cloud
    // manager.
    NativeLibGmw2dtgn.CCloudManager_SetPhysDevId (sPhysDevId);
    Log.d ("ServiziMercurio", "[Application] InitSingletons (end)");
  }

  public void destroyServices ()
  {
    // Stop services 
    Log.d ("ServiziMercurio", "[Application] DestroyServices (start)");
    // Only the BLE intent can be null here; initSingletons always sets the other four, so this
    // method needs initSingletons to have run.
    if (m_IntentBleService != null) this.stopService (m_IntentBleService);
    this.stopService (m_IntentBTTopoService);
    this.stopService (m_IntentBTGpsService);
    this.stopService (m_IntentHttpConnService);
    this.stopService (m_IntentMMService);

    Log.d ("ServiziMercurio", "[Application] DestroyServices (1)");
    // Free ini engine and meridian data
    NativeLibGdk1io.DeleteIniFileInstance ();
    // Native data is freed only after every service has been told to stop, with the ini instance
    // released first.
    NativeLibGmw8flce.DeleteMeridDati ();
    NativeLibGcd6cden.GcadEng_Uninitialize ();
    NativeLibGdk0lang.DeleteSingletons();
    // Free speech engine
    if (m_rSpeechRecognizer != null) m_rSpeechRecognizer.destroy ();
    Log.d ("ServiziMercurio", "[Application] DestroyServices (end)");
  }

  // To be called after the sensor and speech listeners have been created
  private void checkAvailableFunctions ()
  {
    // Each flag is false when its listener is null and otherwise takes the listener's own
    // availability answer.
    m_bSensorBubbleOk = m_rSensorListener != null && m_rSensorListener.isBubbleAvailable ();
    m_bSensorCompassOk = m_rSensorListener != null && m_rSensorListener.isCompassAvailable ();
    m_bSensorArOk = m_rSensorListener != null && m_rSensorListener.isArAvailable ();
    m_bSpeechOk = m_rSpeechListener != null && m_rSpeechListener.isAvailable ();
  }
}
