/*
 * Base fragment for the activation wizard pages: it binds each page to the hosting JDlgActWizard,
 * resets the shared navigation buttons, and supplies default navigation hooks that pages override.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseFragment;

public abstract class WizardPage extends BaseFragment {

    public JDlgActWizard wizard;

    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Throws ClassCastException if the host is not a JDlgActWizard; subclasses must call this
        // before using wizard. Next is re-enabled here, so pages that gate it set it again
        // afterwards.
        wizard = (JDlgActWizard)getActivity();
        wizard.nextButton.setEnabled(true);
        wizard.setPrevVisible(true);
        wizard.setNextText(R.string.Calibr_btnNext);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean canGoBack() {
        return true;
    }

    public void onNext() {
    }

    public void onBack() {
    }
}
