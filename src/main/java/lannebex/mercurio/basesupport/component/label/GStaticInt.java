/*
 * Label that shows a number with zero digits through the native formatDouble; the call matches
 * GStaticDouble.showValue(dNum, 0), and the double is not truncated on the Java side before
 * formatting.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibMercurio;

//=== StaticInt ==============================================================

public class GStaticInt extends StaticLabel {
  
  public GStaticInt(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  
  public void setValue(double dNum) {
    String sNum = NativeLibMercurio.formatDouble(dNum, 0, 0);
    setText(sNum);
  }

}
