/*
 * Fragment for a JDlgExtraPointNotationMain host that tracks a paused flag across resume and
 * pause, always allows back, and offers an empty storePageData hook.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;

public class ExtraPointNotationFragment extends BaseFragment {

    public JDlgExtraPointNotationMain dialog;
    public boolean paused;

    public ExtraPointNotationFragment() {
        super();
        dialog = null;
        paused = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The cast throws ClassCastException under any other activity type, and dialog stays null
        // until the view has been created.
        dialog = (JDlgExtraPointNotationMain) getActivity();
        return rootView;
    }

    @Override
    public boolean canGoBack() {
        return true;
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

    public void storePageData() {
    }
}
