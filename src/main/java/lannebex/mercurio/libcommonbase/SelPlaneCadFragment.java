/*
 * Hosts the CAD page of the plane selection dialog: a CAD surface on which the plane is drawn,
 * with zoom, scale, draw/select and snap buttons, plus a next button. On creation it saves the
 * engine's lock, selection lock and zoom-window flags and then forces its own values. onFinishing
 * and restoreSelectionState put the saved flags back. The plane data lives in the owning
 * JDlgSelPlaneMain as an egn plane and a calc plane handle. refresh and isReady copy the egn plane
 * into the calc plane and recompute it, and updateButtons keeps the toolbar in step with the
 * surface's plane mode.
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

public class SelPlaneCadFragment extends JMercurioCADFragment implements CadFragmentCallback
{
    /**
     * Same view as the inherited surface field, cast to the view-control type; it is set in
     * onCreateView and is null before that.
     */
    JViewControlCADSurface cadSurface;

    Button btnMaxExt;
    Button btnZoomWin;
    Button btnPrecView;
    Button btnScale;
    Button btnSelDraw;

    ScrollView scrollViewSnap;
    Button btnSnapFree;
    Button btnSnapPnt;
    Button btnSnapMiddle;
    Button btnSnapBeginEnd;
    Button btnSnapIntersect;
    Button btnSnapCenter;
    Button btnSnapAround;
    Button btnSnapInLine;

    Button btnNext;

    // Dialog
    JDlgSelPlaneMain planeDialog;
    /**
     * Engine flags read in onCreateView before this page overrides them; onFinishing and
     * restoreSelectionState write them back.
     */
    private boolean lock;
    private boolean selectionLock;
    private boolean showZoomWindow;

    /**
     * The CadFragmentCallback events from here to onPointSelected need no action on this page and
     * are left empty.
     */
    @Override
    public void onNewOriDialogClosed()
    {
    }

    @Override
    public void onGisTypePointCreated()
    {

    }

    @Override
    public void onOtherTypePointCreated()
    {
    }

    @Override
    public void onGraphicPointCreated() {

    }

    @Override
    public void onPointSelected()
    {
    }

    /**
     * Shared handler for the view and snap buttons, dispatched on the clicked view id. Each snap
     * button enables the engine's permanent snapper with its own constant value, and an id that
     * matches no branch falls straight through to the button refresh.
     */
    ThrottledClickListener selectionButtonListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            // A click that arrives before onCreateView has set the surface does nothing.
            if(cadSurface == null)
                return;

            final int id = v.getId();
            long engineHandle = cadSurface.engineHandle;

            if(id == R.id.selplane_pagecad_btnMaxExt)
            {
                cadSurface.zoomToBounds(0, 0, 0, 0);
            }
            else if(id == R.id.selplane_pagecad_btnZoomWin)
            {
                cadSurface.viewZoomWindow();
            }
            else if(id == R.id.selplane_pagecad_btnPrecView)
            {
                cadSurface.zoomPrevious();
            }
            else if(id == R.id.selplane_pagecad_btnScale)
            {
                cadSurface.toggleScale();
            }
            else if(id == R.id.selplane_pagecad_btnSelDraw)
            {
                // Switches between drawing the plane and selecting: the new state is the opposite
                // of the current one.
                boolean isInSelectMode = cadSurface.isPlaneActive();
                cadSurface.togglePlaneObject(!isInSelectMode);
            }
            else if(id == R.id.selplane_pagecad_btnSnapFree)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 65536);
            }
            else if(id == R.id.selplane_pagecad_btnSnapPnt)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 512);
            }
            else if(id == R.id.selplane_pagecad_btnSnapMiddle)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 2);
            }
            else if(id == R.id.selplane_pagecad_btnSnapBeginEnd)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1);
            }
            else if(id == R.id.selplane_pagecad_btnSnapIntersect)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 4);
            }
            else if(id == R.id.selplane_pagecad_btnSnapCenter)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 16);
            }
            else if(id == R.id.selplane_pagecad_btnSnapAround)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 32);
            }
            else if(id == R.id.selplane_pagecad_btnSnapInLine)
            {
                NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engineHandle, true, 1024);
            }
            // Runs after every branch so the scale icon, the draw/select icon and the snap bar
            // match the state just changed.
            updateButtons();
        }
    };

    /**
     * Next button handler: the native command is stopped only when the dialog accepts the plane;
     * if it refuses, the page stays open and the command keeps running.
     */
    ThrottledClickListener stopCommandListener = new ThrottledClickListener()
    {
        @Override
        public void onThrottledClick(View v)
        {
            boolean res = planeDialog.confirmPlane();
            if(res)
            {
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
            }
        }
    };

    /**
     * Ends any plane drawing on the surface, copies the dialog's egn plane into its calc plane,
     * applies the plane type chosen in the dialog and recomputes. It always returns true.
     */
    @Override
    public boolean isReady()
    {
        if(cadSurface != null)
            cadSurface.cancelDrawPlane();

        // Before onCreateView has run there is no dialog, so only the drawing is cancelled.
        if(planeDialog != null)
        {
            long egnPlane = planeDialog.getEgnPlane();
            long dataExtPicc = planeDialog.getCalcPlaneHandle();
            NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane(egnPlane, dataExtPicc);

            // The type and the recomputation come after the copy, so they act on the plane as just
            // copied.
            int multiFaceType = planeDialog.getPlaneType();
            NativeLibGmw4uclc.CalcPlanePicc_SetPlaneType(dataExtPicc, multiFaceType);
            NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(dataExtPicc);
        }
        return true;
    }

    public boolean isValid()
    {
        return true;
    }

    /**
     * Undoes the forced selection settings: clears the plane objects, hides the scale and stores
     * in reservedFlag whether it was hidden, then restores the engine flags saved in onCreateView.
     * enterSelectionMode is its counterpart.
     */
    public void restoreSelectionState()
    {
        cadSurface.clearPlaneObjects();
        reservedFlag = cadSurface.hideScaleIfVisible();
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lock, selectionLock, showZoomWindow);
    }

    /**
     * Forces the same selection lock values as onCreateView, and shows the scale again only when
     * restoreSelectionState recorded it in reservedFlag.
     */
    public void enterSelectionMode()
    {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
        if(reservedFlag)
            cadSurface.ensureScaleVisible();
    }

    /**
     * Sets up the surface, the dialog and plane drawing before calling the base onCreateView, then
     * saves and forces the engine flags, wires the buttons and applies any saved state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.lcb_fragment_mercurio_selplane_pagecad, container, false);
        this.surface = (JMercurioCADSurfaceEntity) v.findViewById(R.id.selplane_pagecad_surfcadView);
        cadSurface = (JViewControlCADSurface)surface;
        // The host activity must be a JDlgSelPlaneMain; any other host throws ClassCastException
        // here.
        planeDialog = (JDlgSelPlaneMain) getActivity();
        cadSurface.setViewControlVars(this, false, false);
        cadSurface.startDrawPlane(planeDialog.getEgnPlane());

        super.onCreateView(inflater, container, savedInstanceState);

        // The engine's current flags are saved before being forced to true, false, true, so they
        // can be restored when the page finishes.
        long engineHandle = cadSurface.engineHandle;
        lock = NativeLibGcd6cden.GcadEng_GetLock(engineHandle);
        selectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(engineHandle);
        showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(engineHandle);
        NativeLibGcd6cden.GcadEng_SetSelectionLock(engineHandle, true, false, true);
        cadSurface.cycleSnapMode(false);

        btnMaxExt = (Button) v.findViewById(R.id.selplane_pagecad_btnMaxExt);
        btnZoomWin = (Button) v.findViewById(R.id.selplane_pagecad_btnZoomWin);
        btnPrecView = (Button) v.findViewById(R.id.selplane_pagecad_btnPrecView);
        btnScale = (Button) v.findViewById(R.id.selplane_pagecad_btnScale);
        btnSelDraw = (Button) v.findViewById(R.id.selplane_pagecad_btnSelDraw);
        scrollViewSnap = (ScrollView) v.findViewById(R.id.selplane_pagecad_scrollViewSnap);
        btnSnapFree = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapFree);
        btnSnapPnt = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapPnt);
        btnSnapMiddle = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapMiddle);
        btnSnapBeginEnd = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapBeginEnd);
        btnSnapIntersect = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapIntersect);
        btnSnapCenter = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapCenter);
        btnSnapAround = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapAround);
        btnSnapInLine = (Button) v.findViewById(R.id.selplane_pagecad_btnSnapInLine);

        btnNext = (Button) v.findViewById(R.id.selplane_pagecad_btnNext);

        // All view and snap buttons share one listener that tells them apart by id; the next
        // button has its own.
        btnMaxExt.setOnClickListener(selectionButtonListener);
        btnZoomWin.setOnClickListener(selectionButtonListener);
        btnPrecView.setOnClickListener(selectionButtonListener);
        btnScale.setOnClickListener(selectionButtonListener);
        btnSelDraw.setOnClickListener(selectionButtonListener);

        btnSnapFree.setOnClickListener(selectionButtonListener);
        btnSnapPnt.setOnClickListener(selectionButtonListener);
        btnSnapMiddle.setOnClickListener(selectionButtonListener);
        btnSnapBeginEnd.setOnClickListener(selectionButtonListener);
        btnSnapIntersect.setOnClickListener(selectionButtonListener);
        btnSnapCenter.setOnClickListener(selectionButtonListener);
        btnSnapAround.setOnClickListener(selectionButtonListener);
        btnSnapInLine.setOnClickListener(selectionButtonListener);

        btnNext.setOnClickListener(stopCommandListener);

        // On recreation the saved flag is the hasSelectedPoint value written in
        // onSaveInstanceState; when it is false, the plane mode is flipped once from the state
        // startDrawPlane left.
        if(savedInstanceState != null)
        {
            boolean isInSelectionMode = savedInstanceState.getBoolean("bIsInSelectionMode");
            if(!isInSelectionMode)
            {
                boolean isInSelectMode = cadSurface.isPlaneActive();
                cadSurface.togglePlaneObject(!isInSelectMode);
            }
        }

        updateButtons();

        return v;
    }

    /**
     * Puts back the engine flags captured in onCreateView before the base class finishes.
     */
    @Override
    protected void onFinishing() {
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lock, selectionLock, showZoomWindow);

        super.onFinishing();
    }

    /**
     * When the CAD view starts, the plane's arc is framed and the buttons are synced.
     */
    @Override
    public void onCadStart()
    {
        zoomToPlaneArc();
        updateButtons();
    }

    /**
     * Reloads the plane from the dialog by copying the egn plane into the calc plane and
     * recomputing. It draws the plane objects for type 0 and stops them for any other type, then
     * resets the snap mode, the buttons and the zoom.
     */
    @Override
    public void refresh()
    {
        //Aggiornare GUI visual
        long egnPlane = planeDialog.getEgnPlane();
        long calcPlane = planeDialog.getCalcPlaneHandle();

        NativeLibGmw4uclc.TEgnPlane_CopyFromTEgnPlane(egnPlane, calcPlane);
        NativeLibGmw4uclc.CalcPlanePicc_Ricalcola(calcPlane);

        if(NativeLibGmw4uclc.CalcPlanePicc_GetPlaneType(calcPlane) == 0)
            cadSurface.togglePlaneObject(true);
        else
            cadSurface.stopPlaneObjects();

        cadSurface.cycleSnapMode(false);

        updateButtons();
        zoomToPlaneArc();
    }

    /**
     * Asks the native side for the arc's bounding rectangle as four doubles in minMaxBounds, which
     * go to the zoom call in that order. The view is left unchanged when the rectangle is invalid
     * or the dialog reports invalid plane data.
     */
    public void zoomToPlaneArc()
    {
        double[] minMaxBounds = new double[4];
        boolean boolValid = NativeLibGmw4uclc.TEgnPlane_GetArcRect(planeDialog.getEgnPlane(), planeDialog.getPlaneType(), planeDialog.getDtmPrj(), cadSurface.engineHandle, cadSurface.cadViewHandle, minMaxBounds);
        if(boolValid && planeDialog.arePlaneDataValid())
        {
            NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(planeDialog.calcPlaneHandle, cadSurface.engineHandle, minMaxBounds[0], minMaxBounds[1], minMaxBounds[2], minMaxBounds[3], cadSurface.cadViewHandle);
        }
    }

    /**
     * Sets the scale icon from the surface's scale state. While a plane is active it shows the
     * draw icon and the snap bar with all its buttons; otherwise it shows the selection icon and
     * hides the snap controls. INVISIBLE keeps the hidden buttons' layout space, so the toolbar
     * does not shift.
     */
    public void updateButtons()
    {
        btnScale.setCompoundDrawablesWithIntrinsicBounds(cadSurface.isScaleVisible() ? R.drawable.lcb_gpscadscaleon :
                        R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        boolean isInSelectMode = cadSurface.isPlaneActive();
        if(isInSelectMode)
        {
            btnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
            scrollViewSnap.setVisibility(View.VISIBLE);
            btnSnapFree.setVisibility(View.VISIBLE);
            btnSnapPnt.setVisibility(View.VISIBLE);
            btnSnapMiddle.setVisibility(View.VISIBLE);
            btnSnapBeginEnd.setVisibility(View.VISIBLE);
            btnSnapIntersect.setVisibility(View.VISIBLE);
            btnSnapCenter.setVisibility(View.VISIBLE);
            btnSnapAround.setVisibility(View.VISIBLE);
            btnSnapInLine.setVisibility(View.VISIBLE);
        }
        else
        {
            btnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
            scrollViewSnap.setVisibility(View.INVISIBLE);
            btnSnapFree.setVisibility(View.INVISIBLE);
            btnSnapPnt.setVisibility(View.INVISIBLE);
            btnSnapMiddle.setVisibility(View.INVISIBLE);
            btnSnapBeginEnd.setVisibility(View.INVISIBLE);
            btnSnapIntersect.setVisibility(View.INVISIBLE);
            btnSnapCenter.setVisibility(View.INVISIBLE);
            btnSnapAround.setVisibility(View.INVISIBLE);
            btnSnapInLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delegates to isReady, which here always returns true, so back navigation always applies the
     * plane and then proceeds.
     */
    @Override
    public boolean canGoBack()
    {
        boolean ready = isReady();
        if(ready)
            return true;
        else
            return false;
    }

    /**
     * Stores hasSelectedPoint under the key that onCreateView reads back to decide whether to flip
     * the plane mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());

        super.onSaveInstanceState(outState);
    }
}
