/*
 * Edits the profile's message type for m_nTypeMsgDgps, the send-NMEA flag and the VTG flag, and
 * derives the RTK input device type and NTRIP use from the chosen type. The spinner position is
 * stored as the type itself, so positions 0, 1 and 2 map directly to profile values. Each
 * selection calls updateSendNmeaState, which enables the send-NMEA box only for position 2 and
 * clears it otherwise. selectedType and the two booleans carry state between onCreateView,
 * onResume and onPause, the Bundle carries it across recreation, and commitSettings reads the
 * widgets directly.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

public class NmeaSettingsFragment extends ProfileFragmentBase {

    Spinner typeSpinner;
    CheckBox sendNmeaCheck, messVtgCheck;

    int selectedType = -1;
    boolean messVtgEnabled = false, sendNmeaEnabled = false;

    /**
     * Runs on every spinner selection change, including those made by setSelection, so the
     * send-NMEA box follows the type.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            updateSendNmeaState();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container , savedInstanceState);

        final View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopznmea_gps15, container, false);

        String title = "";
        if(getActivity().getClass() == JDlgUserProfileMain.class)
            title = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - ";
        title += getResources().getString(R.string.OpzNmea_DlgTitle);
        getActivity().setTitle(title);

        typeSpinner = (Spinner)view.findViewById(R.id.opznmea_cmbType);
        sendNmeaCheck = (CheckBox)view.findViewById(R.id.opznmea_chkSendNmea);
        messVtgCheck = (CheckBox)view.findViewById(R.id.opznmea_chkMessVtg);

        if(savedInstanceState == null) {
            selectedType = profile.m_stGps.m_stNmea.m_nTypeMsgDgps;
            sendNmeaEnabled = profile.m_stGps.m_stRover.m_stRoverRTK.m_bSendMsgNemea;
            messVtgEnabled = profile.m_stGps.m_stNmea.m_bActiveVTG;
        } else
        {
            selectedType = savedInstanceState.getInt("nTypeSel");
            sendNmeaEnabled = savedInstanceState.getBoolean("bSendNmea");
            messVtgEnabled = savedInstanceState.getBoolean("bMessVtg");
        }

        // now setup listeners
        typeSpinner.setOnItemSelectedListener(itemSelectedListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection is applied here rather than in onCreateView; if the restored type is not
        // 2, the listener will disable and uncheck the send-NMEA box set on the next line.
        typeSpinner.setSelection(selectedType);
        sendNmeaCheck.setChecked(sendNmeaEnabled);
        messVtgCheck.setChecked(messVtgEnabled);
    }

    @Override
    public void onPause() {
        sendNmeaEnabled = sendNmeaCheck.isChecked();
        messVtgEnabled = messVtgCheck.isChecked();
        super.onPause();
    }

    public void updateSendNmeaState() {
        // Refreshing selectedType here is why onPause does not read the spinner itself.
        selectedType = typeSpinner.getSelectedItemPosition();
        // Position 2 is the type that commitSettings maps to eDispGprsCel with NTRIP on, and only
        // then may the send-NMEA box be ticked.
        if(selectedType == 2) {
            sendNmeaCheck.setEnabled(true);
        } else {
            sendNmeaCheck.setChecked(false);
            sendNmeaCheck.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here must match those read in onCreateView.
        savedInstanceState.putInt("nTypeSel", typeSpinner.getSelectedItemPosition());
        savedInstanceState.putBoolean("bSendNmea", sendNmeaCheck.isChecked());
        savedInstanceState.putBoolean("bMessVtg", messVtgCheck.isChecked());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void commitSettings() {
        selectedType = typeSpinner.getSelectedItemPosition();

        profile.m_stGps.m_stNmea.m_nTypeMsgDgps = selectedType;
        profile.m_stGps.m_stRover.m_stRoverRTK.m_bSendMsgNemea = sendNmeaCheck.isChecked();
        profile.m_stGps.m_stNmea.m_bActiveVTG = messVtgCheck.isChecked();
        // NTRIP is turned on exactly when position 2 is chosen and off for every other position.
        profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = (selectedType == 2);
        // A position outside 0 to 2, such as -1 when nothing is selected, leaves the device type
        // unchanged.
        switch (selectedType) {
            case 0:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt;
                break;
            case 1:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispEgnos;
                break;
            case 2:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispGprsCel;
                break;
        }
    }
}
