/*
 * Shows one switch that turns compensation on or off and stores it as the profile's tilt
 * correction flag. onCreateView sets the switch from the profile or from the saved
 * "nOpzCompEnabled" value. onSaveInstanceState writes it back under that key, and commitSettings
 * writes 1 or 0 into the profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import lannebex.mercurio.main.R;

/**
 * The fragment working like a page in instrument configuration dialog.
 * It is intended for configuration of instruments featuring compensators.
 */
public class LeicaCompFragment extends ProfileFragmentBase {
    Switch compensationSwitch;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzleica_top05, container, false);

        String pTitle;
        boolean bAddTitle = (getActivity().getClass() == JDlgUserProfileMain.class);
        if (bAddTitle)pTitle = getResources().getString(R.string.ProfileStrum_DlgTitle )+" - ";
        else pTitle = "";
        pTitle += getResources().getString(R.string.OpzLeicaTop_DlgTitle );
        getActivity().setTitle(pTitle);



        compensationSwitch = (Switch) view.findViewById(R.id.opzleicatop_switchComp );
        int compMode;
        if (savedInstanceState == null) {
            // Any positive tilt value, not only 1, shows as on; 0 or a negative value shows as
            // off.
            if(profile.m_stTopog.m_stMotor.m_nTiltCorr > 0) compMode = 1;
            else compMode = 0;
        }
        else compMode = savedInstanceState.getInt("nOpzCompEnabled");

        boolean checked = compMode==1;
        compensationSwitch.setChecked(checked);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int compMode;
        if (compensationSwitch.isChecked()) compMode = 1;
        else compMode = 0;
        outState.putInt("nOpzCompEnabled", compMode);

    }

    @Override
    public void commitSettings(){

        // Only 1 or 0 is written, so a stored value above 1 becomes 1 once the page is committed.
        profile.m_stTopog.m_stMotor.m_nTiltCorr
                = compensationSwitch.isChecked()? 1:0;


    }

}
