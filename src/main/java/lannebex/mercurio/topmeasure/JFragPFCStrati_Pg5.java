/*
 * Drives one measuring page of a strata survey sheet. notifyMeasureToDo arms the page with a
 * native measurement-data handle and fills in the target point's name, description and prism
 * height. The buttons then ask the total station to collimate or to measure a distance.
 * handleMsgReceived reads the host sheet's samples, shows the angles and distance, and derives
 * station-relative coordinates from them. Ok copies the samples into the armed measurement and
 * Cancel abandons it; isMeasureConfirmed and isMeasureCancelled report which of the two happened.
 */
package lannebex.mercurio.topmeasure;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lannebex.mercurio.basesupport.JSoundPlayer;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obbp;
import lannebex.mercurio.wrapper.NativeLibMercurio;

//------------------------------------------------------------------------------
public class JFragPFCStrati_Pg5 extends JFragPFCStrati_Base
{
    protected EditText m_edtName;
    protected EditText m_edtAltPri;
    protected EditText m_edtDesc;
    protected TextView m_txtAngO;
    protected TextView m_txtNord;
    protected TextView m_txtAngV;
    protected TextView m_txtEst;
    protected TextView m_txtDistIncl;
    protected TextView m_txtQuote;
    protected TextView m_txtDistO;
    protected Button m_btnColl;
    protected Button m_btnMeas;
    protected Button m_btnCanc;
    protected Button m_btnOk;
    private JSoundPlayer m_SoundPlayer = null;

    //------------------------------------------------------------------------------
    // contruttore
    public JFragPFCStrati_Pg5()
    {
        // A new page is paused, has no armed measurement and no prism height until
        // notifyMeasureToDo supplies them.
        super();
        m_bFragPaused = true;
        m_bConfirmed = false;
        m_bCancelled = false;
        m_pMeasData = 0L;
        m_dAltPri = 0.0;
    }

