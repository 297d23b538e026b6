/*
 * Shows a window of the host dialog's sorted satellite list in a signal view, with Prev and Next
 * buttons stepping through overlapping pages. m_iCurrRow is shared by the click listener and by
 * updateDlgData. The listener only moves the row and sets the button states. updateDlgData clamps
 * the row to the current satellite count and passes the start/stop slice to the view, so after a
 * click the visible slice changes only on the next updateDlgData call.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;

/**
 * TAB  Signal
 */
public class JFragGpsTbarSignalPage extends JFragmentGpsTbarBase {
   protected JViewGpsSignal m_ViewSignal;
   protected int  m_iCurrRow = 0;           // pagina corrente
   /**
    * Pages overlap: each row step moves 9 satellites while a page shows 18, so consecutive pages
    * share half their entries.
    */
   protected int  m_nSatShift = 9;          // offset di riga tra una pagina e l'altra
   protected int  m_nSatInPage = 18;        // numero di satelliti visualizzati in una pagina

   protected Button m_BtnPrev, m_BtnNext;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View      l_RetView;

      // With no container nothing is inflated, and the view and button fields stay unset.
      if (container == null)
         l_RetView = null;
      else
      {             // Inflate the layout for this fragment
         l_RetView = inflater.inflate( R.layout.lgb_fragment_mercurio_gpsbar_signal, container, false );
         m_ViewSignal = (JViewGpsSignal)l_RetView.findViewById( R.id.barsignal_viewcontainer );
         m_BtnPrev = (Button)l_RetView.findViewById( R.id.barsignal_btnPrev );
         m_BtnNext = (Button)l_RetView.findViewById( R.id.barsignal_btnNext );

         m_BtnPrev.setOnClickListener( BtnPrevNextClickListener );
         m_BtnNext.setOnClickListener( BtnPrevNextClickListener );

         // A new view always starts on the first page, so Prev starts disabled; Next depends on
         // whether the list already exceeds one page.
         m_BtnPrev.setEnabled( false );
         if (m_MainDlg != null)
           m_BtnNext.setEnabled( m_MainDlg.sortedSatellites.size() > m_nSatInPage );
         else
           m_BtnNext.setEnabled( false );
      }
      return l_RetView;
   }

   @Override
   public void updateDlgData(long aGpsData) {
      super.updateDlgData( aGpsData );

      if (m_MainDlg != null)
      {
       int      l_iCount, l_nRem, l_iStart =0, l_iStop;
       int      l_iNoSats = m_MainDlg.sortedSatellites.size();

         // A list that fits in one page resets paging to the first row.
         if (l_iNoSats <=  m_nSatInPage)
         {
            m_BtnPrev.setEnabled( false );
            m_BtnNext.setEnabled( false );
            m_iCurrRow = 0;
         }
         else
         {
            // l_iCount ends as the highest valid row index, the first row whose page reaches the
            // end of the list. With 30 satellites: (30-18)/9+1 = 2 with remainder 3, so rows 0..2
            // are valid and row 2 shows 18..30 after clamping. With 27: (27-18)/9+1 = 2 with
            // remainder 0, so it drops to 1 and row 1 shows exactly 9..27.
            l_iCount = (l_iNoSats - m_nSatInPage) / m_nSatShift + 1;
            l_nRem = (l_iNoSats-m_nSatInPage) % m_nSatShift;

            if (l_nRem == 0) l_iCount--;


            // If the list shrank since the last update, the row is pulled back to the last valid
            // row, which turns Next off and Prev on.
            if (m_iCurrRow > l_iCount)
            {
               m_iCurrRow = l_iCount;
               m_BtnPrev.setEnabled( true );
               m_BtnNext.setEnabled( false );
            }
            else
            {
               m_BtnPrev.setEnabled( m_iCurrRow > 0 );
               m_BtnNext.setEnabled( m_iCurrRow < l_iCount );
            }
         }

         l_iStart = 0;
         l_iStop = l_iNoSats;
         if (l_iNoSats > m_nSatInPage)
         {
           // Example with 30 satellites: row 2 gives start 18 and stop 36, and stop is then
           // clamped to 30.
           l_iStart = m_iCurrRow * m_nSatShift;
           l_iStop  = l_iStart + m_nSatInPage;
           if (l_iStop > l_iNoSats) l_iStop = l_iNoSats;
         }


         m_ViewSignal.setSatellites( m_MainDlg.sortedSatellites, l_iStart, l_iStop );
      }
   }

   // gestisco pulsanti prev e next
   OnSingleClickListener  BtnPrevNextClickListener = new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v)
      {
         if (JFragGpsTbarSignalPage.this.m_MainDlg != null)
         {
            if (v.getId() == R.id.barsignal_btnPrev)
            {
               // The lower bound of the row relies on Prev being disabled at row 0, which both
               // this handler and updateDlgData ensure.
               JFragGpsTbarSignalPage.this.m_iCurrRow--;
               JFragGpsTbarSignalPage.this.m_BtnPrev.setEnabled( m_iCurrRow > 0 );
               JFragGpsTbarSignalPage.this.m_BtnNext.setEnabled( true );
            }
            else if ( v.getId() == R.id.barsignal_btnNext)
            {
               JFragGpsTbarSignalPage.this.m_iCurrRow++;
                // Recomputes the last valid row with the same formula as updateDlgData, so Next
                // turns off once the new row reaches it.
                int l_iNoRows = (JFragGpsTbarSignalPage.this.m_MainDlg.sortedSatellites.size() - JFragGpsTbarSignalPage.this.m_nSatInPage)/JFragGpsTbarSignalPage.this.m_nSatShift + 1,
                    l_nRem =    (JFragGpsTbarSignalPage.this.m_MainDlg.sortedSatellites.size() - JFragGpsTbarSignalPage.this.m_nSatInPage) % JFragGpsTbarSignalPage.this.m_nSatShift;
                if (l_nRem == 0) l_iNoRows--;

                JFragGpsTbarSignalPage.this.m_BtnPrev.setEnabled( true );
                JFragGpsTbarSignalPage.this.m_BtnNext.setEnabled( l_iNoRows > JFragGpsTbarSignalPage.this.m_iCurrRow );
            }
         }
         else
         {
            // disabilito tutto
            JFragGpsTbarSignalPage.this.m_BtnPrev.setEnabled( false );
            JFragGpsTbarSignalPage.this.m_BtnNext.setEnabled( false );
         }
      }

   };
}
