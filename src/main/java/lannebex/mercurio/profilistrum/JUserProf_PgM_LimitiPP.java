/*
 * A profile-wizard page that edits the rover's post-processing limits: an on/off switch, a minimum
 * satellite count, a maximum PDOP, a minimum memory value and an alarm choice. onCreateView takes
 * the starting values from the profile's post-processing struct on first creation, or from the
 * saved bundle after re-creation, and keeps them in plain fields. onResume copies those fields
 * into the widgets once per view. From then on the widgets hold the truth: onSaveInstanceState,
 * canAdvance and saveData all read them directly. saveData writes the values back into the shared
 * m_stUserProfile, which comes from JUserProfileFragment.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;
import lannebex.mercurio.wrapper.StructPostProc;

public class JUserProf_PgM_LimitiPP extends JUserProfileFragment
{
	//---------------------------------------------------------------
	static final String SAVED_BUNDLE_USELIMITI = "bUsaLimiti";
	/**
	 * These keys link onSaveInstanceState to the restore branch of onCreateView, so each key must
	 * be the same in both places.
	 */
	static final String SAVED_BUNDLE_NUMSAT = "iNumSat";
	static final String SAVED_BUNDLE_PDOP = "dMaxPdop";
	static final String SAVED_BUNDLE_MEM = "iMinMem";
	static final String SAVED_BUNDLE_ALARMSEL = "nAlarm";
	//---------------------------------------------------------------
	Switch m_ChkUseLimiti;
	EditText m_EdtNumSat;
	EditText m_EdtPdop;
	EditText m_EdtMem;
	Spinner m_CmbAlarm;
	//---------------------------------------------------------------
	public CompoundButton.OnCheckedChangeListener ChkUseLimitiChangeCheckedListener =
			new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked)
		{
			// Runs on every flip of the switch, so the four limit inputs can be edited only while
			// limits are turned on.
			setEnable();
		}
	};
	//---------------------------------------------------------------
	boolean m_bUseLimiti = false;
	/**
	 * Working copies of the page values. They keep these placeholders until onCreateView fills
	 * them, and onResume only reads them to fill the widgets.
	 */
	int m_iNumSat = -1;
	double m_dPdop = 0.0;
	int m_iMem = -1;
	int m_iAlarmSel = -1;
	/**
	 * Makes onResume fill the widgets once per view, so a later resume keeps what the user typed.
	 * onCreateView sets it back to false because a freshly inflated view has empty widgets.
	 */
	boolean m_bWidgetsFilled = false;
	//---------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		//-----------------------------------------------------------
		View l_RetView = inflater.inflate(
				R.layout.lps_fragment_mercurio_profpagelimitipp_gps11, container, false);
		//-----------------------------------------------------------
		// Set the title of the activity
		//-----------------------------------------------------------
		String sTitle;
		// Inside JDlgUserProfileMain the title is the profile title, then " - ", then this page's
		// title. In any other host activity only the page title is shown.
		if (getActivity().getClass() == JDlgUserProfileMain.class)
		{
			sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
			String sSubTitle = getResources().getString(R.string.LimitiPP_DlgTitle);
			sTitle += " - " + sSubTitle;
		}
		else
			sTitle = getResources().getString(R.string.LimitiPP_DlgTitle);
		getActivity().setTitle(sTitle);
		//-----------------------------------------------------------
		m_ChkUseLimiti = (Switch) l_RetView.findViewById(R.id.limitipp_chkUseLimiti);
		m_EdtNumSat = (EditText) l_RetView.findViewById(R.id.limitipp_edtNumSat);
		m_EdtPdop = (EditText) l_RetView.findViewById(R.id.limitipp_edtPdop);
		m_EdtMem = (EditText) l_RetView.findViewById(R.id.limitipp_edtMem);
		m_CmbAlarm = (Spinner) l_RetView.findViewById(R.id.limitipp_cmbAlarm);
		//-----------------------------------------------------------
		if(savedInstanceState == null)
		{
			// First creation starts from the values stored in the profile, before any editing.
			StructPostProc l_stPostProc = m_stUserProfile.m_stGps.m_stRover.m_stRoverPP;
			//-----------------------------------------------------------
			m_bUseLimiti = l_stPostProc.m_bUseLimitPP;
			m_iNumSat = l_stPostProc.m_nMinNSat;
			m_dPdop = l_stPostProc.m_dMaxPDOP;
			m_iMem = l_stPostProc.m_nRicMinMemory;
			m_iAlarmSel = l_stPostProc.m_nTipoSound;
			//-----------------------------------------------------------
		}
		else
		{
			// On re-creation the widget values captured by onSaveInstanceState take priority over
			// the profile, so edits that were never saved survive, for example, a rotation.
			m_bUseLimiti = savedInstanceState.getBoolean(SAVED_BUNDLE_USELIMITI);
			m_iNumSat = savedInstanceState.getInt(SAVED_BUNDLE_NUMSAT);
			m_dPdop = savedInstanceState.getDouble(SAVED_BUNDLE_PDOP);
			m_iMem = savedInstanceState.getInt(SAVED_BUNDLE_MEM);
			m_iAlarmSel = savedInstanceState.getInt(SAVED_BUNDLE_ALARMSEL);
		}
		//-----------------------------------------------------------
		m_ChkUseLimiti.setOnCheckedChangeListener(ChkUseLimitiChangeCheckedListener);
		m_bWidgetsFilled = false;
		//-----------------------------------------------------------
		return l_RetView;
	}
	//---------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
		//-----------------------------------------------------------
		if (!m_bWidgetsFilled)
		{
			// setChecked notifies the listener only when the state really changes, which is why
			// onResume also calls setEnable explicitly after this block.
			m_ChkUseLimiti.setChecked(m_bUseLimiti);
			m_EdtNumSat.setText(String.valueOf(m_iNumSat));
			// The double is shown with String.valueOf, so 2.5 shows as "2.5" and 3 shows as "3.0".
			m_EdtPdop.setText(String.valueOf(m_dPdop));
			m_EdtMem.setText(String.valueOf(m_iMem));
			//-----------------------------------------------------------
			m_CmbAlarm.setSelection(m_iAlarmSel);
			m_bWidgetsFilled = true;
		}
		//-----------------------------------------------------------
		setEnable();
	}
	//---------------------------------------------------------------
	public void setEnable()
	{
		//-----------------------------------------------------------
		m_EdtNumSat.setEnabled(m_ChkUseLimiti.isChecked());
		m_EdtPdop.setEnabled(m_ChkUseLimiti.isChecked());
		m_EdtMem.setEnabled(m_ChkUseLimiti.isChecked());
		m_CmbAlarm.setEnabled(m_ChkUseLimiti.isChecked());
		//-----------------------------------------------------------
	}
	//---------------------------------------------------------------
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Values come from the widgets, not the fields, because the fields are not updated after
		// the user edits.
		savedInstanceState.putBoolean(SAVED_BUNDLE_USELIMITI, m_ChkUseLimiti.isChecked());
		// Empty or non-numeric text is stored as 0. For example, "" and "12a" both give 0, so the
		// restore always finds a number under the key.
		int l_nNumSat = 0;
		int l_nMem = 0;

		String l_sTmp = m_EdtNumSat.getText().toString();
		if (!l_sTmp.isEmpty())
		{
			try { l_nNumSat = Integer.parseInt(l_sTmp); } catch (NumberFormatException e) { l_nNumSat = 0; }
		}
		savedInstanceState.putInt(SAVED_BUNDLE_NUMSAT, l_nNumSat);
		// PDOP uses the same parse helper as canAdvance and saveData, so the restored value is the
		// one that would be validated and saved.
		savedInstanceState.putDouble(SAVED_BUNDLE_PDOP, NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString()));
		l_sTmp = m_EdtMem.getText().toString();
		if (!l_sTmp.isEmpty())
		{
			try { l_nMem = Integer.parseInt(l_sTmp); } catch (NumberFormatException e) { l_nMem = 0; }
		}
		savedInstanceState.putInt(SAVED_BUNDLE_MEM, l_nMem);
		// This spinner position is the same index that saveData stores as the sound type and that
		// onResume selects again.
		savedInstanceState.putInt(SAVED_BUNDLE_ALARMSEL, m_CmbAlarm.getSelectedItemPosition());
		super.onSaveInstanceState(savedInstanceState);
	}
	//---------------------------------------------------------------
	@Override
	public boolean canAdvance()
	{
		// Only PDOP is checked, and the check runs even while the limits switch is off. If
		// isAboveLimit reports the parsed value, an error toast is shown and the wizard stays on
		// this page.
		boolean bCanAdvance = true;
		//-----------------------------------------------------------
		double l_dMaxPDOP = NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString());
		if (NativeLibMercurio.isAboveLimit(l_dMaxPDOP))
		{
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgMaxPdopValMiss,
					Toast.LENGTH_LONG).show();
			bCanAdvance = false;
		}
		//-----------------------------------------------------------
		return bCanAdvance;
	}

	//---------------------------------------------------------------
	public void saveData()
	{
		// Writes the widgets straight into the shared profile struct whatever the switch state, so
		// the disabled inputs still overwrite the stored limits. The integers go through
		// parseIntOrDefault here, not through the try/catch used for the bundle.
		StructPostProc l_stPostProc = m_stUserProfile.m_stGps.m_stRover.m_stRoverPP;
		l_stPostProc.m_bUseLimitPP = m_ChkUseLimiti.isChecked();
		l_stPostProc.m_nMinNSat = NativeLibMercurio.parseIntOrDefault(m_EdtNumSat.getText().toString());
		l_stPostProc.m_dMaxPDOP = NativeLibMercurio.parseDoubleOrDefault(m_EdtPdop.getText().toString());
		l_stPostProc.m_nRicMinMemory = NativeLibMercurio.parseIntOrDefault(m_EdtMem.getText().toString());
		// The spinner position is stored as the sound type, matching onCreateView, which uses
		// m_nTipoSound directly as the selection index.
		l_stPostProc.m_nTipoSound = m_CmbAlarm.getSelectedItemPosition();
	}
	//---------------------------------------------------------------
}
