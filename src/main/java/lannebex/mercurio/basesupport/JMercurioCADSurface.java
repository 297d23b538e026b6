/*
 * Wraps a CAD engine in an OpenGL ES 2 surface view. The owner assigns the engine handle
 * m_pGcadEng, init creates a view handle m_CadView from it, and nearly every public method then
 * forwards a zoom, pan, draw, snap, edit or dialog-result request to the NativeLib wrapper classes
 * with one or both handles. Touch input reaches the wrapper through the button, move and gesture
 * handlers, or through m_CadSender when one is set. Startup order matters: set the engine handle,
 * call init, and then the first qualifying onSizeChanged sets view info and calls the fragment's
 * onCadStart. onResume polls every half second on a Timer thread until the application allows
 * engine initialisation, then queues the engine resume onto the GL thread. Methods that need the
 * view check m_CadView against 0 and do nothing, or return false, before init.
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

/**
 * Extends GLSurfaceView so rendering runs on the view's own GL thread through m_Renderer, while
 * the other methods call the wrapper classes on whatever thread calls them.
 */
public class JMercurioCADSurface extends GLSurfaceView
{
	/**
	 * View handle, 0 until init creates it; 0 is the value the guarded methods test to skip work.
	 */
	public long 	 m_CadView;
	/**
	 * Engine handle, assigned by the owner before init; init, the renderer and most commands pass
	 * it through unchanged.
	 */
	public long 	 m_pGcadEng;
	/**
	 * Created with the view so the constructor can hand it to setRenderer; init and
	 * startDraw/stopDraw later feed it the handles.
	 */
	public GLRenderer m_Renderer=new GLRenderer();

	/**
	 * Full display size in pixels, read once in the constructor rather than this view's size; init
	 * passes it to the engine as device capabilities.
	 */
	protected int m_iScreenWidth;
	protected int m_iScreenHeight;	
	
	/**
	 * Fragment told about size changes; null until setParentToNotify, and while null onSizeChanged
	 * makes no wrapper calls.
	 */
	private JMercurioCADFragment m_pParentToNotify;
	
	/**
	 * When non-null, button and move events go to this sender instead of the wrapper; init resets
	 * it to null, so it has to be assigned after init.
	 */
	public IDlgCadSender m_CadSender;

    /**
     * Both semaphore methods only delegate to m_Renderer, whose callbacks run on the GL thread
     * rather than the caller's thread.
     */
    public void acquireDrawSemaphor()
	{
		m_Renderer.acquireDrawSemaphor();
	}

	public void releaseDrawSemaphor()
	{
		m_Renderer.releaseDrawSemaphor();
	}
	
	public JMercurioCADSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The client version has to be set before setRenderer, which starts the GL thread and
		// fixes the context type.
		setEGLContextClientVersion(2);
		setRenderer(m_Renderer);
        
        // Metrics come from the default display, so the values are the whole screen, for example
        // 1080 by 2340 on a phone, whatever size this view is given in its layout.
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        m_iScreenWidth = metrics.widthPixels;
        m_iScreenHeight = metrics.heightPixels;
		
