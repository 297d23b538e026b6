/*
 * Runs the CAD page of a dialog where the user draws a closed polyline on the map, then cancels or
 * saves it through the host activity. onCreateView binds the CAD surface to the dialog's polyline
 * handle. It also records the engine's three selection-lock flags and replaces them with this
 * page's setting (true, false, true). onFinishing and applySelectionLock restore the recorded
 * flags, and suspendSelection puts the page setting back. Toolbar clicks pass through one
 * throttled listener that drives zoom, scale, drawing mode and the permanent snapper, then
 * updateButtons matches icons and snap-bar visibility to the surface state.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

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

public class SelProfilePlaniCadFragment extends JMercurioCADFragment implements lannebex.mercurio.basesupport.CadFragmentCallback {

    /**
     * Points at the same view as the inherited surface field, cast to the view-control type so its
     * zoom, scale and polyline methods can be called.
     */
    JViewControlCADSurface cadSurface;
    JDlgSelProfilePlaniMain profilePlaniDialog;

    Button maxExtButton, zoomWinButton, precViewButton, scaleButton, selDrawButton;
    Button snapFreeButton, snapPntButton, snapMiddleButton, snapBeginEndButton, snapIntersectButton, snapCenterButton, snapAroundButton, snapInLineButton;
    Button cancelButton, nextButton;
    ScrollView snapScrollView;

    /**
     * Engine selection-lock flags as they were when this view was created, so the page can restore
     * them after overriding them.
     */
    private boolean lockEnabled;
    private boolean selectionLocked;
    private boolean showZoomWindow;

    /**
     * Shared by all thirteen toolbar and snap buttons; the button id selects the action, and every
     * click ends by refreshing the buttons.
     */
    ThrottledClickListener toolbarClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // Clicks arriving before onCreateView has assigned the surface are ignored.
            if (cadSurface == null) {
                return;
            }

            int id = v.getId();
            long engineHandle = cadSurface.engineHandle;

            if (id == R.id.selprofileplani_pagecad_btnMaxExt) {
                cadSurface.zoomToBounds(0, 0, 0, 0);
            } else if (id == R.id.selprofileplani_pagecad_btnZoomWin) {
                cadSurface.viewZoomWindow();
            } else if (id == R.id.selprofileplani_pagecad_btnPrecView) {
                cadSurface.zoomPrevious();
            } else if (id == R.id.selprofileplani_pagecad_btnScale) {
                cadSurface.toggleScale();
            } else if (id == R.id.selprofileplani_pagecad_btnSelDraw) {
                cadSurface.togglePolylineObject(!cadSurface.isPolylineActive(), true);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapFree) {
                // Each snap button enables the engine's permanent snapper with its own mode value,
                // so a click replaces the previous mode rather than adding to it.
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 65536);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapPnt) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 512);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapMiddle) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 2);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapBeginEnd) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapIntersect) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 4);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapCenter) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 16);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapAround) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 32);
            } else if (id == R.id.selprofileplani_pagecad_btnSnapInLine) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1024);
            }

            // Runs after every branch, because drawing mode and scale visibility decide which
            // icons and snap buttons show.
            updateButtons();
        }
    };

    /**
     * Cancel and Next do nothing here themselves; the host dialog cancels or saves the selection.
     */
    ThrottledClickListener cancelClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            profilePlaniDialog.cancelSelection();
        }
    };

    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            profilePlaniDialog.saveSelection();
        }
    };

    /**
     * Leaves the drawing state: removes the surface's polylines, hides the scale and restores the
     * engine flags recorded in onCreateView. reservedFlag keeps the result of hiding the scale so
     * suspendSelection can undo it, which means the two calls are meant to run in that order.
     */
    public void applySelectionLock() {
        cadSurface.clearPolylineObjects();
        reservedFlag = cadSurface.hideScaleIfVisible();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockEnabled, selectionLocked, showZoomWindow);
    }

    /**
     * Puts back the same lock setting that onCreateView applies.
     */
    public void suspendSelection() {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(
                NativeLibGmw8flce.GetCadEng(), true, false, true);

        // Shows the scale again only if applySelectionLock had hidden it.
        if (reservedFlag) {
            cadSurface.ensureScaleVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View l_View = inflater.inflate(R.layout.lcb_fragment_mercurio_selprofileplani_pagecad, container, false);

        // The surface must be set before super.onCreateView runs.
        surface = (JMercurioCADSurfaceEntity)l_View.findViewById(R.id.selprofileplani_pagecad_surfcadView);
        cadSurface = (JViewControlCADSurface)surface;

        // The host activity must be a JDlgSelProfilePlaniMain; any other host throws
        // ClassCastException here.
        profilePlaniDialog = (JDlgSelProfilePlaniMain)getActivity();

        cadSurface.setViewControlVars(this, false, false);
        // Loads the dialog's working polyline into the surface as a closed polyline to draw or
        // edit.
        cadSurface.startClosedPolyline(profilePlaniDialog.getPolylineHandle());

        super.onCreateView(inflater, container, savedInstanceState);

        long engineHandle = cadSurface.engineHandle;
        // These three reads must come before the override below, or the values restored later
        // would be the page's own setting.
        lockEnabled = NativeLibGcd6cden.GcadEng_GetLock(engineHandle);
        selectionLocked = NativeLibGcd6cden.GcadEng_GetSelectionLock(engineHandle);
        showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engineHandle);

        NativeLibGcd6cden.GcadEng_SetSelectionLock(engineHandle, true, false, true);

        cadSurface.cycleSnapMode(false);

        maxExtButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnMaxExt);
        zoomWinButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnZoomWin);
        precViewButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnPrecView);
        scaleButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnScale);
        selDrawButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSelDraw);
        snapScrollView = (ScrollView)l_View.findViewById(R.id.selprofileplani_pagecad_scrollViewSnap);
        snapFreeButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapFree);
        snapPntButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapPnt);
        snapMiddleButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapMiddle);
        snapBeginEndButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapBeginEnd);
        snapIntersectButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapIntersect);
        snapCenterButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapCenter);
        snapAroundButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapAround);
        snapInLineButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnSnapInLine);
        cancelButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnCanc);
        nextButton = (Button)l_View.findViewById(R.id.selprofileplani_pagecad_btnNext);

        maxExtButton.setOnClickListener(toolbarClickListener);
        zoomWinButton.setOnClickListener(toolbarClickListener);
        precViewButton.setOnClickListener(toolbarClickListener);
        scaleButton.setOnClickListener(toolbarClickListener);
        selDrawButton.setOnClickListener(toolbarClickListener);
        snapFreeButton.setOnClickListener(toolbarClickListener);
        snapPntButton.setOnClickListener(toolbarClickListener);
        snapMiddleButton.setOnClickListener(toolbarClickListener);
        snapBeginEndButton.setOnClickListener(toolbarClickListener);
        snapIntersectButton.setOnClickListener(toolbarClickListener);
        snapCenterButton.setOnClickListener(toolbarClickListener);
        snapAroundButton.setOnClickListener(toolbarClickListener);
        snapInLineButton.setOnClickListener(toolbarClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        nextButton.setOnClickListener(nextClickListener);

        // After recreation, a saved false value, meaning no point was selected, toggles drawing
        // mode once more.
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean("bIsInSelectionMode")) {
                cadSurface.togglePolylineObject(!cadSurface.isPolylineActive(), true);
            }
        }

        // Syncs icons and snap visibility with the state that was just set up.
        updateButtons();

        return l_View;
    }

    @Override
    protected void onFinishing() {

        // Gives the engine back the lock flags found at creation before the inherited finishing
        // logic runs.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(
                NativeLibGmw8flce.GetCadEng(),
                lockEnabled, selectionLocked, showZoomWindow);

        super.onFinishing();
    }

    @Override
    public void onCadStart() {

        // Frames the view on the polyline once the CAD engine has started, then refreshes the
        // buttons.
        zoomToPolyline();
        updateButtons();
    }

    @Override
    public void refresh() {

        // Reloads the dialog's current polyline, forces drawing mode on, and refits the view to
        // the reloaded points.
        cadSurface.startClosedPolyline(profilePlaniDialog.getPolylineHandle());
        cadSurface.togglePolylineObject(true, true);
        cadSurface.cycleSnapMode(false);
        updateButtons();

        zoomToPolyline();
    }

    @Override
    public boolean isReady() {

        // Ends any polyline drawing in progress. The method always reports ready, so leaving the
        // page is never blocked.
        if (cadSurface != null) {
            cadSurface.cancelDrawPolyline();
        }

        return true;
    }

    /**
     * The polyline drawn on this page is the dialog's working polyline, so it can always be saved.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Zooms the CAD view to the bounding box of the dialog's polyline, using the profile handle
     * and the surface's engine and view handles.
     */
    public void zoomToPolyline() {

        long polylineHandle = profilePlaniDialog.polylineHandle;

        // 1.7E200 marks a bound that has not been set
        double minX = 1.7E200;
        double minY = 1.7E200;
        double maxX = -1.7E200;
        double maxY = -1.7E200;

        int objectCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(polylineHandle);

        // Example: points (0,0), (10,5) and (4,-2) give minX 0, maxX 10, minY -2 and maxY 5.
        for (int i = 0; i < objectCount; i++) {

            long pointHandle = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polylineHandle, i);

            double x = NativeLibGmw2dtgn.Egn_GetCoordX(pointHandle);
            double y = NativeLibGmw2dtgn.Egn_GetCoordY(pointHandle);

            if (x < minX) {
                minX = x;
            }

            if (x > maxX) {
                maxX = x;
            }

            if (y < minY) {
                minY = y;
            }

            if (y > maxY) {
                maxY = y;
            }
        }

        // With zero or one point there is no real box, so all four bounds, including the max
        // values, are set to the same marker value.
        if (objectCount < 2) {
            minX = 1.7E200;
            minY = 1.7E200;
            maxX = 1.7E200;
            maxY = 1.7E200;
        }

        // The zoom runs only when all four bounds pass the native limit check; otherwise the view
        // is left as it is.
        if (NativeLibMercurio.isWithinLimit(minX) && NativeLibMercurio.isWithinLimit(minY)
                && NativeLibMercurio.isWithinLimit(maxX) && NativeLibMercurio.isWithinLimit(maxY)) {
            NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(
                    profilePlaniDialog.getProfileHandle(),
                    cadSurface.engineHandle, minX, minY, maxX, maxY, cadSurface.cadViewHandle);
        }
    }

    public void updateButtons() {

        // The scale icon shows whether the scale is currently visible.
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(
                cadSurface.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff,
                0, 0, 0);

        // In drawing mode the snap bar and its eight buttons are shown; outside it they are
        // hidden.
        if (cadSurface.isPolylineActive()) {

            selDrawButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lcb_gpscaddraw, 0, 0, 0);

            snapScrollView.setVisibility(View.VISIBLE);
            snapFreeButton.setVisibility(View.VISIBLE);
            snapPntButton.setVisibility(View.VISIBLE);
            snapMiddleButton.setVisibility(View.VISIBLE);
            snapBeginEndButton.setVisibility(View.VISIBLE);
            snapIntersectButton.setVisibility(View.VISIBLE);
            snapCenterButton.setVisibility(View.VISIBLE);
            snapAroundButton.setVisibility(View.VISIBLE);
            snapInLineButton.setVisibility(View.VISIBLE);
        } else {

            selDrawButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lcb_gpscadselez, 0, 0, 0);

            // INVISIBLE keeps the snap bar's layout space, so the toolbar does not shift when
            // drawing mode changes.
            snapScrollView.setVisibility(View.INVISIBLE);
            snapFreeButton.setVisibility(View.INVISIBLE);
            snapPntButton.setVisibility(View.INVISIBLE);
            snapMiddleButton.setVisibility(View.INVISIBLE);
            snapBeginEndButton.setVisibility(View.INVISIBLE);
            snapIntersectButton.setVisibility(View.INVISIBLE);
            snapCenterButton.setVisibility(View.INVISIBLE);
            snapAroundButton.setVisibility(View.INVISIBLE);
            snapInLineButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean canGoBack() {

        // Because isReady always returns true here, going back always stops the engine's current
        // command and is allowed.
        if (this.isReady()) {

            NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());

            return true;
        }

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saves whether a point is selected; onCreateView reads the same key after recreation.
        outState.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());

        super.onSaveInstanceState(outState);
    }

    /**
     * These callback events need no handling on this page.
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
}
