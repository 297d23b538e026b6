/*
 * Lets the user pick satellites of one SBAS-type constellation with up to eight checkboxes, and
 * returns the choice as a bit mask. onCreate reads the constellation from the "eConstel" extra,
 * which picks the title, the satellite ids and how many boxes are shown. It then ticks each box
 * whose id bit is set in the starting mask. That mask comes from the "nSelSbas" extra, or from the
 * saved state after a recreation. buildMask turns the boxes back into mask bits, and both the OK
 * listener and onSaveInstanceState call it. OK returns the mask and the number of ticked boxes;
 * Cancel returns no data.
 */
package lannebex.mercurio.profilistrum;

import android.app.Activity;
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

public class JDlgUserProfileSelSatSbas extends ActionBarActivity {

    TextView titleView;
    CheckBox satCheckBox1;
    CheckBox satCheckBox2;
    CheckBox satCheckBox3;
    CheckBox satCheckBox4;
    CheckBox satCheckBox5;
    CheckBox satCheckBox6;
    CheckBox satCheckBox7;
    CheckBox satCheckBox8;
    Button okButton;
    Button cancelButton;
    SbasConstellation constellation;
    /**
     * Builds the mask from the boxes first, so that selectedMask and selectedCount match what the
     * user sees when they are put into the result.
     */
    ThrottledClickListener okListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            buildMask();
            Intent resIntent = new Intent();
            // The result reuses the input key "nSelSbas", so a caller can pass the returned mask
            // straight back in as the starting mask next time.
            resIntent.putExtra("nSelSbas", selectedMask);
            resIntent.putExtra("iNumSbasSel", selectedCount);
            setResult(Activity.RESULT_OK, resIntent);
            finish();
        }
    };
    ThrottledClickListener cancelListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Cancel sets no extras, so the caller gets no mask back and keeps its previous
            // selection.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    };
    /**
     * Number of leading entries in satIds and satCheckBoxes that are in use; it runs from 0 to 8
     * and is set only by the constellation switch in onCreate.
     */
    int satCount = 0;
    /**
     * Holds one bit per satellite id: bit n is set when id n is selected. Bits for ids not shown
     * on this page are carried through unchanged.
     */
    long selectedMask = 0;
    ArrayList<CheckBox> satCheckBoxes = new ArrayList<CheckBox>();
    /**
     * satIds[i] is the id shown by satCheckBoxes.get(i), so the list order in onCreate must match
     * the checkbox order 1 to 8.
     */
    int[] satIds = new int[8];
    /**
     * Counts only the ticked visible boxes and is recomputed from zero by each buildMask call.
     */
    int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lps_activity_mercurio_selezsat_sbas);
        titleView = (TextView) findViewById(R.id.selezsatsbas_lblTit);
        satCheckBox1 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat1);
        satCheckBox2 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat2);
        satCheckBox3 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat3);
        satCheckBox4 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat4);
        satCheckBox5 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat5);
        satCheckBox6 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat6);
        satCheckBox7 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat7);
        satCheckBox8 = (CheckBox) findViewById(R.id.selezsatsbas_chkSat8);
        satCheckBoxes.add(satCheckBox1);
        satCheckBoxes.add(satCheckBox2);
        satCheckBoxes.add(satCheckBox3);
        satCheckBoxes.add(satCheckBox4);
        satCheckBoxes.add(satCheckBox5);
        satCheckBoxes.add(satCheckBox6);
        satCheckBoxes.add(satCheckBox7);
        satCheckBoxes.add(satCheckBox8);
        okButton = (Button) findViewById(R.id.selezsatsbas_btnOk);
        cancelButton = (Button) findViewById(R.id.selezsatsbas_btnCanc);

        okButton.setOnClickListener(okListener);
        cancelButton.setOnClickListener(cancelListener);

        Bundle extras = getIntent().getExtras();
        // The constellation comes as a Serializable enum extra; its value decides which ids and
        // which title this page uses.
        constellation = (SbasConstellation) extras.get("eConstel");
        // A constant with no case here leaves satCount at 0, so the later loop hides all eight
        // boxes.
        switch (constellation) {
            case eSbasEgnos:
                titleView.setText(R.string.SelezSatSbas_lblEgnosTit);
                satIds[0] = 0;
                satIds[1] = 3;
                satIds[2] = 4;
                satIds[3] = 6;
                satIds[4] = 11;
                satIds[5] = 16;
                satCount = 6;
                break;
            case eSbasWaas:
                titleView.setText(R.string.SelezSatSbas_lblWaasTit);
                satIds[0] = 2;
                satIds[1] = 13;
                satIds[2] = 14;
                satIds[3] = 15;
                satIds[4] = 18;
                satCount = 5;
                break;
            case eSbasAltri:
                titleView.setText(R.string.SelezSatSbas_lblSdcmTit);
                satIds[0] = 5;
                satIds[1] = 7;
                satIds[2] = 8;
                satIds[3] = 9;
                satIds[4] = 17;
                satCount = 5;
                break;
            case eSbasQzss:
                titleView.setText(R.string.SelezSatSbas_lblQzssTit);
                // The QZSS ids reuse bit positions 0 to 7, which the other constellations also
                // use. setSatDescription therefore reads the same id as a different satellite when
                // the constellation is QZSS.
                satIds[0] = 0;
                satIds[1] = 1;
                satIds[2] = 2;
                satIds[3] = 3;
                satIds[4] = 4;
                satIds[5] = 5;
                satIds[6] = 6;
                satIds[7] = 7;
                satCount = 8;
                break;
            case eSbasVari:
                titleView.setText(R.string.SelezSatSbas_lblOtherTit);
                satIds[0] = 1;
                satIds[1] = 10;
                satIds[2] = 12;
                satCount = 3;
                break;
        }

        // With no saved state, the default mask sets bits 0 to 23, which covers every id listed
        // above (the highest is 18), so all boxes start ticked. After a recreation the mask saved
        // by onSaveInstanceState replaces it, which keeps the user's unconfirmed changes.
        if (savedInstanceState == null)
            selectedMask = getIntent().getLongExtra("nSelSbas", 0x00FFFFFF);
        else
            selectedMask = savedInstanceState.getLong("nSatSelSbas");
        for (int i = 0; i < satCount; i++) {
            int satId = satIds[i];
            // Example for EGNOS: box index 3 shows id 6, so mask = 1 << 6 = 64. The box is ticked
            // when bit 6 of selectedMask is set. The shift uses a long, so ids up to 63 would
            // still map to a single bit.
            long mask = ((long) 1) << satId;
            if ((mask & selectedMask) != 0)
                satCheckBoxes.get(i).setChecked(true);
            else
                satCheckBoxes.get(i).setChecked(false);
            setSatDescription(i, satId);
        }
        // Boxes past satCount are made INVISIBLE rather than GONE, so they keep their space in the
        // layout. buildMask never reads them because its loop stops at satCount.
        for (int i = satCount; i < 8; i++) {
            satCheckBoxes.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the label of the box at index from a string resource chosen by satellite id. An id with
     * no matching case leaves the label as "???".
     */
    void setSatDescription(int index, int id) {
        String descr = "???";
        // QZSS ids use their own string set, because the same numbers 0 to 7 name different
        // satellites there.
        if (constellation != SbasConstellation.eSbasQzss) {
            switch (id) {
                case 0:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr01);
                    break;
                case 1:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr02);
                    break;
                case 2:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr03);
                    break;
                case 3:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr04);
                    break;
                case 4:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr05);
                    break;
                case 5:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr06);
                    break;
                case 6:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr07);
                    break;
                case 7:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr08);
                    break;
                case 8:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr09);
                    break;
                case 9:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr10);
                    break;
                case 10:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr11);
                    break;
                case 11:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr12);
                    break;
                case 12:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr13);
                    break;
                case 13:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr14);
                    break;
                case 14:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr15);
                    break;
                case 15:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr16);
                    break;
                case 16:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr17);
                    break;
                case 17:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr18);
                    break;
                case 18:
                    descr = getResources().getString(R.string.SelezSatSbas_SbasDescr19);
                    break;
            }
        } else {
            switch (id) {
                case 0:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr01);
                    break;
                case 1:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr02);
                    break;
                case 2:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr03);
                    break;
                case 3:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr04);
                    break;
                case 4:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr05);
                    break;
                case 5:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr06);
                    break;
                case 6:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr07);
                    break;
                case 7:
                    descr = getResources().getString(R.string.SelezSatSbas_QzssDescr08);
                    break;
            }
        }
        satCheckBoxes.get(index).setText(descr);
    }

    /**
     * Example for WAAS (ids 2, 13, 14, 15, 18) with only the first and last boxes ticked: bits 2
     * and 18 are set (values 4 and 262144), bits 13 to 15 are cleared and selectedCount ends at 2.
     * Bits of ids from other constellations are left as they were.
     */
    void buildMask() {

        selectedCount = 0;
        for (int i = 0; i < satCount; i++) {
            int satId = satIds[i];
            long mask = ((long) 1) << satId;
            if (satCheckBoxes.get(i).isChecked()) {
                selectedMask |= mask;
                selectedCount++;
            } else
                selectedMask &= (~mask);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state)  // Saves the current selection
    {
        // Rebuilding the mask first stores the current box states, not the mask read at creation,
        // so ticks changed before a rotation survive it.
        buildMask();
        state.putLong("nSatSelSbas", selectedMask);
        super.onSaveInstanceState(state);
    }

    /**
     * Passed through the "eConstel" extra; onCreate switches on the constant itself, not on its
     * code.
     */
    enum SbasConstellation {
        eSbasEgnos(0),
        eSbasWaas(1),
        eSbasAltri(2),
        eSbasQzss(3),
        eSbasVari(4);

        final int code;

        SbasConstellation(int code) {
            this.code = code;
        }
    }

}
