/*
 * Variant of GEditDist that overrides only the display size, returning eMusVerySmall; both
 * constructors pass straight through and the edit type stays eMuvDist.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;

public class GEditDist_XS extends GEditDist {

	public GEditDist_XS(Context context) {
		super(context);
	}
	
	public GEditDist_XS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public enumMeasUnitSize  getDisplaySize() {
		return enumMeasUnitSize.eMusVerySmall;
	}
}
