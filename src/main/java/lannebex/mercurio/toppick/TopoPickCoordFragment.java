/*
 * Compares the measured point with the currently selected element's coordinates. It shows both
 * positions and heights, the coordinate deltas, the horizontal distance between the points and the
 * height difference. Coordinate captions are set once when the view is built. refresh reads
 * measured values from the dialog's calculation handle and the element's from the selection,
 * computing each difference as element minus measured. When an input fails isWithinLimit, the
 * difference views get 1.7E200 instead.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticCoord1;
import lannebex.mercurio.basesupport.component.label.GStaticCoord2;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class TopoPickCoordFragment extends TopoPickBaseFragment {
    private TextView  attCoord1Label;
    private TextView  attCoord2Label;
    private TextView  pntCoord1Label;
    private TextView  pntCoord2Label;
    private GStaticCoord1  attCoord1;
    private GStaticCoord2  attCoord2;
    private GStaticQuote   attQuota;
    private GStaticCoord1  pntCoord1;
    private GStaticCoord2  pntCoord2;
    private GStaticQuote   pntQuota;
    private GStaticCoord1  diffCoord1;
    private GStaticCoord2  diffCoord2;
    private GStaticDist    planDiff;
    private GStaticQuote   diffQuota;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets mainDialog, which the refresh call at the end of this method needs.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagecoord, container, false);

        // Control's init
        attCoord1Label  = (TextView )v.findViewById(R.id.topopickcoord_txt01fieldCoord1);
        attCoord2Label  = (TextView )v.findViewById(R.id.topopickcoord_txt01fieldCoord2);
        pntCoord1Label  = (TextView )v.findViewById(R.id.topopickcoord_txt02fieldCoord1);
        pntCoord2Label  = (TextView )v.findViewById(R.id.topopickcoord_txt02fieldCoord2);

        attCoord1  = (GStaticCoord1)v.findViewById(R.id.topopickcoord_txtvalCoord1Att);
        attCoord2  = (GStaticCoord2)v.findViewById(R.id.topopickcoord_txtvalCoord2Att);
        attQuota   = (GStaticQuote )v.findViewById(R.id.topopickcoord_txtvalQuotaAtt);
        pntCoord1  = (GStaticCoord1)v.findViewById(R.id.topopickcoord_txtvalCoord1Pnt);
        pntCoord2  = (GStaticCoord2)v.findViewById(R.id.topopickcoord_txtvalCoord2Pnt);
        pntQuota   = (GStaticQuote )v.findViewById(R.id.topopickcoord_txtvalQuotaPnt);
        diffCoord1 = (GStaticCoord1)v.findViewById(R.id.topopickcoord_txtvalCoord1Diff);
        diffCoord2 = (GStaticCoord2)v.findViewById(R.id.topopickcoord_txtvalCoord2Diff);
        planDiff   = (GStaticDist  )v.findViewById(R.id.topopickcoord_txtvalPlanDiff);
        diffQuota  = (GStaticQuote )v.findViewById(R.id.topopickcoord_txtvalQuotaDiff);

        // Captions use an empty prefix and the full label mode. This page's onUnitsChanged only
        // calls the empty base hook, so the captions are not rebuilt after a units change.
        attCoord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        attCoord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        pntCoord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        pntCoord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("", NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

        // Fills values now if a selection exists; otherwise refresh returns early.
        this.refresh();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void refresh() {
        double dX, dY, dZ;
        double dXMis, dYMis, dZMis;

        if (this.mainDialog == null) {
            return;
        }

        // A negative index means no selection, and a zero handle means the index has no element.
        // In both cases the views keep their previous values.
        if (this.mainDialog.currentEgn < 0) return;
        int currentEgn = this.mainDialog.currentEgn;
        long egn = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(this.mainDialog.getSelectionHandle(), currentEgn);

        if (egn == 0) return;

        long gmwProf = NativeLibGmw8flce.GetUserProf();
        long cpp = this.mainDialog.getCalcPtPicc();

        NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(gmwProf);

        // Measured point
        dXMis = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(cpp);
        dYMis = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(cpp);
        dZMis = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(cpp);
        // Called on the first control and given both controls together with X and Y.
        attCoord1.setCoordValues(dXMis, dYMis, attCoord1, attCoord2, null);
        this.attQuota.setValue(dZMis);
        // Selected point
        dX = NativeLibGmw2dtgn.Egn_GetCoordX(egn);
        dY = NativeLibGmw2dtgn.Egn_GetCoordY(egn);
        dZ = NativeLibGmw2dtgn.Egn_GetCoordZ(egn);
        pntCoord1.setCoordValues(dX, dY, pntCoord1, pntCoord2, null);
        this.pntQuota.setValue(dZ);

        double dPlanDiff;
        // The plan distance needs all four planar values within limit. Worked example: element
        // (103, 204) and measured (100, 200) give deltas 3 and 4 and a plan difference of 5.
        if (NativeLibMercurio.isWithinLimit(dY) && NativeLibMercurio.isWithinLimit(dYMis) && NativeLibMercurio.isWithinLimit(dX) && NativeLibMercurio.isWithinLimit(dXMis)){
            double deltaX = (dX - dXMis);
            double deltaY = (dY - dYMis);
            dPlanDiff = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            diffCoord1.setCoordValues(deltaX, deltaY, diffCoord1, diffCoord2, null);
            planDiff.setValue(dPlanDiff);
        } else {
            // On the out-of-limit path, each difference control gets 1.7E200 for both coordinates,
            // and so does the plan distance.
            diffCoord1.updateCoords(1.7E200, 1.7E200);
            diffCoord2.updateCoords(1.7E200, 1.7E200);
            planDiff.setValue(1.7E200);
        }

        // Signed height difference: element 10.50 and measured 10.20 give 0.30.
        if (NativeLibMercurio.isWithinLimit(dZ) && NativeLibMercurio.isWithinLimit(dZMis)) {
            diffQuota.setValue((dZ - dZMis));
        } else {
            diffQuota.setValue(1.7E200);
        }
        // The measured and difference values turn red when the dialog's angle-difference check
        // fails. The selected element's values keep their colour.
        attCoord1.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        attCoord2.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        attQuota.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        diffCoord1.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        diffCoord2.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        planDiff.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        diffQuota.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);

        // The base hook is empty and runs after every view is written.
        super.refresh();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
    }
}
