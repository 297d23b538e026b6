/*
 * Shows how far the current position is from a reference, both as coloured arrows and as numbers,
 * on a screen page that is refreshed through updateDlgData. onCreateView looks up the views and
 * arrow drawables, then restores two switches from the ini store. Compass mode is turned off when
 * the application reports no ready compass. Together the two switches pick one of four reference
 * modes (getRifType), which is saved and passed to m_ViewRif. While compass mode is on and the
 * page is resumed, the page is registered with the application's OrientationTracker, whose azimuth
 * callbacks set m_dAzimuth. updateDlgData rotates the offsets by that azimuth and colours the
 * arrows by the tolerance state.
 */
package lannebex.mercurio.gpspick;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JGpsPickPageRiferim extends JGpsPickPageBase implements BubbleSensorListener {

    private TextView m_BtnUpDown;
    /**
     * Left and right arrows in red, yellow and green. updateDlgData shows them on m_BtnLeftRight,
     * not on m_BtnUpDown.
     */
    private Drawable m_RLArrow;
    private Drawable m_YLArrow;
    private Drawable m_GLArrow;
    private Drawable m_RRArrow;
    private Drawable m_YRArrow;
    private Drawable m_GRArrow;

    private TextView m_BtnLeftRight;
    /**
     * Up and down arrows in red, yellow and green. updateDlgData shows them on m_BtnUpDown.
     */
    private Drawable m_RUArrow;
    private Drawable m_YUArrow;
    private Drawable m_GUArrow;
    private Drawable m_RDArrow;
    private Drawable m_YDArrow;
    private Drawable m_GDArrow;

    private TextView m_BtnDistOr;
    /**
     * Diagonal arrows for m_BtnDistOr, chosen only by the tolerance state.
     */
    private Drawable m_RDiArrow;
    private Drawable m_YDiArrow;
    private Drawable m_GDiArrow;

    private TextView m_BtnDistVr;
    private Drawable m_DrawQuota;

    private Switch m_SwtRif;
    private Switch m_SwtCalc;

    private JViewGpsPickRif m_ViewRif;

    /**
     * Stays null if the application returns no tracker; addCompassListener and
     * removeCompassListener check for that before using it.
     */
    private OrientationTracker m_rSensorListener = null;

    /**
     * 1.7E200 is the "no azimuth yet" marker. updateDlgData skips the rotation until
     * onCompassChanged has stored a real value.
     */
    private double m_dAzimuth = 1.7E200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View l_RetView = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagerife, container, false);

        /////////////////////////////////////////////////////////////////////////////////////
        // GET UI ELEMENTS
        m_BtnUpDown = (TextView) l_RetView.findViewById(R.id.gpspickrife_btnUpDown);
        m_BtnLeftRight = (TextView) l_RetView.findViewById(R.id.gpspickrife_btnLeftRight);
        m_BtnDistOr = (TextView) l_RetView.findViewById(R.id.gpspickrife_btnDistOr);
        m_BtnDistVr = (TextView) l_RetView.findViewById(R.id.gpspickrife_btnDistVr);

        m_SwtRif = (Switch) l_RetView.findViewById(R.id.gpspickrife_swtrif);
        m_SwtCalc = (Switch) l_RetView.findViewById(R.id.gpspickrife_swtcalc);

        m_ViewRif = (JViewGpsPickRif) l_RetView.findViewById(R.id.gpspickrife_viewrife);

        /////////////////////////////////////////////////////////////////////////////////////
        // DRAWABLES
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

        /////////////////////////////////////////////////////////////////////////////////////
        // SENSOR LISTENER
        BaseApplication rApplication = (BaseApplication)getActivity().getApplication();
        // Shared with the rest of the application. This page only adds or removes itself as a
        // compass listener on it.
        m_rSensorListener = rApplication.getOrientationTracker();

        /////////////////////////////////////////////////////////////////////////////////////
        // INIT SWITCH
        m_SwtRif.setTextOn(getResources().getString(R.string.pickgpsrife_point));
        m_SwtRif.setTextOff(getResources().getString(R.string.pickgpsrife_nord));

        m_SwtCalc.setTextOn(getResources().getString(R.string.pickgpsrife_compass));
        m_SwtCalc.setTextOff(getResources().getString(R.string.pickgpsrife_gps));

        // The listeners are attached before the saved states are applied. So a setChecked that
        // changes a switch runs its listener, which writes the same ini value back, refreshes
        // m_ViewRif, and for the calc switch also registers or removes the compass listener.
        m_SwtRif.setOnCheckedChangeListener(OnCheckedChangeRifTypeListener);
        m_SwtCalc.setOnCheckedChangeListener(OnCheckedChangeCalcTypeListener);

        // When the key is missing from the ini, both switches default to checked.
        boolean bRifChecked = NativeLibGdk1io.GetBoolValueFromIni("GpsPickRif", "Rif", true);
        m_SwtRif.setChecked(bRifChecked);

        boolean bCalcChecked = NativeLibGdk1io.GetBoolValueFromIni("GpsPickRif", "Calc", true);
        m_SwtCalc.setChecked(bCalcChecked);

        // Without a working compass sensor the compass mode is turned off and locked
        if( !rApplication.isCompassReady() ) {
            // If the switch was checked, unchecking it here runs OnCheckedChangeCalcTypeListener.
            // That stores false in the ini, removes the compass listener and turns compass use off
            // in the acquisition.
            m_SwtCalc.setChecked(false);
            m_SwtCalc.setEnabled(false);
        }

        return l_RetView;
    }

    /**
     * Saves the reference switch state and redraws m_ViewRif with the mode recomputed from both
     * switches.
     */
    CompoundButton.OnCheckedChangeListener OnCheckedChangeRifTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            NativeLibGdk1io.WriteBoolValueInIni("GpsPickRif", "Rif", isChecked);

            long l_pAcquisPiccEx = m_MainDlg.getAcquisition();
            int iRifType = getRifType();
            m_ViewRif.update(l_pAcquisPiccEx, iRifType);

        }
    };

    /**
     * Saves the calc switch state, starts or stops azimuth updates, and tells the native
     * acquisition whether to use the compass. It also relabels the reference switch's "on" text to
     * match the calc mode.
     */
    CompoundButton.OnCheckedChangeListener OnCheckedChangeCalcTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            NativeLibGdk1io.WriteBoolValueInIni("GpsPickRif", "Calc", isChecked);

            if( isChecked ) {
                addCompassListener();
            }
            else {
                removeCompassListener();
            }

            long pAcquisPiccEx = m_MainDlg.getAcquisition();
            NativeLibGmw5ucsa.AcquisPiccEx_SetUseCompass(pAcquisPiccEx, isChecked);

            // With compass mode on, the reference switch's "on" position reads as compass;
            // otherwise it reads as point.
            int i = isChecked ? R.string.pickgpsrife_compass : R.string.pickgpsrife_point;
            String sTextOn = getResources().getString(i);

            m_SwtRif.setTextOn(sTextOn);
            // Redraws the switch so the new "on" text appears without waiting for a toggle.
            m_SwtRif.invalidate();

            int iRifType = getRifType();
            m_ViewRif.update(pAcquisPiccEx, iRifType);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Registers only when compass mode is on. onPause checks the same switch, so each
        // registration made here is removed on pause.
        if( m_SwtCalc.isChecked() ) {
            addCompassListener();
        }
    }

    @Override
    public void onPause() {

        // Unregisters before the superclass pause, so no azimuth callbacks arrive while the page
        // is paused.
        if( m_SwtCalc.isChecked() ) {
            removeCompassListener();
        }

        // ALWAYS CALL THE METHOD OF SUPERCLASS
        super.onPause();
    }

    ////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////
    // stringa da un double col massimo numero di cifre consentite.
    protected String stringDaDoubleMaxChar( double adValue, int anNuMaxChar, int anNuMaxDecim ) {
        String rsRet;

        int lnNuDecim;
        boolean lbCont;

        lnNuDecim = anNuMaxDecim;
        // Starts at anNuMaxDecim decimals and drops one decimal at a time while the text is longer
        // than anNuMaxChar. For example, if formatDouble gives "12.346" (6 chars) with 3 decimals
        // and the limit is 5, the next pass with 2 decimals gives "12.35", which is kept.
        do {
            lbCont = false;
            rsRet = NativeLibMercurio.formatDouble( adValue, 0, lnNuDecim );
            if( rsRet.length() > anNuMaxChar ) {
                lnNuDecim -= 1;
                // Once the decimals would go below zero, the loop stops and returns the
                // zero-decimal text even if it is still too long.
                if( lnNuDecim >= 0 )
                    lbCont = true;
            }
        } while( lbCont );
        return rsRet;
    }

    @Override
    public void updateDlgData() {

        // While the page is paused nothing is refreshed, and the base class update is skipped too.
        if( !m_bFragPaused ) {

            long l_pAcquisPiccEx = m_MainDlg.getAcquisition();

            // Rotate the offsets by the compass azimuth only in point/compass mode, once one has arrived
            boolean bCompass = (getRifType() == 2) && m_dAzimuth != 1.7E200;

            double dCos = 1.0;
            if( bCompass ) dCos = Math.cos(m_dAzimuth);

            double dSin = 0.0;
            if( bCompass ) dSin = Math.sin(m_dAzimuth);

            // Longitudinal and perpendicular offsets to the reference, read from the native
            // acquisition.
            double dUpDown = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(l_pAcquisPiccEx);
            double dLeftRight = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(l_pAcquisPiccEx);

            // Standard 2D rotation by the azimuth, which Math.cos and Math.sin take in radians.
            // Without rotation, dCos=1 and dSin=0 leave dRight=dLeftRight and dUp=dUpDown. At
            // azimuth π/2 the result is dRight=-dUpDown and dUp=dLeftRight.
            double dRight = dLeftRight * dCos - dUpDown * dSin;
            double dUp    = dLeftRight * dSin + dUpDown * dCos;


            // Each arrow drawable has an index from 0 to 5: the base (0 for down or left, 3 for up
            // or right) plus the tolerance offset (0 green, 1 yellow, 2 red). For example, dUp=0.4
            // with PpInToll 1 gives 3+1=4, a yellow up arrow. A value of exactly 0 counts as down.
            int l_nBaseOffset = dUp > 0.0 ? 3 : 0;

            int l_nPpOffset = 0;
            // PpInToll 0 maps to red, 1 to yellow and 2 to green. Any other value leaves the
            // offset at 0, which means green.
            switch( NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(l_pAcquisPiccEx) ) {
                case 0: {
                    l_nPpOffset = 2;
                    break;
                }
                case 1: {
                    l_nPpOffset = 1;
                    break;
                }
                case 2: {
                    l_nPpOffset = 0;
                    break;
                }
            }

            switch( l_nBaseOffset + l_nPpOffset ) {
                case 0: {
                    m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, m_GDArrow, null, null);
                    break;
                }
                case 1: {
                    m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, m_YDArrow, null, null);
                    break;
                }
                case 2: {
                    m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, m_RDArrow, null, null);
                    break;
                }
                case 3: {
                    m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, m_GUArrow, null, null);
                    break;
                }
                case 4: {
                    m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, m_YUArrow, null, null);
                    break;
                }
                case 5: {
                    m_BtnUpDown.setCompoundDrawablesWithIntrinsicBounds(null, m_RUArrow, null, null);
                    break;
                }
            }

            // The same 0/3 base is reused for the horizontal arrow: right when dRight > 0,
            // otherwise left.
            l_nBaseOffset = dRight > 0.0 ? 3 : 0;

            switch( l_nBaseOffset + l_nPpOffset ) {
                case 0: {
                    m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, m_GLArrow, null, null);
                    break;
                }
                case 1: {
                    m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, m_YLArrow, null, null);
                    break;
                }
                case 2: {
                    m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, m_RLArrow, null, null);
                    break;
                }
                case 3: {
                    m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, m_GRArrow, null, null);
                    break;
                }
                case 4: {
                    m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, m_YRArrow, null, null);
                    break;
                }
                case 5: {
                    m_BtnLeftRight.setCompoundDrawablesWithIntrinsicBounds(null, m_RRArrow, null, null);
                    break;
                }
            }

            // The diagonal arrow carries no direction, so only the tolerance offset picks its
            // colour.
            switch( l_nPpOffset ) {
                case 0: {
                    m_BtnDistOr.setCompoundDrawablesWithIntrinsicBounds(null, m_GDiArrow, null, null);
                    break;
                }
                case 1: {
                    m_BtnDistOr.setCompoundDrawablesWithIntrinsicBounds(null, m_YDiArrow, null, null);
                    break;
                }
                case 2: {
                    m_BtnDistOr.setCompoundDrawablesWithIntrinsicBounds(null, m_RDiArrow, null, null);
                    break;
                }
            }

            m_BtnDistVr.setCompoundDrawablesWithIntrinsicBounds(null, m_DrawQuota, null, null);

            //----------------------------------------------------------------------------------------------

            String l_sAllVal = stringDaDoubleMaxChar(Math.abs(dUp), 5, 3);
            // Only magnitudes are shown, because the arrow gives the sign. Each value is limited
            // to 5 characters with at most 3 decimals.
            m_BtnUpDown.setText(l_sAllVal);

            String l_sDxSxVal = stringDaDoubleMaxChar(Math.abs(dRight), 5, 3);
            m_BtnLeftRight.setText(l_sDxSxVal);

            String l_sDistOr = stringDaDoubleMaxChar(NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(l_pAcquisPiccEx), 5, 3);
            m_BtnDistOr.setText(l_sDistOr);

            String l_sDistVr = stringDaDoubleMaxChar(NativeLibGmw5ucsa.AcquisPiccEx_GetDsVrPPic(l_pAcquisPiccEx), 5, 3);
            m_BtnDistVr.setText(l_sDistVr);
            //----------------------------------------------------------------------------------------------

            int iRifType = getRifType();
            // m_ViewRif is redrawn on every refresh, not only when a switch changes.
            m_ViewRif.update(l_pAcquisPiccEx, iRifType);

            super.updateDlgData();
        }
    }

    private void addCompassListener() {
        // Only the compass callback is used here; onBubbleChanged and onOrientationChanged do
        // nothing.
        if (m_rSensorListener != null) m_rSensorListener.addCompassListener(this, false);
    }

    private void removeCompassListener() {
        if (m_rSensorListener != null) m_rSensorListener.removeCompassListener(this);
    }

    private int getRifType() {
        boolean bRifChecked = m_SwtRif.isChecked();
        boolean bCalcChecked = m_SwtCalc.isChecked();

        // The switch pair maps to a mode: reference on with compass gives 2, reference on without
        // compass gives 0, reference off without compass gives 1, and reference off with compass
        // gives 3. Only mode 2 turns on the azimuth rotation in updateDlgData.
        int iMode = bRifChecked ? (bCalcChecked ? 2 : 0) : (bCalcChecked ? 3 : 1);
        return iMode;
    }

    @Override
    public void onBubbleChanged( double a_dPitch, double a_dRoll ) {
    }

    @Override
    public void onCompassChanged( double a_dAzimuth ) {
        // Only stores the value. It takes effect at the next updateDlgData, which uses it as
        // radians.
        m_dAzimuth = a_dAzimuth;
    }

    @Override
    public void onOrientationChanged(float[] a_vAccel, float[] a_vMagnet) {

    }
}
