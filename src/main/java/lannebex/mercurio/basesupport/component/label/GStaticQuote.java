/*
 * Label for a quote value, formatted by the same native distance formatter as GStaticDist with
 * identical size and flags, but with distance type eDtQuote.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticQuote ============================================================

public class GStaticQuote extends StaticLabel {
  
  public GStaticQuote(Context context,
                      AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dQuote) {
    String sQuote = NativeLibGdk0lang.MeasUnitUtils_DistToString(dQuote, NativeLibGdk0lang.enumDistType.eDtQuote.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, -1, false);
    setText(sQuote);
  }
  
}
