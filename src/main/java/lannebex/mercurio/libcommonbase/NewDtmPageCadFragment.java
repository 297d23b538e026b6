/*
 * Drives the CAD page of the new-DTM activity: it hosts a CAD surface, wires the zoom, snap and
 * editing buttons, and hands DTM edits to the hosting JDlgDTMNew. Adding a breakline or boundary
 * takes two steps. First a button leaves drawing-only mode, stores in hadSelection2 whether it was
 * on, and asks the dialog to open polyline selection. Later the dialog passes the chosen polyline
 * to addPolylineToDtm or addPolylineWithFlag, which convert it to DTM points, recompute the
 * breaklines or boundary and the triangles, then restore drawing-only. The engine's lock flags are
 * read in onCreateView and written back by saveState and onFinishing, and refresh and isReady keep
 * the dialog's working polyline in step with its GPS polyline.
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
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtcl;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Of the overridden hooks, the point-created, point-selected and dialog-closed notifications do
 * nothing; the page's behaviour lives in onCadStart, refresh, isReady, canGoBack and canEdit.
 */
public class NewDtmPageCadFragment extends JMercurioCADFragment implements CadFragmentCallback{

	/**
	 * The same object as the inherited surface field, cast to the view-control type; every
	 * listener that needs it returns early while it is null.
	 */
	JViewControlCADSurface cadSurface;
	
	/**
	 * The hosting activity, cast in onCreateView, so the fragment throws ClassCastException in any
	 * other activity; most DTM work is delegated to it.
	 */
	JDlgDTMNew dialog;
	
	/**
	 * Engine lock flags as found in onCreateView, before this page replaces them with (true,
	 * false, true); saveState and onFinishing write these values back.
	 */
	private boolean lockEnabled;
	private boolean selectionLock;
	private boolean showZoomWindow;
	
	Button maxExtButton;
    Button zoomWinButton;
    Button precViewButton;
    Button scaleButton;
    Button selDrawButton;
    
    ScrollView snapScrollView;
    Button snapFreeButton;
    Button snapPntButton;
    Button snapMiddleButton;
    Button snapBeginEndButton;
    Button snapIntersectButton;
    Button snapCenterButton;
    Button snapAroundButton;
    Button snapInLineButton;
    
    Button addBreakButton;
    Button addInnBoundButton;
    Button addOutBoundButton;
    Button dtmDelButton;
    Button dtmOkOpButton;
    Button dtmCancOpButton;
    Button okButton;
	
	/**
	 * Whether drawing-only mode was on when a break or boundary command began. It is set before
	 * the dialog opens polyline selection and read by the addPolyline methods once the dialog
	 * returns a polyline, so it must be written first.
	 */
	boolean hadSelection2;
	
	/**
	 * Routes the zoom, scale and snap buttons by view id. selDrawButton is also attached here but
	 * matches no branch, so a click on it only refreshes the buttons.
	 */
	ThrottledClickListener toolClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (cadSurface == null) return;
            int id = v.getId();
            long engHandle = cadSurface.engineHandle;
            final int R_id_maxExt = lannebex.mercurio.main.R.id.newdtm_pagecad_btnMaxExt;
            final int R_id_zoomWin = lannebex.mercurio.main.R.id.newdtm_pagecad_btnZoomWin;
            final int R_id_precView = lannebex.mercurio.main.R.id.newdtm_pagecad_btnPrecView;
            final int R_id_scale = lannebex.mercurio.main.R.id.newdtm_pagecad_btnScale;
            final int R_id_snapFree = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapFree;
            final int R_id_snapPnt = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapPnt;
            final int R_id_snapMiddle = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapMiddle;
            final int R_id_snapBeginEnd = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapBeginEnd;
            final int R_id_snapIntersect = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapIntersect;
            final int R_id_snapCenter = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapCenter;
            final int R_id_snapAround = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapAround;
            final int R_id_snapInLine = lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapInLine;
            
