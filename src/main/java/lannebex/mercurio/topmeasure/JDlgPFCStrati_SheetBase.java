package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.topbase.JDlgAzzCerchio;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class JDlgPFCStrati_SheetBase extends BaseCommActivity implements TabHost.OnTabChangeListener {
	// *************************************************
	// BACKGROUND TASK
	// Runs the native strati measuring task on its own
	// thread.
	// *************************************************
	private StratiMeasureTask stratiTask = null;
	
	// *************************************************
	// HANDLER
	// Forwards the native notifications to the UI thread.
	// *************************************************
	private StratiHandler messageHandler = null;
	
	abstract void refreshContent();
	
	protected abstract ArrayList<MeasureSheetPageFragment> getMeasureListeners();
	
	protected abstract ArrayList<MeasureSheetBaseFragment> getMeasureFragments();
	
	// *************************************************
	// UI COMPONENTS
	// Handles to all the UI components for easier and
	// consistent interactions.
	// *************************************************
	protected Button circleButton;
	
	protected Button startButton;
	
	protected Button cancelButton;
	
	protected Button endButton;
	
	protected long selectedPoint;
	
	protected long pfcPoint;
	
	protected long stratiOptions;
	
	// *************************************************
	// TABS
	// *************************************************
	protected TabHost tabHost;
	
	protected abstract String getDefaultTab();

	protected MeasureSheetBaseFragment currentTab;

	protected HashMap<String, TabEntry> tabEntries;

	// *************************************************
	// NATIVE FIELDS
	// Handles to native objects
	// *************************************************
	protected long registrationId;

	protected long taskHandle; // handle to native corresponding object

	// State flags of the measuring session
	boolean canContinue;

	boolean finished;

	boolean suspended;

	boolean measuring;

	boolean colimazEnabled;

	private Object lock;

	// *************************************************
	// INIT
	// *************************************************
	public JDlgPFCStrati_SheetBase() {
		// Created in the constructor so the handler exists before onCreate starts the native task
		// that posts to it.
		messageHandler = new StratiHandler();
		messageHandler.setOwner(new WeakReference<JDlgPFCStrati_SheetBase>(this));

		this.currentTab = null;

		this.tabEntries = new HashMap<String, TabEntry>();

		this.registrationId = 0L;

		this.taskHandle = 0L;
		this.stratiOptions = 0L;

		canContinue = false;
		finished = false;
		suspended = false;
		measuring = false;
		colimazEnabled = false;

		lock = new Object();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ltm_activity_mercurio_pfcdircap_sheetbase);

		circleButton = (Button) findViewById(R.id.acqtopopfcdircapsheet_btnCircle);
		startButton = (Button) findViewById(R.id.acqtopopfcdircapsheet_btnStart);
		cancelButton = (Button) findViewById(R.id.acqtopopfcdircapsheet_btnCancel);
		endButton = (Button) findViewById(R.id.acqtopopfcdircapsheet_btnEnd);

		circleButton.setOnClickListener(clickHandler);

		Intent callingIntent = getIntent();
		selectedPoint = callingIntent.getLongExtra("pPtDaSelezAr", 0L);
		pfcPoint = callingIntent.getLongExtra("pPunPFC", 0L);

		stratiOptions = callingIntent.getLongExtra("pMisStratiOpz", 0L);
		// We need to access the colimation settings info
		colimazEnabled = NativeLibGmw9obbp.CMisStratiOption_GetTipoColimaz(stratiOptions) != 0;

		// We need to access the GMW data
		long pStrumTop = NativeLibGmw8flce.GetStrumentiTop();
		long pMeridDati = NativeLibGmw8flce.GetMeridDati();
		// Registration must come before CEffettuaStrati_Create, which receives registrationId. The
		// same id is used for the cancel flag calls and is released in onPostExecute.
		registerSelf();

		taskHandle = NativeLibGmw9obbp.CEffettuaStrati_Create(registrationId, pStrumTop, pMeridDati, selectedPoint, stratiOptions);

		// The native task is started before the tabs exist. Its notifications reach the fragments
		// only through the handler, and the distribute methods skip fragments that are not created
		// yet.
		stratiTask = new StratiMeasureTask(this);
		stratiTask.execute();

		// We really need to init the fragments!
		this.setupTabs(savedInstanceState);
		String tabId = this.getDefaultTab();

		// On recreation the saved tag overrides the default tab and the existing fragment is
		// reused; onTabChanged runs only when no fragment was found under that tag.
		if (savedInstanceState != null) {
			tabId = savedInstanceState.getString("sTabSelected");
			this.currentTab = (MeasureSheetBaseFragment) this.getFragmentManager().findFragmentByTag(tabId);
		}

		tabHost.setCurrentTabByTag(tabId);
		selectTab(tabId);

		if (this.currentTab == null) {
			this.onTabChanged(tabId);
		}
	}
	
	// *************************************************
	// LIFECYCLE
	// *************************************************
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Store the tag of the current tab so it can be restored
		outState.putString("sTabSelected", tabHost.getCurrentTabTag());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Stop the native task so its registration is released and a new task can run
		NativeLibGmw9obbp.CEffettuaStrati_StopTask(taskHandle);
		super.onDestroy();
	}
	
	@Override
	public void refresh() {
		super.refresh();
		refreshContent();
	}

	protected void finishWithResult(boolean save) {
		// Be sure to stop the task!
		NativeLibGmw9obbp.CEffettuaStrati_StopTask(taskHandle);
		
		// Feed the result to the calling activity
		Intent feedBackIntent = new Intent();
		feedBackIntent.putExtra("pPunPFC", pfcPoint);
		feedBackIntent.putExtra("pPtDaSelezAr", selectedPoint);
		feedBackIntent.putExtra("pMisStratiOpz", stratiOptions);
		if (save) {
			this.setResult(Activity.RESULT_OK, feedBackIntent);
		} else {
			this.setResult(Activity.RESULT_CANCELED, feedBackIntent);
		}
		finish();
	}

	// *************************************************
	// JAVA TABS MECH
	// *************************************************
	protected void setupTabs(Bundle savedInstanceState) {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}

	protected abstract void selectTab(String tagName);
	
	class TabEntry {
		String label;

		TabEntry(String label_s, Class<?> clazz, Bundle app) {
			this.label = label_s;
		}
	}

	// *************************************************
	// JAVA TABS MECH - SIMPLIFY FACTORY
	// As we must provide a factory for content creation
	// offer a standardized mech all over to save writing
	// *************************************************
	protected static void addTab(JDlgPFCStrati_SheetBase activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabEntry entry) {
		// The tab host only receives an empty view; the page content comes from the fragments
		// looked up by tag.
		tabSpec.setContent(activity.new EmptyTabContentFactory(activity));

		tabHost.addTab(tabSpec);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finishWithResult(false);

			// The activity is already finishing here; returning false leaves the back event
			// unconsumed.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	void onReset() {
	}

	public class StratiMeasureTask extends AsyncTask<Void, Void, Boolean> {
		private final JDlgPFCStrati_SheetBase owner;

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return startStratiTask(arg0);
		}

		protected Boolean startStratiTask(Void... arg0) {
			Thread thread = Thread.currentThread();
			thread.setName("EffettuaStratiTask");
					
			NativeLibGmw9obbp.CEffettuaStrati_StartTask(taskHandle);
			
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			// We don't do anything here
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			// we ignore this here
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// task has finished -- release the native registration
			owner.unregisterSelf();
		}

		public StratiMeasureTask(JDlgPFCStrati_SheetBase activity) {
			super();

			this.owner = activity;
		}
	}
	
	/**
	 * State changes only if the engine accepts the request. The cancel flag is cleared so an
	 * earlier cancel does not end the wait loop of the new measurement. The same rule holds for
	 * measurePointPair and rerunMeasure.
	 */
	protected boolean measurePoint(int paggioID) {
		boolean success = NativeLibGmw9obbp.CEffettuaStrati_MisuraIlPunto(taskHandle, paggioID);
		
		// If we managed to ask the engine for this we should enable
		// the buttons and start working
		if (success) {
			measuring = true;
			suspended = false;
			canContinue = false;
			this.SetCancelPressed(registrationId, false); // no pressing!
			
			updateButtons();
		}
		
		return success;
	}

	protected boolean measurePointPair(int paggioIDA, int paggioIDR) {
		boolean success = NativeLibGmw9obbp.CEffettuaStrati_MisuraIlPunto2(taskHandle, paggioIDA, paggioIDR);
		
		// If we managed to ask the engine for this we should enable
		// the buttons and start working
		if (success) {
			measuring = true;
			suspended = false;
			canContinue = false;
			this.SetCancelPressed(registrationId, false); // no pressing!
			
			updateButtons();
		}
		
		return success;
	}
	
	protected boolean rerunMeasure(long hObsPunto) {
		boolean success = NativeLibGmw9obbp.CEffettuaStrati_RieseguiMisura(taskHandle, hObsPunto);
		
		// If we managed to ask the engine for this we should enable
		// the buttons and start working
		if (success) {
			measuring = true;
			suspended = false;
			canContinue = false;
			this.SetCancelPressed(registrationId, false); // no pressing!
			
			updateButtons();
		}
		
		return success;
	}
	
	/**
	 * Start is enabled until finished; End and the tab buttons only once finished and not
	 * measuring; Circle when idle or suspended. The start label reads Start when idle, Stop while
	 * measuring, Continue when canContinue is set.
	 */
	protected void updateButtons() {
		// The circle button is disabled while measuring, unless suspended.
		circleButton.setEnabled(!measuring || suspended);
		
		// Manage the buttons
		startButton.setEnabled(!finished);
		endButton.setEnabled(finished?!measuring:false);
		cancelButton.setEnabled(true); // we can cancel anything!

		// Set the right text to the start button, based on current state
		if (!measuring) {
			startButton.setText(getResources().getString(R.string.acqtopopfcdircapsheet_btnStart));
		} else {
			// also set/update text to buttons according to current state
			if (!canContinue) {
				startButton.setText(getResources().getString(R.string.acqtopopfcdircapsheet_btnStart_Stop));
			} else {
				startButton.setText(getResources().getString(R.string.acqtopopfcdircapsheet_btnStart_Continue));
			}
		}

		setTabsEnabled(finished?!measuring:false);
	}
	
	// ********************************************
	// NATIVE NOTIFICATIONS
	// Called from the task thread and forwarded to the
	// handler on the UI thread.
	// ********************************************
	public void onNotifySuspendProc(String opMessage) {
		messageHandler.obtainMessage(1, opMessage).sendToTarget();
	}

	/**
	 * Runs on the task thread while the native engine waits for an answer, so it blocks that
	 * thread on purpose. With colimation disabled it returns false at once. Otherwise it posts
	 * message 7 to the UI and polls every 200 ms until cancel, resume or abort is seen; only abort
	 * makes it return true.
	 */
	public boolean onNotifyMeasureToDo(int points, int misure, int sets, int targetSet, long hPoint) {
		boolean abort = false;

		if (colimazEnabled) {
			notifyMeasureResult(points, misure, sets, targetSet, hPoint);

			boolean endWait = false;

			do {
				// Sleep for 200 milliseconds, then check the user's answer
				NativeLibMercurio.Sleep(200);

				if (IsCancelPressed(registrationId)) {
					endWait = true;
				}

				// Looked up again on every pass, so the flags are read from whichever fragment is
				// attached under that tag at the time.
				PfcStratiMeasureFragment f = getMeasureFragment();
				if (f != null && f.isSaved()) {
					endWait = true;
				}

				if (f != null && f.isCancelled()) {
					abort = true;
					endWait = true;
				}
			} while (!endWait);
		}

		return abort;
	}

	public void onNotifyCurrentOp(String opMessage) {
		messageHandler.obtainMessage(3, opMessage).sendToTarget();
	}

	public void onNotifyMeasureErr(int points, int misure, int sets, int targetSet) {
		MeasureData mData = new MeasureData(points, misure, sets, targetSet);
		messageHandler.obtainMessage(4, mData).sendToTarget();
	}

	public void onNotifyMeasureDone(int points, int misure, int sets, int targetSet, long hPoint) {
		MeasureData mData = new MeasureData(points, misure, sets, targetSet, hPoint);
		messageHandler.obtainMessage(5, mData).sendToTarget();
	}

	public void onNotifyFineMisure() {
		messageHandler.obtainMessage(6).sendToTarget();
	}

	void notifyMeasureResult(int points, int misure, int sets, int targetSet, long hMeasure) {
		MeasureData mData = new MeasureData(points, misure, sets, targetSet, hMeasure);
		messageHandler.obtainMessage(7, mData).sendToTarget();
	}

	// Called by the handler when the operations get suspended
	void notifySuspended(String opMess) {
		// distribute it to all components
		distributeOp(opMess);
		this.suspended = true;
		updateButtons();
	}

	void setTabsEnabled(boolean enabled) {
		ArrayList<MeasureSheetBaseFragment> list = getMeasureFragments();

		for (int iI = 0; iI < list.size(); iI++) {
			MeasureSheetBaseFragment f = list.get(iI);
			// Maybe this is abstract and fragment may be not created!
			if (f != null) {
				f.updateButtons(enabled);
			}
		}
	}

	void distributeOp(String opMessage) {
		ArrayList<MeasureSheetPageFragment> list = getMeasureListeners();

		for (int iI = 0; iI < list.size(); iI++) {
			MeasureSheetPageFragment f = list.get(iI);
			// Maybe this is abstract and fragment may be not created!
			if (f != null) {
				f.setStatusText(opMessage, finished);
			}
		}
	}

	void distributeError(int points, int misure, int sets, int targetSet) {
		ArrayList<MeasureSheetPageFragment> list = getMeasureListeners();

		for (int iI = 0; iI < list.size(); iI++) {
			MeasureSheetPageFragment f = list.get(iI);
			// Maybe this is abstract and fragment may be not created!
			if (f != null) {
				f.onPointReset(points, misure, sets, targetSet);
			}
		}
	}

	protected void handleEmptyMeasure(int points, int misure, int sets, int targetSet, long hPoint) {
	}

	void distributeDone(int points, int misure, int sets, int targetSet, long hPoint) {
		ArrayList<MeasureSheetPageFragment> list = getMeasureListeners();

		for (int iI = 0; iI < list.size(); iI++) {
			MeasureSheetPageFragment f = list.get(iI);
			// Maybe this is abstract and fragment may be not created!
			if (f != null) {
				f.onPointMeasured(points, misure, sets, targetSet, hPoint);
			}
		}
	}

	/**
	 * The flags are updated before the listeners refresh and before updateButtons, so both see the
	 * finished state.
	 */
	protected void onMeasureFinished() {
		// first of all the phase must FINISH
		finished = true;
		measuring = false;
		suspended = false;
		canContinue = false;
		
		ArrayList<MeasureSheetPageFragment> list = getMeasureListeners();

		for (int iI = 0; iI < list.size(); iI++) {
			MeasureSheetPageFragment f = list.get(iI);
			// Maybe this is abstract and fragment may be not created!
			if (f != null) {
				f.refreshTable();
			}
		}		
		
		// Go back to the first tab
		tabHost.setCurrentTab(0);

		// Update every button according to the new state
		updateButtons();
	}

	// ********************************************
	// BUTTONS HANDLING
	// ********************************************
	ThrottledClickListener clickHandler = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// The circle activity opens only when the instrument can set the horizontal angle and
			// a current station exists; with no current station the click does nothing.
			boolean useElectronicCircle = NativeLibGmw6cmsa.CEStrumentiTop_OrizAngleCanBeSet(NativeLibGmw8flce.GetStrumentiTop());
			if (useElectronicCircle) {
				long pLibCmp = NativeLibGmw8flce.GetLibCmp();
				long currSt = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);
				if (currSt != 0L) {
					// Get the number of measured properties in the Arr struct
					int toBeReseted = NativeLibGmw3dtlc.LibCmp_GetPunArSize(pLibCmp, currSt);

					// Points already measured at this station require confirmation first.
					if (toBeReseted > 0) {
						showWarning();
					} else {
						openCircleActivity();
					}
				}
			} else {
				// Inform the user that the horizontal angle can not be set
				CustomToast.makeErrorToast(JDlgPFCStrati_SheetBase.this,
											R.string.ToastMsg_AzzNoValid, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Asks for confirmation before opening the circle activity when the
	 * current station already has measured points.
	 */
	protected void showWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ToastMsg_Warning_Tit);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.ToastMsg_AskAzz_Msg);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openCircleActivity();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing!
			}
		});
		builder.create().show();
	}

	protected void openCircleActivity() {
		Intent circleInt = new Intent(this, JDlgAzzCerchio.class);
		startActivity(circleInt);
	}
	
	protected PfcStratiMeasureFragment getMeasureFragment() {
		// The measure page is found by its title string used as tag; the result is null while that
		// page is not attached.
		return (PfcStratiMeasureFragment) getFragmentManager().findFragmentByTag(getResources().getString(R.string.acqtopopfcstratipg5_tit));
	}

	public void resetState() {
		if (m_oEpochData != null) {
			m_oEpochData.status = 0;
		}
	}

	public boolean isIdle() {
		return (m_oEpochData != null) && m_oEpochData.flags == 0;
	}
	
	public boolean isDone() {
		return (m_oEpochData != null) && m_oEpochData.status == 1;
	}

	public double getSampleF() {
		return (m_oEpochData == null) ? 1.7e200 : this.m_oEpochData.altitude;
	}

	public double getSampleE() {
		return (m_oEpochData == null) ? 1.7e200 : this.m_oEpochData.longitude;
	}

	public double getSampleD() {
		return (m_oEpochData == null) ? 1.7e200 : this.m_oEpochData.latitude;
	}

	// *************************************************
	// REGISTRATION AND UNREGISTRATION
	// Every instance interested into callbacks must register
	// to the GMW server to receive the notifications.
	// *************************************************
	public void registerSelf() {
		// The hash code is handed to the native registration; the returned id identifies this
		// instance in every later native call.
		this.registrationId = RegMySelf(this.hashCode());		
	}

	public void unregisterSelf() {
		UnregMySelf(this.registrationId);
	}

	public native void UnregMySelf(long id);

	public native long RegMySelf(int hc);

	public native boolean IsCancelPressed(long id);

	public native void SetCancelPressed(long id, boolean v);

	// *************************************************
	// MESSAGE HANDLER
	// Dispatches the native notifications on the UI thread.
	// *************************************************
	static class StratiHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep the activity alive after it finishes.
		 */
		private WeakReference<JDlgPFCStrati_SheetBase> owner = null;

		public StratiHandler() {
		}

		/**
		 * Must be invoked at class object creation and not from
		 * handleMessage itself.
		 *
		 * @param theOwner
		 */
		public void setOwner(WeakReference<JDlgPFCStrati_SheetBase> theOwner) {
			this.owner = theOwner;
		}

		@Override
		public synchronized void handleMessage(Message msg) {
			int msgId = msg.what;

			// These ids must match the ones posted by the notification methods: 1 suspended, 3
			// current operation, 4 error, 5 point done, 6 all measures finished, 7 result awaiting
			// an answer.
			switch (msgId) {
				case 1:
					this.owner.get().notifySuspended((String) msg.obj);
					break;

				case 3:
					this.owner.get().distributeOp((String) msg.obj);
					break;

				case 4:
					final MeasureData errPointData = (MeasureData) msg.obj;
					this.owner.get().distributeError(errPointData.value1, errPointData.value2,
							errPointData.value3, errPointData.value4);
					break;

				case 5:
					final MeasureData mPointData = (MeasureData) msg.obj;
					this.owner.get().distributeDone(mPointData.value1, mPointData.value2, mPointData.value3,
							mPointData.value4, mPointData.timestamp);
					break;

				case 6:
					this.owner.get().onMeasureFinished();
					break;

				case 7:
					MeasureData colPointData = (MeasureData) msg.obj;
					this.owner.get().handleEmptyMeasure(colPointData.value1, colPointData.value2,
							colPointData.value3, colPointData.value4, colPointData.timestamp);
					break;

				default:
					break;
			}
		}
	}

	// ********************************************
	// INTERNAL CLASS
	// Just an helper class. Used to wrap handling with ease.
	// ********************************************
	class MeasureData {
		/**
		 * value1 to value4 carry points, misure, sets and targetSet in that order.
		 */
		public int value1;

		public int value2;

		public int value3;

		public int value4;

		/**
		 * Holds the point or measure handle passed by the notifications, not a time; it stays 0
		 * with the four-argument constructor, as for errors.
		 */
		public long timestamp;

		public MeasureData(int porder, int sorder, int iorder, int forder) {
			this.value1 = porder;
			this.value2 = sorder;
			this.value3 = iorder;
			this.value4 = forder;
			this.timestamp = 0;
		}

		public MeasureData(int porder, int sorder, int iorder, int forder, long timestamp) {
			this(porder, sorder, iorder, forder);
			this.timestamp = timestamp;
		}
	}


	// ********************************************
	// INTERNAL CLASS
	// Just an helper class which allows creation of
	// empty tab content
	// ********************************************
	class EmptyTabContentFactory implements TabHost.TabContentFactory {

		private final Context context;

		public EmptyTabContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			final View dummy = new View(context);

			// the view is just a tab placeholder
			dummy.setMinimumWidth(0);
			dummy.setMinimumHeight(0);

			return dummy;
		}
	}
}
