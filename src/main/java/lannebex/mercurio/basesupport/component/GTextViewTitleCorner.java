/*
 * Corner title text view on the lbs_title_background drawable, with white bold text at a size from
 * 22. Its padding from 8 and 3 and its height from 40 are all scaled by the application factor.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

public class GTextViewTitleCorner extends GTextView {

	@SuppressLint("NewApi")
	public GTextViewTitleCorner(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	@SuppressLint({ "NewApi", "UseCompatLoadingForDrawables" })
	@Override
	protected void applyStyle() {

		double scale = 1.0;
		if (!isInEditMode()) {
			scale = ((BaseApplication) getContext().getApplicationContext())
					.getScaleFactor();
		}

		int p8top = DimensionUtils.scaleDimension(getResources(), 8, scale), p8bottom = DimensionUtils
				.scaleDimension(getResources(), 3, scale);

		// Horizontal padding gets the 8-based value and vertical padding the 3-based one.
		setPadding(p8top, p8bottom, p8top, p8bottom);

		// The padding above is already computed with the scale factor, so setting stage2Done keeps
		// GTextView's onMeasure from passing it to DimensionUtils.scalePadding.
		stage2Done = true;

		/* Cambio il drawable del background */

		setBackgroundResource(R.drawable.lbs_title_background);

		// setHeight fixes both the minimum and maximum height to this value.
		setHeight(DimensionUtils.scaleDimension(getResources(), 40, scale));

		setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils
				.scaleDimension(getResources(), 22, scale));
		setTextColor(getResources().getColor(android.R.color.white));
		setTypeface(Typeface.DEFAULT_BOLD);
	}

}
