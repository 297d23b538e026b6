/*
 * Read-only screen for a line. It shows both endpoints with their quotes, plus horizontal
 * distance, height difference, azimuth, inclined distance and plane text. Every value, including
 * the distances and the angle, comes ready-made from extras on the launching intent; nothing is
 * computed here. Nothing is returned: Back and the action bar home item both close with
 * RESULT_CANCELED. No state is saved, because recreation reads the same extras again.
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

public class JDlgShowCoordLine extends ActionBarActivity {
    /**
     * Each pair holds one label for the start point and one for the end point.
     */
    GStaticCoord1 coord1FromLabel, coord1ToLabel;
    GStaticCoord2 coord2FromLabel, coord2ToLabel;
    GStaticQuote quoteFromLabel, quoteToLabel;
    GStaticPosAngle azimuthLabel;
    GStaticDist distOrizLabel, dislLabel, inclDistLabel;
    TextView planeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcad_activity_mercurio_showline);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        coord1FromLabel = (GStaticCoord1) findViewById(R.id.dlgshowline_txtvalCoord1From);
        coord2FromLabel = (GStaticCoord2) findViewById(R.id.dlgshowline_txtvalCoord2From);
        quoteFromLabel = (GStaticQuote) findViewById(R.id.dlgshowline_txtvalQuotaFrom);
        coord1ToLabel = (GStaticCoord1) findViewById(R.id.dlgshowline_txtvalCoord1To);
        coord2ToLabel = (GStaticCoord2) findViewById(R.id.dlgshowline_txtvalCoord2To);
        quoteToLabel = (GStaticQuote) findViewById(R.id.dlgshowline_txtvalQuotaTo);
        distOrizLabel = (GStaticDist) findViewById(R.id.dlgshowline_txtvalDistOr);
        dislLabel = (GStaticDist) findViewById(R.id.dlgshowline_txtvalDisl);
        azimuthLabel = (GStaticPosAngle) findViewById(R.id.dlgshowline_txtvalAzimut);
        inclDistLabel = (GStaticDist) findViewById(R.id.dlgshowline_txtvalDistInc);
        planeText = (TextView) findViewById(R.id.dlgshowline_txtvalPlane);
        // Extras ending in 1 describe the start point and those ending in 2 describe the end
        // point; a missing number shows as 0.
        double coordX1 = getIntent().getDoubleExtra("dLineCoordX1", 0);
        double coordY1 = getIntent().getDoubleExtra("dLineCoordY1", 0);
        double coordZ1 = getIntent().getDoubleExtra("dLineCoordZ1", 0);
        double coordX2 = getIntent().getDoubleExtra("dLineCoordX2", 0);
        double coordY2 = getIntent().getDoubleExtra("dLineCoordY2", 0);
        double coordZ2 = getIntent().getDoubleExtra("dLineCoordZ2", 0);
        // These four values are shown exactly as received and are not checked against the two
        // endpoints.
        double distOriz = getIntent().getDoubleExtra("dLineDistOriz", 0);
        double angle = getIntent().getDoubleExtra("dLineAngle", 0);
        double disl = getIntent().getDoubleExtra("dLineDisliv", 0);
        double distIncl = getIntent().getDoubleExtra("dLineDistIncl", 0);
        // getStringExtra yields null if the plane extra is absent.
        String plane = getIntent().getStringExtra("sLinePlane");


        //passo le coordinate
        coord1FromLabel.setCoordLabels(coordX1, coordY1, coord1FromLabel, coord2FromLabel, R.id.dlgshowline_txtlblCoord1, R.id.dlgshowline_txtlblCoord2, null, NativeLibGdk0lang.enumCoordLabelMode.eClmFull);
        quoteFromLabel.setValue(coordZ1);
        // The end point uses setCoordValues, which takes no caption ids, just both coordinates and
        // the two end labels.
        coord1ToLabel.setCoordValues(coordX2, coordY2, coord1ToLabel, coord2ToLabel, null);
        quoteToLabel.setValue(coordZ2);
        distOrizLabel.setValue(distOriz);
        dislLabel.setValue(disl);
        azimuthLabel.setValue(angle);
        inclDistLabel.setValue(distIncl);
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
