/*
 * Label that formats a distance with the native distance formatter, as type eDtDist at medium
 * size.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticDist =============================================================

public class GStaticDist extends StaticLabel {
  
  public GStaticDist(Context context,
                     AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * GStaticQuote makes the same call with eDtQuote, and GStaticDist_XL differs only in the size
   * and the final boolean.
   */
  public void setValue(double dDist) {
    String sDist = NativeLibGdk0lang.MeasUnitUtils_DistToString(dDist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
    setText(sDist);
  }

}
