package lannebex.mercurio.libcommonbase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk3geom;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Utility view class. Draws the points A, B, C, the segments between them and
 * the intersection of line BC with the horizontal line through A
 */
@SuppressWarnings("javadoc")
public class JViewPickPolylineGraph extends View {
	/**
	 * Sentinel for an unset coordinate, aspect or distance. Points are only drawn when
	 * isWithinLimit accepts both of their coordinates.
	 */
	private final static double UNSET_COORD = 1.7E200;
	private final static int CROSS_HAIR_SIZE = 10;	// half of the quadrant's size
	private final static int DOT_RADIUS = 8;
	
	private long pointA;				// first vertex
	private long pointB;				// second vertex
	private long pointC;				// third vertex
	private long intersectPoint;		// intersection between line BC and the base line
	private long pendLine;				// line BC
	private long baseLine;				// horizontal line through A
	private Paint paint;				// reusable painter
	private double distUnghia;			// signed distance between A and intersectpoint
	private long region;				// region of the coordinates to be drawn
	private double aspect;				// aspect of the drawing area
	private int currPend;				// currently selected pendicular (0 for C = yA + dxLimSin, 1 for C = yA - dyLimSin)
	
	public JViewPickPolylineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Sets the points A, B and C and computes the intersection of line BC with
	 * the horizontal line through A
	 * @param x0,y0 not used
	 * @param xA,yA coordinates of point A
	 * @param dxLim,dylim offset of point B from A
	 * @param dxLimSin added to yA to get the Y of point C
	 * @param dyLimSin subtracted from yA to get the Y of point C
	 * @param pendribile wanted pendicular (0 = yA + dxLimSin, 1 = yA - dyLimSin, 2 = chosen from the intersection)
	 */
	public void setPoints(double x0, double y0, double xA, double yA,
				double dxLim, double dylim, double dxLimSin, double dyLimSin,
				int pendribile) {
///////////////////////////////////////////////////////////////////////////////////////////
// first compute A, B and C
		NativeLibGdk3geom.Pnt3D_SetX(pointA, xA);
		// Point C always takes A's X, so segment AC is vertical and the base line through A is
		// horizontal.
		NativeLibGdk3geom.Pnt3D_SetY(pointA, yA);
		
		NativeLibGdk3geom.Pnt3D_SetX(pointB, xA + dxLim);
		NativeLibGdk3geom.Pnt3D_SetY(pointB, yA + dylim);

		NativeLibGdk3geom.Pnt3D_SetX(pointC, xA);
		// With any pendribile other than 0, 1 or 2, C keeps its previous Y and currPend is not
		// changed.
		if (pendribile==0) {
			NativeLibGdk3geom.Pnt3D_SetY(pointC, yA + dxLimSin);
			currPend=0;
		}
		else if (pendribile==1) {
			NativeLibGdk3geom.Pnt3D_SetY(pointC, yA - dyLimSin);
			currPend=1;
		}
		else if (pendribile==2) {
//1.	set a provisional Y for C
			NativeLibGdk3geom.Pnt3D_SetY(pointC, yA + dxLimSin);
//2.	build lines pendicolare and base and check if they intersect - if not
//		invert pendibility
			NativeLibGdk3geom.Line2D_SetPnt(pendLine, pointB, pointC);
			NativeLibGdk3geom.Line2D_SetCoord(baseLine, xA, yA, xA + dxLim, yA);
			
			// Trial intersection with the provisional C. The returned point is freed at once,
			// since only its coordinates decide which Y for C to keep.
			long pIntersect=NativeLibGdk3geom.Line2D_Intersect(pendLine, baseLine);
			double x=NativeLibGdk3geom.Pnt3D_GetX(pIntersect);
			double y=NativeLibGdk3geom.Pnt3D_GetY(pIntersect);
			NativeLibGdk3geom.Pnt2D_Delete(pIntersect);
			// If either coordinate of the trial intersection is not accepted, C is moved below A
			// (yA - dyLimSin).
			if (!NativeLibMercurio.isAboveLimit(x) && !NativeLibMercurio.isAboveLimit(y)) {
				currPend=0;
			}				
			else {
				NativeLibGdk3geom.Pnt3D_SetY(pointC, yA - dyLimSin);
				currPend=1;
			}
		}
///////////////////////////////////////////////////////////////////////////////////////////
// then build lines and compute the intersectpoint used to calculate the distance from A
		NativeLibGdk3geom.Line2D_SetPnt(pendLine, pointB, pointC);		// BC
		NativeLibGdk3geom.Line2D_SetCoord(baseLine, xA, yA, xA + dxLim, yA);		// horizontal line through A

		// Frees the intersection from the previous call before the handle is replaced. On the
		// first call it is still 0 from init().
		NativeLibGdk3geom.Pnt2D_Delete(intersectPoint);
		intersectPoint=NativeLibGdk3geom.Line2D_Intersect(pendLine, baseLine);
		double x=NativeLibGdk3geom.Pnt3D_GetX(intersectPoint);
		double y=NativeLibGdk3geom.Pnt3D_GetY(intersectPoint);

		// When the intersection is not usable, distUnghia is set to UNSET_COORD so getDistUnghia
		// callers can tell.
		if (NativeLibMercurio.isWithinLimit(x) && NativeLibMercurio.isWithinLimit(y)) {
			// Example: A=(10,5) and intersection (7,5) give hypot(3,0)=3, which becomes -3 below
			// because xA > x.
			distUnghia=Math.hypot(xA-x, yA-y);
			if (xA>x)
				distUnghia=-distUnghia;		// if A is placed after intersectpoint the computed distance is < 0
		}				
		else
			distUnghia=UNSET_COORD;
///////////////////////////////////////////////////////////////////////////////////////////
// finally force a complete graphic refresh
		invalidate();
	}	
	
