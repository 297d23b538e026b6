/*
 * Profile page that chooses between a standard and a GIS interface and shows the post-processing
 * recording checkboxes. On first creation, profile code 0 selects the standard radio button and
 * 1001 selects the GIS one, and setChkFilePP enables and fills the checkboxes from the GPS mode,
 * receiver type and input device type. On recreation, the bundle restores the radio id and the
 * checkbox states instead. The radio id is held in m_iSelInterface between pause and resume.
 * saveData maps the checked radio back to 0 or 1001 and writes the checkbox flags only when the
 * GPS mode is nonzero.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

public class JUserProf_PgR_TypeInterface extends JUserProfileFragment {

	/**
	 * Bundle keys for the radio id and the three checkbox states, written in onSaveInstanceState
	 * and read in onCreateView.
	 */
	static final String SAVED_BUNDLE_INTERFACESEL = "nInterface";
	
	static final String SAVED_BUNDLE_CHKRECONPC = "bChkRecOnPc";
	static final String SAVED_BUNDLE_CHKRECONRIC = "bChkRecOnRic";
	static final String SAVED_BUNDLE_CHKRECRTCM = "bChkRecRtcm";

	/*******************************************************************************/
	// view del fragment
	/*******************************************************************************/
	RadioGroup m_RadSelInterface;

	/**
	 * Recording targets for post-processing: on the PC, on the receiver, and RTCM corrections.
	 */
	CheckBox m_ChkRecOnPc;
	CheckBox m_ChkRecOnRic;
	CheckBox m_ChkRecRtcm;
	/*******************************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
	
		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagetypeinterface_gps16, container, false);

		// modifico la caption della finestra padre
		String sTitle;
		if (getActivity().getClass() == JDlgUserProfileMain.class)
		{
			// modalità elenco pagine
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.TypeInterface_DlgTitle);
			sTitle = sTitle + " - " + sSubTitle;
		}
		else
		{
			// modalità singola pagina
			sTitle = getResources().getString(R.string.TypeInterface_DlgTitle);			
		}
		getActivity().setTitle(sTitle);		
		
		// recupero le view dei widget
		m_RadSelInterface = (RadioGroup) l_RetView.findViewById(R.id.typeinterface_radGroup);
		
		m_ChkRecOnPc = (CheckBox) l_RetView.findViewById(R.id.typeinterface_chkPc);
		m_ChkRecOnRic = (CheckBox) l_RetView.findViewById(R.id.typeinterface_chkRic);
		m_ChkRecRtcm = (CheckBox) l_RetView.findViewById(R.id.typeinterface_chkRtcm);

		// Checkbox states are set here, directly in both branches, while the radio selection is
		// deferred to onResume.
		if (savedInstanceState == null) 
		{
			// nuovo avvio per cui prendo il valore dal profilo passato al fragment
			 if(m_stUserProfile.m_nTpInterface == 0/*P7_NTPINTERFACE_STANDARD*/)
			 	{
				 // The two tests are independent; any other profile code leaves m_iSelInterface at
				 // -1.
				 m_iSelInterface = R.id.typeinterface_radioStandard;
			 	}
			 
			 if(m_stUserProfile.m_nTpInterface ==1001 /*P7_NTPINTERFACE_GIS*/)
			 	{
				 m_iSelInterface = R.id.typeinterface_radioGis;
			 	}
			 
			 // Must follow the findViewById calls above, because it writes to all three
			 // checkboxes.
			 setChkFilePP();
		} 
		else
		{
			// riavvio del fragment per cui recupero valori dal bundle
			m_iSelInterface = savedInstanceState.getInt(SAVED_BUNDLE_INTERFACESEL);
			
			// getBoolean defaults to false for a missing key.
			m_ChkRecOnPc.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_CHKRECONPC));
			m_ChkRecOnRic.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_CHKRECONRIC));
			m_ChkRecRtcm.setChecked(savedInstanceState.getBoolean(SAVED_BUNDLE_CHKRECRTCM));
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
		
		// Reapplies the radio id chosen in onCreateView or kept at the last pause, or -1 when the
		// profile code was neither 0 nor 1001.
		m_RadSelInterface.check(m_iSelInterface);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Read on pause so the next onResume puts back the user's choice rather than the profile
		// value.
		m_iSelInterface = m_RadSelInterface.getCheckedRadioButtonId();
	}
	/*******************************************************************************/
	
	/*******************************************************************************/
	int m_iSelInterface = -1;
	// in base al tipo di acquisizione ed al tipo di interfacciamento devo visualizzare
	// le checkbox corrette
	public void setChkFilePP()
	{		
		int nTypeRic = m_stUserProfile.m_stGps.m_nTypeRic;
		boolean bPpActive;

		// Any nonzero mode counts as post-processing active; mode 0 disables both recording boxes.
		if(m_stUserProfile.m_stGps.m_nMode!=0)
			bPpActive = true;
		else
			bPpActive = false;
		
		NativeLibGmw2scom.eExtDeviceType eDeviceType = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType;

		if(bPpActive)
		{
			m_ChkRecOnPc.setEnabled(true);
			m_ChkRecOnRic.setEnabled(true);		
			
			m_ChkRecOnPc.setChecked(m_stUserProfile.m_stGps.m_bPpRecPalm);
			m_ChkRecOnRic.setChecked(m_stUserProfile.m_stGps.m_bPpRecRicv);
		}
		else
		{
			// Disabled boxes are also unchecked, so a later save of the state records false for
			// them.
			m_ChkRecOnPc.setEnabled(false);
			m_ChkRecOnRic.setEnabled(false);		
			
			m_ChkRecOnPc.setChecked(false);
			m_ChkRecOnRic.setChecked(false);			
		}

		
		// RTCM recording needs all three conditions. Example: nonzero mode, receiver type 1 and
		// eDispEgnos leave the box disabled and unchecked, while eDispGprsCel or eDispGprsPalm
		// enables it.
		if(	
			bPpActive && 
			nTypeRic == 1 && 
			( 	eDeviceType == NativeLibGmw2scom.eExtDeviceType.eDispGprsCel ||
				eDeviceType == NativeLibGmw2scom.eExtDeviceType.eDispGprsPalm))
		{
			m_ChkRecRtcm.setEnabled(true);
			m_ChkRecRtcm.setChecked(m_stUserProfile.m_stGps.m_bPpRecCorr);
		}
		else
		{
			m_ChkRecRtcm.setEnabled(false);
			m_ChkRecRtcm.setChecked(false);
		}		
	}
	/*******************************************************************************/
	

	
	/*******************************************************************************/
	// memorizzo i valori di stato del fragment
	/*******************************************************************************/
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	
		super.onSaveInstanceState(savedInstanceState);
		// getCheckedRadioButtonId returns -1 when nothing is checked; the value is restored
		// through m_iSelInterface and check in onResume.
		int l_idRadio = m_RadSelInterface.getCheckedRadioButtonId();
		savedInstanceState.putInt(SAVED_BUNDLE_INTERFACESEL, l_idRadio);
		
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKRECONPC, m_ChkRecOnPc.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKRECONRIC, m_ChkRecOnRic.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_CHKRECRTCM, m_ChkRecRtcm.isChecked());
	}
	/*******************************************************************************/
	
	
	/*******************************************************************************/
	// salvo i dati nel profilo
	/*******************************************************************************/
	@Override
	public void saveData()
	{
		int iRadSel;
		iRadSel = m_RadSelInterface.getCheckedRadioButtonId();
		
		
		// With no radio checked (-1), neither test matches and m_nTpInterface keeps its previous
		// value.
		if(iRadSel== R.id.typeinterface_radioStandard)
		{
			//OPTION_PREFER_SETTING_INTERFACE_ID_STANDARD
			m_stUserProfile.m_nTpInterface = 0;//P7_NTPINTERFACE_STANDARD;
		}
		if(iRadSel== R.id.typeinterface_radioGis)
		{
			//OPTION_PREFER_SETTING_INTERFACE_ID_FRIENDLY
			m_stUserProfile.m_nTpInterface = 1001;//P7_NTPINTERFACE_GIS;
		}


		// When the mode is 0 the stored flags are left as they were, even though the boxes show
		// unchecked.
		if(m_stUserProfile.m_stGps.m_nMode!=0)
		{
			m_stUserProfile.m_stGps.m_bPpRecPalm = m_ChkRecOnPc.isChecked();
			m_stUserProfile.m_stGps.m_bPpRecRicv = m_ChkRecOnRic.isChecked();
			m_stUserProfile.m_stGps.m_bPpRecCorr = m_ChkRecRtcm.isChecked();
		}
	}
	/*******************************************************************************/
}
