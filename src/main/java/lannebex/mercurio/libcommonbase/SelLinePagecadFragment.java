/*
 * Drives a CAD surface on which the user draws or picks a line that starts from a point the host
 * JDlgSelLineMain provides. Creating the view starts line drawing on the surface, saves the
 * engine's lock, selection-lock and zoom-window flags and then sets this page's own selection
 * lock; onFinishing and applySelectionLock put the saved flags back, while releaseSelectionLock
 * sets the page lock again. Tool buttons zoom, toggle the scale or the line object, or set a snap
 * mode, and each click ends by redrawing the buttons from the surface state. Next stops the engine
 * command once the host confirms the line, and zoomNearLine frames the line between the host's two
 * points.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class SelLinePagecadFragment extends JMercurioCADFragment implements CadFragmentCallback {
    /**
     * The surface view cast to its control type; the tool listener returns early while it is null.
     */
    JViewControlCADSurface surfaceControl;
    Button maxExtButton, zoomWinButton, precViewButton, scaleButton, selDrawButton,
            snapFreeButton, snapPntButton, snapMiddleButton, snapBeginEndButton, snapIntersectButton,
            snapCenterButton, snapAroundButton, snapInLineButton,
            nextButton;
    ScrollView snapScroll;
    JDlgSelLineMain host;
    /**
     * Dispatches on the clicked view's id, and every click, matched or not, ends in
     * updateToolButtons. The snap calls use the engine handle taken from surfaceControl rather
     * than from GetCadEng.
     */
    ThrottledClickListener toolClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (surfaceControl==null)return;
            int id = view.getId();
            long context=surfaceControl.engineHandle;
            if (id == R.id.selline_pagecad_btnMaxExt) {
                surfaceControl.zoomToBounds(0,0,0,0);
            } else if (id == R.id.selline_pagecad_btnZoomWin) {
                surfaceControl.viewZoomWindow();
            } else if (id == R.id.selline_pagecad_btnPrecView) {
                surfaceControl.zoomPrevious();
            } else if (id == R.id.selline_pagecad_btnScale) {
                surfaceControl.toggleScale();
            } else if (id == R.id.selline_pagecad_btnSelDraw) {
                // Flips between line drawing and selection; updateToolButtons then shows the snap
                // buttons only while the line object is active.
                surfaceControl.toggleLineObject(!surfaceControl.isLineActive());
            } else if (id == R.id.selline_pagecad_btnSnapFree) {
                // Each snap button sets its permanent snap mode flag.
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 65536);
            } else if (id == R.id.selline_pagecad_btnSnapPnt) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 512);
            } else if (id == R.id.selline_pagecad_btnSnapMiddle) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 2);
            } else if (id == R.id.selline_pagecad_btnSnapBeginEnd) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 1);
            } else if (id == R.id.selline_pagecad_btnSnapIntersect) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 4);
            } else if (id == R.id.selline_pagecad_btnSnapCenter) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 16);
            } else if (id == R.id.selline_pagecad_btnSnapAround) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 32);
            } else if (id == R.id.selline_pagecad_btnSnapInLine) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(context, true, 1024);
            }
            updateToolButtons();
        }
    };
    /**
     * Next stops the running engine command only when host.confirmLine() is true; otherwise the
     * click does nothing.
     */
    ThrottledClickListener stopClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (host.confirmLine()) {
                long context = NativeLibGmw8flce.GetCadEng();
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(context);
            }
        }
    };
    /**
     * Engine flags captured in onCreateView before this page sets its own selection lock, and
     * written back by onFinishing and applySelectionLock.
     */
    private boolean lockFlag;
    private boolean selectionLockFlag;
    private boolean zoomWindowFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.lcb_fragment_mercurio_selline_pagecad, container, false);
        surface = (JMercurioCADSurfaceEntity) rootView.findViewById(R.id.
                selline_pagecad_surfcadView);
        surfaceControl = (JViewControlCADSurface) surface;
        host = (JDlgSelLineMain) getActivity();
        surfaceControl.setViewControlVars(this, false, false);
        long newVertex = host.getStartPoint();
        surfaceControl.startDrawLine(newVertex);
        super.onCreateView(inflater, container, savedInstanceState);
        long context=surfaceControl.engineHandle;
        // The flags must be read before the SetSelectionLock call below; reading them afterwards
        // would save this page's lock instead of the engine's earlier state.
        lockFlag = NativeLibGcd6cden.GcadEng_GetLock(context);
        selectionLockFlag = NativeLibGcd6cden.GcadEng_GetSelectionLock(context);
        zoomWindowFlag = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(context);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(context, true, false, true);
        surfaceControl.cycleSnapMode(false);
        maxExtButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnMaxExt);
        zoomWinButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnZoomWin);
        precViewButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnPrecView);
        scaleButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnScale);
        selDrawButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSelDraw);
        snapScroll = (ScrollView) rootView.findViewById(R.id.selline_pagecad_scrollViewSnap);
        snapFreeButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapFree);
        snapPntButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapPnt);
        snapMiddleButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapMiddle);
        snapBeginEndButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapBeginEnd);
        snapIntersectButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapIntersect);
        snapCenterButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapCenter);
        snapAroundButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapAround);
        snapInLineButton = (Button) rootView.findViewById(R.id.
                selline_pagecad_btnSnapInLine);

        nextButton =(Button) rootView.findViewById(R.id.
                selline_pagecad_btnNext);
        maxExtButton.setOnClickListener(toolClickListener);
        zoomWinButton.setOnClickListener(toolClickListener);
        precViewButton.setOnClickListener(toolClickListener);
        scaleButton.setOnClickListener(toolClickListener);
        selDrawButton.setOnClickListener(toolClickListener);
        snapFreeButton.setOnClickListener(toolClickListener);
        snapPntButton.setOnClickListener(toolClickListener);
        snapMiddleButton.setOnClickListener(toolClickListener);
        snapBeginEndButton.setOnClickListener(toolClickListener);
        snapIntersectButton.setOnClickListener(toolClickListener);
        snapCenterButton.setOnClickListener(toolClickListener);
        snapAroundButton.setOnClickListener(toolClickListener);
        snapInLineButton.setOnClickListener(toolClickListener);
        nextButton.setOnClickListener(stopClickListener);
        // After recreation, the line object is toggled when the saved bIsInSelectionMode flag is
        // false; a fresh view with a null bundle keeps the state set up by startDrawLine.
        if (savedInstanceState!=null && !savedInstanceState.getBoolean("bIsInSelectionMode")){
            surfaceControl.toggleLineObject(!surfaceControl.isLineActive());
        }
        updateToolButtons();
        return rootView;
    }

    /**
     * Restores the selection lock state saved when the view was created.
     */
    @Override
    protected void onFinishing() {
        long context=NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(context, lockFlag, selectionLockFlag, zoomWindowFlag);
        super.onFinishing();
    }

    /**
     * Clears the surface's line objects, keeps in reservedFlag what hideScaleIfVisible returns and
     * restores the saved engine flags. releaseSelectionLock reverses this: it sets the page lock
     * again and calls ensureScaleVisible only when reservedFlag is true, so it depends on the
     * value an earlier applySelectionLock stored.
     */
    public void applySelectionLock(){
        surfaceControl.clearLineObjects();
        reservedFlag=surfaceControl.hideScaleIfVisible();
        long context=NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(context,lockFlag,selectionLockFlag,zoomWindowFlag);
    }
    public void releaseSelectionLock(){
        long context=NativeLibGmw8flce.GetCadEng();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(context, true, false, true);
        if (reservedFlag) {
            surfaceControl.ensureScaleVisible();
        }
    }
    /**
     * These CadFragmentCallback notifications are ignored on this page.
     */
    @Override
    public void onNewOriDialogClosed() {
    }

    @Override
    public void onGisTypePointCreated() {
    }

    @Override
    public void onOtherTypePointCreated() {
    }

    @Override
    public void onGraphicPointCreated() {
    }

    @Override
    public void onPointSelected() {
    }

    /**
     * Once the CAD view has started, frames the line between the host's points and syncs the tool
     * buttons.
     */
    @Override
    public void onCadStart() {
        zoomNearLine();
        updateToolButtons();
    }

    /**
     * Restarts drawing from the host's current start point and forces the line object active
     * before updating buttons and zooming, so the page reopens in drawing mode even after a
     * selection.
     */
    @Override
    public void refresh() {
        long oldVertex = host.getStartPoint();
        surfaceControl.startDrawLine(oldVertex);
        surfaceControl.toggleLineObject(true);
        surfaceControl.cycleSnapMode(false);
        updateToolButtons();
        zoomNearLine();
    }

    /**
     * Cancels any line drawing in progress and always reports ready, so canGoBack always returns
     * true while still cancelling the drawing through this call.
     */
    @Override
    public boolean isReady() {
        if (surfaceControl!=null) {
            surfaceControl.cancelDrawLine();
        }
        return true;
    }

    public boolean canNavigateAway() {
        return true;
    }

    /**
     * Zooms only when all four coordinates are within the limit and the endpoints are not the same
     * point. For example (0,0) to (10,0) is zoomed, while (3,3) to (3,3) is skipped.
     */
    public void zoomNearLine() {
        double startX = NativeLibGmw2dtgn.Egn_GetCoordX(host.getStartPoint());
        double startY = NativeLibGmw2dtgn.Egn_GetCoordY(host.getStartPoint());
        double endX = NativeLibGmw2dtgn.Egn_GetCoordX(host.getEndPoint());
        double endY = NativeLibGmw2dtgn.Egn_GetCoordY(host.getEndPoint());
        if (NativeLibMercurio.isWithinLimit(startX) &&
                NativeLibMercurio.isWithinLimit(startY) &&
                NativeLibMercurio.isWithinLimit(endX) &&
                NativeLibMercurio.isWithinLimit(endY) &&
                (startX != endX || startY != endY)) {
            NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(host.pickHandle, surfaceControl.engineHandle, startX, startY, endX, endY, surfaceControl.cadViewHandle);
        }
    }

    /**
     * The scale icon follows isScaleVisible; the draw or select icon and every snap button with
     * its scroll container follow isLineActive and show only while a line is being drawn. Needs
     * onCreateView to have bound the buttons, since none is null-checked.
     */
    public void updateToolButtons() {
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(
                surfaceControl.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        if (!surfaceControl.isLineActive()) {
            selDrawButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
            snapScroll.setVisibility(View.INVISIBLE);
            snapFreeButton.setVisibility(View.INVISIBLE);
            snapPntButton.setVisibility(View.INVISIBLE);
            snapMiddleButton.setVisibility(View.INVISIBLE);
            snapBeginEndButton.setVisibility(View.INVISIBLE);
            snapIntersectButton.setVisibility(View.INVISIBLE);
            snapCenterButton.setVisibility(View.INVISIBLE);
            snapAroundButton.setVisibility(View.INVISIBLE);
            snapInLineButton.setVisibility(View.INVISIBLE);
        } else {
            selDrawButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
            snapScroll.setVisibility(View.VISIBLE);
            snapFreeButton.setVisibility(View.VISIBLE);
            snapPntButton.setVisibility(View.VISIBLE);
            snapMiddleButton.setVisibility(View.VISIBLE);
            snapBeginEndButton.setVisibility(View.VISIBLE);
            snapIntersectButton.setVisibility(View.VISIBLE);
            snapCenterButton.setVisibility(View.VISIBLE);
            snapAroundButton.setVisibility(View.VISIBLE);
            snapInLineButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns whether the page is ready to be left.
     */
    @Override
    public boolean canGoBack() {
        if (isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores hasSelectedPoint under bIsInSelectionMode before the superclass saves its state;
        // onCreateView reads it back to decide whether to toggle out of line drawing.
        outState.putBoolean("bIsInSelectionMode",surfaceControl.hasSelectedPoint());
        super.onSaveInstanceState(outState);
    }
}
