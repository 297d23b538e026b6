/*
 * Sets a view's background through the platform call suited to the running API level, so callers
 * need not check it themselves.
 */
package lannebex.mercurio.basesupport;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewBackgroundHelper {
	public static void setBackground(View view, Drawable drawable)
	{
		// Below API 16 the older setBackgroundDrawable is used, since setBackground exists only
		// from that level.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundLegacy(view, drawable);
		}
		else {
			setBackgroundModern(view, drawable);
		}
	}
	private static void setBackgroundLegacy(View view, Drawable drawable)
	{
		view.setBackgroundDrawable(drawable);
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setBackgroundModern(View view, Drawable drawable)
	{
		view.setBackground(drawable);
	}

}
