/*
 * Fills the line-pick page from native calculation results and keeps it current as spinner choices
 * change. onCreateView inflates the layout, puts each spinner on its first item, attaches one
 * shared listener and calls refresh once. refresh reads values through mainDialog.pickPointHandle,
 * the current selection entry and mainDialog.calcPtPicc. It writes them into five labels according
 * to the three spinner positions, colours them all by the tolerance check, and only then calls the
 * base refresh.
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
 * Line-picking page: shows distances, heights and slope read from mainDialog.pickPointHandle, with three
 * spinners choosing which distance, which height and which slope form appear.
 */
public class PickLineFragment extends TopoPickBaseFragment {

    /**
     * Holds whichever of the three distances spnDist selects; the text is formatted here, unlike
     * the other labels, which take raw doubles through setValue.
     */
    private TextView txtDist;
    private GStaticDist txtDistSquadro;      // dist. ortogonale lato-punto di misura
    private GStaticQuote txtQuote;
    private GStaticQuote txtDiffQuote;   //  distanza verticale dalla quota "misurata"
    private GStaticMultiType txtSlope;       // pendenza linea
    /**
     * Positions read by refresh are 0 to 2 for spnDist, 0 to 3 for spnQuota and 0 or 1 for
     * spnPend; any other position leaves the matching label unchanged.
     */
    private Spinner spnDist, spnQuota, spnPend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpageline, container, false);
        txtDist = (TextView) view.findViewById(R.id.pickline_txtDist);
        txtDistSquadro = (GStaticDist) view.findViewById(R.id.pickline_txtDistSquadro);
        txtQuote = (GStaticQuote) view.findViewById(R.id.pickline_txtQuote);
        txtDiffQuote = (GStaticQuote) view.findViewById(R.id.pickline_txtDiffQuote);
        txtSlope = (GStaticMultiType) view.findViewById(R.id.pickline_txtSlope);
        spnDist = (Spinner) view.findViewById(R.id.pickline_spnDist);
        spnQuota = (Spinner) view.findViewById(R.id.pickline_spnQuota);
        spnPend = (Spinner) view.findViewById(R.id.pickline_spnPend);
        // Listeners are attached after the initial selections, and refresh is called directly, so
        // the labels are filled without waiting for a selection event.
        spnDist.setSelection(0);
        spnQuota.setSelection(0);
        spnPend.setSelection(0);
        spnDist.setOnItemSelectedListener(selectionListener);
        spnQuota.setOnItemSelectedListener(selectionListener);
        spnPend.setOnItemSelectedListener(selectionListener);
        refresh();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any spinner change redraws the whole page; refresh reads every spinner position itself, so
     * position and id are not needed here.
     */
    AdapterView.OnItemSelectedListener selectionListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            refresh();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    /**
     * Both early returns also skip super.refresh, leaving every label with its previous value.
     */
    @Override
    public void refresh() {
        if (paused)
            return;

        if (mainDialog == null)
            return;

        // One native handle feeds every CalcLinePiccBase getter below, so all eight values come
        // from the same pick state.
        long n = mainDialog.pickPointHandle;

        double distIni = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni(n);
        double distFin = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin(n);
        double distSquadro = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(n);
        double distPick = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick(n);

        double diffQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(n);

        double deltaQuotaFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(n);
        double pendZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO(n);
        double pendOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ(n);


        // currentEgn indexes the selection list; a zero handle from the lookup means there is no
        // entry, and quoSel then takes 1.7E200.
        int nSel = mainDialog.currentEgn;

        long hPSel = mainDialog.getSelectionHandle();
        long hEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(hPSel, nSel);

        double quoSel;
        if (hEgnSel == 0)
            quoSel = 1.7E200;
        else
            quoSel = NativeLibGmw2dtgn.Egn_GetCoordZ(hEgnSel);

        // diffQuoCurr is the selected height minus the measured height, e.g. 105.20 - 103.00 =
        // 2.20, positive when the selected point is higher; it becomes 1.7E200 whenever
        // isAboveLimit reports quoSel.
        double quoCurr = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(mainDialog.calcPtPicc);
        double diffQuoCurr;
        if (NativeLibMercurio.isAboveLimit(quoSel))
            diffQuoCurr = 1.7E200;
        else
            diffQuoCurr = quoSel - quoCurr;



        String s;
        int decDist, decDistBase;
        // Decimal places drop as distances grow, alongside the 6-character cap passed below:
        // distIni 150.0 gives 2 decimals, 42.5 gives 3; distFin sets decDistBase by the same rule,
        // while distPick always uses 3.
        if (distIni > 99.9)
            decDist = 2;
        else
            decDist = 3;
        if (distFin > 99.9)
            decDistBase = 2;
        else
            decDistBase = 3;

        // Positions are read here rather than taken from the listener, so the first call from
        // onCreateView and every spinner event follow one path.
        int iDist = spnDist.getSelectedItemPosition();
        int iQuota = spnQuota.getSelectedItemPosition();
        int iPend = spnPend.getSelectedItemPosition();

        // A position outside 0 to 2, such as -1 when the spinner has no items, matches no case,
        // and txtDist keeps its old text.
        switch (iDist) {
            case 0:
                s = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distIni, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, decDist, true, 6);
                txtDist.setText(s);
                break;
            case 1:
                s = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distFin, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, decDistBase, true, 6);
                txtDist.setText(s);
                break;
            case 2:
                s = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(distPick, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 6);
                txtDist.setText(s);
                break;
        }

        // Shown on every pass regardless of the spinners.
        txtDistSquadro.setValue(distSquadro);

        // Position 0 shows the measured height, 1 the selected point's height, 2 deltaQuotaFix and
        // 3 diffQuoCurr.
        switch (iQuota) {
            case 0:
                txtQuote.setValue(quoCurr);
                break;
            case 1:
                txtQuote.setValue(quoSel);
                break;
            case 2:
                txtQuote.setValue(deltaQuotaFix);
                break;
            case 3:
                txtQuote.setValue(diffQuoCurr);
                break;
        }

        //  distanza verticale dalla quota "misurata"
        txtDiffQuote.setValue(diffQuota);

        //  pendenza linea
        switch (iPend) {
            // The static type is set before the value so the label formats pendZsuO as a plain
            // number and pendOsuZ as a rotation angle.
            case 0:
                txtSlope.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
                txtSlope.setValue(pendZsuO);
                break;
            case 1:
                txtSlope.setStaticType(NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);
                txtSlope.setValue(pendOsuZ);
                break;

        }

        // All five labels turn black when isAngDiffTolerance holds and red otherwise, so one check
        // colours the whole page.
        txtDist.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        txtDistSquadro.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        txtQuote.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        txtDiffQuote.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        txtSlope.setTextColor(mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);

        // Runs only after every label has been written.
        super.refresh();
    }
}
