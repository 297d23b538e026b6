/*
 * Scales pixel dimensions, measure-spec sizes, margins and padding by a factor, where a factor of
 * exactly -1 means no scaling. scaleDimension first converts dp to pixels with the display
 * density. The other helpers treat their input as pixels and only multiply and round.
 */
package lannebex.mercurio.basesupport.component;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class DimensionUtils {

	/**
	 * Example: dim 30 at density 2.0 gives 60.0 px. A factor of 1.5 then gives Math.round(90.0) =
	 * 90, and a factor of -1 gives 60.
	 */
	public static int scaleDimension(Resources res, int dim, double scaleFactor)
	{
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, res.getDisplayMetrics());
        long rounded = Math.round(pixels);
		return (int) ((scaleFactor==-1 ? rounded : Math.round(pixels * scaleFactor)));
	}

	public static int scaleInt(Resources res, int dim, double scaleFactor)
	{
		// Math.round rounds half up. For example, 15 * 0.75 = 11.25 gives 11, and 10 * 1.25 = 12.5
		// gives 13.
		return (int) Math.round(scaleFactor==-1?dim:dim*scaleFactor);
	}

	public static int scaleValue(Resources res, int dim, double scaleFactor)
	{
		return (int) Math.round(scaleFactor==-1?dim:dim*scaleFactor);
	}
	
	// An AT_MOST spec is not scaled and yields -1
	public static int scaleMeasureSpecRounded(Resources res, int measureSpec, double scaleFactor) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		if (mode == View.MeasureSpec.AT_MOST)
			return -1;
		// Returns only the scaled size and drops the EXACTLY or UNSPECIFIED mode, so callers must
		// rebuild a spec if they need one.
		return scaleValue(res, size, scaleFactor);
	}
	
	public static int scaleMeasureSpec(Resources res, int measureSpec, double scaleFactor) {
		int mode = View.MeasureSpec.getMode(measureSpec);
		int size = View.MeasureSpec.getSize(measureSpec);
		if (mode == View.MeasureSpec.AT_MOST)
			return -1;
		return scaleInt(res, size, scaleFactor);
	}
	
	public static void scaleMargins(Resources res, View view, double scaleFactor) {
		ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // A view with no layout params is left untouched. Otherwise the params must be
        // MarginLayoutParams, or the cast throws ClassCastException.
        if (marginParams == null) { return; }
        int top = scaleValue(res, marginParams.topMargin, scaleFactor);
        int bottom = scaleValue(res, marginParams.bottomMargin, scaleFactor);
        int left = scaleInt(res, marginParams.leftMargin, scaleFactor);
        int right = scaleInt(res, marginParams.rightMargin, scaleFactor);
        marginParams.topMargin = top;
        marginParams.bottomMargin = bottom;
        marginParams.leftMargin = left;
        marginParams.rightMargin = right;
      	// Setting the params back makes the view lay out again with the new margins.
      	view.setLayoutParams(marginParams);
	}
	
	public static void scalePadding(Resources res, View view, double scaleFactor) {
        int top = scaleValue(res, view.getPaddingTop(), scaleFactor);
        int bottom = scaleValue(res, view.getPaddingBottom(), scaleFactor);
        int left = scaleInt(res, view.getPaddingLeft(), scaleFactor);
        int right = scaleInt(res, view.getPaddingRight(), scaleFactor);
		view.setPadding(left, top, right, bottom);
	}
}
