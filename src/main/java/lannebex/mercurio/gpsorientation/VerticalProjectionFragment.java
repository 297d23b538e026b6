/*
 * Lets the user pick the vertical projection mode for a calibration and, for the geoid mode, which
 * active geoid to use. Both are read and written through the native coordinate-conversion handle
 * held by the calibration activity. onCreateView loads the current state, from the native library
 * on first creation or from the saved bundle on recreation. It fills the geoid spinner before the
 * mode spinner. Spinner listeners copy each selection into the mode and geoid fields, and the two
 * position fields remember the chosen rows so onResume can restore them. canGoBack validates the
 * choice and pushes the mode to the native side, while commitPage writes the geoid name, path and
 * type.
 */
package lannebex.mercurio.gpsorientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//Vertical Projection for User calibration
public class VerticalProjectionFragment extends BaseCalibrationFragment {
    GSpinner modeSpinner;
    GSpinner geoidSpinner;
    Button geoidEditButton;


    /**
     * Current choices shared by the listeners, save and restore, and the native writes. The geoid
     * strings become empty when row 0 or no row is selected.
     */
    NativeLibGc2cogr.PrVertKind mode;
    String geoidName;
    String geoidPath;
    String geoidType;
    String geoidPrefix;
    /**
     * Parallel arrays filled from the native active-geoid list and rebuilt on each populateGeoids
     * call. Index i matches spinner row i+1, because row 0 is the "<None>" entry.
     */
    String[] geoidNames;
    String[] geoidPaths;
    String[] geoidTypes;
    String[] geoidPrefixes;
    String[] geoidAuxiliary;
    PairArrayAdapter<NativeLibGc2cogr.PrVertKind> modeAdapter;

