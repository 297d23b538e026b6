/*
 * Drives a stakeout page that guides the user toward the currently selected point, either with
 * arrows and distances plus a close-range view or with a radar of all selected points.
 * updateDlgData is the central path: it reads the measured position and the chosen point through
 * native handles from m_MainDlg, computes horizontal and vertical offsets, picks a red, yellow or
 * green tolerance colour, and updates the buttons and views. Compass and bubble callbacks from the
 * shared sensor listener store azimuth and tilt in fields that the next updateDlgData call uses.
 * The listener is registered in onResume and removed in onPause. Choosing the radar range updates
 * the radar and stores the chosen index in the ini file.
 */
package lannebex.mercurio.toppick;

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

import lannebex.mercurio.basesupport.IMercurioSensorListener;
import lannebex.mercurio.basesupport.JMercurioSensorListener;
import lannebex.mercurio.basesupport.MercurioApplication;
import lannebex.mercurio.basesupport.ar.JArUiManager;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.libcommonbase.JCalcRadarPntPos;
import lannebex.mercurio.libcommonbase.JViewPickNear;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

// **********************************************************************
public class JTopoPickPageNearPnt extends JTopoPickPageBase implements IMercurioSensorListener
{
    // **********************************************************************
    private JViewPickNear m_ViewNear;
    /**
     * Text buttons whose top compound drawable is swapped on each update to show direction and
     * tolerance colour.
     */
    private TextView m_BtnUpDown;
    private TextView m_BtnLeftRight;
    private TextView m_BtnDistOr;
    private TextView m_BtnDistVr;
    /**
     * Arrow drawables grouped by colour prefix R, Y, G and by direction; updateDlgData picks one
     * per button from the tolerance class and the sign of each offset.
     */
    private Drawable m_RLArrow, m_YLArrow, m_GLArrow;
    private Drawable m_RRArrow, m_YRArrow, m_GRArrow;
    private Drawable m_RUArrow, m_YUArrow, m_GUArrow;
    private Drawable m_RDArrow, m_YDArrow, m_GDArrow;
    private Drawable m_RDiArrow, m_YDiArrow, m_GDiArrow;
    private Drawable m_DrawQuota;

