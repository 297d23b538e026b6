/*
 * Guides the user toward the point being staked out by showing the horizontal and vertical offsets
 * from the current GPS position, and switches between a close-range view and a radar of the
 * selected points. Each updateDlgData call reads the offsets from the native acquisition object
 * and can rotate them by the last compass azimuth. It then picks red, yellow or green arrows from
 * the tolerance state and feeds either the near view or the radar, depending on the horizontal
 * distance. The azimuth arrives through onCompassChanged only between onResume and onPause, and is
 * kept in a field shared by the rotation, the radar drawing and the near view. The orientation
 * switch, the max-distance seek bar and taps on radar markers change this shared state, or the
 * chosen point, between updates.
 */
package lannebex.mercurio.gpspick;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.ar.ArController2;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.libcommonbase.JCalcRadarPntPos;
import lannebex.mercurio.libcommonbase.JViewPickNear;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

//***************************************************************************
//classe gestore Pagina singola
//***************************************************************************
public class JGpsPickPageNearPnt extends JGpsPickPageBase implements BubbleSensorListener
{
   //parametri
   private static final int RADAR_VIEWANGLE = 50;
   /**
    * Radar ranges selectable with the seek bar, indexed by its progress from 0 to 7; the ini file
    * stores the index, not the distance.
    */
   private static final int [] RADAR_MAXDISTLIST = {9, 12, 15, 24, 30, 45, 60, 90};

   //oggetti videata
   private TextView m_BtnUpDown;
   private TextView m_BtnLeftRight;
   private TextView m_BtnDistOr;
   private TextView m_BtnDistVr;
   /**
    * The near view and the radar take turns on screen: once updateDlgData switches views, only the
    * one matching the current distance stays visible.
    */
   private JViewPickNear m_ViewNear;
   private JViewRadar m_ViewRadar;
   private Switch m_swtOri;
   private SeekBar m_barMaxDist;
   private TextView m_txtMaxDist;
   //Drawable per frecce
   private Drawable m_RLArrow;
   private Drawable m_YLArrow;
   private Drawable m_GLArrow;
   private Drawable m_RRArrow;
   private Drawable m_YRArrow;
   private Drawable m_GRArrow;
   private Drawable m_RUArrow;
   private Drawable m_YUArrow;
   private Drawable m_GUArrow;
   private Drawable m_RDArrow;
   private Drawable m_YDArrow;
   private Drawable m_GDArrow;
   private Drawable m_RDiArrow;
   private Drawable m_YDiArrow;
   private Drawable m_GDiArrow;
   /**
    * Shown on the vertical-distance button whatever the tolerance state, unlike the coloured
    * arrows.
    */
   private Drawable m_DrawQuota;
   //sensori
   private OrientationTracker m_rSensorListener = null;
   //dati
   private double m_dNearDist = NativeLibGdk1io.GetDoubleValueFromIni("AR", "NearDist", 2.0);    //distanza oltre la quale cambia vista
   /**
    * Last compass reading, passed to Math.cos and Math.sin and so used as radians; it stays 0
    * until the first compass callback.
    */
   private double m_dAzimuth = 0;
   /**
    * When false, offsets and radar points are drawn north-up with no rotation by the azimuth.
    */
   private boolean m_bCompass = true;   //se prende dati dalla bussola
   
   //override gestione della formazione dei vari widget
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      //faccio handle base
      super.onCreateView(inflater, container, savedInstanceState);
      
