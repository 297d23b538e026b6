/*
 * Label that formats an angle with the native MeasUnitUtils_PosAngleToString at medium size;
 * GStaticRotAngle makes the parallel call to the rotation-angle formatter with the same size.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticPosAngle =========================================================

public class GStaticPosAngle extends StaticLabel {
  
  public GStaticPosAngle(Context context,
                         AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dAngle) {
    String sPosAngle = NativeLibGdk0lang.MeasUnitUtils_PosAngleToString(dAngle, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue);
    setText(sPosAngle);
  }
  
}
