/*
 * Runs the screen that sets up a GSM link between the base and the rover station through the
 * receiver's modem. Call starts a ConnectTask: on the UI thread onConnectionStart shows a progress
 * dialog, registers a native accessor and stores the rover PIN and number. The modem is then
 * started in the background, and onConnectionFinish unregisters the accessor, resets the flags and
 * shows a success dialog when the result is true. Status text from the connection passes through
 * onNotifyConnectionStatus and StatusHandler to the label and the progress dialog, and the
 * returned cancelPressed tells the caller to stop. Static fields hold the accessor of the running
 * connection and its screen, so a screen recreated after rotation can take the connection over.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.lang.ref.WeakReference;

/**
 * Gestisce la connessione GSM tra stazione base e rover.
 */
public class JDlgConnGsmGR3 extends ActionBarActivity implements IJClientGsmConnection {

	/**
	 * These start at zero and are filled from the native getters in onCreate.
	 */
	protected long userProfHandle;
	protected long configRicHandle;
	protected long gpsInstrHandle;

	protected GEditInt pinEdit;
	protected GEditTxt telEdit;
	protected TextView statusLabel;
	protected Button userListButton;
	protected Button callButton;
	protected Button hangButton;

	private ProgressDialog progressDialog;
	private StatusHandler statusHandler = null;

	/**
	 * True when the profile's GPS type is 0; it decides the button layout and the text of the
	 * success message.
	 */
	public boolean isBase;
	/**
	 * Set by hangUp and cleared in onConnectionFinish; while it is set, onConnectionStart does not
	 * mark a call as running.
	 */
	public boolean cancelPressed;
	/**
	 * True from onConnectionStart until hangUp or onConnectionFinish; while it is true the call
	 * button is disabled and back is ignored.
	 */
	public boolean isCalling;

	/**
	 * Accessor returned by RegMySelf for the current task, passed to the modem calls and to
	 * StopConnection; zero when none is registered.
	 */
	protected long gsmAccessor;

	/**
	 * Static so it outlives a recreated activity: it holds the accessor of the connection still
	 * running and is cleared in onConnectionFinish only when it matches.
	 */
	private static long liveGsmAccessor = 0;
	// The screen that shows the running connection: after a rotation the new screen takes it over.
	private static WeakReference<JDlgConnGsmGR3> liveOwner = new WeakReference<JDlgConnGsmGR3>(null);

	/**
	 * Implemented in native code: RegMySelf takes an int key and returns the accessor, and
	 * UnregMySelf and StopConnection take that accessor back.
	 */
	public native long RegMySelf(int idt);
	public native void UnregMySelf(long gsmAccessor);
	public native void StopConnection(long gsmAccessor);

	public JDlgConnGsmGR3() {
		// The handler is built with the activity and refers back to it only through a weak
		// reference, so a pending message does not keep a finished screen reachable.
		statusHandler = new StatusHandler();
		statusHandler.setOwner(new WeakReference<JDlgConnGsmGR3>(this));

		userProfHandle = 0;
		configRicHandle = 0;
		gpsInstrHandle = 0;

		isBase = false;
		cancelPressed = false;
		isCalling = false;

		gsmAccessor = 0;
	}