    private JViewRadar m_ViewRadar;
    private Switch m_swtOri;
    private SeekBar m_barMaxDist;
    private TextView m_txtMaxDist;
    /**
     * Shared sensor listener taken from the application in onCreateView; it stays null until then,
     * so onResume and onPause check it first.
     */
    private JMercurioSensorListener m_rSensorListener = null;
    // **********************************************************************
    CompoundButton.OnCheckedChangeListener OriCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        // **********************************************************************
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Stores the mode so the next updateDlgData rotates offsets by the azimuth (checked)
            // or uses the fixed unrotated axes (unchecked).
            m_bCompass = isChecked;
            m_ViewNear.setCompass( m_bCompass );
        }
    };
    // **********************************************************************
    SeekBar.OnSeekBarChangeListener MaxDistSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        // **********************************************************************
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Also runs for the programmatic setProgress in onCreateView; there fromUser is false,
            // so the ini value is not written back.
            updateMaxDist( fromUser );
        }

        // **********************************************************************
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // **********************************************************************
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    // **********************************************************************
    View.OnTouchListener RadarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The event is consumed only for ACTION_DOWN while the radar is visible; otherwise
            // false lets it reach other handlers.
            boolean l_Ret = false;
            if( m_ViewRadar.getVisibility() == View.VISIBLE ) {
                if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                    float x = event.getX();
                    float y = event.getY();
                    // findSelPnt returns -1 when no drawn point is hit; any other value is an
                    // index into the selection list and becomes the current point.
                    int iSelPnt = m_ViewRadar.findSelPnt( x, y );
                    if( iSelPnt != -1 )
                        m_MainDlg.setIndexPtPic( iSelPnt );
                    l_Ret = true;
                }
            }
            return l_Ret;
        }
    };

    /**
     * Latest compass azimuth, passed straight to Math.cos and Math.sin, so it is used in radians;
     * it stays 0 until the first compass callback.
     */
    private double m_dAzimuth = 0;
    private boolean m_bCompass = true;
    public static final int TOLL_RED = 0;
    public static final int TOLL_YELLOW = 1;
    public static final int TOLL_GREEN = 2;
    private static final int RADAR_VIEWANGLE = 50;  // angolo orizzontale di apertura RADAR
    /**
     * Radar ranges chosen by the seek bar index, 0 to 7; for example index 3 gives 24.
     */
    private static final int[] RADAR_MAXDISTLIST = { 9, 12, 15, 24, 30, 45, 60, 90 };


    /**
     * Tilt-derived horizontal offsets, starting at 1.7E200 until onBubbleValues first runs; they
     * are passed to the close-range view unchanged.
     */
    private double m_dBubblePitchDist = 1.7E200;
    private double m_dBubbleRollDist = 1.7E200;
    /**
     * Horizontal distance below which the close-range view replaces the radar.
     */
    private double m_dNearDist;

    // **********************************************************************
    public JTopoPickPageNearPnt ()
    {
        // Read once per instance from the "AR" section, default 2.0.
        m_dNearDist = NativeLibGdk1io.GetDoubleValueFromIni( "AR", "NearDist", 2.0 );
    }
    // **********************************************************************
    // **********************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // **********************************************************************

        View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagenear, container, false);
        // **********************************************************************
        m_BtnUpDown = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnUpDown);
        m_BtnLeftRight = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnLeftRight);
        m_BtnDistOr = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnDistOr);
        m_BtnDistVr = (TextView) l_RetView.findViewById(R.id.gpspicknear_btnDistVr);
        m_ViewNear = (JViewPickNear) l_RetView.findViewById(R.id.gpspicknear_viewNear);
        m_ViewRadar = (JViewRadar) l_RetView.findViewById(R.id.gpspicknear_viewRadar);
        m_swtOri = (Switch)l_RetView.findViewById(R.id.gpspicknear_swtOri);
        m_barMaxDist = (SeekBar) l_RetView.findViewById(R.id.gpsar_barMaxDist);
        m_txtMaxDist = (TextView) l_RetView.findViewById(R.id.gpsar_txtMaxDist);
        // **********************************************************************
        m_swtOri.setOnCheckedChangeListener( OriCheckedChangeListener );
        m_barMaxDist.setOnSeekBarChangeListener( MaxDistSeekBarChangeListener );
        // **********************************************************************
        m_bCompass = m_swtOri.isChecked();
        m_swtOri.setTextOn( getResources().getString( R.string.pickgpsnear_oriCompass ) );
        m_swtOri.setTextOff( getResources().getString( R.string.picktoponear_circle ) );
        // **********************************************************************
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
        // **********************************************************************
        m_DrawQuota = getResources().getDrawable(R.drawable.lgp_pickquota);
        MercurioApplication rApplication = (MercurioApplication) getActivity().getApplication();
        m_rSensorListener = rApplication.getSensorListener();

        // Without a usable compass the switch is turned off and disabled, so the offsets are never
        // rotated by an azimuth.
        if( !rApplication.isSensorCompassOk() ) {
            m_bCompass = false;
            m_swtOri.setChecked( false );
            m_swtOri.setEnabled( false );
            m_ViewNear.setCompass( false );
        }
        m_ViewRadar.setOnTouchListener( RadarTouchListener );
        int iMaxDist = NativeLibGdk1io.GetIntValueFromIni( "OPZ-PICCHET", "PICK_MAXDIST", 0 );
        // An out-of-range stored index falls back to 0, the 9 entry, so setProgress never exceeds
        // the bar maximum.
        if( iMaxDist < 0 || iMaxDist >= RADAR_MAXDISTLIST.length ) {
            iMaxDist = 0;
        }
        // setMax runs before setProgress so the stored index is not clamped to the default bar
        // maximum.
        m_barMaxDist.setMax( RADAR_MAXDISTLIST.length - 1 );
        m_barMaxDist.setProgress( iMaxDist );
        m_ViewRadar.setViewAngle( RADAR_VIEWANGLE );
        // **********************************************************************
        updateDlgData();
        // **********************************************************************
        return l_RetView;
    }
    // **********************************************************************
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    // **********************************************************************
    @Override
    public void onResume() {
        super.onResume();

        if( m_rSensorListener != null ) {
            // Registration starts compass and bubble callbacks; it is undone in onPause before
            // super.onPause, so no callbacks arrive while paused.
            m_rSensorListener.addCompassListener(this, true);
            m_rSensorListener.addBubbleListener(this, true);
        }
    }
    // **********************************************************************
    @Override
    public void onPause() {
        if( m_rSensorListener != null ) {
            m_rSensorListener.removeCompassListener(this);
            m_rSensorListener.removeBubbleListener(this);
        }
        super.onPause ();
    }
    // **********************************************************************
    @Override
    public void updateDlgData() {
        // Returns early without calling super.updateDlgData when paused, when there is no main
        // dialog, when the selection handle is 0 or when the current index is outside 0 to
        // count-1.
        if( m_bFragPaused || m_MainDlg == null )
            return;
        // **********************************************************************
        long l_pPtDaSelezAr = m_MainDlg.getPtDaSelezAr();
        if( l_pPtDaSelezAr == 0 || m_MainDlg.m_nCurrEgn < 0 || m_MainDlg.m_nCurrEgn >= NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel( l_pPtDaSelezAr ) )
            return;
        // **********************************************************************
        int l_iEgn = m_MainDlg.m_nCurrEgn;
        // A 0 handle for the current point also ends the update with no change to the display.
        long pPiccPnt_egn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt( l_pPtDaSelezAr, l_iEgn );
        if( pPiccPnt_egn == 0 )
            return;
        // **********************************************************************
        long l_pCalcPtPicc = m_MainDlg.getCalcPtPicc();
        double l_dPosX= NativeLibGmw4uclc.CalcPtPicc_GetXPunMis( l_pCalcPtPicc );
        double l_dPosY= NativeLibGmw4uclc.CalcPtPicc_GetYPunMis( l_pCalcPtPicc );
        double l_dQuota = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis( l_pCalcPtPicc );

        double l_dPntX = NativeLibGmw2dtgn.Egn_GetCoordX( pPiccPnt_egn );
        double l_dPntY = NativeLibGmw2dtgn.Egn_GetCoordY( pPiccPnt_egn );
        double l_dPntQuota = NativeLibGmw2dtgn.Egn_GetCoordZ( pPiccPnt_egn );
        // **********************************************************************
        double l_dESofsLCS = !NativeLibMercurio.valMiss( l_dPntY ) && !NativeLibMercurio.valMiss( l_dPosY ) ? ( l_dPntY - l_dPosY ) : 1.7E200;
        double l_dNOfsLCS =  !NativeLibMercurio.valMiss( l_dPntX ) && !NativeLibMercurio.valMiss( l_dPosX ) ? ( l_dPntX - l_dPosX ) : 1.7E200;
        // Horizontal distance as the hypotenuse; for example north 3 and east 4 give 5.
        double l_dDistOr =   !NativeLibMercurio.valMiss( l_dESofsLCS ) && !NativeLibMercurio.valMiss( l_dNOfsLCS ) ? Math.hypot( l_dESofsLCS, l_dNOfsLCS ) : 1.7E200;
        // *********************************************************************
        double l_dMaxD =  m_MainDlg.getOptions().m_dTollDist;
        // Tolerance classes: below tol is green, below 10·tol yellow, else red; with tol 0.05, a
        // distance of 0.03 is green, 0.3 yellow and 0.6 red. An offset of 1.7E200 always ends up
        // red.
        double l_dToll = Math.abs( l_dMaxD );
        int iToll = TOLL_RED; // 0 = red, 1 = yellow, 2 = green
        if( Math.abs( l_dDistOr ) < l_dToll )
            iToll = TOLL_GREEN;
        else if( Math.abs( l_dDistOr ) < 10 * l_dToll)
            iToll = TOLL_YELLOW;

        // Default cos 1 and sin 0 leave the offsets unrotated, so up/down shows the east offset
        // and left/right the north offset.
        double l_dActCosAz = 1;
        double l_dActSinAz = 0;
        if( m_bCompass ) {
            l_dActCosAz = Math.cos( m_dAzimuth );
            l_dActSinAz = Math.sin( m_dAzimuth );
        }
        // Rotates the offsets by the azimuth; with azimuth π/2 up/down becomes the north offset
        // and left/right minus the east offset.
        double l_dActAllDist = l_dNOfsLCS * l_dActSinAz + l_dESofsLCS * l_dActCosAz;
        double l_dActDxSx = l_dNOfsLCS * l_dActCosAz - l_dESofsLCS * l_dActSinAz;


        Drawable l_DrawFrecDistOr = null;
        Drawable l_DrawFrecAllDist = null, l_DrawFrecDxSx = null;
        // Colour comes from iToll and direction from the sign of each rotated offset; zero counts
        // as up or right.
        switch (iToll) {
            case TOLL_RED:
                l_DrawFrecAllDist = l_dActAllDist >= 0 ? m_RUArrow : m_RDArrow;
                l_DrawFrecDxSx = l_dActDxSx >= 0 ? m_RRArrow : m_RLArrow;
                l_DrawFrecDistOr = m_RDiArrow;
                break;
            case TOLL_YELLOW:
                l_DrawFrecAllDist = l_dActAllDist >= 0 ? m_YUArrow : m_YDArrow;
                l_DrawFrecDxSx = l_dActDxSx >= 0 ? m_YRArrow : m_YLArrow;
                l_DrawFrecDistOr = m_YDiArrow;
                break;
            case TOLL_GREEN:
                l_DrawFrecAllDist = l_dActAllDist >= 0 ? m_GUArrow : m_GDArrow;
                l_DrawFrecDxSx = l_dActDxSx >= 0 ? m_GRArrow : m_GLArrow;
                l_DrawFrecDistOr = m_GDiArrow;
                break;
        }

        m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, l_DrawFrecAllDist, null,null);
        m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, l_DrawFrecDxSx, null,null);
        m_BtnDistOr.setCompoundDrawablesWithIntrinsicBounds(null, l_DrawFrecDistOr, null,null);

        m_BtnDistVr.setCompoundDrawablesWithIntrinsicBounds(null, m_DrawQuota,null,null);

        // Signs are dropped from the text because the arrow already shows the direction.
        String l_sAllVal = NativeLibMercurio.stringDaDoubleMaxChar( Math.abs( l_dActAllDist ), 5,3 );
        m_BtnUpDown.setText( l_sAllVal );
        String l_sDxSxVal = NativeLibMercurio.stringDaDoubleMaxChar( Math.abs( l_dActDxSx ), 5,3 );
        m_BtnLeftRight.setText( l_sDxSxVal );

        String l_sDistOr = NativeLibMercurio.stringDaDoubleMaxChar( l_dDistOr, 5,3 );
        m_BtnDistOr.setText( l_sDistOr );

        // Vertical difference is point height minus measured height, or 1.7E200 if either height
        // fails valMiss.
        String l_sDistVr = NativeLibMercurio.stringDaDoubleMaxChar( !NativeLibMercurio.valMiss( l_dPntQuota ) && !NativeLibMercurio.valMiss( l_dQuota ) ? ( l_dPntQuota - l_dQuota ) : 1.7E200, 5,3 );
        m_BtnDistVr.setText( l_sDistVr );

        // **********************************************************************
        m_ViewNear.onDataChanged( l_dDistOr, l_dNOfsLCS, l_dESofsLCS, iToll, l_dMaxD, m_dBubblePitchDist, m_dBubbleRollDist );
        // **********************************************************************
        if( l_dDistOr < m_dNearDist ) {
            if( m_ViewNear.getVisibility() == View.GONE ) {
                m_ViewNear.setVisibility( View.VISIBLE );
                m_ViewRadar.setVisibility( View.GONE );
                m_barMaxDist.setVisibility( View.GONE );
                m_txtMaxDist.setVisibility( View.GONE );
            }
            m_ViewNear.onDataChanged( l_dDistOr, l_dNOfsLCS, l_dESofsLCS, iToll, l_dMaxD, m_dBubblePitchDist, m_dBubbleRollDist );
        } else {
            if( m_ViewRadar.getVisibility() == View.GONE ) {
                m_ViewRadar.setVisibility( View.VISIBLE );
                m_barMaxDist.setVisibility( View.VISIBLE );
                m_txtMaxDist.setVisibility( View.VISIBLE );
                m_ViewNear.setVisibility( View.GONE );
            }
            // The radar is redrawn only while it is in use; the close-range view still gets its
            // data on every update.
            updateViewRadar();
        }
    // **********************************************************************
        super.updateDlgData();
    }
    // **********************************************************************
    private void updateViewRadar() {
        // **********************************************************************
        // get point/position
        long l_pCalcPtPicc = m_MainDlg.getCalcPtPicc();
        double l_dPosX= NativeLibGmw4uclc.CalcPtPicc_GetXPunMis( l_pCalcPtPicc );
        double l_dPosY= NativeLibGmw4uclc.CalcPtPicc_GetYPunMis( l_pCalcPtPicc );
        // Clears the points from the previous update before every selected point is drawn again.
        m_ViewRadar.reset();
        // **********************************************************************
        long l_pPtDaSelezAr = m_MainDlg.getPtDaSelezAr();
        int l_numPnts = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel( l_pPtDaSelezAr );
        for( int iPnt = 0; iPnt < l_numPnts; iPnt++ ) {
            long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(l_pPtDaSelezAr, iPnt);
            // Only the point at the current index is drawn as the main one.
            drawRadarPnt( pEgn, l_dPosX, l_dPosY, iPnt == m_MainDlg.m_nCurrEgn );
        }
        // invalidate schedules a redraw after all points are added.
        m_ViewRadar.invalidate();
    }
    // **********************************************************************
    private void drawRadarPnt( long a_pEgn, double a_dPosX, double a_dPosY, boolean a_bMain ) {
        double l_dPntX = NativeLibGmw2dtgn.Egn_GetCoordX( a_pEgn );
        double l_dPntY = NativeLibGmw2dtgn.Egn_GetCoordY( a_pEgn );

        // Offsets here are position minus point, the reverse order of the offsets in
        // updateDlgData; JCalcRadarPntPos.calcRotate turns them into radar coordinates using the
        // compass state and azimuth.
        double l_dDistX = a_dPosX - l_dPntX;
        double l_dDistY = a_dPosY - l_dPntY;

        JCalcRadarPntPos.ResCalcPntPos rResRotate = JCalcRadarPntPos.calcRotate(
                l_dDistX, l_dDistY, m_bCompass, m_dAzimuth );

        m_ViewRadar.drawPnt( rResRotate.x, rResRotate.y, a_bMain );

    }
    // **********************************************************************
    private void updateMaxDist( boolean a_bFromUser ) {
        int iMaxDistIndex = m_barMaxDist.getProgress();
        int iMaxDist = 0;
        // If the index is outside the list, the radar range is left unchanged and the label is
        // built from 0.
        if( iMaxDistIndex >= 0 && iMaxDistIndex < RADAR_MAXDISTLIST.length ) {
            iMaxDist = RADAR_MAXDISTLIST[ iMaxDistIndex ];
            m_ViewRadar.setMaxDist( iMaxDist );
        }
        String sMaxDist = JArUiManager.getMaxDistName_fromValue( iMaxDist );
        m_txtMaxDist.setText( sMaxDist );
        // Only user changes are stored, under the same key onCreateView reads at start.
        if( a_bFromUser )
            NativeLibGdk1io.WriteIntValueInIni( "OPZ-PICCHET", "PICK_MAXDIST", iMaxDistIndex );
    }

    // **********************************************************************
    // IMercurioSensorListener
    // **********************************************************************
    @Override
    public void onBubbleValues( double a_dPitch, double a_dRoll ) {
        // Turns tilt angles in degrees into horizontal displacement at the height returned by the
        // native call; for example 2° with height 2.0 gives sin(0.0349)·2 ≈ 0.07.
        double l_dAltAnt = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
        m_dBubblePitchDist = Math.sin( a_dPitch * Math.PI / 180 ) * l_dAltAnt;
        m_dBubbleRollDist = Math.sin( a_dRoll * Math.PI / 180 ) * l_dAltAnt;
        m_ViewNear.setBubbleValues( m_dBubblePitchDist, m_dBubbleRollDist );
    }

    @Override
    public void onAccMagValues( float[] a_vAccel, float[] a_vMagnet ) {

    }

    @Override
    public void onCompassValues( double a_dAzimuth ) {
        // The radar reads the stored azimuth on its next redraw; the close-range view is only
        // updated here while it is visible.
        m_dAzimuth = a_dAzimuth;
        if( m_ViewNear.getVisibility() == View.VISIBLE ) {
            m_ViewNear.setAzimuth( a_dAzimuth );
        }
    }
}
