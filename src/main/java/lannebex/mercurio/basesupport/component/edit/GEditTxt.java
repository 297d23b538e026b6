/*
 * Fixes the edit kind to text, so reformat() leaves the text alone, formatText() keeps it
 * unchanged and getKeybType() picks the text keyboard.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class GEditTxt extends GEditNumeric {

    public GEditTxt(Context context)
    {
        super(context);
    }

    public GEditTxt(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public NativeLibGdk0lang.enumMeasUnitValue getEditType()
    {
        return NativeLibGdk0lang.enumMeasUnitValue.eMuvTxt;
    }


}
