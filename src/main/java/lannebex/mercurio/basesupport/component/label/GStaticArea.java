/*
 * Label that shows an area: setValue hands the number to the native MeasUnitUtils_AreaToString,
 * which alone decides units and format, and displays the returned string.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticArea =============================================================

public class GStaticArea extends StaticLabel {
  
  public GStaticArea(Context context,
                     AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void setValue(double dArea) {
    String sArea = NativeLibGdk0lang.MeasUnitUtils_AreaToString(dArea);
    setText(sArea);
  }

}
