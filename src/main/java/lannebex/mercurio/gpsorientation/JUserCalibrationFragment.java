/*
 * An abstract base for calibration wizard pages, which must be hosted by JDlgUserCalibrationMain.
 * onCreateView casts the activity into m_MainDlg and enables the host's next button each time a
 * page view is built. canAdvance returns true, and saveData and updateDataProiez do nothing, so
 * subclasses override only what they need.
 */
package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.JMercurioFragment;

public abstract class JUserCalibrationFragment extends JMercurioFragment {
	
	public JDlgUserCalibrationMain m_MainDlg;
	/**
	 * Shared OK handler for subclass alert dialogs; it only dismisses the dialog.
	 */
	DialogInterface.OnClickListener OnClickAlertDialogPositiveButton = new DialogInterface.OnClickListener() {	
		public void onClick(DialogInterface a_pDialog, int which) {
			a_pDialog.dismiss();
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View l_RetView = super.onCreateView(inflater, container,
				savedInstanceState);

		// The cast throws ClassCastException if a page is attached to any other activity.
		m_MainDlg = (JDlgUserCalibrationMain) getActivity();

		m_MainDlg.btnNext.setEnabled(true);

		return l_RetView;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated (savedInstanceState);
	}
	
	public void updateDataProiez(){
		return;
	}

	@Override
	public boolean canAdvance(){
		return true;
	}
	
	public void saveData(){}
	

}
