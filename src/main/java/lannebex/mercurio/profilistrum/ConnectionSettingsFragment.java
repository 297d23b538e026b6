/*
 * Edits the IP address and port held in the profile's rover RTK settings through two edit widgets.
 * onCreateView loads the starting values from the profile on first creation or from the saved
 * Bundle afterwards, onResume pushes them into the widgets, and onPause reads them back, so
 * ipAddress and port carry the values while the view is rebuilt. canGoBack keeps the user on the
 * page while either field is empty, and commitSettings writes the widget contents straight to the
 * profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;

public class ConnectionSettingsFragment extends ProfileFragmentBase {

    GEditTxt ipEdit;
    GEditInt portEdit;

    String ipAddress = "";
    /**
     * Kept as a double because the port widget's setValue and getValue and the Bundle entry all
     * use doubles; commitSettings narrows it back to int.
     */
    double port = 0x7fffffff;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container , savedInstanceState);

        final View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageconnstazfix_gps17, container, false);

        String title = "";
        if(getActivity().getClass() == JDlgUserProfileMain.class)
            title = getResources().getString(R.string.ProfileStrum_DlgTitle) + " - ";
        title += getResources().getString(R.string.ConnStazFix_DlgTitle);
        getActivity().setTitle(title);

        ipEdit = (GEditTxt)view.findViewById(R.id.connstazfix_edtIp);
        portEdit = (GEditInt)view.findViewById(R.id.connstazfix_edtPorta);

        // A null Bundle means a first creation, so values come from the profile; otherwise they
        // come from what onSaveInstanceState stored, which keeps edits not yet committed.
        if(savedInstanceState == null) {
            ipAddress = profile.m_stGps.m_stRover.m_stRoverRTK.m_sSnStIndIp;
            port = profile.m_stGps.m_stRover.m_stRoverRTK.m_nSnStPorta;
        } else {
            ipAddress = savedInstanceState.getString("sIndirizzoIp");
            port = savedInstanceState.getDouble("dPorta");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ipEdit.setText(ipAddress);
        portEdit.setValue(port);
    }

    @Override
    public void onPause() {
        super.onPause();

        ipAddress = ipEdit.getText().toString();
        port = portEdit.getValue();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putString("sIndirizzoIp", ipEdit.getText().toString());
        savedInstanceState.putDouble("dPorta", portEdit.getValue());
    }

    @Override
    public boolean canGoBack() {
        String text = getResources().getString(R.string.AlertMsgIpPortaEmpty);
        // Both checks share one message; the && short-circuits, so the port is checked only once
        // the IP field has passed.
        return ipEdit.checkNotEmpty(text) && portEdit.checkNotEmpty(text);
    }

    @Override
    public void commitSettings() {

        profile.m_stGps.m_stRover.m_stRoverRTK.m_sSnStIndIp = ipEdit.getText().toString();
        // The cast drops any fractional part of the widget's double value, so for example 2101.0
        // is stored as 2101.
        profile.m_stGps.m_stRover.m_stRoverRTK.m_nSnStPorta = (int)portEdit.getValue();
    }
}
