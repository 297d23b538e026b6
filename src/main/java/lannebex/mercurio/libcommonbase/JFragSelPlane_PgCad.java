/*
 * Hosts a CAD surface page inside a plane-selection dialog, where the user can zoom, toggle the
 * scale, switch between selecting and drawing a plane, and choose a permanent snap mode. On
 * creation it reads the engine's lock, selection-lock and zoom-window flags, then forces its own
 * settings of true, false and true. doOnClose and onMeasOperation put the saved flags back, and
 * onMeasOperationReturn applies the page's settings again. setActive and killActive copy plane
 * data between the host activity's plane and its plane calculator, recalculating after each copy.
 * updateButton keeps icons and snap-button visibility in step with the surface, and runs after
 * every action that can change it.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.IJClientCadSurface;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * The host activity must be a JDlgSelPlaneMain, because onCreateView casts getActivity() to that
 * type and the plane methods read their native handles from it.
 */
public class JFragSelPlane_PgCad extends JMercurioCADFragment implements IJClientCadSurface {
    /**
     * Bundle key for the surface's selection-mode state, written in onSaveInstanceState and read
     * back in onCreateView.
     */
    static final String SAVED_BUNDLE_CADMODE = "bIsInSelectionMode";
    Button m_BtnMaxExt;
    Button m_BtnZoomWin;
    Button m_BtnPrecView;
    Button m_BtnScale;
    Button m_BtnSelDraw;
    Button m_BtnSnapFree;
    Button m_BtnSnapPnt;
    Button m_BtnSnapMiddle;
    Button m_BtnSnapBeginEnd;
    Button m_BtnSnapIntersect;
    Button m_BtnSnapCenter;
    Button m_BtnSnapAround;
    Button m_BtnSnapInLine;

    Button m_BtnNext;

    JViewControlCADSurface m_ControlCADView;
    JDlgSelPlaneMain m_Main;
    /**
     * This flag and the two below hold the engine's flags as they were when the view was created,
     * so they can be restored when the page closes or hands over to a measurement.
     */
    private boolean m_bLock;
    private boolean m_bSelectionLock;
    private boolean m_bShowZoomWindow;
    ScrollView m_ScrollView;

    @Override
    public void onOriCreateOK() {
    }

    @Override
    public void onPointCreate() {
    }

