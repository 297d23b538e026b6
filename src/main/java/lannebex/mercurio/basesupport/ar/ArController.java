/*
 * Drives the augmented-reality view. It holds a list of native point handles, the current position
 * with eye height added, and the view size. On each update it projects every point through the
 * sensor rotation matrix and the camera focal length into screen pixels. Points inside the view
 * become markers, others set a pointer angle, and every point feeds the radar. View sizes arrive
 * through onViewSizeChanged and are handled on ArHandler, which may attach the camera preview.
 * update draws nothing until isReady finds the camera, the points and the position all available.
 */
package lannebex.mercurio.basesupport.ar;

import android.app.Application;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Gestisce UI e tutti i calcoli della realtà aumentata per i punti.
 * Notare che la libreria è indipendente dall'altitudine e dalla posizione a priori.
 * A livello di lib tutte le scelte su altitudine/posizione sono a carico del chiamante.
 *  
 */
public class ArController
{
	private static final double VIEWHEIGHT_DEFAULT_TABLET=1.3;
	private static final double VIEWHEIGHT_DEFAULT_GLASS=1.7;
	
	public static final double NEARDIST_DEFAULT=2;
	
	/**
	 * Fixed at construction. When false the view size is used as given and readiness ignores the
	 * camera.
	 */
	private boolean m_bCameraEnabled;
	private ArController2 m_rUiManager;
	private JArCameraManager m_rCameraManager;
	private JArSensorManager m_rSensorManager;
	
	/**
	 * Native point handles whose coordinates and names are read through NativeLibGmw2dtgn; null
	 * until setOrigins.
	 */
	private long[] m_vpPnts;
	/**
	 * Each starts missing, and update draws no points while any of them is still missing.
	 */
	private double m_dCurrPosX,m_dCurrPosY,m_dCurrPosZ;
	/**
	 * -1 or an index into m_vpPnts; getMainPnt treats any out-of-range value as no point.
	 */
	int m_iMainPntIndex;
	
	/**
	 * Outputs of calcProj for the point just projected, read by update right after each call.
	 */
	private double m_dRadarDistX,m_dRadarDistY;
	private double m_dArrowAngle;
	private int m_iCalcPixelX,m_iCalcPixelY;
	/**
	 * Chooses the Getac axis mapping and depth sign in update.
	 */
	private boolean m_bGetac=false;
	/**
	 * m_bDrawLine is fixed by the constructor; m_bDrawNames changes through setDrawNames and is
	 * handed to the UI on every update.
	 */
	private boolean m_bDrawLine,m_bDrawNames=false;
	
	/**
	 * Only the constructor sets it. Only 0 and 1 change the axis mapping, and it is also passed to
	 * getPitch.
	 */
	private int m_iRotation;
	private int m_iViewWidth;
	private int m_iViewHeight;
	/**
	 * Taken from the ViewHeight key of the AR section in the ini, with the device default, and
	 * added to each valid quota in setPosition.
	 */
	private double m_dViewHeight;
	
	public static final int HANDLER_NOTIFY_VIEWSIZE = 1;
	/**
	 * Created with the constructing thread's looper, so notifyViewSize runs on that thread.
	 */
	ArHandler m_rHandler=new ArHandler();
	
	RelativeLayout.LayoutParams m_rParams;
	public static double getDefaultViewHeight()
	{
		// Moverio devices get the glass default of 1.7 and all other devices the tablet default of
		// 1.3.
		return NativeLibGdk2supp.PalmDevice_IsMoverio()? VIEWHEIGHT_DEFAULT_GLASS: VIEWHEIGHT_DEFAULT_TABLET;
	}
	
