package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

/**
 * Profile page for the DGPS message type and the NMEA send and VTG options.
 */
public class JUserProf_PgQ_OpzNmea extends JUserProfileFragment {

	
	static final String SAVED_BUNDLE_TYPESEL = "nTypeSel";
	static final String SAVED_BUNDLE_SENDNEMA = "bSendNmea";
	static final String SAVED_BUNDLE_MESSVTG = "bMessVtg";
	
	/*******************************************************************************/
	// view del fragment
	/*******************************************************************************/
	Spinner m_CmbType;

	CheckBox m_ChkSendNmea;
	CheckBox m_ChkMessVtg;

	/*******************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
 
		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopznmea_gps15, container, false);


		// modifico la caption della finestra padre
		String sTitle;
		if (getActivity().getClass() == JDlgUserProfileMain.class)
		{
			// modalità elenco pagine
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.OpzNmea_DlgTitle);
			sTitle = sTitle + " - " + sSubTitle;
		}
		else
		{
			// modalità singola pagina
			sTitle = getResources().getString(R.string.OpzNmea_DlgTitle);			
		}
		getActivity().setTitle(sTitle);		

		// recupero le view dei widget		
		m_CmbType = (Spinner) l_RetView.findViewById(R.id.opznmea_cmbType);

		m_ChkSendNmea = (CheckBox) l_RetView.findViewById(R.id.opznmea_chkSendNmea);
		m_ChkMessVtg = (CheckBox) l_RetView.findViewById(R.id.opznmea_chkMessVtg);

		if (savedInstanceState == null) 
		{
			// nuovo avvio per cui prendo il valore dal profilo passato al fragment
			m_iTypeDgps = m_stUserProfile.m_stGps.m_stNmea.m_nTypeMsgDgps;		

			m_bSendNmea = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bSendMsgNemea;
			m_bMessVtg  = m_stUserProfile.m_stGps.m_stNmea.m_bActiveVTG;
		} 
		else
		{
			m_iTypeDgps = savedInstanceState.getInt(SAVED_BUNDLE_TYPESEL);

			// A missing key reads as false.
			m_bSendNmea = savedInstanceState.getBoolean(SAVED_BUNDLE_SENDNEMA);
			m_bMessVtg = savedInstanceState.getBoolean(SAVED_BUNDLE_MESSVTG);
		}	

		// Attached after the stored values are loaded, so setEnable works on the restored type.
		m_CmbType.setOnItemSelectedListener(CmbTypeSelChangeListener);

		return l_RetView;
	}

	/*******************************************************************************/
	// alla partenza eseguo alcune operazioni di inizializzazione
	/*******************************************************************************/
	@Override
	public void onResume()
	{		
		super.onResume();
		
		// The checkbox states are applied after the type, and setEnable may still clear the send
		// box for types other than 2.
		m_CmbType.setSelection(m_iTypeDgps);

		m_ChkSendNmea.setChecked(m_bSendNmea);
		m_ChkMessVtg.setChecked(m_bMessVtg);
	}

	@Override
	public void onPause()
	{
		m_bSendNmea = m_ChkSendNmea.isChecked();
		m_bMessVtg = m_ChkMessVtg.isChecked();

		super.onPause();
	}
	/*******************************************************************************/

	/*******************************************************************************/
	// se cambio il tipo di interfacciamento devo riabilitare/disabilitare qualche opzione
	/*******************************************************************************/
	AdapterView.OnItemSelectedListener CmbTypeSelChangeListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position,
				long id) {
			setEnable();		
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapter) {
		}
	};
	/*******************************************************************************/

	/*******************************************************************************/
	// In base al tipo di interfaccia verifico attiva le opsioni per la modifica del tipo di connessione
	// per la modalita boraria e costante
	/*******************************************************************************/
	public void setEnable()
	{
		// Also keeps m_iTypeDgps in step with the spinner, so the next onResume reapplies the
		// latest choice.
		m_iTypeDgps = m_CmbType.getSelectedItemPosition();

		// Only position 2 (GSM/GPRS) lets the user choose whether to send NMEA; any other type
		// unchecks and disables that box.
		if(m_iTypeDgps == 2)
		{
			//Radio Gsm/Gprs esterno, posso specificare oppure no se spedire i messaggi GPGGA
			//se la connessione è svolta y l'NTRIP
			m_ChkSendNmea.setEnabled(true);
		}
		else
		{
			m_ChkSendNmea.setChecked(false);
			m_ChkSendNmea.setEnabled(false);
		}
	}
	/*******************************************************************************/

	/*******************************************************************************/
	// memorizzo i valori di stato del fragment
	/*******************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState.putInt(SAVED_BUNDLE_TYPESEL, m_CmbType.getSelectedItemPosition());

		savedInstanceState.putBoolean(SAVED_BUNDLE_SENDNEMA, m_ChkSendNmea.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_MESSVTG, m_ChkMessVtg.isChecked());
		
		super.onSaveInstanceState(savedInstanceState);
	}
	/*******************************************************************************/
	/*******************************************************************************/
	/*******************************************************************************/
	// salvo i dati nel profilo
	/*******************************************************************************/
	int 		m_iTypeDgps = -1;		// tipo di protocollo da utiizzre per il dgps

	boolean		m_bSendNmea = false;		// invia i dati nmea
	boolean 	m_bMessVtg = false;

	@Override
	public void saveData()
	{
		m_iTypeDgps = m_CmbType.getSelectedItemPosition();
		
		// The spinner position is stored as the code itself, so item order must match
		// m_nTypeMsgDgps values.
		m_stUserProfile.m_stGps.m_stNmea.m_nTypeMsgDgps = m_iTypeDgps;

		m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bSendMsgNemea = m_ChkSendNmea.isChecked();
		m_stUserProfile.m_stGps.m_stNmea.m_bActiveVTG = m_ChkMessVtg.isChecked();

		// assegno l'uso del protocollo NTRIP
		m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = (m_iTypeDgps == 2);
		
		// Positions 0 to 2 each set a device type; any other position leaves m_eDeviceType as it
		// was.
		switch(m_iTypeDgps)
		{
			case 0:
				// SOLO RICEVITORE BT
				m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt;
				break;
			case 1:
				// EGNOS
				m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispEgnos;			
				break;
			case 2:
				// GSM/GPRS
				m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispGprsCel;
				break;
		}		
	}
	/*******************************************************************************/
}
