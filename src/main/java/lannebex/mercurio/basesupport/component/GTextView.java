/*
 * Base TextView for the styled text subclasses, which override the empty applyStyle run from both
 * constructors. In user mode outside the layout editor, onMeasure replaces the spec sizes with
 * scaled values from DimensionUtils and caches them across passes. On the first pass it also hands
 * margins and padding to DimensionUtils once each. A subclass can set stage2Done beforehand to
 * keep its padding out of that step.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BaseApplication;

public class GTextView extends TextView {
	protected boolean stage1Done = false,stage2Done = false;
	protected int cachedHeight = Integer.MAX_VALUE,
			cachedWidth = Integer.MAX_VALUE;

	@SuppressWarnings("unused")
	public GTextView(Context context) {
		super(context);
		applyStyle();
	}

	@SuppressWarnings("unused")
	public GTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

	/**
	 * Empty here; subclasses set text size, colours and padding in their overrides.
	 */
	protected void applyStyle() {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!isInEditMode() && ((BaseApplication) getContext().getApplicationContext()).isUserMode()) {
			final int targetWidth = View.MeasureSpec.getSize(widthMeasureSpec);
			final int targetHeight = View.MeasureSpec
					.getSize(heightMeasureSpec);

			double scale = 1.0;
			if (!isInEditMode()) {
				scale = ((BaseApplication) getContext().getApplicationContext())
						.getScaleFactor();
			}

			// A first pass always computes, since cachedWidth starts at Integer.MAX_VALUE; later
			// passes recompute only when the spec size differs from the stored scaled width.
			if (targetWidth != cachedWidth) {
				cachedWidth = DimensionUtils.scaleMeasureSpec(getResources(),
						widthMeasureSpec, scale);
			}

			if (targetHeight != cachedHeight) {
				cachedHeight = DimensionUtils.scaleMeasureSpecRounded(
						getResources(), heightMeasureSpec, scale);
			}

			if (!stage1Done) {
				DimensionUtils.scaleMargins(getResources(), this, scale);
				stage1Done = true;
			}

			if (!stage2Done) {
				DimensionUtils.scalePadding(getResources(), this, scale);
				stage2Done = true;
			}

			if (cachedWidth != -1) {
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						cachedWidth, MeasureSpec.getMode(widthMeasureSpec));
			}

			if (cachedHeight != -1) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						cachedHeight, MeasureSpec.getMode(heightMeasureSpec));
			}

			// The measured size comes from the rewritten specs; super.onMeasure, which measures
			// the text, follows only when a scaled value came back as -1.
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

			if (cachedWidth == -1 || cachedHeight == -1) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			// Outside user mode the raw specs go straight to TextView's measuring.
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