    /**
     * One listener serves the zoom, scale, mode and snap buttons, choosing an action by view id;
     * clicks are ignored until the CAD surface is bound in onCreateView.
     */
    OnSingleClickListener BtnCadSelPntClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (m_ControlCADView != null) {
                int l_iBtnId = v.getId();
                // The engine handle is read once per click and used by every snap branch below.
                long l_pGcadEng = m_ControlCADView.m_pGcadEng;
                if (l_iBtnId == R.id.selplane_pagecad_btnMaxExt) {
                    m_ControlCADView.zoomExtendedOperation(0,0,0,0);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnZoomWin) {
                    m_ControlCADView.zoomWindowOperation();
                } else if (l_iBtnId == R.id.selplane_pagecad_btnPrecView) {
                    m_ControlCADView.viewPreviousOperation();
                } else if (l_iBtnId == R.id.selplane_pagecad_btnScale) {
                    m_ControlCADView.scaleOperation();
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSelDraw) {
                    // Toggles between draw-plane and selection mode by passing the opposite of the
                    // current state.
                    m_ControlCADView.switchModePlane(!m_ControlCADView.isInDrawPlane());
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapFree) {
                    // Snap mode flags of the CAD engine
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 65536);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapPnt) {
                    // Each snap button passes true with its own single flag value, so a click sets
                    // that one snapper as the permanent choice.
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 512);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapMiddle) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 2);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapBeginEnd) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 1);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapIntersect) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 4);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapCenter) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 16);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapAround) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 32);
                } else if (l_iBtnId == R.id.selplane_pagecad_btnSnapInLine) {
                    NativeLibGcd6cden.GcadEng_SetPermanentSnapper(l_pGcadEng, true, 1024);
                }
                // Runs after every branch, even for an unmatched id, so icons and snap visibility
                // match the surface after any click.
                updateButton();
            }
        }
    };
    /**
     * Forwards the Next click to the host activity's own plane-pick step.
     */
    OnSingleClickListener OnSelPlaneCadBtnNextClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            m_Main.getPlaneToPick();
        }
    };

    /**
     * Clears the plane object under construction, hides the scale and restores the engine's
     * original lock flags while a measurement runs; must be called before onMeasOperationReturn,
     * because the scale flag it sets decides whether the scale is shown again.
     */
    public void onMeasOperation() {
        m_ControlCADView.destroyCurObjBldPlane();
        // hideScale's result records whether the scale was showing, for onMeasOperationReturn.
        m_bScaleToShow = m_ControlCADView.hideScale();
        long pGcadEng = NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
    }

    public void onMeasOperationReturn() {
        // Applies this page's own lock settings again, the same values onCreateView sets.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
        if (m_bScaleToShow)
            m_ControlCADView.showScale();
    }

    @Override
    public void onGisAcquis() {
    }

    @Override
    public void onGisCancel() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The surface is bound, given this fragment as its client and placed in plane-picking mode
        // on the activity's plane before the superclass view setup runs.
        View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_selplane_pagecad, container, false);
        CADView = (JMercurioCADSurfaceEntity) l_RetView.findViewById(R.id.selplane_pagecad_surfcadView);
        m_ControlCADView = (JViewControlCADSurface) CADView;
        m_Main = (JDlgSelPlaneMain) getActivity();
        m_ControlCADView.setViewControlVars(this, false, false);
        m_ControlCADView.putCadInPickPlane(m_Main.getArPnt());

        super.onCreateView(inflater, container, savedInstanceState);

        long l_pGcadEng = m_ControlCADView.m_pGcadEng;
        m_bLock = NativeLibGcd6cden.GcadEng_GetLock(l_pGcadEng);
        m_bSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(l_pGcadEng);
        m_bShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(l_pGcadEng);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(l_pGcadEng, true, false, true);

        // Snapping starts switched off; the snap buttons only choose which snapper is permanent.
        m_ControlCADView.switchSnap(false);

        m_BtnMaxExt = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnMaxExt);
        m_BtnZoomWin = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnZoomWin);
        m_BtnPrecView = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnPrecView);
        m_BtnScale = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnScale);
        m_BtnSelDraw = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSelDraw);

        m_ScrollView = (ScrollView) l_RetView.findViewById(R.id.selplane_pagecad_scrollViewSnap);
        m_BtnSnapFree = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapFree);
        m_BtnSnapPnt = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapPnt);
        m_BtnSnapMiddle = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapMiddle);
        m_BtnSnapBeginEnd = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapBeginEnd);
        m_BtnSnapIntersect = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapIntersect);
        m_BtnSnapCenter = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapCenter);
        m_BtnSnapAround = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapAround);
        m_BtnSnapInLine = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnSnapInLine);

        m_BtnNext = (Button) l_RetView.findViewById(R.id.selplane_pagecad_btnNext);

        m_BtnMaxExt.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnZoomWin.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnPrecView.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnScale.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSelDraw.setOnClickListener(BtnCadSelPntClickListener);

        m_BtnSnapFree.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapPnt.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapMiddle.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapBeginEnd.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapIntersect.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapCenter.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapAround.setOnClickListener(BtnCadSelPntClickListener);
        m_BtnSnapInLine.setOnClickListener(BtnCadSelPntClickListener);

        m_BtnNext.setOnClickListener(OnSelPlaneCadBtnNextClickListener);

        // After recreation the saved mode is restored: if the surface was not in selection, the
        // mode is toggled once. For example, a saved false with the surface not in draw plane
        // calls switchModePlane(true).
        if (savedInstanceState != null) {
            boolean l_bIsInSelectionMode = savedInstanceState.getBoolean(JFragSelPlane_PgCad.SAVED_BUNDLE_CADMODE);
            if (!l_bIsInSelectionMode) {
                m_ControlCADView.switchModePlane(!m_ControlCADView.isInDrawPlane());
            }
        }

        // Sets the initial icons and snap visibility once the mode is final.
        updateButton();

        return l_RetView;
    }

    @Override
    protected void doOnClose() {
        // Resetto il lock/selezione
        long pGcadEng = NativeLibGmw8flce.GetCadEng();
        // Puts back the three flags saved in onCreateView before the superclass closes the page.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(pGcadEng, m_bLock, m_bSelectionLock, m_bShowZoomWindow);
        super.doOnClose();
    }

    @Override
    public void sizeChange() {
        // Zooms first so the refreshed buttons reflect the surface after resizing.
        zoomNearPlane();
        updateButton();
    }

    /**
     * Loads the activity's plane into the calculator and recalculates it; a plane type of 0
     * enables draw-plane mode, and any other type disables mode switching.
     */
    @Override
    public void setActive() {
        long pArEgn = m_Main.getArPnt();
        long pCalcPlaneToPicc = m_Main.getCalcPlaneToPicc();
        NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane(pArEgn, pCalcPlaneToPicc);
        NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(pCalcPlaneToPicc);
        int iPlaneType = NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(pCalcPlaneToPicc);
        if (iPlaneType == 0)
            m_ControlCADView.switchModePlane(true);
        else
            m_ControlCADView.disableModePlane();
        // Snapping is turned off again each time the page becomes active, as in onCreateView.
        m_ControlCADView.switchSnap(false);
        updateButton();
        zoomNearPlane();
    }

    /**
     * Discards the plane on the surface, then copies the activity's plane into the calculator with
     * the activity's plane type and recalculates. Both steps are skipped when their objects are
     * null, and the method returns true in every case.
     */
    @Override
    public boolean killActive() {
        if (m_ControlCADView != null)
            m_ControlCADView.cancellaPiano();
        if (m_Main != null) {
            long pArEgn = m_Main.getArPnt();
            long pCalcPlaneToPicc = m_Main.getCalcPlaneToPicc();
            NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane(pArEgn, pCalcPlaneToPicc);
            NativeLibGmw4uclc.CalcPlanePicc_SetPlaneType(pCalcPlaneToPicc, m_Main.getPlaneType());
            NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(pCalcPlaneToPicc);
        }
        return true;
    }

    /**
     * Fills four coordinates from the plane's enclosing rectangle and zooms to them only when that
     * call succeeds; checkValid is not called when it fails, thanks to short-circuiting.
     */
    public void zoomNearPlane() {
        double[] vdCoords = new double[4];
        if (NativeLibGmw4uclc.TEgnPlane_GetArcRect(m_Main.getArPnt(), m_Main.getPlaneType(),
                m_Main.getDtmPrj(), m_ControlCADView.m_pGcadEng,
                m_ControlCADView.m_CadView, vdCoords) && m_Main.checkValid()) {
            NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(m_Main.m_pCalcPlaneToPicc,
                    m_ControlCADView.m_pGcadEng, vdCoords[0], vdCoords[1], vdCoords[2], vdCoords[3],
                    m_ControlCADView.m_CadView);
        }
    }

    /**
     * Sets the scale icon from isScale, then the mode icon and snap visibility from isInDrawPlane.
     * Snap controls are made INVISIBLE rather than GONE, so the layout keeps their space in
     * selection mode.
     */
    public void updateButton() {
        m_BtnScale.setCompoundDrawablesWithIntrinsicBounds(m_ControlCADView.isScale() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        if (m_ControlCADView.isInDrawPlane()) {
            m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
            m_ScrollView.setVisibility(View.VISIBLE);
            m_BtnSnapFree.setVisibility(View.VISIBLE);
            m_BtnSnapPnt.setVisibility(View.VISIBLE);
            m_BtnSnapMiddle.setVisibility(View.VISIBLE);
            m_BtnSnapBeginEnd.setVisibility(View.VISIBLE);
            m_BtnSnapIntersect.setVisibility(View.VISIBLE);
            m_BtnSnapCenter.setVisibility(View.VISIBLE);
            m_BtnSnapAround.setVisibility(View.VISIBLE);
            m_BtnSnapInLine.setVisibility(View.VISIBLE);
        } else {
            m_BtnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
            m_ScrollView.setVisibility(View.INVISIBLE);
            m_BtnSnapFree.setVisibility(View.INVISIBLE);
            m_BtnSnapPnt.setVisibility(View.INVISIBLE);
            m_BtnSnapMiddle.setVisibility(View.INVISIBLE);
            m_BtnSnapBeginEnd.setVisibility(View.INVISIBLE);
            m_BtnSnapIntersect.setVisibility(View.INVISIBLE);
            m_BtnSnapCenter.setVisibility(View.INVISIBLE);
            m_BtnSnapAround.setVisibility(View.INVISIBLE);
            m_BtnSnapInLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Because killActive returns true in every case, this always stops the engine's running
     * command and returns true.
     */
    @Override
    public boolean canAdvance() {
        boolean l_bRet = false;
        boolean l_bDoAction = killActive();
        if (l_bDoAction) {
            long l_pCadEng = NativeLibGmw8flce.GetCadEng();
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(l_pCadEng);
            l_bRet = true;
        }
        return l_bRet;
    }

    public boolean getPlaneToPick() {
        return true;
    }

    @Override
    public void onSaveInstanceState(final Bundle l_SaveInstanceState) {
        // Stores whether the surface is in selection, which onCreateView uses to choose whether to
        // toggle the mode after recreation.
        l_SaveInstanceState.putBoolean(JFragSelPlane_PgCad.SAVED_BUNDLE_CADMODE, m_ControlCADView.isInSelection());
        super.onSaveInstanceState(l_SaveInstanceState);
    }
}
