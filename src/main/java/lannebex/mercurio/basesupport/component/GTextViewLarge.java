/*
 * Bold text view whose size is 25 passed through DimensionUtils.scaleDimension with the
 * application scale factor, set in raw pixels.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import lannebex.mercurio.basesupport.BaseApplication;

public class GTextViewLarge extends GTextView {

    @SuppressLint("NewApi")
    public GTextViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GTextView's constructor has already dispatched to this override; the second run sets the
        // same size and typeface.
        applyStyle();
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyStyle() {
        double scale = 1.0;
        if (!isInEditMode())
            scale = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();

        // COMPLEX_UNIT_PX applies the scaled number as pixels, with no sp conversion by the
        // platform.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 25, scale));
        setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }
}