	/**
	 * Costruttore.
	 * @param a_rUiManager Gestore dell'interfaccia.
	 * @param a_rApplication Applicazione che sta usando i servizi.
	 * @param a_iRotation Rotazione attuale dello schermo.
	 * @param a_bDrawLine Indica se disegnare la linea dai vertici estremi.
	 */
	public ArController(ArController2 a_rUiManager,Application a_rApplication,int a_iRotation,boolean a_bDrawLine)
	{
		// The handler holds only a weak reference, so pending messages do not keep the manager
		// alive.
		m_rHandler.setTarget(new WeakReference<ArController>(this));
		
		m_rUiManager=a_rUiManager;
		m_iRotation=a_iRotation;
		m_bDrawLine=a_bDrawLine;
		
		// The device checks run once here, just as the rotation and line settings stay fixed for
		// the controller's life.
		m_bGetac=NativeLibGdk2supp.PalmDevice_IsTabGetacZ710();
		// The camera is disabled exactly on the devices that use the glass view-height default.
		m_bCameraEnabled=!NativeLibGdk2supp.PalmDevice_IsMoverio();
		
		m_rCameraManager=new JArCameraManager(m_bCameraEnabled);
		// Runs before the sensor manager exists; when the camera starts it gives the radar the
		// camera's horizontal angle.
		initCamera();
		
		m_rSensorManager=new JArSensorManager(this,a_rApplication);
		
		// 1.7E200 = valore mancante
		m_dCurrPosX=m_dCurrPosY=m_dCurrPosZ=1.7E200;
		m_vpPnts=null;
		m_iMainPntIndex=-1;
		
		m_iCalcPixelX=m_iCalcPixelY-1;
	
		m_iViewHeight=0;
		m_iViewWidth=0;
		
		// Added to the ground quota in setCurrPos, so projections start from eye height.
		m_dViewHeight=NativeLibGdk1io.GetDoubleValueFromIni("AR","ViewHeight", getDefaultViewHeight());
		
		// Rimuove il file di log dei punti
		File file=new File("sdcard/logAR_pnts.txt");
		file.delete();
	}
	
	/**
	 * Imposta la lista di punti di cui fare la realta aumentata.
	 * Ad ogni cambio di lista il punto principale viene azzerato.
	 * @param a_vpPnts Lista di punti di cui fare la realta aumentata.
	 */
	public synchronized void setOrigins(long[] a_vpPnts)
	{
		m_vpPnts=a_vpPnts;
		// The old index may not exist in the new list.
		m_iMainPntIndex=-1;
	}
	
	/**
	 * Imposta la posizione attuale oltre alla quota.
	 * @param a_dCurrPosX X attuale.
	 * @param a_dCurrPosY Y attuale.
	 * @param a_dCurrPosZ Quota attuale o valore mancante.
	 */
	public void setPosition(double a_dCurrPosX,double a_dCurrPosY,double a_dCurrPosZ)
	{
		m_dCurrPosX=a_dCurrPosX;
		m_dCurrPosY=a_dCurrPosY;
		// Stores eye height, e.g. quota 120.0 + 1.3 = 121.3. A missing quota keeps the whole
		// position missing, so update draws no points.
		m_dCurrPosZ=NativeLibMercurio.isWithinLimit(a_dCurrPosZ)?
				m_dViewHeight+a_dCurrPosZ:
				1.7E200;
	}
	
	/**
	 * Seleziona il punto principale dalla lista di punti.
	 * @param a_iMainPiccPntIndex Indice del punto principale (-1 = nessun punto).
	 */
	public synchronized void setSelectedIndex(int a_iMainPiccPntIndex)
	{
		m_iMainPntIndex=a_iMainPiccPntIndex;
		
		// Handle 0 stands for no main point, for -1 or any index outside the list, and then an
		// empty name is shown.
		long pMainPnt=getMainPnt();
		String pcMainPntName=pMainPnt!=0?
				NativeLibGmw2dtgn.Egn_GetNome(pMainPnt):
				"";
		
		m_rUiManager.setNameText(pcMainPntName);
	}
	
	/**
	 * Seleziona in modalita ciclica il punto principale dalla lista di punti.
	 * Dopo l'ultimo punto si passa a -1 (nessun punto) per poi ripartire con il punto 0.
	 */
	public void setNextMainPnt()
	{
		// Cycles -1, 0, …, n-1, -1. Requires setPnts to have been called first, since it reads the
		// list length.
		setSelectedIndex(m_iMainPntIndex<m_vpPnts.length-1? m_iMainPntIndex+1: -1);
	}
	
	/**
	 * Imposta se si vuole che vengano disegnati i nomi dei punti.
	 * @param a_bDrawNames Flag che indica se disegnare il nome punto.
	 */
	public void setDrawNames(boolean a_bDrawNames)
	{
		m_bDrawNames=a_bDrawNames;
	}
	
	/**
	 * Imposta la dimensione della vista.
	 * La notifica viene elaborata tramite l'handler.
	 * @param w Larghezza.
	 * @param h Altezza.
	 */
	public void onViewSizeChanged(int w,int h)
	{
		// Posted so the sizing runs later on the handler's thread, not inside the caller.
		m_rHandler.obtainMessage(HANDLER_NOTIFY_VIEWSIZE,w,h).sendToTarget();
	}
	
