/*
 * Shows an acquired point's projected coordinates and elevation. bindViews finds the labels and
 * value widgets once, and bindValues reads X, Y and Z from the acquisPoint handle, sets the two
 * coordinate captions and pushes the values into the widgets.
 */
package lannebex.mercurio.libcommonbase;

import android.view.View;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;

public class CoordAcquisBinder extends AcquisBinder {

  private TextView coord1Label,coord2Label;
  private GStaticCoord1 coord1;
  private GStaticCoord2 coord2;
  private GStaticQuote elevation;

  public CoordAcquisBinder(View widgetRoot) {
    super(widgetRoot);
  }

  @Override
  protected void bindViews() {
    coord1Label = (TextView) view.findViewById(R.id.acqgpsdati_lblCoord1);
    coord2Label = (TextView) view.findViewById(R.id.acqgpsdati_lblCoord2);
    coord1 = (GStaticCoord1) view.findViewById(R.id.acqgpsdati_txtCoord1);
    coord2 = (GStaticCoord2) view.findViewById(R.id.acqgpsdati_txtCoord2);
    elevation = (GStaticQuote) view.findViewById(R.id.acqgpsdati_txtElev);
  }

  @Override
  public void bindValues(long opzPoint,long acquisPoint) {
    // X, Y and Z all come from the acquisPoint handle; opzPoint is not read by this binder.
    double coord1Val = NativeLibGmw5ucsa.AcquisPtEx_GetCoordX(acquisPoint);
    double coord2Val = NativeLibGmw5ucsa.AcquisPtEx_GetCoordY(acquisPoint);
    double elevVal = NativeLibGmw5ucsa.AcquisPtEx_GetCoordZ(acquisPoint);
    // Both captions are fetched again on every bind with the full label mode, so a change of
    // measurement unit shows up on the next bindValues call.
    coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label(
        "",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
    coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label(
        "",NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
    // coord2 gets no value of its own here; it is handed to this call on coord1 together with both
    // coordinate values.
    coord1.setCoordValues(coord1Val,coord2Val,coord1,coord2,null);
    elevation.setValue(elevVal);
    // Forces a redraw once all labels and values have been set.
    view.invalidate();
  }
}
