/*
 * Draws a square map view: a background bitmap, then a marker and a short name label for each
 * point in LibCmp's Ori array that lies within m_dMaxDist of the current GPS position. Each marker
 * is placed by its plane-coordinate offset from that position, scaled so m_dMaxDist reaches 45% of
 * the box size from the centre. onSizeChanged sets m_DrawingBounds and m_Box, and onDataChanged
 * sets the highlighted point and the radius, then redraws. drawFiducialView rebuilds m_vArPF with
 * each drawn marker's rectangle, and onTouchEvent hit-tests that list to report the touched point
 * to the listener.
 */
package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

/**
 * Rappresentazione di Punto Fiducia
 */

public class JViewMapPtFiducial extends View 
{
	/**
	 * Pairs a marker's on-screen rectangle with the native point handle it was drawn for, so a
	 * touch can be mapped back to a point.
	 */
	protected class TempPFData
	{
		public Rect m_RectPF ;
		public long m_pEgnData ;
		
		public TempPFData (Rect a_RectPF, long a_pEgnData) {
			m_RectPF = a_RectPF ;
			m_pEgnData = a_pEgnData ;
		}
	}
	/**
	 * Hit-test list, cleared and refilled on every drawFiducialView call, so touches are matched
	 * only against the markers of the most recent draw.
	 */
	private ArrayList<TempPFData> m_vArPF = new ArrayList<TempPFData> () ;
	
	public JViewMapPtFiducial (Context context) {
		super (context) ;
		init() ;
	}
	
	public JViewMapPtFiducial (Context context, AttributeSet attrs) {
		super (context, attrs) ;
		init() ;
	}
	
	/**
	 * Resets listener, selection and radius, so calling it again after setup drops the registered
	 * listener. Bitmaps are decoded only outside the layout editor, so in edit mode they stay
	 * null.
	 */
	public void init (){
		m_Listener = null ;
		// Placeholder bounds until onSizeChanged supplies the real size.
		m_DrawingBounds = new Rect(0, 0, 10, 10) ;
		m_Box = null ;
		m_pEgnSel = 0 ;
		m_dMaxDist = 0 ;
        // bitmaps are not loaded in the layout editor preview
        if ( !this.isInEditMode() ) {
			Resources l_Res = this.getContext().getResources() ;
			m_BmpVault = BitmapFactory.decodeResource(l_Res, R.drawable.lgp_pickvaultextra) ;
			m_BmpDot   = BitmapFactory.decodeResource(l_Res, R.drawable.lcb_ptfiducialdot) ;
			m_BmpDotSel= BitmapFactory.decodeResource(l_Res, R.drawable.lcb_ptfidseldot) ;
        }
        // init bitmap paint
        m_BmpPaint = new Paint() ;
        // init drawing objects
        m_BrushBlue = new Paint(Paint.ANTI_ALIAS_FLAG) ;
		m_PaintTextRed = new Paint() ; 
		m_PaintTextRed.setAntiAlias(true);
		m_PaintTextRed.setColor(Color.RED);
		m_PaintTextRed.setTextAlign(Paint.Align.LEFT);
		m_PaintTextRed.setTextSize(12);
		m_PaintTextBlk = new Paint() ; 
		m_PaintTextBlk.setAntiAlias(true);
		m_PaintTextBlk.setColor(Color.BLACK);
		m_PaintTextBlk.setTextAlign(Paint.Align.LEFT);
		m_PaintTextBlk.setTextSize(12);
	}
	
	public void setOnPntFiducSelectionChangeListener (PntFiducSelectionChangeListener l) {
		m_Listener = l ;
	}
        
