/*
 * Draws a native CAD view on the GL thread and keeps that drawing in step with view teardown and
 * engine changes made from other threads. One permit is held around each frame, around view
 * destruction and around engine swaps, so none of these overlaps a frame already in progress. A
 * validity flag also skips whole frames after destruction or a pause, until rendering is resumed.
 */
package lannebex.mercurio.basesupport;

import android.opengl.GLSurfaceView;

import lannebex.mercurio.wrapper.NativeLibGcd6cden;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//****************************************
//Opengl
//****************************************

class GLRenderer implements GLSurfaceView.Renderer  {
	/**
	 * One permit with fairness, so waiting callers get it in arrival order and a frame cannot run
	 * while a view is destroyed or the engine handle is replaced.
	 */
	private Semaphore m_DrawSemaphor = new Semaphore(1, true);
	private boolean m_bValid = true;
	public boolean m_bDrawing = false;

	/**
	 * Zero means no engine yet; onSurfaceCreated fetches the global engine only if initializeInfo
	 * or syncWithEngine has not set one.
	 */
	private long m_pGcadEng = 0;
	private long m_CadView;

	public GLRenderer() {

	}

	synchronized public void initializeInfo(long pGcadEng, long pCadView) {
		m_pGcadEng = pGcadEng;
		m_CadView = pCadView;
	}

	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		// Setup GL  
		if (m_pGcadEng == 0) {
			m_pGcadEng = NativeLibGmw8flce.GetCadEng();
		}
	}

	public void onSurfaceChanged(GL10 unused, int width, int height) {
	}

	synchronized public void onDrawFrame(GL10 unused) {
		acquireDrawSemaphor();
		// destroyCadView and pauseRendering clear m_bValid; frames are skipped until
		// resumeRendering sets it back.
		if(!m_bValid){
			releaseDrawSemaphor();
			return;
		}
		if(m_pGcadEng!=0){
			NativeLibGcd6cden.GcadEng_DoDraw(m_pGcadEng, m_CadView);
		}
		releaseDrawSemaphor();
	}
	
	/**
	 * Does not take the permit itself, so callers must hold it. It stops the running command,
	 * reads the view info, signals window destruction and destroys the view, then zeroes the
	 * handle so a repeat call does nothing.
	 */
	public void doDestroyCadView(long pGcadEng){
		if(m_CadView!=0){
			NativeLibGcd6cden.GcadEng_StopExecuteCommand(pGcadEng);
			NativeLibGcd6cden.GcadEng_GetViewInfo(pGcadEng, m_CadView);
			NativeLibGdk0lang.OnWndDestroy(m_CadView);
			NativeLibGcd6cden.GcadEng_DestroyCadView(pGcadEng, m_CadView);
			m_CadView = 0;
		}

	}

	public void destroyCadView(long pGcadEng){
		acquireDrawSemaphor();
		m_bValid = false;
		// The engine this renderer holds wins over the argument; when both are zero, only the
		// global engine's running command is stopped and the view is left as is.
		long pCadEng = pGcadEng;
		if(m_pGcadEng!=0){
			pCadEng = m_pGcadEng;
		}
		
		if(pCadEng!=0){
			doDestroyCadView(pCadEng);
		}else{
			NativeLibGcd6cden.GcadEng_StopExecuteCommand(NativeLibGmw8flce.GetCadEng());
		}
		System.gc();
		releaseDrawSemaphor();
	}

	/**
	 * Frames are skipped until resumeRendering.
	 */
	public void pauseRendering(){
		m_bValid = false;
	}

	public void resumeRendering(){
		m_bValid = true;
	}

	/**
	 * Waits for the frame being drawn, then draws the next ones with the given engine.
	 */
	public void syncWithEngine(long pGcadEng){
		acquireDrawSemaphor();
		m_pGcadEng = pGcadEng;
		releaseDrawSemaphor();
	}

	public void acquireDrawSemaphor(){
		try {
			m_DrawSemaphor.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void releaseDrawSemaphor(){
		m_DrawSemaphor.release();
	}

}
//****************************************
//Opengl
//****************************************
