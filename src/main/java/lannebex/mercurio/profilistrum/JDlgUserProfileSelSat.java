/*
 * Lets the user pick individual satellites of one constellation and returns the choice as a bit
 * mask in a long. The caller passes a Constellation value, which sets the title, a one-letter
 * label prefix and how many of the 37 fixed checkboxes are used; the rest are hidden. The incoming
 * mask checks the boxes bit by bit. buildMask turns the boxes back into a mask for both the OK
 * result and the saved state. Bit k maps to the box labelled k+1.
 */
package lannebex.mercurio.profilistrum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.main.R;

import java.util.ArrayList;

public class JDlgUserProfileSelSat extends ActionBarActivity {

    TextView titleLabel;

    CheckBox sat1Check;
    CheckBox sat2Check;
    CheckBox sat3Check;
    CheckBox sat4Check;
    CheckBox sat5Check;
    CheckBox sat6Check;
    CheckBox sat7Check;
    CheckBox sat8Check;
    CheckBox sat9Check;
    CheckBox sat10Check;
    CheckBox sat11Check;
    CheckBox sat12Check;
    CheckBox sat13Check;
    CheckBox sat14Check;
    CheckBox sat15Check;
    CheckBox sat16Check;
    CheckBox sat17Check;
    CheckBox sat18Check;
    CheckBox sat19Check;
    CheckBox sat20Check;
    CheckBox sat21Check;
    CheckBox sat22Check;
    CheckBox sat23Check;
    CheckBox sat24Check;
    CheckBox sat25Check;
    CheckBox sat26Check;
    CheckBox sat27Check;
    CheckBox sat28Check;
    CheckBox sat29Check;
    CheckBox sat30Check;
    CheckBox sat31Check;
    CheckBox sat32Check;
    CheckBox sat33Check;
    CheckBox sat34Check;
    CheckBox sat35Check;
    CheckBox sat36Check;
    CheckBox sat37Check;

