/*
 * Wraps an OpenGL ES 2 surface around a native CAD engine view. An engine handle is attached, a
 * view handle is created from it, and most methods then forward to static native calls with one or
 * both handles. Setup runs in order: attachEngine stores the engine handle and calls initCadView,
 * which creates the view, hands both handles to the renderer and sets a pending flag. The first
 * size change seen while a parent fragment is set and its activity is not finishing clears that
 * flag, calls onSurfaceReady and then the fragment's onCadStart. Pointer events go either to an
 * installed CadDlgListener or to the native window handlers, and two-finger samples become zoom
 * ratios and rotation deltas measured from the previous sample. A cadViewHandle of 0 means no
 * view: guarded methods then return without native calls, while many others need only the engine
 * handle.
 */
package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import lannebex.mercurio.libcad.JDlgCalcPntDist;
import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibGmw9obld;

import java.util.Timer;
import java.util.TimerTask;

public class CadSurfaceView extends GLSurfaceView {
	/**
	 * Native view handle; 0 until initCadView runs and again after releaseCadView, and every guard
	 * below treats 0 as no view.
	 */
	public long cadViewHandle;
    /**
     * Native engine handle, set by attachEngine; initCadView reads it, so it must be assigned
     * before the view is created.
     */
    public long engineHandle;
	/**
	 * Receives both handles in initCadView and is pointed at the engine, or at 0, by syncRenderer,
	 * beginUpdate and endUpdate.
	 */
	public GLRenderer renderer;
	/**
	 * When non-null, receives the button-down, button-up and move events in place of the native
	 * window handlers; initCadView clears it.
	 */
	public CadDlgListener touchHandler;
	
	/**
	 * Full display size in pixels taken in the constructor, not the laid-out view size; sent to
	 * the engine as device caps in initCadView.
	 */
	protected int viewWidth, viewHeight;
	/**
	 * Set by initCadView so that the next qualifying onSizeChanged repeats the view-info call and
	 * runs the start-up callbacks once.
	 */
	protected boolean viewInfoPending;
	/**
	 * True after resetGesture until the next onTouchGesture with a live view, which then only
	 * records that sample instead of driving zoom or rotation.
	 */
	protected boolean gestureSuppressed;
	
	// gestures support
	protected float prevX1, prevY1;
	/**
	 * Previous-sample finger positions, prevX1 and prevY1 included; resetGesture sets them to -1
	 * and every onTouchGesture with a live view overwrites them at its end.
	 */
	protected float prevX2, prevY2;
	/**
	 * Distance between the two fingers for the current and previous sample; span divided by
	 * prevSpan is the zoom factor sent to the engine.
	 */
	protected float span, prevSpan;
	/**
	 * Angle of the finger pair in radians, folded into [0, 2π), for the current and previous
	 * sample.
	 */
	protected float angle, prevAngle;

    /**
     * Notified through onCadStart; while null, onSizeChanged forwards nothing, so start-up waits
     * until setParentToNotify has been called.
     */
    private JMercurioCADFragment parentFragment;

    public CadSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        renderer = new GLRenderer();
        // GLSurfaceView needs the client version set before setRenderer, so this order has to
        // stay.
        setEGLContextClientVersion(2);
        setRenderer(renderer);

        // The view has no size yet, so the whole display's metrics are used; for example, a
        // 1080×2340 screen gives viewWidth 1080 and viewHeight 2340 whatever the view's later
        // layout size is.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels;

