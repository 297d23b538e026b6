/*
 * Abstract base for fragments shown inside JDlgPregeoRiga8Edit: once the base view is created it
 * keeps the host activity in editDialog, offers an empty onEditDone hook, and allows going back by
 * default.
 */
package lannebex.mercurio.pregeo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;

public abstract class PregeoRiga8BaseFragment extends BaseFragment {

	public JDlgPregeoRiga8Edit editDialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
		// The host activity must be a JDlgPregeoRiga8Edit, or this cast throws ClassCastException.
		editDialog = (JDlgPregeoRiga8Edit)getActivity();
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onEditDone() {
	}
	
	@Override
	public boolean canGoBack() {
		return true;
	}
}
