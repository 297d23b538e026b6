/*
 * Text view whose only styling is a pixel text size from 20 scaled by the application scale
 * factor, applied from both constructors.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import lannebex.mercurio.basesupport.BaseApplication;

public class GTextViewMedium extends GTextView {

	@SuppressWarnings("unused")
	public GTextViewMedium(Context context) {
		super(context);
		applyStyle();
	}

	@SuppressLint("NewApi")
	public GTextViewMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	@SuppressLint("NewApi")
	@Override
	protected void applyStyle() {

		double scale = 1.0;
		// In the layout editor the scale stays 1.0 and no BaseApplication cast is made.
		if (!isInEditMode()) {
			scale = ((BaseApplication) getContext().getApplicationContext())
					.getScaleFactor();
		}

		setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils
				.scaleDimension(getResources(), 20, scale));
	}

}
