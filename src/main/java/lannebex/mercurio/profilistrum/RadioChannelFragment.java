/*
 * Lets the user pick the radio channel stored in m_nRadioChann from a spinner whose positions 0 to
 * 19 stand for channels 1 to 20. The selection comes from the profile on first creation and from
 * the saved position after recreation. commitSettings writes it back as position plus one.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import lannebex.mercurio.main.R;

public class RadioChannelFragment extends ProfileFragmentBase {

    Spinner channelSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzradio_top06, container, false);

        int n = 0;
        String title = "";
        if (getActivity().getClass() == JDlgUserProfileMain.class) {
            title = getResources().getString(R.string.ProfileStrum_DlgTitle)+" - ";
            title += getResources().getString(R.string.OpzRadioTop_DlgTitle);
        }
        else title += getResources().getString(R.string.OpzRadioTop_DlgTitle);
        getActivity().setTitle(title);

        channelSpinner = v.findViewById(R.id.opzradiotop_spnChannel);

        if (savedInstanceState == null) {
            // A stored channel outside 1 to 20 leaves n at 0, so the spinner shows channel 1 and a
            // later commit stores 1. A stored channel 7 gives position 6.
            if (profile.m_stTopog.m_nRadioChann >= 1 &&
                    profile.m_stTopog.m_nRadioChann <= 20)
                n = profile.m_stTopog.m_nRadioChann - 1;
        }
        else
            n = savedInstanceState.getInt("nOpzRadioChannel");
        channelSpinner.setSelection(n);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("nOpzRadioChannel", channelSpinner.getSelectedItemPosition());
    }

    @Override
    public void commitSettings() {
        int n = channelSpinner.getSelectedItemPosition();
        // Inverse of the load mapping, so position 6 is stored as channel 7.
        profile.m_stTopog.m_nRadioChann = n+1;

    }


}
