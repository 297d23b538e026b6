/*
 * Keeps a paused flag in step with the lifecycle and forces the host activity's soft keyboard
 * hidden each time the view is created. It starts with no point (0), no index (-1) and no entity
 * (0), plus a shared listener that only dismisses the clicked dialog. onSelectionChanged is an
 * empty hook for subclasses, and back is always allowed.
 */
package lannebex.mercurio.libcommonbase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class AbstractSoftInputFragment extends EgnPointFragment {
    public long currentPointId;
    public int currentIndex;
    public boolean paused;
    DialogInterface.OnClickListener dismissListener;
    public long entityId;

    public AbstractSoftInputFragment() {
        super();
        currentPointId = 0;
        currentIndex = -1;
        paused = true;
        dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        entityId = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        // paused is set before super.onPause, so it already reads true while the parent's pause
        // logic runs.
        paused = true;
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {
        View rootView = super.onCreateView(inflater, container, inState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }

    public long getEntityId() {
        return entityId;
    }

    public void onSelectionChanged() {
    }

    @Override
    public boolean canGoBack() {
        return true;
    }
}
