package lannebex.mercurio.gpsbase;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

/**
 * Phone-connection screen for the GSM modem, internal or external. Every modem call runs off the
 * UI thread under the one-permit semaphore "lock", so timer polls and start/stop/init/close never
 * talk to the modem at the same time.
 */
public class JDlgConnTelefono extends ActionBarActivity
{
	// Widget di controllo
	protected GEditInt pinEdit;
	protected GEditTxt telEdit;
	protected TextView signalView;
	protected TextView bitErrorView;
	protected TextView statusView;
	protected Button userListButton;
	protected Button callButton;
	protected Button hangButton;
	// Gestori UI per comunicazione da altri threads
	private UiHandler uiHandler = null;
	private RefreshTask refreshTask;
	private CheckTask checkTask;
	// Progress dialog
	private CancelableProgressDialog progressDialog;

	// Listener dei pulsanti di chiamata e distacco
	ThrottledClickListener callListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			(new StartStopTask(true)).execute(true);
		}
	};
	ThrottledClickListener hangListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			(new StartStopTask(false)).execute(false);
		}
	};

	// PUNTATORI NATIVI
	// Tipo di Profilo utente
	protected long userProf;
	// Configurazione radio
	protected long configRic;	
	// Strumenti GPS
	protected long gpsInstruments;
	// Tipo di stazione (base/rover)
	public boolean isBase;
	public boolean cancelPressed;
	public boolean isCalling;

	// STATO DELLA CONNESSIONE
	// Usa il modem GSM interno
	public boolean gsmInternal = false;
	// Modem pronto
	public boolean modemReady = false;
	// Chiamata in attesa di risposta
	public boolean dialing = false;
	// Aggiornamento del segnale in corso
	public boolean signalBusy = false;
	// Modem connesso
	public boolean connected = false;
	// Stato modem chiamata accettata
	public boolean dialAccepted = false;
	// Stato modem connessione in corso
	public boolean callingNow = false;
	// Stato distacco in corso
	public boolean hangingUp = false;
	// Chiamata chiusa per assenza di portante o numero occupato
	public boolean noCarrier = false;

	// Numero di tentativi di connessione
	public int retryCount = 0;
	// Numero di tentativi di accesso
	public int pinTries = -1;
	// Testo di stato interno del modem
	public String connectInfo = "";
	// Intensita' segnale radio
	public String signalText = "";
	// Tasso di errore di trasmissione
	public String bitErrorText = "";
	// Stato di connessione
	public String statusText = "";
	// Timer di refresh
	private Timer pollTimer = null;
	// Timer di validita' connessione
	private java.util.Timer checkTimer = null;
	// Semaforo di accesso alle funzioni del modem
	private Semaphore lock = new Semaphore(1);
	// Chiusura in corso: i task dei timer non interrogano piu' il modem
	private volatile boolean closing = false;

	/**
	 * The handler is created here because an activity is constructed on the main thread, so
	 * messages sent from timer threads are handled on the main looper.
	 */
	public JDlgConnTelefono()
	{
		super();
		uiHandler = new UiHandler();
	    // The handler holds the activity only through a WeakReference, so queued messages do not
	    // keep a finished activity reachable.
	    uiHandler.setOwner(new WeakReference<JDlgConnTelefono>(this));
	}

	// Inizializza la dialog
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Chiama il proprio metodo
		super.onCreate(savedInstanceState);
		// Crea il layout
		setContentView(R.layout.lgb_activity_mercurio_conntelefono);
		// Keeps the soft keyboard hidden when the screen opens, even though it has edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Ottiene i widget
		pinEdit = (GEditInt)findViewById(R.id.conntel_edtPin);
		telEdit = (GEditTxt)findViewById(R.id.conntel_edtTel);
		signalView = (TextView)findViewById(R.id.conntel_txtSignal);
		bitErrorView = (TextView)findViewById(R.id.conntel_txtBitError);
		statusView = (TextView)findViewById(R.id.conntel_lblConn);
		userListButton = (Button)findViewById(R.id.conntel_btnUserList);
		callButton = (Button)findViewById(R.id.conntel_btnCall);
		hangButton = (Button)findViewById(R.id.conntel_btnHang);
		callButton.setOnClickListener(callListener);
		hangButton.setOnClickListener(hangListener);
		
		// Ottiene il tipo di profilo utente
		userProf = NativeLibGmw8flce.GetUserProf();
		// Ottiene la configurazione radio
		configRic = NativeLibGmw8flce.GetConfigRic();
		// Ottiene il puntatore strumenti GPS
		gpsInstruments = NativeLibGmw8flce.GetStrumentiGps();

		// Se e' il primo avvio dell'interfaccia
		if (savedInstanceState == null)
		{
			// Aggiorna la configurazione radio da file
			NativeLibGmw3dtsa.ConfigRic_GetDaIni(configRic);
			// Memorizza il tipo di stazione
			isBase = NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProf) == 0;
			// Imposta le impostazioni di connessione
			pinEdit.setValue(NativeLibGmw3dtsa.ConfigRic_GetGsmPinRovr(configRic));
			telEdit.setText(NativeLibGmw3dtsa.ConfigRic_GetGsmDiaRovr(configRic));
			// Controlla se usare il modem interno o esterno
			gsmInternal = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(userProf) == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt.m_iValue;
		}
		else
		{
			// Ripristina lo stato salvato
			isBase = savedInstanceState.getBoolean("bIsBase");
			// These keys must match the ones written in onSaveInstanceState.
			pinEdit.setTextValue(savedInstanceState.getString("sPin"));
			telEdit.setText(savedInstanceState.getString("sNumTel"));
			statusView.setText(savedInstanceState.getString("sStatus"));
			isCalling = savedInstanceState.getBoolean("bIsCalling");
			cancelPressed = savedInstanceState.getBoolean("bIsCancPressed");
			gsmInternal = savedInstanceState.getBoolean("bIsSetGsmInt");
		}
		// Inizializza lo stato modem
		(new InitTask()).execute();
	}
   
	// Esegue il salvataggio delle impostazioni
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Fa proseguire
		super.onSaveInstanceState(outState);
		// Salva il tipo di stazione
		outState.putBoolean("bIsBase", isBase);
		// Salva i valori dei campi e lo stato
		outState.putString("sPin", pinEdit.getText().toString());
		outState.putString("sNumTel", telEdit.getText().toString());
		outState.putString("sStatus", statusView.getText().toString());
		outState.putBoolean("bIsCalling", isCalling);
		outState.putBoolean("bIsCancPressed", cancelPressed);
		outState.putBoolean("bIsSetGsmInt", gsmInternal);
	}

	// Ferma i timer alla distruzione dell'interfaccia
	@Override
	protected void onDestroy()
	{
		closing = true;
		if (pollTimer != null)
			pollTimer.cancel();
		if (checkTimer != null)
			checkTimer.cancel();
		// A task still running (e.g. through a rotation) ends after this screen: its dialog goes now,
		// so the task's later dismiss finds it closed instead of detached from the window.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Runs inside InitTask with the lock held. Because of the &&, a failed restartModem
	 * leaves modemReady false and syncModem is not called at all.
	 */
	public void initModem()
	{
		// Ferma i messaggi e riavvia il modem
		modemReady = restartModem();
		// Attende 100ms
		NativeLibMercurio.Sleep(100);
		// Richiede l'inizializzazione del modem
		modemReady = modemReady && syncModem(false);
		// Aggiorna la qualita' del segnale
		updateSignalQuality();
		// Aggiorna lo stato di connessione
		updateStatusText();
		// Inizializza il timer di refresh
		pollTimer = new Timer();
		// Inizializza il task
		refreshTask = new RefreshTask();
		// The first refresh runs immediately, then every 1000 ms.
		pollTimer.schedule(refreshTask, 0, 1000);
		// Inizializza il timer di check
		checkTimer = new Timer();
		checkTask = new CheckTask();
		// The check starts 500 ms later and repeats every 3000 ms. Both tasks take the lock, so
		// they run one after another, never together.
		checkTimer.schedule(checkTask, 500, 3000);
	}

	/**
	 * Stops the instrument messages and waits 1000 ms so leftover packets can arrive. Only an
	 * external modem is then stopped and restarted. Returns false at the first native call that
	 * fails, and skips the rest.
	 */
	public boolean restartModem()
	{
		// Ferma i messaggi
		if (!NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstruments))
			return false;
		// Attende un po' di tempo perche' arrivino gli eventuali pacchetti in esubero
		NativeLibMercurio.Sleep(1000);
		// Se deve usare un modem esterno
		if (!gsmInternal)
		{
			// Ferma il modem
			if (!NativeLibGmw4cmsa.CEStrumentiGps_StopModemGSM(gpsInstruments, 0, userProf, gsmInternal))
				return false;
			// Avvia il modem
			if (!NativeLibGmw4cmsa.CEStrumentiGps_StartModemGSM(gpsInstruments, 0, userProf, configRic, gsmInternal))
				return false;
		}
		return true;
	}

	/**
	 * Shutdown counterpart of restartModem. An external modem is stopped, and a keep-connect
	 * message is sent if the configuration still marks it connected. The EmNor message is sent
	 * last. Any failure returns early and skips the later steps.
	 */
	public void shutdownModem()
	{
		// Se deve usare un modem esterno
		if (!gsmInternal)
		{
			// Ferma il modem
			if (!NativeLibGmw4cmsa.CEStrumentiGps_StopModemGSM(gpsInstruments, 0, userProf, gsmInternal))
				return;
			// Se era connesso, mantiene la connessione
			if (NativeLibGmw3dtsa.ConfigRic_GetGsmIsConnect(configRic))
				if (!NativeLibGmw4cmsa.CEStrumentiGps_SendModemMsgForKeepConnect(gpsInstruments))
					return;
		}
		// Invia il messaggio EmNor
		if (!NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstruments))
			return;
	}

	/**
	 * Sets connected to true when the modem reports both state flags, but never clears it; only
	 * startCall and stopCall reset it. On an external modem that is not connected, it returns the
	 * SetModemProfile result. The internal path always returns true.
	 */
	public boolean syncModem(boolean checkConn)
	{
		// Stato corrente modem
		boolean aModemState[] = new boolean[2];
    	// Se si usa il modem esterno
		if (!gsmInternal)
		{
			// Esegue lo switch del modem su comandi
			NativeLibGmw4cmsa.CEStrumentiGps_SwitchModemToCommand(gpsInstruments);
			// Se in verifica di connessione
			if (checkConn)
				// Aggiorna la qualita' del segnale
				updateSignalQuality();
			// Esegue lo switch del modem su dati
			String connectText = NativeLibGmw4cmsa.CEStrumentiGps_SwitchModemToData(gpsInstruments, aModemState);
			// Verifica se lo stato e' connesso
			if (aModemState[0] && aModemState[1])
			{
				// Si e' connessi
				connected = true;
				// The text returned by the data switch is kept and later shown after the
				// "connected" status.
				connectInfo = connectText;
			}
			// Se non e' connesso
			if (!connected)
				// Imposta il modem per la connessione
				return NativeLibGmw4cmsa.CEStrumentiGps_SetModemProfile(gpsInstruments);
		}
		// Se e' in interno
		else
		{
			// Controlla se gsm interno e' connesso
			if (NativeLibGmw4cmsa.CEStrumentiGps_IsGsmIntConnect(gpsInstruments, userProf))
			{
				// Si e' connessi
				connected = true;
				connectInfo = "";
			}
		}
		return true;
	}

    /**
     * Skipped while a dial result is pending or another signal update is under way. Quality 0 or
     * below shows the "undefined" text in both fields. Values from 1 to 89 are shown as a number,
     * and 90 or more show the "not available" text.
     */
    public void updateSignalQuality()
    {
		// Se gia' c'e' da aggiornare lo stato di connessione, esce
		if (dialing)
			return;
		// Se gia' c'e' qualcun altro che aggiorna lo stato del modem, esce
		if (signalBusy)
			return;
		// Segnala l'aggiornamento in corso
		signalBusy = true;
    	// Interroga il modem per la qualita' del segnale
		int aQuality = NativeLibGmw4cmsa.CEStrumentiGps_GetModemSignalQuality(gpsInstruments);
		// Se ha ottenuto un valore
		if (aQuality > 0)
		{
			// Scrive la qualita' del segnale
			if (aQuality < 90)
				signalText = NativeLibMercurio.formatDouble(aQuality, 0, 0);
			else
				signalText = getResources().getString(R.string.ConnTel_SignGsm_NA);
			// Azzera il tasso di errore
			bitErrorText = "0";
			// Se il modem non e' stato impostato
			if (!modemReady)
				// Richiede l'inizializzazione del modem
				modemReady = NativeLibGmw4cmsa.CEStrumentiGps_SetModemProfile(gpsInstruments);
		}
		// Se non c'e' segnale, di' che non c'e'
		else
			signalText = bitErrorText = getResources().getString(R.string.ConnTel_SignGsm_Undef);  
		// Cleared on every path that set it, so the next poll can query again.
		signalBusy = false;
    }

    /**
     * Builds statusText from the state flags. Only the first matching branch applies, in order:
     * not ready, accepted, calling, hanging up, dialing, internal. A connected modem then
     * overrides the text at the end.
     */
    public void updateStatusText()
    {
    	// Ottiene il numero di telefono immesso dall'utente
    	String dialNumber = telEdit.getText().toString();
		// Inizializza lo stato
		statusText = "";
		// Se il modem non e' pronto
		if (!modemReady)
		{
			// Segnala di non poter connettere
			statusText = getResources().getString(R.string.ConnTel_Status_NoModem);
			// Segnala di non essere connesso
			NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, false);
		}
		// Altrimenti, se la chiamata e' stata accettata
		else if (dialAccepted)
		{
			// Segnala lo stato della chiamata
			statusText = getResources().getString(R.string.ConnTel_Status_NoCall);
			// Verifica se occorre riprovare la chiamata
			--retryCount;
			// startCall sets retryCount to 3, so this branch shows "no call" for three refreshes
			// (3→2, 2→1, 1→0). On the third it clears dialAccepted and the later branches take
			// over.
			dialAccepted = (retryCount > 0);
		}
		// Altrimenti, se la chiamata e' in corso
		else if (callingNow)
		{
			// Segnala la chiamata in corso
			statusText = getResources().getString(R.string.ConnTel_Status_Calling) + " ";
			statusText += dialNumber;
		}
		// Altrimenti, se c'e' il distacco in corso
		else if (hangingUp)
		{
			// Segnala la disconnessione
			statusText = getResources().getString(R.string.ConnTel_Status_Disconn);
			// Segnala di non essere connesso
			NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, false);
		}
		// Se e' in attesa di chiamata
		else if (dialing)
		{
			boolean dialOk = false;
			String connectText = "";
			// Se non deve usare il modem interno
			if (!gsmInternal)
			{
				// Stato corrente del modem
				boolean aModemState[] = new boolean[2];
				// Controlla se ha ricevuto la risposta
				connectText = NativeLibGmw4cmsa.CEStrumentiGps_ChekDialResult(gpsInstruments, aModemState);
				// Se il modem e' connesso
				if (aModemState[0] && aModemState[1])
					dialOk = true;
				else
				{
					// Controlla se devo chiudere la sessione perche' non c'e' portante
					if (connectText.compareToIgnoreCase("NO CARRIER") == 0)
					{
						// NO CARRIER and BUSY are matched ignoring case. Clearing dialing stops
						// polling the dial result.
						statusText = getResources().getString(R.string.ConnTel_Status_NoCarrier);
						noCarrier = true;
						dialing = false;
					}
					//Controlla se devo richiudere la sessione perche' occupato
					else if (connectText.compareToIgnoreCase("BUSY") == 0)
					{
						statusText = getResources().getString(R.string.ConnTel_Status_Busy);
						noCarrier = true;
						dialing = false;
					}
				}
			}
			// Se non deve usare il modem esterno
			else
			{
				// Controlla se ha ricevuto la risposta
				if (NativeLibGmw4cmsa.CEStrumentiGps_IsGsmIntConnect(gpsInstruments, userProf))
					dialOk = true;
			}
			// Se e' connesso
			if (dialOk)
			{
				// Fissa lo stato di connessione a ON
				NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, true);
				// Segnala di essere connesso
				connected = true;
				// From here syncModem and the final "connected" branch take over the status.
				dialing = false;
				connectInfo = connectText;
			}
			// Altrimenti, se e' ancora in attesa
			else
			{
				// Aspetta la risposta
				statusText = getResources().getString(R.string.ConnTel_Status_Waiting) + " ";
				statusText += dialNumber;
			}
		}
		// Se usa il modem interno
		else if (gsmInternal)
		{
			// Se sono noti i tentativi del pin
			if (pinTries >= 0)
			{
				// Mostra il numero di tentativi del pin
				statusText = getResources().getString(R.string.ConnTel_Status_NTryPin) + " ";
				statusText += NativeLibMercurio.formatDouble(pinTries, 0, 0);
			}
			else
				statusText = "";
		}
		// Se e' connesso
		if (connected)
		{
			// Lo segnala
			statusText = getResources().getString(R.string.ConnTel_Status_Connect) + " ";
			statusText += connectInfo;
		}
    }

    /**
     * Touches views, so it must run on the UI thread. It is reached only through UiHandler or
     * onPostExecute.
     */
    public void showState()
    {
		// Verifica se abilitare la chiamata e il distacco
		callButton.setEnabled(modemReady && !connected);
		// Hang-up stays available while connected; call is enabled only when the modem is ready
		// and not connected.
		hangButton.setEnabled(modemReady);
		// Scrive la qualita' del segnale
		signalView.setText(signalText);
		// Scrive il tasso di errore
		bitErrorView.setText(bitErrorText);
		// Aggiorna lo stato di connessione
		statusView.setText(statusText);
    }

    /**
     * Runs inside CloseTask with the lock held, so no timer task can be halfway through when the
     * timers are cancelled. Cancelling first means no poll touches the modem after the settings
     * are saved. An empty PIN is stored as 0.
     */
    public void closeModem()
    {
    	// Cancella i timer
		closing = true;
		refreshTask.cancel();
		checkTask.cancel();
		pollTimer.cancel();
		checkTimer.cancel();
		pollTimer.purge();
		checkTimer.purge();
		// Valore del pin
    	int pinValue = 0;
    	// Se il pin e' stato impostato
    	if (!pinEdit.isTextEmpty())
    		// Ottiene il numero immesso dall'utente
    		pinValue = (int)pinEdit.getValue();
    	// Ottiene il numero di telefono immesso dall'utente
    	String dialNumber = telEdit.getText().toString();
    	// Si chiude: salva le nuove impostazioni
    	NativeLibGmw3dtsa.ConfigRic_SetGsmPinRovr(configRic, pinValue);
    	NativeLibGmw3dtsa.ConfigRic_SetGsmDiaRovr(configRic, dialNumber);
		// Segnala di modificare GSM nel file ini
		NativeLibGmw3dtsa.ConfigRic_SetInIni(configRic);
		// Ferma il modem e ripristina i messaggi
		shutdownModem();
    }

    /**
     * PIN and number are written to the configuration and the ini file even when the modem is not
     * ready. The connect flag stays false until dialing has been attempted.
     */
    public void startCall()
    {
		// Valore del pin
    	int pinValue = 0;
    	// Se il pin e' stato impostato
    	if (!pinEdit.isTextEmpty())
    		// Ottiene il numero immesso dall'utente
    		pinValue = (int)pinEdit.getValue();
    	// Ottiene il numero di telefono immesso dall'utente
    	String dialNumber = telEdit.getText().toString();
		// Imposta i valori della configurazione
    	NativeLibGmw3dtsa.ConfigRic_SetGsmPinRovr(configRic, pinValue);
    	NativeLibGmw3dtsa.ConfigRic_SetGsmDiaRovr(configRic, dialNumber);
		// Segnala di modificare GSM nel file ini
		NativeLibGmw3dtsa.ConfigRic_SetInIni(configRic);
    	// Segnala di non dover connettere
    	NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, false);
    	// Se il modem non e' pronto, esce
    	if (!modemReady)
    		return;
		// Segnala di venire connesso con la base
		dialing = true;
		// Reset before the call so stale connection and PIN info is not shown; pinTries -1 hides
		// the PIN-tries line.
		connected = false;
		dialAccepted = false;
		callingNow = true;
		noCarrier = false;
		pinTries = -1;
		connectInfo = "";
		// Aggiorna lo stato della chiamata
		updateStatusText();
		// Se deve usare il modem esterno
		if (!gsmInternal)
		{
	        // Esegue lo switch del modem su comandi
			NativeLibGmw4cmsa.CEStrumentiGps_SwitchModemToCommand(gpsInstruments);
			// Segnala che il modem non e' connesso
			NativeLibGmw4cmsa.CEStrumentiGps_SetModemDisconnected(gpsInstruments);
			// Reinizializza il modem
			if (NativeLibGmw4cmsa.CEStrumentiGps_SetModemProfile(gpsInstruments) && NativeLibGmw4cmsa.CEStrumentiGps_GetModemSignalQuality(gpsInstruments) > 0)
			{
				// Imposta il pin sul modem
				int numberTries[] = new int[1];
				boolean pinOk[] = new boolean[1];
				// The dial happens only if the profile is set, the signal quality is above 0, and
				// the PIN is accepted. Otherwise dialAccepted stays false.
				if (NativeLibGmw4cmsa.CEStrumentiGps_SetModemPin(gpsInstruments, configRic, numberTries))
				{
					// Memorizza il numero di tentativi
					pinTries = numberTries[0];
					// Compone il numero
					NativeLibGmw4cmsa.CEStrumentiGps_SetModemDialNumber(gpsInstruments, configRic, pinOk);
					// Evidenzia che il numero di telefono e' stato chiamato
					dialAccepted = pinOk[0];
				}
			}
			// Segnala di connettere adesso
			NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, true);
			// Segnala di continuare
			callingNow = false;
			// If the dial was accepted, dialing ends and the accepted branch runs for 3 refreshes.
			// Otherwise dialing stays set and the refresh polls for the dial result.
			dialing = !dialAccepted;
			retryCount = dialAccepted ? 3 : 0;
		}
		// Se deve usare il modem interno
		else
		{
	        // Invia il messaggio di avvio GSM
			if (NativeLibGmw4cmsa.CEStrumentiGps_SendSetMessageForStartGSM(gpsInstruments, userProf, configRic))
			{
				// Segnala di connettere adesso
				NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, true);
				// Segnala di continuare
				callingNow = false;
				// On the internal modem the result is never accepted up front; the refresh polls
				// IsGsmIntConnect until it reports connected.
				dialAccepted = false;
				dialing = true;
				retryCount = 3;
			}
		}
    }

    /**
     * Sets hangingUp before updateStatusText so the disconnect text is shown while hanging up. If
     * the internal stop message fails, it returns with hangingUp still set and the connection
     * flags unchanged.
     */
    public void stopCall()
    {
    	// Se il modem non e' pronto, esce
    	if (!modemReady)
    		return;
    	// Annulla la connessione
		hangingUp = true;
		// Scrive lo stato di distacco
		updateStatusText();
		// Se deve usare il modem interno
		if (gsmInternal)
		{
			// Invia il messaggio per forzare il distacco
			if (!NativeLibGmw4cmsa.CEStrumentiGps_SendSetMessageForStopGSM(gpsInstruments, userProf))
				return;
		}
		// Se deve usare il modem esterno
		else
		{
	        // Esegue lo switch del modem su comandi
			NativeLibGmw4cmsa.CEStrumentiGps_SwitchModemToCommand(gpsInstruments);
			// Segnala che il modem non e' connesso
			NativeLibGmw4cmsa.CEStrumentiGps_SetModemDisconnected(gpsInstruments);
			// Imposta il pin sul modem
			int numberTries[] = new int[1];
			// Resending the PIN after hang-up refreshes the remaining-tries count shown on the
			// internal-modem line.
			NativeLibGmw4cmsa.CEStrumentiGps_SetModemPin(gpsInstruments, configRic, numberTries);
			// Aggiorna il numero di tentativi
			pinTries = numberTries[0];
		}
		// Segnala di averlo fatto
		hangingUp = false;
		connected = false;
		dialing = false;
		noCarrier = false;
		connectInfo = "";
		// Segnala di disconnettere il modem
		NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRic, false);
    }

	// Gestore pressione pulsanti
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Se si chiede di uscire
	    if ((keyCode == KeyEvent.KEYCODE_BACK))
	    {
	    	// Accoda la procedura di uscita
	    	(new CloseTask()).execute();
	        // Back does not close the screen directly. CloseTask saves settings, stops the modem
	        // and timers, then calls finish.
	        return false;
	    }
	    // Fa proseguire
	    return super.onKeyDown(keyCode, event);
	}

	// Timer task di aggiornamento stato
	class RefreshTask extends TimerTask
	{
		public RefreshTask()
		{
			super();
		}

		@Override
		public void run()
		{
			try
			{
				// If interrupted while waiting, the poll is skipped without touching the modem.
				lock.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return;
			}
			if (closing)
			{
				lock.release();
				return;
			}
			updateSignalQuality();
			updateStatusText();
			// Crea il messaggio da inviare al gestore
			Message msg = new Message();
			// 100 is the only code UiHandler acts on; it refreshes the views from the strings
			// built here.
			msg.what = 100;
			// Trasmette il messaggio al gestore
			uiHandler.sendMessage(msg);
			lock.release();
		}
	}

	// Timer task di verifica stato
	class CheckTask extends TimerTask
	{
		public CheckTask()
		{
			super();
		}

		@Override
		public void run()
		{
			try
			{
				lock.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return;
			}
			if (closing)
			{
				lock.release();
				return;
			}
			syncModem(true);
			// Crea il messaggio da inviare al gestore
			Message msg = new Message();
			msg.what = 100;
			// Trasmette il messaggio al gestore
			uiHandler.sendMessage(msg);
			lock.release();
		}
	}

	// Task di avvio o arresto della chiamata
	public class StartStopTask extends AsyncTask<Boolean, Void, Boolean>
	{
		// Se lanciare start o stop
		 private boolean start = false;

	     public StartStopTask(boolean start)
	     {
	    	 this.start = start;
	     }
	
	     /**
	      * The constructor argument only picks the dialog message. runStartStop overwrites start
	      * with params[0], so callers pass the same value to both.
	      */
	     @Override protected Boolean doInBackground(Boolean... params) {return runStartStop(params);}
	     @Override protected void onProgressUpdate(Void... progress) {reportProgress(progress);}
	     @Override protected void onPostExecute(Boolean result) {finishStart(result);}

	     @Override
		 protected void onPreExecute()
	     {
			// Crea il progress dialog
	    	    progressDialog = new CancelableProgressDialog(JDlgConnTelefono.this);
			    progressDialog.setTitle(R.string.ConnTelefono_DlgTitle);
		        progressDialog.setMessage(getResources().getString(start ? R.string.ConnTel_Msg_Start : R.string.ConnTel_Msg_Stop));
		        progressDialog.show();
		 }

	     protected void reportProgress(Void... progress)
	     {
	     }

	     protected Boolean runStartStop(Boolean... params)
	     {
			Thread.currentThread().setName("StartStopGsm");
			// Acquisisce il semaforo
			try
			{
				// The permit taken here is released in finishStart on the UI thread. A Semaphore
				// has no owner thread, which allows that. The lock stays held until the views have
				// been refreshed.
				lock.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
	    	// Memorizza il valore di start
	    	start = params[0];
	    	// Se chiede di iniziare una chiamata
	    	if (params[0])
	    		startCall();
	    	// Altrimenti, deve interromperla
	    	else
	    		stopCall();
			// Segnala di aver finito
			return true;
		 }

	     protected void finishStart(Boolean result)
	     {
			// Chiude il progress dialog
		    progressDialog.dismiss();
			// Rilascia il semaforo
			lock.release();
			// Aggiorna l'interfaccia
			showState();
		 }
	}

	// Task di chiusura
	public class CloseTask extends AsyncTask<Void, Void, Boolean>
	{
	     @Override protected Boolean doInBackground(Void... params) {return runClose(params);}
	     @Override protected void onProgressUpdate(Void... progress) {reportProgress(progress);}
	     @Override protected void onPostExecute(Boolean result) {finishClose(result);}

	     @Override
		 protected void onPreExecute()
	     {
			// Crea il progress dialog
	    	    progressDialog = new CancelableProgressDialog(JDlgConnTelefono.this);
			    progressDialog.setTitle(R.string.ConnTelefono_DlgTitle);
		        progressDialog.setMessage(getResources().getString(R.string.ConnTel_Msg_Close));
		        progressDialog.show();
		 }

	     protected void reportProgress(Void... progress)
	     {
	     }

	     protected Boolean runClose(Void... params)
	     {
			Thread.currentThread().setName("Close");
			// Acquisisce il semaforo
			try
			{
				lock.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
			// Ferma i timer e salva le impostazioni
			closeModem();
			// Segnala di aver finito
			return true;
		 }

	     protected void finishClose(Boolean result)
	     {
	 		// Chiude il progress dialog
		    progressDialog.dismiss();
			// Rilascia il semaforo
			lock.release();
	         // The screen always ends with RESULT_CANCELED and no data. Settings are persisted to
	         // the ini file, not returned.
	         setResult(RESULT_CANCELED, null);
	         finish();
		 }
	}

	// Task di inizializzazione del modem
	public class InitTask extends AsyncTask<Void, Void, Boolean>
	{
	     @Override protected Boolean doInBackground(Void... params) {return runInit(params);}
	     @Override protected void onProgressUpdate(Void... progress) {reportProgress(progress);}
	     @Override protected void onPostExecute(Boolean result) {finishInit(result);}

	     @Override
		 protected void onPreExecute()
	     {
			// Crea il progress dialog
	    	    progressDialog = new CancelableProgressDialog(JDlgConnTelefono.this);
			    progressDialog.setTitle(R.string.ConnTelefono_DlgTitle);
		        progressDialog.setMessage(getResources().getString(R.string.ConnTel_Msg_Initialize));
		        progressDialog.show();
		 }

	     protected void reportProgress(Void... progress)
	     {
	     }

	     protected Boolean runInit(Void... params)
	     {
			Thread.currentThread().setName("Initialize");
			// Acquisisce il semaforo
			try
			{
				lock.acquire();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
	    	// Inizializza il modem e avvia i timer
	    	initModem();
			// Segnala di aver finito
			return true;
		 }

	     protected void finishInit(Boolean result)
	     {
			// Chiude il progress dialog
		    progressDialog.dismiss();
			// Rilascia il semaforo
			lock.release();
			// Aggiorna l'interfaccia
			showState();
		 }
	}

	// Gestore messaggi interni
	static class UiHandler extends Handler
	{
		/**
		 * Set right after construction by the activity constructor and never changed afterwards.
		 */
		private WeakReference<JDlgConnTelefono> owner = null;

		public UiHandler()
		{}

		public void setOwner(WeakReference<JDlgConnTelefono> newOwner)
		{owner = newOwner;}

		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 100)
				owner.get().showState();
		}
	}
}
