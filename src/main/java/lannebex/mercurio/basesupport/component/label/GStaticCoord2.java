/*
 * Partner of GStaticCoord1: it makes the same native coordinate conversion but displays the second
 * output string.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticCoordXY ==========================================================

public class GStaticCoord2 extends StaticCoordLabel {
  
  public GStaticCoord2(Context context,
                       AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * The parameter names differ from the base, but the order matches, so the pair passed to
   * GStaticCoord1 yields the other half of the formatted coordinates here.
   */
  @Override
  public void updateCoords(double dCoordX, double dCoordY) {
    String[] sCp = new String[1];
    String[] sCs = new String[1];
    boolean[] bEastIsX = new boolean[1];
    
    NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dCoordX, dCoordY, sCp, sCs, bEastIsX);
    setText(sCs[0]);
  }

}