        parentFragment = null;
    }
	
	public void pauseRendering() {
		renderer.pauseRendering();
	}
	
	public void resumeRendering() {
		renderer.resumeRendering();
	}

	public void setParentToNotify( JMercurioCADFragment fragment ) {
        parentFragment = fragment;
    }
	
	/**
	 * Creates the native view for the current engineHandle at the view's left and top offsets,
	 * which are 0 before the first layout. It then notifies the window layer, sets view info and
	 * device size, and gives the renderer both handles.
	 */
	public void initCadView() {

        cadViewHandle = NativeLibGcd6cden.GcadEng_CreateCadView( engineHandle,
                getLeft(),getTop() );

        NativeLibGdk0lang.OnWndCreate(cadViewHandle);

		// View info is sent here and again from onSizeChanged once the real size is known; the
		// flag marks that second call as due.
		NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, true);
		viewInfoPending = true;

        NativeLibGcd6cden.GcadEng_SetDeviceCAPS( engineHandle, viewWidth, viewHeight );

		renderer.initializeInfo( engineHandle, cadViewHandle );

		// A fresh view starts with input going to the native window handlers until a handler is
		// installed again.
		touchHandler = null;
	}

    /**
     * initCadView overwrites cadViewHandle, so releaseCadView is the only method in this class
     * that destroys a previous view through the renderer.
     */
    public void attachEngine( long newEngineHandle ) {
        engineHandle = newEngineHandle;
        initCadView();
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// isInEditMode is true in design-tool previews, and the native calls are skipped there.
		if (!isInEditMode()) {
            // With no parent fragment, or while its activity is finishing, the size is not
            // forwarded and viewInfoPending stays set, so a later size change can still complete
            // start-up.
            if ( parentFragment != null && !parentFragment.getActivity().isFinishing() ) {

                NativeLibGdk0lang.OnWndSize(cadViewHandle, w, h);

                // The flag is cleared before the callbacks, so a size change caused from
                // onSurfaceReady or onCadStart does not enter this block again.
                if (viewInfoPending) {
                    viewInfoPending = false;
                    NativeLibGcd6cden.GcadEng_SetViewInfo(engineHandle, cadViewHandle, true);
                    // onSurfaceReady runs before the fragment's onCadStart, so subclass setup is
                    // done when the fragment reacts.
                    onSurfaceReady();
                    if (parentFragment != null) {
                        parentFragment.onCadStart();
                    }
                }
            }
		}
	}

    /**
     * Guarded view commands like this one return silently when no view exists; callers get no
     * error or result.
     */
    public void zoomIn()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ZoomIn( engineHandle, cadViewHandle );
    }

    public void zoomDoubleClick( float x, float y )
    {
        if ( cadViewHandle == 0 ) return;

            NativeLibGcd6cden.GcadEng_ZoomDoubleClick( engineHandle, cadViewHandle, x, y );

    }

    public void zoomOut()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ZoomOut( engineHandle, cadViewHandle );
    }

    public void zoomExtents()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ZoomExtents( engineHandle, cadViewHandle );
    }

    /**
     * Unlike setPanRealTime(false), this has no view guard, so it still reaches the engine after
     * releaseCadView.
     */
    public void disablePanRealTime()
    {
        NativeLibGcd6cden.GcadEng_PanRT( engineHandle, false );
    }

    /**
     * undoView, zoomWindow and panWindow pass only the engine handle and have no view guard.
     */
    public void undoView()
    {
        NativeLibGcd6cden.GcadEng_VisUndo( engineHandle );
    }

    public void zoomWindow()
    {
        NativeLibGcd6cden.GcadEng_ZoomRect( engineHandle );
    }

    public void panWindow()
    {
        NativeLibGcd6cden.GcadEng_PanRect( engineHandle );
    }

    public void panLeft()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_PanLeft( engineHandle, cadViewHandle );
    }

    public void panRight()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_PanRight( engineHandle, cadViewHandle );
    }

    public void panUp()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_PanTop( engineHandle, cadViewHandle );
    }

    public void panDown()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_PanBottom( engineHandle, cadViewHandle );
    }

    /**
     * Guarded on the view handle even though only the engine handle is passed.
     */
    public void orbit()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_Orbit( engineHandle );
    }

    public void viewTop()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewTop( engineHandle, cadViewHandle );
    }

    public void viewBottom()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewBottom( engineHandle, cadViewHandle );
    }

    public void viewLeft()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewLeft( engineHandle, cadViewHandle );
    }

    public void viewRight()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewRight( engineHandle, cadViewHandle );
    }

    public void viewFront()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewFront( engineHandle, cadViewHandle );
    }

    public void viewRear()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewRear( engineHandle, cadViewHandle );
    }

    public void shadeWireframe()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewShadeWireframe( engineHandle, cadViewHandle );
    }

    public void shadeFlat()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ViewShadeFlat( engineHandle, cadViewHandle );
    }

    public boolean hasWinSearch()
    {
        // Returns false without asking the engine when no view exists.
        if ( cadViewHandle == 0 ) return false;
        return NativeLibGcd6cden.GcadEng_HasWinSearch( engineHandle, cadViewHandle );
    }

    /**
     * Dispatch rule shared by the button and move methods: with no view the event is dropped; with
     * touchHandler set the handler gets it together with the view handle; otherwise the native
     * window handler gets it.
     */
    public void onLeftButtonDown( float x, float y ) {
		if ( cadViewHandle == 0 ) return;
		if ( null != touchHandler ){
			touchHandler.onLeftButtonDown( cadViewHandle, x, y );
			return;
		}
		NativeLibGdk0lang.OnWndLButtonDown(cadViewHandle, x, y);
	}
	public void onMiddleButtonDown( float x, float y ) {
		if ( cadViewHandle == 0 ) return;

		if ( null != touchHandler ){
			touchHandler.onMiddleButtonDown( cadViewHandle, x, y );
			return;
		}
		NativeLibGdk0lang.OnWndMButtonDown(cadViewHandle, x, y);
	}


	/**
	 * The context is cast to ActionBarActivity and its application context to BaseApplication, so the
	 * view must be hosted by those. Any other host throws ClassCastException.
	 */
	@Override
	public void onResume() {
		super.onResume();

		ActionBarActivity activity = (ActionBarActivity) getContext();
		if ( activity.isEnabled() ) {
			// Polling starts after 500 ms and repeats every 500 ms until the task cancels itself;
			// when the activity's isEnabled is false, no resume is scheduled for this call.
			Timer resumeTimer = new Timer();
			ResumeTask t = new ResumeTask(this);
			resumeTimer.schedule( t, 500, 500 );
		}
	}

	// Timer task that polls the application until it is ready, then resumes the CAD view on the GL thread
	class ResumeTask extends TimerTask {

		/**
		 * View to poll and queue on; the queued Runnable reads the handles of the enclosing
		 * instance, which is this same view when the task is built in onResume.
		 */
		CadSurfaceView view;

		public ResumeTask( CadSurfaceView view ) {
			this.view = view;
		}

		@Override
		public void run() {
			BaseApplication application = (BaseApplication) view.getContext().getApplicationContext();
			// Ticks before isAutoRotate returns true do nothing; for example, if it turns true at
			// 1.3 s, the task runs at 0.5, 1.0 and 1.5 s and resumes on the third tick.
			if ( application.isAutoRotate() ) {
				// queueEvent runs the resume on the GL thread, and the handle is read there, so a
				// view released between queueing and running is skipped.
				view.queueEvent(new Runnable() {
					public void run() {
						if (cadViewHandle != 0) {
							NativeLibGcd6cden.GcadEng_OnResume(engineHandle, cadViewHandle);
						}
					}
				});
				// The task cancels only after one queueing, so at most one engine resume is sent
				// per onResume.
				this.cancel();
			}
		}
	};

	/**
	 * Focus changes go straight to the native window layer, with no touchHandler dispatch.
	 */
	public void onFocusGained() {
		if ( cadViewHandle == 0 ) return;
		NativeLibGdk0lang.OnWndSetFocus( cadViewHandle );
	}

	public void onFocusLost() {
		if ( cadViewHandle == 0 ) return;
		NativeLibGdk0lang.OnWndKillFocus( cadViewHandle );
	}

	//--------------------------------------------------------------------
	public boolean isGripSelected( float x, float y )
	{
		// False when no view exists; otherwise the engine tests the given point against the view.
		if ( cadViewHandle == 0 ) return false;
		return NativeLibGcd6cden.GcadEng_IsGripSelected( engineHandle, cadViewHandle, x, y );
	}

	//--------------------------------------------------------------------
	public void onLeftButtonUp( float x, float y ) {
		if ( cadViewHandle == 0 ) return;
		if ( null != touchHandler ){
			touchHandler.onLeftButtonUp( cadViewHandle, x, y );
			return;
		}
		NativeLibGdk0lang.OnWndLButtonUp(cadViewHandle, x, y);
	}

	//--------------------------------------------------------------------
	public void onMouseMove( float x, float y, boolean isCursorInRect ) {
		// isCursorInRect is forwarded unchanged to whichever receiver gets the move.
		if ( cadViewHandle == 0 ) return;
		if ( null != touchHandler ){
			touchHandler.onMouseMove( cadViewHandle, x, y, isCursorInRect );
			return;			
		}
		NativeLibGdk0lang.OnWndMouseMove(cadViewHandle, x, y, isCursorInRect);
	}

    public boolean isCurOpDefault() {
        // Operation-state queries and command control read only the engine handle and work without
        // a view.
        return NativeLibGcd6cden.GcadEng_IsCurOpDefault( engineHandle );
    }

    public boolean isCurOpPanRealTime() {
        return NativeLibGcd6cden.GcadEng_IsCurOpPanRealTime( engineHandle );
    }

    public void stopCommand() {
        NativeLibGcd6cden.GcadEng_StopExecuteCommand( engineHandle );
    }

    public void confirmCommand() {
        NativeLibGcd6cden.GcadEng_ConfirmExecuteCommand( engineHandle );
    }

    public void deselectAll()
    {
        NativeLibGcd6cden.GcadEng_DeselectAllEnt( engineHandle );
    }

    public void setPanRealTime(boolean enabled)
    {
        // Guarded, unlike disablePanRealTime; with no view an enable or disable request is
        // dropped.
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_PanRT( engineHandle, enabled );
    }

    public void panRealTimeWinSearch( boolean b, int x0, int y0, int x1, int y1 )
    {
        // The flag and the rectangle corners x0,y0 and x1,y1 go straight to the engine; the view
        // handle is checked but not passed.
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_PanRTWinSearch( engineHandle, b, x0, y0, x1, y1 );
    }

    public void zoomRealTime()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_ZoomRT( engineHandle );
    }

    public long getCadView()
    {
        return cadViewHandle;
    }

    public void syncRenderer()
    {
        // Same call as endUpdate: points the renderer at the current engine.
        renderer.syncWithEngine( engineHandle );
    }

    /**
     * Called once the view has its real size and view info; subclasses start their command here.
     */
    public void onSurfaceReady()
    {
    }

    /**
     * Destroys the engine's CAD view; the handle is 0 afterwards.
     */
    public void releaseCadView()
    {
        // The renderer receives the engine handle, not the view handle; zeroing afterwards turns
        // every guarded method into a no-op until initCadView runs again.
        renderer.destroyCadView( engineHandle );
        cadViewHandle = 0;
    }

    /**
     * Stops drawing, after the frame in progress, until endUpdate.
     */
    public void beginUpdate()
    {
        // Passing 0 detaches the renderer from the engine; endUpdate or syncRenderer must follow
        // to reattach it, and nested begin/end pairs are not counted, so the first endUpdate
        // reattaches.
        renderer.syncWithEngine( 0 );
    }

    public void endUpdate()
    {
        renderer.syncWithEngine( engineHandle );
    }

    public void memPreviousView()
    {
        if ( cadViewHandle == 0 ) return;
        NativeLibGcd6cden.GcadEng_MemPreviousView( engineHandle, cadViewHandle );
    }

	//--------------------------------------------------------------------
	// region GESTURE SUPPORT

	public void resetGesture() {
		// Call at the start of a two-finger sequence so that its first sample is only recorded;
		// otherwise the first ratio would divide by the span left from an older gesture.
		gestureSuppressed = true;

		// -1 marks unset positions; they never reach a native call, because the suppressed sample
		// overwrites them before any zoom or rotate call is made.
		prevX1 = prevY1 = -1;
		prevX2 = prevY2 = -1;
	}

	/**
	 * Euclidean distance between the fingers; for example, (0,0) and (3,4) give 5.
	 */
	protected float computeSpan( float x1, float y1, float x2, float y2 ) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		return (float) Math.sqrt( dx * dx + dy * dy );
	}

	/**
	 * Folds the angle into [0, 2π) by whole turns; for example, -π/2 becomes 3π/2 ≈ 4.712 and 7.0
	 * becomes about 0.717.
	 */
	protected float normalizeAngle( float angle ) {
		float fullAngle = (float) Math.toRadians( 360 );
		while ( angle < 0 )
			angle += fullAngle;
		while ( angle >= fullAngle )
			angle -= fullAngle;
		return angle;
	}

	protected float computeAngle( float x1, float y1, float x2, float y2 ) {
		// atan2 takes dx first, so 0 points along +y and angles grow toward +x: (1,0) against
		// (0,0) gives π/2, (0,1) gives 0, and (-1,0) gives -π/2 before folding to 3π/2.
		float angle = (float) Math.atan2( x1 - x2, y1 - y2 );
		angle = normalizeAngle( angle );
		return angle;
	}

	protected void updateSpanAndAngle( float x1, float y1, float x2, float y2 ) {
		span = computeSpan( x1, y1, x2, y2 );
		angle = computeAngle( x1, y1, x2, y2 );
	}

	protected int computeGestureType( float x1, float y1, float x2, float y2 ) {
		// Every sample is type 1 here; an override returning 2 or another value selects the rotate
		// paths in onTouchGesture.
		return 1; // classic scroll
	}

	/**
	 * Expects consecutive samples of the same two fingers. The zoom factor is span/prevSpan:
	 * fingers moving from (0,0),(3,4) to (0,0),(6,8) take the span from 5 to 10 and pass 2.0.
	 */
	public void onTouchGesture( float x1, float y1, float x2, float y2 ) {
		if ( cadViewHandle == 0 ) return;

		updateSpanAndAngle( x1, y1, x2, y2 );

		if ( !gestureSuppressed ) {
			int type = computeGestureType( x1, y1, x2, y2 );
			if ( type == 1 ) {
				// In both branches, resync is disabled only around the zoom call and enabled again
				// right after it.
				NativeLibGcd6cden.GcadEng_EnableResync( engineHandle, cadViewHandle, false );
				// The pan reference runs from the previous to the current first-finger position;
				// the last flag is true only for type 1.
				NativeLibGdk0lang.OnGestureZoom( cadViewHandle, prevX1, prevY1, x1, y1, span / prevSpan, true );
				NativeLibGcd6cden.GcadEng_EnableResync( engineHandle, cadViewHandle, true );
			} else {
				NativeLibGcd6cden.GcadEng_EnableResync( engineHandle, cadViewHandle, false );
				NativeLibGdk0lang.OnGestureZoom( cadViewHandle, prevX1, prevY1, x1, y1, span/prevSpan, false);
				NativeLibGcd6cden.GcadEng_EnableResync( engineHandle, cadViewHandle, true );
				// Type 2 rotates about the first finger by angle minus prevAngle; any other non-1
				// type rotates about the second finger, using angles measured from finger 2 toward
				// finger 1, which differ from angle by π modulo 2π.
				boolean isRotation = type == 2;
				float px = isRotation ? x1 : x2;
				float py = isRotation ? y1 : y2;
				// The difference is not folded again, so crossing the zero direction gives values
				// near ±2π; for example, prevAngle 6.2 and angle 0.1 yield -6.1.
				float rotation = 	isRotation ? 
									angle - prevAngle :
									computeAngle( x2, y2, x1, y1 ) - computeAngle( prevX2, prevY2, prevX1, prevY1 );
				NativeLibGdk0lang.OnGestureRotate( cadViewHandle, px, py, rotation );
			}
		}

		// Stored after every sample, suppressed or not, so the next call measures its deltas from
		// this one and suppression lasts a single sample.
		prevX1 = x1;
		prevY1 = y1;
		prevX2 = x2;
		prevY2 = y2;
		prevSpan = span;
		prevAngle = angle;
		gestureSuppressed = false;
	}

	// endregion
	//--------------------------------------------------------------------	

	public void setOBFragAccessor( long accessor ) {
		// The accessor value goes to the engine as passed; the view handle is not involved.
		NativeLibGcd6cden.GcadEng_SetOBFragAccessor( engineHandle, accessor );
	}
	public void setPopupVisible( boolean visible ){
		NativeLibGcd6cden.GcadEng_HasPopup( engineHandle, visible );
	}

	public long getSelectedEnt(){
		// Returns the engine's value for the selected entity as a raw long, with no view check.
		return NativeLibGcd6cden.GcadEng_GetSelectedEnt(engineHandle);
	}


    public void drawPoint() {
        // Drawing and editing commands take only the engine handle and are sent with or without a
        // view.
        NativeLibGcd6cden.GcadEng_DrawPt(engineHandle);
    }
    public void drawLine() {
        NativeLibGcd6cden.GcadEng_DrawLine(engineHandle);
    }
    public void drawLineParallel() {
        NativeLibGcd6cden.GcadEng_DrawLineParal(engineHandle);
    }
    public void drawArcCenterRadius() {
        NativeLibGcd6cden.GcadEng_DrawArcCenRag(engineHandle);
    }
    public void drawArc3Pt() {
        NativeLibGcd6cden.GcadEng_DrawArc3Pt(engineHandle);
    }
    public void drawPolygon() {
        NativeLibGcd6cden.GcadEng_DrawPoly(engineHandle);
    }

    public void createPointGraph( long lpDtPoint )
    {
        if ( cadViewHandle == 0 ) return;
        // Only this point builder also receives the view handle; all four take the point-name
        // value from GetDisPtNome plus the given lpDtPoint.
        NativeLibGmw9obld.ObjBuildPtGrafConNome_CreateAndExecute( 
        		engineHandle,
                cadViewHandle,
                NativeLibGmw8flce.GetDisPtNome(),
                lpDtPoint );
    }
    public void createPointSquad( long lpDtPoint ) {
        // Guarded on the view even though, like the two builders below, it passes no view handle;
        // those two have no guard.
        if ( cadViewHandle == 0 ) return;
        NativeLibGmw9obld.ObjBuildPtSquad_CreateAndExecute( 
        		engineHandle,
                NativeLibGmw8flce.GetDisPtNome(),
                lpDtPoint );
    }
    public void createPointLinArc( long lpDtPoint ) {
        NativeLibGmw9obld.ObjBuildPtLinArc_CreateAndExecute( 
        		engineHandle,
                NativeLibGmw8flce.GetDisPtNome(),
                lpDtPoint );
    }
    public void createPointAngDist( long lpDtPoint ) {
        NativeLibGmw9obld.ObjBuildPtAngDist_CreateAndExecute( 
        		engineHandle,
                NativeLibGmw8flce.GetDisPtNome(),
                lpDtPoint );
    }

    public void drawText() {
        NativeLibGcd6cden.GcadEng_DrawText(engineHandle);
    }
    public void drawCircle() {
        NativeLibGcd6cden.GcadEng_DrawCer(engineHandle);
    }
    public void drawCircle3Pt() {
        NativeLibGcd6cden.GcadEng_DrawCer3Pt(engineHandle);
    }
    public void drawCircleTangents() {
        NativeLibGcd6cden.GcadEng_DrawCerTgTg(engineHandle);
    }
    public void drawParallel() {
        NativeLibGcd6cden.GcadEng_DrawParal(engineHandle);
    }
    public void undo() {
        NativeLibGcd6cden.GcadEng_Undo(engineHandle);
    }
    public void redo() {
        NativeLibGcd6cden.GcadEng_Redo(engineHandle);
    }
    public void openProperty() {
        NativeLibGcd6cden.GcadEng_Property(engineHandle);
    }
    public void cancelCommand() {
        NativeLibGcd6cden.GcadEng_Canc(engineHandle);
    }
    public void moveEntities() {
        NativeLibGcd6cden.GcadEng_Move(engineHandle);
    }
    public void copyEntities() {
        NativeLibGcd6cden.GcadEng_Copy(engineHandle);
    }
    public void scaleEntities() {
        NativeLibGcd6cden.GcadEng_Scale(engineHandle);
    }
    public void rotateEntities() {
        NativeLibGcd6cden.GcadEng_Rotate(engineHandle);
    }
    public void extendEntities() {
        NativeLibGcd6cden.GcadEng_Extend(engineHandle);
    }
    public void cutEntities() {
        NativeLibGcd6cden.GcadEng_Cut(engineHandle);
    }
    public void trimTop() {
        NativeLibGcd6cden.GcadEng_Cime(engineHandle);
    }
    public void specialCommand() {
        NativeLibGcd6cden.GcadEng_Spez(engineHandle);
    }
    public void explodeEntities() {
        NativeLibGcd6cden.GcadEng_Explode(engineHandle);
    }
    public void offsetEntities() {
        NativeLibGcd6cden.GcadEng_Offset(engineHandle);
    }
    
    public boolean canUndo() {
        // Undo and redo availability ignore the view.
        return NativeLibGcd6cden.GcadEng_CanUndo(engineHandle);
    }
    public boolean canRedo() {
        return NativeLibGcd6cden.GcadEng_CanRedo(engineHandle);
    }
    public boolean isViewPrevPossible() {
        if ( cadViewHandle == 0 ) return false;
        return NativeLibGcd6cden.GcadEng_IsViewPrevPoss(engineHandle, cadViewHandle);
    }

    public boolean isSnapFreePossible() {
        // Only this snap query is guarded and returns false without a view; the other snap queries
        // reach the engine regardless.
        if ( cadViewHandle == 0 ) return false;
        return NativeLibGcd6cden.GcadEng_IsSnapFreePoss(engineHandle);
    }

    public boolean isSnapToPointPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapToPointPoss(engineHandle);
    }

    public boolean isSnapMidPointPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapMidPointPoss(engineHandle);
    }

    public boolean isSnapEndPointPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapEndPointPoss(engineHandle);
    }

    public boolean isSnapPerpendPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapPerpendPoss(engineHandle);
    }

    public boolean isSnapIntersPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapIntersPoss(engineHandle);
    }

    public boolean isSnapCenterPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapCenterPoss(engineHandle);
    }

    public boolean isSnapQuadrantPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapQuadrantPoss(engineHandle);
    }

    public boolean isSnapTangentPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapTangentPoss(engineHandle);
    }

    public boolean isSnapInsertPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapInsertPoss(engineHandle);
    }

    public boolean isSnapNearestPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapNearestPoss(engineHandle);
    }

    public boolean isSnapInsCoordPossible() {
        return NativeLibGcd6cden.GcadEng_IsSnapInsCoordPoss(engineHandle);
    }

    public boolean isSnapFreeCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapFreeCurr(engineHandle);
    }

    public boolean isSnapToPointCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapToPointCurr(engineHandle);
    }

    public boolean isSnapMidPointCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapMidPointCurr(engineHandle);
    }

    public boolean isSnapEndPointCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapEndPointCurr(engineHandle);
    }

    public boolean isSnapPerpendCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapPerpendCurr(engineHandle);
    }

    public boolean isSnapIntersCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapIntersCurr(engineHandle);
    }

    public boolean isSnapCenterCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapCenterCurr(engineHandle);
    }

    public boolean isSnapQuadrantCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapQuadrantCurr(engineHandle);
    }

    public boolean isSnapTangentCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapTangentCurr(engineHandle);
    }

    public boolean isSnapInsertCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapInsertCurr(engineHandle);
    }

    public boolean isSnapNearestCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapNearestCurr(engineHandle);
    }

    public boolean isSnapInsCoordCurrent() {
        return NativeLibGcd6cden.GcadEng_IsSnapInsCoordCurr(engineHandle);
    }

    public void setSnapFree() {
        // Snap setters forward unconditionally; the matching isSnap...Current queries above read
        // back the engine's state.
        NativeLibGcd6cden.GcadEng_StrFree(engineHandle);
    }
    public void setSnapPoint() {
        NativeLibGcd6cden.GcadEng_StrPt(engineHandle);
    }
    public void setSnapMid() {
        NativeLibGcd6cden.GcadEng_StrPtMid(engineHandle);
    }
    public void setSnapEnd() {
        NativeLibGcd6cden.GcadEng_StrPtFin(engineHandle);
    }
    public void setSnapPerpend() {
        NativeLibGcd6cden.GcadEng_StrPtPerp(engineHandle);
    }
    public void setSnapInters() {
        NativeLibGcd6cden.GcadEng_StrPtInters(engineHandle);
    }
    public void setSnapCenter() {
        NativeLibGcd6cden.GcadEng_StrCent(engineHandle);
    }
    public void setSnapQuadrant() {
        NativeLibGcd6cden.GcadEng_StrQuad(engineHandle);
    }
    public void setSnapTangent() {
        NativeLibGcd6cden.GcadEng_StrTg(engineHandle);
    }
    public void setSnapInsert() {
        NativeLibGcd6cden.GcadEng_StrPtIns(engineHandle);
    }
    public void setSnapNearest() {
        NativeLibGcd6cden.GcadEng_StrPtVic(engineHandle);
    }
    public void setSnapInsCoord() {
        NativeLibGcd6cden.GcadEng_StrInpCoord(engineHandle);
    }
    public void setSnapOrtho() {
        NativeLibGcd6cden.GcadEng_StrPosOrtho(engineHandle);
    }
    public void closePolyline() {
        NativeLibGcd6cden.GcadEng_StrClosePoly(engineHandle);
    }
    
    public void selectEntity( long handleLong ) {
    	// handleLong is an entity handle passed to the engine as is; selection and unselection
    	// need no view.
    	NativeLibGcd6cden.GcadEng_SelectThisEnt( engineHandle, handleLong );
    }
    
    public void unselectEntity( long handleLong ) {
    	NativeLibGcd6cden.GcadEng_UnselectThisEnt( engineHandle, handleLong );
    }

    public void showDistance( long handleLong ) {
        // Guarded, passing engine, view and entity handles to the distance builder.
        if ( cadViewHandle == 0 ) return;

        NativeLibGmw9obld.ObjBuildShowDist_CreateAndExecute( engineHandle, cadViewHandle, handleLong );
    }

    public void launchCalcDistance( Activity activity, long handleLong ) {
        Intent intent = new Intent(activity, JDlgCalcPntDist.class);
        // The handle travels as a long extra under the key pEnt, so the started activity has to
        // read it with that key and a long getter.
        intent.putExtra( "pEnt", handleLong);
        activity.startActivity(intent);
    }

    public void showCoord( long handleLong ) {
        // Collects three library pointers and their display counterparts, then passes them
        // pairwise (cmp, gps, pnt) with the entity handle; no view handle or guard is involved.
        long lpLibCmp = NativeLibGmw8flce.GetLibCmp();
        long lpLibGps = NativeLibGmw8flce.GetLibGps();
        long lpLibPnt = NativeLibGmw8flce.GetLibPnt();
        long lpDisLibCmp = NativeLibGmw8flce.GetDisLibCmp();
        long lpDisLibGps = NativeLibGmw8flce.GetDisLibGps();
        long lpDisLibPnt = NativeLibGmw8flce.GetDisLibPnt();
        NativeLibGmw9obld.ObjBuildShowCoord_CreateAndExecute( engineHandle, lpLibCmp, lpDisLibCmp, lpLibGps, lpDisLibGps, lpLibPnt, lpDisLibPnt, handleLong );
    }

    public void transformTopogPoint( long handleLong ) {
        // The transform and edit builders share the data pointer from GetMeridDati and pass no
        // engine handle.
        long lpMeridDati = NativeLibGmw8flce.GetMeridDati();
        NativeLibGmw9obld.ObjBuildTrasfInPtTopog_CreateAndExecute( lpMeridDati, handleLong );
    }
    public void transformGpsPoint( long handleLong ) {
        long lpMeridDati = NativeLibGmw8flce.GetMeridDati();
        NativeLibGmw9obld.ObjBuildTrasfInPtGps_CreateAndExecute( lpMeridDati, handleLong );
    }
    public void transformNotePoint( long handleLong ) {
        long lpMeridDati = NativeLibGmw8flce.GetMeridDati();
        NativeLibGmw9obld.ObjBuildTrasfInPtNoti_CreateAndExecute( lpMeridDati, handleLong );
    }

    public void transformOriginPoint( long handleLong ) {
        long lpMeridDati = NativeLibGmw8flce.GetMeridDati();
        NativeLibGmw9obld.ObjBuildTrasfInPtOri_CreateAndExecute( lpMeridDati, handleLong );
    }

    public void editPoint( long handleLong, boolean viewDisStyle ) {
        long lpMeridDati = NativeLibGmw8flce.GetMeridDati();
        NativeLibGmw9obld.ObjBuildEditPoint_CreateAndExecute( lpMeridDati, viewDisStyle, handleLong );
    }

    public void lineFrazArea( long handleLong ) {
        if ( cadViewHandle == 0 ) return;
        long lpMeridDati = NativeLibGmw8flce.GetMeridDati();
        NativeLibGmw9obld.ObjBuildLineFrazArea_CreateAndExecute( lpMeridDati, cadViewHandle, handleLong );
    }
    public void rig45( long handleLong ) {
        if ( cadViewHandle == 0 ) return;
        // rig45 and rig7 obtain their data pointer from CreateMeridDati, not GetMeridDati, and
        // need a live view.
        long lpMeridDati = NativeLibGmw8flce.CreateMeridDati();
        NativeLibGmw9obld.ObjBuildRig45Pregeo_CreateAndExecute( lpMeridDati, cadViewHandle, handleLong );
    }
    public void rig7( long handleLong ) {
        if ( cadViewHandle == 0 ) return;
        long lpMeridDati = NativeLibGmw8flce.CreateMeridDati();
        NativeLibGmw9obld.ObjBuildRig7Pregeo_CreateAndExecute( lpMeridDati, cadViewHandle, handleLong );
    }

    public void calcArea( long handleLong ) {
        if ( cadViewHandle == 0 ) return;
        // Guarded, passing engine, view and entity handles to the area builder.
        NativeLibGmw9obld.ObjBuildCalcArea_CreateAndExecute( engineHandle, cadViewHandle, handleLong );
    }

    public boolean setOBAccessor( long obAccessor ) {
        // Returns the engine's boolean answer for the accessor unchanged.
        return NativeLibGcd6cden.GcadEng_SetOBAccessor( engineHandle, obAccessor );
    }

    public void stopWaitProperty( boolean doCont, double dShapeColor, int shapeType, int fillType, int shapeScale, int lineWidth ) {
        // doCont and the style values, with the colour carried as a double, are forwarded
        // unchanged to end the engine's wait for the property dialog.
        NativeLibGcd6cden.GcadEng_StopWaitForDlgSetProperty(engineHandle, doCont, dShapeColor, shapeType, fillType, shapeScale, lineWidth);
    }

    public void setModifyDataResult( boolean doCont ) {
        NativeLibGcd6cden.GcadEng_SetModifyDataResult(engineHandle, doCont);
    }

    public void setRotateTypeResult( boolean moveInA, int inputMethod, double fVal ) {
        NativeLibGcd6cden.GcadEng_SetRotateTypeResult( engineHandle, moveInA, inputMethod, fVal);
    }
    
    public void insertPointResult( boolean insertDone, boolean assoc, double x, double y, double z ) {
        // Dialog result methods from here down forward the outcome to the engine, usually with a
        // completion flag first; none of them check the view handle.
        NativeLibGcd6cden.GcadEng_InsertPointFromDlg( engineHandle, insertDone, assoc, x, y, z );
    }

    public void insertDoubleResult( boolean insertDone, double doubleRes ) {
        NativeLibGcd6cden.GcadEng_InsertDoubleFromDlg( engineHandle, insertDone, doubleRes );
    }

    public void insertPtNomeResult( boolean insertDone, double x, double y, double z, String sName ) {
        NativeLibGcd6cden.GcadEng_InsertPtNomeFromDlg( engineHandle, insertDone, x, y, z, sName );
    }

    public void insertPtSquadResult( boolean insertDone, double x, double y, double z, String sName ) {
        NativeLibGcd6cden.GcadEng_InsertPtSquadFromDlg( engineHandle, insertDone, x, y, z, sName );
    }

    public void insertPtAngDistResult( boolean insertDone, double angle, double distance, double z, String sName ) {
        NativeLibGcd6cden.GcadEng_InsertPtAngDistFromDlg( engineHandle, insertDone, angle, distance, z, sName );
    }

    public void insertPtLinArcResult( boolean insertDone, double arcDistance, boolean isInsertEnt, boolean withAssoc, boolean isStart,
                                      boolean insertDim, String sName, int dimType, boolean dimArc )
    {
        // The nine values are forwarded in the same order to the native call, so the Java and
        // native parameter lists have to change together.
        NativeLibGcd6cden.GcadEng_InsertPtLinArc( engineHandle, insertDone, arcDistance, isInsertEnt, withAssoc, isStart, insertDim, sName, dimType, dimArc );
    }
    
    public void onOpzTrasfPtNotiResult( boolean insertDone, int Result ) {
        NativeLibGcd6cden.GcadEng_OnDlgOpzTrasfPtNotiResult( engineHandle, insertDone, Result );
    }
    
    public  void onOpzTrasfPtTopogResult( boolean insertDone, int Result, double distKm, double precision, double maxMobile ) {
        NativeLibGcd6cden.GcadEng_OnDlgOpzTrasfPtTopogResult( engineHandle, insertDone, Result, distKm, precision, maxMobile );
    }
    
    public void onOpzTrasfPtGpsResult( boolean insertDone, int Result, double maxMobile ) {
        NativeLibGcd6cden.GcadEng_OnDlgOpzTrasfPtGpsResult( engineHandle, insertDone, Result, maxMobile );
    }
    
    public void onQuestionResult( boolean value ){
    	NativeLibGcd6cden.GcadEng_OnDlgQuestionResult( engineHandle, value );
    }
    
    public void onShowDistanceResult( ) {
    	NativeLibGcd6cden.GcadEng_OnDlgShowDistanceResult( engineHandle );
    }

    public void onLineFrazAreaResult(
            boolean insertDone, int AngType, int AutoCenter, int LineDir,
            boolean AreaOrthoogonal, boolean AreaTriangulation, double Precision1, double Precision2,
            boolean AssociativePoints, boolean RealGPS, double Lenght, String Quota, String MatchQuota ) {
        // Parameters are forwarded verbatim and in order; Quota and MatchQuota go as strings, not
        // numbers.
        NativeLibGcd6cden.GcadEng_OnDlgLineFrazAreaResult( engineHandle, insertDone, AngType, AutoCenter, LineDir,
                AreaOrthoogonal, AreaTriangulation, Precision1, Precision2,
                AssociativePoints, RealGPS, Lenght, Quota, MatchQuota );
    }

    public void onRig45Result( boolean insertDone, double xy0, double xy1, String note, int flags ) {
        NativeLibGcd6cden.GcadEng_OnDlgRig45Result( engineHandle, insertDone, xy0, xy1, note, flags );
    }

    public void onRig7Result( boolean insertDone, String name, String note, double x, double y, boolean append, String title ) {
        NativeLibGcd6cden.GcadEng_OnDlgRig7Result( engineHandle, insertDone, name, note, x, y, append, title );
    }

    public void onRig7NoteResult( boolean append, String title ) {
        NativeLibGcd6cden.GcadEng_OnDlgRig7NoteResult( engineHandle, append, title );
    }

    public void onRig7TypeResult( boolean end, char firstChar, char secondChar ) {
        // Both chars are passed to native as Java chars.
        NativeLibGcd6cden.GcadEng_OnDlgRig7TypeResult( engineHandle, end, firstChar, secondChar );
    }

    public short getCurrentColor( ) {
        // The colour value is a short both when read and when written.
        return NativeLibGcd6cden.GcadEng_GetCurrentColor(engineHandle);
    }

    public void setCurrentColor( short color ) {
        NativeLibGcd6cden.GcadEng_SetCurrentColor( engineHandle, color );
    }

    public void stopWaitInsText(
            boolean insertDone,
            double dAngle,
            double dAlt,
            double dWidthFactor,
            int nFontID,
            String[] items,
            int itemCount,
            double dPt0X,
            double dPt0Y,
            double dPt1X,
            double dPt1Y,
            int strX1346,
            boolean bRef,
            boolean bRif )
    {
        // items and itemCount are passed separately; the count is not derived from items.length
        // here, so callers must keep the two consistent.
        NativeLibGcd6cden.GcadEng_StopWaitForDlgInsText(engineHandle, insertDone, dAngle, dAlt, dWidthFactor, nFontID,
                items, itemCount, dPt0X, dPt0Y, dPt1X, dPt1Y, strX1346, bRef, bRif );
    }


    /**
     * Empty hook for subclasses.
     */
    public void onFragmentReleased() {}

	/**
	 * Overridden with an empty body, so super.finalize is not called.
	 */
	@Override
	public void finalize() {
	}
}
