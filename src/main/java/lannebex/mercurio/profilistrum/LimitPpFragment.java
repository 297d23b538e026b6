/*
 * Edits the post-processing acceptance limits: a use-limits switch, minimum satellites, maximum
 * PDOP, minimum memory and an alarm choice. onCreateView loads the values from the profile or from
 * the bundle, and the first onResume after each onCreateView pushes them into the widgets. The
 * switch listener then enables or disables the four dependent widgets. canGoBack validates the
 * PDOP box before leaving, and commitSettings copies the widgets into the profile's
 * post-processing block.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.StructPostProc;

public class LimitPpFragment extends ProfileFragmentBase
{
	Switch useLimitSwitch;
	GEditInt satCountEdit;
	GEditDouble pdopEdit;
	GEditInt memEdit;
	Spinner alarmSpinner;

	/**
	 * Fires on every toggle of the switch, so the four dependent widgets follow its state while
	 * the page is shown.
	 */
	public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			updateFieldsEnabled();
		}
	};

	boolean usePpLimit = false;
	int minSatCount = -1;
	double maxPdop = 0.0;
	int minMemory = -1;
	int alarmIndex = -1;
	/**
	 * Reset in onCreateView and set after the first push in onResume. Later resumes on the same
	 * view therefore leave the user's edits in the widgets, which matters because this class has
	 * no onPause to copy them back into the fields.
	 */
	boolean valuesApplied = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View vw = inflater.inflate(R.layout.lps_fragment_mercurio_profpagelimitipp_gps11, container, false);

		String strTitle;
		if (getActivity().getClass() == JDlgUserProfileMain.class)
			strTitle = (getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.LimitiPP_DlgTitle));
		else
			strTitle = getResources().getString(R.string.LimitiPP_DlgTitle);
		getActivity().setTitle(strTitle);

		useLimitSwitch = (Switch)vw.findViewById(R.id.limitipp_chkUseLimiti);
		satCountEdit = (GEditInt)vw.findViewById(R.id.limitipp_edtNumSat);
		pdopEdit = (GEditDouble)vw.findViewById(R.id.limitipp_edtPdop);
		memEdit = (GEditInt)vw.findViewById(R.id.limitipp_edtMem);
		alarmSpinner = (Spinner)vw.findViewById(R.id.limitipp_cmbAlarm);

		if (savedInstanceState == null)
		{
			StructPostProc postProc = profile.m_stGps.m_stRover.m_stRoverPP;
			usePpLimit = postProc.m_bUseLimitPP;
			minSatCount = postProc.m_nMinNSat;
			maxPdop = postProc.m_dMaxPDOP;
			minMemory = postProc.m_nRicMinMemory;
			alarmIndex = postProc.m_nTipoSound;
		}
		else
		{
			usePpLimit = savedInstanceState.getBoolean("bUsaLimiti");
			minSatCount = savedInstanceState.getInt("iNumSat");
			maxPdop = savedInstanceState.getDouble("dMaxPdop");
			minMemory = savedInstanceState.getInt("iMinMem");
			alarmIndex = savedInstanceState.getInt("nAlarm");
		}

		// The listener is attached before onResume sets the switch, so setChecked there runs
		// updateFieldsEnabled when it changes the state.
		useLimitSwitch.setOnCheckedChangeListener(checkedListener);
		valuesApplied = false;

		return vw;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (!valuesApplied)
		{
			useLimitSwitch.setChecked(usePpLimit);
			satCountEdit.setValue(minSatCount);
			pdopEdit.setValue(maxPdop);
			memEdit.setValue(minMemory);
			alarmSpinner.setSelection(alarmIndex);
			valuesApplied = true;
		}
		// Called on every resume because setChecked fires the listener only on a real change. If
		// the switch already matches the stored value, this call is what sets the widgets' enabled
		// state.
		updateFieldsEnabled();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("bUsaLimiti", useLimitSwitch.isChecked());
		// An empty integer box is saved as 0. The PDOP value is saved as getValue returns it, with
		// no empty check.
		outState.putInt("iNumSat", !satCountEdit.isTextEmpty() ? (int)satCountEdit.getValue() : 0);
		outState.putDouble("dMaxPdop", pdopEdit.getValue());
		outState.putInt("iMinMem", !memEdit.isTextEmpty() ? (int)memEdit.getValue() : 0);
		outState.putInt("nAlarm", alarmSpinner.getSelectedItemPosition());

		super.onSaveInstanceState(outState);
	}

	public void updateFieldsEnabled()
	{
		// All four widgets follow the switch alone. Disabled widgets still hold values, and
		// commitSettings writes them.
		satCountEdit.setEnabled(useLimitSwitch.isChecked());
		pdopEdit.setEnabled(useLimitSwitch.isChecked());
		memEdit.setEnabled(useLimitSwitch.isChecked());
		alarmSpinner.setEnabled(useLimitSwitch.isChecked());
	}

	@Override
	public boolean canGoBack()
	{
		String strMissPdop = getResources().getString(R.string.ToastMsgMaxPdopValMiss);
		// Only the PDOP box is validated, with the missing-value message handed to checkValid.
		// When it fails, the page stays open.
		if (!pdopEdit.checkValid(strMissPdop))
			return false;

		return true;
	}

	@Override
	public void commitSettings()
	{
		StructPostProc postProc = profile.m_stGps.m_stRover.m_stRoverPP;

		postProc.m_bUseLimitPP = useLimitSwitch.isChecked();
		// The limits are written even when the switch is off, so the stored numbers keep whatever
		// the disabled boxes show.
		postProc.m_nMinNSat = (int)satCountEdit.getValue();
		postProc.m_dMaxPDOP = pdopEdit.getValue();
		postProc.m_nRicMinMemory = (int)memEdit.getValue();
		postProc.m_nTipoSound = alarmSpinner.getSelectedItemPosition();
	}
}
