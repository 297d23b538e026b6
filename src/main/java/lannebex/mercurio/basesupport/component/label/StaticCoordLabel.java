/*
 * Base for coordinate labels: updateCoords does nothing here and is overridden by GStaticCoord1
 * and GStaticCoord2, which CoordLabelView.setCoordValues calls.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

public class StaticCoordLabel extends CoordLabelView {
  
  public StaticCoordLabel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void updateCoords(double dCoordPrim, double dCoordSec) { } 
  
}
