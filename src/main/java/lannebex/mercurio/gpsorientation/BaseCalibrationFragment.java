/*
 * Base class for the calibration wizard pages. After the base fragment builds its view, it binds
 * the host activity as calibrationActivity and enables that activity's next button. Subclasses
 * override commitPage, onCalibrationFinish and canGoBack; by default the first two do nothing and
 * canGoBack allows going back.
 */
package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;

public abstract class BaseCalibrationFragment extends BaseFragment
{
	public JDlgUserCalibrationMain calibrationActivity;

	/**
	 * Shared by subclasses as the button listener of alert dialogs that should only close.
	 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialogInterface, int i)
		{
			dialogInterface.dismiss();
		}
	};

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = super.onCreateView(inflater, container, savedInstanceState);

		// calibrationActivity stays null until this runs, so subclasses must call
		// super.onCreateView before using it.
		calibrationActivity = (JDlgUserCalibrationMain) getActivity();

		// Each page that calls through here re-enables the host's next button when its view is
		// built.
		calibrationActivity.btnNext.setEnabled(true);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

	}

	public void commitPage()
	{

	}

	public void onCalibrationFinish()
	{

	}

	@Override
	public boolean canGoBack()
	{
		return true;
	}

}
