/*
 * Toolbar fragment that keeps a paused flag like the GPS base and binds toolbarData to its host
 * activity, cast to JDlgGpsToolbarDataMain, the first time its view is created or
 * ensureToolbarData is called.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;

public class GpsToolbarFragment extends BaseFragment {

	public JDlgGpsToolbarDataMain toolbarData = null;

	public boolean paused = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		if (toolbarData == null) {
			toolbarData = (JDlgGpsToolbarDataMain) getActivity();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}

	/**
	 * pItemData is not read; the call only makes sure toolbarData is set.
	 */
	public void ensureToolbarData(long pItemData) {
		if (toolbarData == null) {
			toolbarData = (JDlgGpsToolbarDataMain) getActivity();
		}
	}
}
