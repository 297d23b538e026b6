/*
 * Builds a calibration wizard page that edits the Verto settings held by the native converter
 * behind calibrationActivity.convCoordHandle: the source and destination datum system, fuso, geoid
 * and the set of grid types in use. onCreateView fills the spinners according to the converter's
 * horizontal and vertical projection kinds, then loads its state either from the converter or from
 * a saved Bundle. updateCheckBoxes and updateErrorText then work out which grid check boxes are
 * enabled and whether the host activity's Next button may be used. The spinner listeners keep the
 * int fields in step with the user's choices, and onResume pushes those fields back into the
 * widgets. canGoBack writes everything to the converter through applySettings, counts the GPS
 * points that fall inside the selected grid, and asks for confirmation before moving on when some
 * fall outside.
 */
package lannebex.mercurio.gpsorientation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.Locale;

/**
 * Calibration wizard page for the Verto conversion. It reads the source and destination datum,
 * fuso, geoid and grid types from calibrationActivity.convCoordHandle, lets the user edit them, and writes them
 * back in applySettings.
 */
public class VertoCalibrationFragment extends BaseCalibrationFragment {

    /**
     * GeoidType code, as read from the converter or set by geoidListener; -1 until onCreateView
     * loads it.
     */
    int geoid = -1;
    /**
     * Position in whichever fuso list updateFusoSpinner installed, not a code; -1 is turned into 0
     * by updateFusoSpinner.
     */
    int fuso = -1;
    /**
     * DatumSystem codes for the destination and source; eNoSystem marks a destination that cannot
     * be chosen because the horizontal projection is not Verto.
     */
    int destSistNaz = -1;
    int originSistNaz = -1;

    Spinner sourceDatumSpinner ;
    Spinner destDatumSpinner;
    Spinner fusoSpinner ;
    Spinner geoidSpinner;
    CheckBox gr1CheckBox;
    CheckBox  gr2CheckBox;
    CheckBox gk1CheckBox;
    CheckBox gk2CheckBox;
    TextView gr1Label;
    TextView gr2Label;
    TextView gk1Label ;
    TextView gk2Label;
    TextView errorLabel;

    /**
     * True when the converter's Verto object reports at least one grid of that type; a check box
     * can only be enabled when its grid is present.
     */
    boolean gk2Present = false;
    boolean gk1Present = false;
    boolean gr2Present = false;
    boolean gr1Present = false;

    /**
     * Check states loaded in onCreateView, either from the converter or from the Bundle, and
     * applied to the check boxes by onResume.
     */
    boolean gr1Checked;
    boolean gr2Checked;
    boolean gk1Checked;
    boolean gk2Checked;

    /**
     * Label texts kept across recreation; the grid texts have the form "(n: 3)", built from the
     * grid counts.
     */
    String errorText = "";
    String gk2Text = "";
    String gk1Text = "";
    String gr2Text = "";
    String gr1Text = "";

    long pendingTime ;


    /**
     * Grid type codes, used both as indices into the four-element count array filled by
     * Verto_GetNumGridForTypes and as the values in the type arrays exchanged with the converter.
     */
    private enum GridType{
        eGR1(0),
        eGR2(1),
        eGK1(2),
        eGK2(3);

        final int code;
        private GridType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over the four constants; returns null for any code outside 0..3.
         */
        public static GridType fromCode(int code) {
            for (GridType grid : values()) {
                if (grid.getCode() == code) {
                    return grid;
                }
            }
            return null;
        }
    }
    /**
     * Geoid codes stored in the geoid field and passed to ConvCoord_SetGeoid; eNoGeoid is used
     * when the vertical projection is not Verto.
     */
    private enum GeoidType{
        eNoGeoid(0),
        e1999(1),
        e2005(2);

        final int code;
        private GeoidType(int code) {
            this.code = code;
        }
    }
    /**
     * Datum system codes held in originSistNaz and destSistNaz. The source spinner maps only to
     * eETRF89 and eETRF2000, and the destination spinner maps to the four real systems.
     */
    private enum DatumSystem{
        eNoSystem(0),
        eRoma40(1),
        eED50(2),
        eETRF89(3),
        eETRF2000(4);

        final int code;
        private DatumSystem(int code) {
            this.code = code;
        }
    }

    public VertoCalibrationFragment(){
    }
    @Override
    public void commitPage(){}

