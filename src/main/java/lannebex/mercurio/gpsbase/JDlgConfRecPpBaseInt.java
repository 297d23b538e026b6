/*
 * Runs the screen that records a single point to a file on the computer, for a base or integrated
 * station. onCreate loads the rate from the recording configuration into a read-only field and
 * proposes a file name. The start button checks the rate and the name, pauses the receiver's
 * messages, starts recording, and sets the antenna, the static mode and the station name. The stop
 * button ends the recording. At each epoch end the screen shows the satellites, the elapsed
 * seconds and the epoch count, all measured from a start second that is reset on the first epoch.
 * The confirm button stores the rate and returns RESULT_OK, and onExit writes the configuration
 * back.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Viene usato nelle stazioni base/integrata per gestire la registrazione del singolo punto
 */
public class JDlgConfRecPpBaseInt extends BaseCommActivity {
	/**
	 * Native handles are taken once, in the constructor, and every native call in the class passes
	 * one of them back.
	 */
	protected long configRicHandle;
	protected long gpsInstrHandle;
	protected long userProfHandle;

	protected GEditTxt   fileNameEdit;
	protected GEditDouble secondsEdit;
	protected GEditInt   secondsRegEdit;
	protected GEditInt   epochRegEdit;
	protected GEditTxt    numSatEdit;
	protected Button startButton;
	protected Button stopButton;
	protected Button confButton;

	/**
	 * Intent extra key; onCreate reads showSingle from it, defaulting to false.
	 */
	public final String showSingleExtraKey = "bShowSingol";
	public final String firstEpochExtraKey = "bFirstEpoch";
	protected boolean showSingle;
	/**
	 * Set by startRecording after a successful start, and cleared by the first onEpochEnd that
	 * sees a running recording with valid coordinates.
	 */
	protected boolean firstEpochPending;

	public JDlgConfRecPpBaseInt() {
		// The handles are fetched when the activity object is built, before onCreate runs.
		configRicHandle = NativeLibGmw8flce.GetConfigRic();
		gpsInstrHandle = NativeLibGmw8flce.GetStrumentiGps();
		userProfHandle = NativeLibGmw8flce.GetUserProf();

		showSingle = false;
		firstEpochPending = false;
	}

	/**
	 * Chiamata all' avvio della dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgb_activity_mercurio_confrecppbaseint);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	// Nasconde la tastiera

		fileNameEdit = (GEditTxt) findViewById(R.id.recppbaseint_edtNomeFile);
		secondsEdit = (GEditDouble) findViewById(R.id.recppbaseint_edtSec);
		secondsRegEdit = (GEditInt) findViewById(R.id.recppbaseint_edtSecReg);
		epochRegEdit = (GEditInt) findViewById(R.id.recppbaseint_edtEpochReg);
		numSatEdit = (GEditTxt) findViewById(R.id.recppbaseint_edtNumSat);
		startButton = (Button) findViewById(R.id.recppbaseint_btnStart);
		stopButton = (Button) findViewById(R.id.recppbaseint_btnStop);
		confButton = (Button) findViewById(R.id.recppbaseint_btnConf);

		startButton.setOnClickListener(startListener);
		stopButton.setOnClickListener(stopListener);
		confButton.setOnClickListener(confListener);

		if (getIntent() != null)  // Legge l' opzione di visualizzazione del singolo punto
			showSingle = getIntent().getBooleanExtra(showSingleExtraKey, false);

		// These defaults are filled only on a fresh start; on recreation from saved state they are
		// skipped, and onSaveInstanceState adds nothing of its own to the bundle.
		if (savedInstanceState == null) {
			secondsEdit.setNumDec(2);
			secondsEdit.setValue(NativeLibGmw3dtsa.ConfigRic_GetTimeRateReg(configRicHandle));

			String fileNameStGo = "";
			// If the receiver is already recording to the computer, its current file name is
			// shown; otherwise the name comes from GetNomeFileFCE passed through
			// EliminaEstensioneFile, with ".tps" appended.
			if (gpsInstrHandle != 0 && NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(gpsInstrHandle))	// recupera il nome file dal gps
				fileNameStGo = NativeLibGmw4cmsa.CEStrumentiGps_GetNomeFileStGoComputer(gpsInstrHandle);
			else
				fileNameStGo = NativeLibGdk0lang.EliminaEstensioneFile(NativeLibGmw8flce.GetNomeFileFCE()) + ".tps";
			fileNameStGo = NativeLibGdk0lang.EstraiNomeEdEstensFile(fileNameStGo);  // rimuove eventuale path
			fileNameEdit.setText(fileNameStGo);
		}

		// On entry the buttons already match whether the receiver is recording, including a
		// recording started earlier.
		updateButtons();
	}

	/**
	 * Abilita i pulsanti in base allo stato della registrazione.
	 */
	public void updateButtons() {
		// The recording state is asked of the receiver on every call and never cached, so the
		// buttons follow the native state after a rotation or a retry.
		boolean isRegInCorso = NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(gpsInstrHandle);
		stopButton.setEnabled(isRegInCorso);
		startButton.setEnabled(!isRegInCorso);
		// The rate field is disabled in every state. The file name field is enabled only while no
		// recording is running.
		secondsEdit.setEnabled(false);
		fileNameEdit.setEnabled(!isRegInCorso);
	}

