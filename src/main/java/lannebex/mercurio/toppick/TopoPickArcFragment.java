/*
 * Shows a picked point's relation to a line. It displays one distance chosen by a spinner, the
 * offset from the line, a height chosen by a spinner, a height difference, and a slope shown as a
 * plain number or as a rotation angle. Each spinner's listener re-runs refresh. refresh reads the
 * line values from the dialog's pickPointHandle, the measured height from its calcPtPicc and the
 * height of the currently selected element. It then writes the views according to the three
 * spinner positions.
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

public class TopoPickArcFragment extends TopoPickBaseFragment {

    private TextView distanceText;
    private GStaticDist distanceValue;
    private GStaticQuote quoteValue;
    private GStaticQuote quoteDiffValue;
    private GStaticMultiType slopeValue;
    private Spinner distSpinner;
    private Spinner quotaSpinner;
    private Spinner pendSpinner;

    /**
     * Shared by all three spinners, so any change of selection redraws every value, not only the
     * one tied to that spinner.
     */
    AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            refresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // View Init
        View v = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagearc, container, false);
        distanceText = (TextView) v.findViewById(R.id.pickline_txtDist);
        distanceValue = (GStaticDist) v.findViewById(R.id.pickline_txtDistSquadro);
        quoteValue = (GStaticQuote)v.findViewById(R.id.pickline_txtQuote);
        quoteDiffValue = (GStaticQuote)v.findViewById(R.id.pickline_txtDiffQuote);

        slopeValue = (GStaticMultiType) v.findViewById(R.id.pickline_txtSlope);
        distSpinner = (Spinner) v.findViewById(R.id.pickline_spnDist);
        quotaSpinner = (Spinner) v.findViewById(R.id.pickline_spnQuota);
        pendSpinner = (Spinner) v.findViewById(R.id.pickline_spnPend);

        // Each spinner starts at position 0, which all three switches in refresh handle.
        distSpinner.setSelection(0);
        quotaSpinner.setSelection(0);
        pendSpinner.setSelection(0);

        distSpinner.setOnItemSelectedListener(itemListener);
        quotaSpinner.setOnItemSelectedListener(itemListener);
        pendSpinner.setOnItemSelectedListener(itemListener);
        // On first creation paused is still true, because the base class clears it only in
        // onResume. This call therefore returns without writing, and values appear on a later
        // refresh, such as one from the spinner listener.
        this.refresh();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        // Unlike the other pages, this one also skips while paused, so no native values are read
        // between onPause and onResume.
        if (this.paused || this.mainDialog == null) return;
        double dDistMis, dDistPick, dDistFix, dOff, sdZPunMis, sdQuoteFix, sdPendFix, dSlopeZO;
        long calcPtPicc = mainDialog.pickPointHandle;

        // Distances from the line's start and end points
        dDistMis    = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni   (calcPtPicc);
        dDistFix    = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin   (calcPtPicc);
        dOff        = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(calcPtPicc);
        dDistPick   = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(calcPtPicc);
        sdZPunMis   = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota     (calcPtPicc);
        sdQuoteFix  = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix (calcPtPicc);
        sdPendFix   = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO   (calcPtPicc);
        dSlopeZO    = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ   (calcPtPicc);

        // dQuoteFix keeps 1.7E200 when the selection returns handle 0 for the current index.
        double dQuoteFix = 1.7E200;
        int currentEgn = this.mainDialog.currentEgn;
        long egn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(this.mainDialog.getSelectionHandle(), currentEgn);
        if (egn != 0){
            dQuoteFix = NativeLibGmw2dtgn.Egn_GetCoordZ(egn);
        }
        double dQuota = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(this.mainDialog.calcPtPicc);
        // Holds the selected element's height minus the measured height, set only when
        // isAboveLimit is false for the element's height. For example, 12.40 and 12.25 give 0.15.
        // Otherwise it keeps 1.7E200.
        double sdQuoteDiff = 1.7E200;
        if (!NativeLibMercurio.isAboveLimit(dQuoteFix))
            sdQuoteDiff = dQuoteFix - dQuota;
        // Fewer decimals for long distances
        int distSquad = (dDistMis > 99.9) ? 2: 3;
        int distSquadFix = (dDistFix > 99.9) ? 2: 3;
        int distSpinnerPosition = distSpinner.getSelectedItemPosition();
        int quotaSpinnerPosition = quotaSpinner.getSelectedItemPosition();
        int pendSpinnerPosition = pendSpinner.getSelectedItemPosition();
        // Distance spinner: 0 shows the GetDistToPtIni value, 1 the GetDistToPtFin value and 2 the
        // GetDistToPtPick value. Any other position leaves the previous text.
        switch (distSpinnerPosition) {
            case 0:
                distanceText.setText(
                    NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistMis , NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, distSquad, true, 6)
                );
                break;
            case 1:
                distanceText.setText(
                    NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistFix , NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, distSquadFix, true, 6)
                );
                break;
            case 2:
                distanceText.setText(
                    NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dDistPick, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 6)
                );
                break;
        }
        // The offset from the line is shown whatever the spinner positions are.
        distanceValue.setValue(dOff);
        // Height spinner: 0 shows the measured height, 1 the selected element's height, 2 the
        // GetDeltaQuotaFix value and 3 the computed difference. Any other position leaves the old
        // value.
        switch (quotaSpinnerPosition) {
            case 0:
                this.quoteValue.setValue(dQuota);
                break;
            case 1:
                this.quoteValue.setValue(dQuoteFix);
                break;
            case 2:
                this.quoteValue.setValue(sdQuoteFix);
                break;
            case 3:
                this.quoteValue.setValue(sdQuoteDiff);
                break;
        }
        this.quoteDiffValue.setValue(sdZPunMis);
        // Each path sets the static type before the value, so the number goes in with the matching
        // type: a plain double at 0, a rotation angle at 1.
        switch (pendSpinnerPosition) {
            case 0:
                this.slopeValue.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
                this.slopeValue.setValue(sdPendFix);
                break;
            case 1:
                this.slopeValue.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);
                this.slopeValue.setValue(dSlopeZO);
                break;
        }

        // All five values turn red when the dialog's angle-difference check fails.
        this.distanceText.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        this.distanceValue.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        this.quoteValue.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        this.quoteDiffValue.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        this.slopeValue.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);

        // The base hook runs last here, while the height page calls it first. The base version is
        // empty.
        super.refresh();
    }
}
