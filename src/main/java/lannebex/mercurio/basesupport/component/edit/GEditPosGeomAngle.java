/*
 * Numeric edit field that only overrides getEditType to return eMuvPosGeomAngle; its single
 * constructor takes an AttributeSet.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditPosGeomAngle extends GEditNumeric {


	public GEditPosGeomAngle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvPosGeomAngle;
	}

}
