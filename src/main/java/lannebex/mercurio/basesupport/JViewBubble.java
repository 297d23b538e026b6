/*
 * Draws a level bubble. setLevel stores a GPS data handle and an X/Y offset and requests a redraw.
 * onDraw then scales the offset against an accuracy value from the native user profile into a
 * position inside the view and draws one of two bitmaps there. In rover mode the bitmap also
 * depends on native out-of-limit and recalibration checks on the GPS data. Nothing native is
 * called in the layout editor.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JViewBubble extends View {
	
	/**
	 * Same units as the profile's accuracy value.
	 */
	private double offsetX, offsetY;
	private Paint paint;
	
	private Bitmap okBitmap;
	private Bitmap outBitmap;
	
	private long gpsDataHandle;
	
	/**
	 * Half the side of the drawn square, scaled once in init.
	 */
	private int bubbleSize = 20;
	
	public JViewBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void setLevel(long gpsDataHandle, double offsetX, double offsetY) {
		this.gpsDataHandle = gpsDataHandle;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipped in the layout editor because drawing calls native libraries.
		if (!isInEditMode())
			drawBubble(canvas);
	}
	
	private void init(Context context) {
		if (!isInEditMode()) {
			paint = new Paint();
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			
			Resources res = getContext().getResources();
			okBitmap = BitmapFactory.decodeResource(res, R.drawable.lps_bolla_centrale_ok);
			outBitmap = BitmapFactory.decodeResource(res, R.drawable.lps_bolla_centrale_fuori);
			
			double sf = 1.0;
			if (!isInEditMode())
				sf = ((BaseApplication)(getContext().getApplicationContext())).getScaleFactor();
			bubbleSize = DimensionUtils.scaleInt(getResources(), bubbleSize, sf);
		}
		offsetX = offsetY = 0.0;
	}
	
	private void drawBubble(Canvas canvas) {
		// Half the view width serves as the centre on both axes and as the largest travel from it.
		int width = getWidth()/2;
		
		double accuracy = 1.7E200;
		boolean isOutOfLimit = false;
		
		long iBsp = NativeLibGmw8flce.GetUserProf();
		int iGyroType;
		
			// Rover mode reads the bubble type and value, and its bits pick which recalibration
			// check runs; without a GPS handle no check is made. Mode 1 reads only the value, and
			// other modes keep the initial accuracy.
			switch(BaseCommActivity.getUserMode()) {
				case 0: // Rover RTK
					iGyroType = NativeLibGmw2scom.UserProfile_GetRoverRTKAccBubbleType(iBsp);
					accuracy = NativeLibGmw2scom.UserProfile_GetRoverRTKAccBubbleValue(iBsp);
					
					if (gpsDataHandle != 0) {
						if (NativeLibGmw2scom.isBit1Set(iGyroType) || NativeLibGmw2scom.isBit2Set(iGyroType)) {
							isOutOfLimit = NativeLibGmw3dtsa.ISatAllGpsData_IsLevelOutOfLimit(gpsDataHandle, accuracy);
							isOutOfLimit = isOutOfLimit || NativeLibGmw3dtsa.ISatAllGpsData_IsLevelRecalibrationReqired(gpsDataHandle);
						} else if (NativeLibGmw2scom.isBit3Set(iGyroType)) {
							isOutOfLimit = NativeLibGmw3dtsa.ISatAllGpsData_IsLevelOutOfLimit(gpsDataHandle, accuracy);
							isOutOfLimit = isOutOfLimit || NativeLibGmw3dtsa.ISatAllGpsData_IsElcRecalibrationReqired(gpsDataHandle);
						}
					}
					break;
				case 1: // Topografico
					NativeLibGmw2scom.UserProfile_GetTopogAccBubbleType(iBsp);
					accuracy = NativeLibGmw2scom.UserProfile_GetTopogAccBubbleValue(iBsp);
					break;
				default:
					break;
			}
				
			    // Nothing is drawn when isAboveLimit reports the accuracy.
			    if(NativeLibMercurio.isAboveLimit(accuracy)) return;
				// The full scale is three times the accuracy. For example, accuracy 0.02 gives
				// 0.06, so offsetY 0.03 gives 0.5 and a shift of half of width; 0.06 or more pins
				// the bubble to the edge.
				double maxGyroOffset = accuracy*1.5;
			    maxGyroOffset = maxGyroOffset + maxGyroOffset;			    
			    double roverLevelOffset = Math.sqrt(offsetX*offsetX + offsetY*offsetY);
				
			    // offset[Y]L == Le Y in realtà rappresentano le X nel draw2d (orizzontale)
			    int offsetXL,offsetYL;
			    // oltre il limite massimo la bolla resta sul bordo
			    double dOffsetY = offsetY / maxGyroOffset;
				if (dOffsetY >= 1d)
			    	offsetYL = width - (bubbleSize / 2);
		    	else if (dOffsetY <= -1d)
			    	offsetYL = -width + (bubbleSize / 2);
		    	else 
			    	offsetYL = (int) (dOffsetY*width);
			    double dOffsetX = offsetX/ maxGyroOffset;
			    if (dOffsetX >= 1d)
			    	offsetXL = width - (bubbleSize / 2);
			    else if (dOffsetX <= -1d)
			    	offsetXL = - width + (bubbleSize / 2);
			    else offsetXL = (int) (dOffsetX*width);
				
			    // For example, offsets (0.01, 0.01) give a length of about 0.0141, which is below
			    // accuracy 0.02, so okBitmap is used unless a limit check failed.
			    boolean bubbleOverRed = !isOutOfLimit && roverLevelOffset < accuracy;
			    Bitmap bitmap = bubbleOverRed ? okBitmap : outBitmap;		
			    
			    // rettangolo centrato sulla posizione della bolla
			    Rect dstRect = new Rect(width-offsetYL-bubbleSize, width-offsetXL-bubbleSize, 
			    		width-offsetYL+bubbleSize, width-offsetXL+bubbleSize);
			    
			    // A null source draws the whole bitmap scaled into the square of side
			    // 2*bubbleSize.
			    canvas.drawBitmap(bitmap, null, dstRect, paint);
	}
}
