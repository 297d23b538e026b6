/*
 * Speed label: setValue sends the double to the native MeasUnitUtils_SpeedToString at medium size
 * and displays the returned text, with no rounding on the Java side.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticSpeed ============================================================

public class GStaticSpeed extends StaticLabel {
  
  public GStaticSpeed(Context context,
                      AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double iSpeed) {
    String sSpeed = NativeLibGdk0lang.MeasUnitUtils_SpeedToString(iSpeed, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
    setText(sSpeed);
  }
  
}
