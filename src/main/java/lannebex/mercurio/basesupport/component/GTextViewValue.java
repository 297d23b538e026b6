/*
 * Value text view in the bold default typeface, at a pixel size from 22 scaled by the application
 * scale factor.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import lannebex.mercurio.basesupport.BaseApplication;

public class GTextViewValue extends GTextView {

    @SuppressLint("NewApi")
    public GTextViewValue(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GTextView's constructor has already run this override once; repeating it sets the same
        // values.
        applyStyle();
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyStyle() {
        double scale = 1.0;
        if (!isInEditMode())
            scale = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();

        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 22, scale));
        setTypeface(Typeface.DEFAULT_BOLD);
    }

}
