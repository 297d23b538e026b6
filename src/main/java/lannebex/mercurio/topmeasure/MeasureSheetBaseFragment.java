/*
 * Abstract base for the pages of a measurement sheet. On view creation it hides the soft keyboard,
 * reads three native handles from the fragment arguments and asks the hosting activity to reset;
 * the activity must be a JDlgPFCStrati_SheetBase or the cast fails. Subclasses then build their
 * views from those handles. It also tracks whether the fragment is paused.
 */
package lannebex.mercurio.topmeasure;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import lannebex.mercurio.basesupport.BaseFragment;

public abstract class MeasureSheetBaseFragment extends BaseFragment {
    /**
     * Closes whichever dialog it is attached to, for any button pressed.
     */
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Starts true, so the fragment counts as paused until its first onResume.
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

    protected long pointSelectionHandle;
    protected long stratiOptionHandle;
    protected long stratiHandle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Handles are read from the arguments on every creation, a recreated one too: the
        // arguments are kept with the fragment and nothing else saves them. Missing keys give 0.
        Bundle args = getArguments();
        pointSelectionHandle = args.getLong("pPtDaSelezAr", 0);
        stratiOptionHandle = args.getLong("pMisStratiOpz", 0);
        stratiHandle = args.getLong("pEffettuaStrati", 0);
        ((JDlgPFCStrati_SheetBase) getActivity()).onReset();
        return view;
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Does nothing here; pages with buttons override it.
     */
    public void updateButtons(boolean b) {
    }

}
