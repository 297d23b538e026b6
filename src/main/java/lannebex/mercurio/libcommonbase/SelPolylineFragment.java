/*
 * Hosts a CAD surface inside the JDlgSelPolylineMain activity, where the user draws or picks the
 * vertices of a polyline held by that dialog. onCreateView binds the surface and starts drawing on
 * the dialog's polyline handle. It then saves the engine's three selection-lock flags and forces
 * its own values; restoreLockState and onFinishing put the saved values back. Toolbar and snap
 * buttons share one listener that changes zoom, scale, draw mode or the permanent snapper, then
 * calls refreshControls to redraw icons. isReady, which canGoBack also calls, cancels drawing,
 * rebuilds each vertex's link flag by name lookup and copies the result into the dialog's calc
 * polyline.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.GeoSearchUtils;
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

public class SelPolylineFragment extends JMercurioCADFragment implements CadFragmentCallback {
    /**
     * Same object as the base class's surface field, cast to the view-control type; it stays null
     * until onCreateView, which is why the toolbar listener checks it.
     */
    JViewControlCADSurface cadSurface;
    /**
     * Host activity, cast in onCreateView, so this fragment can only be attached to a
     * JDlgSelPolylineMain.
     */
    JDlgSelPolylineMain polylineDlg;
    /**
     * These three flags keep the engine's own settings from before onCreateView forced its lock,
     * so that restoreLockState and onFinishing can hand them back.
     */
    private boolean lockEnabled;
    private boolean selectionLockEnabled;
    private boolean showZoomWindow;
    Button maxExtButton, zoomWindowButton, precViewButton, scaleButton, selectDrawButton, nextButton;
    Button snapFreeButton, snapPointButton, snapMiddleButton, snapBeginEndButton, snapIntersectButton, snapCenterButton, snapAroundButton, snapInLineButton;
    ScrollView snapScrollView;
    /**
     * One listener serves every zoom, scale, draw and snap button and tells them apart by view id.
     */
    ThrottledClickListener toolbarClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            if (SelPolylineFragment.this.cadSurface == null) {
                return;
            }
            int id = view.getId();
            long cadEngineHandle = SelPolylineFragment.this.cadSurface.engineHandle;
            if (id == R.id.selpolyline_pagecad_btnMaxExt) {
                SelPolylineFragment.this.cadSurface.zoomToBounds(0, 0, 0, 0);
            } else if (id == R.id.selpolyline_pagecad_btnZoomWin) {
                SelPolylineFragment.this.cadSurface.viewZoomWindow();
            } else if (id == R.id.selpolyline_pagecad_btnPrecView) {
                SelPolylineFragment.this.cadSurface.zoomPrevious();
            } else if (id == R.id.selpolyline_pagecad_btnScale) {
                SelPolylineFragment.this.cadSurface.toggleScale();
            } else if (id == R.id.selpolyline_pagecad_btnSelDraw) {
                // Flips the polyline object to the opposite of its current state, switching the
                // surface between drawing and selecting.
                SelPolylineFragment.this.cadSurface.togglePolylineObject(!SelPolylineFragment.this.cadSurface.isPolylineActive(), false);
            } else if (id == R.id.selpolyline_pagecad_btnSnapFree) {
                // Each snap button passes true with its own mask value; this listener only ever
                // sets a permanent snapper and never clears one.
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x10000);
            } else if (id == R.id.selpolyline_pagecad_btnSnapPnt) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x200);
            } else if (id == R.id.selpolyline_pagecad_btnSnapMiddle) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x2);
            } else if (id == R.id.selpolyline_pagecad_btnSnapBeginEnd) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x1);
            } else if (id == R.id.selpolyline_pagecad_btnSnapIntersect) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x4);
            } else if (id == R.id.selpolyline_pagecad_btnSnapCenter) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x10);
            } else if (id == R.id.selpolyline_pagecad_btnSnapAround) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x20);
            } else if (id == R.id.selpolyline_pagecad_btnSnapInLine) {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x400);
            }
            // Runs after every branch, including an unknown id, so the scale icon and snap bar
            // always match whatever state the click changed.
            SelPolylineFragment.this.refreshControls();
        }
    };
    /**
     * Attached only to the Next button.
     */
    ThrottledClickListener stopClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            // The running engine command is stopped only if confirmPolyline returns true.
            if (polylineDlg.confirmPolyline())
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
        }
    };

    /**
     * Clears the polyline objects, stores in reservedFlag whether the scale had to be hidden, and
     * restores the saved engine flags; enableSelectionLock is the counterpart.
     */
    public void restoreLockState() {
        cadSurface.clearPolylineObjects();
        reservedFlag = cadSurface.hideScaleIfVisible();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockEnabled, selectionLockEnabled, showZoomWindow);
    }

    /**
     * Reapplies the fragment's lock values (true, false, true) and shows the scale again only if
     * restoreLockState hid it.
     */
    public void enableSelectionLock() {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
        if (reservedFlag) {
            cadSurface.ensureScaleVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_selpolyline_pagecad, container, false);
        // The surface, the dialog and the drawing session are all set up before super.onCreateView
        // runs.
        surface = (JMercurioCADSurfaceEntity) rootView.findViewById(R.id.selpolyline_pagecad_surfcadView);
        cadSurface = (JViewControlCADSurface) surface;
        polylineDlg = (JDlgSelPolylineMain)getActivity();
        cadSurface.setViewControlVars(this, false, false);
        cadSurface.startDrawPolyline(polylineDlg.getPolylineEgnHandle());
        super.onCreateView(inflater, container, savedInstanceState);

        long cadEngineHandle = cadSurface.engineHandle;
        // The flags must be read before the SetSelectionLock call below; reading them afterwards
        // would save the fragment's own values, and restoring them would change nothing.
        lockEnabled = NativeLibGcd6cden.GcadEng_GetLock(cadEngineHandle);
        selectionLockEnabled = NativeLibGcd6cden.GcadEng_GetSelectionLock(cadEngineHandle);
        showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(cadEngineHandle);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngineHandle, true, false, true);
        cadSurface.cycleSnapMode(false);

        // Mount views
        maxExtButton = rootView.findViewById(R.id.selpolyline_pagecad_btnMaxExt);
        zoomWindowButton = rootView.findViewById(R.id.selpolyline_pagecad_btnZoomWin);
        precViewButton = rootView.findViewById(R.id.selpolyline_pagecad_btnPrecView);
        scaleButton = rootView.findViewById(R.id.selpolyline_pagecad_btnScale);
        selectDrawButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSelDraw);
        snapScrollView = rootView.findViewById(R.id.selpolyline_pagecad_scrollViewSnap);
        snapFreeButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapFree);
        snapPointButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapPnt);
        snapMiddleButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapMiddle);
        snapBeginEndButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapBeginEnd);
        snapIntersectButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapIntersect);
        snapCenterButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapCenter);
        snapAroundButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapAround);
        snapInLineButton = rootView.findViewById(R.id.selpolyline_pagecad_btnSnapInLine);
        nextButton = rootView.findViewById(R.id.selpolyline_pagecad_btnNext);
        // Connect click events
        maxExtButton.setOnClickListener(toolbarClickListener);
        zoomWindowButton.setOnClickListener(toolbarClickListener);
        precViewButton.setOnClickListener(toolbarClickListener);
        scaleButton.setOnClickListener(toolbarClickListener);
        selectDrawButton.setOnClickListener(toolbarClickListener);
        snapFreeButton.setOnClickListener(toolbarClickListener);
        snapPointButton.setOnClickListener(toolbarClickListener);
        snapMiddleButton.setOnClickListener(toolbarClickListener);
        snapBeginEndButton.setOnClickListener(toolbarClickListener);
        snapIntersectButton.setOnClickListener(toolbarClickListener);
        snapCenterButton.setOnClickListener(toolbarClickListener);
        snapAroundButton.setOnClickListener(toolbarClickListener);
        snapInLineButton.setOnClickListener(toolbarClickListener);
        nextButton.setOnClickListener(stopClickListener);
        // A null bundle means a first creation, so the surface is left as started. On recreation,
        // a saved false (no point was selected) flips the polyline toggle once.
        if ((savedInstanceState!= null) && (!savedInstanceState.getBoolean("bIsInSelectionMode"))){
            cadSurface.togglePolylineObject(!cadSurface.isPolylineActive(), false);
        }
        // When the dialog requests a DTM type, the same mask as the point-snap button is preset,
        // before refreshControls draws the controls.
        if (polylineDlg.isDtmTypeRequested()) {
            NativeLibGcd6cden.GcadEng_SetPermanentSnapper(cadEngineHandle, true, 0x200);
        }
        refreshControls();
        return rootView;
    }

    @Override
    protected void onFinishing() {
        // The saved flags are restored before the base class finishes, the same restore that
        // restoreLockState does.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockEnabled, selectionLockEnabled, showZoomWindow);
        super.onFinishing();
    }

    @Override
    public void onCadStart() {
        // Zooms first, then updates the buttons to the surface state.
        zoomNearPolyline();
        refreshControls();
    }

    @Override
    public void refresh() {
        // Syncs the two polyline handles, then restarts drawing on the getPolylineEgnHandle one. The
        // polyline is forced active whatever state it was in.
        long calcPolylineHandle = polylineDlg.getCalcPolylineHandle();
        // Links the dialog's two polyline handles before drawing restarts, so the drawing starts
        // from the synced points.
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(polylineDlg.getPolylineEgnHandle(), calcPolylineHandle);
        cadSurface.startDrawPolyline(polylineDlg.getPolylineEgnHandle());
        cadSurface.togglePolylineObject(true, false);
        cadSurface.cycleSnapMode(false);
        refreshControls();
        zoomNearPolyline();
    }

    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isReady() {
        // Each null check lets this run before the view or dialog is attached; the method still
        // returns true.
        if (this.cadSurface!=null) { cadSurface.cancelDrawPolyline(); }
        if (this.polylineDlg!=null) {
            long calcPolylineHandle = polylineDlg.getCalcPolylineHandle();
            long polylineEgnHandle = polylineDlg.getPolylineEgnHandle();
            // The link list is cleared and then gets one AddLink per vertex, in vertex order, so
            // entry i belongs to vertex i. For example, vertices named A, B and C where only B is
            // found by name give false, true, false.
            NativeLibGmw4uclc.TEgnPolyline_ClearLink(polylineEgnHandle);
            int pntCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(polylineEgnHandle);
            for (int i = 0; i < pntCount; i++) {
                String pntName = NativeLibGmw2dtgn.Egn_GetNome(NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polylineEgnHandle, i));
                long matchedObjHandle = GeoSearchUtils.findPointByName(pntName, 0L, 0L);
                NativeLibGmw4uclc.TEgnPolyline_AddLink(polylineEgnHandle, (matchedObjHandle != 0));
            }
            // Copied only after every link is rebuilt, so the calc polyline receives the full link
            // list.
            NativeLibGmw4uclc.TEgnPolyline_CopyFromTEgnPolyline(polylineEgnHandle, calcPolylineHandle);
        }
        // Always true, so canGoBack also always allows leaving.
        return true;
    }

    /**
     * Builds the axis-aligned box of the vertices. For example, points (10,5) and (4,8) give minX
     * 4, maxX 10, minY 5 and maxY 8. With no points, the mins stay at 1.7E200 and the maxes at
     * -1.7E200.
     */
    public void zoomNearPolyline() {
        // Bounding box of the polyline points; 1.7E200 marks an unset bound
        double minX = 1.7E200;
        double minY = 1.7E200;
        double maxX = -1.7E200;
        double maxY = -1.7E200;
        // Reads the dialog's polylineEgnHandle field directly, while the other methods call
        // getPolylineEgnHandle().
        int pntCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(polylineDlg.polylineEgnHandle);

        for(int i = 0; i < pntCount; ++i) {
            long pntHandle = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(polylineDlg.polylineEgnHandle, i);
            double x = NativeLibGmw2dtgn.Egn_GetCoordX(pntHandle);
            double y = NativeLibGmw2dtgn.Egn_GetCoordY(pntHandle);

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

        // With fewer than two points, all four bounds are set to the same unset value. This
        // replaces both the empty case and the single-point box, where min equals max.
        if (pntCount < 2) {
            minX = 1.7E200;
            minY = 1.7E200;
            maxX = 1.7E200;
            maxY = 1.7E200;
        }

        // The zoom is attempted only if all four bounds pass isWithinLimit.
        if (NativeLibMercurio.isWithinLimit(minX) && NativeLibMercurio.isWithinLimit(minY) && NativeLibMercurio.isWithinLimit(maxX) && NativeLibMercurio.isWithinLimit(maxY)) {
            // Zooms only when the dialog reports areVerticesValid. The bounds come from
            // polylineEgnHandle, but the zoom is called on the getCalcPolylineHandle handle.
            if (polylineDlg.areVerticesValid()) NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(polylineDlg.getCalcPolylineHandle(), cadSurface.engineHandle, minX, minY, maxX, maxY, cadSurface.cadViewHandle);
        }
    }

    /**
     * Needs the buttons and surface that onCreateView binds. An active polyline shows the draw
     * icon and the snap bar; otherwise the select icon shows and the snap bar becomes INVISIBLE,
     * which keeps its layout space.
     */
    public void refreshControls() {
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(
                cadSurface.isScaleVisible() ? R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        if (cadSurface.isPolylineActive()) {
            selectDrawButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
            snapScrollView.setVisibility(View.VISIBLE);
            snapFreeButton.setVisibility(View.VISIBLE);
            snapPointButton.setVisibility(View.VISIBLE);
            snapMiddleButton.setVisibility(View.VISIBLE);
            snapBeginEndButton.setVisibility(View.VISIBLE);
            snapIntersectButton.setVisibility(View.VISIBLE);
            snapCenterButton.setVisibility(View.VISIBLE);
            snapAroundButton.setVisibility(View.VISIBLE);
            snapInLineButton.setVisibility(View.VISIBLE);
        } else {
            selectDrawButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
            snapScrollView.setVisibility(View.INVISIBLE);
            snapFreeButton.setVisibility(View.INVISIBLE);
            snapPointButton.setVisibility(View.INVISIBLE);
            snapMiddleButton.setVisibility(View.INVISIBLE);
            snapBeginEndButton.setVisibility(View.INVISIBLE);
            snapIntersectButton.setVisibility(View.INVISIBLE);
            snapCenterButton.setVisibility(View.INVISIBLE);
            snapAroundButton.setVisibility(View.INVISIBLE);
            snapInLineButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * These callbacks are left empty, so this fragment takes no action on those events.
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

    @Override
    public boolean canGoBack() {
        // Delegates to isReady, so asking whether back is allowed also cancels drawing and
        // rewrites the vertex links.
        if (isReady()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the key that onCreateView reads when the fragment is recreated.
        outState.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());
        super.onSaveInstanceState(outState);
    }
}
