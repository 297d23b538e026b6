/*
 * Numeric edit field that only overrides getEditType to return eMuvDist; both constructors pass
 * straight to GEditNumeric.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditDist extends GEditNumeric {

	public GEditDist(Context context) {
		super(context);
	}
	
	public GEditDist(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvDist;
	}

}
