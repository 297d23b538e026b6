/*
 * Numeric field reporting eMuvDouble whose decimal count comes from the current measure-unit
 * system.
 */
package lannebex.mercurio.basesupport.component.edit;

import static lannebex.mercurio.wrapper.NativeLibGdk0lang.*;

import android.content.Context;
import android.util.AttributeSet;

public class GEditScale extends GEditNumeric {


	public GEditScale (Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void setup() {
		// After the inherited setup, this creates a native system handle, fills it from the
		// current settings, copies the scale decimals into numDecimals and deletes the handle.
		super.setup();
		long  measUnitSys;
		measUnitSys = MeasUnitSystem_New();
		CurrMeasUnitInfo_GetCurrMeasUnitSystem(measUnitSys);
		numDecimals = MeasUnitSystem_GetNumScaleDec(measUnitSys);
		MeasUnitSystem_Delete(measUnitSys);
	}
	
	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvDouble;
	}

}
