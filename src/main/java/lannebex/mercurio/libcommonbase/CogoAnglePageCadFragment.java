/*
 * Shows a CAD surface for the angle page, draws the host activity's points as a 3D polyline, and
 * offers zoom, scale and drawing-only controls. onCreateView saves the engine's lock,
 * selection-lock and zoom-window flags, then forces fixed values; applySelectionLock and
 * onFinishing write the saved values back. refresh() discards any earlier polyline and builds a
 * new one through the native wrapper, keeping its drawing and polyline handles and extents;
 * removeDrawings() deletes them and reactivates the drawing that was the target before. isReady()
 * removes the drawing and remembers whether drawing-only mode was on, so the next refresh() can
 * turn it on again. The click listener and the other methods call updateButtons() after they
 * change state, so the icons and the snap bar follow the surface.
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
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class CogoAnglePageCadFragment extends JMercurioCADFragment implements CadFragmentCallback {
    /**
     * The same object as the inherited surface field, cast to the view-control type; the click
     * handler and updateButtons dereference it directly.
     */
    JViewControlCADSurface surfaceView;
    /**
     * Four values filled in place by CreatePolyline3D in refresh(); the max-extents button uses
     * them only while drawing-only mode is on.
     */
    double[] extents;
    CogoAngleActivity activityHost;

    /**
     * Zero means no drawing or polyline exists; removeDrawings deletes the objects and resets both
     * handles to zero.
     */
    long drawingHandle;
    long polylineHandle;
    /**
     * The engine flags read in onCreateView before the fixed lock is applied; applySelectionLock
     * and onFinishing pass them back to the engine.
     */
    private boolean selectionLock;
    private boolean showZoomWindow;
    /**
     * The type-0 target drawing read just before the polyline is created; removeDrawings makes it
     * active again.
     */
    private long previousDrawing;
    private boolean lock;

    Button maxExtButton;
    Button zoomWindowButton;
    Button precViewButton;
    Button scaleButton;
    Button showOnlyPolyButton;
    ScrollView snapScrollView;
    /**
     * Whether drawing-only mode was on when isReady left it; refresh passes it to restoreDrawing
     * to re-enter that mode.
     */
    boolean selectionModeSaved;

    ThrottledClickListener buttonClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (CogoAnglePageCadFragment.this.surfaceView == null) {
                return;
            }
            int id = view.getId();
            long engHandle = CogoAnglePageCadFragment.this.surfaceView.engineHandle;
            if (id == R.id.cogoangle_pagecad_btnMaxExt) {
                // With drawing-only mode on and a polyline present, the window is fitted to the
                // polyline extents; otherwise zoomToBounds is called with zero arguments.
                if (!CogoAnglePageCadFragment.this.surfaceView.isOnlyDrawing() || CogoAnglePageCadFragment.this.polylineHandle == 0) {
                    CogoAnglePageCadFragment.this.surfaceView.zoomToBounds((short)0, (short)0, (short)0, (short)0);
                } else {
                    CogoAnglePageCadFragment.this.surfaceView.setWindowBounds(CogoAnglePageCadFragment.this.extents);
                }
                CogoAnglePageCadFragment.this.updateButtons();
            } else if (id == R.id.cogoangle_pagecad_btnZoomWin) {
                CogoAnglePageCadFragment.this.surfaceView.viewZoomWindow();
            } else if (id == R.id.cogoangle_pagecad_btnPrecView) {
                CogoAnglePageCadFragment.this.surfaceView.zoomPrevious();
            } else if (id == R.id.cogoangle_pagecad_btnScale) {
                CogoAnglePageCadFragment.this.surfaceView.toggleScale();
            } else if (id == R.id.cogoangle_pagecad_btnShowOnlyPoly) {
                // In drawing-only mode this leaves the mode; otherwise the mode is entered only
                // when both handles are non-zero, so with no polyline the button does nothing.
                if (CogoAnglePageCadFragment.this.surfaceView.isOnlyDrawing()) {
                    CogoAnglePageCadFragment.this.surfaceView.toggleDrawingOnly(0);
                } else if (CogoAnglePageCadFragment.this.drawingHandle != 0 && CogoAnglePageCadFragment.this.polylineHandle != 0) {
                    CogoAnglePageCadFragment.this.surfaceView.toggleDrawingOnly(CogoAnglePageCadFragment.this.drawingHandle);
                }
            }
            CogoAnglePageCadFragment.this.updateButtons();
        }
    };

    public void applySelectionLock() {
        // The result from hideScaleIfVisible is kept so that releaseSelectionLock shows the scale
        // again only if this call hid it.
        this.reservedFlag = this.surfaceView.hideScaleIfVisible();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), this.lock, this.selectionLock, this.showZoomWindow);
    }

    public void releaseSelectionLock() {
        // Sets the same fixed lock values as onCreateView does (true, false, true).
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
        if (this.reservedFlag) {
            this.surfaceView.ensureScaleVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.drawingHandle = 0;
        this.selectionModeSaved = false;
        this.polylineHandle = 0;
        this.previousDrawing = 0;
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_cogoangle_pagecad, container, false);
        // The surface must be assigned and given this callback before super.onCreateView runs.
        this.surface = (JMercurioCADSurfaceEntity) view.findViewById(R.id.cogoangle_pagecad_surfcadView);
        this.surfaceView = (JViewControlCADSurface) this.surface;
        this.activityHost = (CogoAngleActivity) this.getActivity();
        this.surfaceView.setViewControlVarsIdle(this);
        super.onCreateView(inflater, container, savedInstanceState);
        long engHandle = this.surfaceView.engineHandle;
        this.lock = NativeLibGcd6cden.GcadEng_GetLock(engHandle);
        this.selectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(engHandle);
        this.showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engHandle);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(engHandle, true, false, true);
        this.surfaceView.cycleSnapMode(false);
        this.maxExtButton = (Button) view.findViewById(R.id.cogoangle_pagecad_btnMaxExt);
        this.zoomWindowButton = (Button) view.findViewById(R.id.cogoangle_pagecad_btnZoomWin);
        this.precViewButton = (Button) view.findViewById(R.id.cogoangle_pagecad_btnPrecView);
        this.scaleButton = (Button) view.findViewById(R.id.cogoangle_pagecad_btnScale);
        this.showOnlyPolyButton = (Button) view.findViewById(R.id.cogoangle_pagecad_btnShowOnlyPoly);
        this.snapScrollView = (ScrollView) view.findViewById(R.id.cogoangle_pagecad_scrollViewSnap);
        this.maxExtButton.setOnClickListener(this.buttonClickListener);
        this.zoomWindowButton.setOnClickListener(this.buttonClickListener);
        this.precViewButton.setOnClickListener(this.buttonClickListener);
        this.scaleButton.setOnClickListener(this.buttonClickListener);
        this.showOnlyPolyButton.setOnClickListener(this.buttonClickListener);
        // Builds the polyline, then clears the selection and stops any running command so the page
        // starts idle.
        this.refresh();
        this.surfaceView.deselectAll();
        NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
        this.updateButtons();
        return view;
    }

    @Override
    protected void onFinishing() {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), this.lock, this.selectionLock, this.showZoomWindow);
        super.onFinishing();
    }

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

    @Override
    public boolean isReady() {
        // Removes the drawing and leaves drawing-only mode, keeping whether it was on; it returns
        // true on every path, so canGoBack always stops the command and returns true.
        removeDrawings();
        selectionModeSaved = exitSelectionMode();
        return true;
    }

    @Override
    public boolean canGoBack() {
        if (isReady()) {
            NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
            return true;
        }
        return false;
    }

    @Override
    public void onCadStart() {
        updateButtons();
        // The points tab is shown only on the first CAD start, not on later ones.
        if(firstResume) {
            activityHost.showPointsTab();
            firstResume = false;
        }
    }

    boolean firstResume = true;

    @Override
    public void refresh() {
        removeDrawings();
        long engHandle = NativeLibGmw8flce.GetCadEng();
        long coordsHandle = activityHost.getPntsHandle();
        // Read before CreatePolyline3D, which may change the target drawing.
        previousDrawing = NativeLibGcd6cden.GcadEng_GetTargetDrawingForType(engHandle, 0);
        extents = new double[4];
        // Receives drawingHandle after removeDrawings has set it to zero, and returns the new
        // drawing handle at index 0 and the polyline handle at index 1.
        long[] drawingAndPolylineHandle = NativeLibGmw4uclc.CreatePolyline3D(drawingHandle, engHandle, surfaceView.getCadView(), coordsHandle, extents);
        drawingHandle = drawingAndPolylineHandle[0];
        polylineHandle = drawingAndPolylineHandle[1];
        restoreDrawing(selectionModeSaved);
    }


    void restoreDrawing(boolean isOnlyDrawingOut) {
        // The mode is re-entered only when it was on before and a drawing now exists; a zero
        // handle would leave the mode.
        if (isOnlyDrawingOut && drawingHandle != 0) {
            surfaceView.toggleDrawingOnly(drawingHandle);
        }
        updateButtons();
    }

    boolean exitSelectionMode() {
        boolean isOnlyDrawing = surfaceView.isOnlyDrawing();
        if (isOnlyDrawing) {
            surfaceView.toggleDrawingOnly(0);
        }
        updateButtons();
        return isOnlyDrawing;
    }

    public void removeDrawings() {
        long engHandle = NativeLibGmw8flce.GetCadEng();
        // The polyline is removed before its drawing, and the active drawing goes back to the one
        // that was the target before refresh.
        if (polylineHandle != 0) {
            NativeLibGcd6cden.GcadEng_RemoveAndDelFromList(engHandle, polylineHandle);
            polylineHandle = 0;
        }
        if (drawingHandle != 0) {
            NativeLibGcd6cden.GcadEng_RemoveDrawing(engHandle, drawingHandle);
            NativeLibGcd6cden.GcadEng_SetActiveDrawing(engHandle, previousDrawing);
            drawingHandle = 0;
        }
    }

    public void updateButtons() {
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(
                this.surfaceView.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff,
                0,0,0);
        showOnlyPolyButton.setCompoundDrawablesWithIntrinsicBounds(
                this.surfaceView.isOnlyDrawing() ? R.drawable.ste_menucad_btn : R.drawable.ste_menucad_mini,
                0,0,0);
        // INVISIBLE rather than GONE keeps the snap bar's space in the layout while no plane is
        // active.
        if (this.surfaceView.isPlaneActive()) {
            snapScrollView.setVisibility(View.VISIBLE);
        } else {
            snapScrollView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores whether the surface has a selected point under the key "bIsInSelectionMode"
        // before the superclass saves its own state.
        outState.putBoolean("bIsInSelectionMode", this.surfaceView.hasSelectedPoint());
        super.onSaveInstanceState(outState);
    }
}