	/**
	 * Chiamata all' avvio della dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lgb_activity_mercurio_conngsmgr3);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	// Nasconde la tastiera

		pinEdit = (GEditInt) findViewById(R.id.conngsmgr3_edtPin);
		telEdit = (GEditTxt) findViewById(R.id.conngsmgr3_edtTel);
		statusLabel = (TextView) findViewById(R.id.conngsmgr3_lblConn);
		userListButton = (Button) findViewById(R.id.conngsmgr3_btnUserList);
		callButton = (Button) findViewById(R.id.conngsmgr3_btnCall);
		hangButton = (Button) findViewById(R.id.conngsmgr3_btnHang);

		callButton.setOnClickListener(callListener);
		hangButton.setOnClickListener(hangListener);

		userProfHandle = NativeLibGmw8flce.GetUserProf();
		configRicHandle = NativeLibGmw8flce.GetConfigRic();
		gpsInstrHandle = NativeLibGmw8flce.GetStrumentiGps();

		// Estrae i parametri GSM dalla configurazione oppure dallo stato salvato
		if (savedInstanceState == null) {
			// The configuration is reloaded through ConfigRic_GetDaIni before the rover PIN and
			// number are read from it.
			NativeLibGmw3dtsa.ConfigRic_GetDaIni(configRicHandle);
			isBase = NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfHandle) == 0;

			pinEdit.setValue(NativeLibGmw3dtsa.ConfigRic_GetGsmPinRovr(configRicHandle));
			telEdit.setText(NativeLibGmw3dtsa.ConfigRic_GetGsmDiaRovr(configRicHandle));
		} else {
			isBase = savedInstanceState.getBoolean("bIsBase");
			pinEdit.setTextValue(savedInstanceState.getString("sPin"));
			telEdit.setText(savedInstanceState.getString("sNumTel"));
			statusLabel.setText(savedInstanceState.getString("sStatus"));

			isCalling = savedInstanceState.getBoolean("bIsCalling");
			cancelPressed = savedInstanceState.getBoolean("bIsCancPressed");
			gsmAccessor = savedInstanceState.getLong("pGsmAccessor");
			// A saved accessor that differs from liveGsmAccessor, e.g. because the static value
			// has since been cleared to 0, belongs to a connection that ended while no screen was
			// shown, so the call state is reset; a match makes this screen the one notifyResult
			// reports to.
			if (gsmAccessor != liveGsmAccessor) {
				gsmAccessor = 0;
				isCalling = false;
			} else
				liveOwner = new WeakReference<JDlgConnGsmGR3>(this);
		}

		updateConnectionState();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The keys here must match the ones read in onCreate; the accessor is saved as a raw long
		// so the new screen can compare it with liveGsmAccessor.
		savedInstanceState.putBoolean("bIsBase", isBase);
		savedInstanceState.putString("sPin", pinEdit.getText().toString());
		savedInstanceState.putString("sNumTel", telEdit.getText().toString());
		savedInstanceState.putString("sStatus", statusLabel.getText().toString());

		savedInstanceState.putBoolean("bIsCalling", isCalling);
		savedInstanceState.putBoolean("bIsCancPressed", cancelPressed);
		savedInstanceState.putLong("pGsmAccessor", gsmAccessor);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Aggiorna lo stato di connessione GSM e i pulsanti.
	 */
	public void updateConnectionState() {
		// The connection state is asked of the receiver and copied into the configuration on every
		// refresh.
		boolean isConn = NativeLibGmw4cmsa.CEStrumentiGps_IsGsmIntConnect(gpsInstrHandle, userProfHandle);
		NativeLibGmw3dtsa.ConfigRic_SetGsmIsConnect(configRicHandle, isConn);

		// The base has no number to dial, so the phone field is cleared and disabled; the call
		// button becomes "set" and the hang button becomes "cancel".
		if (isBase) {
			telEdit.setText(getResources().getString(R.string.GenEmpty));
			telEdit.setEnabled(false);
			userListButton.setEnabled(false);
			callButton.setText(getResources().getString(R.string.ConnGsmGr3_Imposta));
			hangButton.setText(getResources().getString(R.string.ConnGsmGr3_Annulla));

			if (isCalling) {
				callButton.setEnabled(false);
				hangButton.setEnabled(true);
			} else {
				callButton.setEnabled(true);
				hangButton.setEnabled(false);
			}
		} else {
			// On the rover, a running call allows only cancelling; otherwise call is enabled while
			// disconnected and hang is enabled while connected.
			if (isCalling) {
				callButton.setEnabled(false);
				hangButton.setEnabled(true);
				hangButton.setText(getResources().getString(R.string.ConnGsmGr3_Annulla));
			} else {
				callButton.setEnabled(!isConn);
				hangButton.setEnabled(isConn);
				hangButton.setText(getResources().getString(R.string.ConnGsmGr3_btnHang));
			}
		}
	}

