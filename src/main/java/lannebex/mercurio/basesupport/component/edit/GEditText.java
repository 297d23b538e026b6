/*
 * Base edit text that sets a selector background and a text size of 20 scaled by the application's
 * factor. In user mode it also rescales its own measure specs, margins and padding. onMeasure
 * caches the scaled width and height in widthPx and heightPx and recomputes each only when the
 * incoming size differs from the cached one. It applies margins and padding once each, tracked by
 * scaleApplied and paddingApplied.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.component.DimensionUtils;
import lannebex.mercurio.main.R;

public class GEditText extends EditText {

	protected boolean scaleApplied = false;
	protected boolean paddingApplied = false;
	/**
	 * Both cached sizes start at Integer.MAX_VALUE, so the first measure pass sees a different
	 * size and computes the scaled value.
	 */
	protected int heightPx = Integer.MAX_VALUE;
	protected int widthPx = Integer.MAX_VALUE;
	

	public GEditText(Context context) {
		super(context);
		initialize();
	}
	
	public GEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public GEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize() {
		setBackgroundResource(R.drawable.lbs_edit_selector);
		// In the layout editor the factor falls back to 1.0 instead of asking BaseApplication.
		double factor = !isInEditMode() ? ((BaseApplication) getContext().getApplicationContext()).getScaleFactor() : 1.0;
		setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 20, factor));
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// in edit mode, or when scaling is off, measure normally
		boolean  userMode = false;
		if(!isInEditMode())
			userMode = ((BaseApplication) getContext().getApplicationContext()).isUserMode();		
		if(!userMode) { 
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width 	= MeasureSpec.getSize(widthMeasureSpec);
		int height 	= MeasureSpec.getSize(heightMeasureSpec);
		
		double factor = 1.0f;
		if (!isInEditMode())
			factor = ((BaseApplication) getContext().getApplicationContext()).getScaleFactor();

		if (width != widthPx)
			widthPx = DimensionUtils.scaleMeasureSpec(getResources(), widthMeasureSpec, factor);

		if (height != heightPx)
			heightPx = DimensionUtils.scaleMeasureSpecRounded(getResources(), heightMeasureSpec, factor);

		if (!scaleApplied) {
			DimensionUtils.scaleMargins(getResources(), this, factor);
			scaleApplied = true;
		}
		
		if (!paddingApplied) {
			// Base padding of 5 horizontally and 4 vertically is set first, using factor -1;
			// scalePadding then applies the real factor to that padding.
			int hPadding = DimensionUtils.scaleDimension(getResources(), 5, -1), 
				vPadding = DimensionUtils.scaleDimension(getResources(), 4, -1);
			setPadding(hPadding,vPadding,hPadding,vPadding);
			DimensionUtils.scalePadding(getResources(), this, factor);
			paddingApplied = true;
		}
		
		// A cached size of -1 leaves that spec as received. Only in that case does super.onMeasure
		// run; otherwise the scaled specs become the measured size directly.
		if (widthPx != -1)
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthPx,
					MeasureSpec.getMode(widthMeasureSpec));
		if (heightPx != -1)
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightPx,
					MeasureSpec.getMode(heightMeasureSpec));

		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		
		if (widthPx == -1 || heightPx == -1)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}

}
