/*
 * Shared text-size constants in dp, and a helper that turns dp into whole pixels for the current
 * screen density.
 */
package lannebex.mercurio.basesupport.component;

import android.content.res.Resources;
import android.util.TypedValue;

public class JComponentManager
{
	public static final int TITLE_SIZE 		= 18;
	public static final int TEXT_MEDIUM_SIZE 	= 20;
	
	public static int getPixelFromDp(Resources a_rResources, int a_iDp)
	{
		float dPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, a_iDp, a_rResources.getDisplayMetrics());
		
		// Rounds half up, for example 5 dp at density 1.5 gives 7.5, which becomes 8 px, and 30 dp
		// at density 2.0 gives 60 px.
		int iPixel = Math.round(dPixel);
		
		return iPixel;
	}
}