	/**
	 * With the camera enabled, the view is resized only if a camera size is found. Otherwise the
	 * previous sizes stay.
	 */
	private void notifyViewSize(int w,int h)
	{
		RelativeLayout.LayoutParams rParams;
		// Without a camera the whole window is used as given.
		if (!m_bCameraEnabled)
		{
			m_iViewWidth=w;
			m_iViewHeight=h;
		}
		else if(m_rCameraManager.calcBestCameraSize(w,h))
		{
			// The layout keeps the ratio of the camera size chosen for this window.
			rParams=getBestLayoutParams(w,h,m_rCameraManager.getCamWidth(),m_rCameraManager.getCamHeight());
			m_iViewWidth=rParams.width;
			m_iViewHeight=rParams.height;
			
			// The UI view is resized to the ratio-corrected size so the camera image is not
			// stretched.
			m_rUiManager.resize(m_iViewWidth,m_iViewHeight);
			// The holder is attached after the view is resized. Its surfaceChanged callback then
			// starts the preview.
			m_rCameraManager.setPreviewHolder(m_rUiManager.getHolder());
		}
	}
	
	/**
	 * Rilascia la camera.
	 */
	public void release()
	{
		// Releases only the camera; the sensors are stopped through suspend.
		m_rCameraManager.destroy();
	}
	
	/**
	 * Ferma i sensori ed eventualmente la camera.
	 * @param a_bStopCamera true=fermare anche camera.
	 */
	public void suspend(boolean a_bStopCamera)
	{
		// The sensors always stop; the camera stops only when asked.
		m_rSensorManager.stop();
		if(a_bStopCamera)
			m_rCameraManager.stop();
	}
	
	/**
	 * Riavvia eventualmente la camera ed i sensori.
	 * @param a_bStartCamera true=ripartire anche camera.
	 */
	public void resume(boolean a_bStartCamera)
	{
		// The camera starts before the sensors, the reverse of the order in suspend.
		if(a_bStartCamera)
			m_rCameraManager.start();
		m_rSensorManager.start();
	}
	