            if (id == R_id_maxExt){
            	// In drawing-only mode it zooms to the dialog's boundary when getBoundary fills
            	// the four values; otherwise zoomToBounds is called with all zeros.
            	double[] dadBounds = new double[4];
            	if(cadSurface.isOnlyDrawing() && dialog.getBoundary(dadBounds))
            		cadSurface.setWindowBounds(dadBounds);
            	else
            		cadSurface.zoomToBounds(0, 0, 0, 0);
            }
            else if (id == R_id_zoomWin) cadSurface.viewZoomWindow();
            else if (id == R_id_precView) cadSurface.zoomPrevious();
            else if (id == R_id_scale) {
            	cadSurface.toggleScale();
            }
            
            else if (id == R_id_snapFree) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 65536);
            else if (id == R_id_snapPnt) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 512);
            else if (id == R_id_snapMiddle) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 2);
            else if (id == R_id_snapBeginEnd) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 1);
            else if (id == R_id_snapIntersect) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 4);
            else if (id == R_id_snapCenter) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 16);
            else if (id == R_id_snapAround) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 32);
            else if (id == R_id_snapInLine) NativeLibGcd6cden.GcadEng_SetPermanentSnapper(engHandle, true, 1024);
            
            // Runs after every tool click, so the scale icon follows a toggled scale.
            updateButtons();
        }
    };
    
    ThrottledClickListener addBreakListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (cadSurface == null) return;
            int id = v.getId();
            long engHandle = cadSurface.engineHandle;
            // Drawing-only is left first and its prior state stored, so that addPolylineToDtm can
            // restore it once the dialog returns the breakline.
            hadSelection2 = exitSelectionMode();
            finishDtm();
        }
    };
    
    ThrottledClickListener innerBoundListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            applyBoundMode(false);
        }
    };
    
    ThrottledClickListener outerBoundListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            applyBoundMode(true);
        }
    };
    
    ThrottledClickListener cancelVincListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (cadSurface == null) return;
            // Cancels the operation in progress in the DTM library's builder on this surface's
            // engine.
            long libHandle = NativeLibGmw8flce.GetLibDtm();
            long engHandle = cadSurface.engineHandle;
            NativeLibGmw3dtcl.LibDtm_ExecuteCancelVincContObjBuilder(libHandle, engHandle);
        }
    };
    
    /**
     * Order matters: the engine command is confirmed before the dialog calculates the triangles, and
     * only then does the surface return to its idle object.
     */
    ThrottledClickListener confirmListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (cadSurface == null) return;
            long engHandle = cadSurface.engineHandle;
            NativeLibGcd6cden.GcadEng_ConfirmExecuteCommand(engHandle);
            dialog.calcTriangles();
            cadSurface.runIdleObject();
        }
    };
    
    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (cadSurface == null) return;
            // Returns the surface to its idle object without confirming the command or
            // recalculating triangles, unlike confirmListener.
            cadSurface.runIdleObject();
        }
    };
    
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
        	// No cadSurface check is made because this only delegates to the dialog.
        	dialog.confirm();
        }
    };
    
    public void saveState(){
    	// hadSelection is inherited; while the page is saved, the engine gets back the lock flags
    	// it had before this page opened.
    	hadSelection = cadSurface.hasSelectedPoint();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockEnabled, selectionLock, showZoomWindow);
	}
	
	public void restoreState(){
		// Reapplies the same lock settings as onCreateView and recreates the selection point if
		// one existed when saveState ran.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), true, false, true);
		if(hadSelection) cadSurface.setNewOBSelPoint(cadSurface.createSelectPointObject());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View outerView = inflater.inflate(lannebex.mercurio.main.R.layout.lcb_fragment_mercurio_newdtm_pagecad, parent, false);
		
		// surface and cadSurface end up as the same view, and dialog is set here before any
		// listener can run.
		surface = (JMercurioCADSurfaceEntity) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_surfcadView);
		cadSurface = (JViewControlCADSurface) surface;
		dialog = (JDlgDTMNew) getActivity();
		
		cadSurface.setViewControlVarsIdle(this);
		
		super.onCreateView(inflater, parent, savedInstanceState);
		
		long eng = cadSurface.engineHandle;
		// Read before the override below, so that they can be restored when the page is left.
		lockEnabled = NativeLibGcd6cden.GcadEng_GetLock(eng);
		selectionLock = NativeLibGcd6cden.GcadEng_GetSelectionLock(eng);
		showZoomWindow = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(eng);
		NativeLibGcd6cden.GcadEng_SetSelectionLock(eng, true, false, true);
		cadSurface.cycleSnapMode(false);
		
		maxExtButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnMaxExt);
        zoomWinButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnZoomWin);
        precViewButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnPrecView);
        scaleButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnScale);
        selDrawButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSelDraw);

        snapScrollView = (ScrollView) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_scrollViewSnap);
        snapFreeButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapFree);
        snapPntButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapPnt);
        snapMiddleButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapMiddle);
        snapBeginEndButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapBeginEnd);
        snapIntersectButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapIntersect);
        snapCenterButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapCenter);
        snapAroundButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapAround);
        snapInLineButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnSnapInLine);
        
        
        addBreakButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnAddBreak);
        addInnBoundButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnAddInnBound);
        addOutBoundButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnAddOutBound);
        dtmDelButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnDtmDel);
        dtmOkOpButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnDtmOkOp);
        dtmCancOpButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnDtmCancOp);
        okButton = (Button) outerView.findViewById(lannebex.mercurio.main.R.id.newdtm_pagecad_btnOk);
       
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
        
        addBreakButton.setOnClickListener(addBreakListener);
        addInnBoundButton.setOnClickListener(innerBoundListener);
        addOutBoundButton.setOnClickListener(outerBoundListener);
        dtmDelButton.setOnClickListener(cancelVincListener);
        dtmOkOpButton.setOnClickListener(confirmListener);
        dtmCancOpButton.setOnClickListener(cancelListener);
        okButton.setOnClickListener(okListener);
        
        // Sets the initial scale icon and hides the snap controls before the view is returned.
        updateButtons();
        
        return outerView;
	}
	
	@Override
	protected void onFinishing() {
		// Restores the lock flags captured in onCreateView before the base class finishes.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(NativeLibGmw8flce.GetCadEng(), lockEnabled, selectionLock, showZoomWindow);
        super.onFinishing();
    }
	
	@Override
	public void onCadStart() {
		zoomToPolyline();
		updateButtons();
		// firstShow makes showPointsTab run only once per fragment instance, whatever the number
		// of CAD starts.
		if(firstShow){
			dialog.showPointsTab();
			firstShow = false;
		}
	}
	
    @Override
    public void refresh(){
    	// Reloads the working polyline egnPolyline from polylinePicc. It then redraws and
    	// zooms to the updated shape.
    	long polylinePicc =  dialog.getPolylinePiccGps();
		long egnPolyline = dialog.getEgnPolyline();
		// Copies polylinePicc into egnPolyline; isReady later writes the edited polyline back with
		// CopyFromTEgnPolyline.
		NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(egnPolyline, polylinePicc);
		updateButtons();
        zoomToPolyline();
    }

    @Override
    public boolean isReady() {
        long popName = 0;
		if(dialog != null){
	        long polylinePicc =  dialog.getPolylinePiccGps();
			long egnPolyline = dialog.getEgnPolyline();
			// Links are rebuilt from empty, one per vertex in vertex order, so their positions
			// match the vertex indices.
			NativeLibGmw4uclc.TEgnPolyline_ClearLink(egnPolyline);
	        long pt;
	        boolean gavePt;
	        int pntCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(egnPolyline);
	        // mark each vertex as linked when a point with the same name exists
	        for(int i=0;i<pntCount;i++){
	        	pt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(egnPolyline, i);
	        	
	        	// pt is reused: after this call it holds the lookup result rather than the vertex,
	        	// and a nonzero value counts as found.
	        	pt = GeoSearchUtils.findPointByName(NativeLibGmw2dtgn.Egn_GetNome(pt), popName, 0L);
	        	
	        	if(pt == 0){
	        		gavePt = false;
	        	}else{
	                gavePt = true;
	        	}
	        	NativeLibGmw4uclc.TEgnPolyline_AddLink(egnPolyline, gavePt);
	        }
	        
	        // Writes the relinked polyline back into the GPS polyline. With no dialog nothing is
	        // synchronised, and the method returns true in both cases.
	        NativeLibGmw4uclc.TEgnPolyline_CopyFromTEgnPolyline(egnPolyline, polylinePicc);
		}
        
        return true;
    }
	
	/**
	 * Zooms the view to the bounding box of the dialog's egnPolyline. For vertices (10, 5) and
	 * (30, -2) the loop gives minx 10, miny -2, maxx 30, maxy 5.
	 */
	public void zoomToPolyline(){
		long pt;
		int i=0;
		int pntCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(dialog.egnPolyline);
		double minx, miny;
		double maxx, maxy;
		double temp;
		// 1.7E200 marks a bound that has not been set
		maxx = maxy = -1.7E200;
		minx = miny = 1.7E200;
		for(i=0;i<pntCount;i++){
        	pt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(dialog.egnPolyline, i);
        	temp = NativeLibGmw2dtgn.Egn_GetCoordX(pt);
        	if (temp < minx) minx = temp;
        	if (temp > maxx) maxx = temp;
        	temp = NativeLibGmw2dtgn.Egn_GetCoordY(pt);
        	if (temp < miny) miny = temp;
        	if (temp > maxy) maxy = temp;
        	NativeLibGmw2dtgn.Egn_GetCoordZ(pt);
        }
		// With zero or one vertex all four bounds are set to the unset marker, and the zoom runs
		// only when isWithinLimit accepts each of the four values.
		if (pntCount<2) {
			minx = miny = 1.7E200;
			maxx = maxy = 1.7E200;
		}
		if(NativeLibMercurio.isWithinLimit(minx) && NativeLibMercurio.isWithinLimit(miny) && NativeLibMercurio.isWithinLimit(maxx) && NativeLibMercurio.isWithinLimit(maxy))
			NativeLibGmw4uclc.CalcLinePiccBase_ZoomNearObjPicc(dialog.getPolylinePiccGps(), cadSurface.engineHandle, minx, miny, maxx, maxy, cadSurface.cadViewHandle);
	}
	
	/**
	 * The scale icon follows isScaleVisible, while the select-draw button and the whole snap group
	 * are set invisible on every call, whatever the engine state.
	 */
	public void updateButtons() {
        scaleButton.setCompoundDrawablesWithIntrinsicBounds(
                cadSurface.isScaleVisible() ? lannebex.mercurio.main.R.drawable.lcb_gpscadscaleon : lannebex.mercurio.main.R.drawable.lcb_gpscadscaleoff, 0, 0, 0);
        
        selDrawButton.setVisibility(View.INVISIBLE);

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
	
	
	// -------- POLILINEE ---------
	protected boolean exitSelectionMode() {
        // Turns drawing-only off when it is on and returns whether it was, so refreshAfterToggle
        // can restore it later.
        boolean hadSel;
        hadSel = cadSurface.isOnlyDrawing();
        if (hadSel) {
            cadSurface.toggleDrawingOnly(0);
        }
        updateButtons();
        return hadSel;
    }

    /**
     * Only when drawing-only was on before: getActiveDrawing returns a handle to draw with. A
     * handle of 0 leaves drawing-only off.
     */
    protected void refreshAfterToggle(boolean hadSel) {
        long drawing = 0;
        if (hadSel) {
            drawing = dialog.getActiveDrawing();
            if(drawing != 0) cadSurface.toggleDrawingOnly(drawing);
        }
        updateButtons();
    }

    /**
     * Returns false on every call; the breakline itself arrives later through addPolylineToDtm
     * once the dialog's selection completes.
     */
    public boolean finishDtm() {
    	dialog.openPolylineSelection();
        return false;
    }
    /**
     * Copies the polyline referenced by nome into a temporary polyline, then builds a new TDTMPnts
     * with each vertex's x, y and z in vertex order. The temporary copy is deleted here, but the
     * returned TDTMPnts belongs to the caller, which must delete it, as both addPolyline methods
     * do.
     */
    protected long toDtmPoints(long nome) {
        long wnd;
        long poly;
        long pnt;
        int j;
        int dotCount;
        double x, y, z;
        wnd = NativeLibGmw4uclc.TEgnPolyline_New();
        NativeLibGmw4uclc.TEgnPolyline_CopyToTEgnPolyline(wnd, nome);
        poly = NativeLibGmw3dtcl.TDTMPnts_New();
        dotCount = NativeLibGmw4uclc.TEgnPolyline_GetNoEgn(wnd);
        for (j=0; j<dotCount; j++) {
            pnt = NativeLibGmw4uclc.TEgnPolyline_GetPntAt(wnd, j);
            x = NativeLibGmw2dtgn.Egn_GetCoordX(pnt);
            y = NativeLibGmw2dtgn.Egn_GetCoordY(pnt);
            z = NativeLibGmw2dtgn.Egn_GetCoordZ(pnt);
            NativeLibGmw3dtcl.TDTMPnts_AddPnt(poly, x, y, z);
        }
        NativeLibGmw4uclc.TEgnPolyline_Delete(wnd);
        return poly;
    }
    
    /**
     * Order matters: breaklines are computed from the points, the points are freed, triangles are
     * recalculated, and only then is drawing-only restored from hadSelection2.
     */
    public void addPolylineToDtm(long nome){
    	long polyline = toDtmPoints(nome);
    	dialog.calcBreaklines(polyline);
        NativeLibGmw3dtcl.TDTMPnts_Delete(polyline);
        dialog.calcTriangles();
        refreshAfterToggle (hadSelection2);
    }

    /**
     * Returns false on every call; outer tells the dialog's selection mode whether an outer or an
     * inner boundary is wanted.
     */
    public boolean setBoundFlag(boolean outer){
    	dialog.openPolylineSelectionMode(outer);
        return false;
    }
    public void addPolylineWithFlag(long nome, boolean outerBound){
    	long polyline = toDtmPoints(nome);
        // The boundary is computed before the points are freed, then triangles are recalculated
        // and drawing-only restored as in addPolylineToDtm.
        dialog.calcBoundary(polyline, outerBound);
        NativeLibGmw3dtcl.TDTMPnts_Delete(polyline);
        dialog.calcTriangles();
        refreshAfterToggle (hadSelection2);
    }
    
    /**
     * Shared by the inner and outer boundary buttons: the drawing-only state is saved in
     * hadSelection2 before the dialog opens selection.
     */
    void applyBoundMode(boolean outer) {
        if (cadSurface == null) return;
        hadSelection2 = exitSelectionMode();
        setBoundFlag(outer);
    }

    @Override
    public boolean canGoBack(){
    	// isReady relinks and writes back the polyline first; the engine's running command is then
    	// stopped before going back is allowed.
    	if (!isReady()) return false;
		long engine = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_StopExecuteCommand(engine);
		return true;
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores whether a selection point exists under the key bIsInSelectionMode before the base
        // class saves its own state.
        outState.putBoolean("bIsInSelectionMode", cadSurface.hasSelectedPoint());
        super.onSaveInstanceState(outState);
    }
    
    
    /**
     * These notifications take no action on this page.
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
	
    public boolean canEdit(){
    	return true;
    }
    
    boolean firstShow = true;
	
}
