/*
 * Shows a profile CAD view for the pick dialog and marks the current progressive position on it: a
 * line mark between the selected entity's Z and the profile elevation at that distance, plus a
 * cross mark at the entity's Z. onCreateView sets up the engine and creates both native drawers,
 * and updateDlgData draws or removes the marks, with m_bDoOneRedraw recording whether marks are
 * drawn. closeOperations deletes the drawers when the page is hidden, closed or its view
 * destroyed. They are created again when the page becomes visible, and m_bDestroied tracks which
 * state they are in.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceProfile;
import lannebex.mercurio.basesupport.JViewControlCADSurfaceProfile;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JTopoPickPageProfile  extends JMercurioCADFragment
        implements IJClientCadSurface {

    protected JViewControlCADSurfaceProfile m_ControlProfileView;
    /**
     * Native handles of the line and cross mark drawers on CADView's engine; closeOperations
     * deletes them, so they are usable only while m_bDestroied is false.
     */
    protected long m_pLine_A;
    protected long m_pCross;
    /**
     * True while marks are drawn, so the delete branch of updateDlgData runs only once after the
     * values become missing.
     */
    protected boolean m_bDoOneRedraw;

    private final static String SAVED_BUNDLE_LINEA = "pLineA";
    private final static String SAVED_BUNDLE_CROSS = "pCross";
    private final static String SAVED_BUNDLE_ONEREDRAW = "bOneRedraw";


    Button m_BtnCmd;
    OnSingleClickListener BtnCmdOnClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
        }
    };

    //#region I_Campi
    protected JDlgTopoPickMain m_MainDlg = null;
    protected boolean m_bFragPaused = true;
    /**
     * Set by sizeChange and never cleared again in this class.
     */
    protected boolean m_bSizeReceive = false;
    private boolean m_bDestroied = false;
    //#endregion


    //#region I_Metodi_Override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rRetView = inflater.inflate(R.layout.lcb_fragment_mercurio_pickpageprofile, container, false);

        // CADView is assigned before super.onCreateView is called, so the base class runs with the
        // profile surface already set.
        CADView = (JMercurioCADSurfaceProfile) rRetView.findViewById(R.id.pickpageprofile_graphview);
        m_ControlProfileView = (JViewControlCADSurfaceProfile) CADView;

        super.onCreateView(inflater, container, savedInstanceState);

        final long pGcadEng = CADView.m_pGcadEng;
        NativeLibGcd6cden.GcadEng_SetSelectionLock(pGcadEng, true, true, false);


        //impostazioni vista
        NativeLibGcd6cden.GcadEng_SetNordOriented(CADView.m_pGcadEng,
                ((JViewControlCADSurfaceProfile) CADView).m_CadView, true);

        // The host activity must be a JDlgTopoPickMain, since the cast throws otherwise;
        // onDestroyView and onDetach use m_MainDlg without a null check.
        m_MainDlg = (JDlgTopoPickMain) getActivity();

        // On restore, the redraw flag comes back from the bundle, while the drawers are created
        // again on the current engine, since the previous view's drawers were deleted.
        if (null != savedInstanceState) {

            m_bDoOneRedraw = savedInstanceState.getBoolean(SAVED_BUNDLE_ONEREDRAW, false);
            m_pLine_A = NativeLibGcd6cden.LineMarkDrawer_New(pGcadEng);
            m_pCross = NativeLibGcd6cden.CrossSquareMarkDrawer_New(pGcadEng);
        } else {
            m_bDoOneRedraw = false;
            m_pLine_A = NativeLibGcd6cden.LineMarkDrawer_New(pGcadEng);
            m_pCross = NativeLibGcd6cden.CrossSquareMarkDrawer_New(pGcadEng);
        }

        m_BtnCmd = (Button) rRetView.findViewById(R.id.pickpageprofile_btnCmd);
        m_BtnCmd.setOnClickListener(BtnCmdOnClickListener);


        return rRetView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_BUNDLE_ONEREDRAW, m_bDoOneRedraw);
        outState.putLong(SAVED_BUNDLE_LINEA, m_pLine_A);
        outState.putLong(SAVED_BUNDLE_CROSS, m_pCross);
        super.onSaveInstanceState(outState);
    }
    //#endregion


    //#region I_Metodi_Pubblici
    public synchronized void updateDlgData() {

        // All work is skipped when there is no current entity index, while a CAD operation is
        // active, or when the calculator handle is zero; marks already drawn then stay as they
        // are.
        if ((null != m_MainDlg) && (m_MainDlg.m_nCurrEgn >= 0) && !m_MainDlg.getCadOperationActive()) {
            final long pCalcPrfl = m_MainDlg.m_pCalcLinePick;
            if (0 != pCalcPrfl) {

                double dDistProgres = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgres(pCalcPrfl);
                double dQuotaProgres = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetQuotAtProgr(pCalcPrfl);
                int iEgn = m_MainDlg.m_nCurrEgn;
                long pPtDaSelezAr = m_MainDlg.getPtDaSelezAr();
                long pEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(pPtDaSelezAr, iEgn);
                double dDazEgn = 1.7E200;
                if(0  != pEgn){
                    dDazEgn = NativeLibGmw2dtgn.Egn_GetCoordZ(pEgn);
                }

                // Marks are drawn only when valMiss is false for all three values; otherwise any
                // marks drawn earlier are deleted once.
                if (!NativeLibMercurio.valMiss(dDistProgres) && !NativeLibMercurio.valMiss(dQuotaProgres) &&
                        !NativeLibMercurio.valMiss(dDazEgn)) {
                    m_bDoOneRedraw = true;
                    final long pGcadEng = CADView.m_pGcadEng;
                    // XOR with 0xffffff inverts the low 24 bits of the background colour, and
                    // COL_A flips further bits of that result: a 0x000000 background gives iBlack
                    // 0xffffff and COL_A 0x0000ff.
                    final int iBlack = NativeLibGcd6cden.GcadEng_GetCurrentBkColor(pGcadEng) ^ 0xffffff;
                    final int COL_A = iBlack ^ 0xffff00;

                    // Both line ends share the progressive distance as first coordinate, so the
                    // line spans from the entity Z to the profile elevation; the cross sits at the
                    // entity end.
                    NativeLibGcd6cden.LineMarkDrawer_Draw(m_pLine_A,
                            dDistProgres, dDazEgn, 0, dDistProgres, dQuotaProgres, 0, 1, COL_A, true);
                    NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(m_pCross, dDistProgres, dDazEgn, 0, 10, 0xffffff);
                } else if (m_bDoOneRedraw) {
                    // The drawers are kept here and reused by the next draw; only closeOperations
                    // deletes them.
                    NativeLibGcd6cden.LineMarkDrawer_DeleteMark(m_pLine_A);
                    NativeLibGcd6cden.CrossSquareMarkDrawer_DeleteMark(m_pCross);
                    m_bDoOneRedraw = false;
                }

            }
        }
    }
    //#endregion

    //#region I_Override
    @Override
    public void onResume() {
        super.onResume();
        m_bFragPaused = false;
    }

    @Override
    public void onPause() {
        m_bFragPaused = true;
        super.onPause();
    }

    @Override
    public void sizeChange() {
        m_bSizeReceive = true;
    }

    public boolean isSizeReceived() {
        return m_bSizeReceive;
    }

    @Override
    public void onDestroyView() {
        // The drawers and the draw surface are released here only when the activity is not
        // finishing.
        if (!m_MainDlg.isFinishing()) {
            this.closeOperations();
            this.closeDrawSurface();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (!m_MainDlg.isFinishing()) {
            // Calls updateCurrentSurface on the dialog after detaching, except while the dialog is
            // finishing.
            m_MainDlg.updateCurrentSurface();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Checks isHidden() and isVisible() rather than the hidden argument. Hiding kills focus,
        // deletes the drawers through closeOperations and hides the scale.
        if (this.isHidden()) {
            m_ControlProfileView.OnKillFocus();
            closeOperations();
            m_ControlProfileView.hideScale();
        }
        if (this.isVisible()) {
            // Drawers deleted by an earlier hide or close are created again before the view takes
            // focus, so a draw after showing uses live handles.
            if (m_bDestroied) {
                final long pGcadEng = CADView.m_pGcadEng;
                m_pLine_A = NativeLibGcd6cden.LineMarkDrawer_New(pGcadEng);
                m_pCross = NativeLibGcd6cden.CrossSquareMarkDrawer_New(pGcadEng);
                m_bDestroied = false;
            }
            m_ControlProfileView.OnSetFocus();
            m_ControlProfileView.showScale();
            m_ControlProfileView.postInvalidate();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void doOnClose() {
        // The drawers are deleted before the base close runs.
        closeOperations();
        super.doOnClose();
    }

    /**
     * Runs at most once per set of drawers, guarded by m_bDestroied, so repeated calls from hide,
     * close or destroy never delete a drawer twice. The handles keep their values afterwards, so no
     * drawing may use them after this until the drawers are created again.
     */
    protected void closeOperations() {
        if (!m_bDestroied) {
            m_bDestroied = true;
            m_bFragPaused = true;
            if (m_pLine_A != 0) {
                NativeLibGcd6cden.LineMarkDrawer_Delete(m_pLine_A);
            }
            if (m_pCross != 0) {
                NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(m_pCross);
            }
        }
    }
    //#endregion


    @Override
    public void onGisAcquis() {
    }

    @Override
    public void onOriCreateOK() {
    }

    @Override
    public void onGisCancel() {
    }

    @Override
    public void onPointCreate() {
    }

}
