/*
 * Read-only screen that shows a circle's coordinates, quote, radius and plane text, all taken from
 * extras on the launching intent. Nothing is returned: Back and the action bar home item both
 * close with RESULT_CANCELED. No state is saved, because recreation reads the same extras again.
 */
package lannebex.mercurio.libcad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JDlgShowCoordCircle extends ActionBarActivity {
    GStaticCoord1 coord1Label;
    GStaticCoord2 coord2Label;
    GStaticQuote quoteLabel;
    GStaticDist radiusLabel;
    TextView planeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_showcircle);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        coord1Label = (GStaticCoord1) findViewById(R.id.dlgshowcirc_txtvalCoord1);
        coord2Label = (GStaticCoord2) findViewById(R.id.dlgshowcirc_txtvalCoord2);
        quoteLabel = (GStaticQuote) findViewById(R.id.dlgshowcirc_txtvalQuot);
        radiusLabel = (GStaticDist) findViewById(R.id.dlgshowcirc_txtvalRadius);
        planeText = (TextView) findViewById(R.id.dlgshowcirc_txtvalPlane);
        // A missing numeric extra shows as 0; a missing plane extra yields null from
        // getStringExtra.
        double coordX = getIntent().getDoubleExtra("dCirCoordX", 0);
        double coordY = getIntent().getDoubleExtra("dCirCoordY", 0);
        double coordZ = getIntent().getDoubleExtra("dCirCoordZ", 0);
        double radius = getIntent().getDoubleExtra("dCirRadius", 0);
        String plane = getIntent().getStringExtra("sCirPlane");

        //coordinate..
        coord1Label.setCoordLabels(coordX, coordY, coord1Label, coord2Label, R.id.dlgshowcirc_txtlblCoord1, R.id.dlgshowcirc_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        quoteLabel.setValue(coordZ);
        radiusLabel.setValue(radius);
        planeText.setText(plane);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is added, because the values come from the intent again on recreation.
        super.onSaveInstanceState(savedInstanceState);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //intercetto il tasto back ed esco
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes with RESULT_CANCELED and no data, skipping the superclass handling.
            setResult(RESULT_CANCELED, null);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar home item is handled like Back; returning true marks it as consumed.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED, null);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
