/*
 * Extends GEditDist_XS, so it keeps that class's very small display size and eMuvDist type, and it
 * also returns eMusVerySmall as its internal size.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitSize;

public class GEditDist_XS_XS extends GEditDist_XS {

	public GEditDist_XS_XS(Context context) {
		super(context);
	}
	
	public GEditDist_XS_XS(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public enumMeasUnitSize  getInternalSize() {
		return enumMeasUnitSize.eMusVerySmall;
	}
}
