/*
 * Draws a square color picker: a ring painted by a sweep gradient over the hue table, around a
 * small disk filled with the selected color. onMeasure forces a square size, scaling it by the
 * application's factor in user mode. onSizeChanged derives the center and ring bounds that both
 * onDraw and onTouchEvent rely on. Dragging outside the disk picks the color at the finger's angle
 * from the same table the ring is drawn with. Pressing the disk shows a highlight ring, and the
 * color reaches the listener when the finger lifts. indicatorPaint doubles as the only store of
 * the selected color.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lannebex.mercurio.basesupport.component.DimensionUtils;

public class JColorPickerView extends View
{
	/**
	 * Set once margins (sizeApplied) or padding (borderApplied) have been scaled in onMeasure, so
	 * later measure passes do not scale them again.
	 */
	protected boolean sizeApplied = false;
	protected boolean borderApplied = false;
	/**
	 * Cached scaled sizes; MAX_VALUE forces the first user-mode measure to compute them, and -1
	 * makes onMeasure keep the incoming spec for that side.
	 */
	protected int heightPx = Integer.MAX_VALUE;
	protected int widthPx = Integer.MAX_VALUE;
	
    public interface ColorChangedListener
    {
        void onColorChanged(int newcolor);
    }

    private ColorChangedListener colorListener;
    private Paint wheelPaint;
    private Paint indicatorPaint;
    private RectF wheelBounds = null;
    /**
     * True while a touch that began inside the disk is held, and after setSelectedColor; it makes
     * onDraw add the outline ring and stops moves from changing the color.
     */
    private boolean selectionActive;
    /**
     * Whether that touch is still inside the disk; picks full or half alpha for the ring.
     */
    private boolean touchInside;
    /**
     * Radius of the center disk, set to 32 by onSizeChanged and also used as the touch hit radius.
     */
    protected int radius = 0;
    protected int centerY = 0;
    protected int centerX = 0;

    public void setOnColorChangedListener(ColorChangedListener listener)
    {
        this.colorListener = listener;
    }
	public int getSelectedColor()
	{
		// The selected color lives only in indicatorPaint, which onDraw restores after drawing its
		// translucent ring.
		return this.indicatorPaint.getColor();
	}
    public void setSelectedColor(int color)
    {
    	this.indicatorPaint.setColor(color);
    	// Marks the selection so onDraw shows the outline ring around the disk.
    	this.selectionActive = true;
    	invalidate();
    }
	

    /**
     * Stops shared by the drawn ring and interpolateColor; the first and last are equal, so the
     * ring has no seam where the angle wraps.
     */
    private final int[] hueColors = new int[]
    {
            0xFF000000, 0xFFFF0000, 0xFFFF00FF,
            0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
            0xFFFFFF00, 0xFFFFFFFF, 0xFF000000
    };

    public JColorPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The gradient is centered at the origin because onDraw translates the canvas to the view
        // center first; the hueColors field initializer has already run after super().
        SweepGradient shader = new SweepGradient(0.0f, 0.0f, hueColors, null);

        wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wheelPaint.setShader(shader);
        wheelPaint.setStyle(Paint.Style.STROKE);
        // onSizeChanged reads this width back so the ring fits inside the view.
        wheelPaint.setStrokeWidth(32);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(0xFFFFFFFF);
        // The default FILL style paints the center disk; the width of 5 only matters for the
        // outline ring drawn in onDraw.
        indicatorPaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // All drawing uses center-relative coordinates, the same offsets onTouchEvent computes.
        canvas.translate(this.centerX, this.centerY);
        if (wheelBounds != null)
            canvas.drawOval(wheelBounds, wheelPaint);

        canvas.drawCircle(0, 0, this.radius, indicatorPaint);

        if (selectionActive)
        {
        	// setAlpha below rewrites the paint color, so the full color is saved and restored;
        	// without that, getSelectedColor would return the dimmed alpha.
        	int old = indicatorPaint.getColor();
        	
            indicatorPaint.setStyle(Paint.Style.STROKE);
            
            if (touchInside)
            	indicatorPaint.setAlpha(255);
            else
            	indicatorPaint.setAlpha(128);
            
            // The ring radius is 32 + 5 = 37, so its 5 px stroke spans 34.5 to 39.5, just outside
            // the disk.
            canvas.drawCircle(0, 0, this.radius + indicatorPaint.getStrokeWidth(), indicatorPaint);

            indicatorPaint.setStyle(Paint.Style.FILL);
            indicatorPaint.setColor(old);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
		boolean overrideRequested = false;
		double density = 1.0;

		// Outside edit mode the application context must be a BaseApplication, or the cast fails.
		if (isInEditMode() == false)
		{
			overrideRequested = ((BaseApplication)this.getContext().getApplicationContext()).isUserMode();
		}
        if (overrideRequested == true)
        {
  			int measuredWidth  = MeasureSpec.getSize(widthMeasureSpec);
  			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

  			if (isInEditMode() == false)
  			{
  				density = ((BaseApplication)this.getContext().getApplicationContext()).getScaleFactor();
  			}
  			// Recomputes when the incoming size differs from the cached one; the MAX_VALUE start
  			// forces this on the first pass.
  			if (measuredWidth != this.widthPx)
  			{
  				this.widthPx = DimensionUtils.scaleMeasureSpec(this.getResources(), widthMeasureSpec, density);
  			}

  			if (measuredHeight != this.heightPx)
  			{
  				this.heightPx = DimensionUtils.scaleMeasureSpecRounded(this.getResources(), heightMeasureSpec, density);
  			}
  			

  			if (this.sizeApplied == false)
  			{
  				DimensionUtils.scaleMargins(this.getResources(), this, density);
  				this.sizeApplied = true;
  			}
  			if (this.borderApplied == false)
  			{
				DimensionUtils.scalePadding(this.getResources(), this, density);
				this.borderApplied = true;
			}
  			
			int widthSpec  = widthMeasureSpec;
			int heightSpec = heightMeasureSpec;
    			
  			if (this.widthPx != -1)
  			{
  				widthSpec = MeasureSpec.makeMeasureSpec(this.widthPx, MeasureSpec.getMode(widthMeasureSpec));
			}
  			if (this.heightPx != -1) 
  			{
  				heightSpec = MeasureSpec.makeMeasureSpec(this.heightPx, MeasureSpec.getMode(heightMeasureSpec));
			}

			// If either side kept its spec, default View measuring decides the size and the square
			// logic below is skipped.
			if ((this.widthPx == -1) || (this.heightPx == -1))
			{
				this.setMeasuredDimension(widthSpec, heightSpec);
				super.onMeasure(widthSpec, heightSpec);
				return;
			}
			
			/* Fall thru */
        }

        int minw = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        int w = 0;
        
        if (overrideRequested == true)
        {
        	w = Math.max(minw, this.widthPx);
        }
        else
        {
        	w = Math.max(minw, MeasureSpec.getSize(widthMeasureSpec));
        }

        // A square needs a height equal to the width plus vertical padding; this is the height
        // cap.
        int minh = w + getPaddingBottom() + getPaddingTop();
        int h = 0;
        
        if (overrideRequested == true)
        {
        	h = Math.min(minh, this.heightPx);
        }
        else
        {
        	h = Math.min(MeasureSpec.getSize(w), MeasureSpec.getSize(heightMeasureSpec));
        }

        // The side is the smallest of the width, the available height and minh, then used for both
        // sides. Example outside user mode, with no padding and a zero minimum: width 600 and
        // height 400 give w 600, h 400 and minh 600, so the view measures 400 by 400.
        h = Math.min(w, Math.min(h, minh));
        setMeasuredDimension(h, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        
        // Account for padding
        double density = 1.0;
		if (this.isInEditMode() == false)
		{
			density  = ((BaseApplication)this.getContext().getApplicationContext()).getScaleFactor();
		}

        // Horizontal values go through scaleInt and vertical ones through scaleValue, both with
        // the same factor.
        int padLeft   = DimensionUtils.scaleInt(this.getResources(), this.getPaddingLeft(), density);
        int padRight  = DimensionUtils.scaleInt(this.getResources(), this.getPaddingRight(), density);
        int padTop    = DimensionUtils.scaleValue(this.getResources(), this.getPaddingTop(), density);
        int padBottom = DimensionUtils.scaleValue(this.getResources(), this.getPaddingBottom(), density);

        float xpad = (float)(padLeft + padRight);
        float ypad = (float)(padTop + padBottom);
        
        float cW = DimensionUtils.scaleInt(this.getResources(), w, density);
        float cH = DimensionUtils.scaleValue(this.getResources(), h, density);
        
        float availableWidth  = cW - xpad;
        float availableHeight = cH - ypad;

        float left = ((float)padLeft);
        float top  = ((float)padTop);

        RectF availableRect = new RectF(left, top, left + availableWidth, top + availableHeight);
        
        // Both coordinates use half the width, relying on onMeasure having made the view square.
        this.centerX = (int)(left + availableRect.width() / 2.0f);
		this.centerY = (int)(top + availableRect.width() / 2.0f);
		this.radius  = 32;
		
		// Example: a half width of 200 gives a path radius of 184, so the 32 px stroke spans 168 to 200
		// and its outer edge meets the edge of the area.
		float centerRadius = (availableRect.width() / 2.0f) - (this.wheelPaint.getStrokeWidth() * 0.5f);

		this.wheelBounds = new RectF(-centerRadius, -centerRadius, centerRadius, centerRadius);
    }
	
	private static int lerp(int a, int b, float t)
	{
	    // A t of 0 returns a and a t of 1 returns b; rounding keeps each channel an integer in
	    // between.
	    return a + Math.round(t * (b - a));
	}
	
	private int interpolateColor(int[] colors, float position)
	{
	    // Clamping keeps index + 1 in range below: a position just under 1 gives index 7 of 8.
	    if (position <= 0)
	    {
	        return colors[0];
	    }

	    if (position >= 1)
	    {
	        return colors[colors.length - 1];
	    }

	    // Example: position 0.3 gives v 2.4, index 2 and unit 0.4, blending 0xFFFF00FF toward
	    // 0xFF0000FF; red becomes 255 + round(0.4 * -255) = 153, giving 0xFF9900FF.
	    float v = position * (colors.length - 1);
	    int index = (int) v;
	    float unit = v - index;

	    int a0 = Color.alpha(colors[index]);
	    int a1 = Color.alpha(colors[index + 1]);
	    int a = lerp(a0, a1, unit);

	    int r0 = Color.red(colors[index]);
	    int r1 = Color.red(colors[index + 1]);
	    int r = lerp(r0, r1, unit);

	    int g0 = Color.green(colors[index]);
	    int g1 = Color.green(colors[index + 1]);
	    int g = lerp(g0, g1, unit);

	    int b0 = Color.blue(colors[index]);
	    int b1 = Color.blue(colors[index + 1]);
	    int b = lerp(b0, b1, unit);

	    int color = Color.argb(a, r, g, b);
	    return color;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Offsets from the center computed in onSizeChanged, the same origin onDraw uses.
        float x = event.getX() - this.centerX;
        float y = event.getY() - this.centerY;
        
        boolean inCircle = Math.sqrt(x * x + y * y) <= this.radius;

        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            	
				// Records where the gesture started; until the next press, this decides whether
				// moves pick colors.
				this.selectionActive = inCircle;
				if (inCircle)
				{
					touchInside = true;
					invalidate();
					break;
				}
				// A touch on the wheel picks the color right away
                
            case MotionEvent.ACTION_MOVE:
                if (this.selectionActive)
                {
                	// During a disk selection, moves only update the highlight, redrawing when the
                	// finger crosses the disk edge.
                	if (this.touchInside != inCircle)
	                {
	                	this.touchInside = inCircle;
	                	invalidate();
	                }
                }
                else
                {
                    // With no active selection, points inside the disk also pick by angle.
                    float angle = (float)Math.atan2(y, x);
                    // need to turn angle [-PI ... PI] into unit [0....1]
                    float unit = angle / 6.283185f;
                    // With y pointing down, atan2 runs clockwise from the positive x axis, as the
                    // sweep gradient does, so the color matches the ring under the finger.
                    // Example: straight below the center gives pi/2, unit 0.25, index 2 and
                    // 0xFFFF00FF.
                    if (unit < 0)
                        unit += 1;

                    int newColor = interpolateColor(hueColors, unit);
                    indicatorPaint.setColor(newColor);
                    invalidate();
                }

                break;
                
            case MotionEvent.ACTION_UP:
            	// Reports on every release, wherever it happens, when a listener is set.
            	if (this.colorListener != null)
            		this.colorListener.onColorChanged(this.indicatorPaint.getColor());
            	invalidate();
            	break;
                
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            default:
            	break;
        }

        // Consumes every event so the view keeps receiving the rest of each gesture.
        return true;
    }
}