	/**
	 * Memorizza i parametri GSM del rover.
	 */
	public void storeRoverGsmParams() {
		if (!isBase) {
			// An empty PIN field is stored as 0.
			int gsmPin = 0;
			if (!pinEdit.isTextEmpty())
				gsmPin = (int)pinEdit.getValue();
	
			NativeLibGmw3dtsa.ConfigRic_SetGsmPinRovr(configRicHandle, gsmPin);
			NativeLibGmw3dtsa.ConfigRic_SetGsmDiaRovr(configRicHandle, telEdit.getText().toString());
			NativeLibGmw3dtsa.ConfigRic_SetInIni(configRicHandle);  // Memorizza gli eventuali aggiornamenti ai parametri GSM sul .ini
		}
	}

	/**
	 * Annulla la chiamata in corso oppure termina la connessione GSM.
	 */
	public void hangUp() {
		// Stays true until onConnectionFinish. It is returned by onNotifyConnectionStatus and masks
		// the task result in notifyResult.
		cancelPressed = true;  // Impedisce che altre chiamate vadano avanti

		// During a call, the native connection is stopped directly and no task is started.
		if (isCalling) {
			isCalling = false;

			// Termina la comunicazione in corso
			StopConnection(gsmAccessor);
			updateConnectionState();
		} else {
			// With no call running, a ConnectTask with false stops the modem in the background;
			// onConnectionStart still runs but leaves isCalling false because cancelPressed is
			// set, and the false result shows no success dialog.
			new ConnectTask(this).execute(new Boolean[] { false, null, false });
		}
	}

	/**
	 * Notifica un cambiamento dello stato di connessione.
	 * Restituisce cancelPressed per permettere al processo secondario di terminare la propria esecuzione.
	 *
	 * @param connectStatus
	 * @return
	 */
	public boolean onNotifyConnectionStatus(String connectStatus) {
		// Posting to statusHandler makes the views change on the handler's thread, whatever thread
		// calls this method.
		Message msg = new Message();
		msg.obj = connectStatus;

		statusHandler.sendMessage(msg);

		return cancelPressed;
	}

	/**
	 * Signal levels are accepted and ignored.
	 */
	public void onNotifySignalLevel(int txLevel, int rxLevel) {
	}

	/**
	 * Aggancio alla gestione tastiera.
	 * Intercetto il pulsante "back"
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case (KeyEvent.KEYCODE_BACK):
				// Back is ignored while a call runs, and returns false either way.
				if (!isCalling) {
					setResult(Activity.RESULT_CANCELED, null);
					finish();
				}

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
	 * Runs one start or stop of the modem in the background; onPreExecute and onPostExecute run on
	 * the UI thread and surround it with onConnectionStart and onConnectionFinish.
	 */
	public class ConnectTask extends AsyncTask<Boolean, Void, Boolean> {

		/**
		 * Used only for onConnectionStart; the result is sent through liveOwner instead.
		 */
		private final IJClientGsmConnection listener;

		public ConnectTask(IJClientGsmConnection listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			return startOrStopModem(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyResult(result);
		}

		@Override
		protected void onPreExecute() {
			listener.onConnectionStart();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onProgressStep(values);
		}

		/**
		 * Avvia o termina l' operazione di connessione con la stazione rover.
		 */
		protected Boolean startOrStopModem(Boolean... params) {
			boolean retValue = false;

			Thread.currentThread().setName("StartStopGsmOpTask");


			// Only params[0] is read: false stops the modem, true starts it.
			if (!params[0])
				NativeLibGmw4cmsa.CEStrumentiGps_StopModemGSM(gpsInstrHandle, gsmAccessor, userProfHandle, true);
			else {
				// A failed start is followed by a stop, and the result stays false.
				if (!NativeLibGmw4cmsa.CEStrumentiGps_StartModemGSM(gpsInstrHandle, gsmAccessor, userProfHandle, configRicHandle, true)) {
					NativeLibGmw4cmsa.CEStrumentiGps_StopModemGSM(gpsInstrHandle, gsmAccessor, userProfHandle, true);
				} else {
					retValue = true;

					// After a successful start, messages are paused, an RTK reset is sent with
					// false, and messages are resumed.
					NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(gpsInstrHandle);
					NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(gpsInstrHandle, false);
					NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(gpsInstrHandle);
				}
			}

			return retValue;
		}

		protected void notifyResult(final Boolean result) {
			// Reports success only if the modem started and cancel was not pressed meanwhile, to the
			// screen that shows the connection now.
			JDlgConnGsmGR3 owner = liveOwner.get() != null ? liveOwner.get() : JDlgConnGsmGR3.this;
			// For example, a successful start that ends after hang up was pressed gives false, so
			// no success dialog is shown.
			owner.onConnectionFinish(result && !owner.cancelPressed);
		}

		protected void onProgressStep(Void... values) {
		}
	}

