/*
 * Wizard page that offers online or offline activation through a radio group and keeps the choice
 * in step with wizard.newLicense. On first creation the selection follows newLicense. After a
 * restore it follows the saved "iActivationType" value. Building the view also stores the device
 * id in the wizard and hides the previous button.
 */
package lannebex.mercurio.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import lannebex.mercurio.wrapper.NativeLibGdk2supp;

/**
 * activation type selection page
 *
 */

public class ActivationTypePage extends WizardPage {

	// layout elements
	protected RadioGroup typeGroup;

	// members
	short activationType;

	public ActivationTypePage() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.mer_fragment_mercurio_actwizardpage00_seltype, container, false);

		String title = getResources().getString(R.string.actwizard_lblTitle0);
		getActivity().setTitle(title);

		typeGroup = (RadioGroup) view.findViewById(R.id.actwizard_grpradAct);

		// On first creation newLicense true selects onlineType (0) and false selects offlineType
		// (1).
		if (savedInstanceState == null)
		{
			// check if we have a license

			activationType = wizard.newLicense ? onlineType : offlineType;
		}
		else
		{
			activationType = savedInstanceState.getShort("iActivationType");
		}

		typeGroup.check(( activationType == onlineType) ? R.id.actwizard_btnActOnline : R.id.actwizard_btnActOffline);

		// The listener is attached only after the initial check, so selecting a button from code
		// above does not rewrite wizard.newLicense.
		typeGroup.setOnCheckedChangeListener(checkListener);

		// read deviceid

		wizard.deviceId = NativeLibGdk2supp.GetDeviceID();

		wizard.setPrevVisible(false);

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle instanceState)
	{
		super.onSaveInstanceState(instanceState);

		instanceState.putShort("iActivationType", activationType);
	}

	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup rg, int buttonId) {

            // The online button gives activationType 0 and newLicense true; any other button id
            // gives 1 and false.
            activationType = (buttonId == R.id.actwizard_btnActOnline) ? onlineType : offlineType;
            wizard.newLicense = (buttonId == R.id.actwizard_btnActOnline);
        }
    };

	/**
	 * These are the only two values compared against, and the chosen one is saved as a short under
	 * "iActivationType".
	 */
	public final short onlineType = 0;
	public final short offlineType = 1;

	@Override
	public boolean canGoBack() { return true; }

	@Override
	public void onNext() {	}
}
