/*
 * Coordinate label that displays the first of the two strings produced by the native coordinate
 * formatter; CoordLabelView.setCoordValues calls updateCoords on it alongside GStaticCoord2.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//=== StaticCoordXY ==========================================================

public class GStaticCoord1 extends StaticCoordLabel {
  
  public GStaticCoord1(Context context,
                       AttributeSet attrs) {
    super(context, attrs);
  }
  
  /**
   * Both values go in because the native call formats them as a pair; the east flag it returns is
   * ignored here.
   */
  @Override
  public void updateCoords(double dCoordPrim, double dCoordSec) {
    String[] sCp = new String[1];
    String[] sCs = new String[1];
    boolean[] bEastIsX = new boolean[1];
    
    NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dCoordPrim, dCoordSec, sCp, sCs, bEastIsX);
    setText(sCp[0]);
  }

}
