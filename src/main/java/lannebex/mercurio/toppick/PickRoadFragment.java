/*
 * Shows, for the picked point along a profile line, a distance, a squadro distance, a height, a
 * height difference and a slope, all read from native calculators through
 * mainDialog.pickPointHandle. Three spinners choose which distance, which height and which form of
 * slope is shown. onCreateView wires all three spinners to one listener that calls refresh again,
 * and refresh reads every spinner position at once. The labels turn red whenever
 * mainDialog.isAngDiffTolerance() returns false.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * questo fragment mostra le informazioni di: distanza, squadro distanza, quota, diffrenenza quota, pendenza
 */
public class PickRoadFragment extends TopoPickBaseFragment {

    private TextView distanceText;
    private GStaticDist squadroDistView;
    private GStaticQuote quoteView;
    private GStaticQuote diffQuoteView;
    private GStaticMultiType slopeView;
    private Spinner distSpinner, quotaSpinner, pendSpinner;

    /**
     * Creates the UI
     *
     * @param inflater           Layout inflater
     * @param container          Container
     * @param savedInstanceState Saved instance state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class runs first; the view it returns is discarded and this fragment's own
        // layout is inflated instead.
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(
                R.layout.ltp_fragment_mercurio_topopickpageroad, container,
                false);

        // The casts assume the layout holds these exact widget types; a different type in the XML
        // fails here with ClassCastException.
        distanceText = (TextView) rootView.findViewById(R.id.pickroad_txtDist);
        squadroDistView = (GStaticDist) rootView.findViewById(R.id.pickroad_txtDistSquadro);
        quoteView = (GStaticQuote) rootView.findViewById(R.id.pickroad_txtQuote);
        diffQuoteView = (GStaticQuote) rootView.findViewById(R.id.pickroad_txtDiffQuote);
        slopeView = (GStaticMultiType) rootView.findViewById(R.id.pickroad_txtSlope);

        distSpinner = (Spinner) rootView.findViewById(R.id.pickroad_spnDist);
        quotaSpinner = (Spinner) rootView.findViewById(R.id.pickroad_spnQuota);
        pendSpinner = (Spinner) rootView.findViewById(R.id.pickroad_spnPend);

        // Each spinner starts on its first entry, so the first refresh shows progrPicc, zpmis and
        // pend_fix_zsu_o as a plain number.
        distSpinner.setSelection(0);
        quotaSpinner.setSelection(0);
        pendSpinner.setSelection(0);

        // One shared listener serves all three spinners, so any change redraws every label.
        distSpinner.setOnItemSelectedListener(itemSelectedListener);
        quotaSpinner.setOnItemSelectedListener(itemSelectedListener);
        pendSpinner.setOnItemSelectedListener(itemSelectedListener);

        // refresh must come after every view and spinner is assigned, because it dereferences all
        // of them without null checks.
        refresh();

        return rootView;
    }


    /**
     * A change on any of the three spinners redraws every label, because refresh reads all
     * spinner positions together.
     */
    AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            refresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    /**
     * Saves the instance state.
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshes the displayed values
     */
    @Override
    public void refresh() {
        // While paused nothing is updated, including the colours and super.refresh.
        if (paused)
            return;

        // Without the host dialog there is no handle to read, so the labels keep their last
        // values.
        if (mainDialog == null)
            return;

        // A zero handle skips every value update, but the colour step below still runs.
        long nHPicc = mainDialog.pickPointHandle;
        if (nHPicc != 0) {

            // All eight values are read fresh from the native pick calculator on each refresh;
            // none are cached between calls.
            double progrPicc = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgres(nHPicc);
            double progrPunto = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetProgrPtPicc(nHPicc);
            double progrProie = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistProgresDf(nHPicc);
            double squadro = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDistDaPrfl(nHPicc);
            double quota = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetQuotAtProgr(nHPicc);
            double dQuota = NativeLibGmw4uclc.CCalcLinePiccPrflBase_GetDiffQuotaPrgt(nHPicc);
            double pend_fix_zsu_o = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(nHPicc);
            double pend_fix_osu_z = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(nHPicc);

            int iEgnSel = mainDialog.currentEgn;
            // Looks up the element at index currentEgn in the current selection; a zero result
            // means there is none, and egnZ then keeps its default.
            long nHEgn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(mainDialog.getSelectionHandle(), iEgnSel);

            // default
            double egnZ = 1.7E200;


            if (nHEgn != 0) {
                egnZ = NativeLibGmw2dtgn.Egn_GetCoordZ(nHEgn);
            }

            double zpmis = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(mainDialog.calcPtPicc);

            double dz;

            // dz is egnZ minus zpmis only when isAboveLimit(egnZ) is false, so egnZ 12.40 and
            // zpmis 10.15 give 2.25; otherwise dz takes the same default as egnZ.
            if (!NativeLibMercurio.isAboveLimit(egnZ))
            {
                dz = egnZ - zpmis;
            }

            else
            {
                dz = 1.7E200;
            }


            // metto 2 decimali per le distanze se sono > 99.9
            int distDecimals = 3;
            // Each distance gets three decimals, dropping to two once its own value exceeds 99.9:
            // a progrPicc of 120.5 shows two decimals, while 45.0 shows three.
            int qDecimals = 3;
            int proieDecimals = 3;
            if (progrPicc > 99.9)
                distDecimals = 2;

            if (progrPunto > 99.9)
                qDecimals = 2;

            if (progrProie > 99.9)
                proieDecimals = 2;

            // Positions are read only at refresh time, so a new selection takes effect through the
            // listener's call to refresh.
            int setdist = distSpinner.getSelectedItemPosition();
            int setquot = quotaSpinner.getSelectedItemPosition();
            int setpend = pendSpinner.getSelectedItemPosition();

            // Position 0 shows progrPicc, 1 shows progrPunto and 2 shows progrProie; position 3
            // and any other position leave the previous text in place.
            switch (setdist) {
                case 0:
                    distanceText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(progrPicc, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, distDecimals, true, 6));
                    break;
                case 1:
                    distanceText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(progrPunto, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, qDecimals, true, 6));
                    break;
                case 2:
                    distanceText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(progrProie, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, proieDecimals, true, 6));
                    break;
                case 3:
                    break;
            }


            squadroDistView.setValue(squadro);

            // Positions 0 to 3 show zpmis, egnZ, quota and dz; egnZ and dz may still hold the
            // default set above.
            switch (setquot) {
                case 0:
                    quoteView.setValue(zpmis);
                    break;
                case 1:
                    quoteView.setValue(egnZ);
                    break;
                case 2:
                    quoteView.setValue(quota);
                    break;
                case 3:
                    quoteView.setValue(dz);
                    break;
            }

            diffQuoteView.setValue(dQuota);

            // The value type is switched before the value is set: position 0 shows pend_fix_zsu_o
            // as a plain number, and position 1 shows pend_fix_osu_z as a rotation angle. Any
            // other position leaves the slope as it was.
            switch (setpend) {
                case 0:
                    slopeView.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
                    slopeView.setValue(pend_fix_zsu_o);
                    break;
                case 1:
                    slopeView.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);

                    slopeView.setValue(pend_fix_osu_z);
                    break;
            }
        }

        // All five labels turn red when isAngDiffTolerance() returns false and black when it
        // returns true; slopeView's test is written the other way round but gives the same
        // colours.
        distanceText.setTextColor(!mainDialog.isAngDiffTolerance() ? Color.RED : Color.BLACK);
        squadroDistView.setTextColor(!mainDialog.isAngDiffTolerance() ? Color.RED : Color.BLACK);
        quoteView.setTextColor(!mainDialog.isAngDiffTolerance() ? Color.RED : Color.BLACK);
        diffQuoteView.setTextColor(!mainDialog.isAngDiffTolerance() ? Color.RED : Color.BLACK);
        slopeView.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);

        // The base refresh runs last, after every label here has been set.
        super.refresh();
    }

}
