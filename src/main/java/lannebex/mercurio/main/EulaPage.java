/*
 * Agreement page that loads EULA.txt from the program files folder into a text box. It keeps the
 * wizard's next button disabled until the accept box is checked. The title depends on
 * wizard.newLicense. If the file cannot be shown, the box displays an error message with the path
 * and the accept box is disabled. The accept state is saved under "sAccept" and put back before
 * the listener is attached.
 */
package lannebex.mercurio.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.wrapper.NativeLibGdk1io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * eula page
 *
 */

public class EulaPage extends WizardPage {

	// layout elements
	private TextView helpText;
	private EditText agreementText;
    CheckBox acceptBox;

	// members
    String eulaPath;

    public EulaPage() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        // The folder is returned without a trailing slash, so the separator is added here.
        eulaPath = NativeLibGdk1io.GetProgramFilesFolderNoSlash() + "/EULA.txt";

		View view = inflater.inflate(R.layout.mer_fragment_mercurio_actwizardpage_eula, container, false);

		int tid = wizard.newLicense ? R.string.actwizard_lblLicAgreementOnline : R.string.actwizard_lblLicAgreementOffline;
		String title = getResources().getString(tid);
		getActivity().setTitle(title);

		helpText = (TextView) view.findViewById(R.id.actwizard_eula_lblHelp);
		agreementText = (EditText) view.findViewById(R.id.actwizard_eula_edtAgreement);
        acceptBox = (CheckBox)view.findViewById(R.id.actwizard_eula_checkAcceptBox);

		if (savedInstanceState != null)
		{
			acceptBox.setChecked(savedInstanceState.getBoolean("sAccept"));
		}

        acceptBox.setOnCheckedChangeListener(checkListener);

        /*
        * Read the EULA file and set the contents
        * in the agreement field
        */

        boolean fReadRes = true;

        StringBuilder sb = new StringBuilder("");
        File f = new File(eulaPath);

        // Checking existence and readability first sends a missing or unreadable file to the error
        // text without going through the exception handlers.
        if(!f.exists() || !f.canRead())
            fReadRes = false;
        else {
            try
            {
                BufferedReader fin = new BufferedReader(new FileReader(eulaPath));
                // the file counts as loaded only if it has a non-empty line
                fReadRes = false;
                String line;
                while ((line = fin.readLine()) != null)
                {
                    if(!line.isEmpty())
                        fReadRes = true;
                    // Every line is appended with "\n", so blank lines are kept and the text ends
                    // with a newline; for example, lines "A", "", "B" give "A\n\nB\n".
                    sb.append(line).append("\n");
                }
                fin.close();
            }
            catch(FileNotFoundException e)
            {
                fReadRes = false;
            }
            catch (IOException e)
            {
                fReadRes = false;
            }
        }

        // A failure replaces the builder entirely, discarding any lines already read, and
        // disabling the box leaves the listener no way to enable next.
        if (!fReadRes) {
            sb = new StringBuilder(getString(R.string.actwizard_msgCantLoadEulaFile));
            sb.append(" ").append(eulaPath);
            acceptBox.setEnabled(false);
        }

        helpText.setText(R.string.actwizard_lblAgreementHelp);
        agreementText.setText(sb);

        // Next starts disabled each time the view is built; only the accept box listener turns it
        // on.
        wizard.setNextEnabled(false);
        wizard.setNextText(R.string.lblActive);

        return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);

		instanceState.putBoolean("sAccept", acceptBox.isChecked());
	}

	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {

			// The box is read directly rather than through isChecked, which carries the same
			// value.
			boolean agree = acceptBox.isChecked();

			wizard.setNextEnabled(agree);
		}
	};

	@Override
	public boolean canGoBack() {
		// Going back is always allowed, and the call also sets licenseCode when a new license is
		// chosen.
		return useOnlineAgreement();
	}

	@Override
	public void onBack() {
		// Records eBack as the wizard result for the owning wizard to act on.
		wizard.result = JDlgActWizard.WizardAction.eBack;
	}

	@Override
	public void onNext() {	}

    /**
     * Sets wizard.licenseCode to the subscription agreement file name only when newLicense is
     * true, leaves it unchanged otherwise, and returns true in both cases.
     */
    boolean useOnlineAgreement() {
        if (wizard.newLicense)
            wizard.licenseCode = "MasterSubscriptionAgreement.txt";

        return true;
    }
}
