/*
 * Numeric edit field reporting eMuvQuote as its edit type; both constructors pass straight to
 * GEditNumeric, and GEditQuote_XS narrows its display size.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class GEditQuote extends GEditNumeric {

	public GEditQuote(Context context) {
		super(context);
	}
	
	public GEditQuote(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public enumMeasUnitValue getEditType() {
		return enumMeasUnitValue.eMuvQuote;
	}

}
