/*
 * Label whose formatting is chosen at run time by the value type held in staticType, which the
 * constructor sets to eMuvDouble. Single values go through setValue, while coordinate types are
 * shown only via CoordLabelView.setMultiTypeValues, which reads the type through the
 * package-private getter.
 */
package lannebex.mercurio.basesupport.component.label;

import android.content.Context;
import android.util.AttributeSet;

import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

//=== StaticMultiType ========================================================

public class GStaticMultiType extends StaticLabel {
  
  private enumMeasUnitValue staticType;
  
  public GStaticMultiType(Context context,
                          AttributeSet attrs) {
    
    super(context, attrs);
    
    applyStyle();
  }
  
  /**
   * Calling applyStyle again resets the type to eMuvDouble, so any setStaticType call must come
   * after it.
   */
  @Override
  protected void applyStyle() {
    super.applyStyle();
    
    staticType = enumMeasUnitValue.eMuvDouble;
  }
  
  
  /**
   * Coordinate types need both values of a pair, so setValue writes nothing for them.
   */
  public void setValue(double dVal) {
    if ((staticType == enumMeasUnitValue.eMuvCoord1)
        || (staticType == enumMeasUnitValue.eMuvCoord2)) {
      assert (false);
    }
    else {
      String sVal = NativeLibGdk0lang.MeasUnitUtils_ValueToString(dVal, staticType.m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
      setText(sVal);
    }
  }
  
  enumMeasUnitValue getStaticType() {
    return staticType;
  }
  
  public void setStaticType(enumMeasUnitValue staticType) {
    this.staticType = staticType;
  }
  
}
