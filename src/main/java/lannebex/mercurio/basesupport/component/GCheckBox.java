/*
 * Check box whose text size is 20 scaled by the application factor, set from initialize in the
 * constructor. In user mode its measure pass replaces the incoming width and height with scaled
 * sizes and scales margins and padding once per instance. Outside user mode, or in preview
 * rendering, the platform measurement is used as is.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.BaseApplication;

public class GCheckBox extends CheckBox



{
    protected boolean scaleApplied = false;
    protected boolean styleApplied = false;

    /**
     * MAX_VALUE lies outside every possible measure spec size, which forces the first scaled pass
     * to compute both cached values.
     */
    protected int cachedHeight = Integer.MAX_VALUE;
    protected int cachedWidth = Integer.MAX_VALUE;



    protected void initialize()
    {
        double scale = 1.0d;

        if (isInEditMode() == false)
        {
            scale = ((BaseApplication)getContext().getApplicationContext()).getScaleFactor();
        }

        // The size is given in raw pixels already scaled, so the platform's own sp conversion is
        // not applied.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 20, scale));
    }



    public GCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Edit mode and non-user mode skip scaling entirely, and super.onMeasure produces the
        // final size.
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

        // The cache holds the scaled result, so a later pass recomputes only when the incoming
        // size differs from that result.
        if (widthSpecSize != cachedWidth)
        {
            cachedWidth = DimensionUtils.scaleMeasureSpec(getResources(), widthMeasureSpec, scale);
        }

        if (heightSpecSize != cachedHeight)
        {
            cachedHeight = DimensionUtils.scaleMeasureSpecRounded(getResources(), heightMeasureSpec, scale);
        }

        // These flags keep margin and padding scaling to the first pass; onMeasure runs on every
        // layout pass and would otherwise call the scaling again.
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

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure runs only when a dimension came back as -1, and it then replaces the
        // measurement set above.
        if ((cachedWidth == -1) || (cachedHeight == -1))
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
