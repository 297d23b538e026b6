/*
 * Base fragment with empty hooks for subclasses; onPause calls onFinishing only when the host
 * activity is finishing, and launchActivity opens a new CoordEditDialog bound to the given
 * fragment.
 */
package lannebex.mercurio.basesupport;

import android.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity().isFinishing()) {
			onFinishing();
		}
	}

	protected void onFinishing() {
	}

	public void refresh() {
	}

	public boolean isReady() {
		return true;
	}

	public void onCommandSelected(String path, int boCode) {
	}

	public boolean canGoBack(){
		return true;
	}
	
	public void launchActivity(String title, int nCodGroup, View anchor,boolean bHorizontalOrient, BaseFragment fragActiv) {
		
		CoordEditDialog dlgCoord = new CoordEditDialog();
		
		dlgCoord.show(title, nCodGroup, anchor, bHorizontalOrient, fragActiv);
	}
}
