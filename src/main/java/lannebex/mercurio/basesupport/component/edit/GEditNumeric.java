/*
 * Numeric edit that reads and writes its value through the base class conversions.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;

public class GEditNumeric extends GEditMeasUnit {


    public GEditNumeric(Context context)
    {
        super(context);
    }

    public GEditNumeric(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Returns the stored value while the text still shows it, so digits beyond the shown precision
     * survive; edited text is parsed instead.
     */
    public double getValue()
    {

        if (!isTextChanged())
            return currentValue;

        String s = getText().toString();
        double dValue = parseValue(s);
        return dValue;

    }

    public void setValue(double dValue)
    {
        applyValue(dValue);
    }
}
