/*
 * Label that formats an angle through the native MeasUnitUtils_TSAngleToString, which takes no
 * size argument, and displays the returned text unchanged.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticTSAngle ==========================================================

public class GStaticTSAngle extends StaticLabel {
  
  public GStaticTSAngle(Context context,
                        AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dAngle) {
    String sAngle = NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(dAngle);
    setText(sAngle);
  }
  
}
