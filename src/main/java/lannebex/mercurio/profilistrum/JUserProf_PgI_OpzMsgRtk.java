/*
 * Edits the RTK input-message options of the rover profile: message type, whether NMEA is sent,
 * RTK mode, ambiguity confidence and maximum RTCM time. onCreateView fills the type spinner from
 * the native message table, noting an NMEA status for each type, and seeds the fields from the
 * profile or the saved bundle. onResume pushes the m_ fields into the widgets and onPause reads
 * them back. Choosing a type runs setEnable, which sets the NMEA checkbox and enables the other
 * fields according to the type's message code. canAdvance checks the time limit and saveData
 * writes everything into the profile's RTK structure.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibMercurio;
import lannebex.mercurio.wrapper.StructPortParams;
import lannebex.mercurio.wrapper.StructRoverRtk;

import java.util.ArrayList;

public class JUserProf_PgI_OpzMsgRtk extends JUserProfileFragment 
{
	Spinner 				m_CmbType;
	CheckBox 				m_ChkSendNmea;
	Spinner 				m_CmbMode ;
	Spinner 				m_CmbConfCalcAmb;
	EditText	 			m_EdtTimeRtcm;
	
	/**
	 * Created in the constructor but attached only in onCreateView, after the initial selection
	 * values are loaded.
	 */
	AdapterView.OnItemSelectedListener	CmbTypeSelChangeListener;
	static final String		SAVED_BUNDLE_TYPESEL		= "nTipoMsg";
	static final String		SAVED_BUNDLE_SENDNMEA		= "bInvioNmea";
	static final String		SAVED_BUNDLE_MODESEL		= "nModo";
	static final String		SAVED_BUNDLE_CONFAMBSEL		= "nConfAmb";
	static final String		SAVED_BUNDLE_TIMERTCM		= "dTimeRtcm";
	
	int						m_iTypeSel;
	/**
	 * NMEA status for each type index, taken from the native table: 0 disables and clears the
	 * checkbox, 1 disables and checks it, 2 leaves it to the user. The indexes match spinner
	 * positions because both are filled in the same loop.
	 */
	ArrayList<Integer>		m_iArSendNmea;
	boolean					m_bSendNmea;
	int 					m_iModeSel;
	int 					m_iConfCalcAmbSel;
	double 					m_dTimeRtcm;

	public JUserProf_PgI_OpzMsgRtk()
	{
		// setEnable runs before m_iTypeSel is updated, so inside setEnable m_iTypeSel still holds
		// the previous selection and a real change of type can be detected.
		CmbTypeSelChangeListener = new AdapterView.OnItemSelectedListener() 		
	    { 
			@Override
	        public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
	        { 
	        	setEnable();
	        	m_iTypeSel = m_CmbType.getSelectedItemPosition(); 
	        } 
	 
	        @Override
	        public void onNothingSelected(AdapterView<?> adapter) { } 
    	};
    	
    	// -1 means no type is selected yet, and setEnable does nothing while it holds.
    	m_iTypeSel = -1;
    	m_iArSendNmea = new ArrayList<Integer>();
    	m_bSendNmea = false;
    	m_iModeSel = -1;
    	m_iConfCalcAmbSel = -1;
    	m_dTimeRtcm = 0;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzmsgrtk_gps09, container, false);
		CharSequence l_sDlgTitle;
		if(getActivity().getClass() == JDlgUserProfileMain.class)
		{
			String sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.OpzMsgRtk_DlgTitle);
			sTitle += " - "+sSubTitle;
			l_sDlgTitle = sTitle;
		}
		else
		{
			l_sDlgTitle = getResources().getString(R.string.OpzMsgRtk_DlgTitle);
		}
		getActivity().setTitle(l_sDlgTitle);
		
		m_CmbType = (Spinner) l_RetView.findViewById(R.id.opzmsgrtk_cmbType);
		m_ChkSendNmea = (CheckBox) l_RetView.findViewById(R.id.opzmsgrtk_chkNmea);
		m_CmbMode = (Spinner) l_RetView.findViewById(R.id.opzmsgrtk_cmbMode);
		m_CmbConfCalcAmb = (Spinner) l_RetView.findViewById(R.id.opzmsgrtk_cmbConfCalcAmb);
		m_EdtTimeRtcm = (EditText) l_RetView.findViewById(R.id.opzmsgrtk_edtTime);
		
		ArrayAdapter<CharSequence> l_aaTypeAdapter = new ArrayAdapter<CharSequence>(l_RetView.getContext(),android.R.layout.simple_spinner_item);
	
		// Each index is shared by the status list, the spinner entry and later code lookups.
		int l_nType =  NativeLibGmw2scom.MessageRtk_GetNuMessageRover();
		for (int l_iType = 0; l_iType< l_nType; l_iType++){
			int l_iStatusNmea = NativeLibGmw2scom.MessageRtk_GetStatusMessageNmea(l_iType);
			String l_sType = NativeLibGmw2scom.MessageRtk_GetNomeMessageRover(l_iType);
			m_iArSendNmea.add(l_iStatusNmea);
			l_aaTypeAdapter.add(l_sType);
		}
		
		l_aaTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbType.setAdapter(l_aaTypeAdapter);
        
        ArrayAdapter<CharSequence> l_aaModeAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(),R.array.OpzMsgRtk_SpinMode, android.R.layout.simple_spinner_item );
        l_aaModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbMode.setAdapter(l_aaModeAdapter);
        
        ArrayAdapter<CharSequence> l_aaConfCalcAmbAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(),R.array.OpzMsgRtk_SpinConCalcfAmb, android.R.layout.simple_spinner_item );
        l_aaConfCalcAmbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbConfCalcAmb.setAdapter(l_aaConfCalcAmbAdapter);
        
		if (savedInstanceState == null)
		{
			StructPortParams l_stPortParams = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort;
			
			// The profile stores a message code while the spinner needs an index, so the native
			// table maps code to index. Mode and confidence are stored as spinner positions and
			// used directly.
			m_iTypeSel = NativeLibGmw2scom.MessageRtk_GetIndiceFromCodeRover(l_stPortParams.m_nMSGType);
			m_iModeSel = l_stPortParams.m_nRTKMode;
	
			m_bSendNmea = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bSendMsgNemea;
			m_iConfCalcAmbSel = l_stPortParams.m_nConfidence;
			m_dTimeRtcm = l_stPortParams.m_nMaxTimeRTCM;
		}
		else
		{
			m_iTypeSel = savedInstanceState.getInt(SAVED_BUNDLE_TYPESEL);
			m_bSendNmea = savedInstanceState.getBoolean(SAVED_BUNDLE_SENDNMEA);
			m_iModeSel = savedInstanceState.getInt(SAVED_BUNDLE_MODESEL);
			m_iConfCalcAmbSel = savedInstanceState.getInt(SAVED_BUNDLE_CONFAMBSEL);
			m_dTimeRtcm = savedInstanceState.getDouble(SAVED_BUNDLE_TIMERTCM);			
		}

		m_CmbType.setOnItemSelectedListener(CmbTypeSelChangeListener); 

		
		return l_RetView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Selecting the restored type lets the listener run setEnable, so the enabled state of the
		// fields follows the restored type.
		m_CmbType.setSelection(m_iTypeSel);
		m_ChkSendNmea.setChecked(m_bSendNmea);;
		m_CmbMode.setSelection(m_iModeSel);
		m_CmbConfCalcAmb.setSelection(m_iConfCalcAmbSel);
		m_EdtTimeRtcm.setText(String.valueOf(m_dTimeRtcm));
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		m_iTypeSel = m_CmbType.getSelectedItemPosition();
		m_bSendNmea = m_ChkSendNmea.isChecked();
		m_iModeSel = m_CmbMode.getSelectedItemPosition();
		m_iConfCalcAmbSel = m_CmbConfCalcAmb.getSelectedItemPosition();
		m_dTimeRtcm = NativeLibMercurio.parseDoubleOrDefault(m_EdtTimeRtcm.getText().toString());
	}
	
	public void setEnable()
	{
		if(m_iTypeSel >=0)
		{
			boolean l_bSendNmea = false;
			int l_iTypeSel = m_CmbType.getSelectedItemPosition();
			// Status for the type now shown in the spinner, which may differ from m_iTypeSel while
			// a selection change is being handled.
			int l_iStatusNmea = m_iArSendNmea.get(l_iTypeSel);
			switch (l_iStatusNmea){
			case 0:
				m_ChkSendNmea.setEnabled(false);
				l_bSendNmea=false;
				break;
			case 1:
				m_ChkSendNmea.setEnabled(false);
				l_bSendNmea=true;
				break;
			case 2:
				m_ChkSendNmea.setEnabled(true);
				l_bSendNmea=false;
				break;
			
			}
			 
			// The checkbox is forced only when the type really changed, so restoring the page
			// keeps the user's saved check. For example, reselecting the same index leaves it
			// untouched.
			if(m_iTypeSel!=l_iTypeSel){
				m_ChkSendNmea.setChecked(l_bSendNmea);
			}
			
			// The message code decides which fields apply. Code 1002 enables only the time field,
			// and the listed codes enable mode and confidence. For example, 1004 enables mode and
			// confidence and disables time, while any unlisted code other than 1002 disables all
			// three.
			int l_iCode = NativeLibGmw2scom.MessageRtk_GetMessageCodeRover(l_iTypeSel);
			
		    boolean l_bModDGPS =  (l_iCode == 1002) ? true:false;
		    boolean l_bModRTK;
			
			switch (l_iCode)
			{
			    case 1000:
			    case 1001:
			    case 1004:
			    case 2001:
			    case 2002:
			    case 2003:
			    case 2004:
			    case 2005:
			    case 2006:
			    case 2007:
			    case 2008:
			    case 2009:
			    case 2010:
			    case 2011:
			    case 2012:
			    case 2101:
			    case 2201:
			    case 2202:
			    case 2203:
			    	l_bModRTK = true;
			    	break;
			    default:
			    	l_bModRTK = false;
			    	break;
			}
			m_CmbMode.setEnabled(l_bModRTK);
			m_CmbConfCalcAmb.setEnabled(l_bModRTK);
			m_EdtTimeRtcm.setEnabled(l_bModDGPS);
	
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Reads the widgets directly, since the m_ fields are refreshed only in onPause.
		savedInstanceState.putInt(SAVED_BUNDLE_TYPESEL,m_CmbType.getSelectedItemPosition());
	
		savedInstanceState.putBoolean(SAVED_BUNDLE_SENDNMEA,m_ChkSendNmea.isChecked());
		savedInstanceState.putInt(SAVED_BUNDLE_MODESEL,m_CmbMode.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_CONFAMBSEL, m_CmbConfCalcAmb.getSelectedItemPosition());
		savedInstanceState.putDouble(SAVED_BUNDLE_TIMERTCM, NativeLibMercurio.parseDoubleOrDefault(m_EdtTimeRtcm.getText().toString()));
	}
	
	@Override
	public boolean canAdvance()
	{
		boolean l_bCanAdvance = true;
		
		// Only the parsed time is checked here; a value above the limit shows an error toast and
		// keeps the wizard on this page.
		double l_dMaxTimeRTCM = NativeLibMercurio.parseDoubleOrDefault(m_EdtTimeRtcm.getText().toString());
		
		//check funzionale della maxtime
		if(NativeLibMercurio.isAboveLimit(l_dMaxTimeRTCM))
		{
			GToast.makeTextErr(getActivity().getBaseContext(),R.string.ToastMsgMaxTimeValMiss, Toast.LENGTH_LONG).show();
			l_bCanAdvance = false;
		}
		return l_bCanAdvance;
	}
	
	@Override
	public void saveData()
	{
		// Converts the spinner position back to a message code, the reverse of the lookup in
		// onCreateView. Mode and confidence are saved as raw positions, so their order must match
		// the array resources. The values only go into the profile struct; nothing is sent to the
		// native side here.
		int l_iCode =  NativeLibGmw2scom.MessageRtk_GetMessageCodeRover(m_CmbType.getSelectedItemPosition());
		StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
		l_stRoverRtk.m_stRTKInPort.m_nMSGType = l_iCode;

		l_stRoverRtk.m_bSendMsgNemea = m_ChkSendNmea.isChecked();
		l_stRoverRtk.m_stRTKInPort.m_nRTKMode = m_CmbMode.getSelectedItemPosition();
		l_stRoverRtk.m_stRTKInPort.m_nConfidence = m_CmbConfCalcAmb.getSelectedItemPosition();		
		l_stRoverRtk.m_stRTKInPort.m_nMaxTimeRTCM = NativeLibMercurio.parseDoubleOrDefault(m_EdtTimeRtcm.getText().toString());
	}
}
