/*
 * Lets the user pick a device, a criterion code and a bubble limit for the profile's RTK rover
 * through three linked spinners, then writes the code and the limit back to the profile. The
 * device position decides which criterion codes fillCriterioList offers, and the current criterion
 * code decides which limit values setEnableData offers and which one it selects. The profile holds
 * the limit in radians, while this page works in degrees; onCreateView and saveData convert
 * between them. Spinner positions, not codes, are saved across recreation, so restoring works only
 * if the lists are rebuilt in the same order.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import lannebex.mercurio.basesupport.ArrayValueAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructRoverRtk;

public class JUserProf_PgL2_Bubble extends JUserProfileFragment {
	/**
	 * All three bundle keys hold spinner positions, the value key included.
	 */
	static final String SAVED_BUNDLE_BUBBLE_VALUE="dBubble";
	static final String SAVED_BUNDLE_BUBBLE_CRITERIO="nBubbleCriterio";
	static final String SAVED_BUNDLE_BUBBLE_DISP="iDisp";
	
	GSpinner m_CmbDisp;
	GSpinner m_CmbCriterio;
	GSpinner m_CmbValue;

	ArrayValueAdapter<Integer> m_avaCmbDisp;
	ArrayValueAdapter<Integer> m_avaCmbCriterio;
	ArrayValueAdapter<Integer> m_avaCmbValue;
	/**
	 * Acts only when the device position really changes, so selecting the position already stored
	 * does not rebuild the criterion list. A change rebuilds the criterion list for the new device
	 * and then the value list.
	 */
	AdapterView.OnItemSelectedListener CmbDispSelChangeListener = new AdapterView.OnItemSelectedListener() {
		@Override public void onNothingSelected(AdapterView<?> parent) { }
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (m_iDispSel!=position) {
				if (position>=0 && position<m_CmbDisp.getCount()) {
					m_iDispSel=position;
					fillCriterioList();
					setEnableData();
				}
			}
		} };
	/**
	 * Keeps both the selected criterion code and its position, then rebuilds the value list,
	 * because that list's content and selection depend on the code.
	 */
	AdapterView.OnItemSelectedListener CmbCriterioSelChangeListener = new AdapterView.OnItemSelectedListener() {
		@Override public void onNothingSelected(AdapterView<?> parent) { }
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (position>=0 && position<m_CmbCriterio.getCount()) {
				m_nProfElcUseType=m_avaCmbCriterio.getValue(position);
				m_iCriterioSel=position;
				setEnableData();
			}
		} };
	
	/**
	 * m_nProfElcUseType is a criterion code such as 0, 17, 18, 20, 24, 33, 34, 36 or 40, not a
	 * position; the three selection indexes stay -1 until they are set.
	 */
	int m_nProfElcUseType=0,m_iValueSel=-1,m_iCriterioSel=-1,m_iDispSel=-1;
	/**
	 * Bubble limit in degrees while the page is open.
	 */
	double m_dProfElcBubbleLimit=0;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagebubble_gps10b, container, false);
		
		String sTitle = ""; 
		if (getActivity().getClass()==JDlgUserProfileMain.class) {
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle); 
			String sSubTitle =  getResources().getString(R.string.Bubble_DlgTitle); 
			sTitle = sTitle + " - "+sSubTitle;
		} else sTitle = getResources().getString(R.string.Bubble_DlgTitle); 		
		getActivity().setTitle(sTitle);
		
		
		m_CmbDisp = (GSpinner)l_RetView.findViewById(R.id.bubble_cmbDisp);
		m_CmbCriterio = (GSpinner)l_RetView.findViewById(R.id.bubble_cmbCriterio);
		m_CmbValue = (GSpinner)l_RetView.findViewById(R.id.bubble_cmbValue);
		
		m_avaCmbDisp = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
		m_avaCmbCriterio = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
		m_avaCmbValue = new ArrayValueAdapter<Integer>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
		
		// A fresh start reads the profile; a recreated view restores positions from the bundle
		// instead.
		if (savedInstanceState==null) {
			m_avaCmbDisp.add(getResources().getString(R.string.Bubble_DispTab),0);
			// The second device entry is added only when the receiver model supports tilt, so the
			// device list holds one or two entries.
			if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsTilt(m_stUserProfile.m_stGps.m_nModel))
				m_avaCmbDisp.add(getResources().getString(R.string.Bubble_DispRec),1);
			m_CmbDisp.setAdapterItemValue(m_avaCmbDisp);

			StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
			
			m_nProfElcUseType = l_stRoverRtk.m_nElcUseType;
			// radians to degrees
			m_dProfElcBubbleLimit = l_stRoverRtk.m_dElcBubbleLimit*180/3.14159265358979;

			switch(m_nProfElcUseType) {
			case 17: case 33: // Visibile
			case 18: case 34: // Allarme
			case 20: case 36: // Refuse
			case 40:
			case 24:
				// Each listed code maps to device 0 when IS_ELC_PALM returns true and to device 1
				// otherwise; every other code, 0 included, goes to device 0.
				m_iDispSel=NativeLibGmw2scom.IS_ELC_PALM(m_nProfElcUseType)?0:1;
				break;
			default: m_iDispSel=0;
			}
			// A profile code can point to device 1 on a model that offers only one device entry,
			// so the index falls back to 0.
			if (m_iDispSel>=m_CmbDisp.getCount()) m_iDispSel=0;
			m_CmbDisp.setSelection(m_iDispSel);

			// The same list as the device listener builds, so codes and positions agree.
			fillCriterioList();
			
			// Picks the position whose code equals the profile code. For example, code 34 with
			// device 1 sits at position 2. With no match, position 0 stays selected.
			int iCurSel=m_iCriterioSel=0;
			for (int i=0;i<m_avaCmbCriterio.getCount();i++) if (m_avaCmbCriterio.getValue(i)==m_nProfElcUseType) {
				iCurSel=m_iCriterioSel=i; }
			m_CmbCriterio.setSelection(iCurSel);

		} else {
			m_iDispSel=savedInstanceState.getInt(SAVED_BUNDLE_BUBBLE_DISP);
			m_iCriterioSel=savedInstanceState.getInt(SAVED_BUNDLE_BUBBLE_CRITERIO);
			m_avaCmbDisp.add(getResources().getString(R.string.Bubble_DispTab),0);
			if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsTilt(m_stUserProfile.m_stGps.m_nModel))
				m_avaCmbDisp.add(getResources().getString(R.string.Bubble_DispRec),1);
			m_CmbDisp.setAdapterItemValue(m_avaCmbDisp);
			// radians to degrees
			m_dProfElcBubbleLimit = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_dElcBubbleLimit*180/3.14159265358979;
			// The criterion list must exist before the saved position can be mapped back to its
			// code.
			fillCriterioList();
			if (m_iCriterioSel>=0 && m_iCriterioSel<m_avaCmbCriterio.getCount())
				m_nProfElcUseType=m_avaCmbCriterio.getValue(m_iCriterioSel);
			setEnableData();
			// Turns the saved value position into the limit it names, so the final setEnableData
			// call selects the same entry. For example, position 2 under code 40 gives 3 degrees,
			// which matches position 2 again.
			m_iValueSel=savedInstanceState.getInt(SAVED_BUNDLE_BUBBLE_VALUE);
			if (m_iValueSel>=0 && m_iValueSel<m_avaCmbValue.getCount())
				m_dProfElcBubbleLimit=m_avaCmbValue.getValue(m_iValueSel);
		}
		setEnableData();
		m_CmbDisp.setOnItemSelectedListener(CmbDispSelChangeListener);
		m_CmbCriterio.setOnItemSelectedListener(CmbCriterioSelChangeListener);

		return l_RetView;
	}
	// The criterion list for the device in m_iDispSel.
	private void fillCriterioList() {
		m_avaCmbCriterio.clear();
		m_avaCmbCriterio.add(getResources().getString(R.string.Bubble_CriterioNone),0);
		// Device 0 uses codes 17, 18 and 20, and device 1 uses 33, 34 and 36; only device 1 adds
		// 40. Position 0 is code 0 for both devices.
		m_avaCmbCriterio.add(getResources().getString(R.string.Bubble_CriterioVisible),(m_iDispSel==0)?17:33);
		m_avaCmbCriterio.add(getResources().getString(R.string.Bubble_CriterioAlarm),(m_iDispSel==0)?18:34);
		m_avaCmbCriterio.add(getResources().getString(R.string.Bubble_CriterioRefuse),(m_iDispSel==0)?20:36);
		if (m_iDispSel==1)
			m_avaCmbCriterio.add(getResources().getString(R.string.Bubble_CriterioCorr),40);
		m_CmbCriterio.setAdapterItemValue(m_avaCmbCriterio);
	}
	@Override public void onPause() {
		super.onPause();
		// Positions are captured here so that onResume can reapply them when the page is shown
		// again.
		m_iCriterioSel=m_CmbCriterio.getSelectedItemPosition();
		m_iValueSel=m_CmbValue.getSelectedItemPosition();
	}
	@Override public void onResume() {
		super.onResume();
		m_CmbDisp.setSelection(m_iDispSel);
		m_CmbCriterio.setSelection(m_iCriterioSel);
		m_CmbValue.setSelection(m_iValueSel);
	}
	/**
	 * Rebuilds the value list for m_nProfElcUseType and selects the entry equal to LongRound of
	 * the degree limit.
	 */
	public void setEnableData() {
		m_avaCmbValue.clear();
		switch(m_nProfElcUseType) {
		// These codes take no limit, so the value spinner is disabled and left empty.
		case 16: case 17:
		case 32: case 33:
		case 0: // None
			m_CmbValue.setEnabled(false);
            break;
		// Alarm and refuse codes offer limits of 1 and 2 only, while codes 40 and 24 below offer
		// 1, 2, 3, 5, 10 and 15.
		case 18: case 34: // Allarme
		case 20: case 36: // Refuse
			m_CmbValue.setEnabled(true);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value1),1);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value2),2);
			break;
		case 40:
		case 24:
			m_CmbValue.setEnabled(true);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value1),1);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value2),2);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value3),3);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value5),5);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value10),10);
			m_avaCmbValue.add(getResources().getString(R.string.Bubble_Value15),15);
            break;
		default: m_CmbValue.setEnabled(false);
		}
		m_CmbValue.setAdapterItemValue(m_avaCmbValue);
		int iCurSel=0;
		// For example, a profile limit of 0.0872665 rad is 5 degrees, which matches value 5 at
		// position 3 under code 40. With no match, position 0 is selected and m_iValueSel keeps
		// its previous value.
		for (int i=0;i<m_avaCmbValue.getCount();i++) if (m_avaCmbValue.getValue(i)==NativeLibGdk0lang.LongRound(m_dProfElcBubbleLimit)) {
			iCurSel=m_iValueSel=i; }
		m_CmbValue.setSelection(iCurSel);
	}
	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stores positions rather than codes or values; onCreateView maps them back through the
		// rebuilt lists.
		savedInstanceState.putInt(SAVED_BUNDLE_BUBBLE_DISP,m_CmbDisp.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_BUBBLE_CRITERIO,m_CmbCriterio.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_BUBBLE_VALUE,m_CmbValue.getSelectedItemPosition());
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override public void saveData() {
		// Only codes that offer a value list take the limit from the value spinner; for any other
		// code, the current degree limit is written back as it is.
		switch(m_nProfElcUseType) {
		case 18: case 34: // Allarme
		case 20: case 36: // Refuse
		case 24: case 40:
            int iSel=m_CmbValue.getSelectedItemPosition();
            if ( iSel>=0 && iSel<m_CmbValue.getCount()) m_dProfElcBubbleLimit=m_avaCmbValue.getValue(iSel);
            break;
		}
		StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
		l_stRoverRtk.m_nElcUseType = m_nProfElcUseType;
		// degrees to radians
		l_stRoverRtk.m_dElcBubbleLimit = m_dProfElcBubbleLimit*3.14159265358979/180;
	}
}
