/*
 * Color swatch button that draws a transparent outer rectangle, a filled inner rectangle in the
 * color given to setColor, and a black outline over it. Measurement follows the scaled path of the
 * other components, but when both scaled sizes are known it reports a square whose side is the
 * smallest candidate. onSizeChanged keeps both rectangles matched to the view size, with the inner
 * one inset by 4 pixels on each side.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import lannebex.mercurio.basesupport.BaseApplication;

public class GButtonColor extends Button



{
    protected boolean scaleApplied = false;
    protected boolean styleApplied = false;

    protected int cachedHeight = Integer.MAX_VALUE;
    protected int cachedWidth = Integer.MAX_VALUE;

    /**
     * Both start as 10 by 10 placeholders; onSizeChanged resizes them to the real view size.
     */
    protected RectF outerRect;
    protected RectF innerRect;
    protected Paint backgroundPaint;
    protected Paint fillPaint;
    protected Paint strokePaint;



    protected void initialize()
    {

    }



    /**
     * Needs the paints made in the constructor. The normal background is set to transparent, so
     * only the swatch drawn in onDraw shows.
     */
    public void setColor(int color)
    {
        setBackgroundColor(Color.TRANSPARENT);

        fillPaint.setColor(color);

        invalidate();
    }



    /**
     * Zero minimums leave the scaled spec sizes alone to decide the square side in onMeasure.
     */
    @Override
    protected int getSuggestedMinimumHeight()
    {
        return 0;
    }



    @Override
    protected int getSuggestedMinimumWidth()
    {
        return 0;
    }



    /**
     * super.onDraw is not called, so no button text is painted. The stroke is drawn after the
     * fill, so the outline sits on top of the color.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawRect(outerRect, backgroundPaint);
        canvas.drawRect(innerRect, fillPaint);
        canvas.drawRect(innerRect, strokePaint);
    }



    public GButtonColor(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        outerRect = new RectF(0.0f, 0.0f, 10.0f, 10.0f);
        innerRect = new RectF(0.0f, 0.0f, 10.0f, 10.0f);

        fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Style.FILL);
        backgroundPaint.setColor(Color.TRANSPARENT);

        strokePaint = new Paint();
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setColor(Color.BLACK);
    }



    /**
     * This empty override means the superclass layout step is not run for this view.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if ((isInEditMode() == true) || (((BaseApplication)getContext().getApplicationContext()).isUserMode() == false))
        {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        double scale = 1.0d;

        if (isInEditMode() == false)
        {
            scale = ((BaseApplication)getContext().getApplicationContext()).getScaleFactor();
        }

        if (widthSpecSize != cachedWidth)
        {
            cachedWidth = DimensionUtils.scaleMeasureSpec(getResources(), widthMeasureSpec, scale);
        }

        if (heightSpecSize != cachedHeight)
        {
            cachedHeight = DimensionUtils.scaleMeasureSpecRounded(getResources(), heightMeasureSpec, scale);
        }

        if (scaleApplied == false)
        {
            DimensionUtils.scaleMargins(getResources(), this, scale);

            scaleApplied = true;
        }

        if (styleApplied == false)
        {
            DimensionUtils.scalePadding(getResources(), this, scale);

            styleApplied = true;
        }

        // -1 leaves the dimension to the superclass measurement
        if (cachedWidth != -1)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(cachedWidth, MeasureSpec.getMode(widthMeasureSpec));
        }

        if (cachedHeight != -1)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cachedHeight, MeasureSpec.getMode(heightMeasureSpec));
        }

        if ((cachedWidth == -1) || (cachedHeight == -1))
        {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // The width is at least the horizontal padding, and the height candidate adds the
            // vertical padding to that width. Example: cachedWidth 100, cachedHeight 80 and
            // padding 8 on each side give suggestedWidth 100 and suggestedHeight 116, so the side
            // is min(100, 80, 116) = 80 and the view measures 80 by 80.
            int suggestedWidth = Math.max(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), cachedWidth);
            int suggestedHeight = suggestedWidth + getPaddingBottom() + getPaddingTop();

            int minimumDimension = Math.min(suggestedWidth, Math.min(cachedHeight, suggestedHeight));

            setMeasuredDimension(minimumDimension, minimumDimension);
        }
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        outerRect.set(0.0f, 0.0f, w, h);
        // The 4-pixel inset leaves a border of the outer background around the swatch; for a 50 by
        // 50 view the inner rectangle spans 4 to 46 on both axes.
        innerRect.set(4.0f, 4.0f, w - 4.0f, h - 4.0f);

        // Runs the initialize hook, which is empty here, after every size change.
        initialize();
    }
}