    Button okButton, cancelButton;

    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            buildMask();
            Intent out=new Intent();
            // Bits at or above satCount are always zero here, even when the incoming mask had them
            // set. The default -1, for example, sets every bit.
            out.putExtra("nSelSat",selectedMask);
            JDlgUserProfileSelSat.this.setResult(RESULT_OK,out);
            JDlgUserProfileSelSat.this.finish();
        }
    };

    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            JDlgUserProfileSelSat.this.setResult(RESULT_CANCELED);
            JDlgUserProfileSelSat.this.finish();
        }
    };
    /**
     * This is the number of boxes in use, from 10 to 37. Both mask loops stop here, so higher bits
     * are never read or written.
     */
    int satCount = 0;
    /**
     * Bit k set means the box labelled k+1 is selected. A long has room for the largest count, 37
     * bits.
     */
    long selectedMask = 0;

    /**
     * The caller passes one of these values as the eConstel extra. The switch in onCreate maps
     * each value to its title, prefix and count.
     */
    enum Constellation{
        eSatGps(0),
        eSatGlo(1),
        eSatGal(2),
        eSatBei(3),
        eSatQzs(4);

        final int index;

        Constellation(int idx) {
            index = idx;
        }
    }

    /**
     * Holds the 37 boxes in label order, so a list position equals a bit position in the mask.
     */
    ArrayList<CheckBox> satCheckBoxes=new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lps_activity_mercurio_selezsat);
        this.titleLabel = (TextView) findViewById(R.id.selezsat_lblTit);
        this.sat1Check = (CheckBox) findViewById(R.id.selezsat_chkSat1);
        this.sat2Check = (CheckBox) findViewById(R.id.selezsat_chkSat2);
        this.sat3Check = (CheckBox) findViewById(R.id.selezsat_chkSat3);
        this.sat4Check = (CheckBox) findViewById(R.id.selezsat_chkSat4);
        this.sat5Check = (CheckBox) findViewById(R.id.selezsat_chkSat5);
        this.sat6Check = (CheckBox) findViewById(R.id.selezsat_chkSat6);
        this.sat7Check = (CheckBox) findViewById(R.id.selezsat_chkSat7);
        this.sat8Check = (CheckBox) findViewById(R.id.selezsat_chkSat8);
        this.sat9Check = (CheckBox) findViewById(R.id.selezsat_chkSat9);
        this.sat10Check = (CheckBox) findViewById(R.id.selezsat_chkSat10);
        this.sat11Check = (CheckBox) findViewById(R.id.selezsat_chkSat11);
        this.sat12Check = (CheckBox) findViewById(R.id.selezsat_chkSat12);
        this.sat13Check = (CheckBox) findViewById(R.id.selezsat_chkSat13);
        this.sat14Check = (CheckBox) findViewById(R.id.selezsat_chkSat14);
        this.sat15Check = (CheckBox) findViewById(R.id.selezsat_chkSat15);
        this.sat16Check = (CheckBox) findViewById(R.id.selezsat_chkSat16);
        this.sat17Check = (CheckBox) findViewById(R.id.selezsat_chkSat17);
        this.sat18Check = (CheckBox) findViewById(R.id.selezsat_chkSat18);
        this.sat19Check = (CheckBox) findViewById(R.id.selezsat_chkSat19);
        this.sat20Check = (CheckBox) findViewById(R.id.selezsat_chkSat20);
        this.sat21Check = (CheckBox) findViewById(R.id.selezsat_chkSat21);
        this.sat22Check = (CheckBox) findViewById(R.id.selezsat_chkSat22);
        this.sat23Check = (CheckBox) findViewById(R.id.selezsat_chkSat23);
        this.sat24Check = (CheckBox) findViewById(R.id.selezsat_chkSat24);
        this.sat25Check = (CheckBox) findViewById(R.id.selezsat_chkSat25);
        this.sat26Check = (CheckBox) findViewById(R.id.selezsat_chkSat26);
        this.sat27Check = (CheckBox) findViewById(R.id.selezsat_chkSat27);
        this.sat28Check = (CheckBox) findViewById(R.id.selezsat_chkSat28);
        this.sat29Check = (CheckBox) findViewById(R.id.selezsat_chkSat29);
        this.sat30Check = (CheckBox) findViewById(R.id.selezsat_chkSat30);
        this.sat31Check = (CheckBox) findViewById(R.id.selezsat_chkSat31);
        this.sat32Check = (CheckBox) findViewById(R.id.selezsat_chkSat32);
        this.sat33Check = (CheckBox) findViewById(R.id.selezsat_chkSat33);
        this.sat34Check = (CheckBox) findViewById(R.id.selezsat_chkSat34);
        this.sat35Check = (CheckBox) findViewById(R.id.selezsat_chkSat35);
        this.sat36Check = (CheckBox) findViewById(R.id.selezsat_chkSat36);
        this.sat37Check = (CheckBox) findViewById(R.id.selezsat_chkSat37);

        satCheckBoxes.add(sat1Check);
        satCheckBoxes.add(sat2Check);
        satCheckBoxes.add(sat3Check);
        satCheckBoxes.add(sat4Check);
        satCheckBoxes.add(sat5Check);
        satCheckBoxes.add(sat6Check);
        satCheckBoxes.add(sat7Check);
        satCheckBoxes.add(sat8Check);
        satCheckBoxes.add(sat9Check);
        satCheckBoxes.add(sat10Check);
        satCheckBoxes.add(sat11Check);
        satCheckBoxes.add(sat12Check);
        satCheckBoxes.add(sat13Check);
        satCheckBoxes.add(sat14Check);
        satCheckBoxes.add(sat15Check);
        satCheckBoxes.add(sat16Check);
        satCheckBoxes.add(sat17Check);
        satCheckBoxes.add(sat18Check);
        satCheckBoxes.add(sat19Check);
        satCheckBoxes.add(sat20Check);
        satCheckBoxes.add(sat21Check);
        satCheckBoxes.add(sat22Check);
        satCheckBoxes.add(sat23Check);
        satCheckBoxes.add(sat24Check);
        satCheckBoxes.add(sat25Check);
        satCheckBoxes.add(sat26Check);
        satCheckBoxes.add(sat27Check);
        satCheckBoxes.add(sat28Check);
        satCheckBoxes.add(sat29Check);
        satCheckBoxes.add(sat30Check);
        satCheckBoxes.add(sat31Check);
        satCheckBoxes.add(sat32Check);
        satCheckBoxes.add(sat33Check);
        satCheckBoxes.add(sat34Check);
        satCheckBoxes.add(sat35Check);
        satCheckBoxes.add(sat36Check);
        satCheckBoxes.add(sat37Check);

        this.okButton = (Button) findViewById(R.id.selezsat_btnOk);
        this.cancelButton = (Button) findViewById(R.id.selezsat_btnCanc);

        this.okButton.setOnClickListener(okListener);
        this.cancelButton.setOnClickListener(cancelListener);

        // Placeholder prefix; every case of the switch below replaces it.
        char constelChar = '?';

        // The extra is read as a plain object and cast, so the caller must store a Constellation
        // under eConstel.
        Constellation constellation=(Constellation) getIntent().getExtras().get("eConstel");

        // Example: eSatGlo gives prefix R and 24 boxes labelled R1 to R24. Boxes 25 to 37 are then
        // hidden by the loop below.
        switch (constellation) {
            case eSatGps :
                this.titleLabel.setText(R.string.SelezSat_lblGpsTit);
                constelChar = 'G';
                satCount = 32;
                break;
            case eSatGlo:
                this.titleLabel.setText(R.string.SelezSat_lblGloTit);
                constelChar = 'R';
                satCount = 24;
                break;
            case eSatGal:
                this.titleLabel.setText(R.string.SelezSat_lblGalTit);
                constelChar = 'E';
                satCount = 30;
                break;
            case eSatBei:
                this.titleLabel.setText(R.string.SelezSat_lblBeiTit);
                constelChar = 'C';
                satCount = 37;
                break;
            case eSatQzs:
                this.titleLabel.setText(R.string.SelezSat_lblQzsTit);
                constelChar = 'J';
                satCount = 10;
                break;
        }

        for (int k = 0; k < satCount; k++) {
            String satName=String.format("%c%d", constelChar, k+1);
            satCheckBoxes.get(k).setText(satName);
        }
        // INVISIBLE hides the unused boxes but keeps their space in the layout, unlike GONE.
        for (int k = satCount; k < 37; k++) {
            satCheckBoxes.get(k).setVisibility (View.INVISIBLE);
        }
        // With no extra, the default -1 sets every bit, so all visible boxes start checked. On
        // recreation the mask saved under nSatSel is used instead.
        if (savedInstanceState == null)
            selectedMask= getIntent().getLongExtra("nSelSat", -1);
        else
            selectedMask= savedInstanceState.getLong("nSatSel");

        // one bit per satellite, bit 0 is the first checkbox
        long chkBit=1;
        // Example: a mask of 5 (binary 101) checks boxes 1 and 3 and clears all the others.
        for (int k = 0; k < satCount; k++) {

            if ((selectedMask & chkBit) != 0) {
                satCheckBoxes.get(k).setChecked(true);
            } else {
                satCheckBoxes.get(k).setChecked(false);
            }
            chkBit <<= 1;
        }

    }

    /**
     * Rebuilds the mask from zero using only the visible boxes. Adding distinct powers of two
     * equals OR-ing them: boxes 1 and 3 give 1 + 4 = 5. The 1L keeps the shift in long; an int
     * shift would wrap for k of 32 and above, which BeiDou's 37 boxes reach.
     */
    void buildMask() {
        selectedMask = 0;
        for (int k = 0; k < satCount; k++) {
            if (satCheckBoxes.get(k).isChecked())
                selectedMask += (1L << k);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        buildMask();
        // The mask is saved under nSatSel, the key onCreate reads on recreation. It differs from
        // nSelSat, the intent and result key.
        savedInstanceState.putLong("nSatSel", selectedMask);
        super.onSaveInstanceState(savedInstanceState);
    }

}
