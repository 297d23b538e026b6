/*
 * Numeric field reporting eMuvInt with no decimals. Both constructors call setup after the
 * superclass constructor, and the override sets numDecimals to 0 after the inherited setup.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditInt extends GEditNumeric {

	public GEditInt(Context context) {
		super(context);
		setup();
	}

	public GEditInt(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void setup() {
		super.setup();
		numDecimals = 0;
	}
	
	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvInt;
	}
	
}
