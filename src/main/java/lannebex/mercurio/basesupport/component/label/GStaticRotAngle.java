/*
 * Label that formats an angle via the native MeasUnitUtils_RotAngleToString at medium size,
 * mirroring GStaticPosAngle but using the rotation-angle formatter.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticRotAngle =========================================================

public class GStaticRotAngle extends StaticLabel {
  
  public GStaticRotAngle(Context context,
                         AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dAngle) {
    String sRotAngle = NativeLibGdk0lang.MeasUnitUtils_RotAngleToString(dAngle, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
    setText(sRotAngle);
  }
  
}
