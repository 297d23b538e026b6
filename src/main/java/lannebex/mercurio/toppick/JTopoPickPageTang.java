/*
 * Shows how far a point is off its reference sideways and lengthwise, as text and as four coloured
 * arrows. onCreateView inflates the layout, loads two strips of eight drawables, reads once
 * whether the instrument is remote, then calls updateDlgData. updateDlgData refreshes the native
 * reference values, writes both absolute differences and works out a colour index and a
 * fixed-or-blinking flag for each arrow. blinkSession only paints from those fields, so successive
 * calls flip each non-fixed arrow between grey and its colour. While m_MainDlg is null,
 * updateDlgData does nothing and the arrows keep their steady grey defaults.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoPickPageTang extends JTopoPickPageBase
{
    /**
     * Shows the value from CalcPtPicc_GetDistTransDif; m_TxtDistDiff below shows
     * CalcPtPicc_GetDistLongDif.
     */
    protected TextView m_TxtDirDiff;
    protected TextView m_TxtDistDiff;


    protected ImageView m_ImgLeft;
    protected ImageView m_ImgRight;
    protected ImageView m_ImgUp;
    protected ImageView m_ImgDown;

    //Left/right
    private int m_nColorLeft = 0;
    private int m_nColorRight = 0;
    /**
     * A colour index of 0-3 is added to the strip offset of its arrow; a true Fix flag paints that
     * colour steadily, and false makes blinkSession alternate it with grey.
     */
    private boolean m_bFixLeft = true;
    private boolean m_bFixRight = true;

    //Up/down
    private int m_nColorUp = 0;
    private int m_nColorDown = 0;
    private boolean m_bFixUp = true;
    private boolean m_bFixDown = true;

    /**
     * Read once in onCreateView and not refreshed later; when false, both differences are negated
     * before an arrow direction is chosen.
     */
    private boolean m_bStrum = false;

    // Indices 0-3: left/down arrows (grey, green, yellow, red); 4-7: right/up arrows
    private Drawable[] m_arLeftRightStrip = new Drawable[8];
    /**
     * Each drawable is loaded once and kept, so blinkSession can compare getDrawable() to these
     * exact instances with == to tell which phase of the blink is showing.
     */
    private Drawable[] m_arUpDownStrip = new Drawable[8];


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view that super returns is discarded; this page uses its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagetang, container, false);

        m_TxtDirDiff = (TextView) l_RetView.findViewById(R.id.topopicktang_valdiffdir);
        m_TxtDistDiff = (TextView) l_RetView.findViewById(R.id.topopicktang_valdiffdist);

        m_ImgLeft = (ImageView) l_RetView.findViewById(R.id.topopicktang_imgleft);
        m_ImgRight = (ImageView) l_RetView.findViewById(R.id.topopicktang_imgright);
        m_ImgUp = (ImageView) l_RetView.findViewById(R.id.topopicktang_imgup);
        m_ImgDown = (ImageView) l_RetView.findViewById(R.id.topopicktang_imgdown);

        m_TxtDirDiff.setText("");
        m_TxtDistDiff.setText("");

        m_arLeftRightStrip[0] = getResources().getDrawable(R.drawable.ltp_leftgrey);
        m_arLeftRightStrip[1] = getResources().getDrawable(R.drawable.ltp_leftgreen);
        m_arLeftRightStrip[2] = getResources().getDrawable(R.drawable.ltp_leftyellow);
        m_arLeftRightStrip[3] = getResources().getDrawable(R.drawable.ltp_leftred);
        m_arLeftRightStrip[4] = getResources().getDrawable(R.drawable.ltp_rightgrey);
        m_arLeftRightStrip[5] = getResources().getDrawable(R.drawable.ltp_rightgreen);
        m_arLeftRightStrip[6] = getResources().getDrawable(R.drawable.ltp_rightyellow);
        m_arLeftRightStrip[7] = getResources().getDrawable(R.drawable.ltp_rightred);

        m_arUpDownStrip[0] = getResources().getDrawable(R.drawable.ltp_dwngrey);
        m_arUpDownStrip[1] = getResources().getDrawable(R.drawable.ltp_dwngreen);
        m_arUpDownStrip[2] = getResources().getDrawable(R.drawable.ltp_dwnyellow);
        m_arUpDownStrip[3] = getResources().getDrawable(R.drawable.ltp_dwnred);
        m_arUpDownStrip[4] = getResources().getDrawable(R.drawable.ltp_upgrey);
        m_arUpDownStrip[5] = getResources().getDrawable(R.drawable.ltp_upgreen);
        m_arUpDownStrip[6] = getResources().getDrawable(R.drawable.ltp_upyellow);
        m_arUpDownStrip[7] = getResources().getDrawable(R.drawable.ltp_upred);

        long l_pProtocol = NativeLibGmw8flce.GetStrumentiTop();
        m_bStrum = NativeLibGmw6cmsa.CEStrumentiTop_IsRemoteInstrument(l_pProtocol);

        // Runs before the view is returned, so the texts and arrow state are filled before the
        // first blinkSession.
        updateDlgData();

        return l_RetView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void updateDlgData()
    {
        super.updateDlgData();
        // With no main dialog, both texts keep the empty strings set in onCreateView.
        if (m_MainDlg != null)
        {
            long l_pUserProfile = NativeLibGmw8flce.GetUserProf();
            long l_pCalcPtPicc = m_MainDlg.calcPtPicc;

            int l_nNuDec = NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(l_pUserProfile);

            long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
            // Must run before the getters below and before the two arrow methods, so they all read
            // differences for the current target station and handle.
            NativeLibGmw4uclc.CalcPtPicc_SetValRiferim(l_pCalcPtPicc, l_pLibCmp, m_MainDlg.targetSta, m_MainDlg.getCurrentEgnHandle());

            double l_dMoltDif = NativeLibGmw4uclc.CalcPtPicc_GetDistTransDif(l_pCalcPtPicc);
            // Only the magnitude is shown, at most 9 characters wide with the decimal count from
            // the user profile; the arrows carry the sign.
            String l_sDistRet = NativeLibMercurio.formatDoubleFitted(Math.abs(l_dMoltDif), 9, l_nNuDec);
            m_TxtDirDiff.setText(l_sDistRet);

            l_dMoltDif = NativeLibGmw4uclc.CalcPtPicc_GetDistLongDif(l_pCalcPtPicc);
            l_sDistRet = NativeLibMercurio.formatDoubleFitted(Math.abs(l_dMoltDif), 9, l_nNuDec);
            m_TxtDistDiff.setText(l_sDistRet);

            // Both texts turn red when the angular tolerance check fails, whatever the two
            // distances are.
            m_TxtDistDiff.setTextColor(m_MainDlg.isAngDiffTolerance() ? Color.BLACK : Color.RED);
            m_TxtDirDiff.setTextColor(m_MainDlg.isAngDiffTolerance() ? Color.BLACK : Color.RED);

            setLeftRightArrows();
            setUpDownArrows();
        }
    }



    private void setLeftRightArrows() {
        long l_pCalcPtPicc = m_MainDlg.calcPtPicc;
        double l_dDirDiff = NativeLibGmw4uclc.CalcPtPicc_GetDistTransDif(l_pCalcPtPicc);
        // When isAboveLimit reports the difference, both arrows go to steady grey and no colour is
        // chosen.
        if(NativeLibMercurio.isAboveLimit(l_dDirDiff)) {
            //nessuna freccia
            m_nColorLeft = 0;
            m_bFixLeft = true;
            m_nColorRight = 0;
            m_bFixRight = true;
            return;
        }

        double l_dHorAdd = Math.abs(l_dDirDiff);
        double l_dHorTol = Math.abs(m_MainDlg.option.tollDist);

        // Within tolerance both arrows show steady green. With tollDist 0.01 and a difference of
        // -0.005, both are green.
        if(l_dHorAdd < l_dHorTol) {
            //verde statico (OK)
            m_nColorLeft = 1;
            m_bFixLeft = true;
            m_nColorRight = 1;
            m_bFixRight = true;
            return;
        }

        int l_nColor = 0;
        // Bands are multiples of the tolerance. With tollDist 0.01, |difference| 0.05 gives 1
        // (green), 0.15 gives 2 (yellow) and 0.25 gives 3 (red). With a tolerance of zero, every
        // difference, even zero, reaches the red branch.
        if(l_dHorAdd < l_dHorTol * 10.0) {
            //lampeggio verde
            l_nColor = 1;
        } else if(l_dHorAdd < l_dHorTol * 20.0) {
            //lampeggio giallo
            l_nColor = 2;
        } else if(l_dHorAdd >= l_dHorTol * 20.0) {
            //lampeggio rosso
            l_nColor = 3;
        }

        // Sign is inverted when the instrument is not remote
        if(!m_bStrum)
        {
            l_dDirDiff = -l_dDirDiff;
        }

        // A positive value blinks the left arrow and greys the right one; zero or negative does
        // the opposite. A difference of +0.3 blinks left when remote, but after negation blinks
        // right when not remote.
        if(l_dDirDiff > 0.0) {
            m_bFixRight = true;
            m_nColorRight = 0;
            m_bFixLeft = false;
            m_nColorLeft = l_nColor;

        } else {
            m_bFixLeft = true;
            m_nColorLeft = 0;
            m_bFixRight = false;
            m_nColorRight = l_nColor;

        }

    }




    /**
     * Does the same as setLeftRightArrows for the longitudinal difference, using the same tollDist
     * for the bands.
     */
    private void setUpDownArrows() {
        long l_pCalcPtPicc = m_MainDlg.calcPtPicc;
        double l_dDistDiff = NativeLibGmw4uclc.CalcPtPicc_GetDistLongDif(l_pCalcPtPicc);
        if(NativeLibMercurio.isAboveLimit(l_dDistDiff)) {
            //nessuna freccia
            m_nColorUp = 0;
            m_bFixUp = true;
            m_nColorDown = 0;
            m_bFixDown = true;
            return;
        }

        double l_dVerAdd = Math.abs(l_dDistDiff);
        double l_dVerTol = Math.abs(m_MainDlg.option.tollDist);

        if(l_dVerAdd < l_dVerTol) {
            //verde statico (OK)
            m_nColorUp = 1;
            m_bFixUp = true;
            m_nColorDown = 1;
            m_bFixDown = true;
            return;
        }

        int l_nColor = 0;

        if(l_dVerAdd < l_dVerTol * 10.0) {
            //lampeggio verde
            l_nColor = 1;
        } else if(l_dVerAdd < l_dVerTol * 20.0) {
            //lampeggio giallo
            l_nColor = 2;
        } else if(l_dVerAdd >= l_dVerTol * 20.0) {
            //lampeggio rosso
            l_nColor = 3;
        }

        // Sign is inverted when the instrument is not remote
        if(!m_bStrum)
        {
            l_dDistDiff = -l_dDistDiff;
        }

        // A positive value, after any negation, blinks the up arrow and holds the down arrow grey;
        // zero or negative does the opposite.
        if(l_dDistDiff > 0.0) {
            m_bFixDown = true;
            m_nColorDown = 0;
            m_bFixUp = false;
            m_nColorUp = l_nColor;

        } else {
            m_bFixUp = true;
            m_nColorUp = 0;
            m_bFixDown = false;
            m_nColorDown = l_nColor;

        }

    }



    /**
     * Paints every arrow on each call. A fixed arrow is set to its colour. A blinking arrow swaps
     * to grey if its colour is showing and back to its colour otherwise, so each call flips it.
     */
    @Override
    public void blinkSession()
    {
        //Up/down
        if(m_bFixUp) {
            // Up and right arrows use offset 4, so their grey is index 4 and their colours are
            // 5-7.
            m_ImgUp.setImageDrawable(m_arUpDownStrip[4 + m_nColorUp]);
        } else {
            m_ImgUp.setImageDrawable(m_ImgUp.getDrawable() == m_arUpDownStrip[4 + m_nColorUp] ? m_arUpDownStrip[4] : m_arUpDownStrip[4 + m_nColorUp]);
        }
        if(m_bFixDown) {
            // Down and left arrows index the strip directly, with grey at 0.
            m_ImgDown.setImageDrawable(m_arUpDownStrip[m_nColorDown]);
        } else {
            m_ImgDown.setImageDrawable(m_ImgDown.getDrawable() == m_arUpDownStrip[m_nColorDown] ? m_arUpDownStrip[0] : m_arUpDownStrip[m_nColorDown]);
        }
        //Left/right
        if(m_bFixRight) {
            m_ImgRight.setImageDrawable(m_arLeftRightStrip[4 + m_nColorRight]);
        } else {
            m_ImgRight.setImageDrawable(m_ImgRight.getDrawable() == m_arLeftRightStrip[4 + m_nColorRight] ? m_arLeftRightStrip[4] : m_arLeftRightStrip[4 + m_nColorRight]);
        }
        if(m_bFixLeft) {
            m_ImgLeft.setImageDrawable(m_arLeftRightStrip[m_nColorLeft]);
        } else {
            m_ImgLeft.setImageDrawable(m_ImgLeft.getDrawable() == m_arLeftRightStrip[m_nColorLeft] ? m_arLeftRightStrip[0] : m_arLeftRightStrip[m_nColorLeft]);
        }
    }

}
