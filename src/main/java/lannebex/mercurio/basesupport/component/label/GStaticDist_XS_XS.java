/*
 * Very small distance label that, unlike GStaticDist, goes through the generic
 * MeasUnitUtils_ValueToString and passes eMusVerySmall for both size arguments, which
 * GStaticMultiType sets to medium in the same call.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticDist =============================================================

public class GStaticDist_XS_XS extends StaticLabel {
  
  public GStaticDist_XS_XS(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dDist) {
    String sDist = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dDist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue, false);
    setText(sDist);
  }
  
}
