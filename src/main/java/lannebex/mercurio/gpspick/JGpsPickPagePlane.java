/*
 * Shows the measured height, the planned height and their difference for the point the main dialog
 * reports as measured, read through the native plane-calculation accessors on each updateDlgData
 * while the page is not paused. The difference is computed here and falls back to the
 * missing-value marker when either height is out of limits.
 */
package lannebex.mercurio.gpspick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JGpsPickPagePlane extends JGpsPickPageBase
{
   private TextView m_TxtQuoMeas;
   private TextView m_TxtQuoPlan;
   private TextView m_TxtQuoDiff;
   
   //override gestione della formazione dei vari widget
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      //faccio handle base
      super.onCreateView(inflater, container, savedInstanceState);
      // Inflate the layout for this fragment
      View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpageplane, container, false);
      // recupero riferimenti a elementi
      m_TxtQuoMeas = (TextView) l_RetView.findViewById(R.id.gpspickplane_lblQuoMeasValue);
      m_TxtQuoPlan = (TextView) l_RetView.findViewById(R.id.gpspickplane_lblQuoPlanValue);
      m_TxtQuoDiff = (TextView) l_RetView.findViewById(R.id.gpspickplane_lblQuoDiffValue);
      
      return l_RetView;
   }
   
   //gestione della formazione dei vari widget
   @Override
   public void updateDlgData()
   {
      if (!m_bFragPaused)
      {
         long l_pCalcPlanePick = m_MainDlg.getMeasuredPoint();
         double l_dQuoMis;
         double l_dQuoPla;
         double l_dDiffQuo;
         l_dQuoMis = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoMis(l_pCalcPlanePick);
         // If either height fails isWithinLimit, the difference also gets the 1.7E200 marker, so
         // formatDouble receives the marker for it too. Example: measured 100.250 and planned
         // 100.000 give −0.250, which is negative when the measured height is above the planned
         // one.
         l_dQuoPla = NativeLibGmw4uclc.CalcPlanePiccBase_GetQuoPlan(l_pCalcPlanePick);

         //reazione a valori mancanti (1.7E200 = valore mancante)
         if ( (NativeLibMercurio.isWithinLimit(l_dQuoMis)) && (NativeLibMercurio.isWithinLimit(l_dQuoPla)) )
            l_dDiffQuo = l_dQuoPla - l_dQuoMis;
         else
            l_dDiffQuo = 1.7E200;

         m_TxtQuoMeas.setText(NativeLibMercurio.formatDouble(l_dQuoMis, 0, 3));
         m_TxtQuoPlan.setText(NativeLibMercurio.formatDouble(l_dQuoPla, 0, 3));
         m_TxtQuoDiff.setText(NativeLibMercurio.formatDouble(l_dDiffQuo, 0, 3));

         //update base
         super.updateDlgData();
      }
   }
}
