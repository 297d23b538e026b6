/*
 * Styled button built on GButton's scaled measurement. initialize applies the custom background
 * drawable, bold type and a text size of 20 scaled by the application factor. setEnabled switches
 * the text shadow and weight to follow the enabled state.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

public class GButtonBlu extends GButton



{
    @Override
    protected void initialize()
    {
        setBackgroundResource(R.drawable.lbs_custom_button);

        // Running views get a black shadow and the dark-theme primary text color, while preview
        // rendering gets plain white text with no shadow.
        if (isInEditMode() == false)
        {
            setShadowLayer(1.0f, -1.0f, -1.0f,  getResources().getColor(android.R.color.black));
            setTextColor(getResources().getColor(android.R.color.primary_text_dark));
        }
        else
        {
            setTextColor(getResources().getColor(android.R.color.white));
        }

        double scale = 1.0d;

        if (isInEditMode() == false)
        {
            scale = ((BaseApplication)getContext().getApplicationContext()).getScaleFactor();
        }

        this.setTypeface(Typeface.DEFAULT_BOLD);
        // The size is in raw pixels: 20 goes through DimensionUtils.scaleDimension with scale 1.0
        // in edit mode and the application factor otherwise.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.scaleDimension(getResources(), 20, scale));
    }



    public GButtonBlu(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize();
    }



    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Disabled buttons drop the shadow (zero radius, transparent color) and use the regular
        // typeface. Enabling restores the same shadow and bold face that initialize sets.
        if (enabled == true)
        {
            setShadowLayer(1.0f, -1.0f, -1.0f, getResources().getColor(android.R.color.black));

            this.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else
        {
            setShadowLayer(0.0f, 0.0f, 0.0f, getResources().getColor(android.R.color.transparent));

            this.setTypeface(Typeface.DEFAULT);
        }
    }
}
