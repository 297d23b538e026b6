/*
 * Numeric field reporting eMuvDouble with three decimals. Both constructors call setup after the
 * superclass constructor, and the override sets numDecimals to 3 after the inherited setup has
 * run.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditDouble extends GEditNumeric {

	public GEditDouble(Context context) {
		super(context);
		setup();
	}
	
	public GEditDouble(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void setup() {
		super.setup();
		numDecimals = 3;
	}
	
	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvDouble;
	}

}