	/**
	 * Init the object handles. For a view to initialize this method has to be 
	 * invoked from within its constructor
	 */
	private void init() {
		// The layout editor gets no native handles. onDraw also checks edit mode, so drawScene
		// never runs without them.
		if (isInEditMode())
			return;

		distUnghia=UNSET_COORD;
		pointA=NativeLibGdk3geom.Pnt2D_New();
		pointB=NativeLibGdk3geom.Pnt2D_New();
		pointC=NativeLibGdk3geom.Pnt2D_New();
		// Stays 0 until the first setPoints. drawScene tests for 0 before reading it.
		intersectPoint=0;

		pendLine=NativeLibGdk3geom.Line2D_New();
		baseLine=NativeLibGdk3geom.Line2D_New();
		
		NativeLibGdk3geom.Pnt3D_SetX(pointA, UNSET_COORD);
		NativeLibGdk3geom.Pnt3D_SetY(pointA, UNSET_COORD);
		NativeLibGdk3geom.Pnt3D_SetX(pointB, UNSET_COORD);
		NativeLibGdk3geom.Pnt3D_SetY(pointB, UNSET_COORD);
		NativeLibGdk3geom.Pnt3D_SetX(pointC, UNSET_COORD);
		NativeLibGdk3geom.Pnt3D_SetY(pointC, UNSET_COORD);

		NativeLibGdk3geom.Line2D_SetCoord(pendLine, UNSET_COORD, UNSET_COORD, UNSET_COORD, UNSET_COORD);
		NativeLibGdk3geom.Line2D_SetCoord(baseLine, UNSET_COORD, UNSET_COORD, UNSET_COORD, UNSET_COORD);
		
		aspect=UNSET_COORD;
		// The region is only allocated in drawScene, which deletes and recreates it.
		region=0;
			
		paint=new Paint();
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		
		currPend=0;
	}

	/**
	 * checks if this view's state allows a correct draw
	 * @return true if the view can be drawn
	 */
	public boolean isValid() {
		// Side effect: updateRegion rebuilds the region from the current points.
		return updateRegion() && NativeLibGdk3geom.Rect2D_ValidRegion(region);
	}
	
