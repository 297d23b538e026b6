/*
 * Sets up and controls recording for post-processing, on the tablet and on the receiver, through
 * native instrument and configuration handles. Start checks the rate and the tablet file name,
 * pauses messages in single mode, and then calls startRecording. startRecording starts each
 * checked target, sends the antenna type and dynamics events, and refreshes the state. Stop pauses
 * messages and then calls stopRecording, which stops each checked target. Both offer a retry
 * dialog when a native call fails. refreshRecordingState reads the live recording flags, and
 * enableControls derives every widget's enabled state from those flags and the checkboxes, so the
 * two are called together after each change. Confirm only stores the rate in configRic, which
 * onExit passes to ConfigRic_SetInIni.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgConfRecPostProc extends ActionBarActivity {
	protected CheckBox tabletRecCheck;
	protected CheckBox ricRecCheck;
	protected GEditTxt tabletFileEdit;
	protected GEditTxt ricFileEdit;
	protected GEditDouble secondsEdit;
	protected Button startButton;
	protected Button stopButton;
	protected Button confirmButton;

	/**
	 * These keys name the entries written by onSaveInstanceState and read back in onCreate.
	 */
	public final String rateKey = "sRecRate";
	public final String tabletSuKey = "bRecSuTablet";
	public final String ricSuKey = "bRecSuRic";
	public final String tabletFileKey = "sNomeFileTablet";
	public final String ricFileKey = "sNomeFileRic";
	public final String availableKey = "bIsRecAvailable";
	public final String locActiveKey = "bActiveRecLoc";
	public final String ricActiveKey = "bActiveRecRic";

	CompoundButton.OnCheckedChangeListener tabletCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking or unchecking a target changes which edits and buttons may be used, so
			// enablement is recomputed on every toggle.
			enableControls();
		}
	};

	CompoundButton.OnCheckedChangeListener ricCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			enableControls();
		}
	};

	ThrottledClickListener startListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// An out-of-range rate aborts the start before any file check, and a valid rate is
			// written into configRic first.
			if (storeRecordRate()) {
				// test fileName
				boolean recError = false;
				// Only the tablet target needs a name; the receiver file name is passed on as
				// typed, even when empty.
				if (tabletRecCheck.isChecked()) {
					String nameFile = tabletFileEdit.getText().toString();
					if (nameFile.length() == 0) {
						CustomToast.makeErrorToast(JDlgConfRecPostProc.this,
								R.string.ToastMsgNoFileName, Toast.LENGTH_LONG).show();
						recError = true;
					}
				}
				if (!recError) {
					// if we are in single we must close comunication
					if (singleMode) {
						NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstruments);
						//wait a moment
						NativeLibMercurio.Sleep(1000);
					}

					startRecording();
				}
			}
		}
	};

	ThrottledClickListener stopListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// stop rec activity
			NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstruments);
			// wait a moment
			NativeLibMercurio.Sleep(1000);

			// Unlike start, stop always halts the messages and waits, whatever the mode.
			stopRecording();
		}
	};

	ThrottledClickListener confirmListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Confirm changes no recording; it only stores the rate and returns no data.
			if (storeRecordRate()) {
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}
	};

	// strumenti
	protected long configRic;
	protected long gpsInstruments;
	protected long userProfile;

	protected boolean singleMode;
	protected boolean recAvailable;
	protected boolean ricRecActive;
	protected boolean locRecActive;

	/**
	 * The native handles are read once per instance, before onCreate, and every later native call
	 * in this class uses them.
	 */
	public JDlgConfRecPostProc() {
		configRic = NativeLibGmw8flce.GetConfigRic();
		gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();
		userProfile = NativeLibGmw8flce.GetUserProf();

		singleMode = false;
		recAvailable = true;
		ricRecActive = false;
		locRecActive = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lgb_activity_mercurio_confrecpostproc);

		// The keyboard stays hidden when the dialog opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		tabletRecCheck = (CheckBox) findViewById(R.id.recpostproc_chkRecSuTablet);
		ricRecCheck = (CheckBox) findViewById(R.id.recpostproc_chkRecSuRic);
		tabletFileEdit = (GEditTxt) findViewById(R.id.recpostproc_edtNomeFileTablet);
		ricFileEdit = (GEditTxt) findViewById(R.id.recpostproc_edtNomeFileRic);
		secondsEdit = (GEditDouble) findViewById(R.id.recpostproc_edtSec);
		startButton = (Button) findViewById(R.id.recpostproc_btnStart);
		stopButton = (Button) findViewById(R.id.recpostproc_btnStop);
		confirmButton = (Button) findViewById(R.id.confrecpostproc_btnConf);

		tabletRecCheck.setOnCheckedChangeListener(tabletCheckListener);
		ricRecCheck.setOnCheckedChangeListener(ricCheckListener);
		startButton.setOnClickListener(startListener);
		stopButton.setOnClickListener(stopListener);
		confirmButton.setOnClickListener(confirmListener);

		// get initial variables state
		Intent intent = getIntent();
		if (intent != null) {
			// Without the "bShowSingol" extra the dialog runs in non-single mode.
			singleMode = getIntent().getBooleanExtra("bShowSingol", false);
		}

		// check instruments availability
		recAvailable = true;
		// Only in single mode are the instruments polled here. Otherwise both active flags keep
		// their false defaults, so nothing is locked.
		if (singleMode) {
			refreshRecordingState();
		}
		// Must run after refreshRecordingState, since it reads the active flags.
		enableControls();

		// initial setup
		if (savedInstanceState == null) {
			// number of seconds
			secondsEdit.setNumDec(2);
			// The rate shown on open comes from configRic, with two decimals.
			secondsEdit.setValue(NativeLibGmw3dtsa.ConfigRic_GetTimeRateReg(configRic));

			// The file name and its path without the extension give the base name and the folder
			// for the recording files. The folder is created if it is missing.
			String fileFce = NativeLibGmw8flce.GetNomeFileFCE();
			String nomeBase = NativeLibGdk0lang.EstraiIlNomeFile(fileFce);
			String dir = NativeLibGdk0lang.EliminaEstensioneFile(fileFce);
			NativeLibGdk0lang.CheckSeDirExist(dir);

			// look for a free file name, adding a suffix from 'A' to 'Z'
			char suffisso = 'A';
			String nome = nomeBase;
			String nomeCoFileRic;
			String nomeTpsFile;
			boolean nomeModificato = false;
			// Tries the base name and then the base name plus 'A', 'B' and so on, stopping at the
			// first name free for both .fco and .tps. Example: "job" taken and "jobA" free gives
			// nome "jobA", suffisso 'B'. When every name through "jobY" is taken, the loop ends
			// with nome "jobZ" once suffisso passes 'Z'.
			while (true) {
				nomeCoFileRic = dir + "/" + nome + ".fco";
				nomeTpsFile = dir + "/" + nome + ".tps";

				if (!NativeLibGdk0lang.FEsisteIlFile(nomeCoFileRic)
						&& !NativeLibGdk0lang.FEsisteIlFile(nomeTpsFile)) {
					break;
				}

				nome = nomeBase + suffisso;
				suffisso++;
				nomeModificato = true;

				if (suffisso > 'Z') {
					break;
				}
			}

			// start rtcm recording on device
			if (NativeLibGmw2scom.UserProfile_GetGPSPpRecCorr(userProfile)) {
				// The RTCM recording starts on the first open only, and uses the .fco path chosen
				// by the loop.
				NativeLibGmw4cmsa.CEStrumentiGps_StartRecRtcmOnComputer(gpsInstruments,
						nomeCoFileRic);
			}

			// while recording is active step the suffix back
			if (!tabletFileEdit.isEnabled() && nomeModificato) {
				// A disabled edit means refreshRecordingState found a recording running. suffisso is one
				// past the free name, so suffisso-2 is the name before it. Example: free "jobB",
				// suffisso 'C', gives "jobA". With suffisso 'B' the name is kept.
				if (suffisso >= 'C') {
					nome = nomeBase + (char) (suffisso - 2);
				}
				// Both paths are rebuilt from the name that may have been stepped back.
				nomeCoFileRic = dir + "/" + nome + ".fco";
				nomeTpsFile = dir + "/" + nome + ".tps";
			}
			// Only the .tps path is shown; the .fco path is used only for the RTCM recording.
			tabletFileEdit.setText(nomeTpsFile);

			if (singleMode) {
				// In single mode the checkboxes mirror the live state read by refreshRecordingState.
				tabletRecCheck.setChecked(locRecActive);
				ricRecCheck.setChecked(ricRecActive);
			} else {
				// store flag
				tabletRecCheck.setChecked(NativeLibGmw2scom.UserProfile_GetGPSPpRecPalm(userProfile));
				ricRecCheck.setChecked(NativeLibGmw2scom.UserProfile_GetGPSPpRecRicv(userProfile));
			}
		} else {
			// input data
			secondsEdit.setTextValue(savedInstanceState.getString(rateKey));
			tabletRecCheck.setChecked(savedInstanceState.getBoolean(tabletSuKey));
			ricRecCheck.setChecked(savedInstanceState.getBoolean(ricSuKey));
			tabletFileEdit.setText(savedInstanceState.getString(tabletFileKey));
			ricFileEdit.setText(savedInstanceState.getString(ricFileKey));

			// local data
			recAvailable = savedInstanceState.getBoolean(availableKey);
			locRecActive = savedInstanceState.getBoolean(locActiveKey);
			ricRecActive = savedInstanceState.getBoolean(ricActiveKey);
			// Runs again because the earlier call and the checkbox listeners saw the flags before
			// they were restored.
			enableControls();
		}
	}

	/**
	 * Returns false without polling when recording is unavailable. Otherwise it updates configRic,
	 * the receiver file edit and both active flags, and returns whether the receiver is recording.
	 */
	public boolean refreshRecordingState() {
		if (!recAvailable) {
			return false;
		}

		// file name of the recording on the receiver, empty if none
		String nome = NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnReceiver(gpsInstruments);
		// An empty name means the receiver has no recording running.
		boolean receiverRecording = (nome.length() > 0);
		NativeLibGmw3dtsa.ConfigRic_SetStatusRegis(configRic, receiverRecording);
		ricFileEdit.setText(nome);

		// update flag
		ricRecActive = receiverRecording && recAvailable;
		locRecActive = NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(gpsInstruments);

		return receiverRecording;
	}

	/**
	 * While either recording is active, every input is locked and only Stop is enabled. Example:
	 * nothing active, receiver checked, tablet unchecked: the receiver file, the rate and Start
	 * are enabled and Stop is disabled.
	 */
	public void enableControls() {
		// disable gui element
		boolean disableGui = ricRecActive || locRecActive;
		tabletRecCheck.setEnabled(!disableGui);
		tabletFileEdit.setEnabled(!disableGui);
		ricRecCheck.setEnabled(!disableGui && recAvailable);
		ricFileEdit.setEnabled(!disableGui && ricRecCheck.isChecked());
		secondsEdit.setEnabled(!disableGui && ricRecCheck.isChecked());

		startButton.setEnabled(!disableGui && (ricRecCheck.isChecked() || tabletRecCheck.isChecked()));
		stopButton.setEnabled(disableGui);
	}

	/**
	 * The tablet is started first, then the receiver. The events are sent only if both starts
	 * succeeded. A failed event sets recError, but the remaining events are still sent.
	 */
	public void startRecording() {
		boolean recError = false;
		boolean ricError = false;

		// start rec on device
		if (tabletRecCheck.isChecked()) {
			String nameFile = tabletFileEdit.getText().toString();
			recError = !NativeLibGmw4cmsa.CEStrumentiGps_StartRecStGoOnComputer(gpsInstruments,
					nameFile);
		}

		// start rec on receiver
		if (ricRecCheck.isChecked()) {
			double secs = secondsEdit.getValue();
			ricError = !NativeLibGmw4cmsa.CEStrumentiGps_StartRecStGoOnReceiver(gpsInstruments,
					secs, ricFileEdit.getText().toString());
			if (!ricError) {
				// The receiver recording status in configRic is set only when the receiver start
				// succeeded.
				NativeLibGmw3dtsa.ConfigRic_SetStatusRegis(configRic, true);
			}
		}

		// send event in case of not error
		if (!ricError && !recError) {
			if (!NativeLibGmw4cmsa.CEStrumentiGps_SetAntennaType(gpsInstruments, userProfile)) {
				recError = true;
			}
			// Type 0 sends STATIC and the station name, and type 1 sends DYNAMIC. Any other type
			// sends no dynamics event.
			switch (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfile)) {
				case 0:// fisso
					if (!NativeLibGmw4cmsa.CEStrumentiGps_EventDYM(gpsInstruments, "STATIC")) {
						recError = true;
					}
					if (!NativeLibGmw4cmsa.CEStrumentiGps_EventSIT(gpsInstruments,
							NativeLibGmw3dtsa.ConfigRic_GetBaseNomeSta(configRic))) {
						recError = true;
					}
					break;
				case 1:// dinamico
					if (!NativeLibGmw4cmsa.CEStrumentiGps_EventDYM(gpsInstruments, "DYNAMIC")) {
						recError = true;
					}
					break;
			}
		}

		if (!ricError && !recError) {
			// update
			refreshRecordingState();
			enableControls();

			// ancora una attessa
			NativeLibMercurio.Sleep(1000);

			// nor
			NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstruments);
		} else {
			// The dialog cannot be dismissed without a choice. Yes reruns the whole start for
			// every checked target, while No refreshes the state as after a success.
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// set cancelable false
			dialogBuilder.setCancelable(false);

			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.ToastMsgErrRec);
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			dialogBuilder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startRecording();
					dialog.dismiss();
				}
			});

			dialogBuilder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startButton.setEnabled(true);

					// update
					refreshRecordingState();
					enableControls();

					// ancora una attessa
					NativeLibMercurio.Sleep(1000);

					// nor
					NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstruments);

					dialog.dismiss();
				}
			});
			/* Create and show the dialog */
			dialogBuilder.show();
		}
	}

	/**
	 * Stops recording on each checked target. Failure handling mirrors startRecording.
	 */
	public void stopRecording() {
		// The receiver is stopped before the tablet, the reverse of the start order. The receiver
		// file name is cleared only when its stop succeeded.
		boolean recError = false;
		boolean locError = false;

		// stop rec on receiver
		if (ricRecCheck.isChecked()) {
			recError = !NativeLibGmw4cmsa.CEStrumentiGps_StopRecStGoOnReceiver(gpsInstruments);
			if (!recError) {
				NativeLibGmw3dtsa.ConfigRic_SetStatusRegis(configRic, false);
				ricFileEdit.setText("");
			}
		}

		// stop rec on device
		if (tabletRecCheck.isChecked()) {
			locError = !NativeLibGmw4cmsa.CEStrumentiGps_StopRecStGoOnComputer(gpsInstruments);
		}

		if (!recError && !locError) {
			refreshRecordingState();
			enableControls();

			// Normal messages are resumed here only in single mode, while startRecording resumes
			// them in every mode.
			if (singleMode) {
				// nor
				NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstruments);
			}
		} else {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// set cancelable false
			dialogBuilder.setCancelable(false);

			dialogBuilder.setTitle(R.string.app_name);
			dialogBuilder.setMessage(R.string.ToastMsgErrRec);
			dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			// Yes repeats the stop for every checked target.
			dialogBuilder.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					stopRecording();
					dialog.dismiss();
				}
			});

			dialogBuilder.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// aggiornamento
					refreshRecordingState();
					enableControls();

					if (singleMode) {
						// nor
						NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstruments);
					}

					dialog.dismiss();
				}
			});
			/* Create and show the dialog */
			dialogBuilder.show();
		}
	}

	/**
	 * Rejects a rate above the native limit with a toast. Otherwise it stores the rate in
	 * configRic, which is persisted only by onExit.
	 */
	public boolean storeRecordRate() {
		// The rate is checked and stored whenever Start or Confirm is pressed.
		double secs = secondsEdit.getValue();
		if (NativeLibMercurio.isAboveLimit(secs)) {
			CustomToast.makeErrorToast(this, R.string.ToastMsgErrRateRec, Toast.LENGTH_LONG).show();
			return false;
		} else {
			// store record rate
			NativeLibGmw3dtsa.ConfigRic_SetTimeRateReg(configRic, secs);
		}

		return true;
	}

	@Override
	protected void onExit() {
		// configRic is handed to ConfigRic_SetInIni before the base class exit runs.
		NativeLibGmw3dtsa.ConfigRic_SetInIni(configRic);
		super.onExit();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// memory state
		savedInstanceState.putString(rateKey, secondsEdit.getText().toString());
		savedInstanceState.putBoolean(tabletSuKey, tabletRecCheck.isChecked());
		savedInstanceState.putBoolean(ricSuKey, ricRecCheck.isChecked());
		savedInstanceState.putString(tabletFileKey, tabletFileEdit.getText().toString());
		savedInstanceState.putString(ricFileKey, ricFileEdit.getText().toString());
		savedInstanceState.putBoolean(availableKey, recAvailable);
		savedInstanceState.putBoolean(locActiveKey, locRecActive);
		savedInstanceState.putBoolean(ricActiveKey, ricRecActive);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the dialog with RESULT_CANCELED; it stores no rate and leaves any
		// recording running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
		// The action bar home button closes the dialog the same way as back.
		case android.R.id.home:
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
