package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.StructPortParams;
import lannebex.mercurio.wrapper.StructRoverRtk;

import java.util.ArrayList;

/**
 * Controller fragment class for {@link R.layout#lps_fragment_mercurio_profpageopzmsgrtk_gps09}.
 */
public class OpzMsgRtkFragment extends ProfileFragmentBase {
	public Activity activity;
	/**
	 * Combo box widget for type.
	 */
	Spinner typeSpinner;

	/**
	 * Check box widget for SendNmea.
	 */
	CheckBox nmeaCheckBox;

	/**
	 * Combo box widget for mode.
	 */
	Spinner modeSpinner;

	/**
	 * NMEA status of each rover message, by message index.
	 */
	ArrayList<Integer> messageCodes = new ArrayList<Integer>();

	/**
	 * Index of the typeSpinner selected item, used in onItemSelected()
	 * event.
	 */
	int typeIndex = -1;

	/**
	 * <code>true</code>: Include the NMEA setence that identifies position from
	 * a differential position. <code>false</code>: Don't include the NMEA
	 * sentence.
	 */
	boolean sendNmea = false;

	/**
	 * Operating mode.
	 */
	int rtkMode = -1;

	/**
	 * Ambiguity estimation confidence to consider the result good estimation. 
	 */
	int confidence = -1;

	/**
	 * Combo box widget for the ambiguity confidence.
	 */
	Spinner confCalcAmbSpinner;

	/**
	 * Box time edit value.
	 */
	GEditInt timeEdit;

	/**
	 * Maximum time between two successive RTCM correction messages.
	 */
	double maxTimeRtcm = 0;