    //------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view built by the base call is discarded, and this page inflates its own layout
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_pfcstratisheet_page5, container, false);
        // The form has edit fields, but the soft keyboard is kept hidden when the page opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        m_edtName = (EditText) l_RetView.findViewById(R.id.acqtopopfcstratipg5_edtName);
        m_edtAltPri = (EditText) l_RetView.findViewById(R.id.acqtopopfcstratipg5_edtAltPri);
        m_edtDesc = (EditText) l_RetView.findViewById(R.id.acqtopopfcstratipg5_edtDesc);
        m_txtAngO = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtAngO);
        m_txtNord = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtNord);
        m_txtAngV = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtAngV);
        m_txtEst = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtEst);
        m_txtDistIncl = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtDistIncl);
        m_txtQuote = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtQuote);
        m_txtDistO = (TextView) l_RetView.findViewById(R.id.acqtopopfcstratipg5_txtDistO);
        m_btnColl = (Button) l_RetView.findViewById(R.id.acqtopopfcstratipg5_btnColl);
        m_btnMeas = (Button) l_RetView.findViewById(R.id.acqtopopfcstratipg5_btnMeas);
        m_btnCanc = (Button) l_RetView.findViewById(R.id.acqtopopfcstratipg5_btnCanc);
        m_btnOk = (Button) l_RetView.findViewById(R.id.acqtopopfcstratipg5_btnOk);

        m_btnColl.setOnClickListener(BtnCollListener);
        m_btnMeas.setOnClickListener(BtnMeasListener);
        m_btnCanc.setOnClickListener(BtnCancListener);
        m_btnOk.setOnClickListener(BtnOkListener);

        m_SoundPlayer = new JSoundPlayer();
        // All buttons start disabled, and notifyMeasureToDo enables them once a measurement is
        // armed.
        setBtnActivation(false);

        return l_RetView;
    }

    @Override
    protected void doOnClose()
    {
        // The player is created only in onCreateView, so it can still be null if the page closes
        // before its view exists.
        if (m_SoundPlayer != null)
            m_SoundPlayer.releaseSound();

        super.doOnClose();
    }

    //------------------------------------------------------------------------------
    OnSingleClickListener BtnCollListener = new OnSingleClickListener()
            {
                @Override
                public void onSingleClick (View v)
                {
                    // The buttons stay disabled while the collimate command runs and are enabled
                    // again once the native call returns. The sheet state and readouts are cleared
                    // first, so old readings never appear beside a new aim.
                    setBtnActivation(false);
                    clearMisValueOnPage();
                    long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
                    NativeLibGmw6cmsa.CEStrumentiTop_SendModalCollimate(pStrumentiTop);
                    setBtnActivation(true);
                }
            };

    //------------------------------------------------------------------------------
    OnSingleClickListener BtnMeasListener = new OnSingleClickListener()
            {
                @Override
                public void onSingleClick (View v)
                {
                    // Only Ok is disabled here, so a reading cannot be confirmed before the
                    // distance result arrives; handleMsgReceived enables all buttons again once
                    // the sheet is idle.
                    clearMisValueOnPage();
                    m_btnOk.setEnabled(false);
                    long pStrumentiTop = NativeLibGmw8flce.GetStrumentiTop();
                    NativeLibGmw6cmsa.CEStrumentiTop_SendGetDist(pStrumentiTop);
                }
            };

    //------------------------------------------------------------------------------
    OnSingleClickListener BtnCancListener = new OnSingleClickListener()
            {
                @Override
                public void onSingleClick (View v)
                {
                    // The handle is dropped and the flag is raised for whoever polls
                    // isMeasureCancelled. The buttons stay off until the next notifyMeasureToDo.
                    setBtnActivation(false);
                    m_bCancelled = true;
                    m_pMeasData = 0L;
                }
            };

    //------------------------------------------------------------------------------
    OnSingleClickListener BtnOkListener = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick (View v)
        {
            setBtnActivation(false);
            // Ok is refused when no measurement is armed or the sheet holds no finished reading.
            // The buttons come back and an error sound plays, and nothing is written.
            if ((m_pMeasData == 0L) || !((JDlgPFCStrati_SheetBase)getActivity()).isDone())
            {
                setBtnActivation(true);
                m_SoundPlayer.playAErrorAcqPtSound();
                return;
            }
            // The values written are the sheet's current samples, not the text on screen: sample F
            // goes to the horizontal angle, E to the vertical angle and D to the slope distance.
            NativeLibGmw9obbp.CMeasData_SetAngO(m_pMeasData, ((JDlgPFCStrati_SheetBase)getActivity()).getSampleF());
            NativeLibGmw9obbp.CMeasData_SetAngV(m_pMeasData, ((JDlgPFCStrati_SheetBase)getActivity()).getSampleE());
            NativeLibGmw9obbp.CMeasData_SetDistIncl(m_pMeasData, ((JDlgPFCStrati_SheetBase)getActivity()).getSampleD());
            m_bConfirmed = true;
            // The handle is cleared once written, so the same reading cannot be confirmed twice.
            m_pMeasData = 0L;
        }
    };

    //------------------------------------------------------------------------------
    @Override
    public void setBtnActivation(boolean a_bActive)
    {
        // The four buttons are always switched together; only the measure listener disables Ok on
        // its own.
        m_btnColl.setEnabled(a_bActive);
        m_btnMeas.setEnabled(a_bActive);
        m_btnCanc.setEnabled(a_bActive);
        m_btnOk.setEnabled(a_bActive);
    }

    //------------------------------------------------------------------------------
    protected void clearMisValueOnPage()
    {
        ((JDlgPFCStrati_SheetBase)getActivity()).resetState();
        // The sheet's state is reset first and then the seven readouts are blanked. Name,
        // description and prism height are left as they are.
        m_txtAngO.setText("");
        m_txtNord.setText("");
        m_txtAngV.setText("");
        m_txtEst.setText("");
        m_txtDistIncl.setText("");
        m_txtQuote.setText("");
        m_txtDistO.setText("");
    }

    //------------------------------------------------------------------------------
    void handleMsgReceived()
    {
        JDlgPFCStrati_SheetBase rSheet = ((JDlgPFCStrati_SheetBase)getActivity());

        // While the sheet is busy nothing changes, not even the buttons, so they keep whatever
        // state the last click left.
        if (!rSheet.isIdle())
            return;

        // When the sheet is idle but has no finished reading, the readouts are cleared; either way
        // the buttons are enabled again at the end.
        if (rSheet.isDone())
        {
            double dAngO = rSheet.getSampleF();
            double dAngV = rSheet.getSampleE();
            double dDstI = rSheet.getSampleD();

            // One out-of-limit value among the three discards the whole reading, and nothing is
            // shown.
            if (!NativeLibMercurio.isWithinLimit(dAngO) || !NativeLibMercurio.isWithinLimit(dAngV) || !NativeLibMercurio.isWithinLimit(dDstI))
            {
                clearMisValueOnPage();
                setBtnActivation(true);
                return;
            }

            long pUserProfile = NativeLibGmw8flce.GetUserProf();
            int nuDec = 3;
            // EDM type 3 uses four decimals
            if (NativeLibGmw2scom.UserProfile_GetTopogMotParamsEDMType(pUserProfile) == 3)
                nuDec = 4;

            //Visualizza misure (STD)
            m_txtDistIncl.setText(NativeLibMercurio.formatDouble(dDstI, 0, nuDec));
            // Angles always get four decimals, whatever the EDM type.
            m_txtAngO.setText(NativeLibMercurio.formatDouble(dAngO, 0, 4));
            m_txtAngV.setText(NativeLibMercurio.formatDouble(dAngV, 0, 4));

            //Calcola il punto di stazione e visualizza le coordinate
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            long pCurrSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(pLibCmp);
            // With a valid station, a temporary native point built on the station gets the slope
            // distance, both angles and the prism height. Absolute coordinates are then computed
            // for it in 2D or 3D, following the file. The point is created by Pun_New and must be
            // freed by Egn_Delete after its values are read.
            if (NativeLibGmw3dtlc.Sta_EstValidoXY(pCurrSta) == true)
            {
                long pPun = NativeLibGmw3dtlc.Pun_New(0L, false, pCurrSta, 0L);
                NativeLibGmw3dtlc.Pun_SetDtIntAng(pPun, dDstI, dAngV, dAngO);
                NativeLibGmw3dtlc.Pun_SetAltPrisma(pPun, m_dAltPri);

                NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(pPun, NativeLibGmw3dtlc.LibCmp_IsFile3D(pLibCmp), pLibCmp);
                m_txtDistO.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetDiOr(pPun), 0, nuDec));
                m_txtEst.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetCoordX(pPun), 0, nuDec));
                m_txtNord.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetCoordY(pPun), 0, nuDec));
                m_txtQuote.setText(NativeLibMercurio.formatDouble(NativeLibGmw3dtlc.Pun_GetCoordZ(pPun), 0, nuDec));
                NativeLibGmw2dtgn.Egn_Delete(pPun);
            }
            else
            {
                // gradi centesimali -> radianti
                double AngInt = dAngV * 0.01570796327;
                // The factor is pi/200, so the vertical angle is a zenith angle: horizontal
                // distance is slope times sine, height difference is slope times cosine. Example:
                // 10 m at 100 gon gives 1.5708 rad, so the horizontal distance is 10 and the
                // height difference is about 0. Here the prism height is not used and the
                // coordinates are relative to the station.
                double DistOr = dDstI * Math.sin(AngInt);
                double Disliv = dDstI * Math.cos(AngInt);
                double dX = NativeLibGdk0lang.CalcCoordEst(DistOr, dAngO);
                double dY = NativeLibGdk0lang.CalcCoordNord(DistOr, dAngO);
                double dZ = Disliv;
                // The horizontal distance is shown as a magnitude, so zenith angles above 200 gon
                // do not print a negative value.
                m_txtDistO.setText(NativeLibMercurio.formatDouble(Math.abs(DistOr), 0, nuDec));
                m_txtEst.setText(NativeLibMercurio.formatDouble(dX, 0, nuDec));
                m_txtNord.setText(NativeLibMercurio.formatDouble(dY, 0, nuDec));
                m_txtQuote.setText(NativeLibMercurio.formatDouble(dZ, 0, nuDec));
            }
        }
        else
            clearMisValueOnPage();

        // The buttons come back on only after the readouts have been filled or cleared.
        setBtnActivation(true);
    }

    //------------------------------------------------------------------------------
    public boolean m_bConfirmed;   //notifyMeasureToDo set to false, the listener set to true
    public boolean m_bCancelled;   //notifyMeasureToDo set to false, the listener set to true
    /**
     * Holds a nonzero native handle from notifyMeasureToDo until Ok or Cancel zeroes it; Ok tests
     * it to know whether a measurement is armed.
     */
    protected long m_pMeasData;
    /**
     * Holds the target's prism height, used for coordinates in handleMsgReceived; it is 0 when the
     * target is not a type-2 element.
     */
    protected double m_dAltPri;

    //------------------------------------------------------------------------------
    protected boolean notifyMeasureToDo(int a_iIndPun, int a_iIndStr, int a_iIndMis, int a_iIndCap,
                                        long a_pMeasData)
    {
        // Each new request wipes the readouts, enables the buttons, resets both outcome flags and
        // stores the handle to be filled on Ok.
        clearMisValueOnPage();
        setBtnActivation(true);
        m_bConfirmed = false;
        m_bCancelled = false;
        m_pMeasData = a_pMeasData;

        //Recupera il punto di acquisizione
        long pEgn = NativeLibGmw9obbp.CEffettuaStrati_GetEgnAt(m_pEffettuaStrati, a_iIndPun);

        //Calcola altezza prisma se si tratta di un prisma
        m_dAltPri = 0.0;
        // Only element type 2 carries a prism height; any other type, or no element at all, keeps
        // 0.0.
        if ((pEgn != 0L) && (NativeLibGmw2dtgn.Egn_GetEgnType(pEgn) == 2))
            m_dAltPri = NativeLibGmw3dtlc.Pun_GetAltPrisma(pEgn);

        //Scrive
        m_edtAltPri.setText(NativeLibMercurio.formatDouble(m_dAltPri, 0, 3));

        //Scrive dati
        if (pEgn != 0L)
        {
            // With no element at the index, name and description are blanked so the previous
            // target's text is not left on screen.
            m_edtName.setText(NativeLibGmw2dtgn.Egn_GetNome(pEgn));
            m_edtDesc.setText(NativeLibGmw2dtgn.Egn_GetSecScri(pEgn));
        }
        else
        {
            m_edtName.setText("");
            m_edtDesc.setText("");
        }

        // The method always reports success.
        return true;
    }

    //------------------------------------------------------------------------------
    // Test if canceleed
    protected boolean isMeasureCancelled()
    {
        // Stays true from a Cancel click until the next notifyMeasureToDo resets it.
        return m_bCancelled;
    }

    //------------------------------------------------------------------------------
    protected boolean isMeasureConfirmed()
    {
        // Stays true from an accepted Ok until the next notifyMeasureToDo resets it.
        return m_bConfirmed;
    }

}