    /**
     * Avvia la strumentazione GNSS in modalita' registrazione per la memorizzazione su computer
     */
    public void startRecording() {
	    String nomeFileStGo = fileNameEdit.getText().toString();

		// The antenna, mode and station steps after this block run only when the native start
		// succeeds; on failure the user is asked whether to retry.
		if (!NativeLibGmw4cmsa.CEStrumentiGps_StartRecStGoOnComputer(gpsInstrHandle, nomeFileStGo)) {
			AlertDialog.Builder dlgAvvisoPosizione = new AlertDialog.Builder(this);

			dlgAvvisoPosizione.setTitle(R.string.app_name);
			dlgAvvisoPosizione.setMessage(R.string.ToastMsgErrRec);
			dlgAvvisoPosizione.setIcon(android.R.drawable.ic_dialog_alert);
			dlgAvvisoPosizione.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogo, int quale) {
					// Yes calls startRecording again with the same file name text; each new
					// failure shows a new dialog.
					startRecording();
					dialogo.dismiss();
				}
			});
			dlgAvvisoPosizione.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogo, int quale){
					// No gives up: the buttons are refreshed from the native state, and after a
					// one-second pause the receiver messages stopped by the start listener are
					// resumed.
					startButton.setEnabled(true);
					updateButtons();

					NativeLibMercurio.Sleep(1000);
					NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrHandle);
					dialogo.dismiss();
				}
			});
			dlgAvvisoPosizione.show();
			return;
		}

			// Imposta il tipo di antenna
			NativeLibGmw4cmsa.CEStrumentiGps_SetAntennaType(
					gpsInstrHandle,
					userProfHandle);

			// Imposta la modalita' statica e il nome della stazione
			NativeLibGmw4cmsa.CEStrumentiGps_EventDYM(gpsInstrHandle, "STATIC");
			// The station name sent to the receiver is the base station name kept in the recording
			// configuration.
			NativeLibGmw4cmsa.CEStrumentiGps_EventSIT(gpsInstrHandle,
					NativeLibGmw3dtsa.ConfigRic_GetBaseNomeSta(configRicHandle));

			// Makes the next onEpochEnd rebase the recording start on the current GPS
			// seconds.
			firstEpochPending = true;
			// The buttons swap to the recording state only after the receiver has been configured.
			updateButtons();

			// Messages paused by the start listener are resumed one second after the configuration
			// commands.
			NativeLibMercurio.Sleep(1000);
			NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrHandle);
    }

    /**
     * Termina la registrazione su computer.
     */
	public void stopRecording() {
		boolean connectionError = false;

		// A successful stop clears the file name, so the next start needs a new one, because the
		// start listener rejects an empty name.
		if (!NativeLibGmw4cmsa.CEStrumentiGps_StopRecStGoOnComputer(gpsInstrHandle))
			connectionError = true;
		else
			fileNameEdit.setText(""); // Cancella il nome del file registrazione eventualmente impostata

		if (connectionError) {
			AlertDialog.Builder dlgAvvisoPosizione = new AlertDialog.Builder(this);

			dlgAvvisoPosizione.setTitle(R.string.app_name);
			dlgAvvisoPosizione.setMessage(R.string.ToastMsgErrRec);
			dlgAvvisoPosizione.setIcon(android.R.drawable.ic_dialog_alert);
			dlgAvvisoPosizione.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogo, int quale) {
					// Yes retries the stop; each new failure shows another dialog.
					stopRecording();
					dialogo.dismiss();
				}
			});
			dlgAvvisoPosizione.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialogo, int quale){
					// No keeps whatever recording state the receiver reports and resumes the
					// messages stopped by the stop listener; unlike the start path, there is no
					// pause first.
					updateButtons();

					NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrHandle);
					dialogo.dismiss();
				}
			});
			dlgAvvisoPosizione.show();
			return;
		}

		updateButtons();

		// The messages stopped by the stop listener are resumed without a pause.
		NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrHandle);
	}

	/**
	 * Verifica la frequenza di registrazione e, se valida, la memorizza nella configurazione.
	 */
	public boolean validateRateRec() {
		boolean retValue = true;

		// updateButtons keeps this field disabled, so the value is normally the one loaded from
		// the configuration in onCreate.
		double aRate = secondsEdit.getValue();

		// A rate rejected by isAboveLimit shows an error toast and leaves the configuration
		// unchanged; only an accepted rate is stored.
		if (NativeLibMercurio.isAboveLimit(aRate)) {
			retValue = false;
			CustomToast.makeErrorToast(this, R.string.ToastMsgErrRateRec, Toast.LENGTH_LONG).show();
		} else
			NativeLibGmw3dtsa.ConfigRic_SetTimeRateReg(configRicHandle, aRate);

		return retValue;
	}

	/**
	 * Consente il salvataggio dello stato prima della rotazione dello schermo.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the base class state is saved; the text of the fields is not put into the bundle
		// here.
		super.onSaveInstanceState(outState);
	}

	/**
	 * Aggiorna l' interfaccia utente con quanto segue:
	 * - Numero di satelliti usati
	 * - Tempo registrazione
	 * - Numero di epoche
	 */
	@Override
	public void onEpochEnd() {
		// The counters change only while a recording runs and the current epoch has valid
		// coordinates; otherwise the fields keep their last values.
		if (NativeLibGmw4cmsa.CEStrumentiGps_IsRecStGoOnComputer(gpsInstrHandle) &&
				NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(this.m_hSatData)) {
			int nSatGps = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGpsUsed(m_hSatData);
			int nSatGlo = NativeLibGmw3dtsa.ISatAllGpsData_GetNuGloUsed(m_hSatData);
			// For example, 7 GPS and 5 GLONASS satellites in use give "7 + 5"; Locale.US keeps the
			// digits ASCII.
			String satText = String.format(Locale.US, "%d + %d", nSatGps, nSatGlo);

			numSatEdit.setText(satText);

			// The value is divided by 1000 to get whole seconds, e.g. 120000 gives 120.
			long secTotale = NativeLibGmw3dtsa.ISatAllGpsData_GetGPSSeconds(m_hSatData);
			secTotale = NativeLibGdk0lang.LongRound(secTotale / 1000);

			// The start is stored one second before now, so the first counted epoch shows 1
			// second: at 120 the start becomes 119 and secReg is 1.
			if (firstEpochPending) {
				NativeLibGmw3dtsa.ConfigRic_SetRecInRicLoc(configRicHandle, (int)secTotale - 1);
				firstEpochPending = false;
			}

			// Elapsed seconds are counted from the stored start; at 130 with a start of 119 this
			// gives 11.
			long secReg = secTotale - NativeLibGmw3dtsa.ConfigRic_GetRecInRicLoc(configRicHandle);
			secondsRegEdit.setValue(secReg);

			// The epoch count is elapsed seconds divided by the configured rate and passed to
			// LongRound, e.g. 11 / 2.0 = 5.5 before rounding.
			long nEpochs = NativeLibGdk0lang.LongRound(secReg / NativeLibGmw3dtsa.ConfigRic_GetTimeRateReg(configRicHandle));
			epochRegEdit.setValue(nEpochs);
		}
	}

	/**
	 * Aggancio alla gestione tastiera.
	 * Intercetto il pulsante "back"
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case (KeyEvent.KEYCODE_BACK):
				// Back closes with RESULT_CANCELED without validating or storing the rate; after
				// finish it returns false, so the key is not reported as handled.
				setResult(Activity.RESULT_CANCELED);
				finish();
				return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Gestisce il pulsante home della barra.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(Activity.RESULT_CANCELED);
				finish();
				return true;
			default: return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Salva la configurazione prima dell' uscita.
	 */
	@Override
	protected void onExit() {
		// The recording configuration, which holds the rate stored by validateRateRec and the
		// start second stored in onEpochEnd, is written through ConfigRic_SetInIni before the base
		// class exit runs.
		NativeLibGmw3dtsa.ConfigRic_SetInIni(configRicHandle);
		super.onExit();
	}

	ThrottledClickListener startListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Start needs an accepted rate and a non-empty file name; if either check fails, the
			// receiver is left untouched.
			if (validateRateRec())
				if (fileNameEdit.getText().toString().length() == 0)
					CustomToast.makeErrorToast(JDlgConfRecPpBaseInt.this, R.string.ToastMsgNoFileName, Toast.LENGTH_LONG).show();
				else {
					// Receiver messages are paused and one second passes before the start command;
					// both the success path and the No path of startRecording resume them with
					// SendMessageEmNor.
					NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstrHandle);
					NativeLibMercurio.Sleep(1000);
					startRecording();
				}
		}
	};

	ThrottledClickListener stopListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// With a zero receiver handle, nothing is stopped or sent.
			if (gpsInstrHandle == 0)
				return;

			NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstrHandle);
			stopRecording();
		}
	};

	ThrottledClickListener confListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			// Confirm stores the rate and closes with RESULT_OK only if the rate passes
			// validation.
			if (validateRateRec()) {
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		}
	};
}
