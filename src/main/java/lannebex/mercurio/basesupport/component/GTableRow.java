/*
 * TableRow that rescales its measurement in user mode outside the layout editor. There, the
 * incoming width and height sizes are replaced by values from DimensionUtils scaled by the
 * application factor. On its first such pass it hands its margins, then its padding, to
 * DimensionUtils once each. Cached sizes and the two stage flags persist across measure passes;
 * outside user mode the row measures as a plain TableRow.
 */
package lannebex.mercurio.basesupport.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TableRow;

import lannebex.mercurio.basesupport.BaseApplication;

public class GTableRow extends TableRow {
	protected boolean stage1Done = false,stage2Done = false;
	/**
	 * Starting at Integer.MAX_VALUE makes the first measure differ from any real spec size, so the
	 * scaled values are computed then.
	 */
	protected int cachedHeight = Integer.MAX_VALUE,
			cachedWidth = Integer.MAX_VALUE;

	@SuppressLint("NewApi")
	public GTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}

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

			// The raw spec size is compared with the stored scaled value, so recomputation is
			// skipped only when the two match.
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

			// A scaled result of -1 leaves the incoming spec as it was.
			if (cachedWidth != -1) {
				widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						cachedWidth, MeasureSpec.getMode(widthMeasureSpec));
			}

			if (cachedHeight != -1) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						cachedHeight, MeasureSpec.getMode(heightMeasureSpec));
			}

			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

			// super.onMeasure, which measures the cells, runs only when either scaled value was
			// -1; otherwise the size set above stands.
			if (cachedWidth == -1 || cachedHeight == -1) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} else {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