	/**
	 * draws the points and the segments between them
	 * @param canvas canvas to draw onto
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		if (isInEditMode())	
			canvas.drawColor(Color.WHITE);
		else
			drawScene(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	/**
	 * function that does the main drawing job:
	 * <ul>
	 * 	<li><i>step 0</i>: check if the window region has to be updated; if the updated region
	 * is not valid the flow is interrupted</li>
	 * 	<li><i>step 1</i>: define a viewport to be used for mapping coordinates (the view wouldn't know
	 * anything about geographic scale)</li>
	 * 	<li><i>step 2</i>: draw segments and points only if their coordinates are set</li> 
	 * </ul>
	 * Once done, destroy the viewport
	 * @param canvas
	 */
	protected void drawScene(Canvas canvas) {
		updateAspect();
		canvas.drawColor(Color.WHITE);

		// The region is rebuilt when it is still unset or |distUnghia| >= 0.2. An unset distance
		// (UNSET_COORD) always qualifies. Otherwise the previous region is reused.
		if (region==0 || Math.abs(distUnghia)>=.2) {
			NativeLibGdk3geom.Rect2D_Delete(region);
			region=NativeLibGdk3geom.Rect2D_New();
			if (!isValid())
				return;
		}				
	
		long viewport=NativeLibGdk3geom.WndVpt_New();
		// Leaves a 20 px border on every side, hence the 40 px taken off width and height.
		NativeLibGdk3geom.WndVpt_ResizeViewport(viewport, 20, 20, getWidth()-40, getHeight()-40);
		NativeLibGdk3geom.WndVpt_SetWindowRectFromRect(viewport, region);
		
		double x1=NativeLibGdk3geom.Pnt3D_GetX(pointA);
		double y1=NativeLibGdk3geom.Pnt3D_GetY(pointA);
		boolean LowerLimitAVerified= NativeLibMercurio.isWithinLimit(x1) && NativeLibMercurio.isWithinLimit(y1);

		double x2=NativeLibGdk3geom.Pnt3D_GetX(pointB);
		double y2=NativeLibGdk3geom.Pnt3D_GetY(pointB);
		boolean LowerLimitBVerified= NativeLibMercurio.isWithinLimit(x2) && NativeLibMercurio.isWithinLimit(y2);

		double x3=NativeLibGdk3geom.Pnt3D_GetX(pointC);
		double y3=NativeLibGdk3geom.Pnt3D_GetY(pointC);
		boolean LowerLimitCVerified= NativeLibMercurio.isWithinLimit(x3) && NativeLibMercurio.isWithinLimit(y3);

		boolean LowerLimitNVerified=false;
		// intersectPoint is 0 before the first setPoints, so it cannot be queried until then.
		if (intersectPoint!=0) {
			double x4=NativeLibGdk3geom.Pnt3D_GetX(intersectPoint);
			double y4=NativeLibGdk3geom.Pnt3D_GetY(intersectPoint);
			LowerLimitNVerified=NativeLibMercurio.isWithinLimit(x4) && NativeLibMercurio.isWithinLimit(y4);
		}

		// Segments are drawn before the markers so the cross and dots stay on top.
		if (LowerLimitBVerified && LowerLimitCVerified)
			drawSegment(canvas, viewport, pointB, pointC, Color.BLACK);
		if (LowerLimitNVerified && LowerLimitAVerified)
			drawSegment(canvas, viewport, pointA, intersectPoint, Color.LTGRAY); // base to intersect
		if (LowerLimitAVerified && LowerLimitCVerified)
			drawSegment(canvas, viewport, pointA, pointC, Color.LTGRAY); // base to cima

		if (LowerLimitAVerified) {
			drawCross(canvas, viewport, pointA, Color.RED);	
		}
		if (LowerLimitBVerified) {
			// The radius argument is ignored; every dot uses DOT_RADIUS.
			drawDot(canvas, viewport, pointB, 10, Color.BLACK);
		}
		if (LowerLimitCVerified) {
			drawDot(canvas, viewport, pointC, 10, Color.BLUE);
		}
		if (LowerLimitNVerified) {
			drawDot(canvas, viewport, intersectPoint, 10, Color.BLUE);
		}
		
		// The viewport is created on every draw and freed here. The early return comes before it
		// is allocated, so nothing is left behind.
		NativeLibGdk3geom.WndVpt_Delete(viewport);
	}

	/**
	 * draws a square with a cross, sized by the CROSS_HAIR_SIZE constant
	 * @param canvas canvas to draw into
	 * @param viewport the used viewport
	 * @param point the point to draw onto
	 * @param color the color to draw the point with
	 */
	void drawCross(Canvas canvas, long viewport, long point, int color) {
		double x=NativeLibGdk3geom.Pnt3D_GetX(point);
		double y=NativeLibGdk3geom.Pnt3D_GetY(point);
		int u=NativeLibGdk3geom.WndVpt_GetViewXInt(viewport, x);
		int v=NativeLibGdk3geom.WndVpt_GetViewYInt(viewport, y);
		
		// Draws a square 20 px on a side (2*CROSS_HAIR_SIZE) and cross arms reaching 20 px from
		// the centre in each direction. The stroke width 3 stays in the shared paint.
		Path path=new Path();				
		paint.setColor(color);
		paint.setStrokeWidth(3);
		paint.setStyle(Paint.Style.STROKE);
		path.moveTo(u-CROSS_HAIR_SIZE, v-CROSS_HAIR_SIZE);
		path.lineTo(u+CROSS_HAIR_SIZE, v-CROSS_HAIR_SIZE);
		path.lineTo(u+CROSS_HAIR_SIZE, v+CROSS_HAIR_SIZE);				
		path.lineTo(u-CROSS_HAIR_SIZE, v+CROSS_HAIR_SIZE);	
		path.lineTo(u-CROSS_HAIR_SIZE, v-CROSS_HAIR_SIZE);				
		path.moveTo(u, v-CROSS_HAIR_SIZE*2);				
		path.lineTo(u, v+CROSS_HAIR_SIZE*2);			
		path.moveTo(u-CROSS_HAIR_SIZE*2, v);
		path.lineTo(u+CROSS_HAIR_SIZE*2, v);
		canvas.drawPath(path, paint);													
	}
	
