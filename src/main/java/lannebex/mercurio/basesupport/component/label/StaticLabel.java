package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

// Base class for labels that display a single formatted value.

public class StaticLabel extends CoordLabelView {
  
  /**
   * Only forwards to CoordLabelView; subclasses supply their own setValue.
   */
  public StaticLabel(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
}
