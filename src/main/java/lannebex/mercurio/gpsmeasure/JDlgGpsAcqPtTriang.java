package lannebex.mercurio.gpsmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseCommActivity;
import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.JBTDiscoverActivity;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditText;
import lannebex.mercurio.basesupport.component.label.GStaticPosAngle;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JDlgGpsAcqPtTriang extends BaseCommActivity implements BubbleSensorListener {

	// elementi dell'interfaccia grafica
	protected TextView mainLabel;
	protected TextView distLabel;
	protected TextView dislLabel;
	protected TextView distSqLabel;
	protected GEditDist distEdit;
	protected GEditQuote dislEdit;
	protected GEditDist distSqEdit;
	protected Spinner angleSpinner;
	protected TextView angleLabel;
	protected GStaticPosAngle angleText;
	protected ImageButton laserOnButton;
	protected ImageButton laserOffButton;
	protected Button connectButton;
	protected Button measureButton;
	protected Button heightButton;	 
	protected Button confirmButton;

		
	// sensori e comunicazioni
	private OrientationTracker orientationTracker = null;	

	
	// Dati member
	protected long acqPtHandle = 0;	
	/**
	 * 1.7e200 marks "no value yet" throughout this class. Readings start at it and are reset to
	 * it, and callers test it with isWithinLimit or against this exact constant.
	 */
	protected double compassAngle = 1.7e200;
	protected double horizAngle = 1.7e200;
	protected double vertDist = 1.7e200;	
	protected boolean horizAngleSupported = false;
	protected boolean compassAngleSupported = false;

	
	
	/**************************************************************
	 *                         EVENTI ACTIVITY                    *
	 **************************************************************/	
	
	/**
	 * onCreate
	 */		
	@Override
	protected void onCreate(Bundle savedInstanceState){		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.lgm_activity_mercurio_acqpttriang);
		
		// inizializzo le variabili che rappresentano i controlli visuali
		mainLabel    = (TextView) findViewById(R.id.acqpttriang_lblMain);
		distLabel    = (TextView) findViewById(R.id.acqpttriang_lblDist);
		dislLabel    = (TextView) findViewById(R.id.acqpttriang_lblDisl);
		distSqLabel  = (TextView) findViewById(R.id.acqpttriang_lblDistSq);
		distEdit     = (GEditDist) findViewById(R.id.acqpttriang_edtDist);
		dislEdit     = (GEditQuote) findViewById(R.id.acqpttriang_edtDisl);
		distSqEdit   = (GEditDist) findViewById(R.id.acqpttriang_edtDistSq);
		angleLabel   = (TextView) findViewById(R.id.acqpttriang_lblAngle);
		angleSpinner = (Spinner) findViewById(R.id.acqpttriang_spnAngle);
		angleText    = (GStaticPosAngle) findViewById(R.id.acqpttriang_txtAngle);
		laserOnButton = (ImageButton) findViewById(R.id.acqpttriang_btnLaserOn);
		laserOffButton = (ImageButton) findViewById(R.id.acqpttriang_btnLaserOff);
		connectButton = (Button) findViewById(R.id.acqpttriang_btnConnect);
		measureButton = (Button) findViewById(R.id.acqpttriang_btnMisure);
		heightButton = (Button) findViewById(R.id.acqpttriang_btnHeight);
		confirmButton = (Button) findViewById(R.id.acqpttriang_btncConf);
				
		// inizializzo i listener
		laserOnButton.setOnClickListener(laserOnListener);
		laserOffButton.setOnClickListener(laserOffListener);
		connectButton.setOnClickListener(connectListener);
		measureButton.setOnClickListener(measureListener);
		heightButton.setOnClickListener(heightListener);
		confirmButton.setOnClickListener(confirmListener);	
		angleSpinner.setOnItemSelectedListener(angleSelectListener);	
		
		
		// estraggo dall'intent l'handle del punto di acquisizione e su richiamo le getter per verificare cosa abilitare e disabilitare
		acqPtHandle = getIntent().getLongExtra("pOpzAcquisPt", 0);		
		int acqPtMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acqPtHandle);
		
		
		// inizilizzo il sensore solo se l'acquisizione necessita di un sensore per ottenere l'angolo
		if (acqPtMethod == 1000000 || acqPtMethod == 300){
			BaseApplication app = (BaseApplication)getApplication();
			this.orientationTracker = app.getOrientationTracker();			
			this.compassAngleSupported = app.isGyroReady();			
		}
		
		
		// verifico se ho disponibile l'angolo dalla macchina topografica
		horizAngleSupported = NativeLibGmw6cmsa.CEStrumentiTop_IsHorizAngleSupported(NativeLibGmw8flce.GetStrumentiTop());
		
		// Ripristino dal file di ini la modalità angolo di default
		short mIniAngleDefVal = 2; // angolo di default
		short mIniAngle = NativeLibGdk1io.GetShortValueFromIni("GpsMeasTri", "CompassAngle", mIniAngleDefVal);
		// Spinner positions are 0 = no angle, 1 = horizontal, 2 = compass. A stored compass choice
		// falls back to 0 when the compass is unavailable, so the selection listener does not
		// immediately show an error.
		if ((mIniAngle == 2) && (this.compassAngleSupported == false)){ // dal file ho ripristinato Compass, ma il compass non è supportato
			mIniAngle = 0;
		}
		// setSelection triggers angleSelectListener, which can still reject position 1 when the
		// horizontal angle is unsupported while connected.
		angleSpinner.setSelection(mIniAngle);
		
		// aggiorno il layout
		refreshLayout();	
	}


	/**
	 * onResume
	 */
	@Override
	public void onResume(){
		super.onResume();

		// resume delle trasmissione dei segnale del compass
		if (this.orientationTracker != null){
			// This is paired with removeListener in onPause, so compass updates are only received
			// while the activity is in the foreground.
			this.orientationTracker.addCompassListener(this, false);
		}
	}
	


	/**
	 * onPause
	 */
	@Override
	public void onPause(){		
		// pause delle trasmissione dei segnale del compass
		if (this.orientationTracker != null){
			this.orientationTracker.removeCompassListener(this);
		}

		super.onPause();		
	}



	/**
	 * refreshLayout
	 */
	public void refreshLayout(){
		int acqPtMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acqPtHandle);

		
		
		// gestione generica	
		switch (acqPtMethod){
		
			// seconda acquisizione
			case 1000002:
			case 302:
				
				// mostro solo i valori relativi alla distanza e rendo invisibili tutti i controlli di acquisizione dati
				distLabel.setVisibility(View.GONE);
				distEdit.setVisibility(View.GONE);
				
				distSqEdit.setValue(0);
				
				connectButton.setVisibility(View.GONE);
				measureButton.setVisibility(View.GONE);
				
				angleLabel.setVisibility(View.GONE);
				angleSpinner.setVisibility(View.GONE);				
				angleText.setVisibility(View.GONE);
				
				// titolo
				setTitle(R.string.acqpttriang_lblSecond);
				mainLabel.setText(R.string.acqpttriang_lblSecond);
				
				break;
				
				
			// terza acquisizione
			case 1000001:
			case 301:
				// mostro tutti i valori e rendo visibili tutti i controlli di acquisizione dati
				
				// titolo				
				setTitle(R.string.acqpttriang_lblThird);
				mainLabel.setText(R.string.acqpttriang_lblThird);
				
				
				// The third acquisition accepts a signed distance, so negative values can be
				// typed. Method 300 instead requires a positive distance on confirm.
				distEdit.setInputType(distEdit.getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);				
				distSqLabel.setVisibility(View.VISIBLE);
				distSqEdit.setVisibility(View.VISIBLE);
				distSqEdit.setValue(0);

				connectButton.setVisibility(View.VISIBLE);
				measureButton.setVisibility(View.VISIBLE);
				
				angleLabel.setVisibility(View.GONE);
				angleSpinner.setVisibility(View.GONE);

				angleText.setVisibility(View.GONE);
				
				break;
				
				
				
			default:
				break;
		}
		
		
		
		// The elevation is cleared on every refresh, so it only shows values from a new reading or
		// a height edit.
		dislEdit.setValue(1.7e200);
		
		
		
		// gestione specifica
		
		// se non dispongo di un profilo con GPS e distanziometro disabilito tutti i controlli
		if (NativeLibGmw2scom.UserProfile_IsProfileGpsAndLaser(NativeLibGmw8flce.GetUserProf()) == false){
			connectButton.setEnabled(false);
			measureButton.setEnabled(false);
			
			laserOnButton.setVisibility(View.GONE);
			laserOffButton.setVisibility(View.GONE);
			
			heightButton.setVisibility(View.GONE);
			
		}			
		else{			
			
			long hTopog = NativeLibGmw8flce.GetStrumentiTop();
		
			// verifico la connessione con la topografica			
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(hTopog)){
				connectButton.setText(R.string.acqpttriang_btnConnect_re);
				boolean mEnabled = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(hTopog);
				measureButton.setEnabled(mEnabled);				
			}
			else{
				connectButton.setText(R.string.acqpttriang_btnConnect);
				measureButton.setEnabled(false);
			}
			
			// verifico la presenza del laser
			if ((acqPtMethod != 1000002) && (acqPtMethod != 302)){
				if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(hTopog)){
					// Function code 2 enables the laser on/off buttons. The same test guards both
					// laser click listeners.
					if (NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(hTopog) == 2){
						laserOnButton.setVisibility(View.VISIBLE);
						laserOffButton.setVisibility(View.VISIBLE);
					}
					
					if (NativeLibGmw6cmsa.CEStrumentiTop_IsVertAngleSupported(hTopog)){
						
						heightButton.setVisibility(View.VISIBLE);
						
						double mHeight = NativeLibGdk1io.GetDoubleValueFromIni("GpsMeasTri", "LaserHeight", 0); 						
						heightButton.setText(NativeLibMercurio.formatDouble(mHeight, 0, 3));						
						
					}							
				}			
			}	
		}
			
		
		// mostro o nascondo il pulsante del GStaticPosAngle
		if (angleSpinner.getVisibility() == View.VISIBLE){
			// INVISIBLE rather than GONE keeps the angle field's space in the layout when "no
			// angle" is selected.
			int mVisibility = (angleSpinner.getSelectedItemPosition() == 0) ? View.INVISIBLE : View.VISIBLE;
			angleText.setVisibility(mVisibility);
		}
				
	}


	/**
	 * onSaveInstanceState
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){		
		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * onKeyDown
	 */		
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// imposto il codice di uscita relativo al back
			int acqPtMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acqPtHandle);
			// Back returns 103/104/105 by method pair, separate from the 100/101/102 codes set on
			// confirm, so the caller can tell cancel from confirm for each step.
			if ((acqPtMethod == 1000000) || (acqPtMethod == 300)){
				this.setResult(103, null);
			}

			if ((acqPtMethod == 1000001) || (acqPtMethod == 301)){
				this.setResult(104, null);
			}

			if ((acqPtMethod == 1000002) || (acqPtMethod == 302)){
				this.setResult(105, null);
			}
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	/**
	 * onOptionsItemSelected
	 * ascolto il click sul bottone "back" (freccia)
	 */		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	    switch (item.getItemId()) {
	    	  
		    	case android.R.id.home:
					// The toolbar back arrow returns the same result codes as the hardware back
					// key.
					int acqPtMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acqPtHandle);					
					// imposto il codice di uscita relativo al back
					if ((acqPtMethod == 1000000) || (acqPtMethod == 300)){
						this.setResult(103, null);
					}
					if ((acqPtMethod == 1000001) || (acqPtMethod == 301)){
						this.setResult(104, null);
					}
					if ((acqPtMethod == 1000002) || (acqPtMethod == 302)){
						this.setResult(105, null);
					}
	        	    this.finish();
	        	    return true;	    
				      
		        default:
		            return super.onOptionsItemSelected(item);
	    }
	}	

	
	
	/**
	 * onActivityResult	
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		
		switch (requestCode) {

			// connessione con un'altra activity
			case 503:
				
				// verifico che sia andato a buon fine
				if (resultCode == Activity.RESULT_OK){
					// The address and pairing mode come from the discovery screen's extras on a
					// successful result.
					String address = data.getExtras().getString(JBTDiscoverActivity.EXTRA_DEVICE_ADDRESS);
					boolean securePair = data.getExtras().getBoolean(JBTDiscoverActivity.EXTRA_DEVICE_SECUREPAIR);					
					this.connectDevice(address, securePair);
				}				
				else{
					// A cancelled or failed discovery offers to retry. Yes reopens discovery, and
					// No only refreshes the connection state.
					showAlertDialog(R.string.acqpttriang_alertMsg1);
				}								
				
			break;				
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**************************************************************
	 *               LISTENER EVENTO BLUETOOTH                    *
	 **************************************************************/		
	
	/**
	 * showLostMessages
	 * modalità connessione persa
	 */
	@Override
	public void showLostMessages(){	
		super.showLostMessages();			
		showAlertDialog(R.string.acqpttriang_alertMsg1);		
	}
	
	
	

	/**************************************************************
	 *                    LISTENER TOPOGRAFICA                    *
	 **************************************************************/		
		
	/**
	* onEpochProcessed
	* ricezione dati dalla topografica
	*/	
	@Override	
	public void onEpochProcessed(){
		super.onEpochProcessed();
		
		// reset dei dati
		double dVa = 1.7e200;
		double dVl = 1.7e200;
		// horizAngle and vertDist are reset before the status check, so a failed or non-type-1
		// reply clears the previous reading instead of leaving stale values. The height dialog
		// then skips updating the elevation because vertDist is out of limit.
		horizAngle = 1.7e200;
		vertDist = 1.7e200;
		
		// ricezione dati valida
		if (m_oEpochData.flags != 0){
			return;
		}
		
		// passo all'aggiornamento delle forme visuali
		if (m_oEpochData.status == 1){
			
			// dist								
			if (NativeLibMercurio.isWithinLimit(m_oEpochData.latitude) && NativeLibMercurio.isWithinLimit(m_oEpochData.longitude)){
				// The vertical angle is converted to radians by AngRadiFromSesd and splits the
				// slope distance into horizontal and vertical parts. For example, distance 10 at
				// 30° gives dVa = 8.660 and vertDist = 5.000; with 1.500 on the height button, dVl
				// = 6.500.
				double dAngVert = NativeLibGc2cogr.AngRadiFromSesd(m_oEpochData.longitude);
				double dCos = Math.cos(dAngVert);
				double dSin = Math.sin(dAngVert);
				dVa = m_oEpochData.latitude*dCos;
				vertDist = m_oEpochData.latitude*dSin;
				dVl = NativeLibMercurio.parseDoubleOrDefault(heightButton.getText().toString()) + vertDist;
			}
			else{ // solo la distanza
				// Without a usable angle, the raw distance is shown unsplit and dVl stays at
				// 1.7e200, so the elevation field is left empty.
				dVa = m_oEpochData.latitude;
			}
			
			// angolo
			if (NativeLibMercurio.isWithinLimit(m_oEpochData.altitude)){
				// The azimuth arrives in radians and is shown in degrees. confirmListener converts
				// it back to radians before returning it.
				horizAngle = Math.toDegrees(m_oEpochData.altitude);
			}	
		}
		
		// abs() keeps the shown distance non-negative when the cosine is negative. When no type-1
		// data arrived, dVa is still the 1.7e200 "no value" marker.
		distEdit.setValue(Math.abs(dVa));
		dislEdit.setValue(dVl);
		
		// angolo orizzontale se selezionato
		if (angleText.getVisibility() == View.VISIBLE){
			if (angleSpinner.getSelectedItemPosition() == 1){
				angleText.setValue(horizAngle);
			}
		}		
	}
	
	


	/**************************************************************
	 *                     METODI PRIVATI                         *
	 **************************************************************/		
	
	/**
	 * openBluetoothDiscover
	 * Avvio l'activity JBTDiscover per la ricerca dei dispositivi bluetooth
	 */
	private void openBluetoothDiscover(){		
		if(ensureBluetoothReady() == false){return;} // Verifico se il bluetooth e' supportato dal dispositivo
		
		// verifico se è impostato il bluetooth come tipo di connessione
		long hUserProf = NativeLibGmw8flce.GetUserProf();		
		// Discovery opens only when the profile's connection type is 0. For any other type,
		// pressing connect does nothing.
		if (NativeLibGmw2scom.UserProfile_GetTopogTypeConn(hUserProf) == 0){
			
			// verifica se la topografica selezionata supporta il bluetooth Low Energy
			int hFlavour = NativeLibGmw2scom.UserProfile_GetTopogModel(hUserProf);			
			
			// These models are treated as Bluetooth Low Energy. The flag is passed to the
			// discovery screen and repeated in connectDevice.
			boolean bBluetoothLE = (hFlavour == 9006 || hFlavour == 9005 || hFlavour == 9007 || hFlavour == 9008); 
							
			// se la macchina supporta il BLE verifico che il dispositivo abbia hardware BLE
			if (bBluetoothLE == true){
				// verifica se ho hardware BLE
				if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false){
					CustomToast.makeErrorToast(this, R.string.ToastMsgTriangBleNotSupported, Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// Mostro finestra di selezione dispositivi BT
			Intent discoverBluetoothIntent = new Intent(this, JBTDiscoverActivity.class);							
			discoverBluetoothIntent.putExtra(JBTDiscoverActivity.EXTRA_BLE, bBluetoothLE);
			// Request code 503 must match the case handled in onActivityResult.
			startActivityForResult(discoverBluetoothIntent, 503);
		}
	}
	

	
	/**
	 * connectDevice
	 */			
	private void connectDevice(String address, boolean securePair){
		
		// verifico se il dispositivo supporta il BLE
		int idTopogFlavour = NativeLibGmw2scom.UserProfile_GetTopogModel(NativeLibGmw8flce.GetUserProf());
		
		// This model list must stay the same as the one in openBluetoothDiscover, so discovery and
		// connection agree on BLE versus classic Bluetooth.
		if ((idTopogFlavour == 9006 || idTopogFlavour == 9005 || idTopogFlavour == 9007 || idTopogFlavour == 9008) == true){ // solo se bluetooth low energy
			connectWithBleDevice(address);
		}
		else{
			connectWithABTTopoDevice(address, securePair);
		}
		
		// Imposto il corretto tipo di protocollo
		int resultCode = NativeLibGmw6cmsa.CEStrumentiTop_SetProtocolType(NativeLibGmw8flce.GetStrumentiTop());		
		
		// Only codes 0, 1, 2 and 4 are handled. Any other result leaves the UI unchanged, so the
		// connect button text and measure enablement are not refreshed.
		switch (resultCode){
			case 0:
				// Ho il protocollo corretto per questa topografica
				
				// mostro un tool tip per questo modello di topografica
				if (idTopogFlavour == 9007){
					CustomToast.makeInfoToast(this, R.string.acqpttriang_alertMsg3, Toast.LENGTH_LONG).show();
				}
				
				refreshConnectionState();	
				
			break;
				
			case 1:
				// errore sconosciuto in fase di inizializzazione
				showAlertDialog(R.string.acqpttriang_alertMsg1);				
				
			break;
				
			case 2:
				// non riesco a connettere il dispositivo
				showAlertDialog(R.string.acqpttriang_alertMsg2);
			break;
				
			case 4:
				// impostato il tipo di connessione
				refreshConnectionState();
				
			break;
		}		
	}
	
	
	
	/**
	 * refreshConnectionState
	 */			
	private void refreshConnectionState(){
		
		int acqPtMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acqPtHandle);
		long hTopog = NativeLibGmw8flce.GetStrumentiTop(); 
		
		// verifico la connessione con la topografica
		if (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(hTopog) == true){
			connectButton.setText(R.string.acqpttriang_btnConnect_re);
			boolean mEnabled = NativeLibGmw6cmsa.CEStrumentiTop_DataCanBeRequested(hTopog);
			measureButton.setEnabled(mEnabled);		
		}
		else{
			connectButton.setText(R.string.acqpttriang_btnConnect);
			measureButton.setEnabled(false);
		}
		
		// verifico la possibilità di utilizzare l'angolo orizzontale
		horizAngleSupported = NativeLibGmw6cmsa.CEStrumentiTop_IsHorizAngleSupported(hTopog);
		
		// modifico l'interfaccia dell'utente se ho modificato lo stato della connessione
		if (horizAngleSupported == false){	// se non supporta l'angolo orizzontale lo tolgo
			// If a reconnect shows the horizontal angle is unsupported, a horizontal selection is
			// forced back to "no angle" so no angle is returned that cannot be measured.
			if (angleSpinner.getSelectedItemPosition() == 1){
				
				CustomToast.makeErrorToast(this, R.string.acqpttriang_DispAngleNotSupported, Toast.LENGTH_LONG).show();
				angleSpinner.setSelection(0);
			}
		}
		
		
		// verifico che il protocollo nel ricevere i dati mi abbia valorizzato la modalità che utilizzerò per acquisire i dati laser
		if ((acqPtMethod != 1000002) &&
			(acqPtMethod != 302)){
			
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(hTopog)){
				if (NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(hTopog) == 2){
					laserOnButton.setVisibility(View.VISIBLE);
					laserOffButton.setVisibility(View.VISIBLE);
				}
				
				if (NativeLibGmw6cmsa.CEStrumentiTop_IsVertAngleSupported(hTopog)){					
					heightButton.setVisibility(View.VISIBLE);
					
					double mHeight = NativeLibGdk1io.GetDoubleValueFromIni("GpsMeasTri", "LaserHeight", 0); 						
					heightButton.setText(NativeLibMercurio.formatDouble(mHeight, 0, 3));					
				}	
			}			
		}
	}
	
	
	
	/**
	 * showAlertDialog
	 */
	private void showAlertDialog(int aTextMsg){	
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    alertDialog.setTitle(R.string.TitWarning);
	    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	    
	    // Messaggio
	    alertDialog.setMessage(aTextMsg);
	    
	    // Click su si
	    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	       // Yes restarts device discovery, so this dialog fits connection failures, not general
	       // warnings.
	       public void onClick(DialogInterface dialog, int which) {
	    	   openBluetoothDiscover();	    	   
	       }
	    });
	     
	    // Click su no
	    alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	       // No keeps the current connection and only realigns the buttons with the instrument
	       // state.
	       public void onClick(DialogInterface dialog, int which) {
		      refreshConnectionState();
	       }
	    });
	    
	    // Mostro l'allert
	    alertDialog.create().show();
	}





	//******************************************************************************************************
	// Listener
	//******************************************************************************************************

	// Click del bottone che accende il laser
	ThrottledClickListener laserOnListener = new ThrottledClickListener() {
		/**
		 * onThrottledClick
		 */
		@Override
	    public void onThrottledClick(View v) {
			long mTop = NativeLibGmw8flce.GetStrumentiTop();
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(mTop) == true){				
				if (NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(mTop) == 2){
					// Laser on uses the first function and laser off (Do2ndFunction) the second.
					// Both act only when connected and the first function is code 2.
					NativeLibGmw6cmsa.CEStrumentiTop_Do1stFunction(mTop);
				}
			}
		}
	};
	
	
    // Click del bottone che spegne il laser
	ThrottledClickListener laserOffListener = new ThrottledClickListener() {
		/**
		 * onThrottledClick
		 */
		@Override
		public void onThrottledClick(View v) {
			long mTop = NativeLibGmw8flce.GetStrumentiTop();
			
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(mTop) == true){
				if (NativeLibGmw6cmsa.CEStrumentiTop_Get1stFunction(mTop) == 2){
					NativeLibGmw6cmsa.CEStrumentiTop_Do2ndFunction(mTop);
				}
			}
		}
	};

	
    
	
	// Intercetto il click sul bottone di connessione
	ThrottledClickListener connectListener = new ThrottledClickListener() { 
		/**
		 * onThrottledClick
		 */
		@Override
		public void onThrottledClick(View v) {
			openBluetoothDiscover(); // mostro la maschera per la ricerca dei dispositivi BT dai quali selezionare la topografica			
		}
	};
	
    
	
	
	// Intercetto il click sul bottone per la misurazione
	ThrottledClickListener measureListener = new ThrottledClickListener() { 
		/**
		 * <i>onThrottledClick</i>
		 * Premuto il bottone per la misurazione della distanza
		 */			
		@Override
		public void onThrottledClick(View v) {		
			// azzero il valore
			distEdit.setValue(1.7e200);
			
			long mTop = NativeLibGmw8flce.GetStrumentiTop();
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(mTop)){
				NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(mTop);
			}
		}
	};
	
    
	
	
	// Intercetto il click sul bottone per inserire l'altezza
	ThrottledClickListener heightListener = new ThrottledClickListener() { 
		@Override
		public void onThrottledClick(View v) {
			
			// The current button text seeds the editor, so the last saved height, shown with three
			// decimals, is the starting value.
			String mCurrVal = ((TextView)v).getText().toString();
			
			Activity myActivity = (Activity)v.getContext();
		    AlertDialog.Builder alert = new AlertDialog.Builder(myActivity);

		    alert.setTitle(R.string.DlgEditGpsPntHAnt);
		    alert.setView(v);
		    
		    LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0F);		    
		    LinearLayout layout = new LinearLayout(myActivity);
		    layout.setOrientation(LinearLayout.VERTICAL);
		    layout.setLayoutParams(lP);

		    lP.setMargins(30, 20, 30, 20);
		    
		    final GEditText input = new GEditText(myActivity);
		    input.setLayoutParams(lP);
		    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		    input.setText(mCurrVal);
		    input.setSingleLine();
		    input.setSelection(input.getText().length());
		    layout.addView(input);

		    alert.setView(layout);
		    
		    alert.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {		    	  
		    	  double height = NativeLibMercurio.parseDoubleOrDefault(input.getText().toString());
		    	  
		    	  // An out-of-range or unparsable entry becomes 0 rather than being stored. It is
		    	  // shown with three decimals, e.g. 1.5 becomes "1.500".
		    	  if (NativeLibMercurio.isAboveLimit(height)){height = 0;}
		    	  heightButton.setText(NativeLibMercurio.formatDouble(height, 0, 3));
		    	  
		    	  // aggiorno anche il valore del dislivello
		    	  if (NativeLibMercurio.isWithinLimit(vertDist)){
		    		  double dElevation = vertDist + height;
		    		  dislEdit.setValue(dElevation);
		    	  }		    	  
		      	  
		    	  dialog.cancel();
		      }
		    });
		    
		    alert.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int whichButton) {
		        dialog.cancel();
		      }
		    });
		    
		    alert.show();
			
		}
	};
	
    
	

	// Click sul bottone per richiamare i dati acquisiti
	ThrottledClickListener confirmListener = new ThrottledClickListener() { 
		/**
		 * <i>onThrottledClick</i>
		 * Restituisce i dati acquisiti al chiamante
		 */			
		@Override
		public void onThrottledClick(View v) {
			
			// azimuth
			double azimuth = (angleSpinner.getSelectedItemPosition() == 0) ? 1.7e200 : NativeLibMercurio.parseDoubleOrDefault(angleText.getText().toString());
			
			// converto in radianti se il valore e' valido
			if (NativeLibMercurio.isWithinLimit(azimuth)){				
				azimuth = Math.toRadians(azimuth);
			}

			// recupero il tipo di acquisizione che sto eseguendo
			int acqPtMethod = NativeLibGmw3dtsa.OpzAcquisPt_GetAcqPtMethod(acqPtHandle);		


			String toastMessage = getResources().getString(R.string.ToastMsgTriangDistErr);

			// gestione diversa per tipo di acquisizione
			switch (acqPtMethod){
				// Only the numeric codes 300 and 301 are validated here. Method 300 needs a
				// positive, non-empty distance, 301 only a non-empty one, and the other methods
				// return whatever is entered.
				case 300:
					// NORMALE -> lunghezza obbligatoria
					if (distEdit.checkPositive(toastMessage) == false){return;} // devo inserire una distanza maggiore di 0
					
					if (distEdit.checkNotEmpty(toastMessage) == false){return;} // devo inserire una distanza
					
					break;
					
					
					
				case 301:
					
					if (distEdit.checkNotEmpty(toastMessage) == false){return;} // devo inserire una distanza
					
					break;
					
					
					
				default:
					break;
			}

			// dati di ritorno al chiamate
			double dDist = distEdit.getValue();
			double dDisl = dislEdit.getValue();
			double dDistSq = distSqEdit.getValue();
			
			// An out-of-range second distance is returned as 0 rather than as the marker.
			if (NativeLibMercurio.isAboveLimit(dDistSq)){dDistSq = 0;}
						
			
			
			long mTopogr = NativeLibGmw8flce.GetStrumentiTop();
			
			
			// salvo le preferenze laser solo se sono connesso con un laser
			// e se il laser è dotato di angolo verticale il nuovo valore viene
			// salvato nel file di ini
			if (NativeLibGmw6cmsa.CEStrumentiTop_IsProtocolValid(mTopogr) == true){ 				
				if (NativeLibGmw6cmsa.CEStrumentiTop_IsVertAngleSupported(mTopogr) == true){
						
					// memorizzo l'altezza della topografica laser
					double mHeight = NativeLibMercurio.parseDoubleOrDefault(heightButton.getText().toString());
					
					if (mHeight != 1.7e200){
						NativeLibGdk1io.WriteDoubleValueInIni("GpsMeasTri", "LaserHeight", mHeight);
					}
				}				
			}

			
			// memorizzo il tipo di angolo usato
			short mAngleIndex = (short)angleSpinner.getSelectedItemPosition();
			// The angle mode is always saved, and onCreate restores it on the next opening.
			NativeLibGdk1io.WriteShortValueInIni("GpsMeasTri", "CompassAngle", mAngleIndex);
			
			
			// imposto le variabili
			getIntent().putExtra("dDist", dDist);		
			getIntent().putExtra("dDisl", dDisl);	
			getIntent().putExtra("dDistSq", dDistSq);	
			getIntent().putExtra("dCompassAngle", azimuth);
			
			// imposto il codice di uscita in funzione del tipo di acquisizione che ho eseguito
			if ((acqPtMethod == 1000000) || (acqPtMethod == 300)){
				setResult(100, getIntent());
			}
			if ((acqPtMethod == 1000001) || (acqPtMethod == 301)){
				setResult(101, getIntent());					
			}
			if ((acqPtMethod == 1000002) || (acqPtMethod == 302)){
				setResult(102, getIntent());
			}
			finish();
			
		}
	};
    



	// Cambio di selezione nello spinner della modalità di misurazione dell'angolo
	AdapterView.OnItemSelectedListener angleSelectListener = new AdapterView.OnItemSelectedListener(){
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			
			switch (position){
				
			case 0: // No measurement angle
				angleText.setVisibility(View.INVISIBLE);					
				break;
				
				
			case 1: // Horizontal angle					
					long mTopog = NativeLibGmw8flce.GetStrumentiTop();
					// The horizontal angle is rejected only when connected and unsupported. While
					// disconnected it stays selectable until refreshConnectionState reverts it.
					if (!horizAngleSupported && (NativeLibGmw6cmsa.CEStrumentiTop_IsConnect(mTopog) == true)){ // angolo orizzontale non supportato dalla topografica
						
						CustomToast.makeErrorToast(JDlgGpsAcqPtTriang.this, R.string.acqpttriang_DispAngleNotSupported, Toast.LENGTH_LONG).show();					
						angleSpinner.setSelection(0);
						return;
					}
					
					angleText.setVisibility(View.VISIBLE);					
					// This shows the last received angle, or the 1.7e200 marker if no reading has
					// arrived.
					angleText.setValue(horizAngle);
					
					break;						
				
				
			case 2: // Compass angle
					if (!compassAngleSupported){ // bussola non supportata dal tablet
						
						CustomToast.makeErrorToast(JDlgGpsAcqPtTriang.this, R.string.acqpttriang_CompassAngleNotSupported, Toast.LENGTH_LONG).show();
						// Reverting to 0 fires this listener again with position 0, which hides
						// the angle field.
						angleSpinner.setSelection(0);
						return;						
					}
					angleText.setVisibility(View.VISIBLE);
					angleText.setValue(compassAngle);
				
				break;
				
			}
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0){}
		
	};

	
	

	//******************************************************************************************************
	// Metodi richiesti dall'interfaccia BubbleSensorListener
	//******************************************************************************************************		
	
	/**
	 * onCompassChanged -> Aggiornamento bussola
	 */
	@Override
	public void onCompassChanged(double compassBearing)
	{
		// The bearing arrives in radians and is stored in degrees. The display changes only while
		// the compass option is selected and visible.
		compassAngle = Math.toDegrees(compassBearing);
		
		// modifico il contenuto in funzione dell'angolo selezionato
		if (angleText.getVisibility() ==  View.VISIBLE){
			if (angleSpinner.getSelectedItemPosition() == 2){
				angleText.setValue(compassAngle);
			}			
		}
	}

	
	
	/**
	 * onBubbleChanged -> Aggiornamento bolla
	 */
	@Override
	public void onBubbleChanged(double rollBearing, double pitchBearing){
	}
	
	
	

	/**
	 * onOrientationChanged -> Aggiornamento dati sensore
	 */
	@Override
	public void onOrientationChanged(float[] values, float[] otherValues){
	}


}
