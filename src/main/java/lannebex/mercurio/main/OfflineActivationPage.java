/*
 * Collects the serial number and license key for offline activation and writes them into the
 * shared JDlgActWizard state, while showing the device ID the wizard already holds. Two text
 * watchers copy each edit into wizard.serialNumber and wizard.licenseCode and enable Next only
 * when both are non-empty. The license can also come from a file: the import button hands off to
 * the wizard, and loadLicenseFile reads the chosen file through the native library and fills both
 * fields. validateOffline decides canGoBack, and the field values survive recreation through the
 * saved instance state bundle.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import android.widget.Toast;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.JDlgActWizard.WizardAction;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;

public class OfflineActivationPage extends WizardPage {

    private TextView infoLabel;
    private EditText serialEdit;
    private EditText devIdEdit;
    private EditText licKeyEdit;
    private Button fromFileButton;

    /**
     * Fires on every edit, including the programmatic setText calls in onCreateView, onResume and
     * loadLicenseFile, so the wizard field and the Next state follow the visible text.
     */
    TextWatcher serialWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wizard.serialNumber = String.valueOf(s);
            wizard.setNextEnabled(!wizard.serialNumber.isEmpty() && !wizard.licenseCode.isEmpty());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    TextWatcher licKeyWatcher = new TextWatcher() {
        @Override
        public void onTextChanged (CharSequence s, int start, int before, int count ) {
            wizard.licenseCode = String.valueOf(s);
            wizard.setNextEnabled(!wizard.serialNumber.isEmpty() && !wizard.licenseCode.isEmpty());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.mer_fragment_mercurio_actwizardpage02_offline, container, false);

        String title = getResources().getString(R.string.actwizard_lblTitle2);
        Activity activity = getActivity();
        activity.setTitle(title);

        infoLabel = (TextView)view.findViewById(R.id.actwizard_offline02_lblInfo);
        serialEdit = (EditText)view.findViewById(R.id.actwizard_offline02_edtSN);
        devIdEdit = (EditText)view.findViewById(R.id.actwizard_offline02_edtDevID);
        licKeyEdit = (EditText)view.findViewById(R.id.actwizard_offline02_edtLicKey);
        fromFileButton = (Button)view.findViewById(R.id.actwizard_offline02_btnFromFile);

        // Watchers are attached before the fields are filled below, so those setText calls write
        // back into the wizard and recompute Next.
        serialEdit.addTextChangedListener(serialWatcher);
        licKeyEdit.addTextChangedListener(licKeyWatcher);
        fromFileButton.setOnClickListener(fromFileClickListener);

        // On recreation the bundle values, written by onSaveInstanceState under the same keys,
        // replace the wizard's values before the fields are filled.
        if(savedInstanceState != null)
        {
            wizard.serialNumber = savedInstanceState.getString("sSN");
            wizard.deviceId = savedInstanceState.getString("sDevID");
            wizard.licenseCode = savedInstanceState.getString("sLicKey");
        }

        infoLabel.setText(getString(R.string.actwizard_lblInfo3));
        serialEdit.setText(wizard.serialNumber);
        // The device ID field has no watcher, so this page changes wizard.deviceId only through
        // the restored bundle.
        devIdEdit.setText(wizard.deviceId);
        licKeyEdit.setText(wizard.licenseCode);

        // Overrides the unconditional enabling done in WizardPage.onCreateView: with serial "A1"
        // and an empty key, Next stays disabled.
        wizard.setNextEnabled(!wizard.serialNumber.isEmpty() && !wizard.licenseCode.isEmpty());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-shows the shared wizard values when the page returns; the serial and key setText
        // calls run the watchers again.
        serialEdit.setText(wizard.serialNumber);
        devIdEdit.setText(wizard.deviceId);
        licKeyEdit.setText(wizard.licenseCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sSN", serialEdit.getText().toString());
        outState.putString("sDevID", devIdEdit.getText().toString());
        outState.putString("sLicKey", licKeyEdit.getText().toString());
    }

    @Override
    public boolean canGoBack() {
        return validateOffline();
    }

    ThrottledClickListener fromFileClickListener = new ThrottledClickListener (){
        @Override
        public void onThrottledClick(View v)
        {
            // Copies the typed serial into the wizard before the import starts, so the wizard
            // holds the current serial while the import runs.
            wizard.serialNumber = serialEdit.getText().toString();
            wizard.startImport();
        }
    };

    public void loadLicenseFile(String fileName) {
        // An empty name shows an error toast and leaves all fields unchanged.
        if(fileName.isEmpty())
        {
            Toast toast = CustomToast.makeErrorToast(wizard, R.string.actwizard_msgNoFileLic, 1);
            toast.show();
            return;
        }

        // The native reader fills this array: slot 0 with an error message on failure, slot 1 with
        // the license code and slot 2 with a serial that may be empty.
        final String[] noti = new String[3];
        final boolean read = NativeLibGdk2supp.ReadFileLic(fileName, noti);
        if(!read)
        {
            Toast toast = CustomToast.makeErrorTextToast(wizard, noti[0], 1);
            toast.show();
        }
        else
        {
            wizard.licenseCode = noti[1];
            // A file with no serial keeps the one already typed; for example typed "S1" and file
            // serial "" leave serialNumber at "S1".
            if (!noti[2].isEmpty())
                wizard.serialNumber = noti[2];

            // Setting the key text fires licKeyWatcher, which already sees the updated serial; the
            // explicit Next check below covers the final state of both fields.
            licKeyEdit.setText(wizard.licenseCode);
            serialEdit.setText(wizard.serialNumber);
            wizard.setNextEnabled(!wizard.serialNumber.isEmpty() && !wizard.licenseCode.isEmpty());
        }
    }

    boolean validateOffline() {
        // An empty serial, alone or with an empty key, picks the serial prompt; only a present
        // serial with an empty key picks the key prompt.
        if(wizard.serialNumber.isEmpty() || wizard.licenseCode.isEmpty())
        {
            int errorMsgResId = R.string.actwizard_lblInputSN2;
            if(!wizard.serialNumber.isEmpty())
                errorMsgResId = R.string.actwizard_lblInputLicKey;
            Toast toast = CustomToast.makeErrorToast(wizard, errorMsgResId, 1);
            toast.show();
            return false;
        }

        // Result is set to eNext before the device check, so it stays eNext even when a missing
        // device ID makes this return false.
        wizard.result = WizardAction.eNext;

        // Shows two toasts in a row: one for the missing device ID and one for the failed serial
        // activation.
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
