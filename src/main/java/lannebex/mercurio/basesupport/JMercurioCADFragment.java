/*
 * Hosts a CAD drawing surface. It makes itself the surface's holder, touch, long-click and focus
 * listener, and registers itself with native code once the surface exists. It turns one- and
 * two-finger touches into mouse-like button, move, double-tap zoom and pinch gesture calls on the
 * surface. A real-time pan mode, when the engine enables it, is driven by startPan and stopPan
 * through the panning, panPending, panActive and dragStarted flags, which onTouch, handlePanUpdate
 * and onLongClick share. It also launches five activities with request codes 1000 to 1004, and
 * onActivityResult frees, commits or rebuilds the native objects made for them.
 */
package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.libcad.JDlgCalcPntDist;
import lannebex.mercurio.libcad.JDlgDrawings;
import lannebex.mercurio.libcad.JDlgEgnDis;
import lannebex.mercurio.libcad.JDlgLayers;
import lannebex.mercurio.main.IDlgFragCadInterface;
import lannebex.mercurio.main.JDlgMercurioCADView;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtct;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtpn;
import lannebex.mercurio.wrapper.NativeLibGmw4dsgn;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class JMercurioCADFragment extends BaseFragment implements SurfaceHolder.Callback,
        View.OnFocusChangeListener, View.OnLongClickListener, View.OnTouchListener, IDlgFragCadInterface {

	/**
	 * Registers this fragment with native code under its hash code and returns a native handle.
	 * That handle goes in nativeFragHandle and must be passed back to DlgFragCad_UnregMySelf.
	 */
	public native long DlgFragCad_RegMySelf(int iHashCode);
	public native void DlgFragCad_UnregMySelf(long pMyDlg);

	/**
	 * Must already be assigned when onCreateView runs, because that method calls into it directly.
	 */
	public CadSurfaceView surface;

	/**
	 * True from surfaceChanged until surfaceDestroyed.
	 */
	protected boolean surfaceReady;


	/**
	 * Cleared at the start of every onTouch and set only by a single-finger ACTION_MOVE, so
	 * onLongClick acts only when the last event was a move.
	 */
	protected boolean moved;
	/**
	 * panning holds from startPan until stopPan; dragStarted is set once a drag moves at least 1
	 * px while panning; panPending asks for startPan on a later touch or release; panActive marks
	 * a middle-button pan begun in handlePanUpdate and is cleared on release.
	 */
	protected boolean panActive, panning, dragStarted, panPending;
	/**
	 * Blocks the hold-to-pan path in handlePanUpdate, and on release makes a selected entity get
	 * an extra left-button-up.
	 */
	protected boolean touchLocked;
	/**
	 * Whether the surface had a window search at the last release; startPan uses it to pick its
	 * form.
	 */
	protected boolean hadSelection;
	/**
	 * touchX/touchY hold the latest point, prevTouchX/prevTouchY the point before it, and
	 * releaseX/releaseY the last ACTION_UP point, which startPan uses as the first corner of a
	 * window search.
	 */
	protected float touchX, touchY, prevTouchX, prevTouchY, releaseX, releaseY;
	/**
	 * Milliseconds from System.currentTimeMillis. lastDownTime is stamped after every handled
	 * single-finger event, not only downs.
	 */
	protected long lastDownTime, lastMultiTouchTime, lastPanTime;
	/**
	 * Stays true until a two-finger move starts a gesture, so the view is memorised and the
	 * listener notified once per gesture.
	 */
	protected boolean singleTouch;
	protected CadCallback listener;
	/**
	 * Zero means not registered with native code.
	 */
	protected long nativeFragHandle;
	protected boolean waitShowing;
	protected boolean reservedFlag;
	protected CancelableProgressDialog waitDialog;
	/**
	 * Native dialog objects created just before launching their activity and deleted when its
	 * result arrives.
	 */
	long layersDialogHandle;
	long drawingDialogHandle;

	/**
	 * Native clone of the library codes in point mode, zero otherwise.
	 */
	protected long egnLibCodes;
	/**
	 * Option-list handles read for the display dialog; newEgnList holds their clones, or the same
	 * handles in point mode.
	 */
	long[] origEgnList;
	long[] newEgnList;

	public JMercurioCADFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		waitShowing = false;

		surfaceReady = false;

		// The fragment becomes the surface's notify target and its holder, touch, long-click and
		// focus listener before any event can arrive.
		surface.initCadView();
		surface.setParentToNotify(this);
		SurfaceHolder holder = surface.getHolder();
		holder.addCallback(this);
		surface.setOnTouchListener(this);
		surface.setOnLongClickListener(this);
		surface.setOnFocusChangeListener(this);
		surface.resetGesture();
		singleTouch = true;
		listener = null;
		nativeFragHandle = 0;
		touchLocked = false;
		waitDialog = null;
		return null;
	}

	/**
	 * Rilascia il fragment nativo e resetta la superficie del CAD.
	 */
	protected void restartCad() {
		// Unregisters from native code first. Auto-rotation stays off until the queued task has
		// released the CAD view on the surface's queue.
		releaseFragment();
		final BaseApplication app = (BaseApplication) getActivity().getApplication();
		app.setAutoRotate(false);
		surface.queueEvent(new Runnable(){
			@Override
			public void run() {
					resetSurface();
					app.setAutoRotate(true);
			}});
	}

	@Override
	protected void onFinishing() {
		restartCad();
		super.onFinishing();
	}

	@Override
	public void onPause() {
		// Forwarded only while a native view exists (non-zero cadViewHandle); onResume mirrors
		// this.
		if (surface != null && surface.cadViewHandle != 0) {
			surface.onPause();
			surface.onFocusLost();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (surface != null && surface.cadViewHandle != 0) {
			surface.onResume();
			surface.onFocusGained();
		}
	}


	@Override
	public void onShowCadWindowWait(boolean bShow) {
        Activity oActivity = getActivity();
        if (oActivity == null){
            return;
        }
		// Each show builds a new dialog. A hide posts dismissal of the latest dialog to the UI
		// thread and does nothing if none was ever shown.
		if (bShow)
		{
			waitDialog = new CancelableProgressDialog (oActivity);
			waitDialog.setTitle(R.string.MercurioCADViewTit);
			waitDialog.setMessage(getResources().getString(R.string.CadWait));
			waitDialog.show();
			waitShowing = true;
		}
		else
		{
			if (waitDialog != null) {
				oActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						waitDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Empty hooks for subclasses; onActivityResult calls onCadViewClosed for request 1003 and
	 * onPointDistClosed for 1004.
	 */
	public void onCadStart()
	{
	}

	/**
	 * Evento attivato dalla chiusura del CAD.
	 */
	public void onCadViewClosed()
	{
	}

	public void onPointDistClosed()
	{
	}

	@Override
	public void onStart() {
		super.onStart();
		// When the engine enables real-time pan, panning starts right away; panActive is cleared
		// so the first release can schedule a new pan.
		if (NativeLibGcd6cden.GcadEng_GetCurrentEnablePanRealTime(surface.engineHandle)) {
			startPan();
		}
		panActive = false;		
	}

	/**
	 * Rilascia il fragment di callback registrato nel codice nativo.
	 */
	public void releaseFragment()
	{
		// Safe to call repeatedly: after the first call the handle is zero and only onFragmentReleased runs.
		if (nativeFragHandle != 0)
		{
			DlgFragCad_UnregMySelf(nativeFragHandle);
			// Clears the surface's copy of the unregistered handle.
			surface.setOBFragAccessor(0);
		}
		nativeFragHandle = 0;
		surface.onFragmentReleased();
	}

	public void resetSurface()
	{
		// The view is released (handle zeroed) before syncing the renderer. A second call does
		// nothing.
		if (surface.cadViewHandle != 0) {
			surface.releaseCadView();
			surface.syncRenderer();
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		surfaceReady = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Registers only once. releaseFragment zeroes the handle, so the next surface creation
		// registers again.
		if(nativeFragHandle == 0) {
			nativeFragHandle = DlgFragCad_RegMySelf(hashCode());
			surface.setOBFragAccessor(nativeFragHandle);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	public void setTouchLocked(boolean locked) {
		touchLocked = locked;
		// The surface popup is shown exactly while touch is locked.
		surface.setPopupVisible(touchLocked);
	}

	void handlePanUpdate() {
		boolean panRealTime = NativeLibGcd6cden.GcadEng_GetCurrentEnablePanRealTime(surface.engineHandle);
		long currTime = System.currentTimeMillis();
		boolean freeArea = surface.isCurOpDefault();
		float currX = Math.abs(touchX - prevTouchX);
		float currY = Math.abs(touchY - prevTouchY);
		// Hold test: at least 700 ms since lastPanTime and at most 10 px (5*2) on each axis since
		// the previous event. For example, 800 ms later with a 3 px by 4 px shift gives true,
		// while 600 ms later gives false.
		boolean isNearPrev = (int) Math.abs(currTime - lastPanTime) >= 700 && currX <= 5 * 2 && currY <= 5 * 2;
		boolean isPanning = !touchLocked && isNearPrev;
		// Any shift of 1 px or more counts as a drag and restarts the 700 ms clock below.
		boolean isDragging = currX >= 1 || currY >= 1;

		// In a free area or during a pan, a hold swaps the left-button pan for a middle-button
		// press and sets panPending, so the pan restarts on release.
		if (panRealTime && (freeArea || panning)) {
			if (isPanning) {
				panActive = true;
				stopPan();
				surface.onMiddleButtonDown(touchX, touchY);
				panPending = true;
			}

			if (panning) {
				// Reached only when isPanning is false, for example while touch is locked; a hold
				// after the drag has begun still makes the swap.
				if (dragStarted && isNearPrev && !isPanning) {
					panActive = true;
					stopPan();
					surface.onMiddleButtonDown(touchX, touchY);
					panPending = true;
				}
				if (isDragging) {
					lastPanTime = currTime;
					dragStarted = true;
				}
			}
			if (isDragging)
				lastPanTime = currTime;
		} else {
			// Outside real-time pan, a running pan stops once the engine disables the mode, and a
			// hold sends a middle-button press without scheduling a new pan.
			if (!panRealTime && panning) {
				stopPan();
			}
			if (isPanning) {
				stopPan();
				surface.onMiddleButtonDown(touchX, touchY);
			}
			if (isDragging)
				lastPanTime = currTime;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		moved = false;
		// Engine options are read on every event, so changing them takes effect at the next touch.
		boolean panRealTime = NativeLibGcd6cden.GcadEng_GetCurrentEnablePanRealTime(surface.engineHandle);
		boolean enableZoomDblClick = NativeLibGcd6cden.GcadEng_GetCurrentEnableZoomDblClick(surface.engineHandle);
		if (v.getId() == surface.getId()) {
			// The previous point must be saved before it is overwritten, because handlePanUpdate
			// measures movement against it.
			prevTouchX = touchX;
			prevTouchY = touchY;
			touchX = event.getX();
			touchY = event.getY();

			// A free area means no command is active and the touch is not on a grip.
			boolean freeArea = surface.isCurOpDefault() && !surface.isGripSelected(touchX, touchY);
			// Touching outside a free area defers the pan, or drops the panning flag once the
			// engine has left its pan command. Back in a free area, a deferred pan starts unless a
			// middle-button pan is active.
			if (panRealTime) {
				if (!freeArea)
				{
					if (!panning) {
						panPending = true;
					}
					else if (!surface.isCurOpPanRealTime()) {
						panning = false;
					}
				} else if (panPending && !panActive){
					startPan();
					panPending = false;
				}
			}

			long currTime = System.currentTimeMillis();
			int count = event.getPointerCount();

			if (count == 1) {
				surface.resetGesture();
				singleTouch = true;
				// Single-finger events within 200 ms of a two-finger event make no surface call,
				// leave lastDownTime alone and return true.
				boolean notZoomingAfterMultiTouch = (currTime - lastMultiTouchTime) >= 200;
				if(notZoomingAfterMultiTouch) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// lastDownTime is also stamped on moves and ups, so this measures from
							// the previous single-finger event. For example, an up at 1000 ms and
							// a down at 1250 ms zooms when the option is enabled.
							boolean isZoom = enableZoomDblClick && (currTime - lastDownTime) <= 300;
							if(isZoom) {
								surface.zoomDoubleClick(touchX, touchY);
							} else if (notZoomingAfterMultiTouch){
								handlePanUpdate();
								surface.onLeftButtonDown(touchX, touchY);
							}
							break;
						case MotionEvent.ACTION_MOVE:
							if (notZoomingAfterMultiTouch) {
								handlePanUpdate();
								surface.onMouseMove(touchX, touchY, true);
							}
							moved = true;
							break;
						case MotionEvent.ACTION_UP:
							{
								// The selected entity is sampled before the button-up is sent.
								long selCmd = surface.getSelectedEnt();
								if (notZoomingAfterMultiTouch) {
									surface.onLeftButtonUp(touchX, touchY);
								}
								hadSelection = surface.hasWinSearch();
								// On release in pan mode, a running pan command is stopped and the
								// left button is pressed again at the release point. If an entity
								// was selected while touch is locked, the button is also released.
								// A new pan is scheduled when a window search exists or no
								// middle-button pan ran.
								if (panRealTime) {
									if ((surface.isCurOpDefault() && !surface.isGripSelected(touchX, touchY)) || panning) {
										if (panning) {
											NativeLibGcd6cden.GcadEng_StopExecuteCommand(surface.engineHandle);
										}
										surface.onLeftButtonDown(touchX, touchY);
										if (selCmd != 0 && touchLocked)
											surface.onLeftButtonUp(touchX, touchY);
										if (hadSelection || !panActive) {
											panPending = true;
										}
									}
									panActive = false;
									if (freeArea && panPending)
										startPan();
									panPending = false;
								}
								releaseX = touchX;
								releaseY = touchY;
							};
							break;
					}

					// Returning false lets the view's own touch handling run, which long-click
					// detection relies on.
					lastDownTime = System.currentTimeMillis();
					return false;
				}
			} else if (count == 2) {
				// Two fingers stop a real-time pan in a free area, and the gesture is ignored
				// within 200 ms of the last single-finger event.
				if (panRealTime && freeArea) {
					stopPan();
				}
				if ((currTime - lastDownTime) >= 200) {
					float x1 = event.getX(0), y1 = event.getY(0);
					float x2 = event.getX(1), y2 = event.getY(1);
					int action = event.getAction();
					if (action == MotionEvent.ACTION_MOVE) {
						if (singleTouch) {
							surface.memPreviousView();
							if (listener != null)
								listener.onGestureStart();
						}
						// The first two-finger move memorises the current view and notifies the
						// listener; later moves only update the gesture.
						surface.onTouchGesture(x1, y1, x2, y2);
						singleTouch = false;
					} else if (action == MotionEvent.ACTION_UP) {
						surface.resetGesture();
						singleTouch = true;
					}
				}

				lastMultiTouchTime = System.currentTimeMillis();
			}
		}
		// Two-finger events and events from other views are consumed.
		return true;
	}

	public void setListener(CadCallback listener) {
		this.listener = listener;
	}

	protected void startPan() {
		// After a selection, the pan runs as a window search from the last release point to the
		// current touch. Otherwise real-time pan is enabled and the left button is pressed at the
		// touch.
		if (hadSelection) {
			surface.panRealTimeWinSearch(true, (int) releaseX, (int) releaseY, (int) touchX, (int) touchY);
		} else {
			surface.setPanRealTime(true);
			surface.onLeftButtonDown(touchX, touchY);
		}
		panning = true;
		lastPanTime = System.currentTimeMillis();
		dragStarted = false;
	}

	protected void stopPan() {
		// The engine command is stopped only while panning, but both flags are always cleared.
		if (panning)
			NativeLibGcd6cden.GcadEng_StopExecuteCommand(surface.engineHandle);
		panning = false;
		dragStarted = false;
	}

	@Override
	public boolean onLongClick(View v) {
		boolean panRealTime = NativeLibGcd6cden.GcadEng_GetCurrentEnablePanRealTime(surface.engineHandle);
		boolean freeArea = surface.isCurOpDefault() && !surface.isGripSelected(touchX, touchY);
		// Consumed with no action when real-time pan applies. Otherwise a middle-button press is
		// sent only if the last touch event was a move.
		if (panRealTime && (freeArea || panning)) {
			return true;
		}
		if (v.getId() == surface.getId() && moved) {
			surface.onMiddleButtonDown(touchX, touchY);
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == surface.getId()) {
			if (hasFocus)
				surface.onFocusGained();
			else
				surface.onFocusLost();
		}
	}

	/**
	 * Mostra la dialog del CAD
	 */
	public void openCadView(Activity fragmentActivity)
	{
		Intent quit = new Intent(fragmentActivity, JDlgMercurioCADView.class);
		quit.putExtra("CreateCadActivity", true);
		quit.putExtra("HelpMessageID", 0);
		// The result arrives as request 1003 and calls onCadViewClosed.
		startActivityForResult(quit, 1003);

	}  

	public void openLayersDialog(Activity fragmentActivity)
	{
		Intent quit = new Intent(fragmentActivity, JDlgLayers.class);
		// The native layer dialog object is created before launch and passed by handle; any result
		// for 1000 deletes it.
		layersDialogHandle = NativeLibGcd6cden.GcadEng_CreateLLCtrlDialog(surface.engineHandle);
		quit.putExtra("iLLCtrlDlg", layersDialogHandle);
		startActivityForResult(quit, 1000);
	}

	public void openDrawingsDialog(Activity fragmentActivity)
	{
		Intent quit = new Intent(fragmentActivity, JDlgDrawings.class);
		// Same pattern as the layers dialog, with request 1001.
		drawingDialogHandle = NativeLibGcd6cden.GcadEng_CreateDrawingCtrlDialog(surface.engineHandle);
		quit.putExtra("iDrawingCtrlDlg", drawingDialogHandle);
		startActivityForResult(quit, 1001);
	}        

	public void openEgnDisplayDialog(Activity fragmentActivity, boolean point)
	{
		long iLC = NativeLibGmw8flce.GetLibCmp();
		long iLG = NativeLibGmw8flce.GetLibGps();
		long iLP = NativeLibGmw8flce.GetLibPnt();
		long iKT = NativeLibGmw8flce.GetCCts();
		long iNomePunti = NativeLibGmw8flce.GetDisPtNome();
		long iSymMgr =  NativeLibGmw8flce.GetDocSymMgr();

		// State from a previous call is cleared first; onActivityResult reads these fields for
		// request 1002.
		egnLibCodes = 0;
		newEgnList = null;
		origEgnList = null;

		if (!point) {
			// Seven display-option lists are read from the five library objects above.
			origEgnList = new long[7];
			origEgnList[0] = NativeLibGmw3dtlc.LibCmp_GetOpzEtpDispl(iLC);
			origEgnList[1] = NativeLibGmw3dtgp.LibGps_GetOpzListDisGps(iLG);
			origEgnList[2] = NativeLibGmw3dtpn.LibPnt_GetOpzListDisEgn(iLP);
			origEgnList[3] = NativeLibGmw3dtct.Cts_GetOpzListDisEgn(iKT);
			origEgnList[4] = NativeLibGmw3dtct.Cts_GetOpzListDisEmp(iKT);
			origEgnList[5] = NativeLibGmw3dtct.Cts_GetOpzListDisPag(iKT);
			origEgnList[6] = NativeLibGmw3dsgn.LibDsgn_GetOpzListDisEgn(iNomePunti);
		} else {
			long codes = NativeLibGmw8flce.GetLibCodes();
			// One slot is allocated only when the library holds codes; the clone handle is kept in
			// egnLibCodes.
			if (NativeLibGmw2dtgn.LibCodes_GetNumCodes(codes) > 0) {
				origEgnList = new long[1];
			}
			egnLibCodes = NativeLibGmw2dtgn.LibCodes_CloneCodes(codes, origEgnList);
		}
		Intent quit = new Intent(fragmentActivity, JDlgEgnDis.class);
		quit.putExtra("EgnListOrig", origEgnList);

		if (origEgnList != null) {
			// Outside point mode each list is cloned, so the dialog works on copies while
			// EgnListOrig keeps the originals.
			newEgnList = new long[origEgnList.length];
			for (int i = 0; i < origEgnList.length; i++) {
				newEgnList[i] = (!point) ? NativeLibGmw2dtgn.Egn_CloneOpzListDisEgn(origEgnList[i]) : origEgnList[i];
			}
		}
		quit.putExtra("EgnListNew", newEgnList);
		quit.putExtra("EgnSymbMgr", iSymMgr);
		quit.putExtra("EgnLibCodes", egnLibCodes);

		// Any running command is stopped and the selection cleared before the dialog opens.
		surface.stopCommand();
		surface.deselectAll();
		startActivityForResult(quit, 1002);
	}

	public void openPointDistDialog(Activity fragmentActivity)
	{
		Intent quit = new Intent(fragmentActivity, JDlgCalcPntDist.class);
		quit.putExtra("pEnt", 0);
		startActivityForResult(quit, 1004);

	}  


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000)
		{
			NativeLibGcd6cden.GcadEng_DeleteLLCtrlDialog(surface.engineHandle, layersDialogHandle);
		} else if (requestCode == 1001)
		{
			NativeLibGcd6cden.GcadEng_DeleteDrawingCtrlDialog(surface.engineHandle, drawingDialogHandle);            
		} else if (requestCode == 1002)
		{
			// On OK in point mode, the array slots are zeroed and the cloned codes are committed
			// into the library codes. Otherwise the cloned lists are deleted, the slots zeroed,
			// and the five display objects cleared and rebuilt between creating and deleting an
			// event sentinel.
			if (resultCode == Activity.RESULT_OK) {
				if (egnLibCodes != 0) {
					if (newEgnList != null) {
						for (int i = 0; i < newEgnList.length; i++) {
							origEgnList[i] = 0;
							newEgnList[i] = 0;
						}
					}
					NativeLibGmw2dtgn.LibCodes_DoCommitDlgModifies(NativeLibGmw8flce.GetLibCodes(), egnLibCodes);
				} else {
					if (newEgnList != null) {
						for (int i = 0; i < newEgnList.length; i++) {
							if (egnLibCodes == 0) {
								NativeLibGmw2dtgn.Egn_DeleteOpzListDisEgn(newEgnList[i]);
							}
							origEgnList[i] = 0;
							newEgnList[i] = 0;
						}
					}
					long evSent = NativeLibGcd6cden.GcadEventSentinel_New(surface.engineHandle);
					long iLC = NativeLibGmw8flce.GetDisLibCmp();
					long iLG = NativeLibGmw8flce.GetDisLibGps();
					long iLP = NativeLibGmw8flce.GetDisLibPnt();
					long iKT = NativeLibGmw8flce.GetDisLibCts();
					long iNomePunti = NativeLibGmw8flce.GetDisPtNome();
					NativeLibGmw4dsgn.DisLibCmp_AnnullaTutto(iLC);
					NativeLibGmw4dsgn.DisLibGps_AnnullaTutto(iLG);
					NativeLibGmw4dsgn.DisLibPnt_AnnullaTutto(iLP);
					NativeLibGmw4dsgn.DisCts_DelTutto(iKT);
					NativeLibGmw4dsgn.DisPtNome_RiCreaTutto(iNomePunti);
					NativeLibGmw4dsgn.DisLibCmp_CreaTutto(iLC);
					NativeLibGmw4dsgn.DisLibGps_CreaTutto(iLG);
					NativeLibGmw4dsgn.DisLibPnt_CreaTutto(iLP);
					NativeLibGmw4dsgn.DisCts_CreaTutto(iKT);
					NativeLibGcd6cden.GcadEventSentinel_Delete(evSent);
				}
			}
			// The point-mode clone is deleted whatever the result, and the fields are reset for
			// the next opening.
			if (egnLibCodes != 0) {
				NativeLibGmw2dtgn.ListCodes_DeleteCodes(egnLibCodes);
				egnLibCodes = 0;
				origEgnList = null;
				newEgnList = null;
			}
		} else if (requestCode == 1003)
		{
			onCadViewClosed();
		}
		else if (requestCode == 1004)
		{
			onPointDistClosed();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
