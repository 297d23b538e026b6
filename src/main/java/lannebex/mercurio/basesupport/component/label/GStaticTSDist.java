/*
 * Label that formats a distance through the native MeasUnitUtils_TSDistToString; unlike
 * GStaticDist it passes no type, size or flag, so the native side makes every formatting choice.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticTSDist ===========================================================

public class GStaticTSDist extends StaticLabel {
  
  public GStaticTSDist(Context context,
                       AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dTSDist) {
    String sTSDist = NativeLibGdk0lang.MeasUnitUtils_TSDistToString(dTSDist);
    setText(sTSDist);
  }
}
