/*
 * Latitude label: setValue passes the angle to the native MeasUnitUtils_LatAngleToString and shows
 * the result; unlike the size-aware formatters, it gives no size argument.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticLat ==============================================================

public class GStaticLat extends StaticLabel {
  
  public GStaticLat(Context context,
                    AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dLat) {
    String sLat = NativeLibGdk0lang.MeasUnitUtils_LatAngleToString(dLat);
    setText(sLat);
  }
  
}
