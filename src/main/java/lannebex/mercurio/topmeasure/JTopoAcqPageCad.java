/*
 * Fragment page that shows a CAD surface during a topographic acquisition, drawing a cross marker
 * and a line between a point computed from the activity's epoch data and the station position,
 * plus a popup of zoom and scale commands. onCreateView saves the CAD engine locks and the option
 * display flags, creates the native markers and binds to the hosting JDlgTopoAcquisMain;
 * onFinishing deletes the markers, writes the flags back and restores the locks. Drawing happens
 * only while resumed and while the activity is not suspended; openCadView and onCadViewClosed
 * suspend it, delete and recreate the markers and swap the selection locks around the full CAD
 * view. Native handles are longs, with 0 meaning not created.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import lannebex.mercurio.basesupport.CadFragmentCallback;
import lannebex.mercurio.basesupport.IJClientReceiver;
import lannebex.mercurio.basesupport.JMercurioCADFragment;
import lannebex.mercurio.basesupport.JMercurioCADSurfaceEntity;
import lannebex.mercurio.basesupport.JViewControlCADSurface;
import lannebex.mercurio.basesupport.NavItem;
import lannebex.mercurio.basesupport.QuickActionPopup;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JTopoAcqPageCad extends JMercurioCADFragment
	                    	 implements CadFragmentCallback {
		
	// Display flags of one label option, saved and restored around the page
	public class OpzEntry {
		public boolean name;
		public boolean description;
		public boolean quotation;

		OpzEntry() {}
	}
	
	/**
	 * Engine lock state captured in onCreateView before the page applies its own locks, and passed
	 * back unchanged in onFinishing.
	 */
	private boolean zoomWindowSaved;
	private boolean selectionLockSaved;
	private boolean lockSaved;

	ImageButton cmdButton;
	
	/**
	 * Builds a fresh popup on every click; the action IDs handled in the switch are the IDs given
	 * to each NavItem in buildMenu.
	 */
	ThrottledClickListener cmdListener = new ThrottledClickListener() {
		
		@Override
		public void onThrottledClick(View view) {			
			
			QuickActionPopup quickAction = new QuickActionPopup(cmdButton.getContext());
			buildMenu(quickAction);
			quickAction.setActionListener(
					new QuickActionPopup.ActionListener() {
						@Override
						public void onActionClick(QuickActionPopup source,
								                  int pos, int actionID) {
							switch (actionID) {
							case 0: zoomExtents(); break;
							case 1: zoomWindow(); break;
							case 2: centerOnPoint(); break;
							case 3: undo(); break;
							case 6: 
							case 7:
								cadSurface.toggleScale();
								break;
							}							
							// The popup stays open after undo, zoom extents, zoom to measure and
							// both scale toggles, and dismisses for zoom window or any other ID.
							boolean dismss = actionID != 3
							              && actionID != 0
							              && actionID != 2
							              && actionID != 6
							              && actionID != 7;
							quickAction.setDismissOnClick(dismss);
							// After a scale toggle the menu is rebuilt so the single scale item
							// flips between show and hide to match the new state.
							if (actionID == 6 || actionID == 7) {
								quickAction.clearActions();
								buildMenu(quickAction);
							}
						}						
					}
				);
			// buildMenu always adds five actions, so the width is 5 * 90 + 4 = 454.
			quickAction.setMaxWidthRes(quickAction.getActionCount() * 90 + 4);
			quickAction.show(cmdButton);
		}
	};
	
	JViewControlCADSurface cadSurface;
	JDlgTopoAcquisMain acquisDialog = null;
	
	protected long opzDisplay = 0L;
	protected long lineMarker = 0L;
	protected long crossMarker = 0L;
	protected int lineColor = 0xFFFF;
	
	/**
	 * One entry per native option index, filled by loadOpzEntries and written back by
	 * saveOpzEntries in the same index order.
	 */
	protected ArrayList<OpzEntry> opzEntries = new ArrayList<OpzEntry>();
	/**
	 * Starts true so drawMarkers does nothing until onResume clears it.
	 */
	protected boolean paused = true;
	protected boolean stopped = false;
	/**
	 * Scale visibility remembered by updateScaleState so refreshView can bring the scale back
	 * after it was hidden.
	 */
	private boolean scaleVisible;
	
    @Override
    public View onCreateView(LayoutInflater inflater,
    		                   ViewGroup container,
    		                   Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagecad,
    			                     container, false);
    	cmdButton = (ImageButton) view.findViewById(R.id.topoacqcad_btncadcmds);
		// surface is the inherited field; cadSurface below is the same object cast to the
		// view-control type.
		surface = (JMercurioCADSurfaceEntity) view.findViewById(R.id.topoacqcad_surfcadView);

    	cadSurface = (JViewControlCADSurface) surface;
    	cadSurface.setViewControlVars(this, true, true);
    	
    	// save the CAD engine locks, restored when finishing
    	long cadEngine = NativeLibGmw8flce.GetCadEng();
    	lockSaved = NativeLibGcd6cden.GcadEng_GetLock(cadEngine);
    	selectionLockSaved = NativeLibGcd6cden.GcadEng_GetSelectionLock(cadEngine);
    	zoomWindowSaved = NativeLibGcd6cden.GcadEng_GetShowZoomWindow(cadEngine);
    	// Selection is locked while this page is shown; onCadViewClosed reapplies the same three
    	// values after the full CAD view closes.
    	NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEngine, true, true, false);
    	
    	opzDisplay = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(NativeLibGmw8flce.GetLibCmp());
    	
    	super.onCreateView(inflater, container, savedInstanceState);
    	

    	createMarkers();
    	
    	lineColor = 0xFFFF;
    	cmdButton.setOnClickListener(cmdListener);
    	// The hosting activity must be a JDlgTopoAcquisMain, otherwise this cast throws
    	// ClassCastException.
    	acquisDialog = (JDlgTopoAcquisMain)getActivity();
    	
    	// Needs cadSurface and opzDisplay, both set above. Without cadSurface the list stays empty.
    	loadOpzEntries();
    	
    	// paused is still true here, so this call returns at once; the first real draw comes from
    	// onResume.
    	drawMarkers();
    	setupExtra();
    	
    	scaleVisible = cadSurface.isScaleVisible();
    	return view;
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume () {
		super.onResume();
		// paused is cleared before drawMarkers, which would otherwise return without drawing.
		paused = false;
		
		drawMarkers();
	}
	
	@Override
	public void onPause () {
		// Set before super.onPause so later drawMarkers calls stop before the fragment is paused.
		paused = true;
		super.onPause();
		
	}
	
	/**
	 * Synchronized on the fragment, the same lock used by onFinishing and openCadView, so marker
	 * deletion there cannot interleave with drawing.
	 */
	public synchronized void drawMarkers ()	{
		
		if (paused) {
			return;
		}
		if (acquisDialog.isSuspended()) {
			return;
		}
		
		long libCmp = NativeLibGmw8flce.GetLibCmp();
		long staPtr = acquisDialog.getStationHandle();
		IJClientReceiver.EpochData ed = acquisDialog.getEpochData();
		// With no epoch data nothing is drawn and no temporary point is created.
		if (ed == null) {
			return;
		}
		
		// Temporary point tied to the station; status 1 fills it from latitude, longitude and
		// altitude, status 2 uses 100.0 in place of latitude, any other status leaves it unfilled.
		long punPtr = NativeLibGmw3dtlc.Pun_New(0, false, staPtr, 0);
		if (ed.status == 1)	{
			NativeLibGmw3dtlc.Pun_SetDtIntAng(punPtr, 
					                 ed.latitude, ed.longitude, ed.altitude);
		}
		else if (ed.status == 2) {
			NativeLibGmw3dtlc.Pun_SetDtIntAng(punPtr, 100.0, 
	                ed.longitude, ed.altitude);
		}
		
		NativeLibGmw3dtlc.Pun_SetAltPrisma(punPtr, 0);
		NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punPtr, 
				                NativeLibGmw3dtlc.LibCmp_IsFile3D(libCmp), libCmp);
		
		double xgps = NativeLibGmw3dtlc.Pun_GetCoordX(punPtr);
		double ygps = NativeLibGmw3dtlc.Pun_GetCoordY(punPtr);
		double xsta = NativeLibGmw3dtlc.Sta_GetCoordX(staPtr);
		double ysta = NativeLibGmw3dtlc.Sta_GetCoordY(staPtr);
		// Only the temporary point is freed; the station handle belongs to the activity.
		NativeLibGmw2dtgn.Egn_Delete(punPtr);
		
		// createMarkers only creates handles that are 0, so this rebuilds markers removed by
		// updateScaleState once both coordinates are within limit.
		if (NativeLibMercurio.isWithinLimit(xgps) && NativeLibMercurio.isWithinLimit(ygps)) {
			createMarkers();
		}
		
    	// The cross sits on the computed point for status 1 and on the station for status 2; other
    	// status values draw no cross.
    	if (ed.status == 1) {
    		NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(crossMarker,
    				                       xgps, ygps, 0, 
    		                                   10, 0xFFFFFF);
    	}
    	else if (ed.status == 2) {
    		NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(crossMarker,
    				                        xsta, ysta, 0, 
    				                        10, 0xFFFFFF);
    	}
    	// The line from computed point to station is drawn for every status, with width 1 and the
    	// current lineColor.
    	NativeLibGcd6cden.LineMarkDrawer_Draw(lineMarker, 
    			                    xgps, ygps, 0, xsta, ysta, 0, 
    		                        1, lineColor, true);
    	
	}

	/**
	 * Counterpart of updateScaleState: shows the scale again if it was visible, then recreates and
	 * redraws the markers.
	 */
	public void refreshView() {
		if (scaleVisible) {
			cadSurface.ensureScaleVisible();
		}
		createMarkers();
		drawMarkers();	
	}
	
	/**
	 * Records scale visibility before hiding it, then deletes the markers; refreshView undoes
	 * both.
	 */
	public void updateScaleState() {
		scaleVisible = cadSurface.isScaleVisible();
		if (scaleVisible) {
			cadSurface.hideScaleIfVisible();						
		}
		deleteMarkers();
	}
	
	/**
	 * Only handles still at 0 are created, so repeated calls are harmless; both markers bind to
	 * cadSurface.cadViewHandle, so cadSurface must be set first.
	 */
	private void createMarkers () {
		long cadEng = NativeLibGmw8flce.GetCadEng();
		if (crossMarker == 0L) {
			crossMarker = NativeLibGcd6cden.CrossSquareMarkDrawer_New(cadEng, cadSurface.cadViewHandle);
		}
		if (lineMarker == 0L) {
			lineMarker = NativeLibGcd6cden.LineMarkDrawer_New(cadEng, cadSurface.cadViewHandle);
		}
	}
	
	private void deleteMarkers () {
		if (crossMarker != 0L) {
			NativeLibGcd6cden.CrossSquareMarkDrawer_Delete(crossMarker);
		}
    	if (lineMarker != 0L) {
    		NativeLibGcd6cden.LineMarkDrawer_Delete(lineMarker);
    	}
    	// Zeroing after deletion prevents a second delete on the same handle and lets
    	// createMarkers rebuild them.
    	crossMarker = 0L;
    	lineMarker = 0L;
	}
	
	public void refreshMarkers() { 
		
		// Requires non-null epoch data; unlike drawMarkers there is no null check, so null throws
		// NullPointerException.
		IJClientReceiver.EpochData ed = acquisDialog.getEpochData();
		
		// Flags 2, 7 and 8 remove the markers, flag 6 redraws them, any other value leaves them as
		// they are.
		if (ed.flags == 2 || ed.flags==8 || ed.flags==7) {
			
			deleteMarkers();
			
		} else if (ed.flags == 6) {
			
			long libCmp = NativeLibGmw8flce.GetLibCmp();
			long staPtr = acquisDialog.getStationHandle();
			
			// Same point computation as drawMarkers status 2, with 100 in place of latitude; the
			// cross is drawn at the station.
			long punPtr = NativeLibGmw3dtlc.Pun_New(0, false, staPtr,0);
			NativeLibGmw3dtlc.Pun_SetDtIntAng(punPtr, 100, 
					                                  ed.longitude, ed.altitude);
			NativeLibGmw3dtlc.Pun_SetAltPrisma(punPtr,0);
			
			NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punPtr, 
					NativeLibGmw3dtlc.LibCmp_IsFile3D(libCmp), libCmp);
			
			double xgps = NativeLibGmw3dtlc.Pun_GetCoordX(punPtr);
    		double ygps = NativeLibGmw3dtlc.Pun_GetCoordY(punPtr);
    		
    		double xsta = NativeLibGmw3dtlc.Sta_GetCoordX(staPtr);
    		double ysta = NativeLibGmw3dtlc.Sta_GetCoordY(staPtr);
			
    		NativeLibGmw2dtgn.Egn_Delete(punPtr);
    		
    		NativeLibGcd6cden.CrossSquareMarkDrawer_Draw(crossMarker, xsta, ysta, 0, 10, 0xFFFFFF);
    		NativeLibGcd6cden.LineMarkDrawer_Draw(lineMarker, xgps, ygps, 0, xsta, ysta, 0, 1, lineColor, true);	
		}
		// Called for every flag value, whichever branch ran.
		acquisDialog.cancelPendingConfirm();
	}
	
	@Override
	protected void onFinishing() {
		// paused is set inside the lock so a drawMarkers call in progress finishes before the
		// markers are deleted, and later calls return early.
		synchronized (this) {
			paused = true;
			// clean
			deleteMarkers();
		}
		saveOpzEntries();
		long cadEng = NativeLibGmw8flce.GetCadEng();
		// Restores the three values saved in onCreateView, replacing the locks set at 142.
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, lockSaved, selectionLockSaved, zoomWindowSaved);
		super.onFinishing();
	}
	

	/**
	 * Rebuilds the list from the native label options. Nothing happens before cadSurface is set.
	 */
	void loadOpzEntries () {
		
		if (cadSurface != null) {
			opzEntries.clear();
			int PtrOpz;
			// The native count is reread on every iteration; list index ii matches the native
			// option index.
			for (int ii = 0; ii < NativeLibGmw3dtlc.OpzEtpDispl_GetNuOpz(opzDisplay); ii++)
			{
				OpzEntry entry = new OpzEntry();
				PtrOpz = ii;
				entry.name = NativeLibGmw3dtlc.OpzEtpDispl_GetNomeOpzAt(opzDisplay, PtrOpz);
				entry.description = NativeLibGmw3dtlc.OpzEtpDispl_GetDescOpzAt(opzDisplay, PtrOpz);
				entry.quotation = NativeLibGmw3dtlc.OpzEtpDispl_GetQuotOpzAt(opzDisplay, PtrOpz);
				opzEntries.add(entry);
			}
		}
	}
	
	/**
	 * Writes each entry back by index; the list must hold at least as many entries as the native
	 * count, otherwise get throws IndexOutOfBoundsException.
	 */
	void saveOpzEntries () {
		if (cadSurface != null) {
			int PtrOpz;
			for (int ii = 0; ii < NativeLibGmw3dtlc.OpzEtpDispl_GetNuOpz(opzDisplay); ii++)
			{
				PtrOpz = ii;
				NativeLibGmw3dtlc.OpzEtpDispl_SetNomeOpzAt(opzDisplay, PtrOpz, opzEntries.get(ii).name);
				NativeLibGmw3dtlc.OpzEtpDispl_SetDescOpzAt(opzDisplay, PtrOpz, opzEntries.get(ii).description);
				NativeLibGmw3dtlc.OpzEtpDispl_SetQuotOpzAt(opzDisplay, PtrOpz, opzEntries.get(ii).quotation);
			}					
		}
		
	}
	
	/**
	 * The first NavItem argument is the action ID dispatched by cmdListener; the popup order is
	 * back, extents, measure, window, then exactly one scale item chosen by current scale
	 * visibility.
	 */
	void buildMenu(QuickActionPopup quickAction) {
		
		NavItem backItem = new NavItem(3, getResources().getString(R.string.actioncad_back),
				 getResources().getDrawable(R.drawable.lcb_visundo));
		
		NavItem zoomExtItem = new NavItem(0, getResources().getString(R.string.actioncad_zoomext),
				 getResources().getDrawable(R.drawable.lcb_viszoomext));
		
		NavItem zoomMeasItem = new NavItem(2, getResources().getString(R.string.actioncad_zoommis),
				 getResources().getDrawable(R.drawable.lgm_gpscadzoommis));
		
		NavItem zoomWinItem = new NavItem(1, getResources().getString(R.string.actioncad_zoomwin),
				 getResources().getDrawable(R.drawable.lcb_viszoomrect));
		
		NavItem showScaleItem = new NavItem(6, getResources().getString(R.string.actioncad_showscale),
				 getResources().getDrawable(R.drawable.lcb_gpscadscaleoff));
		
		NavItem hideScaleItem = new NavItem(7, getResources().getString(R.string.actioncad_hidescale),
				 getResources().getDrawable(R.drawable.lcb_gpscadscaleon));
		
		quickAction.addAction(backItem);
		quickAction.addAction(zoomExtItem);
		quickAction.addAction(zoomMeasItem);	
		quickAction.addAction(zoomWinItem);
		
		if (cadSurface.isScaleVisible()) {
			quickAction.addAction(hideScaleItem);
		}
		else {
			quickAction.addAction(showScaleItem);	
		}
	}
		
	void undo () {
		if (cadSurface != null) {
			cadSurface.zoomPrevious();
		}		
	}
	
	void zoomWindow() {
		if (cadSurface != null) {
			cadSurface.viewZoomWindow();
		}
	}
	
	void zoomExtents() {
		if (cadSurface != null) {
			cadSurface.zoomToBounds(0, 0, 0, 0);
		}
	}
	
	void zoomRestore	 () {
		if (cadSurface != null) {
    		cadSurface.refreshViewInfo();
		}
	}
	
	
	/**
	 * Builds a temporary point on the station, positions it with placePoint, centers the view on
	 * its X and Y with Z 0, then frees it.
	 */
	void centerOnPoint() {
		
		if (cadSurface != null) {
			long cadPtr = NativeLibGmw8flce.GetCadEng();
			long punTemp = NativeLibGmw3dtlc.Pun_New(0, false, acquisDialog.getStationHandle(), 0);
			this.placePoint(punTemp);
			
			double x = NativeLibGmw3dtlc.Pun_GetCoordX(punTemp);
			double y = NativeLibGmw3dtlc.Pun_GetCoordY(punTemp);
			NativeLibGcd6cden.GcadEng_CenterView(cadPtr, cadSurface.cadViewHandle, x, y, 0);
			NativeLibGmw2dtgn.Egn_Delete(punTemp);
		}
	}
	
	/**
	 * Reads horizontal angle, vertical angle and distance from the activity's note point and
	 * passes them to SetDtIntAng in the order distance, vertical, horizontal.
	 */
	void placePoint(long punPtr) {
		long libCmp = NativeLibGmw8flce.GetLibCmp();
		long dgmPtr = acquisDialog.getPunNoteHandle();
		
    	double hz = NativeLibGmw3dtlc.Pun_GetAngOriz(dgmPtr);
    	double vc = NativeLibGmw3dtlc.Pun_GetAngVert(dgmPtr);
    	double dd = NativeLibGmw3dtlc.Pun_GetDistInc(dgmPtr);
    	
    	// Exactly 1.7E200 makes the point take the station's X, Y and Z instead of computed
    	// coordinates.
    	if (dd != 1.7E200) {
    		NativeLibGmw3dtlc.Pun_SetDtIntAng(punPtr, dd, vc, hz); 
    		NativeLibGmw3dtlc.Pun_SetAltPrisma(punPtr, 0);
    		NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(punPtr,
    				NativeLibGmw3dtlc.LibCmp_IsFile3D(libCmp), libCmp);
    	}
    	else {
    		long staPtr = acquisDialog.getStationHandle();
    		NativeLibGmw3dtlc.Pun_SetCoord(punPtr,
    				NativeLibGmw3dtlc.Sta_GetCoordX(staPtr),
    				NativeLibGmw3dtlc.Sta_GetCoordY(staPtr),
    				NativeLibGmw3dtlc.Sta_GetCoordZ(staPtr));
    	}
	}
	
	/**
	 * Empty hook called last in onCreateView, after the markers are created; subclasses can
	 * override it.
	 */
	public void setupExtra () {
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
	public void onCadStart() {
		// Only sets the flag; nothing in this class reads it.
		stopped = true;
	}
	
	@Override
    public synchronized void openCadView(Activity act) {
    	acquisDialog.setSuspended(true);
    	deleteMarkers();
    	long cadEng = NativeLibGmw8flce.GetCadEng();
    	NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, false, false, true);
    	reservedFlag = cadSurface.hideScaleIfVisible();
    	super.openCadView(act);
    }
	
	@Override
	public void onCadViewClosed() {
		long cadEng = NativeLibGmw8flce.GetCadEng();
		NativeLibGcd6cden.GcadEng_SetSelectionLock(cadEng, true, true, false);
		createMarkers();
		// The suspension is cleared before drawMarkers, which returns early while the activity is
		// suspended.
		acquisDialog.setSuspended(false);
		drawMarkers();
		// Toggles the scale back only when openCadView recorded, through reservedFlag, that it hid
		// the scale.
		if (reservedFlag) {
			cadSurface.toggleScale();
		}
	}
	
}
