/*
 * Large variant of the distance label: it makes the same native call as GStaticDist, but with size
 * eMusVeryLarge and the final boolean true instead of false.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticDist =============================================================

public class GStaticDist_XL extends StaticLabel {
  
  public GStaticDist_XL(Context context,
                        AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dDist) {
    String sDist = NativeLibGdk0lang.MeasUnitUtils_DistToString(dDist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusVeryLarge.m_iValue, -1, true);
    setText(sDist);
  }

}
