/*
 * Shared base for the pick pages. It links each page to its host dialog when the view is built and
 * tracks whether the page is paused. refresh, onDataChanged, onUnitsChanged and updateArrows are
 * empty hooks for subclasses.
 */
package lannebex.mercurio.toppick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;

public class TopoPickBaseFragment extends BaseFragment {
    public JDlgTopoPickMain mainDialog = null;
    /**
     * Starts true, so any refresh that checks it does nothing until onResume.
     */
    public boolean paused = true;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The cast throws ClassCastException if the page sits in any other activity.
        mainDialog = (JDlgTopoPickMain) getActivity();
        mainDialog.updatePointLabel();
        mainDialog.updateButtonStates();
        return v;
    }

    public void refresh() {
    }

    public void onDataChanged() {
    }

    public void onUnitsChanged() {
    }

    public void updateArrows() {
    }
}
