/*
 * Numeric edit field that declares its value type as eMuvArea by overriding getEditType;
 * everything else comes from GEditNumeric.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditArea extends GEditNumeric {

	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvArea;
	}
	
	public GEditArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
