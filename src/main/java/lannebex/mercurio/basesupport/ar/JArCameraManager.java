/*
 * Wraps the rear Android camera (id 0) for the augmented reality view: initCam opens it and
 * derives the field-of-view values, calcBestCameraSize picks the preview size, setPreviewHolder
 * attaches the drawing surface, and start or the surface callback apply the size and begin the
 * preview. isReady reports true only once every one of these steps has produced usable state. When
 * built with enabled false, no camera is opened, fixed optical values and the window size are used
 * instead, and isReady always returns true.
 */
package lannebex.mercurio.basesupport.ar;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.List;

public class JArCameraManager
{
	/**
	 * Sensor plane size in the focal length's unit, derived by setCamValues.
	 */
	private double m_dTheoricalWidth,m_dTheoricalHeight,m_dFocalLength;
	private float m_dHorizAngleDegrees;
	private int m_iCamHeight,m_iCamWidth;
	
	private boolean m_bInPreview=false;
	private boolean m_bEnabled;
		
	private Camera m_rCam;
	private Camera.Parameters m_rCamParams;
	private SurfaceHolder m_rPreviewHolder;
	
	public JArCameraManager(boolean a_bEnabled)
	{
		m_bEnabled=a_bEnabled;
		
		// 1.7E200 = valore mancante
		m_dTheoricalHeight=1.7E200;
		m_dTheoricalWidth=1.7E200;
		m_dFocalLength=1.7E200;
		m_dHorizAngleDegrees=0;
		m_iCamHeight=0;
		m_iCamWidth=0;
	}
	
	public float getHorizAngleDegrees() { return m_dHorizAngleDegrees; }
	
	public double getFocalLength() { return m_dFocalLength; }
	public double getTheoricalWidth() { return m_dTheoricalWidth; }
	public double getTheoricalHeight() { return m_dTheoricalHeight; }
	
	public int getCamWidth() { return m_iCamWidth; }
	public int getCamHeight() { return m_iCamHeight; }
	
	/**
	 * Checks run in order, and the first missing piece makes the result false: camera and size,
	 * then holder, then the optical values against NativeLibMercurio.isAboveLimit, then the angle,
	 * then the preview flag.
	 */
	public boolean isReady()
	{
		boolean bReadyCamera=true;
		if (m_bEnabled)
		{
			if (m_rCam==null || m_iCamWidth<=0 || m_iCamHeight<=0)
			{
				bReadyCamera=false;
			}
			else if (m_rPreviewHolder==null)
			{	
				bReadyCamera=false;
			}
			else if (NativeLibMercurio.isAboveLimit(m_dFocalLength) || NativeLibMercurio.isAboveLimit(m_dTheoricalWidth)   || NativeLibMercurio.isAboveLimit(m_dTheoricalHeight))
			{
				bReadyCamera=false;
			}
			else if (m_dHorizAngleDegrees==0)
			{
				bReadyCamera=false;
			}
			else if (!m_bInPreview)
			{
				bReadyCamera=false;
			}
		}
		
		return bReadyCamera;
	}
	
	public void setPreviewHolder(SurfaceHolder a_rPreviewHolder)
	{
		if (m_bEnabled)
		{
			m_rPreviewHolder=a_rPreviewHolder;
			// Registers surfaceCallback, so later surface changes restart the preview; a null
			// holder here throws.
			m_rPreviewHolder.addCallback(surfaceCallback);
		}
	}
	
	public boolean initCam()
	{
		double dAngleH;
		double dAngleV;
		double dFocal;
		
		if(m_bEnabled)
		{
	        try
	        {
	        	m_rCam=Camera.open(0);
	        }
	        catch (RuntimeException a_rExc)
	        {
	        	a_rExc.printStackTrace();
	            return false;
	        }
			
	        m_rCamParams=m_rCam.getParameters();
	        
	        dAngleH=m_rCamParams.getHorizontalViewAngle();
	        dAngleV=m_rCamParams.getVerticalViewAngle();
	        // Camera.Parameters gives the focal length in millimetres; dividing by 1000 stores it
	        // in metres.
	        dFocal=m_rCamParams.getFocalLength()/1000F;
		}
		else
		{
			// Fixed optical values used when the camera is disabled, so the derived fields still
			// get filled.
			dAngleH = 20.063739776611328;
			dAngleV = 11.285860061645508;
			dFocal = 5.0;
		}
		
		setCamValues(dAngleH,dAngleV,dFocal);
		return true;
	}
	