    /**
     * Maps source spinner position 0 to ETRF89 and position 1 to ETRF2000; any other position
     * leaves originSistNaz unchanged. The check boxes are recomputed afterwards because an
     * ETRF2000 source disables the GR grids.
     */
    AdapterView.OnItemSelectedListener sourceDatumListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(position==0){
                originSistNaz = DatumSystem.eETRF89.code;
            }
            else if(position==1){
                originSistNaz = DatumSystem.eETRF2000.code;
            }
            updateCheckBoxes(false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    AdapterView.OnItemSelectedListener destDatumListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0..3 map in order to Roma40, ED50, ETRF89 and ETRF2000, the same order
        // onResume uses to restore the selection.
        if(position==0){
            destSistNaz = DatumSystem.eRoma40.code;
        }
        else if(position==1){
            destSistNaz = DatumSystem.eED50.code;
        }
        else if(position==2){
            destSistNaz = DatumSystem.eETRF89.code;
        }
        else if(position==3) {
            destSistNaz = DatumSystem.eETRF2000.code;
        }
        // The fuso list is rebuilt because its entries depend on whether the destination is
        // Roma40. The check boxes are recomputed next because an ETRF2000 destination disables the
        // GR grids.
        updateFusoSpinner(getView());
        updateCheckBoxes(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
};

    /**
     * Enables and refills the fuso spinner only when the horizontal projection is Verto: a Roma40
     * destination gets its own list and any other destination gets the generic one. The old
     * adapter is dropped first, and fuso, which still holds the previous position, is selected
     * again in the new list, with -1 (nothing loaded yet) mapped to the first entry. With any
     * other horizontal projection the spinner is only disabled and keeps whatever adapter it
     * already has.
     */
    public void updateFusoSpinner(View view){
        if (NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrHorizKind.eVertoPrHoriz.code) {
            fusoSpinner.setEnabled(true);
            fusoSpinner.setAdapter(null);
            if (destSistNaz == DatumSystem.eRoma40.code) {
                ArrayAdapter<CharSequence> as = ArrayAdapter.createFromResource(view.getContext(), R.array.Verto_SpinFusoRoma40, android.R.layout.simple_spinner_item);
                as.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fusoSpinner.setAdapter(as);
            } else {
                ArrayAdapter<CharSequence> as = ArrayAdapter.createFromResource(view.getContext(), R.array.Verto_SpinFuso, android.R.layout.simple_spinner_item);
                as.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fusoSpinner.setAdapter(as);
            }
           
            if (fuso == -1) {
                fuso = 0;
            }
            fusoSpinner.setSelection(fuso);
        } else {
            fusoSpinner.setEnabled(false);
        }
    }

    AdapterView.OnItemSelectedListener fusoListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the raw position; applySettings passes it unchanged to ConvCoord_SetFuso.
            fuso = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * While the vertical projection is not Verto the selection is ignored, so the no-geoid state set in onCreateView
     * is kept.
     */
    AdapterView.OnItemSelectedListener geoidListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 maps to the 1999 geoid and position 1 to 2005, which is the reverse of
            // the mapping onResume uses. The check boxes are recomputed in every case, because the
            // geoid choice changes which grids may be enabled.
            if (NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrVertKind.eVertoPrVert.code) {
                if (position == 0) {
                    geoid = GeoidType.e1999.code;
                } else if (position == 1) {
                    geoid = GeoidType.e2005.code;
                }
            }
            updateCheckBoxes(false);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Each of the four check-box listeners only revalidates the page, so ticking or clearing any
     * grid updates the error text and the Next button at once; the stored checked flags are not
     * touched.
     */
    CompoundButton.OnCheckedChangeListener gr1ChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            updateErrorText();
        }
    };
    CompoundButton.OnCheckedChangeListener gr2ChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            updateErrorText();
        }
    };
    CompoundButton.OnCheckedChangeListener gk1ChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            updateErrorText();
        }
    };
    CompoundButton.OnCheckedChangeListener gk2ChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            updateErrorText();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage71_verto, container, false);

        // The title is the main calibration title and the Verto title joined by " - ".
        String szTit = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " + getResources().getString(R.string.Verto_DlgTitle);
        getActivity().setTitle(szTit);

        sourceDatumSpinner = view.findViewById(R.id.verto_cmbSisOrig);
        destDatumSpinner = view.findViewById(R.id.verto_cmbSisDest);
        fusoSpinner = view.findViewById(R.id.verto_cmbProiezFuso);
        geoidSpinner = view.findViewById(R.id.verto_cmbGeoide);
        gr1CheckBox = view.findViewById(R.id.verto_chkGr1);
         gr2CheckBox = view.findViewById(R.id.verto_chkGr2);
         gk1CheckBox = view.findViewById(R.id.verto_chkGk1);
         gk2CheckBox = view.findViewById(R.id.verto_chkGk2);
         gr1Label = view.findViewById(R.id.verto_lblGr1);
         gr2Label = view.findViewById(R.id.verto_lblGr2);
         gk1Label = view.findViewById(R.id.verto_lblGk1);
         gk2Label = view.findViewById(R.id.verto_lblGk2);
        errorLabel = view.findViewById(R.id.verto_lblErr);


        ArrayAdapter<CharSequence> as;

        // With a Verto horizontal projection the destination spinner offers the resource list.
        // Otherwise it shows one disabled placeholder entry and destSistNaz is set to eNoSystem.
        if (NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrHorizKind.eVertoPrHoriz.code) {
            as = ArrayAdapter.createFromResource(view.getContext(), R.array.Verto_SpinSisDest, android.R.layout.simple_spinner_item);
            as.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            destDatumSpinner.setAdapter(as);
        } else {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(view.getContext(), android.R.layout.simple_spinner_item);
            adapter.add(getResources().getString(R.string.Verto_NoSis));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            destDatumSpinner.setAdapter(adapter);
            destDatumSpinner.setEnabled(false);
            destSistNaz = DatumSystem.eNoSystem.code;
        }

        // Runs after the destination adapter exists but before destSistNaz is loaded from the
        // converter, so on a fresh page the list is picked from the initial -1 or eNoSystem value;
        // destDatumListener rebuilds it whenever a destination selection is reported.
        updateFusoSpinner(view);

        // Same pattern for the geoid: the real list when the vertical projection is Verto,
        // otherwise one disabled placeholder, while the geoid field itself is forced to eNoGeoid
        // further down.
        if (NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrVertKind.eVertoPrVert.code) {
            as = ArrayAdapter.createFromResource(view.getContext(), R.array.Verto_SpinGeoide, android.R.layout.simple_spinner_item);
            as.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            geoidSpinner.setAdapter(as);
        } else {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(view.getContext(), android.R.layout.simple_spinner_item);
            adapter.add(getResources().getString(R.string.Verto_NoGeoide));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            geoidSpinner.setAdapter(adapter);
            geoidSpinner.setEnabled(false);
        }

        // A null Bundle means a fresh page, so every value is read from the converter. Otherwise
        // the user's choices come from the Bundle, while grid presence is always queried again
        // from the converter.
        if (savedInstanceState == null) {
            originSistNaz = NativeLibGc2cogr.ConvCoord_GetVertoSourceSystem(calibrationActivity.convCoordHandle);
            destSistNaz = NativeLibGc2cogr.ConvCoord_GetVertoDestSystem(calibrationActivity.convCoordHandle);
            geoid = NativeLibGc2cogr.ConvCoord_GetGeoid(calibrationActivity.convCoordHandle);
            int[] tpgrcurr = NativeLibGc2cogr.ConvCoord_GetVertoExtTypes(calibrationActivity.convCoordHandle);
            fuso = NativeLibGc2cogr.ConvCoord_GetFuso(calibrationActivity.convCoordHandle);
            fusoSpinner.setSelection(fuso);
            // Values read from the converter are overridden when the matching projection is not
            // Verto, so a non-Verto converter never keeps a destination system or a geoid on this
            // page.
            if (NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle) != NativeLibGc2cogr.PrHorizKind.eVertoPrHoriz.code) {
                destSistNaz = DatumSystem.eNoSystem.code;
            }
            if (NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle) != NativeLibGc2cogr.PrVertKind.eVertoPrVert.code) {
                geoid = GeoidType.eNoGeoid.code;
            }

            // Counts are indexed by GridType code, so ngrid needs four entries. Example: counts
            // {2,0,1,0} give the labels "(n: 2)", "(n: 0)", "(n: 1)" and "(n: 0)" and mark only
            // GR1 and GK1 as present.
            int ngrid[] = new int[4];
            NativeLibGc2cogr.Verto_GetNumGridForTypes(NativeLibGc2cogr.ConvCoord_GetVerto(calibrationActivity.convCoordHandle), ngrid);
            gr1Text = String.format(Locale.US, "(n: %d)", ngrid[GridType.eGR1.getCode()]);
            gr2Text = String.format(Locale.US, "(n: %d)", ngrid[GridType.eGR2.getCode()]);
            gk1Text = String.format(Locale.US, "(n: %d)", ngrid[GridType.eGK1.getCode()]);
            gk2Text = String.format(Locale.US, "(n: %d)", ngrid[GridType.eGK2.getCode()]);

            gr1Present = ngrid[GridType.eGR1.getCode()] > 0;
            gr2Present = ngrid[GridType.eGR2.getCode()] > 0;
            gk1Present = ngrid[GridType.eGK1.getCode()] > 0;
            gk2Present = ngrid[GridType.eGK2.getCode()] > 0;


            // An empty type array from the converter means no selection is stored, so every
            // present grid starts checked. Otherwise only the listed types start checked, and only
            // if they are present. Example: stored types {2} with counts {2,0,1,0} check only GK1.
            if (tpgrcurr.length == 0) {
                gr1Checked = gr1Present;
                gr2Checked = gr2Present;
                gk1Checked = gk1Present;
                gk2Checked = gk2Present;
            } else {
                gk1Checked = gr2Checked = gr1Checked = gk2Checked = false;

                int len = tpgrcurr.length;
                for (int i = 0; i < len; i++) {

                    int code = tpgrcurr[i];
                    switch (GridType.fromCode(code)) {
                        case eGR1:
                            gr1Checked = gr1Present;
                            break;
                        case eGR2:
                            gr2Checked = gr2Present;
                            break;
                        case eGK1:
                            gk1Checked = gk1Present;
                            break;
                        case eGK2:
                            gk2Checked = gk2Present;
                            break;
                    }
                }
            }
        } else {
            // Keys must match the ones written in onSaveInstanceState.
            originSistNaz = savedInstanceState.getInt("nSisOrigSel");
            destSistNaz = savedInstanceState.getInt("nSisDestSel");
            fuso = savedInstanceState.getInt("nProeizFusoSel");
            geoid = savedInstanceState.getInt("nGeoideSel");
            int ngrid[] = new int[4];
            NativeLibGc2cogr.Verto_GetNumGridForTypes(NativeLibGc2cogr.ConvCoord_GetVerto(calibrationActivity.convCoordHandle), ngrid);
            gr1Present = ngrid[GridType.eGR1.getCode()] > 0;
            gr2Present = ngrid[GridType.eGR2.getCode()] > 0;
            gk1Present = ngrid[GridType.eGK1.getCode()] > 0;
            gk2Present = ngrid[GridType.eGK2.getCode()] > 0;
            gr1Checked = savedInstanceState.getBoolean("bChkGr1");
            gr2Checked = savedInstanceState.getBoolean("bChkGr2");
            gk1Checked = savedInstanceState.getBoolean("bChkGk1");
            gk2Checked = savedInstanceState.getBoolean("bChkGK2");
            gr1Text = savedInstanceState.getString("sLblGr1");
            gr2Text = savedInstanceState.getString("sLblGr2");
            // gk1Text is read from key "sLblGk2" and gk2Text from "sChkLblGk2", the same pairing
            // that onSaveInstanceState writes.
            gk1Text = savedInstanceState.getString("sLblGk2");
            gk2Text = savedInstanceState.getString("sChkLblGk2");
            errorText = savedInstanceState.getString("sErr");
        }

        // Runs before any listener is attached, so the setChecked calls inside it do not reach the
        // check listeners; updateCheckBoxes validates once through its own updateErrorText call.
        updateCheckBoxes(true);


        // Listeners are attached last, so the state set programmatically above does not call them
        // back.
        sourceDatumSpinner.setOnItemSelectedListener(sourceDatumListener);
        destDatumSpinner.setOnItemSelectedListener(destDatumListener);
        fusoSpinner.setOnItemSelectedListener(fusoListener);
        geoidSpinner.setOnItemSelectedListener(geoidListener);
        gr1CheckBox.setOnCheckedChangeListener(gr1ChangeListener);
        gr2CheckBox.setOnCheckedChangeListener(gr2ChangeListener);
        gk1CheckBox.setOnCheckedChangeListener(gk1ChangeListener);
        gk2CheckBox.setOnCheckedChangeListener(gk2ChangeListener);

        return view;
    }

    /**
     * Enables each grid check box only when its grid is present and fits the datum systems and
     * geoid, then sets its checked state equal to that enabled state. Any change of datum or geoid
     * therefore resets the user's ticks to all compatible grids. Example: source ETRF2000, geoid
     * 1999, all grids present: GR1 and GR2 are off because of ETRF2000 and GK2 because of the 1999
     * geoid, leaving only GK1 enabled and checked.
     */
    public void updateCheckBoxes(boolean firstRun) {
        // vedo se sono in griglia ETRF
        boolean isEtrf = (originSistNaz == DatumSystem.eETRF2000.code || destSistNaz == DatumSystem.eETRF2000.code);

        // le griglie GR non valgono con ETRF2000; GR1/GK1 escludono il geoide 2005, GR2/GK2 il geoide 1999
        boolean gr1Enabled = gr1Present && !isEtrf && geoid != GeoidType.e2005.code;
        boolean gr2Enabled = gr2Present && !isEtrf && geoid != GeoidType.e1999.code;
        boolean gk1Enabled = gk1Present && geoid != GeoidType.e2005.code;
        boolean gk2Enabled = gk2Present && geoid != GeoidType.e1999.code;

        gr1Enabled = gr1Enabled && (!firstRun || gr1Present);
        gr2Enabled = gr2Enabled && (!firstRun || gr2Present);
        gk1Enabled = gk1Enabled && (!firstRun || gk1Present);
        gk2Enabled = gk2Enabled && (!firstRun || gk2Present);

        // Once the listeners are attached, each setChecked that changes a box calls
        // updateErrorText, so validation can run several times; the final call below sees all four
        // boxes updated.
        gr1CheckBox.setEnabled(gr1Enabled);
        gr1CheckBox.setChecked(gr1Enabled);
        gr2CheckBox.setEnabled(gr2Enabled);
        gr2CheckBox.setChecked(gr2Enabled);
        gk1CheckBox.setEnabled(gk1Enabled);
        gk1CheckBox.setChecked(gk1Enabled);
        gk2CheckBox.setEnabled(gk2Enabled);
        gk2CheckBox.setChecked(gk2Enabled);

        //aggiorno errorTextView
        updateErrorText();
    }

    /**
     * Validates the page from the live check boxes and fields and collects one message per failed
     * rule, each followed by CR LF. There are three rules: at least one grid checked, a geoid
     * chosen when the vertical projection is Verto, and different source and destination systems
     * when the horizontal projection is Verto. Example: ETRF89 to ETRF89 with GK1 checked gives
     * only the system-match message and disables Next. The cast requires the page to be hosted by
     * JDlgUserCalibrationMain.
     */
    public void updateErrorText() {
        String errorMsg = "";
        boolean erroreDaRiportare = false;
        //controllo se sono state selezionate le griglie
        if (!gr1CheckBox.isChecked() && !gr2CheckBox.isChecked() && !gk1CheckBox.isChecked() && !gk2CheckBox.isChecked()) {
            errorMsg = errorMsg.concat(getResources().getString(R.string.Verto_ErrNoGriglia)).concat("\r\n");
            erroreDaRiportare = true;
        }
        //controllo se il geoide è stato selezionato, se è richiesto
        if (NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrVertKind.eVertoPrVert.code && geoid == GeoidType.eNoGeoid.code) {
            errorMsg = errorMsg.concat(getResources().getString(R.string.Verto_ErrNoGeoide)).concat("\r\n");
            erroreDaRiportare = true;
        }
        //controllo se i sistemi Naz di partenza e di arrivo coincidono (se devo convertire tra sistemi Naz)
        if (NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrHorizKind.eVertoPrHoriz.code) {
            if (originSistNaz == destSistNaz) {
                errorMsg = errorMsg.concat(getResources().getString(R.string.Verto_ErrNoSisMatch)).concat("\r\n");
                erroreDaRiportare = true;
            }
        }
        // An empty message clears the label when every rule passes.
        errorLabel.setText(errorMsg);
        //abilito o disabilito il pulsante "avanti"
        ((JDlgUserCalibrationMain) getActivity()).btnNext.setEnabled(!erroreDaRiportare);
    }

    /**
     * Pushes the stored fields back into the widgets using the reverse of the listener mappings; a
     * destination or geoid code with no matching entry (eNoSystem, eNoGeoid, -1) falls back to
     * position 0. The check listeners revalidate through updateErrorText, but the label is then
     * overwritten with errorText, which is still empty on a fresh page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (originSistNaz == DatumSystem.eETRF89.code) {
            sourceDatumSpinner.setSelection(0);
        } else if (originSistNaz == DatumSystem.eETRF2000.code) {
            sourceDatumSpinner.setSelection(1);
        }

        if (destSistNaz == DatumSystem.eRoma40.code) {
            destDatumSpinner.setSelection(0);
        } else if (destSistNaz == DatumSystem.eED50.code) {
            destDatumSpinner.setSelection(1);
        } else if (destSistNaz == DatumSystem.eETRF89.code) {
            destDatumSpinner.setSelection(2);
        } else if (destSistNaz == DatumSystem.eETRF2000.code) {
            destDatumSpinner.setSelection(3);
        } else {
            destDatumSpinner.setSelection(0);
        }

        // fuso is already a position in the current fuso list, so no mapping is needed.
        fusoSpinner.setSelection(fuso);

        if (geoid == GeoidType.e1999.code) {
            geoidSpinner.setSelection(0);
        } else if (geoid == GeoidType.e2005.code) {
            geoidSpinner.setSelection(1);
        } else {
            geoidSpinner.setSelection(0);
        }

        gr1CheckBox.setChecked(gr1Checked);
        gr2CheckBox.setChecked(gr2Checked);
        gk1CheckBox.setChecked((gk1Checked));
        gk2CheckBox.setChecked(gk2Checked);
        gr1Label.setText(gr1Text);
        gr2Label.setText(gr2Text);
        gk1Label.setText(gk1Text);
        gk2Label.setText(gk2Text);
        errorLabel.setText(errorText);

    }

    /**
     * Saves the codes from the fields but the check states and label texts from the widgets, under
     * the keys onCreateView reads back; gk1's label is stored under "sLblGk2" and gk2's under
     * "sChkLblGk2".
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("nSisOrigSel", originSistNaz);
        savedInstanceState.putInt("nSisDestSel", destSistNaz);
        savedInstanceState.putInt("nProeizFusoSel", fuso);
        savedInstanceState.putInt("nGeoideSel", geoid);
        savedInstanceState.putBoolean("bChkGr1", gr1CheckBox.isChecked());
        savedInstanceState.putBoolean("bChkGr2", gr2CheckBox.isChecked());
        savedInstanceState.putBoolean("bChkGk1", gk1CheckBox.isChecked());
        savedInstanceState.putBoolean("bChkGK2", gk2CheckBox.isChecked());
        savedInstanceState.putString("sLblGr1", gr1Label.getText().toString());
        savedInstanceState.putString("sLblGr2", gr2Label.getText().toString());
        savedInstanceState.putString("sLblGk2", gk1Label.getText().toString());
        savedInstanceState.putString("sChkLblGk2", gk2Label.getText().toString());
        savedInstanceState.putString("sErr", errorLabel.getText().toString());

    }

    /**
     * Counters filled by hasPointsOutsideGrid, which only adds to them; canGoBack zeroes them
     * before each call and reads them afterwards to build the alert.
     */
    int insideCount = 0;
    int totalCount = 0;

    /**
     * Walks every group in the GPS library. For each group that GrpGps_IsToElabSameConvCoord
     * matches with this converter, it tests each point's latitude and longitude against the geoid
     * grid when the vertical projection is Verto, and against the Verto grid otherwise. Returns
     * true when at least one counted point is outside; with no matching points both counters stay
     * 0 and the result is false. Example: 10 points with 8 inside gives true. The tests use the
     * converter's current state, so applySettings must run first.
     */
    public boolean hasPointsOutsideGrid() {

        boolean isGeoid = (NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle) == NativeLibGc2cogr.PrVertKind.eVertoPrVert.code);
        long grps = NativeLibGmw8flce.GetLibGps();
        int grpCount = NativeLibGmw3dtgp.LibGps_GetGrpArSize(grps);
        for (int iGrp = 0; iGrp < grpCount; iGrp++) {
            long grp = NativeLibGmw3dtgp.LibGps_GetGrpAt(grps, iGrp);
            if (NativeLibGmw3dtgp.GrpGps_IsToElabSameConvCoord(grp, calibrationActivity.convCoordHandle)) {
                //conto punti validi
                long punCount = NativeLibGmw3dtgp.LibGps_GetPunArSize(grps,iGrp);
                for (int iPun = 0; iPun < punCount; iPun++){
                    totalCount++;
                    long pun = NativeLibGmw3dtgp.LibGps_GetPunAt(grps,iGrp,iPun);
                    double lat = NativeLibGmw3dtgp.PunGps_GetLat(pun);
                    double lon = NativeLibGmw3dtgp.PunGps_GetLong(pun);

                    if (isGeoid) {
                        if (NativeLibGc2cogr.ConvCoord_IsInsideVertoGeoidGrid(calibrationActivity.convCoordHandle,lat,lon))
                            insideCount++;
                    } else {
                        if (NativeLibGc2cogr.ConvCoord_IsInsideVertoGrid(calibrationActivity.convCoordHandle,lat,lon))
                            insideCount++;
                   }
                }
            }
        }

        return (insideCount != totalCount);
    }

    /**
     * Writes the page's choices into the converter: systems, geoid, the checked grid types and
     * fuso. A first pass counts the checked boxes to size the type array, and a second fills it in
     * the fixed order GR1, GR2, GK1, GK2; for example, GR2 and GK2 checked give {1,3}. With
     * nothing checked an empty array is sent, the same form onCreateView reads as no stored
     * selection.
     */
    public void applySettings() {
        NativeLibGc2cogr.ConvCoord_SetVertoSystems(calibrationActivity.convCoordHandle, originSistNaz, destSistNaz);
        NativeLibGc2cogr.ConvCoord_SetGeoid(calibrationActivity.convCoordHandle, geoid);
        int nGr = 0;
        if (gr1CheckBox.isChecked()) nGr++;
        if (gr2CheckBox.isChecked()) nGr++;
        if (gk1CheckBox.isChecked()) nGr++;
        if (gk2CheckBox.isChecked()) nGr++;
        int index = 0;
        int[] tpGr = new int[nGr];
        if (gr1CheckBox.isChecked()) {
            tpGr[index] = GridType.eGR1.getCode();
            index++;
        }
        if (gr2CheckBox.isChecked()) {
            tpGr[index] = GridType.eGR2.getCode();
            index++;
        }
        if (gk1CheckBox.isChecked()) {
            tpGr[index] = GridType.eGK1.getCode();
            index++;
        }
        if (gk2CheckBox.isChecked()) {
            tpGr[index] = GridType.eGK2.getCode();
            index++;
        }

        NativeLibGc2cogr.ConvCoord_SetVertoTypes(calibrationActivity.convCoordHandle, tpGr);
        NativeLibGc2cogr.ConvCoord_SetFuso(calibrationActivity.convCoordHandle, fuso);
    }


    /**
     * Applies the settings and then checks the points: returns true at once when every point is
     * inside the grid. Otherwise it shows a yes/no alert and returns false; only Yes continues
     * through calibrationActivity.goNext(), while No stays on the page. Either way the settings
     * written by applySettings remain in the converter.
     */
    @Override
    public boolean canGoBack() {

        //applico le modifiche
        applySettings();
        // Reset needed because the counters are fields that hasPointsOutsideGrid only increments,
        // so values from an earlier call would otherwise add up.
        insideCount = 0;
        totalCount = 0;

        //controllo punti dentro griglia
        if (hasPointsOutsideGrid()) {
            int nPOut = totalCount - insideCount;
            String msg = getResources().getString(R.string.AlertMsgPntOutGrid);
            // The resource string is formatted with the outside count first and the total second;
            // with 8 of 10 inside, that is 2 and 10.
            msg = String.format(Locale.US,msg, nPOut,totalCount);
            AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
            builder.setTitle(R.string.app_name);
            builder.setMessage(msg);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(R.string.Calibr_btnSi, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    calibrationActivity.goNext();

                }
            });
            builder.setNegativeButton(R.string.Calibr_btnNo, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    //non mi muovo
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Returning false keeps the page open; moving on is left to the dialog's positive
            // button.
            return false;
        }
        return true;
    }
}
