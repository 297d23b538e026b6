/*
 * Numeric field whose value type can change at run time. setup starts it as eMuvDouble, and
 * setTypeAndDigits swaps the type and decimal count, picks the input type from the keyboard kind,
 * then calls formatView and reformat.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumKeybType;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditMultiType extends GEditNumeric {

	public GEditMultiType(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	@Override
	protected void setup() {
		super.setup();
		editType = enumMeasUnitValue.eMuvDouble;
	}
	
	private enumMeasUnitValue editType;
	
	@Override
	public enumMeasUnitValue getEditType() {
		return editType;
	}
	
	public void setTypeAndDigits(enumMeasUnitValue type, int digits) {
		editType = type;
		numDecimals = digits;
		
		// numeric keyboard: signed integers, or signed decimals for other types
		int inputType=InputType.TYPE_CLASS_TEXT;
		enumKeybType keybType=getKeybType();
		boolean numTypeInt = type == enumMeasUnitValue.eMuvInt;
		// Any keyboard kind other than eKeybNum leaves plain text input in place.
		if(keybType==enumKeybType.eKeybNum)
			if(numTypeInt) {				
				inputType=InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED;
			} else {
				inputType=InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_SIGNED
						| InputType.TYPE_NUMBER_FLAG_DECIMAL;
		}
		setInputType(inputType);
		
		// Run after the type and decimals are updated, so the view is formatted with the new
		// settings.
		formatView();
		reformat();
	}

	public void setEditType(enumMeasUnitValue type) {
		// Passes -1 as the digit count, which setTypeAndDigits stores unchanged in numDecimals.
		setTypeAndDigits(type, -1);
	}

}
