/*
 * Title text view on a custbtn_blue25 background with white bold text, at a size from 18 scaled by
 * the application factor. Its padding is computed with -1.0 passed in place of that factor.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

public class GTextViewTitle extends GTextView {

    @SuppressLint("NewApi")
    public GTextViewTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    @SuppressLint("NewApi")
    @Override
    protected void applyStyle() {

        // These pass -1.0 to scaleDimension instead of the application scale factor read below.
        int p8top = DimensionUtils.scaleDimension(getResources(), 5, -1.0);
        int p8bottom = DimensionUtils.scaleDimension(getResources(), 3, -1.0);

        // Left and right get the value from 5, top and bottom the value from 3. stage2Done stays
        // false, so GTextView's onMeasure later hands this padding to DimensionUtils.scalePadding
        // in user mode.
        setPadding(p8top, p8bottom, p8top, p8bottom);

        double scale = 1.0;
        if (!isInEditMode()) {
            scale = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();
        }

        setBackgroundColor(getResources().getColor(R.color.custbtn_blue25));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 18, scale));
        setTextColor(getResources().getColor(android.R.color.white));
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