	/**
	 * Aggiorna l'interfaccia ricalcolando la proiezione dei punti.
	 */
	public synchronized void update() 
	{
		// Reset and invalidate run even when not ready, so a stale frame is cleared.
		m_rUiManager.clearAll();
		// Prepared before isReady is checked, so calcMagneticField and the rotation matrix use the
		// readings of this pass.
		m_rSensorManager.prepare();
		
		if(isReady())
		{
			// Truncated before the deviation is taken, e.g. 49.8 becomes 49 and gives noise 1.
			int iMagneticField=(int)m_rSensorManager.calcMagneticField();
			// Absolute distance of the field value from 50, e.g. 62 gives 12.
			int iNoise=Math.abs(iMagneticField-50);
			
			m_rUiManager.setDistanceProgress(iNoise);
			
			int iNumPnts=getNumPnts();
			boolean bMainPt;
			boolean bCalcProj;
			int iPnt;
			long pPnt;
			double dPntX,dPntY,dPntZ;
			double dMainPntPlaniDist;
			double dPntPlaniDist;
			
			// Always true once isReady has passed, since isReady needs a non-empty list.
			if(iNumPnts>0)
			{
				double dDistDir = 1;
				int iAxisX = SensorManager.AXIS_X;
				int iAxisY = SensorManager.AXIS_Y;
				// Only rotations 0 and 1 remap axes; other rotations keep the defaults. dDistDir
				// sets the sign of depth and of the height offset used in calcProj.
				if(m_bGetac)
				{
					
					dDistDir = 1;
					switch(m_iRotation)
					{
						case 0: // UP
							iAxisX = SensorManager.AXIS_MINUS_X;
							iAxisY = SensorManager.AXIS_MINUS_Y;
							break;
						case 1: // RIGHT
							iAxisX = SensorManager.AXIS_Y;
							iAxisY = SensorManager.AXIS_MINUS_X;
							dDistDir = -1;
							break;
						default:
							break;
					}
				}
				else
				{
					dDistDir = -1;
					switch(m_iRotation)
					{
					case 0: // UP
						iAxisX = SensorManager.AXIS_X;
						iAxisY = SensorManager.AXIS_Y;
						break;
					case 1: // RIGHT
						iAxisX = SensorManager.AXIS_Y;
						iAxisY = SensorManager.AXIS_MINUS_X;
						break;
					default:
						break;
					}
				}
				// Missing means the main point was not drawn on screen this pass. Its distance is
				// then computed directly afterwards.
				dMainPntPlaniDist=1.7E200;
				// The matrix is built once per pass with the chosen remap and then shared by every
				// calcProj call below.
				m_rSensorManager.calcRotationMatrix(iAxisX, iAxisY);
				
				int iStartX,iStartY;
				int iEndX,iEndY;
				
				iStartX=iStartY=0;
				iEndX=iEndY=0;
				for(iPnt=0;iPnt<iNumPnts;iPnt++)
				{
					// Matched by index, so an index outside the list marks no point as main.
					bMainPt= iPnt==m_iMainPntIndex;
					pPnt=getPnt(iPnt);
					dPntX=NativeLibGmw2dtgn.Egn_GetCoordX(pPnt);
					dPntY=NativeLibGmw2dtgn.Egn_GetCoordY(pPnt);
					dPntZ=NativeLibGmw2dtgn.Egn_GetCoordZ(pPnt);
					
					// Besides its result, calcProj sets the pixel, the radar offsets and, when the
					// point is not drawn, m_dArrowAngle, which the following lines read.
					bCalcProj=calcProj(dDistDir,dPntX,dPntY,dPntZ);
					if(bCalcProj)
					{
						dPntPlaniDist=calcPlaniDist(pPnt);
						if(bMainPt)
							dMainPntPlaniDist=dPntPlaniDist;
						m_rUiManager.addMarker(m_iCalcPixelX,m_iCalcPixelY,NativeLibGmw2dtgn.Egn_GetNome(pPnt),dPntPlaniDist,bMainPt,iPnt);
					}
					else if(bMainPt)
						m_rUiManager.setPointerAngle((float)m_dArrowAngle);
					
					// Every point goes to the radar, whether or not it was drawn as a marker.
					m_rUiManager.updateRadar(m_dRadarDistX,m_dRadarDistY,bMainPt);
					
					// Endpoints are the first and last points' pixels, even if those points are
					// off screen. With a single point only the start is set, and the end stays at
					// 0,0.
					if(m_bDrawLine && iPnt==0)
					{
						iStartX=m_iCalcPixelX;
						iStartY=m_iCalcPixelY;
					}
					else if(m_bDrawLine && iPnt==iNumPnts-1)
					{
						iEndX=m_iCalcPixelX;
						iEndY=m_iCalcPixelY;
					}
				}
				
				if(m_bDrawLine)
					m_rUiManager.setLine(iStartX,iStartY,iEndX,iEndY);
				
				// Still missing means the main point was not drawn, so its distance is worked out
				// directly. With no main point it stays missing and is passed on as it is.
				if(NativeLibMercurio.isAboveLimit(dMainPntPlaniDist))
				{
					pPnt=getMainPnt();
					if(pPnt!=0)
						dMainPntPlaniDist=calcPlaniDist(pPnt);
				}
				m_rUiManager.setDistanceText(dMainPntPlaniDist);
				m_rUiManager.setDrawNames(m_bDrawNames);
			}
		}
		
		m_rUiManager.invalidateAll();
	}
	
	private void initCamera()
	{
		// The radar angle is set only when the camera starts; otherwise it is left unchanged.
		if (m_rCameraManager.initCam())
			m_rUiManager.setRadarAngle(m_rCameraManager.getHorizAngleDegrees());
	}
	
	/**
	 * Shrinks one side so the layout keeps the camera ratio inside the window. For a 1280x800
	 * window (1.6) and a 1280x720 camera (1.778), the height becomes 1280/1.778 = 720.
	 */
	private RelativeLayout.LayoutParams getBestLayoutParams(int a_iCurrWidth,int a_iCurrWeight,int a_iCamWidth,int a_iCamHeight)
	{
		RelativeLayout.LayoutParams rParams=new RelativeLayout.LayoutParams(a_iCurrWidth,a_iCurrWeight);
		double dLayoutRatio,dCamRatio;
		
		dLayoutRatio=(double)a_iCurrWidth/(double)a_iCurrWeight;
		dCamRatio=(double)a_iCamWidth/(double)a_iCamHeight;
		
		// Equal ratios keep the window size unchanged.
		if (dLayoutRatio!=dCamRatio)
		{
			// A window wider than the camera keeps its height and narrows, e.g. a 1280x720 window
			// with a 4:3 camera gets width 720*1.333 = 960.
			if (dLayoutRatio>dCamRatio)
				rParams.width=(int)((double)a_iCurrWeight*dCamRatio);
			else
				rParams.height=(int)((double)a_iCurrWidth/dCamRatio);
		}
		
		return rParams;
	}

