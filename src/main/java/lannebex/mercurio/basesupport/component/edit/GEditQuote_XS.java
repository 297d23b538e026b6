/*
 * Variant of GEditQuote that only overrides the display size, returning eMusVerySmall; its edit
 * type remains eMuvQuote.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;

public class GEditQuote_XS extends GEditQuote {

	public GEditQuote_XS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public enumMeasUnitSize  getDisplaySize() {
		return enumMeasUnitSize.eMusVerySmall;
	}
}
