/*
 * Profile page that picks SBAS satellites for five constellation groups and an ionospheric
 * correction type. Each of the five buttons opens JDlgUserProfileSelSatSbas for a result under its
 * own request code. onActivityResult writes the returned selection mask and satellite count
 * straight into m_stUserProfile.m_stGps, then refreshes the five labels through aggiornaLbl. The
 * spinner position is carried across pause and resume in m_iIonoSel and across recreation in the
 * bundle. It reaches the profile only when saveData runs. onCreateView must have run before
 * aggiornaLbl, onResume or saveData, since they all use the views it looks up.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.StructRoverRtk;

public class JUserProf_PgP_Sbas extends JUserProfileFragment {


	/**
	 * Bundle key for the spinner position; it is written in onSaveInstanceState and read back in
	 * onCreateView.
	 */
	static final String SAVED_BUNDLE_IONOSEL = "nIonoSel";

	/**
	 * Each button has its own request code so onActivityResult can tell which count field to
	 * update. QZSS (1003) is the only one whose mask goes to m_nSelectedSatSQZ; the other four
	 * share m_nSelectedSatSBA.
	 */
	static int REQUEST_SELEZSBAS_EGNOS = 1000;
	static int REQUEST_SELEZSBAS_WAAS = 1001;
	static int REQUEST_SELEZSBAS_ALTRI = 1002;
	static int REQUEST_SELEZSBAS_QZSS = 1003;
	static int REQUEST_SELEZSBAS_VARI = 1004;

	/*******************************************************************************/
	// view del fragment
	/*******************************************************************************/
	TextView m_TxtSatEgn;
	TextView m_TxtSatWas;
	TextView m_TxtSatAlt;
	TextView m_TxtSatQzs;
	TextView m_TxtSatVar;

	/**
	 * All five buttons share BtnSatListener, which tells them apart by view id.
	 */
	Button m_BtnSatEgn;
	Button m_BtnSatWas;
	Button m_BtnSatAlt;
	Button m_BtnSatQzs;
	Button m_BtnSatVar;

	/**
	 * saveData stores the spinner position itself as m_iTypeCorrIono, and onCreateView reads it
	 * back as a position, so the item order in the layout must match the profile codes.
	 */
	Spinner m_CmbIono;
	/*******************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);

		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagesbas_gps14, container, false);

		// modifico la caption della finestra padre
		String sTitle;
		// Exact class comparison rather than instanceof, so an activity that subclasses
		// JDlgUserProfileMain gets the single-page title.
		if (getActivity().getClass() == JDlgUserProfileMain.class)
		{
			// modalità elenco pagine
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.Sbas_DlgTitle);
			sTitle = sTitle + " - " + sSubTitle;
		}
		else
		{
			// modalità singola pagina
			sTitle = getResources().getString(R.string.Sbas_DlgTitle);			
		}
		getActivity().setTitle(sTitle);		

		
		// recupero le view dei widget
		m_TxtSatEgn = (TextView) l_RetView.findViewById(R.id.selezsbas_txtEgn);
		m_TxtSatWas = (TextView) l_RetView.findViewById(R.id.selezsbas_txtWas);
		m_TxtSatAlt = (TextView) l_RetView.findViewById(R.id.selezsbas_txtAlt);
		m_TxtSatQzs = (TextView) l_RetView.findViewById(R.id.selezsbas_txtQzs);
		m_TxtSatVar = (TextView) l_RetView.findViewById(R.id.selezsbas_txtVar);

		m_BtnSatEgn = (Button) l_RetView.findViewById(R.id.selezsbas_btnEgn);
		m_BtnSatWas = (Button) l_RetView.findViewById(R.id.selezsbas_btnWas);
		m_BtnSatAlt = (Button) l_RetView.findViewById(R.id.selezsbas_btnAlt);
		m_BtnSatQzs = (Button) l_RetView.findViewById(R.id.selezsbas_btnQzs);
		m_BtnSatVar = (Button) l_RetView.findViewById(R.id.selezsbas_btnVar);
		m_CmbIono = (Spinner) l_RetView.findViewById(R.id.selezsbas_cmbIono);

		// associo gli handler per la gestione dei bottoni
		m_BtnSatEgn.setOnClickListener(BtnSatListener);
		m_BtnSatWas.setOnClickListener(BtnSatListener);
		m_BtnSatAlt.setOnClickListener(BtnSatListener);
		m_BtnSatQzs.setOnClickListener(BtnSatListener);
		m_BtnSatVar.setOnClickListener(BtnSatListener);

		// Labels are filled from the profile counts right away, so m_stUserProfile must already be
		// set when the view is created.
		this.aggiornaLbl();
		
		// The selection is only stored here; onResume applies it to the spinner.
		if (savedInstanceState == null) 
		{
			// nuovo avvio per cui prendo il valore dal profilo passato al fragment
			m_iIonoSel = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_iTypeCorrIono;
		} 
		else
		{
			// getInt returns 0 if the key is absent, which selects the first spinner item.
			m_iIonoSel = savedInstanceState.getInt(SAVED_BUNDLE_IONOSEL);
		}

		
		return l_RetView;
	}

	/*******************************************************************************/
	// alla partenza eseguo alcune operazioni di inizializzazione
	/*******************************************************************************/
	@Override
	public void onResume()
	{		
		super.onResume();
				
		m_CmbIono.setSelection(m_iIonoSel);
	}

	@Override
	public void onPause()
	{
		// The position is captured before super so that the next onResume restores what the user
		// last chose rather than the profile value.
		m_iIonoSel = m_CmbIono.getSelectedItemPosition();
		super.onPause();
	}
	/*******************************************************************************/

	/*******************************************************************************/
	// In base al tipo di selezione attiva la finestra di selezione dei satellite sbas
	/*******************************************************************************/
	OnSingleClickListener BtnSatListener = new OnSingleClickListener() {
		public void onSingleClick(View v) 
		{
			int iRequest = 0;
			long nSbasSel;
			// These defaults apply if the id matches no case. Request code 0 then matches none of
			// the codes in onActivityResult, so a result would still overwrite m_nSelectedSatSBA
			// but update no count.
			JDlgUserProfileSelSatSbas.SbasConstellation eSbasConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasEgnos;

			// The shared SBAS mask is preloaded so that the dialog opens with the current
			// selection; only the QZSS case swaps it for m_nSelectedSatSQZ.
			nSbasSel = m_stUserProfile.m_stGps.m_nSelectedSatSBA;
			switch (v.getId()) 
			{
			case R.id.selezsbas_btnEgn:
				eSbasConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasEgnos;
				iRequest = REQUEST_SELEZSBAS_EGNOS;
				break;
			case R.id.selezsbas_btnWas:
				eSbasConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasWaas;
				iRequest = REQUEST_SELEZSBAS_WAAS;
				break;
			case R.id.selezsbas_btnAlt:
				eSbasConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasAltri;
				iRequest = REQUEST_SELEZSBAS_ALTRI;
				break;
			case R.id.selezsbas_btnQzs:
				eSbasConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasQzss;
				nSbasSel = m_stUserProfile.m_stGps.m_nSelectedSatSQZ;
				iRequest = REQUEST_SELEZSBAS_QZSS;
				break;
			case R.id.selezsbas_btnVar:
				eSbasConstel = JDlgUserProfileSelSatSbas.SbasConstellation.eSbasVari;
				iRequest = REQUEST_SELEZSBAS_VARI;
				break;
			}

			// aggiungo i parametri che servono alla costruzione delle informazioni
			Intent dlgUserProfileSelSatSbas = new Intent(getView().getContext(), JDlgUserProfileSelSatSbas.class);			
			// The enum value travels as a Serializable extra, and the mask travels as a long under
			// the same key the result uses.
			dlgUserProfileSelSatSbas.putExtra("eConstel", eSbasConstel);
			dlgUserProfileSelSatSbas.putExtra("nSelSbas", nSbasSel);
			
			// avvio la finestra di selezione attenndo la risposta
			startActivityForResult(dlgUserProfileSelSatSbas, iRequest);    
		}
	};     
	/*******************************************************************************/	

	/*******************************************************************************/
	// memorizzo la prn selezionata dalla lista dei satelliti sbas
	/*******************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == Activity.RESULT_OK) 
		{
			// Both extras fall back to 0 when missing, which would record an empty selection with
			// a count of 0.
			int iNumSat = data.getIntExtra("iNumSbasSel", 0);
			long iSatSel = data.getLongExtra("nSelSbas", 0);
			// Example: request 1001 (WAAS) stores the mask in m_nSelectedSatSBA and the count in
			// m_nNuSbasWAAS, while 1003 stores them in m_nSelectedSatSQZ and m_nNuSbasBEI.
			if (requestCode != REQUEST_SELEZSBAS_QZSS)
			{
				m_stUserProfile.m_stGps.m_nSelectedSatSBA = iSatSel;
			}
			else
			{
				m_stUserProfile.m_stGps.m_nSelectedSatSQZ = iSatSel;
			}
			if (requestCode == REQUEST_SELEZSBAS_EGNOS)
				m_stUserProfile.m_stGps.m_nNuSbasEGNOS = iNumSat;
			else if (requestCode == REQUEST_SELEZSBAS_WAAS)
				m_stUserProfile.m_stGps.m_nNuSbasWAAS = iNumSat;
			else if (requestCode == REQUEST_SELEZSBAS_ALTRI) 
				m_stUserProfile.m_stGps.m_nNuSbasOTHER = iNumSat;
			else if (requestCode == REQUEST_SELEZSBAS_QZSS) 
				m_stUserProfile.m_stGps.m_nNuSbasBEI = iNumSat;
			else if (requestCode == REQUEST_SELEZSBAS_VARI) 
				m_stUserProfile.m_stGps.m_nNuSbasVARI = iNumSat;
			this.aggiornaLbl();
		}   
		// super is called for every result code; a cancelled dialog leaves the profile and labels
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*******************************************************************************/

	/*******************************************************************************/
	// memorizzo i valori di stato del fragment
	/*******************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		// Reads the live spinner rather than m_iIonoSel, so a save that happens while the page is
		// showing keeps the on-screen choice.
		savedInstanceState.putInt(SAVED_BUNDLE_IONOSEL, m_CmbIono.getSelectedItemPosition());
		super.onSaveInstanceState(savedInstanceState);
	}
	/*******************************************************************************/

	/*******************************************************************************/
	// Aggiorno le labels dopo le selezioni
	/*******************************************************************************/
	public void aggiornaLbl()
	{
		// Each label is the resource text followed by the count in parentheses; a count of 3 gives
		// the EGNOS text followed by " (3)".
		String sEgn = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtEgnos), m_stUserProfile.m_stGps.m_nNuSbasEGNOS);
		String sWas = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtWaas), m_stUserProfile.m_stGps.m_nNuSbasWAAS);
		String sAlt = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtSdcm), m_stUserProfile.m_stGps.m_nNuSbasOTHER);
		String sQzs = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtQzss), m_stUserProfile.m_stGps.m_nNuSbasBEI);
		String sVar = String.format("%s (%d)", getResources().getString(R.string.Sbas_txtOther), m_stUserProfile.m_stGps.m_nNuSbasVARI);
		
		m_TxtSatEgn.setText(sEgn);
		m_TxtSatWas.setText(sWas);
		m_TxtSatAlt.setText(sAlt);
		m_TxtSatQzs.setText(sQzs);
		m_TxtSatVar.setText(sVar);
	}
	/*******************************************************************************/

	/*******************************************************************************/
	/*******************************************************************************/
	int m_iIonoSel = -1;			// codice della selezione di lancio del dialogo oppure selezione effettuata nella finestra
	int m_iPrnSel = -1;

	
	/*******************************************************************************/
	// salvo i dati nel profilo
	/*******************************************************************************/
	@Override
	public void saveData()
	{
		StructRoverRtk l_stRoverRtk;

		// Only the ionospheric type is written here; the SBAS selections have already gone into
		// the profile in onActivityResult.
		l_stRoverRtk =  m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;

		l_stRoverRtk.m_iTypeCorrIono = m_CmbIono.getSelectedItemPosition();
	}
	/*******************************************************************************/	
}
