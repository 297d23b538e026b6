/*
 * Label for a plain decimal number, formatted by the native formatDouble.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibMercurio;

//=== StaticDouble ===========================================================

public class GStaticDouble extends StaticLabel {
  
  public GStaticDouble(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * iNrDigits goes straight through as formatDouble's third argument; setValue fixes it at 3, and
   * GStaticInt's call equals showValue(dNum, 0).
   */
  public void showValue(double dNum, int iNrDigits) {
    String sVal = NativeLibMercurio.formatDouble(dNum, 0, iNrDigits);
    setText(sVal);
  }
  
  public void setValue(double dNum) {
    showValue(dNum, 3);
  }
  
}