    /**
     * Left empty because the view has no children to place.
     */
    @Override  
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) { }
        
    @Override  
    protected void onDraw(Canvas canvas) { 
    	super.onDraw(canvas) ;
    	
        // If we are on Android Design preview mode...
        if ( this.isInEditMode() ) {
            m_BrushBlue.setStyle(Paint.Style.FILL) ;
            m_BrushBlue.setColor(0xFF0F0F0F);
            canvas.drawRect(m_DrawingBounds, m_BrushBlue) ;
            return ;
        } // end if
    	
    	drawFiducialView(canvas) ;
    } // end onDraw

    @Override  
    protected int getSuggestedMinimumWidth() {  
    	return 0 ;
    } 

    @Override  
    protected int getSuggestedMinimumHeight() {  
    	return 0 ;
    } 
	
    /**
     * Forces a square. Width is the offered width (at least the padding), height is capped at that
     * width plus vertical padding, and both become the smaller of the two. Example with no
     * padding, width spec 400 and height spec 600: w=400, minh=400, h=400, so the view is 400x400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
    	int w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));

    	int minh = getPaddingBottom() + w + getPaddingTop();
    	int h = Math.min(MeasureSpec.getSize(heightMeasureSpec), minh);

		int equalsize = Math.min(w, h) ;
		
		setMeasuredDimension (equalsize, equalsize) ;
    }        
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	
	    // Account for padding    
	    int xpad = (getPaddingLeft() + getPaddingRight());  
	    int ypad = (getPaddingTop() + getPaddingBottom());
	  
	    int ww = w - xpad;
	    int hh = h - ypad;

	    // Padded content area; the background bitmap is stretched into it and the marker frame is
	    // derived from it.
	    m_DrawingBounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft()+ww, getPaddingTop()+hh) ;
	    calcVaultBox (m_DrawingBounds) ;
	}
	
	/**
	 * The box matches a_rRect, the area where the map bitmap is drawn, so it follows the view size.
	 */
	protected void calcVaultBox (Rect a_rRect)
	{
		// The result covers the same area as a_rRect; the following assignments set the same edges
		// again.
		m_Box = new Rect (a_rRect) ;
		m_Box.top = a_rRect.top ;
		m_Box.left = a_rRect.left ;
		
		m_Box.bottom = m_Box.top + a_rRect.height() ;
		m_Box.right  = m_Box.left + a_rRect.width() ;
	}
	
	/**
	 * Stores the point handle to highlight and the display radius, in the same units Distanza2pt
	 * returns, then requests a redraw.
	 */
	public void onDataChanged (long a_pEgnSel, double a_dMaxDist)
	{
		m_pEgnSel = a_pEgnSel ;
		m_dMaxDist = a_dMaxDist ;
		invalidate() ;
	}
	
	/**
	 * Fills a_dCoordAtt with the current GPS position converted to plane coordinates. It returns
	 * true only when both native handles exist, the protocol is valid, the last fix has a valid
	 * coordinate, and the current group's converter is ready and succeeds; on false callers ignore
	 * the array.
	 */
	private boolean getCoordAtt (double [] a_dCoordAtt)
	{
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp() ;
		long l_pStrumGps = NativeLibGmw8flce.GetStrumentiGps() ;
		boolean l_bSuccess = false ;
		// Replaced only by a valid fix; conversion is attempted only if isWithinLimit accepts both
		// values.
		double l_dLat = 1.7E200 ;
		double l_dLon = 1.7E200 ;
		
		if ( l_pLibCmp != 0 && l_pStrumGps != 0 ) {
			if ( NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(l_pStrumGps) ) {
				// The native buffer is created and deleted around the read, so it is released
				// whether or not the coordinate turns out valid.
				long l_pSatAllGpsData = NativeLibGmw3dtsa.ISatAllGpsData_New();
				NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived (l_pStrumGps, l_pSatAllGpsData) ;
				if ( NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(l_pSatAllGpsData) ) {
					l_dLat = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis (l_pSatAllGpsData) ;
					l_dLon = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis (l_pSatAllGpsData) ;
				}	// ISatAllGpsData_IsValidCoord
				NativeLibGmw3dtsa.ISatAllGpsData_Delete(l_pSatAllGpsData);
			}	// CEStrumentiGps_IsProtocolValid
			
			if ( NativeLibMercurio.isWithinLimit(l_dLat) && NativeLibMercurio.isWithinLimit(l_dLon) ) {
				long l_pLibGps = NativeLibGmw8flce.GetLibGps() ;
				long l_pCurrGrp = NativeLibGmw3dtgp.LibGps_GetCurrGrp(l_pLibGps) ;
				if ( l_pCurrGrp != 0 ) {
					long l_pConvCoord = NativeLibGmw3dtgp.GrpGps_GetConvCoord(l_pCurrGrp) ;
					if ( l_pConvCoord != 0 && NativeLibGmw2cogr.ConvCoord_IsConvCoordReady(l_pConvCoord) ) {
						l_bSuccess = NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt (l_pConvCoord, l_dLat, l_dLon, 
								0.0, 0.0, a_dCoordAtt, true) ;
					}	// ConvCoordOn
				}	// CurrGrp
			}	// isWithinLimit
		}	// LibCmp		
		return l_bSuccess ;
	}
	
	/**
	 * disegno view
	 * 
	 * @param canvas
	 */
	
	public void drawFiducialView (Canvas canvas) 
	{
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp() ;
		
		// Receives x, y and a third value from getCoordAtt; only x and y are used.
		double [] l_vCoord = new double [3] ;
		Rect l_BmpRect = new Rect (0, 0, m_BmpVault.getWidth(), m_BmpVault.getHeight()) ;
		
		// draw BMP
		canvas.drawBitmap (m_BmpVault, l_BmpRect, m_DrawingBounds, m_BmpPaint) ;

		// recupero coordinate attuali
		m_vArPF.clear(); 
		if ( getCoordAtt(l_vCoord) ) {
			double l_dCoordAttX = l_vCoord[0];
			double l_dCoordAttY = l_vCoord[1];
			int l_nNoPnts = NativeLibGmw3dtlc.LibCmp_GetOriArSize (l_pLibCmp) ;
			for ( int l_nOri = 0; l_nOri < l_nNoPnts; l_nOri++ ) {
				long l_pOri = NativeLibGmw3dtlc.LibCmp_GetOriAt (l_pLibCmp, l_nOri) ;
				double l_dCoorddOriX = NativeLibGmw2dtgn.Egn_GetCoordX (l_pOri) ;
				double l_dCoorddOriY = NativeLibGmw2dtgn.Egn_GetCoordY (l_pOri) ;
				
				// controllo se è dentro a distanza massima
				if (NativeLibGdk0lang.Distanza2pt(l_dCoorddOriX, l_dCoorddOriY, l_dCoordAttX, l_dCoordAttY) 
						<= m_dMaxDist) {
					PointF l_PtCenter = new PointF (m_Box.exactCenterX(), m_Box.exactCenterY()) ;
					// Integer arithmetic: a 300-pixel box gives 270, so the half-size l_PtW is
					// 135.
					PointF l_PtSize90 = new PointF (m_Box.width() * 90 / 100, m_Box.height() * 90 / 100) ;
					PointF l_PtW = new PointF (l_PtSize90.x/2, l_PtSize90.y/2) ;
					double l_dDx = l_dCoorddOriX - l_dCoordAttX ;
					double l_dDy = l_dCoorddOriY - l_dCoordAttY ;
					Point l_PtP = new Point () ;
					// A point at m_dMaxDist lands 45% of the box away from the centre; y is
					// subtracted because screen y grows downward. Example: box 300x300 at 0,0,
					// m_dMaxDist 50, dDx 25 and dDy -10 give x = 150+135*25/50 = 217 and y =
					// 150+27 = 177.
					l_PtP.x = (int) (l_PtCenter.x + l_PtW.x * l_dDx / m_dMaxDist) ;
					l_PtP.y = (int) (l_PtCenter.y - l_PtW.y * l_dDy / m_dMaxDist) ;
					int l_nDelta = 12;
					// 24-pixel square centred on the point, into which the dot bitmap's
					// DOT_DIMENSION region is scaled.
					Rect l_rectTR = new Rect (l_PtP.x - l_nDelta, l_PtP.y - l_nDelta, l_PtP.x + l_nDelta, l_PtP.y + l_nDelta) ;
					
					// point identifier
					Bitmap l_pCurrDot;
					// Handles are compared as raw values, so the highlight appears only if
					// onDataChanged received the same value LibCmp_GetOriAt returns.
					if ( l_pOri == m_pEgnSel ) {
						l_pCurrDot = m_BmpDotSel;
					}
					else {
						l_pCurrDot = m_BmpDot;
					}
					// label text paint
					Paint paint = (l_pOri == m_pEgnSel) ? m_PaintTextRed : m_PaintTextBlk;
					Rect l_SatRect = new Rect (0, 0, DOT_DIMENSION, DOT_DIMENSION) ;
					// draw it and save coordinates
					canvas.drawBitmap (l_pCurrDot, l_SatRect, l_rectTR, m_BmpPaint) ;
					// Copied because l_rectTR is reused below to position the label.
					m_vArPF.add(new TempPFData(new Rect(l_rectTR), l_pOri)) ;
	
					// add text label
					l_rectTR.left = l_PtP.x + l_nDelta ;
					l_rectTR.right= l_PtP.x + l_nDelta + 100 ;
					String l_sNome = NativeLibGmw2dtgn.Ori_GetNome(l_pOri) ;
					// Only the part before the first '/' is shown, so "P12/a" is labelled "P12".
					int l_nPos = l_sNome.indexOf('/') ;
					if ( l_nPos != -1 ) {
						l_sNome = l_sNome.substring(0, l_nPos) ;
					}
					// Text starts just right of the marker, with its baseline at the marker's
					// vertical centre.
					canvas.drawText(l_sNome, l_rectTR.left, (l_rectTR.top + l_rectTR.bottom)/2, paint) ;
				}
				// passo al successivo
			}	// for		
		}	// getCoordAtt
	} 
	
	/**
	 * Reports the first marker in drawing order that contains the touch. The highlight changes
	 * only when onDataChanged is called. Every event action is tested, so each event of a gesture
	 * that falls on a marker notifies, and the return value comes from View's default handling.
	 */
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		// notify the first point whose marker contains the touch position
		for ( int i = 0; i < m_vArPF.size(); i++ ) {
			if ( m_vArPF.get(i).m_RectPF.contains((int) event.getX(), (int) event.getY()) ) {
				long l_pEgnSel = m_vArPF.get(i).m_pEgnData ;
				if ( m_Listener != null ) {
					m_Listener.onFiducialPointNewSelection(this, l_pEgnSel) ;
				}
				invalidate() ;
				break ;
			}
		}	// for
		return super.onTouchEvent(event) ;
	}
	
	/**************************************** NESTED CLASSES **********************************************/
	/* 
	 * definizioni e classi di supporto
	 */
	
	public interface PntFiducSelectionChangeListener 
	{
		/**
		 * Receives this view and the native handle of the touched point.
		 */
		void onFiducialPointNewSelection (View a_pView, long a_pOri) ;
	} ;
	
	/**************************************** MEMBER VARIABLES **********************************************/
	/* 
	 * comportamento
	 */
	
	private PntFiducSelectionChangeListener m_Listener ;
	
    private Rect m_DrawingBounds ;  // field to store drawing bounds for various prim
    /**
     * Frame for placing markers, set by calcVaultBox to the drawing bounds.
     */
    private Rect m_Box ;
    
    /**
     * Handle of the point to highlight; 0 until onDataChanged sets one.
     */
    private long m_pEgnSel ;
    /**
     * Display radius: only points within it are drawn, and it maps to 45% of the box size.
     */
    private double m_dMaxDist ;

    /**************************************** DRAWING TOOLS *************************************************/
    /* 
     * dichiarazione oggetti grafici usati in tutta la classe
     */
    
	private final static int VAULT_DIMENSION = 314 ;
	/**
	 * Side of the source region copied from the dot bitmaps.
	 */
	private final static int DOT_DIMENSION = 24;
	
    private Paint m_BrushBlue ;
    private Paint m_PaintTextRed ;
    private Paint m_PaintTextBlk ;
    private Bitmap m_BmpVault ;
    private Bitmap m_BmpDot ;
    private Bitmap m_BmpDotSel ;
    private Paint m_BmpPaint ;
    
} // end JViewMapPtFiducial