		m_pParentToNotify = null;
	}
	
	public void setParentToNotify(JMercurioCADFragment a_pParentToNotify)
	{
		m_pParentToNotify = a_pParentToNotify;
	}

    /**
     * Creates the view handle at this view's left/top offsets; getLeft and getTop are read at call
     * time and are 0 before layout has placed the view.
     */
    public void init()
	{
		m_CadView=NativeLibGcd6cden.GcadEng_CreateCadView(m_pGcadEng,getLeft(),getTop());
		NativeLibGdk0lang.OnWndCreate(m_CadView);
		
		
		// Arms the one-shot branch in onSizeChanged; the field defaults to false, so without init
		// onCadStart never fires.
		m_bFirstTimeOnSize = true;		
		NativeLibGcd6cden.GcadEng_SetDeviceCAPS(m_pGcadEng,m_iScreenWidth,m_iScreenHeight);
		// Hands both handles to the renderer, the same call that startDraw repeats later.
		m_Renderer.initializeInfo(m_pGcadEng,m_CadView);
		// Drops any sender set earlier, so input goes to the wrapper until a new one is assigned.
		m_CadSender = null;
	}
    
    /**
     * Empty override of Object.finalize; no handle is released here.
     */
    public void finalize()
	{
    }
    
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    protected boolean m_bFirstTimeOnSize;
    /**
     * Runs on the UI thread after layout changes. Edit-mode previews, a missing parent and a
     * finishing activity are all skipped, so no wrapper call is made while the activity is
     * finishing.
     */
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
    {
    	super.onSizeChanged(xNew, yNew, xOld, yOld);
    	
    	if(!isInEditMode() && m_pParentToNotify!=null && !m_pParentToNotify.getActivity().isFinishing())
		{
    		// Each qualifying resize is forwarded with the new pixel size; the old size is not
    		// used.
    		NativeLibGdk0lang.OnWndSize(m_CadView, xNew, yNew);
    		// Only the first qualifying resize after init sets the view info and starts the
    		// fragment; later rotations or resizes only pass the size.
    		if(m_bFirstTimeOnSize)
    		{
    			m_bFirstTimeOnSize = false;
    			
    	    	NativeLibGcd6cden.GcadEng_SetViewInfo(m_pGcadEng,m_CadView,true);
    	    	if(m_pParentToNotify!=null)
    				m_pParentToNotify.onCadStart();
    		}
		}
    	
  }
	
	/**
	 * Zoom and pan helpers that test m_CadView are no-ops before init; panRt, zoomRect and panRect
	 * pass only the engine and do not check it.
	 */
	public void zoomIn()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ZoomIn(m_pGcadEng,m_CadView);
	}
	public void zoomDoubleClick(float x, float y)
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ZoomDoubleClick(m_pGcadEng,m_CadView,x,y);
	}
	
	public void zoomOut()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ZoomOut(m_pGcadEng,m_CadView);
	}
	
	public void zoomExtents()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ZoomExtents(m_pGcadEng,m_CadView);
	}
	
	/**
	 * Always passes false for the flag that panRT(boolean) lets callers choose, and runs even
	 * without a view.
	 */
	public void panRt()
	{
		NativeLibGcd6cden.GcadEng_PanRT(m_pGcadEng,false);
	}
	
	public void visUndo()
	{
		NativeLibGcd6cden.GcadEng_VisUndo(m_pGcadEng);
	}
	
	public void zoomRect()
	{
		NativeLibGcd6cden.GcadEng_ZoomRect(m_pGcadEng);
	}
	
	public void panRect()
	{
		NativeLibGcd6cden.GcadEng_PanRect(m_pGcadEng);
	}
	
	public void panLeft()
	{
		if (m_CadView != 0) {
            NativeLibGcd6cden.GcadEng_PanLeft(m_pGcadEng, m_CadView);
        }
	}
	
	public void panRight()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_PanRight(m_pGcadEng,m_CadView);
	}
	
	public void panTop()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_PanTop(m_pGcadEng,m_CadView);
	}
	
	public void panBottom()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_PanBottom(m_pGcadEng,m_CadView);
	}
	
	/**
	 * Guards on the view but passes only the engine handle.
	 */
	public void orbit()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_Orbit(m_pGcadEng);
	}
	
	/**
	 * The six preset directions and the two shading modes each need both handles and do nothing
	 * before init.
	 */
	public void viewTop()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewTop(m_pGcadEng,m_CadView);
	}
	
	public void viewBottom()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewBottom(m_pGcadEng,m_CadView);
	}
	
	public void viewLeft()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewLeft(m_pGcadEng,m_CadView);
	}
	
	public void viewRight()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewRight(m_pGcadEng,m_CadView);
	}
	
	public void viewFront()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewFront(m_pGcadEng,m_CadView);
	}
	
	public void viewRear()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewRear(m_pGcadEng,m_CadView);
	}
	
	public void viewWF()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewShadeWireframe(m_pGcadEng,m_CadView);
	}
	
	public void viewFlat()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ViewShadeFlat(m_pGcadEng,m_CadView);
	}
	
	/**
	 * Returns false instead of calling the engine when no view exists yet.
	 */
	public boolean hasWinSearch()
	{		
		return m_CadView==0 ? false : NativeLibGcd6cden.GcadEng_HasWinSearch(m_pGcadEng,m_CadView);
	}
	
	 /**
	  * Left-button events take one route: the sender when one is set, otherwise the wrapper; both
	  * receive the view handle and the raw coordinates.
	  */
	 public void onLButtonDown(float x, float y) {
	        if (m_CadView != 0) {
	        	if(m_CadSender!=null)
	        		m_CadSender.onLButtonDown(m_CadView,x,y);
	        	else
	        		NativeLibGdk0lang.OnWndLButtonDown(m_CadView,x,y);
	        }
	    }
	
	/**
	 * Same sender-or-wrapper routing as the left-button handlers.
	 */
	public void onMButtonDown(float x, float y) {
        if (m_CadView != 0) {
	       	if(m_CadSender!=null)
        		m_CadSender.onMButtonDown(m_CadView,x,y);
        	else
        		NativeLibGdk0lang.OnWndMButtonDown(m_CadView,x,y);
        }
    }
	
	public void onResume()
	{
		// GLSurfaceView needs this call to resume its rendering thread before any event is queued
		// to it.
		super.onResume();
		// poll until the CAD engine can be initialized, then resume it on the GL thread
		JMercurioActivity activity = (JMercurioActivity)getContext();
		// The context is cast to JMercurioActivity, so this view has to live in that activity or
		// the cast throws; a new Timer is started only when canCreate is true.
		if (activity.canCreate())
		{
			Timer rTimer = new Timer();
			CInitCadTimer rCadTimerTask = new CInitCadTimer(this);
			
	
			// Delay and period are both 500 ms, so if canInitCad first turns true at 1.2 s, the
			// resume is queued on the third check, at 1.5 s.
			rTimer.schedule(rCadTimerTask, 500, 500);
		}
	}
	
	/**
	 * Focus changes reach the wrapper only once a view exists.
	 */
	public void OnSetFocus() {
        if (m_CadView != 0) {
        	NativeLibGdk0lang.OnWndSetFocus(m_CadView);
		}
	}
	
	public void OnKillFocus() {       
        if (m_CadView != 0) {
        	NativeLibGdk0lang.OnWndKillFocus(m_CadView);
		}
	}
	
	
	/**
	 * Hit test at screen coordinates; returns false when there is no view.
	 */
	public boolean isGripSelected(float x, float y)
	{
		return m_CadView == 0 ? false : NativeLibGcd6cden.GcadEng_IsGripSelected(m_pGcadEng,m_CadView,x,y);
	}

    public void onLButtonUp(float x, float y) 
    {
        if (m_CadView != 0) 
        {
        	if(m_CadSender!=null)
        		m_CadSender.onLButtonUp(m_CadView,x,y);
        	else
        		NativeLibGdk0lang.OnWndLButtonUp(m_CadView,x,y);
        }
    }
   
    /**
     * a_bPressed is passed through untouched; routing follows the same sender-or-wrapper rule as
     * the button handlers.
     */
    public void onMouseMove(float x,  float y,  boolean a_bPressed) 
    {
        if (m_CadView != 0) 
        {
        	if(m_CadSender!=null)
        		m_CadSender.onMouseMove(m_CadView,x,y,a_bPressed);
        	else
        		NativeLibGdk0lang.OnWndMouseMove(m_CadView,x,y,a_bPressed);
        }
    }
	
	/**
	 * Operation queries and commands here ask the engine only and need no view.
	 */
	public boolean isCurOpDefault()
	{
		return NativeLibGcd6cden.GcadEng_IsCurOpDefault(m_pGcadEng);
	}

	public boolean isPanRealTime()
	{
		return NativeLibGcd6cden.GcadEng_IsCurOpPanRealTime(m_pGcadEng);
	}

	public void cancelOperation()
	{
		NativeLibGcd6cden.GcadEng_StopExecuteCommand(m_pGcadEng);
	}
	
	public void confirmExecuteCommand()
	{
		NativeLibGcd6cden.GcadEng_ConfirmExecuteCommand(m_pGcadEng);
	}
	
	public void deselectAllEnts()
	{
		NativeLibGcd6cden.GcadEng_DeselectAllEnt(m_pGcadEng);
	}

	/**
	 * Unlike panRt, the flag comes from the caller, and nothing happens before init.
	 */
	public void panRT(boolean a_bIsDefOp)
	{
		if(m_CadView != 0)
		NativeLibGcd6cden.GcadEng_PanRT(m_pGcadEng,a_bIsDefOp);
	}
	
	/**
	 * Forwards the previous and current integer positions unchanged, for example old (100,200) and
	 * new (110,195) for a drag of 10 px right and 5 px up; no delta is computed here.
	 */
	public void panRTWinSearch(boolean a_bIsDefOp,int a_iOldX,int a_iOldY,int a_iX,int a_iY)
	{
		 if (m_CadView != 0) 
			 NativeLibGcd6cden.GcadEng_PanRTWinSearch(m_pGcadEng,a_bIsDefOp,a_iOldX,a_iOldY,a_iX,a_iY);
	}
	
	public void zoomRT()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_ZoomRT(m_pGcadEng);
	}
	
	public long getCadView()
	{
		return m_CadView;
	}
	
	/**
	 * Puts the engine handle back into the renderer; stopDraw passes 0 for the engine while
	 * keeping the view handle.
	 */
	public void startDraw()
	{
		m_Renderer.initializeInfo(m_pGcadEng,m_CadView);
	}
	
	public void stopDraw()
	{
		m_Renderer.initializeInfo(0,m_CadView);
	}
	
	/**
	 * Empty hook; nothing is released before destroyCadView.
	 */
	public void preDestroyCadView()
	{
	}
	
	/**
	 * Teardown goes through the renderer, and only the engine handle is passed.
	 */
	public void destroyCadView()
	{
		m_Renderer.destroyCadView(m_pGcadEng);
	}
	
	public void memPreviousView()
	{
		if(m_CadView!=0)
			NativeLibGcd6cden.GcadEng_MemPreviousView(m_pGcadEng,m_CadView);
	}
	
	/**
	 * State from the previous two-finger sample: positions, finger distance and angle. m_bReset
	 * marks that no previous sample is valid yet.
	 */
	protected boolean  m_bReset;
	protected float m_dOldX1;
	protected float m_dOldX2;
	protected float m_dOldY1;
	protected float m_dOldY2;
	/**
	 * The New values are filled by calcPntInfos on each sample and copied into the Old ones at the
	 * end of manageGesture.
	 */
	protected float m_dNewDistance;
	protected float m_dNewRotate;
	protected float m_dOldDistance;
	protected float m_dOldRotate;
	
	
	/**
	 * Call when a new two-finger gesture begins. The -1 positions are placeholders that
	 * manageGesture overwrites before reading them, because m_bReset makes it skip the zoom and
	 * rotate step.
	 */
	public void resetGesture()
	{
		m_bReset = true;
		m_dOldX1 = m_dOldY1 = m_dOldX2= m_dOldY2 = -1;
	}
	
	
	/**
	 * getTypeOfGesture here only returns GESTURE_PAN_ZOOM; an override returning
	 * GESTURE_ROTATE_FIXED1 or any other value reaches the rotate branch.
	 */
	private static final int GESTURE_PAN_ZOOM = 1;
	private static final int GESTURE_ROTATE_FIXED1 = 2;
	
	/**
	 * Takes one sample of both finger positions per call. The first sample after resetGesture only
	 * records state; each later sample sends a zoom step relative to the previous one.
	 */
	public void manageGesture(float a_dX1,float a_dY1,float a_dX2,float a_dY2)
	{
		if (m_CadView != 0)
		{
			// Distance and angle are computed first, so the current sample can be compared with
			// the stored one and then stored itself.
			calcPntInfos(a_dX1,a_dY1,a_dX2,a_dY2);
			if (!m_bReset)
			{
				int iTypeOfGesture = getTypeOfGesture(a_dX1,a_dY1,a_dX2,a_dY2);
				float dX;
				float dY;
				float fRotate;
				switch(iTypeOfGesture)
				{
				case GESTURE_PAN_ZOOM:
						// The scale is the ratio of finger distances between samples: fingers
						// moving from 200 px to 250 px apart give 1.25, and to 160 px give 0.8. An
						// old distance of 0, with both fingers on the same pixel, gives an
						// infinite or NaN ratio under float division. The pivot passed is finger
						// 1's old and new position.
						NativeLibGdk0lang.OnGestureZoom(m_CadView,m_dOldX1,m_dOldY1,a_dX1,a_dY1,m_dNewDistance/m_dOldDistance,true);
					break;
				default:
					// Other gesture types first send the same zoom step with false as the last
					// flag, then a rotation.
					NativeLibGdk0lang.OnGestureZoom(m_CadView,m_dOldX1,m_dOldY1,a_dX1,a_dY1,m_dNewDistance/m_dOldDistance,false);
					// With GESTURE_ROTATE_FIXED1 the pivot is finger 1 and the angle change comes
					// from the stored rotation values; any other type pivots on finger 2 and
					// recomputes both angles with the points swapped.
					boolean bUnchanged1 = iTypeOfGesture==GESTURE_ROTATE_FIXED1;
					dX = bUnchanged1 ? a_dX1 : a_dX2;
					dY = bUnchanged1 ? a_dY1 : a_dY2;
					// Swapping the points turns the vector by pi in both terms, so the difference
					// matches the fixed-1 branch up to a whole turn; angles 0.5 and 0.3 give 0.2.
					// Angles are wrapped to [0, 2pi) but the difference is not, so old 6.2 to new
					// 0.1 yields -6.1.
					fRotate = bUnchanged1 ? m_dNewRotate - m_dOldRotate : calcPntsRotate(a_dX2,a_dY2,a_dX1,a_dY1) - calcPntsRotate(m_dOldX2,m_dOldY2,m_dOldX1,m_dOldY1) ;
					NativeLibGdk0lang.OnGestureRotate(m_CadView,dX,dY,fRotate);
				break;
				}
			}
			
			// Stored after the gesture step so the next call compares against this sample;
			// m_bReset is cleared last so the next sample counts as a continuation.
			m_dOldX1 = a_dX1;
			m_dOldY1 = a_dY1;
			
			
			m_dOldX2 = a_dX2;
			m_dOldY2 = a_dY2;
			
			m_dOldDistance = m_dNewDistance;
			m_dOldRotate = m_dNewRotate;
			m_bReset = false;
		}
	}
	
	protected void calcPntInfos(float a_dX1,float a_dY1,float a_dX2,float a_dY2)
	{
		m_dNewDistance = calcPntsDistance(a_dX1,a_dY1,a_dX2,a_dY2);
		m_dNewRotate = calcPntsRotate(a_dX1,a_dY1,a_dX2,a_dY2);
	}
	
	/**
	 * Euclidean distance in pixels; for (0,0) and (30,40) it returns 50.
	 */
	protected float calcPntsDistance(float a_dX1,float a_dY1,float a_dX2,float a_dY2)
	{
		float dDeltaX = a_dX1 - a_dX2;
		float dDeltaY = a_dY1 - a_dY2;
		return (float)Math.sqrt(dDeltaX*dDeltaX+dDeltaY*dDeltaY);
	}
	
	/**
	 * Shifts any finite angle by whole turns into [0, 2pi): -pi/2 becomes 3pi/2 and 7 becomes
	 * about 0.717. Values from atan2 need at most one pass of the first loop and none of the
	 * second.
	 */
	protected float normalizeAngleRadians(float a_dAngle)
	{
		float dDeltaAngle = (float)Math.toRadians(360);
		float dAngle = a_dAngle;
		while (dAngle<0)
			dAngle += dDeltaAngle;
		while (dAngle>=dDeltaAngle)
			dAngle -= dDeltaAngle;
		return dAngle;
	}
	
	/**
	 * atan2 receives the x difference first, so the angle is measured from the +y axis toward +x:
	 * points (10,0) and (0,0) give pi/2, and points (0,10) and (0,0) give 0.
	 */
	protected float calcPntsRotate(float a_dX1,float a_dY1,float a_dX2,float a_dY2)
	{
		float dDeltaX = a_dX1 - a_dX2;
		float dDeltaY = a_dY1 - a_dY2;
		float dAngle = (float)Math.atan2(dDeltaX,dDeltaY);
		return normalizeAngleRadians(dAngle);
	}
	
	/**
	 * Always classifies as pan/zoom, so the rotate branch of manageGesture is reached only through
	 * an override.
	 */
	protected int getTypeOfGesture(float a_dX1,float a_dY1,float a_dX2,float a_dY2)
	{
			return GESTURE_PAN_ZOOM;
	}
	
	public void setOBFragAccessor(long a_pOBAccessor)
	{
		NativeLibGcd6cden.GcadEng_SetOBFragAccessor(m_pGcadEng,a_pOBAccessor);
	}
	
	public void hasPopup(boolean a_bHasPopup)
	{
		NativeLibGcd6cden.GcadEng_HasPopup(m_pGcadEng,a_bHasPopup);
	}
	
	/**
	 * Returns the engine's selected entity as a long handle, the kind of value selectThisEnt and
	 * showPntDist take.
	 */
	public long getSelectedEnt()
	{
		return NativeLibGcd6cden.GcadEng_GetSelectedEnt(m_pGcadEng);
	}
	
	/**
	 * Drawing commands pass only the engine handle and have no view guard.
	 */
	public void drawPt()
	{
		NativeLibGcd6cden.GcadEng_DrawPt(m_pGcadEng);
	}
	
	public void drawLine()
	{
		NativeLibGcd6cden.GcadEng_DrawLine(m_pGcadEng);
	}
	
	public void drawLineParal()
	{
		NativeLibGcd6cden.GcadEng_DrawLineParal(m_pGcadEng);
	}
	
	public void drawArcCenRag()
	{
		NativeLibGcd6cden.GcadEng_DrawArcCenRag(m_pGcadEng);
	}
	
	public void drawArc3Pt()
	{
		NativeLibGcd6cden.GcadEng_DrawArc3Pt(m_pGcadEng);
	}
	
	public void drawPoly()
	{
		NativeLibGcd6cden.GcadEng_DrawPoly(m_pGcadEng);
	}
	
	/**
	 * Fetches the point-name drawing handle on each call and passes it with both handles to the
	 * builder; does nothing before init.
	 */
	public void drawPtNome(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			long lDisegniPtNome = NativeLibGmw8flce.GetDisPtNome();
			NativeLibGmw9obld.ObjBuildPtGrafConNome_CreateAndExecute(m_pGcadEng,m_CadView,lDisegniPtNome,a_pCADFragAccessor);
		}
	}
	/**
	 * Uses the same GetDisPtNome handle as drawPtNome but gives the builder no view handle,
	 * although it still requires a view to exist.
	 */
	public void drawPtSquad(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			long lDisegniPtNome = NativeLibGmw8flce.GetDisPtNome();
			NativeLibGmw9obld.ObjBuildPtSquad_CreateAndExecute(m_pGcadEng,lDisegniPtNome,a_pCADFragAccessor);
		}
	}
	
	/**
	 * No view guard here, unlike drawPtNome and drawPtSquad.
	 */
	public void drawPtLinArc(long a_pCADFragAccessor)
	{
		long lDisegniPtNome = NativeLibGmw8flce.GetDisPtNome();
		NativeLibGmw9obld.ObjBuildPtLinArc_CreateAndExecute(m_pGcadEng,lDisegniPtNome,a_pCADFragAccessor);
	}
	
	public void drawPtAngDist(long a_pCADFragAccessor)
	{
		long lDisegniPtNome = NativeLibGmw8flce.GetDisPtNome();
		NativeLibGmw9obld.ObjBuildPtAngDist_CreateAndExecute(m_pGcadEng,lDisegniPtNome,a_pCADFragAccessor);
	}
	
	public void drawText()
	{
		NativeLibGcd6cden.GcadEng_DrawText(m_pGcadEng);
	}
	
	public void drawCer()
	{
		NativeLibGcd6cden.GcadEng_DrawCer(m_pGcadEng);
	}
	
	public void drawCer3Pt()
	{
		NativeLibGcd6cden.GcadEng_DrawCer3Pt(m_pGcadEng);
	}
	
	public void drawCerTgTg()
	{
		NativeLibGcd6cden.GcadEng_DrawCerTgTg(m_pGcadEng);
	}
	
	public void drawParal()
	{
		NativeLibGcd6cden.GcadEng_DrawParal(m_pGcadEng);
	}
	
	/**
	 * Edit and undo commands pass the engine handle alone; canUndo and canRedo return the engine's
	 * answer unchanged.
	 */
	public void undo()
	{
		NativeLibGcd6cden.GcadEng_Undo(m_pGcadEng);
	}
	
	public void redo()
	{
		NativeLibGcd6cden.GcadEng_Redo(m_pGcadEng);
	}

	public void property()
	{
		NativeLibGcd6cden.GcadEng_Property(m_pGcadEng);
	}
	
	public void canc()
	{
		NativeLibGcd6cden.GcadEng_Canc(m_pGcadEng);
	}
	
	public void move()
	{
		NativeLibGcd6cden.GcadEng_Move(m_pGcadEng);
	}
	
	public void copy()
	{
		NativeLibGcd6cden.GcadEng_Copy(m_pGcadEng);
	}
	
	public void scale()
	{
		NativeLibGcd6cden.GcadEng_Scale(m_pGcadEng);
	}
	
	public void rotate()
	{
		NativeLibGcd6cden.GcadEng_Rotate(m_pGcadEng);
	}
	
	public void extend()
	{
		NativeLibGcd6cden.GcadEng_Extend(m_pGcadEng);
	}
	
	public void cut()
	{
		NativeLibGcd6cden.GcadEng_Cut(m_pGcadEng);
	}
	
	public void cime()
	{
		NativeLibGcd6cden.GcadEng_Cime(m_pGcadEng);
	}
	
	public void spez()
	{
		NativeLibGcd6cden.GcadEng_Spez(m_pGcadEng);
	}
	
	public void explode()
	{
		NativeLibGcd6cden.GcadEng_Explode(m_pGcadEng);
	}
	
	public void offset()
	{
		NativeLibGcd6cden.GcadEng_Offset(m_pGcadEng);
	}
	
	public boolean canUndo()
	{
		return NativeLibGcd6cden.GcadEng_CanUndo(m_pGcadEng);
	}
	
	public boolean canRedo()
	{
		return NativeLibGcd6cden.GcadEng_CanRedo(m_pGcadEng);
	}
	
	/**
	 * isViewPrevPoss and isSnapFreePoss return false without a view; the other snap queries ask
	 * the engine in any case.
	 */
	public boolean isViewPrevPoss()
	{
		return m_CadView==0 ? false : NativeLibGcd6cden.GcadEng_IsViewPrevPoss(m_pGcadEng,m_CadView);
	}
	
	public boolean isSnapFreePoss()
	{
		return m_CadView==0 ? false : NativeLibGcd6cden.GcadEng_IsSnapFreePoss(m_pGcadEng);
	}

	/**
	 * Each Poss query has a Curr partner below for the same snap kind, and every one of them
	 * forwards the engine's boolean unchanged.
	 */
	public boolean isSnapToPointPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapToPointPoss(m_pGcadEng);
	}
	
	public boolean isSnapMidPointPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapMidPointPoss(m_pGcadEng);
	}

	public boolean isSnapEndPointPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapEndPointPoss(m_pGcadEng);
	}

	public boolean isSnapPerpendPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapPerpendPoss(m_pGcadEng);
	}

	public boolean isSnapIntersPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapIntersPoss(m_pGcadEng);
	}

	public boolean isSnapCenterPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapCenterPoss(m_pGcadEng);
	}

	public boolean isSnapQuadrantPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapQuadrantPoss(m_pGcadEng);
	}

	public boolean isSnapTangentPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapTangentPoss(m_pGcadEng);
	}

	public boolean isSnapInsertPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapInsertPoss(m_pGcadEng);
	}

	public boolean isSnapNearestPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapNearestPoss(m_pGcadEng);
	}

	public boolean isSnapInsCoordPoss()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapInsCoordPoss(m_pGcadEng);
	}
	
	
	public boolean isSnapFreeCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapFreeCurr(m_pGcadEng);
	}

	public boolean isSnapToPointCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapToPointCurr(m_pGcadEng);
	}
	
	public boolean isSnapMidPointCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapMidPointCurr(m_pGcadEng);
	}

	public boolean isSnapEndPointCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapEndPointCurr(m_pGcadEng);
	}

	public boolean isSnapPerpendCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapPerpendCurr(m_pGcadEng);
	}

	public boolean isSnapIntersCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapIntersCurr(m_pGcadEng);
	}

	public boolean isSnapCenterCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapCenterCurr(m_pGcadEng);
	}

	public boolean isSnapQuadrantCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapQuadrantCurr(m_pGcadEng);
	}

	public boolean isSnapTangentCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapTangentCurr(m_pGcadEng);
	}

	public boolean isSnapInsertCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapInsertCurr(m_pGcadEng);
	}

	public boolean isSnapNearestCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapNearestCurr(m_pGcadEng);
	}

	public boolean isSnapInsCoordCurr()
	{
		return NativeLibGcd6cden.GcadEng_IsSnapInsCoordCurr(m_pGcadEng);
	}

	
	public boolean isStrumOrtho()
	{
		return NativeLibGcd6cden.GcadEng_IsStrumOrtho(m_pGcadEng);
	}
	
	/**
	 * Each str setter makes one engine call with the engine handle and no view check.
	 */
	public void strFree()
	{
		NativeLibGcd6cden.GcadEng_StrFree(m_pGcadEng);
	}
	public void strPt()
	{
		NativeLibGcd6cden.GcadEng_StrPt(m_pGcadEng);
	}
	
	public void strPtMid()
	{
		NativeLibGcd6cden.GcadEng_StrPtMid(m_pGcadEng);
	}

	
	public void strPtFin()
	{
		NativeLibGcd6cden.GcadEng_StrPtFin(m_pGcadEng);
	}

	public void strPtPerp()
	{
		NativeLibGcd6cden.GcadEng_StrPtPerp(m_pGcadEng);
	}

	
	public void strPtInters()
	{
		NativeLibGcd6cden.GcadEng_StrPtInters(m_pGcadEng);
	}

	public void strCent()
	{
		NativeLibGcd6cden.GcadEng_StrCent(m_pGcadEng);
	}
	
	public void strQuad()
	{
		NativeLibGcd6cden.GcadEng_StrQuad(m_pGcadEng);
	}

	public void strTg()
	{
		NativeLibGcd6cden.GcadEng_StrTg(m_pGcadEng);
	}

	public void strPtIns()
	{
		NativeLibGcd6cden.GcadEng_StrPtIns(m_pGcadEng);
	}

	
	public void strPtVic()
	{
		NativeLibGcd6cden.GcadEng_StrPtVic(m_pGcadEng);
	}

	public void strInpCoord()
	{
		NativeLibGcd6cden.GcadEng_StrInpCoord(m_pGcadEng);
	}

	public void strPosOrtho()
	{
		NativeLibGcd6cden.GcadEng_StrPosOrtho(m_pGcadEng);
	}
	
	public void strClosePoly()
	{
		NativeLibGcd6cden.GcadEng_StrClosePoly(m_pGcadEng);
	}
	
	/**
	 * Takes an entity handle such as the one getSelectedEnt returns.
	 */
	public void selectThisEnt(long a_pEnt)
	{
		NativeLibGcd6cden.GcadEng_SelectThisEnt(m_pGcadEng,a_pEnt);
	}

	public void unselectThisEnt(long a_pEnt)
	{
		NativeLibGcd6cden.GcadEng_UnselectThisEnt(m_pGcadEng,a_pEnt);
	}

	/**
	 * Needs a view; passes both handles and the accessor to the builder.
	 */
	public void showDist(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			NativeLibGmw9obld.ObjBuildShowDist_CreateAndExecute(m_pGcadEng,m_CadView,a_pCADFragAccessor);
		}
	}
	

	/**
	 * Opens JDlgCalcPntDist as a separate activity with the entity handle stored as a long under
	 * the extra key "pEnt", so reading it back needs that key and a long getter. No state of this
	 * view is used.
	 */
	public void showPntDist(Activity a_Activity, long a_pEntSel)
	{
		Intent dlgCalcPntDistIntent = new Intent(a_Activity, JDlgCalcPntDist.class);
		dlgCalcPntDistIntent.putExtra("pEnt", a_pEntSel);
		a_Activity.startActivity(dlgCalcPntDistIntent);
	}
	
	/**
	 * Collects three library handles and their three drawing handles, then passes them as pairs,
	 * library before drawing, in Cmp, Gps, Pnt order. No view guard.
	 */
	public void showCoords(long a_pCADFragAccessor)
	{
		long lLibCmp = NativeLibGmw8flce.GetLibCmp();
		long lLibGps = NativeLibGmw8flce.GetLibGps();
		long lLibPnt = NativeLibGmw8flce.GetLibPnt();
		
		long lDisegnaLibCmp = NativeLibGmw8flce.GetDisLibCmp();
		long lDisegnaLibGps = NativeLibGmw8flce.GetDisLibGps();
		long lDisegnaLibPnt = NativeLibGmw8flce.GetDisLibPnt();
		
		NativeLibGmw9obld.ObjBuildShowCoord_CreateAndExecute(m_pGcadEng,lLibCmp,lDisegnaLibCmp,lLibGps,lDisegnaLibGps,lLibPnt,lDisegnaLibPnt,a_pCADFragAccessor);
	}
	
	/**
	 * The four trasfInPt methods and modPtLib take the data handle from GetMeridDati and pass
	 * neither the engine nor the view handle.
	 */
	public void trasfInPtTopog(long a_pCADFragAccessor)
	{
		long pMeridati = NativeLibGmw8flce.GetMeridDati();
		NativeLibGmw9obld.ObjBuildTrasfInPtTopog_CreateAndExecute(pMeridati,a_pCADFragAccessor);
	}
	
	public void trasfInPtGps(long a_pCADFragAccessor)
	{
		long pMeridati = NativeLibGmw8flce.GetMeridDati();
		NativeLibGmw9obld.ObjBuildTrasfInPtGps_CreateAndExecute(pMeridati,a_pCADFragAccessor);
	}
	
	public void trasfInPtNoti(long a_pCADFragAccessor)
	{
		long pMeridati = NativeLibGmw8flce.GetMeridDati();
		NativeLibGmw9obld.ObjBuildTrasfInPtNoti_CreateAndExecute(pMeridati,a_pCADFragAccessor);
	}
	
	public void trasfInPtOri(long a_pCADFragAccessor)
	{
		long pMeridati = NativeLibGmw8flce.GetMeridDati();
		NativeLibGmw9obld.ObjBuildTrasfInPtOri_CreateAndExecute(pMeridati,a_pCADFragAccessor);
	}
	
	public void modPtLib(long a_pCADFragAccessor, boolean a_bAlreadySelected)
	{
		long pMeridati = NativeLibGmw8flce.GetMeridDati();
		NativeLibGmw9obld.ObjBuildEditPoint_CreateAndExecute(pMeridati,a_bAlreadySelected,a_pCADFragAccessor);
	}
	
	/**
	 * Needs a view; passes the data handle with the view handle, not the engine.
	 */
	public void lineFrazArea(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			long pMeridati = NativeLibGmw8flce.GetMeridDati();
			NativeLibGmw9obld.ObjBuildLineFrazArea_CreateAndExecute(pMeridati,m_CadView,a_pCADFragAccessor);
		}
	}
	
	/**
	 * Unlike lineFrazArea, calls CreateMeridDati rather than GetMeridDati on every invocation,
	 * here and in creaRig7.
	 */
	public void creaRig45(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			long pMeridati = NativeLibGmw8flce.CreateMeridDati();
			NativeLibGmw9obld.ObjBuildRig45Pregeo_CreateAndExecute(pMeridati,m_CadView,a_pCADFragAccessor);
		}
	}
	public void creaRig7(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			long pMeridati = NativeLibGmw8flce.CreateMeridDati();
			NativeLibGmw9obld.ObjBuildRig7Pregeo_CreateAndExecute(pMeridati,m_CadView,a_pCADFragAccessor);
		}
	}

	
	public void calcArea(long a_pCADFragAccessor)
	{
		if (m_CadView != 0) 
		{
			NativeLibGmw9obld.ObjBuildCalcArea_CreateAndExecute(m_pGcadEng,m_CadView,a_pCADFragAccessor);
		}
	}
	
	/**
	 * Returns the engine's boolean result unchanged.
	 */
	public boolean setOBAccessor(long a_pOBAccessor)
	{
		return NativeLibGcd6cden.GcadEng_SetOBAccessor(m_pGcadEng, a_pOBAccessor);
	}
	
	/**
	 * This and the dialog-result methods after it pass the result flag and the dialog's values to
	 * the engine in the order they arrive, with no checks and no view guard.
	 */
	public void setProperty(boolean a_bResult,double a_dLtypeScale,int a_iDrawingIndex,int a_iLayerIndex,int a_iLtypeIndex,int a_iColor)
	{
		NativeLibGcd6cden.GcadEng_StopWaitForDlgSetProperty(m_pGcadEng,a_bResult,a_dLtypeScale,a_iDrawingIndex,a_iLayerIndex,a_iLtypeIndex,a_iColor);
	}
	
	public void setModifyDataResult(boolean a_bResult)
	{
		NativeLibGcd6cden.GcadEng_SetModifyDataResult(m_pGcadEng,a_bResult);
	}
	
	public void setRotateDlgResult(boolean a_bResult,int a_iRotateType,double a_dAngle)
	{
		NativeLibGcd6cden.GcadEng_SetRotateTypeResult(m_pGcadEng,a_bResult,a_iRotateType,a_dAngle);
	}
	
	public void insertPointFromDlg(boolean a_bTemp,boolean a_bInsert,double a_dX,double a_dY,double a_dZ)
    {
    	NativeLibGcd6cden.GcadEng_InsertPointFromDlg(m_pGcadEng,a_bTemp,a_bInsert,a_dX,a_dY,a_dZ);
    }
	
	public void insertDoubleFromDlg(boolean a_bInsert,double a_dDouble)
    {
    	NativeLibGcd6cden.GcadEng_InsertDoubleFromDlg(m_pGcadEng,a_bInsert,a_dDouble);
    }

	public void insertPtNomeFromDlg(boolean a_bInsert,double a_dX,double a_dY,double a_dZ,String a_sName)
    {
    	NativeLibGcd6cden.GcadEng_InsertPtNomeFromDlg(m_pGcadEng,a_bInsert,a_dX,a_dY,a_dZ,a_sName);
    }
	
	public void insertPtSquadFromDlg(boolean a_bInsert,double a_dDist1,double a_dDistPerp,double a_dZ,String a_sName)
    {
    	NativeLibGcd6cden.GcadEng_InsertPtSquadFromDlg(m_pGcadEng,a_bInsert,a_dDist1,a_dDistPerp,a_dZ,a_sName);
    }
	
	public void insertPtAngDistFromDlg(boolean a_bInsert,double a_dAngDist,double a_dDist1,double a_dZ,String a_sName)
    {
    	NativeLibGcd6cden.GcadEng_InsertPtAngDistFromDlg(m_pGcadEng,a_bInsert,a_dAngDist,a_dDist1,a_dZ,a_sName);
    }
	
	public void insertPtLinArc(boolean a_bInsert,double a_dDist,boolean a_bPtLinArcDistType2D,boolean a_bTratSep,
			boolean a_bTratIni,boolean a_bTratFin,String a_sNome,int a_iProgIni,boolean a_bPtLinArcNomeTypeFix)
    {
		NativeLibGcd6cden.GcadEng_InsertPtLinArc(m_pGcadEng,a_bInsert,a_dDist,a_bPtLinArcDistType2D,a_bTratSep,a_bTratIni,a_bTratFin,a_sNome,a_iProgIni,a_bPtLinArcNomeTypeFix);
    }
	
	public void insertOpzTrasfPtNotiFromDlg(boolean a_bInsert,int a_nGrpSel)
    {
		NativeLibGcd6cden.GcadEng_OnDlgOpzTrasfPtNotiResult(m_pGcadEng,a_bInsert,a_nGrpSel);
    }
	
	public void insertOpzTrasfPtTopogFromDlg(boolean a_bInsert,int a_nStaSel,double a_dAltPri,double a_dArrDis,double a_dArrAng)
    {
		NativeLibGcd6cden.GcadEng_OnDlgOpzTrasfPtTopogResult(m_pGcadEng,a_bInsert,a_nStaSel,a_dAltPri,a_dArrDis,a_dArrAng);
    }
	
	public void insertOpzTrasfPtGpsFromDlg(boolean a_bInsert,int a_nGrpSel,double a_dAltAnt)
    {
		NativeLibGcd6cden.GcadEng_OnDlgOpzTrasfPtGpsResult(m_pGcadEng,a_bInsert,a_nGrpSel,a_dAltAnt);
    }
	
	public void onDlgQuestionResult(boolean a_bInsert)
    {
		NativeLibGcd6cden.GcadEng_OnDlgQuestionResult(m_pGcadEng,a_bInsert);
    }

	public void insertLineFrazAreaFromDlg(boolean a_bInsert,
			int a_iTpSegm,int a_iTpFraz,int a_iTpPunti,boolean a_bTrasfRig7,boolean a_bCreoPt,
			double a_dRappFraz,double a_dAreaFraz,boolean a_bExistRig7,boolean a_bValidPreg,double a_dAreaTot,
			String a_sNomeStaz,String a_sNomeGrup)
    {
		NativeLibGcd6cden.GcadEng_OnDlgLineFrazAreaResult(m_pGcadEng,a_bInsert,
				a_iTpSegm,a_iTpFraz,a_iTpPunti,a_bTrasfRig7,a_bCreoPt,
				a_dRappFraz,a_dAreaFraz,a_bExistRig7,a_bValidPreg,a_dAreaTot,
				a_sNomeStaz,a_sNomeGrup);
    }
	
	public void insertRig45FromDlg(boolean a_bInsert,double a_dDist,double a_dSquad,String a_sNome,int a_iType)
    {
		NativeLibGcd6cden.GcadEng_OnDlgRig45Result(m_pGcadEng,a_bInsert,a_dDist,a_dSquad,a_sNome,a_iType);
    }
	
	public void insertRig7FromDlg(boolean a_bInsert,String a_sParticella,String a_sPartMadre,double a_dSuperficie,double a_dSupCat,boolean a_bReal,String a_sNote)
    {
		NativeLibGcd6cden.GcadEng_OnDlgRig7Result(m_pGcadEng,a_bInsert,a_sParticella,a_sPartMadre,a_dSuperficie,a_dSupCat,a_bReal,a_sNote);
    }
	
	public void insertRig7NoteFromDlg(boolean a_bInsert,String a_sNote)
    {
		NativeLibGcd6cden.GcadEng_OnDlgRig7NoteResult(m_pGcadEng,a_bInsert,a_sNote);
    }
	
	/**
	 * Line type and colour arrive as Java chars, 16-bit unsigned, and are passed on as chars.
	 */
	public void insertRig7TypeFromDlg(boolean a_bInsert,char a_iLtype,char a_iCol)
    {
		NativeLibGcd6cden.GcadEng_OnDlgRig7TypeResult(m_pGcadEng,a_bInsert,a_iLtype,a_iCol);
    }
	/**
	 * The colour index is a short in both directions.
	 */
	public short getCurrentColor()
    {
		return NativeLibGcd6cden.GcadEng_GetCurrentColor(m_pGcadEng);
    }
	
	public void setCurrentColor(short a_iColor)
    {
		NativeLibGcd6cden.GcadEng_SetCurrentColor(m_pGcadEng,a_iColor);
    }	
	
	/**
	 * a_iNoText is passed separately from a_vStrings; nothing here checks it against the array's
	 * length.
	 */
	public void createTexts(boolean a_bResult,double a_dX,double a_dY,double a_dZ,
		int a_iNoText,String[] a_vStrings,
		int a_iCurJustify,double a_dAlt,double a_dWidthScale,double a_dRot,double a_dObl,int a_iCurSelStyle,boolean a_bCap,boolean a_bInd)
	{
		NativeLibGcd6cden.GcadEng_StopWaitForDlgInsText(m_pGcadEng,a_bResult,a_dX,a_dY,a_dZ,a_iNoText,a_vStrings,a_iCurJustify,a_dAlt,a_dWidthScale,a_dRot,a_dObl,a_iCurSelStyle,a_bCap,a_bInd);
	}
	
    /**
     * Inner, non-static class, so besides m_rParent it can read the enclosing view's m_CadView and
     * m_pGcadEng directly, as the queued runnable does.
     */
    class CInitCadTimer extends TimerTask 
    {
       JMercurioCADSurface m_rParent;

	   public CInitCadTimer(JMercurioCADSurface a_rParent)
	   {
		   m_rParent = a_rParent;
	   }
	   /**
	    * Runs on the Timer's background thread once per period until canInitCad returns true.
	    */
	   public void run() 
       {
    	    // The application context must be a BaseApplication, or this cast throws on the
    	    // timer thread.
    	    BaseApplication rApp =  (BaseApplication)m_rParent.getContext().getApplicationContext();
    	    if (rApp.canInitCad())
    	    {
    	    	
    	    	// The runnable reads m_CadView when the GL thread runs it, not when it is queued,
    	    	// so a view created in between is still resumed; with no view it does nothing.
    	    	Runnable rRunnable = new Runnable()  {
					
					@Override
					public void run() {
						if (m_CadView != 0) 
			        		NativeLibGcd6cden.GcadEng_OnResume(m_pGcadEng,m_CadView);
					}
				};
			
				
				// queueEvent runs the runnable on the GL thread, where the engine resume is made;
				// cancel then stops this task, so the resume is queued once for each timer that
				// onResume starts.
				m_rParent.queueEvent(rRunnable);
    			cancel();
            }
        }
    }; 
}