	ThrottledClickListener callListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			new ConnectTask(JDlgConnGsmGR3.this).execute(new Boolean[] { true, null, false });
		}
	};

	ThrottledClickListener hangListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			hangUp();
		}
	};

	/**
	 * Static nested class, holding only a weak reference to the screen it updates.
	 */
	static class StatusHandler extends Handler {

		private WeakReference<JDlgConnGsmGR3> ownerRef = null;

		public StatusHandler() {
		}

		public void setOwner(WeakReference<JDlgConnGsmGR3> ownerRef) {
			this.ownerRef = ownerRef;
		}

		/**
		 * Aggiorna l' etichetta e il messaggio di avanzamento con lo stato della connessione.
		 */
		@Override
		public void handleMessage(Message msg) {
			// The same status text goes to both the label and the progress dialog message.
			ownerRef.get().statusLabel.setText(msg.obj.toString());
			ownerRef.get().progressDialog.setMessage(msg.obj.toString());
		}
	}

	@Override
	public void onConnectionStart() {
		// Each task gets a new progress dialog that back cannot close; its cancel button calls
		// hangUp only if cancel has not already been pressed.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.ConnGsmGr3_lblTitle);
		progressDialog.setMessage(getResources().getString(R.string.ConnGsmGr3_InitConfig));
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ConnGsmGr3_Annulla), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialogo, int quale) {
				if (!cancelPressed)
					hangUp();
				dialogo.dismiss();
			}
		});
		progressDialog.show();

		// Each task registers a new accessor keyed by this activity's hashCode. onConnectionFinish
		// unregisters it again.
		gsmAccessor = RegMySelf(this.hashCode());
		// Published statically so a screen recreated after rotation can recognise this connection
		// and take it over.
		liveGsmAccessor = gsmAccessor;
		liveOwner = new WeakReference<JDlgConnGsmGR3>(this);

		// The rover PIN and number are stored before the background task starts the modem with
		// configRicHandle.
		storeRoverGsmParams();
		if (!cancelPressed)
			isCalling = true;
		updateConnectionState();
	}

	@Override
	public void onConnectionFinish(boolean result) {
		UnregMySelf(gsmAccessor);
		// Only the matching accessor clears the static one, so the record of a later task's
		// connection is not lost.
		if (liveGsmAccessor == gsmAccessor)
			liveGsmAccessor = 0;

		isCalling = false;
		cancelPressed = false;
		updateConnectionState();
		// A screen that took the connection over after a rotation has no progress dialog.
		if (progressDialog != null)
			progressDialog.dismiss();

		// The success dialog cannot be dismissed by back; its continue button closes the screen
		// with RESULT_CANCELED, the same code that back uses.
		if (result) {
			AlertDialog.Builder dlgAvviso = new AlertDialog.Builder(this);

			dlgAvviso.setTitle(R.string.ConnGsmGr3_lblTitle);
			if (isBase)
				dlgAvviso.setMessage(R.string.ConnGsmGr3_BaseConfigOk);
			else
				dlgAvviso.setMessage(R.string.ConnGsmGr3_RoverConfigOk);
			dlgAvviso.setCancelable(false);
			dlgAvviso.setPositiveButton(R.string.ConnGsmGr3_Continua, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setResult(Activity.RESULT_CANCELED, null);
					finish();
				}
			});
			dlgAvviso.show();
		}
	}
}
