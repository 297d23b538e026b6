/*
 * Lets the user pick the profile's interface type with a radio group and, only when the GPS mode
 * is nonzero, set two recording check boxes. The interface code maps to radio ids in both
 * directions: 0 to the Standard button and 1001 to the GIS button. onCreateView seeds
 * checkedInterface and the check boxes from the profile or from the saved Bundle, onResume applies
 * checkedInterface to the group and onPause reads it back. commitSettings writes the chosen code
 * and, in nonzero mode, the recording flags.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

public class InterfaceSettingsFragment extends ProfileFragmentBase {

    RadioGroup interfaceGroup;
    CheckBox pcCheck, ricCheck, rtcmCheck;

    /**
     * With -1, RadioGroup.check clears the selection, so no button is checked when m_nTpInterface
     * is neither 0 nor 1001.
     */
    int checkedInterface = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container , savedInstanceState);

        final View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpagetypeinterface_gps16, container, false);

        String title = "";
        if(getActivity().getClass() == JDlgUserProfileMain.class)
            title = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - ";
        title += getResources().getString(R.string.TypeInterface_DlgTitle);
        getActivity().setTitle(title);

        interfaceGroup = (RadioGroup)view.findViewById(R.id.typeinterface_radGroup);
        pcCheck = (CheckBox)view.findViewById(R.id.typeinterface_chkPc);
        ricCheck = (CheckBox)view.findViewById(R.id.typeinterface_chkRic);
        rtcmCheck = (CheckBox)view.findViewById(R.id.typeinterface_chkRtcm);

        if(savedInstanceState == null) {
            if(profile.m_nTpInterface == 0) checkedInterface = R.id.typeinterface_radioStandard;
            if(profile.m_nTpInterface == 1001) checkedInterface = R.id.typeinterface_radioGis;
            // The check boxes are seeded from the profile only here; on recreation they are
            // restored directly from the Bundle, keeping the user's unsaved choices.
            updateCheckBoxes();
        } else {
            checkedInterface = savedInstanceState.getInt("nInterface");
            pcCheck.setChecked(savedInstanceState.getBoolean("bChkRecOnPc"));
            ricCheck.setChecked(savedInstanceState.getBoolean("bChkRecOnRic"));
            rtcmCheck.setChecked(savedInstanceState.getBoolean("bChkRecRtcm"));
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        interfaceGroup.check(checkedInterface);
    }

    @Override
    public void onPause() {
        // Captured here so that onResume can restore the same button after the view is rebuilt.
        checkedInterface = interfaceGroup.getCheckedRadioButtonId();
        super.onPause();
    }

    public void updateCheckBoxes() {
        int nTypeRic =  profile.m_stGps.m_nTypeRic;
        boolean isNRTK = profile.m_stGps.m_nMode != 0;
        NativeLibGmw2scom.eExtDeviceType rs232RtcmComp = profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort.m_eDeviceType;
        // With a nonzero mode the boxes are editable and show the profile's flags; in mode 0 they
        // are disabled and unchecked, matching commitSettings, which ignores them in that mode.
        if (isNRTK) {
            pcCheck.setEnabled(true);
            ricCheck.setEnabled(true);

            pcCheck.setChecked(profile.m_stGps.m_bPpRecPalm);
            ricCheck.setChecked(profile.m_stGps.m_bPpRecRicv);
        } else {
            pcCheck.setEnabled(false);
            ricCheck.setEnabled(false);

            pcCheck.setChecked(false);
            ricCheck.setChecked(false);
        }
        // INVISIBLE hides the RTCM box but keeps its layout space; its checked state is still
        // saved to and restored from the Bundle.
        rtcmCheck.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("nInterface", interfaceGroup.getCheckedRadioButtonId());
        savedInstanceState.putBoolean("bChkRecOnPc", pcCheck.isChecked());
        savedInstanceState.putBoolean("bChkRecOnRic", ricCheck.isChecked());
        savedInstanceState.putBoolean("bChkRecRtcm", rtcmCheck.isChecked());
    }

    @Override
    public void commitSettings() {

        int checkedInt = interfaceGroup.getCheckedRadioButtonId();
        // When no button is checked the id is -1, matching neither branch, so m_nTpInterface keeps
        // its previous value.
        if(checkedInt == R.id.typeinterface_radioStandard)
            profile.m_nTpInterface = 0;
        if(checkedInt == R.id.typeinterface_radioGis)
            profile.m_nTpInterface = 1001;

        // Same mode test as updateCheckBoxes: in mode 0 the recording flags are left as they are,
        // while in any other mode the two boxes are copied and m_bPpRecCorr is always cleared.
        if(profile.m_stGps.m_nMode != 0) {
            profile.m_stGps.m_bPpRecPalm = pcCheck.isChecked();
            profile.m_stGps.m_bPpRecRicv = ricCheck.isChecked();
            profile.m_stGps.m_bPpRecCorr = false;
        }
    }
}
