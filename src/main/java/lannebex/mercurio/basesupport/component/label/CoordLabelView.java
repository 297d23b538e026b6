/*
 * Formats a pair of coordinates through the native measurement-unit utilities and writes the texts
 * into label views. setCoordValues feeds both values to a GStaticCoord1/GStaticCoord2 pair, while
 * setMultiTypeValues uses the native east flag to pick which value each GStaticMultiType shows.
 * The *Labels variants then also fill two caption TextViews, found by id in the hosting Activity.
 * The east flag is kept in a field for getResultCoord1East, and StaticLabel and StaticCoordLabel
 * extend this class, so their subclasses inherit these methods.
 */
package lannebex.mercurio.basesupport.component.label;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.GTextViewValue;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumCoordLabelMode;
import lannebex.mercurio.wrapper.NativeLibGdk0lang.enumMeasUnitValue;

public class CoordLabelView extends GTextViewValue {
 
    /**
     * Last east flag from the native conversion; it stays false until a call passes a non-null
     * ptrbResultCoord1East, and only such calls overwrite it.
     */
    private boolean coord1East;

    public CoordLabelView(Context context, AttributeSet attrs) {
                super(context, attrs);                            
        }
    
    /**
     * Walks the ContextWrapper chain through getBaseContext until it meets an Activity; it returns
     * null for a null context or when the chain ends at a plain Context.
     */
    public static Activity getActivity(Context context) {

      if (context == null) return null;
      if (context instanceof Activity) {
        return (Activity) context;
      }
      if (context instanceof ContextWrapper) {
        return getActivity(((ContextWrapper) context).getBaseContext());
      }
      return null;
    }  
    
  /**
   * Each coordinate view formats both values itself, so GStaticCoord1 shows the first string and
   * GStaticCoord2 the second. The native call here is made to get the east flag, and
   * ptrbResultCoord1East acts only as a switch: the code checks whether it is null and never reads
   * its value.
   */
  public void setCoordValues(double dCoordPrim, double dCoordSec, GStaticCoord1 staticCoord1, GStaticCoord2 staticCoord2, Boolean ptrbResultCoord1East) {
    
    staticCoord1.updateCoords(dCoordPrim, dCoordSec);
    staticCoord2.updateCoords(dCoordPrim, dCoordSec);

    // get coordinate labels; we'll need to figure out which one of dCoordPrim or dCoordSec contains
    // the easting value
    String[] sCp = new String[1], sCs = new String[1];
    boolean[] pCoord1East = new boolean[1];
    
    NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dCoordPrim, dCoordSec, sCp, sCs, pCoord1East);
    if (ptrbResultCoord1East != null) {
      coord1East = pCoord1East[0];
    }
  }
  
  
  /**
   * Requires this view's context to reach an Activity and both ids to name TextViews in it; the
   * captions depend only on iCoordLabelMode, not on the values.
   */
  public void setCoordLabels(double dCoordPrim, double dCoordSec, GStaticCoord1 staticCoord1, GStaticCoord2 staticCoord2, int iLabelCoord1, int iLabelCoord2, Boolean ptrbResultCoord1East, enumCoordLabelMode iCoordLabelMode) {

    setCoordValues(dCoordPrim, dCoordSec, staticCoord1, staticCoord2,  ptrbResultCoord1East);
    
    // now set the labels using designated placeholders
    final TextView coordLabel1 =  (TextView) getActivity(this.getContext()).findViewById(iLabelCoord1);
    final TextView coordLabel2 =  (TextView) getActivity(this.getContext()).findViewById(iLabelCoord2);
    
    coordLabel1.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", iCoordLabelMode.m_iValue));
    coordLabel2.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", iCoordLabelMode.m_iValue));
  }
  
  /**
   * The two views must be typed eMuvCoord1 and eMuvCoord2, in that order; otherwise nothing is
   * written, and with assertions enabled an AssertionError is thrown.
   */
  public void setMultiTypeValues(double dCoordPrim, double dCoordSec, GStaticMultiType multiTypeCoord1, GStaticMultiType multiTypeCoord2, Boolean ptrbResultCoord1East) {
    
    if ((multiTypeCoord1.getStaticType() == enumMeasUnitValue.eMuvCoord1) && (multiTypeCoord2.getStaticType() == enumMeasUnitValue.eMuvCoord2)) {
    
      // get coordinate labels; we'll need to figure out which one of dCoordPrim or dCoordSec contains
      // the easting value
      String[] sCp = new String[1], sCs = new String[1];
      boolean[] pCoord1East = new boolean[1];
      
      NativeLibGdk0lang.MeasUnitUtils_CoordsToStrings(dCoordPrim, dCoordSec, sCp, sCs, pCoord1East);
      if (ptrbResultCoord1East != null) {
        coord1East = pCoord1East[0];
      }

      String sVal;
      
      // When the flag is true, Coord1 shows dCoordPrim and Coord2 shows dCoordSec; otherwise they
      // swap. For example, prim 500 and sec 800 with the flag false give Coord1 800 and Coord2
      // 500.
      sVal = NativeLibGdk0lang.MeasUnitUtils_ValueToString(pCoord1East[0] ? dCoordPrim : dCoordSec, multiTypeCoord1.getStaticType().m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
      multiTypeCoord1.setText(sVal);
      
      sVal = NativeLibGdk0lang.MeasUnitUtils_ValueToString(pCoord1East[0] ? dCoordSec : dCoordPrim, multiTypeCoord2.getStaticType().m_iValue, -1, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, false);
      multiTypeCoord2.setText(sVal);
      return;
    }
    assert false;
  }
  
  public void setMultiTypeLabels(double dCoordPrim, double dCoordSec, GStaticMultiType multiTypeCoord1, GStaticMultiType multiTypeCoord2, int iLabelCoord1, int iLabelCoord2, Boolean ptrbResultCoord1East, enumCoordLabelMode iCoordLabelMode) {
    
    // The type check is repeated before the captions are touched, so on a mismatch neither the
    // values nor the captions change.
    if ((multiTypeCoord1.getStaticType() == enumMeasUnitValue.eMuvCoord1) && (multiTypeCoord2.getStaticType() == enumMeasUnitValue.eMuvCoord2)) {

      setMultiTypeValues(dCoordPrim, dCoordSec, multiTypeCoord1, multiTypeCoord2, ptrbResultCoord1East);
      
      final TextView coordLabel1 =  (TextView) getActivity(this.getContext()).findViewById(iLabelCoord1);
      final TextView coordLabel2 =  (TextView) getActivity(this.getContext()).findViewById(iLabelCoord2);
      
      coordLabel1.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", iCoordLabelMode.m_iValue));
      coordLabel2.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", iCoordLabelMode.m_iValue));
      return;
    }
    assert false;
  }
  
  public boolean getResultCoord1East() {
    return coord1East;
  }
  
  
}
