/*
 * Shows the arc held by the hosting JDlgSelArcMain activity on a CAD surface and lets the user
 * zoom, toggle the scale, switch between drawing and selection, pick a permanent snap, and advance
 * once the dialog confirms the arc. onCreateView takes a snapshot of three engine flags before
 * forcing this page's lock configuration. lockSelection and onFinishing put that snapshot back,
 * while unlockSelection reapplies the page configuration. isReady and refresh copy the dialog's
 * arc into its calc arc and recompute its parameters, so the dialog's arc handle, type and
 * extrusion vector are the state shared with the activity. Each zoom, view or snap click ends in
 * updateButtons, which keeps the icons and the snap overlay in step with the surface mode.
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

public class SelArcCadFragment extends JMercurioCADFragment implements CadFragmentCallback
{
    /*  Variabli CAD   */
    JViewControlCADSurface surfaceView;

    /*  Variabli CALC   */
    JDlgSelArcMain dlgMain;

    //  Buttons CAD
    Button btnMaxExt;
    Button btnZoomWin;
    Button btnPrecView;
    Button btnScale;
    Button btnSelDraw;
    ScrollView scrollSnap;
    Button btnSnapFree;
    Button btnSnapPnt;
    Button btnSnapMiddle;
    Button btnSnapBeginEnd;
    Button btnSnapIntersect;
    Button btnSnapCenter;
    Button btnSnapAround;
    Button btnSnapInLine;
    Button btnNext;

    /**
     * Snapshot of the engine's lock, selection-lock and zoom-window flags, taken in onCreateView
     * before the page overrides them. lockSelection and onFinishing pass these values back to
     * GcadEng_SetSelectionLock.
     */
    private boolean savedLock;
    private boolean savedSelectionLock;
    private boolean savedShowZoomWindow;

    /**
     * Hands the engine back its pre-page configuration. It also records in reservedFlag whether
     * the scale was visible, so unlockSelection can show it again; call this before
     * unlockSelection, or reservedFlag will not reflect the current hide.
     */
    public void lockSelection() {
        // (Clear the arc objects and remember whether the scale was shown)
        surfaceView.clearArcObjects();
        reservedFlag = surfaceView.hideScaleIfVisible();

        // (Restore the engine state saved in onCreateView)
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), savedLock, savedSelectionLock, savedShowZoomWindow);
    }
    /**
     * Reapplies the same (true, false, true) configuration that onCreateView forces, and shows the
     * scale again only if lockSelection hid it.
     */
    public void unlockSelection() {

        // (Put the engine back into this page's configuration)
        NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);

        // (Show the scale again if it was shown before)
        if (reservedFlag) {
            surfaceView.ensureScaleVisible();
        }
    }

    /*  CREAZIONE VIEW   */
    public SelArcCadFragment()
    {
    }

    /**
     * Order matters here: the surface and the dialog are captured, and the arc drawing is started,
     * before super.onCreateView runs. The engine flags are read only after that, and just before
     * they are overwritten, so the snapshot holds the values in force before this page's override.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // (Inflate base CAD layout owned by the mercurio module)
        View view =  inflater.inflate(R.layout.lcb_fragment_mercurio_selarc_pagecad, container, false);

        // (Capture the CAD surface and configure its view helpers)
        surface = (JMercurioCADSurfaceEntity)view.findViewById(R.id.selarc_pagecad_surfcadView);
        surfaceView = (JViewControlCADSurface)surface;
        // The hosting activity must be a JDlgSelArcMain; the cast throws if it is not. Every arc
        // handle, type and extrusion vector used on this page comes from it.
        dlgMain = (JDlgSelArcMain)getActivity();

        surfaceView.setViewControlVars(this, false, false);
        surfaceView.startDrawArc(
                dlgMain.getArcHandle(),
                dlgMain.getArcType(),
                dlgMain.getExtrusionVector());
        super.onCreateView(inflater, container, savedInstanceState);

        // (Grab engine state so it can be restored on exit) -------------------------------------------------------------------------------------------------------------------------
        long pCadEng = surfaceView.engineHandle;
        // These three reads must stay ahead of the SetSelectionLock call below; otherwise the
        // snapshot would capture the page's own configuration and restoring it would change
        // nothing.
        savedLock = NativeLibGcd6cden.GcadEng_GetLock(pCadEng);
        savedSelectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(pCadEng);
        savedShowZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(pCadEng);

        // (Force the engine into the configuration expected on this page) -------------------------------------------------------------------------------------------------
        NativeLibGcd6cden.GcadEng_SetSelectionLock(pCadEng, true, false, true);

        surfaceView.cycleSnapMode(false);

        // (Wire the CAD action buttons) ---------------------------------------------------------------------------------------------------------------------------------------------
        btnMaxExt = (Button)view.findViewById(R.id.selarc_pagecad_btnMaxExt);
        btnZoomWin = (Button)view.findViewById(R.id.selarc_pagecad_btnZoomWin);
        btnPrecView = (Button)view.findViewById(R.id.selarc_pagecad_btnPrecView);
        btnScale = (Button)view.findViewById(R.id.selarc_pagecad_btnScale);
        btnSelDraw = (Button)view.findViewById(R.id.selarc_pagecad_btnSelDraw);

        scrollSnap = (ScrollView)view.findViewById(R.id.selarc_pagecad_scrollViewSnap);
        btnSnapFree = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapFree);
        btnSnapPnt = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapPnt);
        btnSnapMiddle = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapMiddle);
        btnSnapBeginEnd = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapBeginEnd);
        btnSnapIntersect = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapIntersect);
        btnSnapCenter = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapCenter);
        btnSnapAround = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapAround);
        btnSnapInLine = (Button)view.findViewById(R.id.selarc_pagecad_btnSnapInLine);

        btnNext = (Button)view.findViewById(R.id.selarc_pagecad_btnNext);


        // The zoom, scale, draw/select and snap buttons all share one listener that dispatches on
        // the view id. Only Next has its own listener.
        btnMaxExt.setOnClickListener(snapClickListener);
        btnZoomWin.setOnClickListener(snapClickListener);
        btnPrecView.setOnClickListener(snapClickListener);
        btnScale.setOnClickListener(snapClickListener);
        btnSelDraw.setOnClickListener(snapClickListener);

        btnSnapFree.setOnClickListener(snapClickListener);
        btnSnapPnt.setOnClickListener(snapClickListener);
        btnSnapMiddle.setOnClickListener(snapClickListener);
        btnSnapBeginEnd.setOnClickListener(snapClickListener);
        btnSnapIntersect.setOnClickListener(snapClickListener);
        btnSnapCenter.setOnClickListener(snapClickListener);
        btnSnapAround.setOnClickListener(snapClickListener);
        btnSnapInLine.setOnClickListener(snapClickListener);

        btnNext.setOnClickListener(stopClickListener);

        // (When restored outside selection mode, switch the draw/select mode) ------------------------------------------------------------------------------------------------------
        if (savedInstanceState != null && savedInstanceState.getBoolean("bIsInSelectionMode") ==  false) {
            surfaceView.toggleArcObject(!surfaceView.isArcActive());
        }

        // Runs after any toggle so the icons and the snap overlay match the restored mode.
        updateButtons();

        return view;
    }

    /**
     * Dispatches on the clicked id. Each snap button sets the permanent snapper with enable true
     * and a distinct mode value. The early return covers a click arriving while surfaceView is
     * still null.
     */
    ThrottledClickListener snapClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (surfaceView == null) return;
            int id = v.getId();
            long pCadEng = surfaceView.engineHandle;

            if      (id == R.id.selarc_pagecad_btnMaxExt) surfaceView.zoomToBounds(0, 0, 0, 0);
            else if (id == R.id.selarc_pagecad_btnZoomWin) surfaceView.viewZoomWindow();
            else if (id == R.id.selarc_pagecad_btnPrecView) surfaceView.zoomPrevious();
            else if (id == R.id.selarc_pagecad_btnScale) surfaceView.toggleScale();
            else if (id == R.id.selarc_pagecad_btnSelDraw) surfaceView.toggleArcObject(!surfaceView.isArcActive());

            else if (id == R.id.selarc_pagecad_btnSnapFree) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 65536);
            else if (id == R.id.selarc_pagecad_btnSnapPnt) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 512);
            else if (id == R.id.selarc_pagecad_btnSnapMiddle) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 2);
            else if (id == R.id.selarc_pagecad_btnSnapBeginEnd) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 1);
            else if (id == R.id.selarc_pagecad_btnSnapIntersect) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 4);
            else if (id == R.id.selarc_pagecad_btnSnapCenter) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 16);
            else if (id == R.id.selarc_pagecad_btnSnapAround) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 32);
            else if (id == R.id.selarc_pagecad_btnSnapInLine) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(pCadEng, true, 1024);

            // Runs after every dispatch, including ids that match no branch, so the scale and
            // draw/select icons reflect the new surface state.
            updateButtons();
        }
    };

    // "Next" button: stops the running CAD command when the dialog allows it. ----------------------------------------------------------------
    ThrottledClickListener stopClickListener = new ThrottledClickListener() {
        // The engine handle is fetched from NativeLibGmw8flce here rather than from surfaceView.
        @Override
        public void onThrottledClick(View v) {
            // The running command is stopped only when confirmArc() returns true;
            // otherwise the click does nothing.
            if(dlgMain.confirmArc()) {
                long pCadEng = NativeLibGmw8flce.GetCadEng();
                NativeLibGcd6cden.GcadEng_StopExecuteCommand(pCadEng);
            }
        }
    };

    // ----------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCadStart()
    {
        // (Zoom to the arc extent) ----------------------------------------------------------------
        zoomToArcObject();
        // Runs after the zoom so the buttons match the surface once the CAD engine has started.
        updateButtons();
    }
    @Override
    protected void onFinishing()
    {
        // (Restore engine state captured in onCreateView)----------------------------------------------------------------------------------------------
        long pCadEng = NativeLibGmw8flce.GetCadEng();
        // Restores the snapshot from onCreateView before the superclass finishes. This leaves the
        // engine in the configuration it had before the page.
        NativeLibGcd6cden.GcadEng_SetSelectionLock(pCadEng, savedLock, savedSelectionLock, savedShowZoomWindow);
        super.onFinishing();
    }




    /*  LOGICA CAD   - Internal Methods    */
    /*  Aggiorna stato dei bottoni */
    public void updateButtons()
    {
        // (Refresh scale-toggle button graphic) --------------------------------------------------------------------------------------------------
        btnScale.setCompoundDrawablesWithIntrinsicBounds(
                surfaceView.isScaleVisible() ?
                        R.drawable.lcb_gpscadscaleon : R.drawable.lcb_gpscadscaleoff, 0, 0, 0);

        // The snap buttons are shown only while arc drawing is active. In selection mode they and
        // their scroll container become INVISIBLE, not GONE, so they keep their layout space.
        if(surfaceView.isArcActive())
        {
            // (Arc drawing mode active) ----------------------------------------------------------------
            btnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscaddraw, 0, 0, 0);
            // (Display the snap overlay) --------------------------------------------------------------------------------------
            scrollSnap.setVisibility(View.VISIBLE);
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
            // (Selection mode: hide the snap overlay) ----------------------------------------------------------------
            btnSelDraw.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lcb_gpscadselez, 0, 0, 0);
            scrollSnap.setVisibility(View.INVISIBLE);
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
    /*  Sincronizza arco e geometria LibCalc */
    @Override
    public boolean isReady()
    {
        // (Stop the arc drawing) -----------------------------------------------------------------------------------------
        if(surfaceView != null)
            surfaceView.cancelDrawArc();
        // (Copy the arc into the calc arc and recompute its parameters) -----------------------------------------------------------------------------------
        if(dlgMain != null)
        {
            // The arc is copied first and its type and extrusion applied before
            // RicalcolaParametri, so the recomputation uses the dialog's current values.
            long pArc = dlgMain.getArcPiccHandle();
            NativeLibGmw4uclc.TEgnArc_CopyFromTEgnArc(
                    dlgMain.getArcHandle(), pArc);
            NativeLibGmw4uclc.CalcArcPicc_SetArcType(pArc,
                    dlgMain.getArcType());
            NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(pArc,
                    dlgMain.getExtrusionVector());
            NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(pArc);
        }
        // The result is true on every path; the value of this call lies in its side effects of
        // stopping the drawing and syncing the calc arc.
        return true;
    }
    @Override
    public boolean canGoBack()
    {
        // Because isReady always returns true, back navigation is never refused; the call still
        // cancels the drawing and syncs the calc arc.
        if (isReady())
            return true;
        return false;
    }
    @Override
    public void refresh()
    {
        // (Reload the calc arc) --------------------------------------------------------------------------------------------
        long pArc = dlgMain.getArcPiccHandle();
        // Repeats the arc sync from isReady without cancelling the drawing, then starts drawing
        // again from the dialog's arc.
        NativeLibGmw4uclc.TEgnArc_CopyFromTEgnArc(
                dlgMain.getArcHandle(), pArc);
        NativeLibGmw4uclc.CalcArcPicc_SetArcType(pArc,
                dlgMain.getArcType());
        NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(pArc,
                dlgMain.getExtrusionVector());
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(pArc);
        surfaceView.startDrawArc(
                dlgMain.getArcHandle(),
                dlgMain.getArcType(),
                dlgMain.getExtrusionVector());
        // Forces drawing mode and resets the snap mode before updateButtons, so the snap overlay
        // ends up visible.
        surfaceView.toggleArcObject(true);
        surfaceView.cycleSnapMode(false);
        updateButtons();
        // (Re-center the view onto the arc) --------------------------------------------------------------------------------
        zoomToArcObject();
    }
    /*  Calcola estents e zoom all'object   */
    public void zoomToArcObject()
    {
        // Filled by computeArcRect, and entries 0 to 3 are passed on in order. Nothing is zoomed
        // when it returns false or when canCreateArc() is false.
        double cadMin[] = new double[4];
        // computeArcRect fills the four entries of cadMin using the current CAD view. If it
        // returns false, or if canCreateArc() is false, the view is left unchanged.
        if (!dlgMain.computeArcRect(
                cadMin, surfaceView.cadViewHandle))
            return;
        // (Zoom onto the arc extent) -----------------------------------------------------------------------------------------
        if(dlgMain.canCreateArc())
        {
            // The four extents are passed in array order together with the engine and view handles
            // of this surface.
            NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(dlgMain.getArcPiccHandle(),
                    surfaceView.engineHandle,
                    cadMin[0], cadMin[1],
                    cadMin[2], cadMin[3],
                    surfaceView.cadViewHandle);
        }
    }
    /*  Metodi CadFragmentCallback   */
    @Override public void onNewOriDialogClosed(){ }
    /**
     * The point-creation and selection callbacks take no action on this page.
     */
    @Override public void onGisTypePointCreated(){ }
    @Override public void onOtherTypePointCreated(){ }
    @Override public void onGraphicPointCreated(){ }
    @Override public void onPointSelected(){ }
    /**
     * Always returns true, so arc drawing stays enabled on this page.
     */
    public boolean isDrawEnabled() {
        // (Arc drawing stays available on this page) -------------------------------------------------------------------------------------------------------------------------------------------------
        return true;
    }
    /**
     *  Salva se si è in fase di selezione
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Written before super.onSaveInstanceState. onCreateView reads this key back and flips the
        // surface mode when it is false.
        outState.putBoolean("bIsInSelectionMode", surfaceView.hasSelectedPoint());
        super.onSaveInstanceState(outState);
    }
}
