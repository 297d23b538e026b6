/*
 * Numeric edit field that only overrides getEditType to return eMuvRotAngle; its single
 * constructor takes an AttributeSet.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditRotAngle extends GEditNumeric {


	public GEditRotAngle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvRotAngle;
	}

}
