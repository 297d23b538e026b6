/*
 * Draws the satellite skyplot using the elevation cutoff angle from the user profile, and lets the
 * user open a profile page to change satellite options. ensureToolbarData reads the cutoff on
 * every call and passes it, together with the sorted satellites, to JViewGpsSkyplot. The sats
 * button starts JDlgUserProfileSinglePage for a result. When the dialog returns RESULT_OK,
 * onActivityResult sends the profile's satellite settings to the GPS instrument.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class GpsBarSkyplotFragment extends GpsToolbarFragment
{
    protected JViewGpsSkyplot skyplotView;
    protected Button satsButton;
    protected GStaticInt cutoffValue;

    public GpsBarSkyplotFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        if (container==null) return null;

        View view = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_skyplot, container,false);
        skyplotView = view.findViewById(R.id.barskyplot_ViewGpsSkyplot);
        satsButton = view.findViewById(R.id.barskyplot_btnsats);
        cutoffValue = view.findViewById(R.id.barskyplot_txtvalCutoff);

        satsButton.setOnClickListener(satsClickListener);

        return view;
    }

    @Override
    public void ensureToolbarData(long gpsData)
    {
        super.ensureToolbarData(gpsData);
        // Before onCreateView has bound the views there is nothing to show.
        if (cutoffValue==null) return;

        // The cutoff is read from the profile on every update, so a value changed in the profile
        // page appears on the next call with no extra wiring.
        double dAngMinElevazione = NativeLibGmw2scom.UserProfile_GetGPSCutOffAngle(NativeLibGmw8flce.GetUserProf());
        cutoffValue.setValue(dAngMinElevazione);
        if (toolbarData != null)

            skyplotView.setSatellites(toolbarData.sortedSatellites, dAngMinElevazione);
    }

    ThrottledClickListener satsClickListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View view)
        {
            Intent intent = new Intent(getActivity(), JDlgUserProfileSinglePage.class);
            // The extra selects which profile page the dialog opens, and the request code lets
            // onActivityResult recognise the reply.
            intent.putExtra("nProfilePage", 13);
            startActivityForResult(intent, PROFILE_REQUEST_CODE);

        }
    };

    static int PROFILE_REQUEST_CODE = 1234;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a confirmed profile change is sent to the instrument; a cancelled dialog or another
        // request code just passes through to super.
        if ( requestCode == PROFILE_REQUEST_CODE && resultCode==Activity.RESULT_OK )
        {
            // invio il comando allo strumento
            long strGps = NativeLibGmw8flce.GetStrumentiGps();
            long profilo = NativeLibGmw8flce.GetUserProf();
            if (strGps != 0)
            {
                // Messages are stopped before the satellite options and the RTK reset flag are
                // applied, and sending resumes last. A zero instrument handle skips all four
                // calls.
                NativeLibGmw4cmsa.CEStrumentiGps_StopMessages(strGps);
                NativeLibGmw4cmsa.CEStrumentiGps_SetOpzSatFromRic(strGps,profilo);
                NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset(strGps, false);
                NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor(strGps);
            }
        }

        super.onActivityResult(requestCode,resultCode,data);
    }
}
