/*
 * Runs an ordered checklist of connection and configuration steps for a GPS receiver, a
 * topographic instrument or both, chosen from the current user profile read through the native
 * libraries. WizardSteps builds the list of StepType values once in onCreate and maps each index
 * to an action that opens a dialog for result, starts an AsyncTask or begins a device connection.
 * restartSteps runs index 0 once the base class reports all services connected. Each action ends
 * asynchronously, and its callback (onActivityResult, onDeviceConnected, onRtkStarted or a task's
 * onPostExecute) calls nextStep to advance or markStepFailed to stop. StepAdapter mirrors
 * currentStep as per-row states in the ListView, and the activity finishes with result 100, 101 or
 * 102 depending on how it ends.
 */
package lannebex.mercurio.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.JBTDiscoverActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.gpsbase.JDlgBaseGpsDatiAntenna;
import lannebex.mercurio.gpsbase.JDlgBaseGpsSetCoord;
import lannebex.mercurio.gpsbase.JDlgConfRecPostProc;
import lannebex.mercurio.gpsbase.JDlgConnGsmGR3;
import lannebex.mercurio.gpsbase.JDlgConnTelefono;
import lannebex.mercurio.gpsbase.JDlgConnectReceiverToRadioBT;
import lannebex.mercurio.gpsbase.JDlgShowProfOpz;
import lannebex.mercurio.gpsbase.JDlgStartStopGprs;
import lannebex.mercurio.gpsbase.JDlgStartStopLongLink;
import lannebex.mercurio.gpsbase.JDlgStartStopNtrip;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

/**
 * Buttons stay disabled while a step runs and are re-enabled only by markStepFailed, so the user
 * can act only after a failure; a successful run closes the activity by itself.
 */
public class JDlgWizAutoConfigRic extends BaseCommActivity
{
	/**
	 * Application-wide helper taken from BaseApplication.getMainHandler in onCreate; used only to
	 * call startGps when a connection result arrives while the steps are flagged pending.
	 */
	private GpsTimeCheck wizardHelper;

	/**
	 * Most recent receiver-configuration task; a new one replaces it on every dialog result that
	 * triggers one.
	 */
	private ReceiverConfigTask receiverTask;

	protected Button retryButton;
	protected Button cancelButton;
	protected Button exitButton;
	/**
	 * Shows the ongoing or complete message, or the specific error set just before markStepFailed.
	 */
	protected TextView statusText;

	protected ListView operationList;

	/**
	 * Declaration order has no effect; steps run in the order WizardSteps.buildSteps appends them
	 * to its list.
	 */
	private enum StepType
	{
		eEseguiConnectPalmToReceiver, 
		eEseguiConfigurazioneRic, 
		eShowDlgConfigRecPostProcStd,
		eShowDlgConfigGpsBasePpIntern,
		eShowDlgGSM, 
		eShowDlgEditAltAntSoloBase, 
		eShowDlgEditCoordGeogrBase,
		eEseguiStartStopNtrip, 
		eEseguiStartStopGprs, 
		eEseguiStartStopLongLink, 
		eEseguiConnectPalmToRadio, 
		eEseguiConnectReceiverToRadio, 
		eEseguiStartRadioConfig,
		eEseguiConnessioneTop,
		eEseguiInitializationTop,
		eEseguiConnessioneIntGps,
		eEseguiCheckTimeForLeased
	};

