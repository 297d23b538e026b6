/*
 * List header text view with a custbtn_blue25 background, white bold text, and a height from 45
 * scaled by the application factor.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

/**
 *
 * TextView per la rappresentazione di un'intestazione di una lista
 */
public class GTextViewListHeader extends GTextView {

    @SuppressLint("NewApi")
    public GTextViewListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    @SuppressLint({ "NewApi", "UseCompatLoadingForDrawables" })
    @Override
    protected void applyStyle() {
        setBackgroundColor(getResources().getColor(R.color.custbtn_blue25));
        double scale = 1.0;
        if (!isInEditMode()) {
            scale = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();
        }
        // TextView.setHeight fixes both the minimum and maximum height to this pixel value.
        setHeight(DimensionUtils.scaleDimension(getResources(), 45, scale));
        // A null typeface with BOLD gives the bold style of the default font.
        setTypeface(null, Typeface.BOLD);
        setTextColor(getResources().getColor(android.R.color.white));
    }
}
