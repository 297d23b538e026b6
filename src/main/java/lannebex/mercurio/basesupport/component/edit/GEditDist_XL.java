/*
 * Variant of GEditDist that overrides only the display size, returning eMusVeryLarge; the edit
 * type stays eMuvDist from the parent.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;

public class GEditDist_XL extends GEditDist {

	public GEditDist_XL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public enumMeasUnitSize  getDisplaySize() {
		return enumMeasUnitSize.eMusVeryLarge;
	}
	
}
