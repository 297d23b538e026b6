/*
 * Edits the RTK rover's acceptance settings: four method checkboxes, a criterion spinner,
 * horizontal and vertical SQM and PDOP number fields, and an alarm spinner. onCreateView loads
 * values from the profile or the saved bundle into fields, onResume pushes those fields into the
 * widgets, and onPause reads them back, so the fields carry state across pause and resume.
 * canAdvance blocks moving on when NativeLibMercurio.isAboveLimit flags any of the three numbers.
 * saveData writes the widgets straight into the profile. Spinner positions are stored as the
 * profile's criterion and sound values, so each spinner's item order has to match those numbers.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;
import lannebex.mercurio.wrapper.StructRoverRtk;

public class JUserProf_PgL_LimitiRtk extends JUserProfileFragment {
	/**
	 * Keys written by onSaveInstanceState and read back in onCreateView when the view is
	 * recreated.
	 */
	static final String SAVED_BUNDLE_FIXED="bFixed",SAVED_BUNDLE_FLOAT="bFloat",
			SAVED_BUNDLE_CODE="bCode",SAVED_BUNDLE_STD="bStd",
			SAVED_BUNDLE_CRITERIOSEL="nCriterio",
			SAVED_BUNDLE_SQM_ORIZ="dSqmOriz",SAVED_BUNDLE_SQM_VERT="dSqmVert",
			SAVED_BUNDLE_PDOP="dPdop",SAVED_BUNDLE_ALARMSEL="nAllarme",
			SAVED_BUNDLE_BUBBLECRITERIOSEL="nBubbleCriterio",
			SAVED_BUNDLE_BUBBLE="dBubble";
	
	CheckBox m_ChkFiexd,m_ChkFloat,m_ChkCode,m_ChkStd;
	Spinner m_CmbCriterio,m_CmbAlarm;
	EditText m_EdtSqmOriz,m_EdtSqmVert,m_EdtPdop;
	
	/**
	 * Each criterion selection re-runs setEnable, its only caller in this class, so the enabled
	 * state of the number fields follows the spinner.
	 */
	AdapterView.OnItemSelectedListener CmbCriterioSelChangeListener = new AdapterView.OnItemSelectedListener() {
		@Override public void onNothingSelected(AdapterView<?> parent) { }
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			setEnable();
		}
	};
	
	/**
	 * Working copies of the widget state: filled in onCreateView and onPause, applied in onResume.
	 */
	boolean m_bStd=false,m_bCode=false,m_bFloat=false,m_bFiexd=false;
	int m_iCriterioSel=-1;
	double m_dPdop=0,m_dSqmVert=0,m_dSqmOriz=0;
	int m_iAlarmSel=-1;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagelimitirtk_gps10, container, false);
		
		String sTitle = ""; 
		if (getActivity().getClass()==JDlgUserProfileMain.class) {
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle); 
			String sSubTitle =  getResources().getString(R.string.LimitiRtk_DlgTitle); 
			sTitle = sTitle + " - "+sSubTitle;
		} else sTitle = getResources().getString(R.string.LimitiRtk_DlgTitle); 		
		getActivity().setTitle(sTitle);
		
		m_ChkFiexd=(CheckBox)l_RetView.findViewById(R.id.limitirtk_chkFixed);
		m_ChkFloat=(CheckBox)l_RetView.findViewById(R.id.limitirtk_chkFloat);
		m_ChkCode=(CheckBox)l_RetView.findViewById(R.id.limitirtk_chkCode);
		m_ChkStd=(CheckBox)l_RetView.findViewById(R.id.limitirtk_chkStd);
		m_CmbCriterio=(Spinner)l_RetView.findViewById(R.id.limitirtk_cmbCriterio);
		m_EdtSqmOriz=(EditText)l_RetView.findViewById(R.id.limitirtk_edtSqmOriz);
		m_EdtSqmVert=(EditText)l_RetView.findViewById(R.id.limitirtk_edtSqmVert);
		m_EdtPdop=(EditText)l_RetView.findViewById(R.id.limitirtk_edtPdop);
		m_CmbAlarm=(Spinner)l_RetView.findViewById(R.id.limitirtk_cmbAlarm);
		
		// Only the profile or the bundle is read here; the widgets are filled later, in onResume.
		if (savedInstanceState==null) {
			StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
			
			m_bFiexd = l_stRoverRtk.m_bAccMetodTypeFx;
			m_bFloat = l_stRoverRtk.m_bAccMetodTypeFl;
			m_bCode = l_stRoverRtk.m_bAccMetodTypeCd;
			m_bStd = l_stRoverRtk.m_bAccMetodTypeSd;
			// The stored criterion and sound types are used directly as spinner positions, and
			// saveData writes positions back the same way.
			m_iCriterioSel = l_stRoverRtk.m_nAccSQMType;
			m_dSqmOriz = l_stRoverRtk.m_nAccSQMHValue;
			m_dSqmVert = l_stRoverRtk.m_nAccSQMVValue;
			m_dPdop = l_stRoverRtk.m_dAccPdopValue;
			m_iAlarmSel = l_stRoverRtk.m_nTipoSound;

		} else {
			m_bFiexd = savedInstanceState.getBoolean(SAVED_BUNDLE_FIXED);
			m_bFloat = savedInstanceState.getBoolean(SAVED_BUNDLE_FLOAT);
			m_bCode = savedInstanceState.getBoolean(SAVED_BUNDLE_CODE);
			m_bStd = savedInstanceState.getBoolean(SAVED_BUNDLE_STD);
			m_iCriterioSel = savedInstanceState.getInt(SAVED_BUNDLE_CRITERIOSEL);
			m_dSqmOriz = savedInstanceState.getDouble(SAVED_BUNDLE_SQM_ORIZ);
			m_dSqmVert = savedInstanceState.getDouble(SAVED_BUNDLE_SQM_VERT);
			m_dPdop = savedInstanceState.getDouble(SAVED_BUNDLE_PDOP);
			m_iAlarmSel = savedInstanceState.getInt(SAVED_BUNDLE_ALARMSEL);
		}
		m_CmbCriterio.setOnItemSelectedListener(CmbCriterioSelChangeListener);

		return l_RetView;
	}
	@Override public void onResume() {
		// The widgets are set from the fields each time the page is shown, which also covers the
		// first display after onCreateView.
		super.onResume();
		m_ChkFiexd.setChecked(m_bFiexd);
		m_ChkFloat.setChecked(m_bFloat);
		m_ChkCode.setChecked(m_bCode);
		m_ChkStd.setChecked(m_bStd);
		m_CmbCriterio.setSelection(m_iCriterioSel);
		// String.valueOf of a double always includes a decimal part, so 2 shows as "2.0".
		m_EdtSqmOriz.setText(String.valueOf(m_dSqmOriz));
		m_EdtSqmVert.setText(String.valueOf(m_dSqmVert));
		m_EdtPdop.setText(String.valueOf(m_dPdop));
		m_CmbAlarm.setSelection(m_iAlarmSel);
	}
	@Override public void onPause() {
		// The fields are captured before super.onPause, so the values typed by the user survive
		// until the next onResume.
		m_bFiexd = m_ChkFiexd.isChecked();
		m_bFloat = m_ChkFloat.isChecked();
		m_bCode = m_ChkCode.isChecked();
		m_bStd = m_ChkStd.isChecked();
		m_iCriterioSel = m_CmbCriterio.getSelectedItemPosition();
		m_dSqmOriz = NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmOriz.getText().toString());
		m_dSqmVert = NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmVert.getText().toString());
		m_dPdop = NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString());
		m_iAlarmSel = m_CmbAlarm.getSelectedItemPosition();
		super.onPause();
	}
	public void setEnable() {
		// Position 0 of the criterion spinner disables all three number fields; any other position
		// enables them.
		m_EdtSqmOriz.setEnabled(m_CmbCriterio.getSelectedItemPosition()!=0);
		m_EdtSqmVert.setEnabled(m_CmbCriterio.getSelectedItemPosition()!=0);
		m_EdtPdop.setEnabled(m_CmbCriterio.getSelectedItemPosition()!=0);
	}
	
	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		// Reads the widgets rather than the fields, so the bundle holds what is on screen at that
		// moment.
		savedInstanceState.putBoolean(SAVED_BUNDLE_FIXED, m_ChkFiexd.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_FLOAT, m_ChkFloat.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_CODE, m_ChkCode.isChecked());
		savedInstanceState.putBoolean(SAVED_BUNDLE_STD, m_ChkStd.isChecked());
		savedInstanceState.putInt(SAVED_BUNDLE_CRITERIOSEL, m_CmbCriterio.getSelectedItemPosition());
		savedInstanceState.putDouble(SAVED_BUNDLE_SQM_ORIZ, NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmOriz.getText().toString()));
		savedInstanceState.putDouble(SAVED_BUNDLE_SQM_VERT, NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmVert.getText().toString()));
		savedInstanceState.putDouble(SAVED_BUNDLE_PDOP, NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString()));
		savedInstanceState.putInt(SAVED_BUNDLE_ALARMSEL, m_CmbAlarm.getSelectedItemPosition());
		super.onSaveInstanceState(savedInstanceState);
	}
	/**
	 * Returns false and shows an error toast when isAboveLimit flags any of the three parsed
	 * numbers. The check runs even when the criterion spinner has disabled those fields.
	 */
	@Override public boolean canAdvance() {
        boolean bDefault=true;
        double dEdtSqmOriz=NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmOriz.getText().toString());
		double dEdtSqmVert=NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmVert.getText().toString());
		double dEdtPdop=NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString());
		if (NativeLibMercurio.isAboveLimit(dEdtSqmOriz) || NativeLibMercurio.isAboveLimit(dEdtSqmVert) ||
        		NativeLibMercurio.isAboveLimit(dEdtPdop)) {
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgValueValMiss, Toast.LENGTH_LONG).show();
            bDefault=false;
		}
		return bDefault;
	}
	@Override public void saveData() {
		// Reads the widgets, not the fields, so it must run while the view exists. Both spinner
		// positions are stored as the criterion and sound types.
		StructRoverRtk l_stRoverRtk = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK;
		
		l_stRoverRtk.m_bAccMetodTypeFx=m_ChkFiexd.isChecked();
		l_stRoverRtk.m_bAccMetodTypeFl=m_ChkFloat.isChecked();
		l_stRoverRtk.m_bAccMetodTypeCd=m_ChkCode.isChecked();
		l_stRoverRtk.m_bAccMetodTypeSd=m_ChkStd.isChecked();
		l_stRoverRtk.m_nAccSQMType=m_CmbCriterio.getSelectedItemPosition();
		l_stRoverRtk.m_nAccSQMHValue=NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmOriz.getText().toString());
		l_stRoverRtk.m_nAccSQMVValue=NativeLibMercurio.parseDoubleOrDefault(m_EdtSqmVert.getText().toString());
		l_stRoverRtk.m_dAccPdopValue=NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString());
		l_stRoverRtk.m_nTipoSound=m_CmbAlarm.getSelectedItemPosition();
	}
}
