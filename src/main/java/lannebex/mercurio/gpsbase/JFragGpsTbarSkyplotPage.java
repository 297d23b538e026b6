/*
 * Draws a skyplot of the host dialog's sorted satellites together with the elevation cutoff angle,
 * which it reads from the native user profile on each updateDlgData call. The satellites button
 * opens the user profile dialog on one of its pages. When that dialog returns OK, the native GPS
 * instrument, if one exists, is reconfigured from the updated profile.
 */
package lannebex.mercurio.gpsbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.profilistrum.JDlgUserProfileSinglePage;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

/**
 * TAB Skyplot
 */
public class JFragGpsTbarSkyplotPage extends JFragmentGpsTbarBase {
   protected JViewGpsSkyplot  m_ViewSkyplot;
   protected Button           m_BtnSats;
   protected TextView         m_TxtCutoff;

   /**
    * Request code that onActivityResult matches to recognise the return from the profile dialog.
    */
   static int REQUEST_SATS_DLG = 1234;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View      l_RetView;

      // With no container nothing is inflated, and the view fields are left unset.
      if (container == null)
         l_RetView = null;
      else
      {
         l_RetView = inflater.inflate(R.layout.lgb_fragment_mercurio_gpsbar_skyplot, container, false);

         m_ViewSkyplot = (JViewGpsSkyplot) l_RetView.findViewById(R.id.barskyplot_ViewGpsSkyplot);
         m_BtnSats = (Button) l_RetView.findViewById(R.id.barskyplot_btnsats);
         m_TxtCutoff = (TextView) l_RetView.findViewById(R.id.barskyplot_txtvalCutoff);

         m_BtnSats.setOnClickListener( OnSatsClickListener );
      }
      return l_RetView;
   }


   @Override
   public void updateDlgData(long aGpsData) {
      super.updateDlgData( aGpsData );

      long                      l_pUserProfile = NativeLibGmw8flce.GetUserProf();
      double                    l_dCutoff = NativeLibGmw2scom.UserProfile_GetGPSCutOffAngle( l_pUserProfile );
      // The cutoff is shown with no decimals in Locale.US, so 12.6 becomes "13"; the skyplot gets
      // the unrounded value.
      final String   l_sCutoff = String.format(Locale.US, "%.0f", l_dCutoff );

      // The cutoff label updates even without a main dialog; only the satellite plot needs one.
      m_TxtCutoff.setText( l_sCutoff );
      if (m_MainDlg != null)
         m_ViewSkyplot.setSatellites( m_MainDlg.sortedSatellites, l_dCutoff );
   }


   OnSingleClickListener OnSatsClickListener = new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v)
      {
       Intent         l_UserProfileSinglePageIntent =
    		   new Intent( JFragGpsTbarSkyplotPage.this.getActivity(), JDlgUserProfileSinglePage.class );
       l_UserProfileSinglePageIntent.putExtra( "nProfilePage", 13 );     // Tab satelliti

          // Started from the fragment, so the result comes back to this fragment's
          // onActivityResult.
          startActivityForResult( l_UserProfileSinglePageIntent, REQUEST_SATS_DLG);                 // Return della lista dei satelliti modificata
      }


   };

@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_SATS_DLG && resultCode == Activity.RESULT_OK)
        {    // alterato il profilo gps, messaggio al ricevitore per modificare la ricerca satelliti
            long       l_pStrumGps  = NativeLibGmw8flce.GetStrumentiGps();
            long       l_pUserProfile = NativeLibGmw8flce.GetUserProf();
        
            // A zero handle means no GPS instrument exists, and the changed profile is not sent
            // anywhere from here.
            if (l_pStrumGps != 0)
            {  // existe um ricevente GPS
               // Message output is stopped first. The satellite options are then copied from the
               // profile, RTK reset is set to false, and messages are sent again.
               NativeLibGmw4cmsa.CEStrumentiGps_StopMessages( l_pStrumGps );
               NativeLibGmw4cmsa.CEStrumentiGps_SetOpzSatFromRic( l_pStrumGps, l_pUserProfile );
               NativeLibGmw4cmsa.CEStrumentiGps_SetRtkReset( l_pStrumGps, false );
               NativeLibGmw4cmsa.CEStrumentiGps_SendMessageEmNor( l_pStrumGps );
            }            
        }
        // The base class receives every result, whether or not it matched here.
        super.onActivityResult(requestCode, resultCode, data);
    }




}