	private long getMainPnt()
	{
		// 0 means no point, both for -1 and for an index outside the current list.
		if (m_iMainPntIndex<0 || m_iMainPntIndex>=m_vpPnts.length)
			return 0;
		else
			return m_vpPnts[m_iMainPntIndex];
	}
	
	private int getNumPnts()
	{
		// update reaches this only after isReady, so the list is set and not empty.
		return m_vpPnts.length;
	}
	
	private long getPnt(int a_iIndex)
	{
		// Out-of-range indices give handle 0 instead of throwing.
		if (a_iIndex<0 || a_iIndex>=m_vpPnts.length)
			return 0;
		else
			return m_vpPnts[a_iIndex];
	}
	
	/**
	 * Projects one point into view pixels and sets the radar offsets. Returns true only if the
	 * point is in front and inside the view. Otherwise it sets m_dArrowAngle.
	 */
	private boolean calcProj(double a_dDistDir,double a_dPiccX,double a_dPiccY,double a_dPiccZ)
	{
		// East, north and up offsets from the eye position to the point.
		double dE=a_dPiccX-m_dCurrPosX;
		double dN=a_dPiccY-m_dCurrPosY;
		double dU=a_dPiccZ-m_dCurrPosZ;
		
		double dXs=dE;
		double dYs=dN;
		// The up offset is multiplied by -dDistDir, so with -1 (non-Getac) it stays up and with 1
		// it is flipped.
		double dZs=-a_dDistDir*dU;
		
		float vRotMatrix[]=m_rSensorManager.getRotationMatrix();
		// Reads the row-major 3x3 matrix by columns, i.e. applies its transpose to the
		// east/north/up offset.
		double dR1=vRotMatrix[0];
		double dR2=vRotMatrix[3];
		double dR3=vRotMatrix[6];
		double dR4=vRotMatrix[1];
		double dR5=vRotMatrix[4];
		double dR6=vRotMatrix[7];
		double dR7=vRotMatrix[2];
		double dR8=vRotMatrix[5];
		double dR9=vRotMatrix[8];
		
		// Depth along the third matrix column, signed by dDistDir so that a positive value means
		// in front for either axis mapping.
		double dDist=a_dDistDir*(dXs*dR7+dYs*dR8+dZs*dR9);
		double dDistX,dDistY;
		double dPlateX,dPlateY;
		double dPitch;
		double dTheoricalWidth;
		double dTheoricalHeight;
		
		boolean bBehind,bCalculated;
		
		// Exactly zero depth would divide by zero, so the pixel falls back to the view centre.
		if(NativeLibGdk0lang.ML_GTZERO(dDist) || NativeLibGdk0lang.ML_LTZERO(dDist))
		{
			dDistX=(dXs*dR1)+(dYs*dR2)+(dZs*dR3);
			dDistY=(dXs*dR4)+(dYs*dR5)+(dZs*dR6);
			dPitch=m_rSensorManager.getPitch(m_iRotation);
			// Radar forward distance combines screen-vertical and depth by the pitch; with pitch 0
			// it is dDistY alone.
			m_dRadarDistY=Math.cos(dPitch)*dDistY+Math.sin(dPitch)*dDist;
			m_dRadarDistX=dDistX;
			
			// Pinhole projection: the plate offset is focal length times lateral offset over
			// depth, e.g. focal 4, lateral 2 and depth 10 give 0.8.
			dPlateX=m_rCameraManager.getFocalLength()*dDistX/dDist;
			dPlateY=m_rCameraManager.getFocalLength()*dDistY/dDist;
			dTheoricalWidth=m_rCameraManager.getTheoricalWidth();
			dTheoricalHeight=m_rCameraManager.getTheoricalHeight();
			
			// Centre-origin mapping; Y is negated because screen rows grow downward. A plate X of
			// a quarter of the theoretical width on a 1000 px view gives 250 + 500 = 750.
			m_iCalcPixelX=(int)(dPlateX/dTheoricalWidth*m_iViewWidth+m_iViewWidth/2.0);
			m_iCalcPixelY=(int)(-dPlateY/dTheoricalHeight*m_iViewHeight+m_iViewHeight/2.0);
		}
		else
		{
			m_iCalcPixelX=(int)(m_iViewWidth/2.0);
			m_iCalcPixelY=(int)(m_iViewHeight/2.0);
		}
		
		// Zero depth counts as behind.
		bBehind=NativeLibGdk0lang.ML_GTZERO(dDist)? false: true;
		
		// A point is drawn only when it is in front and its pixel lies in [0,width) by [0,height).
		bCalculated=!bBehind && m_iCalcPixelX>=0 && m_iCalcPixelX<m_iViewWidth && m_iCalcPixelY>=0 && m_iCalcPixelY<m_iViewHeight;
		if(!bCalculated)
		{
			// Calcolo direzione per far ruotare la freccia
			m_dArrowAngle=-LimiteAng0_360(calcHorizAngle(m_iViewWidth/2,m_iViewHeight/2,m_iCalcPixelX,m_iCalcPixelY)-90);
			// Behind the viewer the projection comes out mirrored, so the arrow is turned round by
			// 180.
			if(bBehind)
				m_dArrowAngle+=180;
			m_dArrowAngle=LimiteAng0_360(m_dArrowAngle);
		}
		
		return bCalculated;
	}
	
