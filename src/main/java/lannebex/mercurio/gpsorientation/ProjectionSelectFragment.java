/*
 * Lets the user choose a horizontal orientation mode and, in map mode, one of the active
 * projections and a datum, and passes the choice to the native coordinate converter held by the
 * calibration activity. onCreateView reads the current mode, projection id and datum from the
 * converter or from saved state. populateProjections fills the projection list and then calls
 * populateDatums; populateModes fills the mode list and then calls updateControls. Spinner
 * listeners copy selections back into the fields. canGoBack checks them and sets the mode
 * natively, and commitPage writes the projection and datum. presetProjection and presetDatum keep
 * the map-mode choice while a non-map mode blanks the spinners.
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
import android.widget.Spinner;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGc2cogr.PrHorizKind;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

//====================================================================
// Dialog to select a projection among those active
//====================================================================

public class ProjectionSelectFragment extends BaseCalibrationFragment {

    //====================================================================
    GSpinner modeSpinner;
    Spinner projectionSpinner;
    Spinner datumSpinner;
    Button projectionEditButton;

    /**
     * Current selection. projectionName holds a projection id, not its display name, and an empty
     * string means no projection.
     */
    PrHorizKind projectionMode;
    String projectionName, datumName;
    /**
     * Map-mode selection stored by updateControls when a non-map mode is chosen and copied back
     * when map mode returns.
     */
    String presetProjection, presetDatum;

    PairArrayAdapter<PrHorizKind> modeAdapter;
    /**
     * datums is the list shown in the datum spinner. projectionIds and projectionNames are
     * parallel arrays of active projections; spinner position p maps to index p-1 because position
     * 0 is "<None>".
     */
    String[] datums;
    String[] projectionIds;
    String[] projectionNames;

    /**
     * Last positions read or set; -1 when the value was not found in the list.
     */
    int datumIndex = -1, projectionIndex = -1, modeIndex = -1;

    //====================================================================
    // Public interface
    //====================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        View view = inflater.inflate(R.layout.lgo_fragment_mercurio_calibrpage41_selprojor, parent, false);

        // Displays title
        String title = getResources().getString(R.string.GpsOrientation_DlgUserCalibrMainTitle) + " - " + getResources().getString(R.string.OrizSelect_DlgTitle);
        getActivity().setTitle(title);

        // Gets references to widgets
        modeSpinner = view.findViewById(R.id.proiezOriz_cmbMode);
        projectionSpinner = view.findViewById(R.id.proiezOriz_cmbProjection);
        datumSpinner = view.findViewById(R.id.proiezOriz_cmbDatum);
        projectionEditButton = view.findViewById(R.id.proiezOriz_btnProjEdit);

        // Associates listeners
        modeAdapter = new PairArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);
        modeSpinner.setOnItemSelectedListener(modeListener);
        projectionSpinner.setOnItemSelectedListener(projectionListener);
        datumSpinner.setOnItemSelectedListener(datumListener);

        // Gets previously selected projection
        if (savedInstanceState == null) {
            // If the converter reports no valid mode, ConvCoord_GetDaIniOr is called on the same
            // handle and the mode is read again.
            projectionMode = PrHorizKind.fromCode(NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle));
            if (projectionMode == PrHorizKind.eNotValidPrHoriz) {
                NativeLibGc2cogr.ConvCoord_GetDaIniOr(calibrationActivity.convCoordHandle);
                projectionMode = PrHorizKind.fromCode(NativeLibGc2cogr.ConvCoord_GetTpProiezOr(calibrationActivity.convCoordHandle));
            }
            String[] nameDatum = new String[2];
            // The native call fills index 0 with the projection id and index 1 with the datum.
            // Both are copied into the presets so that map mode can restore them later.
            NativeLibGc2cogr.ConvCoord_GetProjIdEtDatum(calibrationActivity.convCoordHandle, nameDatum);
            projectionName = nameDatum[0];
            datumName = nameDatum[1];
            presetProjection = projectionName;
            presetDatum = datumName;
        } else {
            // Keys must match those written in onSaveInstanceState.
            projectionMode = PrHorizKind.fromCode(savedInstanceState.getInt("nOrModeSel"));
            projectionName = savedInstanceState.getString("nOrProjSel");
            datumName = savedInstanceState.getString("nOrDatmSel");
            presetProjection = savedInstanceState.getString("nOrProjPre");
            presetDatum = savedInstanceState.getString("nOrDatmPre");
        }

        // Creates widgets
        populateProjections(view);
        populateModes(view);

        projectionEditButton.setOnClickListener(editButtonListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both lists are rebuilt on every resume, so changes to the active projections appear and
        // the stored names are reselected.
        populateProjections(getView());
        populateModes(getView());
    }
    //====================================================================
    // Operations
    //====================================================================
    void populateModes(View view) {

        // Italian language offers five modes, including PREGEO and VERTO. Otherwise only three are
        // offered, with map mode first.
        modeAdapter.clear();
        if (NativeLibGdk0lang.IsLanguageIta()) {
            modeAdapter.addItem(getResources().getString(R.string.OrizSelect_lblLocPtContr), PrHorizKind.eControlloPrHoriz);
            modeAdapter.addItem("Localizzazione: Modalità PREGEO", PrHorizKind.ePregeoPrHoriz);
            modeAdapter.addItem(getResources().getString(R.string.OrizSelect_lblLocCalcolo), PrHorizKind.eCalcoloPrHoriz);
            modeAdapter.addItem(getResources().getString(R.string.OrizSelect_lblProjCart), PrHorizKind.eMappaPrHoriz);
            modeAdapter.addItem("Grigliati VERTO", PrHorizKind.eVertoPrHoriz);
        } else {
            modeAdapter.addItem(getResources().getString(R.string.OrizSelect_lblProjCart), PrHorizKind.eMappaPrHoriz);
            modeAdapter.addItem(getResources().getString(R.string.OrizSelect_lblLocPtContr), PrHorizKind.eControlloPrHoriz);
            modeAdapter.addItem(getResources().getString(R.string.OrizSelect_lblLocCalcolo), PrHorizKind.eCalcoloPrHoriz);
        }

        modeSpinner.setAdapterItemValue(modeAdapter);
        // If projectionMode is not among the offered entries, for example ePregeoPrHoriz when the
        // language is not Italian, modeIndex stays -1.
        int modeInd = -1;
        int count = modeSpinner.getCount();
        for (int i=0; i<count; ++i) {
            if (modeAdapter.getItemValue(i) == projectionMode) {
                modeInd = i;
                break;
            }
        }
        modeIndex = modeInd;
        modeSpinner.setSelection(modeInd);
        // modeChanged is false here, so in map mode the presets are restored without rebuilding
        // the projection list a second time.
        updateControls(view, false);
    }

    void populateProjections(View view) {
        projectionSpinner.setAdapter(null);
        ArrayAdapter<String> projectionAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);

        // "<None>" takes position 0, so active projection i appears at position i+1. With ids {A,
        // B} and projectionName B, projInd becomes 2. An unmatched or empty name leaves projInd at
        // -1.
        projectionAdapter.add("<None>");

        // The count sizes the two arrays that the next native call fills in parallel.
        int nuProj = NativeLibGc2cogr.TpsProjM_GetNuActiveProjects();
        projectionIds = new String[nuProj];
        projectionNames = new String[nuProj];
        NativeLibGc2cogr.TpsProjM_GetActiveProjects(projectionIds, projectionNames);

        int projInd = -1;
        for (int i=0; i<nuProj; ++i) {
            projectionAdapter.add(projectionNames[i]);
            // With duplicate ids, the last match wins.
            if (projectionName.equals(projectionIds[i])) {
                projInd = i+1;
            }
        }
        projectionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectionSpinner.setAdapter(projectionAdapter);
        projectionIndex = projInd;
        // This selection can later reach projectionListener, which reads it back and rebuilds the
        // datums.
        projectionSpinner.setSelection(projInd);
        populateDatums(view);
    }

    void populateDatums(View view) {
        datumSpinner.setAdapter(null);
        ArrayAdapter<String> datumAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);

        // Gets list of supported datums from in projection if projection not desmat
        String thisdatumName = datumName;

        boolean[] pbIsDesmat = new boolean[1];

        // The native call returns the datums tied to the projection and sets pbIsDesmat[0].
        datums = NativeLibGc2cogr.TpsProjM_GetTpsDatumsOfProj(projectionName, pbIsDesmat);

        // When the flag is set or no projection is chosen, the projection's first datum becomes
        // the preferred one and the list is replaced by the full datum collection. For example, if
        // the flag is set, the call returned {X} and X is at position 3 of the collection,
        // datumInd becomes 3.
        if(pbIsDesmat[0] || projectionName.isEmpty()) {
            if (datums.length > 0) {
                thisdatumName=datums[0];
            }

            datums = NativeLibGc2cogr.TpsProjM_GetDatumCollect();
        }

        int datumInd = -1;
        for (int i=0; i<datums.length; ++i) {
            datumAdapter.add(datums[i]);
            if (thisdatumName.equals(datums[i])) {
                datumInd = i;
            }
        }
        datumIndex = datumInd;
        datumSpinner.setAdapter(datumAdapter);
        datumSpinner.setSelection(datumInd);

        // With no match, datumName keeps its previous value.
        if(datums.length>0 && datumInd >=0) {
            datumName = datums[datumInd];
        }

        // The datum list can only be changed when it has two or more entries.
        datumSpinner.setEnabled(datums.length <= 1 ? false : true);
    }

    /**
     * In a non-map mode, the current names are saved as presets, "<None>" is selected and the
     * datum selection is cleared. In map mode the presets are copied back, and after a mode change
     * the list is rebuilt so the saved projection is selected again.
     */
    void updateControls(View view, boolean modeChanged) {
        // If projection is not map, wipe lists and record current selection
        boolean noMap = projectionMode != PrHorizKind.eMappaPrHoriz;

        projectionSpinner.setEnabled(!noMap);
        datumSpinner.setEnabled(!noMap);
        if (noMap) {
            presetProjection = projectionName;
            presetDatum = datumName;
            projectionSpinner.setSelection(0);
            datumSpinner.setSelection(-1);
        } else {
            projectionName = presetProjection;
            datumName = presetDatum;
            if (modeChanged) {
                populateProjections(view);
            }
        }
    }

    void readProjectionSelection() {
        // Position 0 ("<None>"), -1 or anything past the end gives an empty projection id.
        projectionIndex = projectionSpinner.getSelectedItemPosition();
        // First entry is "<None>"
        int sel = projectionIndex - 1;

        if (sel >= 0 && sel < projectionIds.length) {
            projectionName = projectionIds[sel];
        } else {
            projectionName = "";
        }
    }

    void readDatumSelection() {
        // A position of -1 or one out of range gives an empty datum name.
        datumIndex = datumSpinner.getSelectedItemPosition();
        if (datumIndex >= 0 && datumIndex < datums.length) {
            datumName = datums[datumIndex];
        } else {
            datumName = "";
        }
    }

    boolean readModeSelection() {
        // Returns false when no mode is selected and leaves projectionMode as it was.
        modeIndex = modeSpinner.getSelectedItemPosition();
        if (modeIndex < 0 || modeIndex >= modeSpinner.getCount()) {
            return false;
        }
        projectionMode = modeAdapter.getItemValue(modeIndex);
        return true;
    }

    //====================================================================
    // Activities and fragment lifecycle events handling
    //====================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1000 is the request code used by the edit button. Only an OK result refreshes the list.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK)) {
            // Updates list of proejctions after having selected one from the dialog
            populateProjections(getView());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The mode is stored by its code and turned back into a mode with fromCode on restore.
        outState.putInt("nOrModeSel", projectionMode.code);
        outState.putString("nOrProjSel", projectionName);
        outState.putString("nOrDatmSel", datumName);
        outState.putString("nOrProjPre", presetProjection);
        outState.putString("nOrDatmPre", presetDatum);
    }

    //====================================================================
    // Navigation
    //====================================================================
    @Override
    public boolean canGoBack() {
        // All three spinners are read first so the fields match the screen before any check runs.
        readProjectionSelection();
        readDatumSelection();
        // A missing mode shows the same alert as a missing projection.
        if (!readModeSelection()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getView().getContext());
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(R.string.OrizSelect_alertNoProj);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
            return false;
        }
        // Only map mode needs a projection; the other modes can go ahead with an empty one.
        if (projectionMode == PrHorizKind.eMappaPrHoriz && projectionName.isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getView().getContext());
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(R.string.OrizSelect_alertNoProj);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
            return false;
        }

        // bApply is true for the control, calculation and PREGEO modes. Map and VERTO pass false.
        boolean bApply = false;
        switch (projectionMode) {
            case eControlloPrHoriz:
            case eCalcoloPrHoriz:
            case ePregeoPrHoriz:
                bApply = true;
                break;
            default:
                break;
        }

        String[] strRet = new String[1];
        // Any non-empty message returned in strRet[0] is shown even when ok is true. Leaving the
        // page is blocked only when ok is false.
        boolean ok = NativeLibGc2cogr.ConvCoord_SetTpProiezOr(calibrationActivity.convCoordHandle, projectionMode.code, bApply, strRet);

        if (!strRet[0].isEmpty()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getView().getContext());
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(strRet[0]);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();
        }

        if (!ok) {
            return false;
        }

        return true;
    }

    @Override
    public void commitPage() {
        // Sets selected grid and datum as current calcolating datum
        NativeLibGc2cogr.ConvCoord_SetProjIdEtDatum(calibrationActivity.convCoordHandle, projectionName, datumName);
        // After the projection and datum are stored, the map-to-GPS shift is set to zero on both
        // values.
        NativeLibGc2cogr.ConvCoord_SetLibMapGpsShift(calibrationActivity.convCoordHandle, 0.0, 0.0);
    }

    //====================================================================
    // Listeners
    //====================================================================
    AdapterView.OnItemSelectedListener modeListener = new AdapterView.OnItemSelectedListener() {
        // Passing true makes map mode rebuild the projection list, so the restored preset is
        // reselected.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            readModeSelection();
            updateControls(getView(), true);
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener projectionListener = new AdapterView.OnItemSelectedListener() {
        // A new projection changes which datums apply, so the datum list is rebuilt.
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            readProjectionSelection();
            populateDatums(getView());
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    AdapterView.OnItemSelectedListener datumListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            readDatumSelection();
        }
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Opens the active-projection editor with request code 1000; onActivityResult handles the
     * result.
     */
    ThrottledClickListener editButtonListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            Intent localIntent = new Intent(calibrationActivity.getBaseContext(), JDlgSelProjectionsActive.class);
            startActivityForResult(localIntent, 1000);
        }
    };
    //====================================================================
}
