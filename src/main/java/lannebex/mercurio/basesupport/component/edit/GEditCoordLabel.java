/*
 * Coordinate edit that also keeps an east flag and can write a mode-specific label into a separate
 * TextView of the host Activity. getModeLabel() supplies the label text, and setValueFlagged()
 * stores a value together with its east flag.
 */
package lannebex.mercurio.basesupport.component.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

/**
 * Class: GEditCoordLabel
 * Coordinate label control
 */
public class GEditCoordLabel extends GEditMeasUnit {
    protected boolean holdsEast;

    public GEditCoordLabel(Context context)
    {
        super(context);
        // setup() is also reached from the base constructor, so it runs twice here and must stay
        // repeatable.
        setup();
    }

    public GEditCoordLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup();
    }

    @Override
    protected void setup()
    {
        super.setup();
        holdsEast = true;
    }

    void setLabelText(int id, boolean addWithSlash, NativeLibGdk0lang.enumCoordLabelMode eMode)
    {
        String lsLabel = getModeLabel(eMode);
        String lsResult = lsLabel;
        if (addWithSlash)
        {
            // With addWithSlash the existing view text and the label are joined by a space, e.g.
            // "A" and "B" give "A B". The view id must exist in the found Activity.
            String lsOld = ((TextView)findActivity(getContext()).findViewById(id)).getText().toString();
            lsResult = lsOld + " " + lsLabel;
        }
        ((TextView) findActivity(getContext()).findViewById(id)).setText(lsResult);
    }

    /**
     * Stores bEast in holdsEast, overriding the true that setup() set.
     */
    void setValueFlagged(double dValue, boolean bEast)
    {
        super.applyValue(dValue);
        holdsEast = bEast;
    }

    void setCoords(double dCoord1, double dCoord2)
    {
    }

    String getModeLabel(NativeLibGdk0lang.enumCoordLabelMode eMode)
    {
        return "";
    }
}