	public boolean calcBestCameraSize(int a_iWinWidth,int a_iWinHeight)
	{
		double dRatio,dWndRatio,dDiff,dCurrDiff;
		double dCamWidth,dCamHeight;
		Camera.Size rCamSize;
		
		if (!m_bEnabled)
		{
			// When disabled, the window size is used as the camera size, yet false is still
			// returned.
			m_iCamWidth=a_iWinWidth;
			m_iCamHeight=a_iWinHeight;
			return false;
		}
		
		if (m_rCamParams==null)
			return false;
		
		// Dimensioni supportate sia in anteprima sia in foto
		List<Camera.Size> vViewSizes=new ArrayList<Camera.Size>();
		List<Camera.Size> vCamSizes=m_rCamParams.getSupportedPreviewSizes();
		List<Camera.Size> vCam2Sizes=m_rCamParams.getSupportedPictureSizes();
		
		for(int iCamSize=0;iCamSize<vCamSizes.size();iCamSize++)
		{
			for(int iCamSize2=0;iCamSize2<vCam2Sizes.size();iCamSize2++)
			{
				// Only sizes offered for both preview and picture are kept, because initPreview
				// sets both to the same size.
				if (vCamSizes.get(iCamSize).equals(vCam2Sizes.get(iCamSize2)))
				{
					vViewSizes.add(vCamSizes.get(iCamSize));
				}
			}
		}
		if (vViewSizes.isEmpty())
			return false;
		
		// Si sceglie la dimensione con rapporto piu vicino (non superiore) a quello della finestra
		rCamSize=null;
		dWndRatio=(double)a_iWinWidth/(double)a_iWinHeight;
		// Starting at the window ratio lets any camera ratio between 0 and the window ratio win.
		// Example with a 1920x1080 window (1.778): 1280x720 gives diff 0 and is chosen, 640x480
		// gives 0.444 and loses, and 2560x1080 (2.37) is skipped because its diff is negative.
		dCurrDiff=dWndRatio;
		
		for (Camera.Size a_rCamSize1 : vViewSizes)
		{
			dCamWidth=(double)a_rCamSize1.width;
			dCamHeight=(double)a_rCamSize1.height;
			
			dRatio=dCamWidth/dCamHeight;
			dDiff=dWndRatio-dRatio;
			
			if (dDiff<dCurrDiff && dDiff>=0)
			{
				rCamSize=a_rCamSize1;
				dCurrDiff=dDiff;
			}
			else if(dDiff==dCurrDiff && rCamSize==null && dDiff>=0)
			{
				rCamSize=a_rCamSize1;
				dCurrDiff=dDiff;
			}
		}
		
		// Reached when every common size is wider than the window.
		if (rCamSize==null)
			return false;
		
		m_iCamWidth=rCamSize.width;
		m_iCamHeight=rCamSize.height;
		
		return true;
	}
	
	public void destroy()
	{
		if(m_rCam!=null)
		{
			m_rCam.release();
			m_rCam=null;
		}
	}
	
	public void stop()
	{
		if(m_rCam!=null)
		{
			// stopPreview is only called while a preview is running; destroy, by contrast,
			// releases without stopping it or clearing m_bInPreview.
			if(m_bInPreview)
			{
				m_rCam.stopPreview();
			}
			m_rCam.release();
			m_rCam=null;
		}
		m_bInPreview=false;
	}
	
	public void start()
	{
		if(m_bEnabled)
		{
			if (m_rCam==null)
			{
		        try
		        {
		        	m_rCam=Camera.open(0);
		        }
		        catch (RuntimeException a_rExc)
		        {
		        	a_rExc.printStackTrace();
		        }
			}
		}
		
		// When disabled, initCam never opens a camera, so this is skipped.
		if (m_rCam!=null)
		{
			initPreview();
			startPreview();
		}
	}
	
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
	{
		public void surfaceCreated(SurfaceHolder holder)
		{
		}
		
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{
			// The running preview is stopped before the size and display are applied again.
			if (m_bInPreview && m_rCam!=null)
			{
				m_rCam.stopPreview();
				m_bInPreview=false;
			}
			initPreview();
			startPreview();
		}
		
		public void surfaceDestroyed(SurfaceHolder holder)
		{
		}
	};
	
	private void setCamValues(double a_dAngleH,double a_dAngleV,double a_dFocal)
	{
		// Half-angle pinhole model: width equals 2·f·tan(angle/2). Example: 60° and 0.004 gives
		// 2·0.004·tan 30° ≈ 0.00462.
		double dAngleH=Math.toRadians(a_dAngleH/2F);
		double dAngleV=Math.toRadians(a_dAngleV/2F);
		double dHoriz=Math.tan(dAngleH);
		double dVert=Math.tan(dAngleV);

		m_dHorizAngleDegrees=(float)a_dAngleH;
		m_dFocalLength=a_dFocal;
		m_dTheoricalWidth=2*m_dFocalLength*dHoriz;
		m_dTheoricalHeight=2*m_dFocalLength*dVert;
	}
	
	private void initPreview()
	{
		Camera.Parameters rParamCam;
		
		if(!m_bEnabled)
			return;
		
		// Skipped until a camera, a live surface and a size from calcBestCameraSize are all
		// present.
		if(m_rCam!=null && m_rPreviewHolder!=null && m_rPreviewHolder.getSurface()!=null && m_iCamWidth>0 && m_iCamHeight>0)
		{
			try
			{
				// Blocks the calling thread for half a second before the parameters are changed.
				Thread.sleep(500);
			}
			catch (InterruptedException a_rEx)
			{
				a_rEx.printStackTrace();
			}
			
			rParamCam=m_rCam.getParameters();
			rParamCam.setPreviewSize(m_iCamWidth, m_iCamHeight);
			rParamCam.setPictureSize(m_iCamWidth, m_iCamHeight);
			m_rCam.setParameters(rParamCam);
			try
			{
				m_rCam.setPreviewDisplay(m_rPreviewHolder);
			}
			catch (Throwable a_rEx)
			{
				// A failure here is only logged, and startPreview still runs afterwards.
				Log.e("PreviewDemo-surfaceCallback", "Exception in setPreviewDisplay()", a_rEx);
			}
		}
	}
	
	private void startPreview()
	{
		if(!m_bEnabled)
			return;
		
		if (m_rCam!=null)
		{
			m_rCam.startPreview();
			m_bInPreview = true;
		}
	}
}
