/*
 * Read-only screen that shows an arc's coordinates, quote, radius, start and end angles and plane
 * text. All of these are taken from extras on the launching intent. Nothing is returned: Back and
 * the action bar home item both close with RESULT_CANCELED. No state is saved, because recreation
 * reads the same extras again.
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
import lannebex.mercurio.basesupport.component.label.GStaticPosAngle;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

public class JDlgShowCoordArc extends ActionBarActivity {
    GStaticCoord1 coord1Label;
    GStaticCoord2 coord2Label;
    GStaticQuote quoteLabel;
    GStaticDist radiusLabel;
    GStaticPosAngle startAngleLabel, endAngleLabel;
    TextView planeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_showcoordarc);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        coord1Label = (GStaticCoord1) findViewById(R.id.dlgshowarc_txtvalCoord1);
        coord2Label = (GStaticCoord2) findViewById(R.id.dlgshowarc_txtvalCoord2);
        quoteLabel = (GStaticQuote) findViewById(R.id.dlgshowarc_txtvalQuot);
        radiusLabel = (GStaticDist) findViewById(R.id.dlgshowarc_txtvalRadius);
        startAngleLabel = (GStaticPosAngle) findViewById(R.id.dlgshowarc_txtvalAngStart);
        endAngleLabel = (GStaticPosAngle) findViewById(R.id.dlgshowarc_txtvalAngEnd);
        planeText = (TextView) findViewById(R.id.dlgshowarc_txtvalPlane);
        // A missing numeric extra shows as 0; a missing plane extra yields null from
        // getStringExtra.
        double coordX = getIntent().getDoubleExtra("dArcCoordX", 0);
        double coordY = getIntent().getDoubleExtra("dArcCoordY", 0);
        double coordZ = getIntent().getDoubleExtra("dArcCoordZ", 0);
        double radius = getIntent().getDoubleExtra("dArcRadius", 0);
        double startAngle = getIntent().getDoubleExtra("dArcAngleStart", 0);
        double endAngle = getIntent().getDoubleExtra("dArcAngleEnd", 0);
        String plane = getIntent().getStringExtra("sArcPlane");


        //passo le coordinate
        coord1Label.setCoordLabels(coordX, coordY, coord1Label, coord2Label, R.id.dlgshowarc_txtlblCoord1, R.id.dlgshowarc_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        quoteLabel.setValue(coordZ);
        radiusLabel.setValue(radius);
        startAngleLabel.setValue(startAngle);
        endAngleLabel.setValue(endAngle);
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
