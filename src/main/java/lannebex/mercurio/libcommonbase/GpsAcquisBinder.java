/*
 * Shows an acquired point's latitude, longitude and altitude. The altitude layout depends on a
 * type read from the opzPoint handle, while the values come from the acquisPoint handle.
 * bindValues fills either one altitude row or two, hiding the second row when it isn't needed.
 */
package lannebex.mercurio.libcommonbase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticLat;
import lannebex.mercurio.basesupport.component.label.GStaticLon;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;

public class GpsAcquisBinder extends AcquisBinder {

  private GStaticLat latView;
  private GStaticLon lonView;
  private TextView elevLabel;
  private GStaticQuote quoteA,quoteB;
  private LinearLayout quoteBRow;

  public GpsAcquisBinder(View widgetRoot) {
    super(widgetRoot);
  }

  @Override
  protected void bindViews() {
    latView = (GStaticLat) view.findViewById(R.id.acqgpsdati_txtLat);
    lonView = (GStaticLon) view.findViewById(R.id.acqgpsdati_txtLon);
    elevLabel = (TextView) view.findViewById(R.id.acqgpsdati_lblQuoteA);
    quoteA = (GStaticQuote) view.findViewById(R.id.acqgpsdati_txtQuoteA);
    quoteBRow = (LinearLayout) view.findViewById((R.id.acqgpsdati_layQuoteB));
    quoteB = (GStaticQuote) view.findViewById(R.id.acqgpsdati_txtQuoteB);
  }

  @Override
  public void bindValues(long opzPoint,long acquisPoint) {
    latView.setValue(
        NativeLibGmw5ucsa.AcquisPtEx_GetLat(acquisPoint));
    lonView.setValue(
        NativeLibGmw5ucsa.AcquisPtEx_GetLon(acquisPoint));
    // The type from the opzPoint handle picks one of three altitude layouts below; any other value
    // matches no case and leaves the altitude widgets as they were from the previous bind.
    int type = NativeLibGmw3dtsa.OpzAcquisPt_GetLatQuoteType(opzPoint);
    double quote = NativeLibGmw5ucsa.AcquisPtEx_GetAlt(acquisPoint);
    // Subtracted from the raw altitude where the layout needs it; for example, an altitude of
    // 105.3 with an antenEff of 1.8 shows 103.5.
    double antenEff =
        NativeLibGmw5ucsa.AcquisBase_GetAltAntenEff(acquisPoint);
    switch(type) {
      // Type 1 uses the acqgpsdati_elev_ter caption and shows only the corrected value, altitude
      // minus antenEff.
      case 1: {
        elevLabel.setText(R.string.acqgpsdati_elev_ter);
        quoteA.setValue(quote-antenEff);
        // INVISIBLE keeps the row's space in the layout, so the rows below do not shift when the
        // type changes.
        quoteBRow.setVisibility(View.INVISIBLE);
        break;
      }
      // Type 0 uses the acqgpsdati_elev_fas caption and shows the raw altitude unchanged.
      case 0: {
        elevLabel.setText(R.string.acqgpsdati_elev_fas);
        quoteA.setValue(quote);
        quoteBRow.setVisibility(View.INVISIBLE);
        break;
      }
      // Type 2 shows the raw altitude in row A and the corrected value in row B, and it is the
      // only case that makes row B visible.
      case 2: {
        elevLabel.setText(R.string.acqgpsdati_elev_fas);
        quoteA.setValue(quote);
        quoteB.setValue(quote-antenEff);
        quoteBRow.setVisibility(View.VISIBLE);
        break;
      }
    }
    view.invalidate();
  }
}