	/**
	 * Retry restarts from the first step, not from the one that failed.
	 */
	ThrottledClickListener retryClickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			retryStep();
		}
	};
	ThrottledClickListener cancelClickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			cancelWizard();
		}
	};
	/**
	 * Exit returns 100 if the wizard completed, otherwise 102.
	 */
	ThrottledClickListener exitClickListener = new ThrottledClickListener()
	{
		@Override
		public void onThrottledClick(View v)
		{
			finishWizard();
		}
	};
	

	/**
	 * Index into the WizardSteps list of the step now running; a value equal to the list size
	 * means every step is done.
	 */
	private int currentStep = 0;
	/**
	 * Set only by finishWizardOk; finishWizard reads it to choose the activity result.
	 */
	public boolean completed = false;

	private WizardSteps steps = null;
	private StepAdapter adapter = null;

	/**
	 * Row icons loaded once in onCreate and shared by every row StepAdapter draws.
	 */
	protected Drawable okIcon = null;
	protected Drawable currentIcon = null;
	protected Drawable pendingIcon = null;
	protected Drawable errorIcon = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mer_activity_mercurio_autoconfric);

		// Titolo della finestra
		long ppProfile = NativeLibGmw8flce.GetUserProf();
		// Title follows the profile kind; if none of the three checks matches, no title is set
		// here.
		if (NativeLibGmw2scom.UserProfile_IsProfileTopog(ppProfile))
		{
			setTitle(R.string.WizAutoCfgStaTitle);
		} else if (NativeLibGmw2scom.UserProfile_IsProfileGps(ppProfile))
		{
			setTitle(R.string.WizAutoCfgRicTitle);
		} else if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(ppProfile))
		{
			setTitle(R.string.WizAutoCfgStaRicTitle);
		}

		okIcon = getResources().getDrawable(R.drawable.lcad_menuok);
		currentIcon = getResources().getDrawable(R.drawable.mer_current);
		pendingIcon = getResources().getDrawable(R.drawable.mer_dispt);
		errorIcon = getResources().getDrawable(R.drawable.lcad_menuan);

		operationList = (ListView)this.findViewById(R.id.wizautoconf_listops);
		statusText = (TextView)this.findViewById(R.id.wizautoconf_txtstatus);
		retryButton = (Button)this.findViewById(R.id.wizautoconf_btnretry);
		cancelButton = (Button)this.findViewById(R.id.wizautoconf_btncancel);
		exitButton = (Button)this.findViewById(R.id.wizautoconf_btnexit);

		retryButton.setOnClickListener(retryClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		exitButton.setOnClickListener(exitClickListener);

		// Steps are built once from the profile, and labels are copied into the adapter in the
		// same order, so row i always describes list index i.
		steps = new WizardSteps();
		steps.buildSteps();

		int count = steps.getStepCount();
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < count; i++)
		{
			labels.add(steps.getStepLabel(i));
		}
		adapter = new StepAdapter(labels);
		operationList.setAdapter(adapter);

		wizardHelper = ((BaseApplication)this.getApplication()).getMainHandler();
	}

	/**
	 * The first step starts here rather than in onCreate; each such notification restarts the run
	 * from step 0.
	 */
	@Override
	public void onAllServicesConnected()
	{
		restartSteps();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	public void setButtonsEnabled(boolean enable)
	{
		retryButton.setEnabled(enable);
		cancelButton.setEnabled(enable);
		exitButton.setEnabled(enable);
	}

	/**
	 * Resets every row after step 0 to pending and disables the buttons until a step fails or the
	 * wizard ends.
	 */
	public void restartSteps()
	{
		setButtonsEnabled(false);
		currentStep = 0;
		statusText.setText(getResources().getString(R.string.WizAutoConfStatusOnGoing));
		adapter.setCurrentStep(currentStep);
		adapter.notifyDataSetChanged();
		steps.runStep(currentStep);
	}

	/**
	 * Marks the current row failed and re-enables the buttons so the user can retry, cancel or
	 * exit; the failed row keeps state 3 until restartSteps rewrites the states.
	 */
	public void markStepFailed()
	{
		adapter.markFailed(currentStep);
		adapter.notifyDataSetChanged();
		// A later nextStep would resume from index 1, but retry goes through restartSteps, which
		// starts over at 0.
		currentStep = 0;
		setButtonsEnabled(true);
	}

	/**
	 * Called by every successful step callback. Moving past the last index makes runStep call
	 * finishWizardOk; for example, with 3 steps, nextStep from index 2 sets 3, setCurrentStep
	 * marks all rows done and runStep ends the wizard.
	 */
	public void nextStep()
	{
		setButtonsEnabled(false);
		currentStep++;
		adapter.setCurrentStep(currentStep);
		adapter.notifyDataSetChanged();
		steps.runStep(currentStep);
	}

	/**
	 * completed must be set before finishWizard runs so that it returns 100 instead of 102.
	 */
	public void finishWizardOk()
	{
		completed = true;
		setButtonsEnabled(false);
		exitButton.setText(getResources().getString(R.string.JPrfl_Continue));
		statusText.setText(getResources().getString(R.string.WizAutoConfStatusComplete));
		finishWizard();
	}

	/**
	 * Result 101 marks a user cancel, distinct from 100 (completed) and 102 (exited without
	 * completing).
	 */
	public void cancelWizard()
	{
		setResult(101, null);
		finish();
	}

	public void finishWizard()
	{
		if (completed)
		{
			setResult(100, null);
		} else
		{
			setResult(102, null);
		}
		finish();
	}

	public void retryStep()
	{
		restartSteps();
	}

	@Override
	// disable back button
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling super.onKeyDown, so the default back handling never runs
		// and the wizard can be left only through its buttons or by completing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
			case android.R.id.home:
				// app icon in action bar clicked do nothing
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Request codes map to what the steps open: 502 and 503 the Bluetooth device pickers, 700
	 * profile options, 701 and 702 the antenna and coordinate dialogs, 703 to 709 the link, radio
	 * and post-processing dialogs. super is called last for every code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 500:
				// On Bluetooth OK the receiver connection is retried only when the command service
				// is in any state other than 3; in state 3 nothing advances from here.
				if (resultCode == RESULT_OK)
				{
					CustomToast.makeInfoTextToast(this, getResources().getString(R.string.BTCmdsInfoBTActiveMsg), Toast.LENGTH_LONG).show();
					if (m_oGmwsvBTCmdsService.get().getState() != 3)
					{
						steps.runPalmReceiver();
					}
				} else
				{
					statusText.setText(getResources().getString(R.string.BTCmdsErrBTActivationFailed));
					markStepFailed();
				}
				break;
			case 501:
				if (resultCode == RESULT_OK)
				{
					CustomToast.makeInfoTextToast(this, getResources().getString(R.string.BTCmdsInfoBTActiveMsg), Toast.LENGTH_LONG).show();
					// Same handling as request 500, but for the topographic instrument's command
					// service and connection.
					if (this.m_oCPSGmwsvCommCmdsService.get().getState() != 3)
					{
						steps.runTopogConnect();
					}
				} else
				{
					statusText.setText(getResources().getString(R.string.BTCmdsErrBTActivationFailed));
					markStepFailed();
				}
				break;
			case 502:
				if (resultCode == RESULT_OK)
				{
					// The picker returns the chosen address and pairing mode, which go straight to
					// the GPS connection; the step advances later in onDeviceConnected.
					onGpsBtSelected(data.getExtras().getString(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS),
							data.getExtras().getBoolean(JBTDiscoverActivity.EXTRA_DEVICE_SECUREPAIR));
				} else
				{
					statusText.setText(getResources().getString(R.string.WizAutoConfStatusNoBtDev));
					markStepFailed();
				}
				break;
			case 503:
				if (resultCode == RESULT_OK)
				{
					onTopogBtSelected(data.getExtras().getString(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS),
							data.getExtras().getBoolean(JBTDiscoverActivity.EXTRA_DEVICE_SECUREPAIR));
				} else
				{
					statusText.setText(getResources().getString(R.string.WizAutoConfStatusNoBtDev));
					markStepFailed();
				}
				break;
			// Profile options open after a failed receiver configuration: cancel stops with an
			// error, any other result retries runRicConfig while currentStep stays the same.
			case 700:
				if (resultCode == RESULT_CANCELED)
				{
					statusText.setText(getResources().getString(R.string.WizAutoConfStatusGpsBTConfigErr));
					disconnectGpsProtocol();
					markStepFailed();
				} else
				{
					steps.runRicConfig();
				}
				break;
			case 701:
			case 702:
				// Antenna and coordinate dialogs advance only on OK and fail only on cancel; any
				// other result code leaves the wizard waiting.
				if (resultCode == RESULT_OK)
				{
					nextStep();
				} else if (resultCode == RESULT_CANCELED)
				{
					markStepFailed();
				}
				break;
			case 703:
			case 705:
			case 707:
			case 708:
			case 709:
				// For the NTRIP, GSM, LongLink, radio profile page and receiver-to-radio dialogs
				// the result code is not checked: a ReceiverConfigTask runs, and its completion
				// advances the step.
				receiverTask = new ReceiverConfigTask();
				receiverTask.execute();
				break;
			case 704:
			case 706:
				// GPRS and post-processing dialogs advance whatever they return.
				nextStep();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps one state per step row (0 pending, 1 running, 2 done, 3 failed); the states list
	 * matches labels in length and never changes size.
	 */
	class StepAdapter extends BaseAdapter
	{
		private ArrayList<String> labels;
		private ArrayList<Integer> states;

		public StepAdapter(ArrayList<String> labels)
		{
			this.labels = labels;
			states = new ArrayList<Integer>();
			for (int i = 0; i < labels.size(); i++)
			{
				states.add(0);
			}
		}

		@Override
		public int getCount()
		{
			return labels.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the row's state as an Integer, not its label.
			return states.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Out-of-range positions are ignored, such as a currentStep equal to the list size after
		 * the last step.
		 */
		public void markFailed(int pos)
		{
			if (pos < states.size())
			{
				states.set(pos, 3);
			}
		}

		/**
		 * Rewrites every row: rows before pos become done, pos becomes running, and later rows
		 * become pending. With 4 rows and pos 2 the states become 2,2,1,0; with pos 4 all become 2
		 * and none is running.
		 */
		public void setCurrentStep(int pos)
		{
			for (int i = 0; i < pos; i++)
			{
				if (i < states.size())
				{
					states.set(i, 2);
				}
			}

			if (pos < states.size())
			{
				states.set(pos, 1);
			}

			for (int i = pos + 1; i < states.size(); i++)
			{
				states.set(i, 0);
			}
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Reuses the recycled row when one is given and inflates one otherwise; icon and
			// progress bar are both set from the state on every call, so a reused row never keeps
			// an old state.
			View row = view;
			if (row == null)
			{
				row = getLayoutInflater().inflate(R.layout.mer_row_operation_setting, parent, false);
			}

			ImageView icon = (ImageView)row.findViewById(R.id.row_operation_imgchk);
			TextView label = (TextView)row.findViewById(R.id.row_operation_txttitle);
			ProgressBar progress = (ProgressBar)row.findViewById(R.id.row_operation_progress);

			int state = states.get(position).intValue();
			String text = labels.get(position);

			switch (state)
			{
				case 1:
					icon.setImageDrawable(currentIcon);
					break;
				case 2:
					icon.setImageDrawable(okIcon);
					break;
				case 3:
					icon.setImageDrawable(errorIcon);
					break;
				default:
					icon.setImageDrawable(pendingIcon);
			}

			label.setText(text);

			// Reset to indeterminate on every call because a recycled done row was switched to
			// determinate.
			progress.setIndeterminate(true);
			switch (state)
			{
				case 1: // current
					progress.setVisibility(View.VISIBLE);
					break;
				// Done rows show a full determinate bar instead of hiding it.
				case 2: // done
					progress.setVisibility(View.VISIBLE);
					progress.setIndeterminate(false);
					progress.setProgress(progress.getMax());
					break;
				case 3:	// failed/incomplete
					progress.setVisibility(View.GONE);
					break;
				default: // pending
					progress.setVisibility(View.GONE);
			}

			return row;
		}
	}

	/**
	 * Holds the profile handle read once at construction and the ordered step list; runStep(i)
	 * starts the action for index i and returns at once, leaving the advance to a callback in the
	 * activity.
	 */
	public class WizardSteps
	{
		protected long profile = NativeLibGmw8flce.GetUserProf();

		private ArrayList<StepType> stepList = new ArrayList<StepType>();
		/**
		 * Checked and cleared by onDeviceConnected and onDeviceConnectFailed to route the
		 * connection result to wizardHelper.startGps.
		 */
		private boolean pending = false;
		
		public boolean isPending()
		{
			return pending;
		}
		
		public void setPending(boolean val)
		{
			pending = val;
		}

		/**
		 * A combined profile gets the topographic steps first and then the GPS steps; a
		 * topographic-only profile gets only the former; any other profile gets the GPS steps.
		 */
		public void buildSteps()
		{
			stepList.clear();

			// Viene costruita la lista di step
			if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndTopog(profile) == true)
			{
				addTopogSteps();
				addGpsSteps();
			} else if (NativeLibGmw2scom.UserProfile_IsProfileTopog(profile))
			{
				addTopogSteps();
			} else
			{
				addGpsSteps();
			}

			// Empty hook called once the list is complete, before onCreate reads the count and
			// labels.
			onStepsBuilt();
		}

		public int getStepCount()
		{
			return stepList.size();
		}

		/**
		 * Out-of-range indices and any step type without a case here give "-". Some types share a
		 * label, such as the two radio connection types.
		 */
		public String getStepLabel(int step)
		{
			String ret = "-";

			if (step < 0 || step >= stepList.size())
			{
				return ret;
			}

			switch (stepList.get(step))
			{
				case eEseguiConnectPalmToReceiver:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepConnRic);
					break;
				case eShowDlgEditAltAntSoloBase:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepEditAltAntSoloBase);
					break;
				case eShowDlgEditCoordGeogrBase:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepEditCoordGeogrBase);
					break;
				case eEseguiConfigurazioneRic:
				case eEseguiConnessioneIntGps:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepConfigurazioneRic);
					break;
				case eShowDlgConfigRecPostProcStd:
				case eShowDlgConfigGpsBasePpIntern:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepConfPostProc);
					break;
				case eShowDlgGSM:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepConnGSM);
					break;
				case eEseguiStartStopNtrip:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepStartStopNtrip);
					break;
				case eEseguiStartStopGprs:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepStartStopGprs);
					break;
				case eEseguiStartStopLongLink:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepStartStopLongLink);
					break;
				case eEseguiConnectPalmToRadio:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepStartStopExtRadio);
					break;
				case eEseguiConnectReceiverToRadio:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepStartStopExtRadio);
					break;
				case eEseguiStartRadioConfig:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepConfRadio);
					break;
				case eEseguiConnessioneTop:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepConnTop);
					break;
				case eEseguiInitializationTop:
					ret = JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoStepInitTop);
					break;
			}
			return ret;
		}

		/**
		 * Indices at or past the end finish the wizard successfully; negative indices do nothing.
		 * The boolean only reports whether an action was started, and every caller in this class
		 * ignores it.
		 */
		public boolean runStep(int step)
		{

			if (step >= stepList.size())
			{
				// terminato
				finishWizardOk();
				return true;
			}
			if (step < 0)
			{
				return false;
			}
			switch (stepList.get(step))
			{
				case eEseguiConnessioneTop:
					return runTopogConnect();
				case eEseguiInitializationTop:
					return runTopogInit();
				case eEseguiConnessioneIntGps:
					return runIntGpsConnect();
				case eEseguiConnectPalmToReceiver:
					return runPalmReceiver();
				case eEseguiConfigurazioneRic:
					return runRicConfig();
				case eShowDlgConfigRecPostProcStd:
					return runPostProc();
				case eShowDlgConfigGpsBasePpIntern:
					return runDisabled();
				case eShowDlgGSM:
					return runGsm();
				case eEseguiStartStopNtrip:
					return runNtripStart();
				case eEseguiStartStopGprs:
					return runGprsStart();
				case eEseguiStartStopLongLink:
					return runLongLinkStart();
				case eEseguiConnectPalmToRadio:
					return runPalmRadio();
				case eEseguiConnectReceiverToRadio:
					return runReceiverRadio();
				case eEseguiStartRadioConfig:
					return runRadioConfig();
				case eShowDlgEditAltAntSoloBase:
					return runAntenna();
				case eShowDlgEditCoordGeogrBase:
					return runSetCoord();
				default:
					return false;
			}
		}

		/**
		 * Base receiver steps: antenna height and base coordinates come first, then receiver
		 * configuration, then post-processing when gpsMode is not 0; link steps follow only for
		 * listed models with gpsMode other than 1. For example, model 9 with gpsMode 0 and base
		 * port device eDispGsmRicInt adds antenna, coordinates, configuration and GSM.
		 */
		protected void addReceiverSteps()
		{
			// Get Profile data

			// Vediamo il tipo di modello di ricevitore
			int gpsModel = NativeLibGmw2scom.UserProfile_GetGPSModel(profile);
			// vediamo il modo di funzionamento del ricevitore
			int gpsMode = NativeLibGmw2scom.UserProfile_GetGPSMode(profile);

			// Step set altezza antenna solo base
			stepList.add(StepType.eShowDlgEditAltAntSoloBase);

			// Step set coordinate base
			stepList.add(StepType.eShowDlgEditCoordGeogrBase);

			// Step Configurazione Ricevitore
			stepList.add(StepType.eEseguiConfigurazioneRic);

			// Step Configurazione Post-Processing
			if (gpsMode != 0)
			{
				stepList.add(StepType.eShowDlgConfigRecPostProcStd);
			}

			// Se il ricevitore supporta la configurazione GSM procediamo con la configurazione GSM
			if ((gpsModel == 9) || (gpsModel == 10) || (gpsModel == 24) || (gpsModel == 25) || (gpsModel == 22) || (gpsModel == 23)
					|| (gpsModel == 26) || (gpsModel == 1004) || (gpsModel == 1006) || (gpsModel == 1005) || (gpsModel == 1007) || (gpsModel == 1001)
					|| (gpsModel == 1002) || (gpsModel == 28) || (gpsModel == 1003) || (gpsModel == 29) || (gpsModel == 31) || (gpsModel == 1008)
					|| (gpsModel == 32))
			{
				if (gpsMode != 1)
				{
					boolean ext_radio = false;
					boolean current_radio = false;
					boolean gsm = false;
					boolean connectReceiverToRadio = false;
					
					NativeLibGmw2scom.eExtDeviceType enumValue = NativeLibGmw2scom.eExtDeviceType
							.ValtoEnum(NativeLibGmw2scom.UserProfile_GetBaseRTKPortDeviceType(profile));
					// Device types without a case leave all three flags false, so no link step is
					// added.
					switch (enumValue)
					{
						case eDispGsmRicInt:
						case eDispGsmRicExt:
							ext_radio=false;
							current_radio=false;
							gsm=true;
							break;
						case eDispRadioRicInt:
							ext_radio=false;
							current_radio=true;
							break;
						case eDispRadioRicExt:
							ext_radio=true;
							current_radio=false;
							break;
					}
					
					// Configurazione Modem GSM Ricevitore Base
					if (gsm == true) {
						stepList.add(StepType.eShowDlgGSM);
					}
					
					if (ext_radio == true) {
						connectReceiverToRadio = true;
					}
					
					// An internal radio gets a configuration step when the model supports internal
					// radio configuration, or when it supports the second capability and the radio
					// type is not one of the three excluded ones.
					if (current_radio == true) {
						boolean radioConfiguration = false;
						if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioConf(gpsModel) == true)	{
							radioConfiguration = true;
						}
						else {
							if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioCoSe(gpsModel) == true)	{
								// Configurazione radio interna, esclusi i tipi Satel e Digit
								switch (NativeLibGmw2scom.eExtRadioType.ValtoEnum(NativeLibGmw2scom.UserProfile_GetBaseRTKPortExtRadioType(profile))) {
									case eRadioSatel:
									case eRadioDigitTopcon:
									case eRadioDigitTrimbe:
									break;
								default: 
									radioConfiguration = true;
									break;
								}
							}
						}
						
						if(radioConfiguration == true) 
							stepList.add(StepType.eEseguiStartRadioConfig);
					}
					
					
					// A generic external radio gets no step; any other external radio gets a
					// connection step only when the base connection type is 0, and a radio
					// configuration step in either case.
					if (connectReceiverToRadio == true) {
						// Connessione Ricevitore con radio esterna
						NativeLibGmw2scom.eExtRadioType eRadioType = NativeLibGmw2scom.eExtRadioType
								.ValtoEnum(NativeLibGmw2scom.UserProfile_GetBaseRTKPortExtRadioType(profile));
						if (eRadioType != NativeLibGmw2scom.eExtRadioType.eRadioGeneric) {
							 // La radio non è di tipo generico.
							if (NativeLibGmw2scom.UserProfile_GetGpsBaseTypeConnExtRic(profile) == 0) {
								stepList.add(StepType.eEseguiConnectReceiverToRadio);
							}
							
							// Configuriamo la radio Esterna
							stepList.add(StepType.eEseguiStartRadioConfig);
						}
					}
				}
			}
		}

		/**
		 * Connection is listed before initialization, so TopoConfigTask runs only after
		 * onDeviceConnected has advanced past the connection.
		 */
		protected void addTopogSteps()
		{
			stepList.add(StepType.eEseguiConnessioneTop);
			stepList.add(StepType.eEseguiInitializationTop);
		}

		/**
		 * An internal GPS (mark 2) needs only a single connection step; otherwise the
		 * palm-to-receiver connection comes first, then base steps when the receiver type is 0, or
		 * rover steps for any other type.
		 */
		protected void addGpsSteps()
		{
			// Se la marca è gps interno
			if (NativeLibGmw2scom.UserProfile_GetGPSMark(profile) == 2)
			{
				addIntGpsStep();
			} else
			{
				stepList.add(StepType.eEseguiConnectPalmToReceiver);

				// Se è un ricevitore Base
				if (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(profile) == 0)
				{
					addReceiverSteps();
				}
				// Ricevitore Rover
				else
				{
					addGpsRoverSteps();
				}
			}
		}

		/**
		 * Rover steps: receiver configuration, post-processing when gpsMode is not 0, then link
		 * steps chosen from the rover RTK input device type when gpsMode is not 1. For example,
		 * gpsMode 0 with device eDispGprsCel gives configuration then NTRIP start; a device type
		 * matching no branch adds no link step.
		 */
		protected void addGpsRoverSteps()
		{
			// Get Profile data

			// Vediamo il tipo di modello di ricevitore
			int gpsModel = NativeLibGmw2scom.UserProfile_GetGPSModel(profile);
			// vediamo il modo di funzionamento del ricevitore
			int gpsMode = NativeLibGmw2scom.UserProfile_GetGPSMode(profile);

			int extDevIndex = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(profile);

			// Step Configurazione Ricevitore
			stepList.add(StepType.eEseguiConfigurazioneRic);

			// Step Configurazione Post-Processing
			if (gpsMode != 0)
			{
				stepList.add(StepType.eShowDlgConfigRecPostProcStd);
			}

			if (gpsMode != 1)
			{
				if ((extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispGprsCel.m_iValue) || (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispGprsPalm.m_iValue))
				{
					stepList.add(StepType.eEseguiStartStopNtrip);
				} else if ((extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI.m_iValue) || (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE.m_iValue))
				{
					stepList.add(StepType.eEseguiStartStopGprs);
				} else if (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispLongLink.m_iValue)
				{
					stepList.add(StepType.eEseguiStartStopLongLink);
				}
				// Se il ricevitore supporta la configurazione GSM procediamo con la configurazione GSM
				else if (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt.m_iValue)
				{
					if (((gpsModel == 9) || (gpsModel == 10) || (gpsModel == 24) || (gpsModel == 25) || (gpsModel == 22) || (gpsModel == 23)
							|| (gpsModel == 26) || (gpsModel == 1004) || (gpsModel == 1006) || (gpsModel == 1005) || (gpsModel == 1007) || (gpsModel == 1001)
							|| (gpsModel == 1002) || (gpsModel == 28) || (gpsModel == 1003) || (gpsModel == 29) || (gpsModel == 31) || (gpsModel == 1008)
							|| (gpsModel == 32))
							&& (gpsMode != 1))
					{
						stepList.add(StepType.eShowDlgGSM);
					}
				} else if (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt.m_iValue)
				{
					boolean currentRadio = false;
					if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioConf(gpsModel) == true && (gpsMode != 1))
					{
						currentRadio = true;
					}
					else {
						if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadioCoSe(gpsModel) == true) {
							// Configurazione radio interna, esclusi i tipi Satel e Digit
							switch (NativeLibGmw2scom.eExtRadioType.ValtoEnum(NativeLibGmw2scom.UserProfile_GetRoverRTKInPortExtRadioType(profile)))
							{
								case eRadioSatel:
								case eRadioDigitTopcon:
								case eRadioDigitTrimbe:
									break;
								default:
									currentRadio = true;
									break;
							}
						}
					}
					
					if (currentRadio == true) {
						stepList.add(StepType.eEseguiStartRadioConfig);
					}
				
				} else if (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt.m_iValue)
				{

					// Same rule as the base external radio: nothing for a generic radio; otherwise
					// a connection step only when the rover connection type is 0, then radio
					// configuration.
					if (NativeLibGmw2scom.UserProfile_GetRoverRTKInPortExtRadioType(profile) != NativeLibGmw2scom.eExtRadioType.eRadioGeneric.m_iValue)
					{
						// La radio non è di tipo generico.
						if (NativeLibGmw2scom.UserProfile_GetGpsRoverRtkTypeConnExtRic(profile) == 0)
						{
							stepList.add(StepType.eEseguiConnectReceiverToRadio);
						}
						// Configuriamo la radio Esterna
						stepList.add(StepType.eEseguiStartRadioConfig);
					}
				} else if (extDevIndex == NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt.m_iValue)
				{

					// Avviamo la connessione con la radio esterna
					stepList.add(StepType.eEseguiConnectPalmToRadio);

					// Configuriamo la radio Esterna
					stepList.add(StepType.eEseguiStartRadioConfig);

				}
			}
		}

		protected void addIntGpsStep()
		{
			stepList.add(StepType.eEseguiConnessioneIntGps);
		}

		protected void onStepsBuilt()
		{
		}

		/**
		 * Writes the name and address into the in-memory profile, then loads the stored profile of
		 * the same name into a fresh native instance and saves it only when either value differs.
		 * Null inputs become empty strings so that the comparisons below never get null. topogBt
		 * selects the topographic fields instead of the GPS ones.
		 */
		protected void saveBtDevice(long ppProfile, boolean topogBt, String deviceName, String deviceAddr)
		{
			if (deviceName == null)
			{
				deviceName = new String("");
			}
			if (deviceAddr == null)
			{
				deviceAddr = new String("");
			}
			if (topogBt)
			{
				NativeLibGmw2scom.UserProfile_SetTopogBtName(ppProfile, deviceName);
				NativeLibGmw2scom.UserProfile_SetTopogBtAddr(ppProfile, deviceAddr);

				String uProfileName = NativeLibGmw2scom.UserProfile_GetProfileNameTopog(ppProfile);

				long handleLastUserProfile = NativeLibGmw2scom.UserProfile_NewInstance();
				NativeLibGmw2scom.UserProfile_SetProfileName(handleLastUserProfile, uProfileName);

				// LoadProfile returning 0 is treated as success; on any other value nothing is
				// saved, but the instance is still deleted below.
				if (NativeLibGmw2scom.UserProfile_LoadProfile(handleLastUserProfile, true) == 0)
				{
					String topBtName = NativeLibGmw2scom.UserProfile_GetTopogBtName(handleLastUserProfile);
					String topBtAddr = NativeLibGmw2scom.UserProfile_GetTopogBtAddr(handleLastUserProfile);

					if ((topBtName.compareTo(deviceName) != 0) || (topBtAddr.compareTo(deviceAddr) != 0))
					{
						// We save the BT name and address to the stored profile
						NativeLibGmw2scom.UserProfile_SetTopogBtName(handleLastUserProfile, deviceName);
						NativeLibGmw2scom.UserProfile_SetTopogBtAddr(handleLastUserProfile, deviceAddr);

						NativeLibGmw2scom.UserProfile_SaveProfile(handleLastUserProfile);
					}
				}

				// The instance from UserProfile_NewInstance is deleted here on both the loaded and
				// the not-loaded path.
				NativeLibGmw2scom.UserProfile_DeleteInstance(handleLastUserProfile);

			} else
			{
				NativeLibGmw2scom.UserProfile_SetGPSBtName(ppProfile, deviceName);
				NativeLibGmw2scom.UserProfile_SetGPSBtAddr(ppProfile, deviceAddr);

				String uProfileName = NativeLibGmw2scom.UserProfile_GetProfileNameGps(ppProfile);

				long handleLastUserProfile = NativeLibGmw2scom.UserProfile_NewInstance();
				NativeLibGmw2scom.UserProfile_SetProfileName(handleLastUserProfile, uProfileName);

				if (NativeLibGmw2scom.UserProfile_LoadProfile(handleLastUserProfile, true) == 0)
				{
					String gpsBtName = NativeLibGmw2scom.UserProfile_GetGPSBtName(handleLastUserProfile);
					String gpsBtAddr = NativeLibGmw2scom.UserProfile_GetGPSBtAddr(handleLastUserProfile);

					if ((gpsBtName.compareTo(deviceName) != 0) || (gpsBtAddr.compareTo(deviceAddr) != 0))
					{
						// We save the BT name and address to the stored profile
						NativeLibGmw2scom.UserProfile_SetGPSBtName(handleLastUserProfile, deviceName);
						NativeLibGmw2scom.UserProfile_SetGPSBtAddr(handleLastUserProfile, deviceAddr);

						NativeLibGmw2scom.UserProfile_SaveProfile(handleLastUserProfile);
					}
				}

				NativeLibGmw2scom.UserProfile_DeleteInstance(handleLastUserProfile);

			}
		}

		protected boolean runIntGpsConnect()
		{
			JDlgWizAutoConfigRic.this.startGpsTask();
			return true;
		}
		
		/**
		 * OEM model 2001 and non-zero connection types bypass Bluetooth. For Bluetooth (type 0),
		 * an empty stored address opens the device picker (request 502) and a stored address is
		 * connected directly with secure false. If ensureBluetoothReady returns false, nothing
		 * starts here.
		 */
		protected boolean runPalmReceiver()
		{
			if (NativeLibGmw2scom.UserProfile_GetGPSModel(profile) == 2001)
			{
				JDlgWizAutoConfigRic.this.connectGpsOem();
			} else if (NativeLibGmw2scom.UserProfile_GetGPSTypeConn(profile) == 0)
			{
				String gpsBtAddr = NativeLibGmw2scom.UserProfile_GetGPSBtAddr(profile);
				boolean securepair = gpsBtAddr.isEmpty();

				if (JDlgWizAutoConfigRic.this.ensureBluetoothReady())
				{
					if (securepair)
					{
						JDlgWizAutoConfigRic.this.discoverGpsBtDevice();

					} else
					{
						onGpsBtSelected(gpsBtAddr, false);
					}
				}
			} else
			{
				JDlgWizAutoConfigRic.this.connectGpsUsb();
			}
			return true;
		}

		/**
		 * Mirrors runPalmReceiver for the topographic instrument: model 11001 takes the OEM path,
		 * type 0 uses Bluetooth with picker request 503 when no address is stored, and any other
		 * type uses USB.
		 */
		protected boolean runTopogConnect()
		{
			if (NativeLibGmw2scom.UserProfile_GetTopogModel(profile) == 11001)
			{
				JDlgWizAutoConfigRic.this.connectTopogOem();
			} else if (NativeLibGmw2scom.UserProfile_GetTopogTypeConn(profile) == 0)
			{
				String topBtAddr = NativeLibGmw2scom.UserProfile_GetTopogBtAddr(profile);
				boolean securepair = topBtAddr.isEmpty();

				if (JDlgWizAutoConfigRic.this.ensureBluetoothReady())
				{
					if (securepair)
					{
						JDlgWizAutoConfigRic.this.discoverTopogBtDevice();

					} else
					{
						onTopogBtSelected(topBtAddr, false);
					}
				}
			} else
			{
				JDlgWizAutoConfigRic.this.connectTopoUsb();
			}
			return true;
		}

		/**
		 * TopoConfigTask's onPostExecute advances or fails the step; the false returned here does
		 * not stop it.
		 */
		protected boolean runTopogInit()
		{
			TopoConfigTask configTask = new TopoConfigTask();
			configTask.execute();
			return false;
		}

		/**
		 * RicConfigTask advances on success and opens profile options (request 700) on failure.
		 */
		protected boolean runRicConfig()
		{
			RicConfigTask configTask = new RicConfigTask();
			configTask.execute();
			return true;
		}

		/**
		 * Needs a mount point and a server address of the form host/port; if either is missing,
		 * the NTRIP dialog (request 703) opens instead, and its result runs ReceiverConfigTask.
		 * For example, "host/2101" gives ip "host" and port 2101; non-numeric text after the slash
		 * makes parseInt throw.
		 */
		protected boolean runNtripStart()
		{
			long ppProfile = NativeLibGmw8flce.GetUserProf();

			String mntpnt = NativeLibGmw2scom.UserProfile_GetRoverRTKMountPntNtr(profile);
			if (mntpnt.isEmpty())
			{
				JDlgWizAutoConfigRic.this.openNtripDialog(false);
				return false;
			}
			String serverip = NativeLibGmw2scom.UserProfile_GetRoverRTKServerIp(ppProfile);
			int port = 0;
			int pos = serverip.indexOf('/');

			if ((serverip.isEmpty()) || (pos < 0))
			{
				JDlgWizAutoConfigRic.this.openNtripDialog(false);
				return false;
			} else
			{
				String ip = serverip.substring(0, pos);
				port = Integer.parseInt(serverip.substring(pos + 1));

				if (JDlgWizAutoConfigRic.this.isNtripReady())
				{
					JDlgWizAutoConfigRic.this.disconnectEthernet();
				}

				// avvia la connessione NTRIP
				JDlgWizAutoConfigRic.this.connectEthernet(ip, port);
				return true;
			}
		}

		protected boolean runGprsStart()
		{
			JDlgWizAutoConfigRic.this.openGprsDialog(false);
			return true;
		}

		protected boolean runLongLinkStart()
		{
			JDlgWizAutoConfigRic.this.openLongLinkDialog(false);
			return true;
		}

		protected boolean runPostProc()
		{
			JDlgWizAutoConfigRic.this.openRecPostProcDialog(false);
			return true;
		}

		protected boolean runGsm()
		{
			JDlgWizAutoConfigRic.this.openConnectionDialog(false);
			return true;
		}

		protected boolean runAntenna()
		{
			JDlgWizAutoConfigRic.this.openAntennaDialog();
			return true;
		}

		protected boolean runSetCoord()
		{
			JDlgWizAutoConfigRic.this.openSetCoordDialog();
			return true;
		}

		protected boolean runPalmRadio()
		{
			JDlgWizAutoConfigRic.this.openPalmRadioDialog(false);
			return true;
		}

		protected boolean runReceiverRadio()
		{
			JDlgWizAutoConfigRic.this.openRadioBtDialog(false);
			return true;
		}

		/**
		 * The radio configuration step opens profile page 31 (request 708), whose result runs
		 * ReceiverConfigTask.
		 */
		protected boolean runRadioConfig()
		{
			JDlgWizAutoConfigRic.this.openUserProfilePage();
			return true;
		}

		/**
		 * Starts nothing and returns false; this is the action for eShowDlgConfigGpsBasePpIntern.
		 */
		protected boolean runDisabled()
		{
			return false;
		}
	}
	
	/**
	 * Clears the RTK reset flag on the GPS instruments object before advancing, the same call
	 * ReceiverConfigTask makes.
	 */
	@Override
	public void onRtkStarted()
	{
		NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(NativeLibGmw8flce.GetStrumentiGps(),
				false);
		this.nextStep();
	}
	
	/**
	 * A failed NTRIP connection reopens the NTRIP dialog instead of failing the step; its result
	 * continues through request 703.
	 */
	@Override
	public void onNtripConnFailed()
	{
		super.onNtripConnFailed();
		openNtripDialog(false);
	}
	
	/**
	 * A lost NTRIP connection is handled the same way as a failed one.
	 */
	@Override
	public void onNtripLost()
	{
		super.onNtripLost();
		openNtripDialog(false);
	}
	
	/**
	 * A failure reported through this callback stops the wizard at the current step.
	 */
	@Override
	public void onOperationFailed()
	{
		this.markStepFailed();
	}


	/**
	 * Opens the device picker only for Bluetooth connection type 0; any other type fails the step
	 * at once.
	 */
	public void discoverGpsBtDevice()
	{
		if (NativeLibGmw2scom.UserProfile_GetGPSTypeConn(NativeLibGmw8flce.GetUserProf()) == 0)
		{
			Intent serverIntent = new Intent(this, JBTDiscoverActivity.class);
			startActivityForResult(serverIntent, 502);
		} else
		{
			markStepFailed();
		}
	}

	public void discoverTopogBtDevice()
	{
		if (NativeLibGmw2scom.UserProfile_GetTopogTypeConn(NativeLibGmw8flce.GetUserProf()) == 0)
		{
			Intent serverIntent = new Intent(this, JBTDiscoverActivity.class);
			startActivityForResult(serverIntent, 503);
		} else
		{
			markStepFailed();
		}
	}


	/**
	 * Reached from both a picker result and a stored address; the outcome arrives through
	 * onDeviceConnected or onDeviceConnectFailed.
	 */
	public void onGpsBtSelected(String address, boolean secure)
	{
		connectWithABTGpsDevice(address, secure);
	}

	public void onTopogBtSelected(String address, boolean secure)
	{
		connectWithABTTopoDevice(address, secure);
	}

	/**
	 * Here bConnectWithSecure selects which device connected: false is saved as the topographic
	 * instrument, and true as the GPS receiver, which is also marked connected and has its
	 * firmware checked. In every case the step advances at the end.
	 */
	@Override
	protected void onDeviceConnected(boolean bConnectWithSecure)
	{
		super.onDeviceConnected(bConnectWithSecure);
		
		// A pending flag first sends the result to wizardHelper.startGps; the device is still
		// saved and the step still advances.
		if(steps.isPending()) {
			steps.setPending(false);
			this.wizardHelper.startGps(true, JDlgWizAutoConfigRic.this);
		}
		
		long ppProfile = NativeLibGmw8flce.GetUserProf();
		if (bConnectWithSecure == false)
		{
			steps.saveBtDevice(ppProfile, true, btDeviceName, btDeviceAddress);

		} else
		{

			long configRic = NativeLibGmw8flce.GetConfigRic();
			long stazRicProg = NativeLibGmw8flce.GetStrumentiGps();
			NativeLibGmw3dtsa.ConfigRic_SetIsConnect(configRic, true);

			steps.saveBtDevice(ppProfile, false, btDeviceName, btDeviceAddress);

			// Controllo la versione del firmware del ricevitore
			int tempInt = NativeLibGmw4cmsa.CEStrumentiGps_GetRicFirmwareVersion(stazRicProg);
			// Se il firmware del ricevitore è vecchio avviso l'utente
			int gpsModel = NativeLibGmw2scom.UserProfile_GetGPSModel(ppProfile);
			// A firmware version below the threshold only shows a warning toast and does not fail
			// the step: listed models need at least 360, every other model at least 334. For
			// example, model 22 with version 350 warns, while model 2 with 350 does not.
			switch (gpsModel)
			{
				case 9:
				case 10:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 28:
				case 29:
				case 31:
				case 32:
				case 1001:
				case 1002:
				case 1003:
				case 1004:
				case 1005:
				case 1008:
					if (tempInt < 360)
					{
						CustomToast.makeErrorToast(JDlgWizAutoConfigRic.this, R.string.WizAutoFirmwareOld360, Toast.LENGTH_LONG).show();
					}
					break;
				default:
					if (tempInt < 334)
					{
						CustomToast.makeErrorToast(JDlgWizAutoConfigRic.this, R.string.WizAutoFirmwareOld334, Toast.LENGTH_LONG).show();
					}
					break;
			}
		}
		nextStep();
	}
	
	/**
	 * A pending start is resolved with false and nothing else happens; otherwise the picker
	 * reopens for the device that failed, with true meaning GPS and false topographic, as in
	 * onDeviceConnected.
	 */
	@Override
	public void onDeviceConnectFailed(boolean bConnectWithSecure)
	{
		super.onDeviceConnectFailed(bConnectWithSecure);
		if(steps.isPending()) {
			steps.setPending(false);
			this.wizardHelper.startGps(false, JDlgWizAutoConfigRic.this);
			return;
		}
		
		if (bConnectWithSecure == true)
		{
			this.discoverGpsBtDevice();
		} else
		{
			this.discoverTopogBtDevice();
		}
	}

	/**
	 * Opened only when RicConfigTask fails; its result is handled as request 700.
	 */
	protected void openProfileOptions()
	{
		Intent dlg = new Intent(this, JDlgShowProfOpz.class);
		startActivityForResult(dlg, 700);
	}
	
	/**
	 * bShowSingol is not read, and the dialog always gets false; the GPRS, LongLink, radio
	 * Bluetooth and post-processing dialogs below work the same way.
	 */
	protected void openNtripDialog(boolean bShowSingol)
	{
		Intent digstartnt = new Intent(this, JDlgStartStopNtrip.class);
		digstartnt.putExtra("bShowSingol", false);
		startActivityForResult(digstartnt, 703);
	}

	protected void openGprsDialog(boolean bShowSingol)
	{
		Intent digstartgprs = new Intent(this, JDlgStartStopGprs.class);
		digstartgprs.putExtra("bShowSingol", false);
		startActivityForResult(digstartgprs, 704);
	}

	protected void openLongLinkDialog(boolean bShowSingol)
	{
		Intent digstartloglink = new Intent(this, JDlgStartStopLongLink.class);
		digstartloglink.putExtra("bShowSingol", false);
		startActivityForResult(digstartloglink, 707);
	}

	protected void openPalmRadioDialog(boolean bShowSingol)
	{
	};

	protected void openRadioBtDialog(boolean bShowSingol)
	{
		Intent digconrec2radio = new Intent(this, JDlgConnectReceiverToRadioBT.class);
		digconrec2radio.putExtra("bShowSingol", false);
		startActivityForResult(digconrec2radio, 709);
	}

	protected void openUserProfilePage()
	{
		Intent usrprof1 = new Intent(this, JDlgUserProfileSinglePage.class);

		usrprof1.putExtra("nProfilePage", 31); // radio option
		usrprof1.putExtra("bSingolMode", false);
		startActivityForResult(usrprof1, 708);
	}

	protected void openRecPostProcDialog(boolean bShowSingol)
	{
		Intent digprcpostproc = new Intent(this, JDlgConfRecPostProc.class);
		digprcpostproc.putExtra("bShowSingol", false);
		startActivityForResult(digprcpostproc, 706);
	}

	/**
	 * Listed models open JDlgConnGsmGR3 and others JDlgConnTelefono; both use request 705, so both
	 * continue with ReceiverConfigTask.
	 */
	protected void openConnectionDialog(boolean bShowSingol)
	{
		long uProfile = NativeLibGmw8flce.GetUserProf();

		int gpsModel = NativeLibGmw2scom.UserProfile_GetGPSModel(uProfile);

		// tipo di ricevitore
		if ((gpsModel == 9) || (gpsModel == 10) || (gpsModel == 24) || (gpsModel == 25) || (gpsModel == 22) || (gpsModel == 23)
				|| (gpsModel == 26) || (gpsModel == 1004) || (gpsModel == 31) || (gpsModel == 1005) || (gpsModel == 32) || (gpsModel == 1008)
				|| (gpsModel == 1001) || (gpsModel == 1002) || (gpsModel == 28) || (gpsModel == 1003) || (gpsModel == 29))
		{
			// Configurazione GSM del ricevitore
			Intent digconrecint = new Intent(this, JDlgConnGsmGR3.class);
			startActivityForResult(digconrecint, 705);
		} else
		{
			// Configurazione GSM tramite telefono
			Intent digcongsm5 = new Intent(this, JDlgConnTelefono.class);
			startActivityForResult(digcongsm5, 705);
		}
	}

	protected void openAntennaDialog()
	{
		Intent dlgAntenna = new Intent(this, JDlgBaseGpsDatiAntenna.class);
		startActivityForResult(dlgAntenna, 701);
	}

	protected void openSetCoordDialog()
	{
		Intent dlgSetCoord = new Intent(this, JDlgBaseGpsSetCoord.class);
		startActivityForResult(dlgSetCoord, 702);
	}

	/**
	 * Shows a progress dialog, clears the RTK reset flag on the background thread, then advances
	 * the wizard; configureReceiver always returns true.
	 */
	public class ReceiverConfigTask extends AsyncTask<Void, Integer, Boolean>
	{
		
		private CancelableProgressDialog progressDialog = null;

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return configureReceiver(params);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			onConfigured(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			onProgressUpdated(values);
		}

		protected Boolean configureReceiver(Void... params)
		{
			Thread.currentThread().setName("Configuration receiver");
			NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(NativeLibGmw8flce.GetStrumentiGps(), false);
			return true;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new CancelableProgressDialog(JDlgWizAutoConfigRic.this);
			progressDialog.setTitle(R.string.WizAutoConf_DlgPrg);
			progressDialog.setMessage(JDlgWizAutoConfigRic.this.getResources().getString(R.string.WizAutoConf_MsgWait));
			progressDialog.show();
		}

		protected void onProgressUpdated(Integer... values)
		{
			// do nothing
		}

		/**
		 * Advances even when result is false, so this task never fails a step.
		 */
		protected void onConfigured(Boolean result)
		{
			// Termino la finestra di dialogo
			progressDialog.dismiss();
			JDlgWizAutoConfigRic.this.nextStep();
		}

		/**
		 * Cancelling only closes the progress dialog; the wizard is neither advanced nor failed.
		 */
		@Override
		protected void onCancelled()
		{
			progressDialog.dismiss();
			super.onCancelled();
		}
	};

	/**
	 * After a one-second pause, sets the topographic instrument's protocol type: a return of 0
	 * succeeds, 3 succeeds with a warning toast, and any other value disconnects the instrument
	 * and fails the step.
	 */
	private class TopoConfigTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground has returned.
		 */
		boolean pressureWarning = false;

		@Override
		protected Boolean doInBackground(Void... params)
		{

			Thread.currentThread().setName("ConfTopoOpTask");
			try
			{
				// An interrupted sleep only prints the stack trace; configuration still goes
				// ahead.
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			boolean bRet = false;

			long stazTopProg = NativeLibGmw8flce.GetStrumentiTop();

			int ret = NativeLibGmw6cmsa.CEStrumentiTop_SetProtocolType(stazTopProg);

			switch (ret)
			{
				case 0:
					bRet = true;
					break;
				case 3:
					bRet = true;
					pressureWarning = true;
					break;

				default:

					bRet = false;
					break;
			}

			return bRet;

		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onProgressUpdate(Void... params)
		{
		};

		@Override
		protected void onPostExecute(Boolean result)
		{

			if (result == false)
			{
				statusText.setText(getResources().getString(R.string.WizAutoConfStatusTopoBTConfigErr));
				disconnectTopoProtocol(false);
				markStepFailed();
				return;
			} else if (pressureWarning)
			{
				CustomToast.makeInfoTextToast(JDlgWizAutoConfigRic.this, getResources().getString(R.string.WizAutoConfStatusStTempPressDiff), Toast.LENGTH_LONG).show();
			}

			nextStep();
		}

	}

	/**
	 * After a one-second pause, pushes the profile into the receiver configuration; success
	 * advances, while failure opens profile options, whose result retries or fails this same step.
	 */
	private class RicConfigTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			Thread.currentThread().setName("ConfRicOpTask");
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			boolean bRet = false;
			long configRic = NativeLibGmw8flce.GetConfigRic();
			bRet = NativeLibGmw4cmsa.CEStrumentiGps_SetConfig(NativeLibGmw8flce.GetStrumentiGps(), NativeLibGmw8flce.GetUserProf(), configRic);
			return bRet;

		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onProgressUpdate(Void... params)
		{
		};

		@Override
		protected void onPostExecute(Boolean result)
		{

			if (result == false)
			{
				openProfileOptions();
			} else
			{
				nextStep();

			}
		}
	}
}