    /**
     * After the new mode is read, the geoid spinner is enabled or disabled. With forceRefresh it
     * is also rebuilt from the native list, so switching into geoid mode picks up the current
     * active geoids.
     */
    AdapterView.OnItemSelectedListener modeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            readModeSelection();
            refreshGeoidState(getView(), true);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    /**
     * Copies the selected row's name, path and type into the geoid fields. It reads geoidNames, so
     * populateGeoids must have run first.
     */
    AdapterView.OnItemSelectedListener geoidSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            readGeoidSelection();
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
    /**
     * Opens the geoid list screen. Request code 1000 is matched in onActivityResult to rebuild the
     * geoid spinner when that screen returns OK.
     */
    ThrottledClickListener geoidEditListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent intent = new Intent(calibrationActivity.getBaseContext(), JProiezDlgGeoidList.class);
            startActivityForResult(intent, 1000);
        }
    };

    /**
     * Spinner rows to restore in onResume, where -1 means no selection. They are updated by
     * fillModes, populateGeoids and the two read methods.
     */
    int geoidPosition = -1;
    int modePosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage1_selprojvr, container, false);

        // Set the activity title
        String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle);
        title += " - " + getResources().getString(R.string.VertSelect_DlgTitle);
        getActivity().setTitle(title);

        modeSpinner = view.findViewById(R.id.proiezVert_cmbMode);
        geoidSpinner = view.findViewById(R.id.proiezVert_cmbGeoids);
        geoidEditButton = view.findViewById(R.id.proiezVert_btnGeoidEdit);

        // Left empty here and filled by fillModes according to the UI language.
        modeAdapter = new PairArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);

        modeSpinner.setOnItemSelectedListener(modeSelectListener);
        geoidSpinner.setOnItemSelectedListener(geoidSelectListener);

        if (savedInstanceState == null) { //First time, Read Vertical Projection Data from Native Lib
            int tpProiezVr = NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle);
            mode = NativeLibGc2cogr.PrVertKind.fromCode(tpProiezVr);
            // If the handle holds no valid mode, the default vertical data is loaded into it and
            // the mode is read again.
            if (mode == NativeLibGc2cogr.PrVertKind.eNotValidPrVert) {
                NativeLibGc2cogr.ConvCoord_GetDaIniVr(calibrationActivity.convCoordHandle);// Read Default Vertical Projection Data
                tpProiezVr = NativeLibGc2cogr.ConvCoord_GetTpProiezVr(calibrationActivity.convCoordHandle);
                mode = NativeLibGc2cogr.PrVertKind.fromCode(tpProiezVr);
            }

            // The native call fills the three slots as name, path and type. The prefix starts out
            // equal to the name.
            String[] geoidData = new String[3];
            NativeLibGc2cogr.ConvCoord_GetTpsGeoidData(calibrationActivity.convCoordHandle, geoidData);
            geoidName = geoidData[0];
            geoidPath = geoidData[1];
            geoidType = geoidData[2];
            geoidPrefix = geoidName;
        } else {
            // Recreation reads the same keys that onSaveInstanceState writes, with the mode stored
            // as its integer code.
            mode = NativeLibGc2cogr.PrVertKind.fromCode(savedInstanceState.getInt("nVrModeSel"));
            geoidName = savedInstanceState.getString("nVrGeoidSel");
            geoidPath = savedInstanceState.getString("nVrGeoidPath");
            geoidType = savedInstanceState.getString("nVrGeoidType");
            geoidPrefix = savedInstanceState.getString("nVrGeoidPre");
        }

        // Geoids are filled before modes because fillModes ends in refreshGeoidState, which works
        // on the geoid spinner, and the selection listeners read the geoid arrays.
        populateGeoids(view);

        // fill fields
        fillModes(view);

        geoidEditButton.setOnClickListener(geoidEditListener);
        return view;
    }


    @Override
    public void onResume() {
        // Re-applies the remembered rows, so selections recorded by the read methods come back
        // when the fragment resumes.
        super.onResume();
        modeSpinner.setSelection(modePosition);
        geoidSpinner.setSelection(geoidPosition);
    }

    /**
     * Builds the mode list for the UI language, then selects the row whose value equals the
     * current mode. The Italian list holds eight modes and the other list four. A mode found only
     * in the Italian list, such as eVertoPrVert, therefore leaves pos at -1 when another language
     * is active.
     */
    void fillModes(View view) {
        modeAdapter.clear();

        if (NativeLibGdk0lang.IsLanguageIta()) { // Vertical proj modes related to Italian Territory
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblLocPtContr), NativeLibGc2cogr.PrVertKind.eControlloPrVert);
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblLocCalcolo), NativeLibGc2cogr.PrVertKind.eCalcoloPrVert);
            modeAdapter.addItem("Geoide Egm96", NativeLibGc2cogr.PrVertKind.eGeoidEgm96PrVert);
            modeAdapter.addItem("Geoide Egm2008", NativeLibGc2cogr.PrVertKind.eGeoidEgm08PrVert);
            modeAdapter.addItem("Geoide Trentino", NativeLibGc2cogr.PrVertKind.eGeoidTrentinoPrVert);
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblAltezElliss), NativeLibGc2cogr.PrVertKind.eEllissoidePrVert);
            modeAdapter.addItem("Grigliati VERTO", NativeLibGc2cogr.PrVertKind.eVertoPrVert);
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblProjGeoI), NativeLibGc2cogr.PrVertKind.eGeoidPrVert);
        } else { //Other Country
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblProjGeoI), NativeLibGc2cogr.PrVertKind.eGeoidPrVert);
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblLocPtContr), NativeLibGc2cogr.PrVertKind.eControlloPrVert);
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblLocCalcolo), NativeLibGc2cogr.PrVertKind.eCalcoloPrVert);
            modeAdapter.addItem(getResources().getString(R.string.VertSelect_lblAltezElliss), NativeLibGc2cogr.PrVertKind.eEllissoidePrVert);
        }

        modeSpinner.setAdapterItemValue(modeAdapter);

        // Example: in the non-Italian list with mode eCalcoloPrVert, the loop stops at i = 2, so
        // row 2 is selected.
        int pos = -1;
        int count = modeSpinner.getCount();
        for (int i = 0; i < count; i++) {
            NativeLibGc2cogr.PrVertKind m = modeAdapter.getItemValue(i);
            if (m == mode) {
                pos = i;
                break;
            }
        }

        modePosition = pos;
        modeSpinner.setSelection(pos);
        // With forceRefresh false, the geoid list built in onCreateView is kept instead of being
        // rebuilt.
        refreshGeoidState(view, false);
    }

    /**
     * Rebuilds the geoid spinner from the native active-geoid list, with a leading "<None>" row at
     * position 0, so geoid index i sits at row i+1. The row matching geoidName is selected. If
     * that name is the third active geoid, pos becomes 3; if nothing matches, pos stays -1.
     */
    void populateGeoids(View view) {
        geoidSpinner.setAdapter(null);
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.add("<None>");
        // The arrays are sized from the native count before the native call fills them in place.
        int count = NativeLibGc2cogr.TpsProjM_GetNuActiveGeoids();
        geoidNames = new String[count];
        geoidPaths = new String[count];
        geoidTypes = new String[count];
        geoidPrefixes = new String[count];
        geoidAuxiliary = new String[count];
        NativeLibGc2cogr.TpsProjM_GetActiveGeoids(geoidNames, geoidPaths, geoidTypes, geoidPrefixes, geoidAuxiliary);
        int pos = -1;
        for (int i = 0; i < count; i++) {
            spinnerArrayAdapter.add(geoidNames[i]);
            if (geoidName.equals(geoidNames[i])) {
                pos = i + 1;
            }
        }
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        geoidSpinner.setAdapter(spinnerArrayAdapter);
        geoidPosition = pos;
        geoidSpinner.setSelection(pos);

        if (pos == 0 && !geoidName.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.VertSelect_alertNoFound);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Only the geoid mode enables the geoid spinner; for every other mode its selection is
     * cleared. geoidPrefix follows geoidName in both branches.
     */
    void refreshGeoidState(View view, boolean forceRefresh) {
        boolean isNotGeoide = (mode != NativeLibGc2cogr.PrVertKind.eGeoidPrVert);
        geoidSpinner.setEnabled(!isNotGeoide);
        if (isNotGeoide) {
            geoidPrefix = geoidName;
            geoidSpinner.setSelection(-1);
        } else {
            geoidPrefix = geoidName;
            // Only the mode listener passes true, so a user switching into geoid mode reloads the
            // active list.
            if (forceRefresh) {
                populateGeoids(view);
            }
        }
    }

    /**
     * Maps the spinner row back to the geoid arrays by subtracting the "<None>" row. Row 3 gives
     * index 2, while row 0 or no selection (-1) clears the name, path and type to empty strings.
     * Always returns true.
     */
    boolean readGeoidSelection() {
        geoidPosition = geoidSpinner.getSelectedItemPosition();
        int i = geoidPosition - 1;
        if (i >= 0 && i < geoidNames.length) {
            geoidName = geoidNames[i];
            geoidPath = geoidPaths[i];
            geoidType = geoidTypes[i];
        } else {
            geoidName = "";
            geoidPath = "";
            geoidType = "";
        }

        return true;
    }

    /**
     * Stores the selected row and, when it lies inside the list, the matching mode. Returns false
     * and leaves mode unchanged when no row is selected.
     */
    boolean readModeSelection() {
        modePosition = modeSpinner.getSelectedItemPosition();
        if (modePosition < 0 || modePosition >= modeSpinner.getCount()) {
            return false;
        }
        mode = modeAdapter.getItemValue(modePosition);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful return from the geoid list (request 1000) reloads the spinner, since
        // the active geoids may have changed there. Every result is still passed on to the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1000: // Geoid List
                    populateGeoids(this.getView());
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones read in onCreateView.
        savedInstanceState.putInt("nVrModeSel", mode.code);
        savedInstanceState.putString("nVrGeoidSel", geoidName);
        savedInstanceState.putString("nVrGeoidPath", geoidPath);
        savedInstanceState.putString("nVrGeoidType", geoidType);
        savedInstanceState.putString("nVrGeoidPre", geoidPrefix);
    }

    @Override
    public boolean canGoBack() {

        // Refreshes both choices from the spinners first. readGeoidSelection always returns true,
        // so reaching the alert at the end means no mode row is selected.
        if (readGeoidSelection() && readModeSelection()) {
            // Geoid mode with no geoid chosen keeps the user on this page.
            if (mode == NativeLibGc2cogr.PrVertKind.eGeoidPrVert && geoidName.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(R.string.VertSelect_alertNoGeoids);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }

            // The native setter receives a flag that is true only for the control-point and
            // calculation modes.
            boolean bCalcoloOControl = true;
            switch (mode) {
                case eControlloPrVert:
                case eCalcoloPrVert: {
                    bCalcoloOControl = true;
                    break;
                }
                default:
                    bCalcoloOControl = false;
            }
            String[] asErrorDetail = new String[1];
            // The native call reports success through its return value and may leave a message in
            // the first slot.
            boolean b = NativeLibGc2cogr.ConvCoord_SetTpProiezVr(calibrationActivity.convCoordHandle, mode.code, bCalcoloOControl, asErrorDetail);
            // A non-empty message is shown even when the call succeeded. Only a false return keeps
            // the user on the page.
            if (!asErrorDetail[0].isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
                builder.setTitle(R.string.app_name);
                builder.setMessage(asErrorDetail[0]);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            if (!b) {
                return false;
            }
            return true;
        }

        // Fallback for a missing mode selection. It reuses the no-geoid message.
        AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.VertSelect_alertNoGeoids);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


        return false;
    }

    @Override
    public void commitPage() {
        // Writes only the geoid data, since the mode reaches the native handle in canGoBack. In
        // non-geoid modes, the name, path and type are whatever the fields last held, possibly
        // empty strings.
        NativeLibGc2cogr.ConvCoord_SetTpsGeoidData(calibrationActivity.convCoordHandle, geoidName, geoidPath, geoidType);
    }

}