      // Inflate the layout for this fragment
      View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagenear, container, false);
      // recupero riferimenti a elementi
      m_BtnUpDown = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnUpDown);
      m_BtnLeftRight = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnLeftRight);
      m_BtnDistOr = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnDistOr);
      m_BtnDistVr = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnDistVr);
      m_ViewNear = (JViewPickNear) l_RetView.findViewById(R.id.gpspicknear_viewNear);
      m_ViewRadar = (JViewRadar) l_RetView.findViewById(R.id.gpspicknear_viewRadar);
      m_swtOri = (Switch) l_RetView.findViewById(R.id.gpspicknear_swtOri);
      m_barMaxDist = (SeekBar)l_RetView.findViewById (R.id.gpsar_barMaxDist);
      m_txtMaxDist = (TextView)l_RetView.findViewById (R.id.gpsar_txtMaxDist);

      m_swtOri.setOnCheckedChangeListener(OriCheckedChangeListener);

      m_barMaxDist.setOnSeekBarChangeListener(MaxDistSeekBarChangeListener);

      //inizializzazione
      m_bCompass = m_swtOri.isChecked();
      m_swtOri.setTextOn(getResources().getString(R.string.pickgpsnear_oriCompass));
      m_swtOri.setTextOff(getResources().getString(R.string.pickgpsnear_oriNorth));
            
      //inizializzazione frecce
      m_RLArrow = getResources().getDrawable(R.drawable.lgp_pickredleft);
      m_YLArrow = getResources().getDrawable(R.drawable.lgp_pickyellowleft);
      m_GLArrow = getResources().getDrawable(R.drawable.lgp_pickgreenleft);
      m_RRArrow = getResources().getDrawable(R.drawable.lgp_pickredright);
      m_YRArrow = getResources().getDrawable(R.drawable.lgp_pickyellowright);
      m_GRArrow = getResources().getDrawable(R.drawable.lgp_pickgreenright);
      m_RUArrow = getResources().getDrawable(R.drawable.lgp_pickredup);
      m_YUArrow = getResources().getDrawable(R.drawable.lgp_pickyellowup);
      m_GUArrow = getResources().getDrawable(R.drawable.lgp_pickgreenup);
      m_RDArrow = getResources().getDrawable(R.drawable.lgp_pickreddown);
      m_YDArrow = getResources().getDrawable(R.drawable.lgp_pickyellowdown);
      m_GDArrow = getResources().getDrawable(R.drawable.lgp_pickgreendown);
      m_RDiArrow = getResources().getDrawable(R.drawable.lgp_pickreddiag);
      m_YDiArrow = getResources().getDrawable(R.drawable.lgp_pickyellowdiag);
      m_GDiArrow = getResources().getDrawable(R.drawable.lgp_pickgreendiag);
      m_DrawQuota = getResources().getDrawable(R.drawable.lgp_pickquota);

      //preparo parametri
      BaseApplication l_rApplication = (BaseApplication)getActivity().getApplication();
      // The tracker comes from the application; onResume and onPause check it for null before
      // registering or removing listeners.
      m_rSensorListener = l_rApplication.getOrientationTracker();

      //verifico disponibilita' bussola
      if (!l_rApplication.isCompassReady())
      {
         // With no usable compass the page is forced into north-up mode, and the switch is
         // disabled so the user cannot turn rotation back on.
         m_bCompass = false;
         m_swtOri.setChecked(false);
         m_swtOri.setEnabled(false);
         m_ViewNear.setCompass(false);
      }

      m_ViewRadar.setOnTouchListener (RadarTouchListener);

      //valore maxDist
      int l_nIndexMaxDist = NativeLibGdk1io.GetIntValueFromIni("OPZ-PICCHET", "PICK_MAXDIST", 0);
      // Out-of-range stored indexes fall back to 0, so setProgress always receives a value within
      // 0..7 of the seek bar's maximum.
      if ( (l_nIndexMaxDist < 0) || (l_nIndexMaxDist >= RADAR_MAXDISTLIST.length))
         l_nIndexMaxDist = 0;
      m_barMaxDist.setMax (RADAR_MAXDISTLIST.length - 1);
      // The seek-bar listener is already attached, so a change of progress here calls
      // updateMaxDist with fromUser false: it sets the radar range without writing the ini file
      // back.
      m_barMaxDist.setProgress (l_nIndexMaxDist);
      m_ViewRadar.setViewAngle(RADAR_VIEWANGLE);

      return l_RetView;
   }

   @Override
   public void onSaveInstanceState (Bundle a_Bundle)
   {
      //faccio handle base
      super.onSaveInstanceState(a_Bundle);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      //aggiungo listener per segnali sensori
      if (m_rSensorListener != null)
      {
         // Listeners are registered on resume and removed on pause, so compass callbacks reach
         // this page only while it is resumed.
         m_rSensorListener.addCompassListener(this, true);
         m_rSensorListener.addBubbleListener(this, true);
      }

   }

   @Override
   public void onPause()
   {
      //rimuovo listener
      if (m_rSensorListener != null)
      {
         m_rSensorListener.removeCompassListener(this);
         m_rSensorListener.removeBubbleListener(this);
      }
      
      super.onPause();
   }

   //gestione della formazione dei vari widget
   @Override
   public void updateDlgData()
   {
      // Updates are skipped while the fragment is paused, which also avoids touching views of a
      // page that is not shown.
      if (!m_bFragPaused)
      {
         //recupero dati
         long l_pAcquisPiccEx = m_MainDlg.getAcquisition();
         long l_pOpzPicchett = m_MainDlg.getPicchettOptions();
         double l_dDsUpDown = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(l_pAcquisPiccEx);
         double l_dDsLeftRight = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(l_pAcquisPiccEx);
         double l_dDsUpDown_EastNorth, l_dDsLeftRight_EastNorth, l_dCos, l_dSin;
         // Compass mode rotates the offsets by the azimuth; north mode uses cos 1 and sin 0, so
         // the offsets pass through unchanged.
         if (m_bCompass)
         {
            l_dCos = Math.cos(m_dAzimuth);
            l_dSin = Math.sin(m_dAzimuth);
         }
         else
         {
            l_dCos = 1.0;
            l_dSin = 0.0;
         }

         //rotazione secondo l'azimut
         l_dDsLeftRight_EastNorth = l_dDsLeftRight * l_dCos - l_dDsUpDown * l_dSin;
         l_dDsUpDown_EastNorth = l_dDsLeftRight * l_dSin + l_dDsUpDown * l_dCos;

         Drawable l_ResDrawUpDown = null;
         Drawable l_ResDrawLeftRight = null;
         Drawable l_ResDrawDistOr = null;

         //determino frecce da attivare
         int l_nToll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(l_pAcquisPiccEx);
         // Tolerance states 0, 1 and 2 choose the red, yellow or green arrow set. Any other value
         // leaves all three drawables null, so those buttons show no arrow. A zero offset counts
         // as positive and gets the up or right arrow.
         switch(l_nToll)
         {
            case 0://rosso:fuori tolleranza
               if (l_dDsUpDown_EastNorth >= 0.0)
                  l_ResDrawUpDown = m_RUArrow;
               else
                  l_ResDrawUpDown = m_RDArrow;
               if (l_dDsLeftRight_EastNorth >= 0.0)
                  l_ResDrawLeftRight = m_RRArrow;
               else
                  l_ResDrawLeftRight = m_RLArrow;                  
               l_ResDrawDistOr = m_RDiArrow;
               break;
            case 1://giallo
               if (l_dDsUpDown_EastNorth >= 0.0)
                  l_ResDrawUpDown = m_YUArrow;
               else
                  l_ResDrawUpDown = m_YDArrow;
               if (l_dDsLeftRight_EastNorth >= 0.0)
                  l_ResDrawLeftRight = m_YRArrow;
               else
                  l_ResDrawLeftRight = m_YLArrow;                  
               l_ResDrawDistOr = m_YDiArrow;
               break;
            case 2://verde:entro tolleranza
               if (l_dDsUpDown_EastNorth >= 0.0)
                  l_ResDrawUpDown = m_GUArrow;
               else
                  l_ResDrawUpDown = m_GDArrow;
               if (l_dDsLeftRight_EastNorth >= 0.0)
                  l_ResDrawLeftRight = m_GRArrow;
               else
                  l_ResDrawLeftRight = m_GLArrow;                  
               l_ResDrawDistOr = m_GDiArrow;
               break;
         }
         //bottoni sopra e sotto e destra e sinistra
         m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, l_ResDrawUpDown, null, null);
         m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, l_ResDrawLeftRight, null, null);
         m_BtnDistOr.setCompoundDrawablesWithIntrinsicBounds(null, l_ResDrawDistOr, null, null);
         m_BtnDistVr.setCompoundDrawablesWithIntrinsicBounds(null, m_DrawQuota, null, null);

         //text
         String l_sAllVal = NativeLibMercurio.formatDoubleFitted(Math.abs(l_dDsUpDown_EastNorth), 5, 3);
         // Only magnitudes are printed; the direction is given by the arrow chosen above.
         m_BtnUpDown.setText(l_sAllVal);
         String l_sDxSxVal = NativeLibMercurio.formatDoubleFitted(Math.abs(l_dDsLeftRight_EastNorth), 5, 3);
         m_BtnLeftRight.setText(l_sDxSxVal);
         // This horizontal distance is shown as text and also decides below whether the near view
         // or the radar is used.
         double l_dDistOrValue = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(l_pAcquisPiccEx);
         String l_sDistOr = NativeLibMercurio.formatDoubleFitted(l_dDistOrValue, 5, 3);
         m_BtnDistOr.setText(l_sDistOr);
         String l_sDistVr = NativeLibMercurio.formatDoubleFitted(NativeLibGmw5ucsa.AcquisPiccEx_GetDsVrPPic(l_pAcquisPiccEx), 5, 3);
         m_BtnDistVr.setText(l_sDistVr);

         //aggiorno view
         onGpsDataChanged(l_pAcquisPiccEx, l_pOpzPicchett);

         //da vedere se passo a radar o resto in near
         if (l_dDistOrValue < m_dNearDist)
         {
            // Visibility is changed only when the near view is hidden. Later updates in the same
            // range just refresh the view's data. The max-distance controls are hidden because
            // they affect only the radar.
            if (m_ViewNear.getVisibility() == View.GONE)
            {
               //dalla seconda volta posso avere cambiamento di tipo
               m_ViewNear.setVisibility(View.VISIBLE);
               m_ViewRadar.setVisibility(View.GONE);
               m_barMaxDist.setVisibility (View.GONE);
               m_txtMaxDist.setVisibility (View.GONE);
            }
            onGpsDataChanged(l_pAcquisPiccEx, l_pOpzPicchett);
         }
         else
         {
            // Switching to the radar shows its range controls and hides the near view; later
            // updates in the same range only redraw the radar.
            if (m_ViewRadar.getVisibility() == View.GONE)
            {
               //dalla seconda volta posso avere cambiamento di tipo
               m_ViewRadar.setVisibility(View.VISIBLE);
               m_barMaxDist.setVisibility (View.VISIBLE);
               m_txtMaxDist.setVisibility (View.VISIBLE);
               m_ViewNear.setVisibility(View.GONE);
            }

            updateViewRadar(l_pAcquisPiccEx, l_pOpzPicchett);
         }

         //update base
         super.updateDlgData();
      }
   }
   
   //routine x cambiamento dato GPS collegata a updateDlgData
   private void onGpsDataChanged(long a_pAcquisPiccEx, long a_pOpzPicchett)
   {
      //recupero dati
      double l_dDsOrPPic = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(a_pAcquisPiccEx);
      // The near view receives the unrotated reference-frame offsets, the tolerance state and the
      // bubble distances; it gets the azimuth separately, through setAzimuth and setCompass.
      double l_dDsPrpRif = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(a_pAcquisPiccEx);
      double l_dDsLinRif = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(a_pAcquisPiccEx);
      int l_nInToll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(a_pAcquisPiccEx);
      double l_dTolIndivPt = NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(a_pOpzPicchett);
      double l_dBubbleDim = NativeLibGmw5ucsa.AcquisBase_GetBubblePitchDist(a_pAcquisPiccEx);
      double l_dBubbleRollDim = NativeLibGmw5ucsa.AcquisBase_GetBubbleRollDist(a_pAcquisPiccEx);

      //passo dati
      m_ViewNear.onDataChanged(l_dDsOrPPic, l_dDsPrpRif, l_dDsLinRif, l_nInToll, l_dTolIndivPt, l_dBubbleDim, l_dBubbleRollDim);
   }

   /**
    * Rebuilds the radar from scratch on each update: clear, add one marker per selected point,
    * then invalidate so the view redraws.
    */
   private void updateViewRadar(long a_pAcquisPiccEx, long a_pOpzPicchett)
   {
      //recupero posizione utente e indice pto principale
      double l_dPosX = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(a_pAcquisPiccEx);
      double l_dPosY = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordY(a_pAcquisPiccEx);
      int l_nIndexMainPnt = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(a_pOpzPicchett);

      //aggiorno
      m_ViewRadar.clear();
      long l_pPtDaSelezAr = m_MainDlg.getSelectedPoints();
      int l_nNumSelPnts = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(l_pPtDaSelezAr);
      for(int l_nPnt = 0; l_nPnt < l_nNumSelPnts; l_nPnt++)
      {
         int l_nIndexPointGlob = l_nPnt;
         long l_pEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, l_nIndexPointGlob);

         // The marker whose loop position equals the stake-out options' point index is flagged as
         // the main point.
         drawRadarPnt(l_pEgnSel, l_dPosX, l_dPosY, (l_nPnt == l_nIndexMainPnt));
      }
      m_ViewRadar.invalidate();
   }

   /**
    * Computes one point's radar position relative to the user and adds it as a marker; calcRotate
    * applies the azimuth only according to the current compass flag.
    */
   private void drawRadarPnt(long a_pEgn, double a_VPosX, double a_VPosY, boolean a_bMainPnt)
   {
      //confronto sulle due coordinate planimetriche con rotazione rispetto al NORD
      double l_VPntX, l_VPntY, l_VDistX, l_VDistY;

      l_VPntX = NativeLibGmw2dtgn.Egn_GetCoordX(a_pEgn);
      l_VPntY = NativeLibGmw2dtgn.Egn_GetCoordY(a_pEgn);

      // The offset is taken as user minus point. Example: user at X 105 and point at X 100 gives
      // an X offset of 5.
      l_VDistX = a_VPosX - l_VPntX;
      l_VDistY = a_VPosY - l_VPntY;

      JCalcRadarPntPos.ResCalcPntPos l_vResPosPnt = JCalcRadarPntPos.calcRotate(l_VDistX, l_VDistY, m_bCompass, m_dAzimuth);
      
      m_ViewRadar.addPoint(l_vResPosPnt.x, l_vResPosPnt.y, a_bMainPnt);
   }

   //interfaccia BubbleSensorListener
   @Override
   public void onBubbleChanged(double a_dPitch, double a_dRoll)
   {
   }

   @Override
   public void onCompassChanged(double a_dAzimuth)
   {
      // The azimuth is always stored for the next rotation and radar drawing, but it is forwarded
      // immediately only when the near view is showing.
      m_dAzimuth = a_dAzimuth;
      //passo direttamente solo se la vista near e' visibile
      if (m_ViewNear.getVisibility() == View.VISIBLE)
         m_ViewNear.setAzimuth(a_dAzimuth);
   }

   @Override
   public void onOrientationChanged(float[] a_vAccel, float[] a_vMagnet)
   {
   }

   CompoundButton.OnCheckedChangeListener OriCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
   {
      @Override
      public void onCheckedChanged (CompoundButton buttonView, boolean a_bChk)
      {
         // Switching modes takes effect in the near view at once, and in the arrows and radar at
         // the next updateDlgData.
         m_bCompass = a_bChk;
         m_ViewNear.setCompass(m_bCompass);
      }
   };

   SeekBar.OnSeekBarChangeListener MaxDistSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener ()
   {
      @Override
      public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
      {
         // Both user drags and programmatic changes update the range; only user changes are
         // persisted.
         updateMaxDist (fromUser);
      }

      @Override
      public void onStartTrackingTouch (SeekBar seekBar)
      {
      }

      @Override
      public void onStopTrackingTouch (SeekBar seekBar)
      {
      }
   };

   /**
    * Maps the seek-bar index to a radar range and shows it formatted, e.g. progress 3 gives 24. If
    * the index is out of range, l_nMaxDist stays 0, the radar range is left unchanged, and 0 is
    * what gets formatted.
    */
   private void updateMaxDist (boolean a_bScrittura)
   {
      int l_nMaxDist = 0;
      //recupero indice
      int l_nIndexMaxDist = m_barMaxDist.getProgress();
      if ((l_nIndexMaxDist >= 0) && (l_nIndexMaxDist < RADAR_MAXDISTLIST.length))
      {
         l_nMaxDist = RADAR_MAXDISTLIST[l_nIndexMaxDist];
         m_ViewRadar.setMaxDist (l_nMaxDist);
      }

      String l_sMaxDist = ArController2.formatDistance(l_nMaxDist);
      m_txtMaxDist.setText (l_sMaxDist);

      //update iniFile
      if (a_bScrittura)
      {
         // Uses the same section and key that onCreateView reads, so the chosen range is restored
         // the next time the page is created.
         NativeLibGdk1io.WriteIntValueInIni ("OPZ-PICCHET", "PICK_MAXDIST", l_nIndexMaxDist);
      }
   }

   View.OnTouchListener RadarTouchListener = new View.OnTouchListener ()
   {
      @Override
      public boolean onTouch (View v, MotionEvent event)
      {
         boolean l_bTouched = false;
         // Only a press on the visible radar is consumed. Other actions return false and are left
         // to default handling.
         if ((m_ViewRadar.getVisibility() == View.VISIBLE) && (event.getAction() == MotionEvent.ACTION_DOWN))
         {
            float x = event.getX();
            float y = event.getY();
            int l_nIndex = m_ViewRadar.findMarkerAt(x, y);
            //-1: nessun punto selezionato
            if (l_nIndex != -1)
            {
               m_MainDlg.setPointIndex(l_nIndex);
            }
            // The press is consumed even when it hits no marker, so no further handling sees it.
            l_bTouched = true;
         }
         return l_bTouched;
      }
   };
}
