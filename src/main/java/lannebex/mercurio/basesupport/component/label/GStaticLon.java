/*
 * Longitude counterpart of GStaticLat; it formats through MeasUnitUtils_LonAngleToString with no
 * size argument and shows the returned text unchanged.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticLon ==============================================================

public class GStaticLon extends StaticLabel {
  
  public GStaticLon(Context context,
                    AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dLon) {
    String sLon = NativeLibGdk0lang.MeasUnitUtils_LonAngleToString(dLon);
    setText(sLon);
  }
  
}
