/*
 * Edits the RTK accuracy acceptance settings: four solution-type check boxes, a criterion spinner,
 * horizontal and vertical SQM values, a PDOP value and an alarm choice. onCreateView loads them
 * from the profile or from the bundle into plain fields. onResume pushes the fields into the
 * widgets, and onPause pulls the widgets back. The criterion spinner's listener enables the three
 * value boxes unless the first criterion is chosen. canGoBack requires the three values to be
 * present, and commitSettings writes the widgets into the profile's rover RTK block.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.StructRoverRtk;

public class LimitRtkFragment extends ProfileFragmentBase
{
	CheckBox fixedCheck;
	CheckBox floatCheck;
	CheckBox codeCheck;
	CheckBox stdCheck;
	Spinner criterionSpinner;
	GEditDist sqmHorizEdit;
	GEditDist sqmVertEdit;
	GEditDouble pdopEdit;
	Spinner alarmSpinner;

	/**
	 * Attached only to the criterion spinner. onNothingSelected is empty, so the boxes keep their
	 * last enabled state.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
		{
			updateFieldsEnabled();
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * The fields hold the widget state between onPause and the next onResume. The -1 indexes and
	 * 0.0 values apply only until onCreateView assigns them.
	 */
	boolean stdMode = false;
	boolean codeMode = false;
	boolean floatMode = false;
	boolean fixedMode = false;
	int criterionIndex = -1;
	double pdopValue = 0.0;
	double sqmVertValue = 0.0;
	double sqmHorizValue = 0.0;
	int alarmIndex = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View vw = inflater.inflate(R.layout.lps_fragment_mercurio_profpagelimitirtk_gps10, container, false);

		String strTitle;
		if (getActivity().getClass() == JDlgUserProfileMain.class)
			strTitle = (getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.LimitiRtk_DlgTitle));
		else
			strTitle = getResources().getString(R.string.LimitiRtk_DlgTitle);
		getActivity().setTitle(strTitle);

		fixedCheck = (CheckBox)vw.findViewById(R.id.limitirtk_chkFixed);
		floatCheck = (CheckBox)vw.findViewById(R.id.limitirtk_chkFloat);
		codeCheck = (CheckBox)vw.findViewById(R.id.limitirtk_chkCode);
		stdCheck = (CheckBox)vw.findViewById(R.id.limitirtk_chkStd);
		criterionSpinner = (Spinner)vw.findViewById(R.id.limitirtk_cmbCriterio);
		sqmHorizEdit = (GEditDist)vw.findViewById(R.id.limitirtk_edtSqmOriz);
		sqmVertEdit = (GEditDist)vw.findViewById(R.id.limitirtk_edtSqmVert);
		pdopEdit = (GEditDouble)vw.findViewById(R.id.limitirtk_edtPdop);
		alarmSpinner = (Spinner)vw.findViewById(R.id.limitirtk_cmbAlarm);

		if (savedInstanceState == null)
		{
			StructRoverRtk roverRtk = profile.m_stGps.m_stRover.m_stRoverRTK;
			fixedMode = roverRtk.m_bAccMetodTypeFx;
			floatMode = roverRtk.m_bAccMetodTypeFl;
			codeMode = roverRtk.m_bAccMetodTypeCd;
			stdMode = roverRtk.m_bAccMetodTypeSd;
			criterionIndex = roverRtk.m_nAccSQMType;
			// The SQM values are kept as doubles here and written back from the GEditDist boxes'
			// getValue in commitSettings.
			sqmHorizValue = roverRtk.m_nAccSQMHValue;
			sqmVertValue = roverRtk.m_nAccSQMVValue;
			pdopValue = roverRtk.m_dAccPdopValue;
			alarmIndex = roverRtk.m_nTipoSound;
		}
		else
		{
			// These keys must match those in onSaveInstanceState; note that the alarm key is
			// "nAllarme", not "nAlarm".
			fixedMode = savedInstanceState.getBoolean("bFixed");
			floatMode = savedInstanceState.getBoolean("bFloat");
			codeMode = savedInstanceState.getBoolean("bCode");
			stdMode = savedInstanceState.getBoolean("bStd");
			criterionIndex = savedInstanceState.getInt("nCriterio");
			sqmHorizValue = savedInstanceState.getDouble("dSqmOriz");
			sqmVertValue = savedInstanceState.getDouble("dSqmVert");
			pdopValue = savedInstanceState.getDouble("dPdop");
			alarmIndex = savedInstanceState.getInt("nAllarme");
		}

		// Enabled state is set only through this listener. onResume does not call
		// updateFieldsEnabled directly, so it depends on the spinner reporting its selection.
		criterionSpinner.setOnItemSelectedListener(itemSelectedListener);

		return vw;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every resume and overwrites the widgets with the fields, which onPause took from
		// the same widgets.
		fixedCheck.setChecked(fixedMode);
		floatCheck.setChecked(floatMode);
		codeCheck.setChecked(codeMode);
		stdCheck.setChecked(stdMode);
		criterionSpinner.setSelection(criterionIndex);
		sqmHorizEdit.setValue(sqmHorizValue);
		sqmVertEdit.setValue(sqmVertValue);
		pdopEdit.setValue(pdopValue);
		alarmSpinner.setSelection(alarmIndex);
	}

	@Override
	public void onPause()
	{
		// The widgets are read before super.onPause so the fields match what was shown when the
		// page left.
		fixedMode = fixedCheck.isChecked();
		floatMode = floatCheck.isChecked();
		codeMode = codeCheck.isChecked();
		stdMode = stdCheck.isChecked();
		criterionIndex = criterionSpinner.getSelectedItemPosition();
		sqmHorizValue = sqmHorizEdit.getValue();
		sqmVertValue = sqmVertEdit.getValue();
		pdopValue = pdopEdit.getValue();
		alarmIndex = alarmSpinner.getSelectedItemPosition();

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("bFixed", fixedCheck.isChecked());
		outState.putBoolean("bFloat", floatCheck.isChecked());
		outState.putBoolean("bCode", codeCheck.isChecked());
		outState.putBoolean("bStd", stdCheck.isChecked());
		outState.putInt("nCriterio", criterionSpinner.getSelectedItemPosition());
		outState.putDouble("dSqmOriz", sqmHorizEdit.getValue());
		outState.putDouble("dSqmVert", sqmVertEdit.getValue());
		outState.putDouble("dPdop", pdopEdit.getValue());
		outState.putInt("nAllarme", alarmSpinner.getSelectedItemPosition());

		super.onSaveInstanceState(outState);
	}

	public void updateFieldsEnabled()
	{
		// Criterion position 0 disables the three value boxes, and any other position enables
		// them. For example, position 0 greys out both SQM boxes and PDOP, while position 1 makes
		// them editable. The check boxes and the alarm spinner are never affected.
		sqmHorizEdit.setEnabled(criterionSpinner.getSelectedItemPosition() != 0);
		sqmVertEdit.setEnabled(criterionSpinner.getSelectedItemPosition() != 0);
		pdopEdit.setEnabled(criterionSpinner.getSelectedItemPosition() != 0);
	}

	@Override
	public boolean canGoBack()
	{
		String strMissVal = getResources().getString(R.string.ToastMsgValueValMiss);
		// The checks run in the order horizontal, vertical, PDOP, and the first empty box stops
		// the return. They run whatever the criterion is, so an empty box that is disabled also
		// keeps the page open.
		if (!sqmHorizEdit.checkNotEmpty(strMissVal))
			return false;

		if (!sqmVertEdit.checkNotEmpty(strMissVal))
			return false;

		if (!pdopEdit.checkNotEmpty(strMissVal))
			return false;

		return true;
	}

	@Override
	public void commitSettings()
	{
		StructRoverRtk roverRtk = profile.m_stGps.m_stRover.m_stRoverRTK;

		// Values come from the widgets rather than the fields, so edits made since the last
		// onPause are included.
		roverRtk.m_bAccMetodTypeFx = fixedCheck.isChecked();
		roverRtk.m_bAccMetodTypeFl = floatCheck.isChecked();
		roverRtk.m_bAccMetodTypeCd = codeCheck.isChecked();
		roverRtk.m_bAccMetodTypeSd = stdCheck.isChecked();
		roverRtk.m_nAccSQMType = criterionSpinner.getSelectedItemPosition();
		roverRtk.m_nAccSQMHValue = sqmHorizEdit.getValue();
		roverRtk.m_nAccSQMVValue = sqmVertEdit.getValue();
		roverRtk.m_dAccPdopValue = pdopEdit.getValue();
		roverRtk.m_nTipoSound = alarmSpinner.getSelectedItemPosition();
	}
}