	/**
	 * Event listener for selection changes in the type spinner.
	 */
	AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {

		/**
		 * Event function called when user clicks on an item in Spinner widget.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View rootView, int index, long id) {

			// updateControls() runs before typeIndex is updated, so inside it typeIndex still
			// holds the previous or loaded index. Swapping these two lines would make it look as
			// if the type never changed, and the NMEA check box would never reset.
			updateControls();
			typeIndex = typeSpinner.getSelectedItemPosition();
		}

		/**
		 * Event function called when no item is clicked.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Method invoked for creating fragment view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Kept so the dialog's Yes handler in canGoBack() can reach the host activity.
		activity = this.getActivity();

		// Inflate the layout for this fragment.
		View rootView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzmsgrtk_gps09, container, false);

		// Set the title string
		String strDlgTitle = getResources().getString(R.string.OpzMsgRtk_DlgTitle);
		// Set the title name for the dialog.
		if (this.getActivity().getClass() == JDlgUserProfileMain.class) {
			// Inside the multi-page profile dialog the page title is prefixed with the profile
			// dialog title.
			strDlgTitle = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + strDlgTitle;
		}
		this.getActivity().setTitle(strDlgTitle);

		typeSpinner = (Spinner) rootView.findViewById(R.id.opzmsgrtk_cmbType);
		nmeaCheckBox = (CheckBox) rootView.findViewById(R.id.opzmsgrtk_chkNmea);
		modeSpinner = (Spinner) rootView.findViewById(R.id.opzmsgrtk_cmbMode);
		confCalcAmbSpinner = (Spinner) rootView.findViewById(R.id.opzmsgrtk_cmbConfCalcAmb);
		timeEdit = (GEditInt) rootView.findViewById(R.id.opzmsgrtk_edtTime);

		// Create an ArrayAdapter using the string array and a default
		// spinner layout
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(rootView.getContext(),
				android.R.layout.simple_spinner_item);

		// store the messages for rover
		int messages = NativeLibGmw2scom.MessageRtk_GetNuMessageRover();
		// messageCodes and typeAdapter are filled in the same loop, so list position N in both
		// refers to rover message N. updateControls() relies on that.
		for (int index = 0; index < messages; index++) {
			int nMsgCode = NativeLibGmw2scom.MessageRtk_GetStatusMessageNmea(index);
			String strMsgName = NativeLibGmw2scom.MessageRtk_GetNomeMessageRover(index);

			this.messageCodes.add(nMsgCode);

			typeAdapter.add(strMsgName);
		}

		// Specify the layout to use when the list of choices appears.
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner.
		this.typeSpinner.setAdapter(typeAdapter);

		// Create an ArrayAdapter using the string array and a default
		// spinner layout
		ArrayAdapter<CharSequence> modeAdapter = ArrayAdapter.createFromResource(rootView.getContext(),
				R.array.OpzMsgRtk_SpinMode, android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears.
		modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner.
		this.modeSpinner.setAdapter(modeAdapter);

		// Create an ArrayAdapter using the string array and a default
		// spinner layout
		ArrayAdapter<CharSequence> confAmbAdapter = ArrayAdapter.createFromResource(rootView.getContext(),
				R.array.OpzMsgRtk_SpinConCalcfAmb, android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears.
		confAmbAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Apply the adapter to the spinner.
		this.confCalcAmbSpinner.setAdapter(confAmbAdapter);

		// should we get the parameters from settings or from the saved
		// state
		if (savedInstanceState == null) {
			StructPortParams stInPortParams =
					profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort;

			// The profile stores a message code, not a list position. It is mapped to a position
			// here and back to a code in commitSettings().
			this.typeIndex = NativeLibGmw2scom.MessageRtk_GetIndiceFromCodeRover(stInPortParams.m_nMSGType);
			// Mode and confidence are stored as plain spinner positions, so the order of
			// OpzMsgRtk_SpinMode and OpzMsgRtk_SpinConCalcfAmb defines their meaning.
			this.rtkMode = stInPortParams.m_nRTKMode;
			this.sendNmea = profile.m_stGps.m_stRover.m_stRoverRTK.m_bSendMsgNemea;
			this.confidence = stInPortParams.m_nConfidence;
			
			this.maxTimeRtcm = stInPortParams.m_nMaxTimeRTCM;
		} else {
			// These keys must match those written in onSaveInstanceState().
			this.typeIndex = savedInstanceState.getInt("nTipoMsg");
			this.sendNmea = savedInstanceState.getBoolean("bInvioNmea");
			this.rtkMode = savedInstanceState.getInt("nModo");
			this.confidence = savedInstanceState.getInt("nConfAmb");
			this.maxTimeRtcm = savedInstanceState.getDouble("dTimeRtcm");
		}
		// The listener is attached only after the state is loaded. The selections made in
		// onResume() then trigger updateControls() with typeIndex already set.
		this.typeSpinner.setOnItemSelectedListener(this.typeSelectedListener);
		
		
		return rootView;
	}

	/**
	 * Call to update the display
	 */
	@Override
	public void onResume() {

		super.onResume();
		// onResume() pushes the loaded or restored state into the widgets. The type selection
		// fires typeSelectedListener, which enables or disables the other fields.
		this.typeSpinner.setSelection(typeIndex);
		this.nmeaCheckBox.setChecked(sendNmea);
		this.modeSpinner.setSelection(this.rtkMode);
		this.confCalcAmbSpinner.setSelection(this.confidence);
		this.timeEdit.setValue(this.maxTimeRtcm);
	}

	/**
	 * Keeps the values shown, so onResume puts them back.
	 */
	@Override
	public void onPause() {

		this.sendNmea = this.nmeaCheckBox.isChecked();
		this.rtkMode = this.modeSpinner.getSelectedItemPosition();
		this.confidence = this.confCalcAmbSpinner.getSelectedItemPosition();
		this.maxTimeRtcm = this.timeEdit.getValue();
		super.onPause();
	}

	/**
	 * Update the nmea check box, mode, confidence and time edit box fields on
	 * dropdown box for type.
	 */
	public void updateControls() {

		// check if values are set
		if (typeIndex < 0) {
			// typeIndex is still -1 until a state has been loaded, so there is no selection to
			// evaluate yet.
			return;
		}
		// get the NMEA status of the selected message
		int index = typeSpinner.getSelectedItemPosition();
		// NMEA status of the selected message. It is valid because messageCodes is parallel to the
		// spinner items.
		int msgType = messageCodes.get(index);
		boolean sendNmea = false;
		boolean enableField = false;
		boolean enableTime = false;

		// the NMEA status decides whether the nmea check box is enabled and
		// which value it takes by default
		switch (msgType) {
		// Status 0: NMEA is never sent, so the box is locked and defaults to unchecked.
		case 0: {
			this.nmeaCheckBox.setEnabled(false);
			sendNmea = false;
			break;
		}
		// Status 1: NMEA is always sent, so the box is locked and defaults to checked.
		case 1: {
			this.nmeaCheckBox.setEnabled(false);
			sendNmea = true;
			break;
		}
		// Status 2: NMEA is optional, so the user may toggle it; it defaults to unchecked.
		case 2: {
			this.nmeaCheckBox.setEnabled(true);
			sendNmea = false;
			break;
		}
		// Any other status leaves the box's enabled state as it was and defaults it to unchecked.
		default:
			break;
		}

		// if the saved type does not match the type
		// then check the nmeaCheckBox to reflect the nmea value
		if (this.typeIndex != index) {
			// The default is applied only when the user picks a different type. On the first pass
			// after loading, the indices match, so the stored check state survives.
			this.nmeaCheckBox.setChecked(sendNmea);
		}

		// Get user selected message
		int messageCode = NativeLibGmw2scom.MessageRtk_GetMessageCodeRover(index);

		// Message 1002 enables only the max RTCM time. The listed codes enable only mode and
		// confidence. Any other code disables all three.
		switch (messageCode) {
		case 1002:
			enableTime = true;
			break;

		case 1000:
		case 1001:
		case 1004:
		case 2001:
		case 2002:
		case 2003:
		case 2004:
		case 2005:
		case 2006:
		case 2007:
		case 2008:
		case 2009:
		case 2010:
		case 2011:
		case 2012:
		case 2101:
		case 2201:
		case 2202:
		case 2203:
			enableField = true;
			break;

		default:
			break;
		}

		// Disabled widgets keep their values, and commitSettings() still writes them.
		this.modeSpinner.setEnabled(enableField);
		this.confCalcAmbSpinner.setEnabled(enableField);
		this.timeEdit.setEnabled(enableTime);
	}

	/**
	 * Saves the current selections of the fragment.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// Save the user selected message
		savedInstanceState.putInt("nTipoMsg", this.typeSpinner.getSelectedItemPosition());

		// Save the Nmea check box value
		savedInstanceState.putBoolean("bInvioNmea", this.nmeaCheckBox.isChecked());

		// Save the mode
		savedInstanceState.putInt("nModo", this.modeSpinner.getSelectedItemPosition());

		// Save the confidence
		savedInstanceState.putInt("nConfAmb", this.confCalcAmbSpinner.getSelectedItemPosition());

		// Save the Time Edit value
		savedInstanceState.putDouble("dTimeRtcm", this.timeEdit.getValue());
	}

	/**
	 * Function to check if the page can be left. The Time edit box value must
	 * be valid, and without NMEA sentences a GPRS/GSM input device needs the
	 * user's confirmation.
	 * 
	 * @return <code>true</code> The page can be left.
	 * @return <code>false</code> The page cannot be left now. 
	 */
	@Override
	public boolean canGoBack() {

		// Get the error message for the Time value
		String strErrorMsg = getResources().getString(R.string.ToastMsgMaxTimeValMiss);

		// check the Time edit value is within the range
		boolean isTimeValid = this.timeEdit.checkValid(strErrorMsg);

		// if the time value is not valid the go back to the timer edit text
		// box
		if (!isTimeValid) {
			// The page stays open while the time value is invalid.
			return false;
		}

		// check if nmea check box is checked
		if (!this.nmeaCheckBox.isChecked()) {
			// Read through the native profile handle, not through profile.
			NativeLibGmw2scom.eExtDeviceType eDeviceType =
					NativeLibGmw2scom.eExtDeviceType.ValtoEnum(NativeLibGmw2scom
							.UserProfile_GetRoverRTKInPortDeviceType(this.profileHandle));

			// get the type of device
			switch (eDeviceType) {
			case eDispGprsCel:
			case eDispGprsPalm:
			case eDispGprsGsmRicI:
			case eDispGprsGsmRicE: {
				// create alert dialog box
				AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this.getView().getContext());

				// set title name
				confirmDialog.setTitle(R.string.app_name);

				// set message to display in alert dialog box
				confirmDialog.setMessage(getResources().getString(R.string.ToastMsgNoNmeaMessage) + "\n\n"
						+ getResources().getString(R.string.ToastMsgDoYouWantCont));

				// set alert icon
				confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);

				// do not set any cancelable option
				confirmDialog.setCancelable(false);

				// create Yes button to continue
				confirmDialog.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener() {

					// clicked on button Yes then continue on the owning
					// activity
					public void onClick(DialogInterface dialog, int arg1) {

						// Leaving the page happens here, not through canGoBack()'s return value.
						// The host must be JDlgUserProfileMain or JDlgUserProfileSinglePage, or
						// the cast fails.
						if (activity.getClass() == JDlgUserProfileMain.class) {
							((JDlgUserProfileMain) activity).commitAndAdvance();
						} else {
							((JDlgUserProfileSinglePage) activity).commitAndFinish();
						}

						dialog.dismiss();
					}
				});

				// negative button and its onClick() method definition
				confirmDialog.setNegativeButton(R.string.MsgResNo, new DialogInterface.OnClickListener() {

					// "No" only closes the dialog, so the user stays on this page.
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});

				// show the alert dialog box
				confirmDialog.show();

				// wait for the user's answer
				return false;
			}
			default:
				break;
			}
		}

		// Reached when NMEA is sent or the input device is not a GPRS/GSM type.
		return true;
	}

	/**
	 * Function to commit the changes to the profile
	 */
	@Override
	public void commitSettings() {
		// write the changes to the profile
		StructRoverRtk stRoverRTK = profile.m_stGps.m_stRover.m_stRoverRTK;

		// Get the message type of the user selected message from typeSpinner
		stRoverRTK.m_stRTKInPort.m_nMSGType =
				NativeLibGmw2scom.MessageRtk_GetMessageCodeRover(this.typeSpinner.getSelectedItemPosition());

		// Get the value of nmea check box
		stRoverRTK.m_bSendMsgNemea = this.nmeaCheckBox.isChecked();

		// Get the modeSpinner selected index
		stRoverRTK.m_stRTKInPort.m_nRTKMode = this.modeSpinner.getSelectedItemPosition();

		// Get the confidence
		stRoverRTK.m_stRTKInPort.m_nConfidence = this.confCalcAmbSpinner.getSelectedItemPosition();

		// Get the Time value
		stRoverRTK.m_stRTKInPort.m_nMaxTimeRTCM = this.timeEdit.getValue();
	}
}