	/**
	 * function to draw a colored point, only if it lies within the region
	 * @param canvas the canvas to draw into
	 * @param viewport the viewport to be used to map 3D coors to a plain canvas
	 * @param point the point to draw
	 * @param radius not used, the dot is drawn with DOT_RADIUS
	 * @param color the color used to draw the point
	 */
	private void drawDot(Canvas canvas, long viewport, long point, int radius, int color) {
		double xpt=NativeLibGdk3geom.Pnt3D_GetX(point);				
		double ypt=NativeLibGdk3geom.Pnt3D_GetY(point);				
		// Skips points outside the region, using the ML_LT/ML_GT comparisons rather than plain
		// operators.
		if (NativeLibGdk0lang.ML_LT(xpt, NativeLibGdk3geom.Rect2D_GetLLCX(region)) 
				|| NativeLibGdk0lang.ML_GT(xpt, NativeLibGdk3geom.Rect2D_GetURCX(region))		
				|| NativeLibGdk0lang.ML_LT(ypt, NativeLibGdk3geom.Rect2D_GetLLCY(region)) 
				|| NativeLibGdk0lang.ML_GT(ypt, NativeLibGdk3geom.Rect2D_GetURCY(region)))
			return;	// point outside the region -> nothing to draw
		else {					
			int xPt=NativeLibGdk3geom.WndVpt_GetViewXInt(viewport, xpt);
			int ytp=NativeLibGdk3geom.WndVpt_GetViewYInt(viewport, ypt);												
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);			
			Path path=new Path();
			path.addCircle(xPt, ytp, DOT_RADIUS, Path.Direction.CW);
			canvas.drawPath(path, paint);
		}		
	}
	
	/**
	 * draws a colored segment
	 * @param canvas the canvas to draw onto
	 * @param viewport the used viewport (mapped usually on the canvas area or window)
	 * @param point1 the first end of the segment
	 * @param point2 the second end of the segment
	 * @param color the color to draw the vector with
	 */
	private void drawSegment(Canvas canvas, long viewport, long point1, long point2, int color) {
		double x1=NativeLibGdk3geom.Pnt3D_GetX(point1);
		double y1=NativeLibGdk3geom.Pnt3D_GetY(point1);
		double x2=NativeLibGdk3geom.Pnt3D_GetX(point2);
		double y2=NativeLibGdk3geom.Pnt3D_GetY(point2);

		int u1=NativeLibGdk3geom.WndVpt_GetViewXInt(viewport, x1);
		int v1=NativeLibGdk3geom.WndVpt_GetViewYInt(viewport, y1);
		int u2=NativeLibGdk3geom.WndVpt_GetViewXInt(viewport, x2);
		int v2=NativeLibGdk3geom.WndVpt_GetViewYInt(viewport, y2);
		
		// Only the color is set here, so segments keep the stroke width left by earlier calls: 2
		// from init, 3 after a drawCross.
		paint.setColor(color);
		canvas.drawLine(u1, v1, u2, v2, paint);		
	}
	
	/**
	 * builds the needed aspect if it is still unset
	 */
	void updateAspect() {
		if (NativeLibMercurio.isAboveLimit(aspect)) {
			// Computed once. The cast avoids integer division: 800x600 gives 1.333, not 1.
			aspect=(double)getWidth()/getHeight();
		}		
	}
	
	/**
	 * updates the region to be drawn (based on the 3 points, not on the view!)
	 * the region is padded by one unit on every side
	 * @return true if the new region is valid
	 */
	boolean updateRegion() {
		// The region is reset first, so a false return leaves it initialised rather than holding
		// the old bounds.
		NativeLibGdk3geom.Rect2D_InitRegion(region);
		if (!arePointsValid())
			return false;
		
		// Min is seeded with UNSET_COORD and max with -UNSET_COORD, so the real coordinates always
		// replace the seeds.
		double xMin=Math.min(Math.min(Math.min(UNSET_COORD, NativeLibGdk3geom.Pnt3D_GetX(pointA)), NativeLibGdk3geom.Pnt3D_GetX(pointB)), NativeLibGdk3geom.Pnt3D_GetX(pointC));
		double xMax=Math.max(Math.max(Math.max(-UNSET_COORD, NativeLibGdk3geom.Pnt3D_GetX(pointA)), NativeLibGdk3geom.Pnt3D_GetX(pointB)), NativeLibGdk3geom.Pnt3D_GetX(pointC));
		double yMin=Math.min(Math.min(Math.min(UNSET_COORD, NativeLibGdk3geom.Pnt3D_GetY(pointA)), NativeLibGdk3geom.Pnt3D_GetY(pointB)), NativeLibGdk3geom.Pnt3D_GetY(pointC));
		double yMax=Math.max(Math.max(Math.max(-UNSET_COORD, NativeLibGdk3geom.Pnt3D_GetY(pointA)), NativeLibGdk3geom.Pnt3D_GetY(pointB)), NativeLibGdk3geom.Pnt3D_GetY(pointC));
		
		long pointMax=NativeLibGdk3geom.Pnt3D_New();
		NativeLibGdk3geom.Pnt3D_Set(pointMax, xMax, yMax, 0);
		long pointMin=NativeLibGdk3geom.Pnt3D_New();
		NativeLibGdk3geom.Pnt3D_Set(pointMin, xMin, yMin, 0);

		NativeLibGdk3geom.Rect2D_UpdateRegionFromPnt(region, pointMax);
		NativeLibGdk3geom.Rect2D_UpdateRegionFromPnt(region, pointMin);
		
		NativeLibGdk3geom.Pnt3D_Delete(pointMax);
		NativeLibGdk3geom.Pnt3D_Delete(pointMin);
		
		// Pads the box by one unit on each side, e.g. x 0..10 becomes -1..11. Points then stay off
		// the edge, and the box has width even when all points share an X.
		double margin=1;
		
		double xll = NativeLibGdk3geom.Rect2D_GetLLCX(region);
		double yll = NativeLibGdk3geom.Rect2D_GetLLCY(region);
		double xur = NativeLibGdk3geom.Rect2D_GetURCX(region);
		double yur = NativeLibGdk3geom.Rect2D_GetURCY(region);
	    NativeLibGdk3geom.Rect2D_SetLLCX(region, xll - margin);
	    NativeLibGdk3geom.Rect2D_SetLLCY(region, yll - margin);
	    NativeLibGdk3geom.Rect2D_SetURCX(region, xur + margin);
	    NativeLibGdk3geom.Rect2D_SetURCY(region, yur + margin);
		
	    return true;
	}

	/**
	 * points are valid unless first and/or second are unset
	 * @return true if points 1 &amp; 2 are set
	 */
	private boolean arePointsValid() {
		double x=NativeLibGdk3geom.Pnt3D_GetX(pointA);
		double y=NativeLibGdk3geom.Pnt3D_GetY(pointA);
		if (NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(y))
			return false;
		
		x=NativeLibGdk3geom.Pnt3D_GetX(pointB);
		y=NativeLibGdk3geom.Pnt3D_GetY(pointB);
		if (NativeLibMercurio.isAboveLimit(x) || NativeLibMercurio.isAboveLimit(y))
			return false;
			
		return true;
	}

	/**
	 * @return the signed distance between point A and the intersection of line BC with the base line
	 */
	public double getDistUnghia() {
		return distUnghia;
	}
	
	public int getCurrPend() {
		return currPend;
	}
	
	/**
	 * frees the native points and lines used for containing coordinates
	 */
	public void release() {
		// The handles are freed but not zeroed, so the view must not be drawn or given points
		// after release().
		NativeLibGdk3geom.Pnt2D_Delete(pointA);
		NativeLibGdk3geom.Pnt2D_Delete(pointB);
		NativeLibGdk3geom.Pnt2D_Delete(pointC);
		NativeLibGdk3geom.Pnt2D_Delete(intersectPoint);

		NativeLibGdk3geom.Line2D_Delete(pendLine);
		NativeLibGdk3geom.Line2D_Delete(baseLine);
	}
}