	private boolean isReady()
	{
		// Camera readiness counts only when the camera is enabled; any coordinate still at the
		// missing value keeps update from drawing.
		return (!m_bCameraEnabled || m_rCameraManager.isReady()) &&
				m_vpPnts!=null && m_vpPnts.length>0 &&
				!NativeLibMercurio.isAboveLimit(m_dCurrPosX) && !NativeLibMercurio.isAboveLimit(m_dCurrPosY) && !NativeLibMercurio.isAboveLimit(m_dCurrPosZ); 
	}
	
	/**
	 * Uses X and Y only, so height differences do not count.
	 */
	private double calcPlaniDist(long a_pPiccPnt)
	{
		double dDist;
		
		dDist=NativeLibGdk0lang.Distanza2pt(
					m_dCurrPosX,m_dCurrPosY,
					NativeLibGmw2dtgn.Egn_GetCoordX(a_pPiccPnt),NativeLibGmw2dtgn.Egn_GetCoordY(a_pPiccPnt));
		
		return dDist;
	}
	
	/**
	 * Angle in degrees, 0 toward +Y and 90 toward +X. An offset of (1,1) gives 90 − 45 = 45.
	 */
	private double calcHorizAngle(double x1,double y1,double x2,double y2)
	{
		double Xx=x2-x1;
		double Yy=y2-y1;
		
		// 57.29577951308233 = gradi per radiante
		return Xx==0 ? (Yy>=0 ? 0 :180) :
								   Yy== 0 ? (Xx>=0 ? 90 :270) :
										                     LimiteAng0_360(90.0-57.29577951308233*Math.atan2(Yy,Xx));
	}
	
	/**
	 * Missing values pass through unchanged. Others are brought into [0,360), e.g. -30 gives 330
	 * and 725 gives 5.
	 */
	private double LimiteAng0_360(double Ang)
	{
		if(NativeLibMercurio.isWithinLimit(Ang))
		{
			while(Ang<0)
				Ang+=360;
			while(Ang>=360)
				Ang-=360;

			return Ang;
		}
		else
			return Ang;
	}
	
	/**
	 * Static so the handler holds no implicit reference to the manager.
	 */
	static class ArHandler extends Handler
	{
		/**
		 * Null until setTarget; the constructor sets it before any message can be posted.
		 */
		private WeakReference<ArController> m_rTarget = null;
		
		public void setTarget(WeakReference<ArController> a_rTarget) { m_rTarget = a_rTarget; }
		
		/**
		 * Clears the target whatever reference is passed in.
		 */
		public void removeTarget(WeakReference<ArController> a_rTarget) { m_rTarget = null; }
		
		@Override
		public synchronized void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// arg1 is the width and arg2 the height, as onViewSizeChanged packs them.
				case HANDLER_NOTIFY_VIEWSIZE:
				{
					m_rTarget.get().notifyViewSize(msg.arg1,msg.arg2);
					break;
				}
			}
		}
	}
}
