/*
 * Works like the parent dialog but with redirection toggled by the orient button, which is visible
 * only while the computed orientation values are all within limits. Only when the button is
 * visible does the acquisition request pass on the redirect flag. Request 201 and every other
 * result go to the parent, which adds the point and recomputes.
 */
package lannebex.mercurio.toporientation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import lannebex.mercurio.topmeasure.JDlgTopoAcquisMain;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Dialog orientazione stazione da puntanento stazioni
 */
public class JDlgStaOrientationSelStaz8000 extends JDlgStaOrientationSelStaz {
  // Costruttore
  public JDlgStaOrientationSelStaz8000() {
    // Redirection starts switched on for this screen.
    redirect = true;
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onOrientClick() {
    // Verifica tipo di redirezione
    redirect = !redirect;
    // The button image follows the flag: the active icon while redirect is on, the disabled icon
    // otherwise.
    orientButton.setImageDrawable((redirect ? getResources().getDrawable(lannebex.mercurio.main.R.drawable.lto_orientme800_act)
          : getResources().getDrawable(lannebex.mercurio.main.R.drawable.lto_orientme800_dis)));
  }

  @Override
  public boolean applyOrientation() {
    
    // The parent's result is ignored; this override always returns true.
    super.applyOrientation();

    boolean eNessunValore =
      (NativeLibGmw3dtlc.LibCmp_GetOpzElaQuCalc(libCmp) == 1 && NativeLibMercurio.isAboveLimit(quotaValue)) ||
      NativeLibMercurio.isAboveLimit(coord1Value) ||
      NativeLibMercurio.isAboveLimit(coord2Value) ||
      NativeLibMercurio.isAboveLimit(azimuthValue);
    // The orient button is hidden whenever any shown value is over the limit, using the same test
    // that disables confirm in the parent.
    if (eNessunValore) orientButton.setVisibility(View.INVISIBLE);
    else orientButton.setVisibility(View.VISIBLE);
    
    return true;
  }
 
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case(202): // Risultato pressione pulsante selezione stazione
        if (resultCode == RESULT_OK) {
          // Punta la stazione
          boolean eRedirect = (orientButton.getVisibility() == View.VISIBLE) ? redirect : false;
          long pStazSel = data.getLongExtra("pStazSel", 0);

          Intent intent = new Intent(this, JDlgTopoAcquisMain.class);
          intent.putExtra("argStation", stationHandle);
          intent.putExtra("argMeasMode", 1);
          intent.putExtra("argEgn", pStazSel);
          intent.putExtra("argAcquisPt", acquisPtHandle);
          intent.putExtra("argIsSta", true);
          intent.putExtra("argRedirect", eRedirect);
          startActivityForResult(intent, 201);
        }
      break;      
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }      
  }

}
