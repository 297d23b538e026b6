/*
 * Lets the user enter the serial number for online activation, shows the wizard's device ID, and
 * writes the serial into the shared JDlgActWizard state. The serial watcher enables Next only for
 * a non-empty serial, and validateOnline, which decides canGoBack, also requires a device ID.
 * Field values survive recreation through the saved instance state bundle.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.Toast;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.JDlgActWizard.WizardAction;

public class OnlineSerialPage extends WizardPage {

    private TextView infoLabel;
    private TextView infoLabel2;
    private EditText serialEdit;
    private EditText devIdEdit;

    /**
     * Also fires for the setText calls in onCreateView and onResume, keeping wizard.serialNumber
     * and the Next state in step with the field.
     */
    TextWatcher serialWatcher = new TextWatcher(){
        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count )
        {
            wizard.serialNumber = String.valueOf(s);
            wizard.setNextEnabled(!wizard.serialNumber.isEmpty());
        }
        @Override
        public void beforeTextChanged (CharSequence s, int start, int count, int after )
        {
        }
        @Override
        public void afterTextChanged (Editable s )
        {
        }
    } ;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.mer_fragment_mercurio_actwizardpage02_online, container, false);

        String title = getResources().getString(R.string.actwizard_lblTitle2);
        Activity activity = getActivity();
        activity.setTitle(title);

        infoLabel = (TextView)view.findViewById(R.id.actwizard_online02_lblInfo);
        serialEdit = (EditText)view.findViewById(R.id.actwizard_online02_edtSN);
        devIdEdit = (EditText)view.findViewById(R.id.actwizard_online02_edtDevID);
        infoLabel2 = (TextView)view.findViewById(R.id.actwizard_online02_lblInfo2);

        serialEdit.addTextChangedListener(serialWatcher);

        // Bundle values, saved under the same keys by onSaveInstanceState, replace the wizard's
        // values before the fields are filled.
        if(savedInstanceState != null)
        {
            wizard.serialNumber = savedInstanceState.getString("sSN");
            wizard.deviceId = savedInstanceState.getString("sDevID");
        }

        infoLabel.setText(getString(R.string.actwizard_lblInputSN));
        infoLabel2.setText("");
        serialEdit.setText(wizard.serialNumber);
        devIdEdit.setText(wizard.deviceId);

        // Overrides the unconditional enabling in WizardPage.onCreateView, so an empty serial
        // leaves Next off.
        wizard.setNextEnabled(!wizard.serialNumber.isEmpty());

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        serialEdit.setText(wizard.serialNumber);
        devIdEdit.setText(wizard.deviceId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sSN", serialEdit.getText().toString());
        outState.putString("sDevID", devIdEdit.getText().toString());
    }

    @Override
    public boolean canGoBack() {
        return validateOnline();
    }


    boolean validateOnline() {
        // An empty serial fails silently: no toast, and result is left as it was.
        if(wizard.serialNumber.isEmpty())
        {
            return false;
        }

        // Set before the device check, so result stays eNext even when a missing device ID returns
        // false after two toasts.
        wizard.result = WizardAction.eNext;

        if(wizard.deviceId.isEmpty())
        {
            Toast toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgNoDevID, 1);
            toast.show();
            toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgFailActSerial, 1);
            toast.show();

            return false;
        }
        return true;
    }

    @Override
    public void onBack() {
        wizard.result = WizardAction.eBack;
    }

    @Override
    public void onNext() {

    }
}
