/*
 * Shows the live state of a polyline pick: a graph plus labels for the height difference along the
 * selected slope, the distance to the "unghia", and the progressive distance from the polyline
 * start. The sterro and riporto check boxes choose which slopes the graph uses. The slope buttons
 * open JDlgRappPend to edit the slope ratios and reload them when it returns OK. The fix button
 * freezes the progressive as a reference. Values are read from native pick handles held by
 * mainDialog. refresh pushes them into the graph and then into the labels through refreshView and
 * updateLabels.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import lannebex.mercurio.libcommonbase.JDlgRappPend;
import lannebex.mercurio.libcommonbase.JViewPickPolylineGraph;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Before onCreateView runs, widgets are null; updateLabels tests graphView and returns early in
 * that state.
 */
public class PolylinePickFragment2 extends TopoPickBaseFragment {

    // interface widgets
    TextView
            diffQuotLabel,
            distUnghiaLabel,
            progDiffLabel,
            progLabel;
    Button    // button widgets
            fixProgButton,
            infoButton,
            memButton,
            measButton;
    /**
     * One request code is used for both slope dialogs, so onActivityResult cannot tell sterro from
     * riporto and reloads both labels.
     */
    private int requestCode = 0;
    JViewPickPolylineGraph graphView;
    CheckBox
            sterroCheck,
            riportoCheck;
    Button
            pendSterroButton,
            pendRiportoButton;

    /**
     * Shared by both check boxes; the id of the box that fired tells applySelection which box the
     * user changed.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            boolean sterroOrRiporto = buttonView.getId() == sterroCheck.getId();
            applySelection(sterroOrRiporto);
        }
    };

    /**
     * Toggles the frozen-progressive mode. While locked, progLabel keeps its last text and
     * progDiffLabel shows how far the pick has moved from the value captured here.
     */
    View.OnClickListener fixClickListener = v -> {
        String sProg;
        int iTxtRsrc;
        // The flag is flipped first, so the button text and initialDist below follow the new
        // state.
        locked = !this.locked;

        if (this.locked)
            iTxtRsrc = R.string.polyline_graph_btnUnlock;
        else
            iTxtRsrc = R.string.polyline_graph_btnFix;

        sProg = getResources().getString(iTxtRsrc);
        fixProgButton.setText(sProg);

        long hLine = mainDialog.pickPointHandle;
        // Leaving lock mode puts back the 1.7E200 sentinel that initialDist starts with, so a
        // later lock always captures a fresh start distance.
        initialDist = this.locked ? NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(hLine) : 1.7E200;

        progDiffLabel.setVisibility(this.locked ? View.VISIBLE : View.INVISIBLE);

        updateLabels();
    };

    /**
     * Opens the slope dialog for sterro (type 0) on the pick's entity options; the riporto
     * listener below differs only in passing type 1.
     */
    View.OnClickListener sterroPendClickListener = v -> {
        Intent intent = new Intent(mainDialog, JDlgRappPend.class);
        intent.putExtra("pOpzPolyLine", NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(mainDialog.pickPointHandle));
        intent.putExtra("iTypePend", 0);

        startActivityForResult(intent, requestCode);
    };

    View.OnClickListener riportoPendClickListener = v -> {
        Intent intent = new Intent(mainDialog, JDlgRappPend.class);
        intent.putExtra("pOpzPolyLine", NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity(mainDialog.pickPointHandle));
        intent.putExtra("iTypePend", 1);

        startActivityForResult(intent, requestCode);
    };

    View.OnClickListener infoClickListener = v -> {

    };

    View.OnClickListener memClickListener = v -> {

    };

    View.OnClickListener measClickListener = v -> {

    };

    /**
     * Re-entrancy flag for applySelection, which changes the check boxes and would otherwise
     * re-enter itself through their listener.
     */
    boolean updating = false;
    /**
     * Slope selection code passed to the graph: 2 when both boxes are checked, 0 when only sterro
     * is checked, 1 when only riporto is checked.
     */
    int sign = 1;

    boolean locked = false; // progressive fixed as reference
    /**
     * Start distance captured when the progressive is locked; 1.7E200 while unlocked. For example,
     * locking at 12.5 and then moving to 10.0 gives currProgDiff = 12.5 - 10.0 = 2.5.
     */
    double
            initialDist = 1.7E200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The base view is discarded; this fragment returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.lcb_fragment_mercurio_pickpolyline_graph, container, false /*attachToRoot*/);

        // associate labels
        diffQuotLabel = rootView.findViewById(R.id.polyline_graph_btnDiffQuotPend);
        distUnghiaLabel = rootView.findViewById(R.id.polyline_graph_btnDistPntUnghia);
        progDiffLabel = rootView.findViewById(R.id.polyline_graph_btnProgDiff);
        progLabel = rootView.findViewById(R.id.polyline_graph_btnProg);

        // associate buttons
        fixProgButton = rootView.findViewById(R.id.polyline_graph_btnFixProg);

        // associate view widgets
        graphView = rootView.findViewById(R.id.polyline_graph_viewGraph);

        // associate check boxes
        sterroCheck = rootView.findViewById(R.id.polyline_graph_chkSterro);
        riportoCheck = rootView.findViewById(R.id.polyline_graph_chkRiporto);

        // associate buttons
        pendSterroButton = rootView.findViewById(R.id.polyline_graph_btnPendSterro);
        pendRiportoButton = rootView.findViewById(R.id.polyline_graph_btnPendRiporto);
        infoButton = rootView.findViewById(R.id.polyline_graph_btnInfo);
        memButton = rootView.findViewById(R.id.polyline_graph_btnMem);
        measButton = rootView.findViewById(R.id.polyline_graph_btnMeas);

        // set click listeners
        sterroCheck.setOnCheckedChangeListener(checkChangeListener);
        riportoCheck.setOnCheckedChangeListener(checkChangeListener);
        fixProgButton.setOnClickListener(fixClickListener);
        pendSterroButton.setOnClickListener(sterroPendClickListener);
        pendRiportoButton.setOnClickListener(riportoPendClickListener);
        infoButton.setOnClickListener(infoClickListener);
        memButton.setOnClickListener(memClickListener);
        measButton.setOnClickListener(measClickListener);

        // The check listeners are already attached, so checking both boxes here can trigger
        // applySelection and refresh.
        updatePendLabels(true);
        updateLabels();

        return rootView;
    }

    @Override
    public void refresh() {
        // Skipped while the fragment is paused or before a dialog is attached, which includes the
        // check-box calls made during onCreateView.
        if (paused || mainDialog == null)
            return;

        // find current data
        long hLine = mainDialog.pickPointHandle;
        double
                tratto0To = NativeLibGmw4uclc.CalcPolyLinePiccBase_GetTrattoSuSegm(hLine)[0],
                progCurr = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix(hLine);
        long hptMisuraCurr = mainDialog.calcPtPicc;
        double
                measX = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(hptMisuraCurr),
                measZ = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(hptMisuraCurr),
                distToPt = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine(hLine),
                quotaSterro = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota(hLine),
                quotaPend0 = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(hLine, true),
                quotaPend1 = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(hLine, false);

        // check pendenza selections
        if (sterroCheck.isChecked() && riportoCheck.isChecked())
            sign = 2;
        else {
            // Reached only when at most one box is checked. Only riporto checked gives 1 here.
            // Only sterro checked skips this and gets 0 from the next test. Neither checked ends
            // at 0, though applySelection normally prevents that state.
            if (!sterroCheck.isChecked())
                sign = 1;
            if (!riportoCheck.isChecked())
                sign = 0;
        }

        // The graph must get its points before refreshView, because updateLabels reads getCurrPend
        // and getDistUnghia back from it.
        graphView.setPoints(tratto0To, progCurr, measX, measZ, distToPt, quotaSterro, quotaPend0, quotaPend1, sign);

        refreshView(true);
    }

    /**
     * includeCorrections is not used; both paths just rebuild the labels.
     */
    void refreshView(boolean includeCorrections) {
        updateLabels();
    }

    @Override
    protected void onFinishing() {
        // The graph is released before the base class finishes.
        graphView.release();
        super.onFinishing();
    }

    // apply selection, guarded against re-entrant calls from the check boxes
    public void applySelection(boolean sterroOrRiporto) {
        // Ignores the nested listener call caused by setChecked below, so refresh and the button
        // updates run once per user action.
        if (updating)
            return;

        updating = true;

        // if nothing is selected, force the opposite selection
        if (!(sterroCheck.isChecked() || riportoCheck.isChecked())) {
            // Unchecking the last checked box turns the other one on. For example, unchecking
            // sterro while riporto is off checks riporto, so at least one slope stays selected.
            if (sterroOrRiporto)
                riportoCheck.setChecked(true);
            else
                sterroCheck.setChecked(true);
        }
        // Runs while updating is still true, so any check change made inside refresh cannot
        // recurse into this method.
        refresh();

        // enable slope buttons only for selected checks
        pendSterroButton.setEnabled((sterroCheck.isChecked()));
        // Each slope button can be edited only while its own check box is selected.
        pendRiportoButton.setEnabled((riportoCheck.isChecked()));

        updating = false;
    }

    /**
     * Reads the numerator and denominator of both slope ratios from the entity options of the
     * current pick. Passing true also re-checks both boxes, as done at creation; after the dialog
     * returns, false keeps the user's selection.
     */
    private void updatePendLabels(boolean resetChecks) {
        // update slope labels
        long hPolyline = NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(mainDialog.pickPointHandle);
        double
                pendDist = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro(hPolyline),
                pendHori = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro(hPolyline);
        // Locale.US forces a dot decimal separator, so 1.5 and 2 become "1.5/2.0" whatever the
        // device locale.
        String sPend = String.format(Locale.US, "%.1f/%.1f", pendDist, pendHori);
        pendSterroButton.setText(sPend);

        pendDist = NativeLibGmw4uclc.OpzEntityPick_GetNumerPendRiporto(hPolyline);
        pendHori = NativeLibGmw4uclc.OpzEntityPick_GetDenominPendRiporto(hPolyline);
        sPend = String.format(Locale.US, "%.1f/%.1f", pendDist, pendHori);
        pendRiportoButton.setText(sPend);

        // eventually reset checks
        if (resetChecks) {
            // These calls fire checkChangeListener, so applySelection and refresh run from here
            // too.
            sterroCheck.setChecked(true);
            riportoCheck.setChecked(true);
        }
    }

    private void updateLabels() {
        // Also reached from fixClickListener and onCreateView.
        if (graphView == null)
            return;

        // mainDialog is dereferenced without a null test here, unlike in refresh.
        long hLine = mainDialog.pickPointHandle;
        double
                dist = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni(hLine);
        String pickTxt;

        // set progressive
        if (!locked)
        {
            // While locked, this label is left as it was when the lock was set.
            pickTxt = formatDistanceCompact(dist);
            progLabel.setText(pickTxt);
        }

        // find current data
        double
                diffQuotaVeroPend = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend(hLine, graphView.getCurrPend() == 0),
                currEnd1Unghia = graphView.getDistUnghia(),
                currProgDiff = initialDist - dist;

        // Each label gets an icon chosen from the sign of its value, and a red icon when
        // isWithinLimit rejects the value.
        int imgResource;

        // set dist quota
        pickTxt = formatDistance(diffQuotaVeroPend);
        // The slope passed to the native call is true when the graph's current slope is 0,
        // matching quotaPend0 in refresh.
        imgResource = diffQuotIcon(diffQuotaVeroPend);
        diffQuotLabel.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);
        diffQuotLabel.setText(pickTxt);

        // set distance to unghia punto
        pickTxt = formatDistance(Math.abs(currEnd1Unghia));
        // The icon uses the signed value while the text shows only its magnitude, so the direction
        // is carried by the left or right arrow.
        imgResource = distUnghiaIcon(currEnd1Unghia);
        distUnghiaLabel.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);
        distUnghiaLabel.setText(pickTxt);

        // set difference of progressive from initial value
        if (locked) {
            // A positive difference means the current distance from the start is smaller than the
            // locked one.
            pickTxt = formatDistance(currProgDiff);
            imgResource = distanceIcon(currProgDiff);
            progDiffLabel.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);
            progDiffLabel.setText(pickTxt);
        }
        else {
            // The unlocked label gets the icon that distanceIcon gives for the same sentinel, with
            // the "unknown value" text.
            imgResource = distanceIcon(1.7E200);
            progDiffLabel.setCompoundDrawablesWithIntrinsicBounds(imgResource, 0, 0, 0);
            progDiffLabel.setText(getResources().getString(R.string.GenUnknownValue));
        }
    }

    // format distance to adapt it to available space
    String formatDistance(double dist) {
        // Tries three, two, one, then zero decimal digits and keeps the first text shorter than 6
        // characters, so the label width stays bounded.
        for (int maxDigits = 3; maxDigits >= 0; maxDigits--) {
            String distTxt = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, maxDigits, true);
            if (distTxt.length() < 6)
                return distTxt;
        }

        // A value that still needs 6 or more characters with no decimals is shown as the fixed
        // over-range string.
        return getResources().getString(R.string.modine_graph_plus1000);
    }

    // format distance to adapt it to available space
    String formatDistanceCompact(double dist) {
        String distTxt;

        // A three-decimal text shorter than 7 characters is used as it is.
        String distTxtM = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true);
        if (distTxtM.length() < 7) {
            distTxt = "" + distTxtM;
            return distTxt;
        }

        // Longer values are built from the whole-number text plus the last four characters of the
        // three-decimal text.
        String distTxt00mm = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 0, true);
        distTxtM = NativeLibGdk0lang.MeasUnitUtils_DistToString(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true);
        String quoteMMM = distTxtM.substring(distTxtM.length() - 4);
        // This path is used only if the whole-number part fits in under 6 characters; otherwise
        // the over-range string is shown, prefixed with ">".
        if (distTxt00mm.length() < 6) {
            distTxt = distTxt00mm + quoteMMM;
            return distTxt;
        }

        distTxt = ">" + getResources().getString(R.string.modine_graph_plus100000);

        return distTxt;
    }

    // return the icon identifier of the button showing the diference quota
    int diffQuotIcon(double diffQuota) {
        int
            validQuantCond = NativeLibMercurio.isWithinLimit(diffQuota) ? (NativeLibGdk0lang.ML_GEZERO(diffQuota) ? 0 : 3) : 2,
            imgResource;
        // Code 0 here means non-negative and 3 negative. The two methods below use the opposite
        // codes, so compare icons by the comments and not by the numbers.
        switch (validQuantCond) {
            case 0:  // >= 0
                imgResource = R.drawable.lcb_pickmodinegreenup;
                break;
            case 3:  // < 0
                imgResource = R.drawable.lcb_pickmodinegreendown;
                break;
            default:  // invalid value
                imgResource = R.drawable.lcb_pickmodineredup;
                break;
        }

        return imgResource;
    }

    // return the icon identifier of the button showing the region of the quota with respect to the line (left/right)
    int distUnghiaIcon(double diffDistPercorYEnd1) {
        int
            validQuantCond = NativeLibMercurio.isWithinLimit(diffDistPercorYEnd1) ? (NativeLibGdk0lang.ML_GEZERO(diffDistPercorYEnd1) ? 3 : 0) : 2,
            imgResource;
        // Non-negative distances point right and negative ones left; an out-of-limit value gets
        // the red left icon.
        switch (validQuantCond) {
            case 0:  // < 0
                imgResource = R.drawable.lgp_pickgreenleft;
                break;
            case 3:  // >= 0
                imgResource = R.drawable.lgp_pickgreenright;
                break;
            case 2:  // invalid value
            default:
                imgResource = R.drawable.lgp_pickredleft;
                break;
        }

        return imgResource;
    }

    // return the icon identifier of the button showing the difference progressive
    int distanceIcon(double currProgDiff) {
        int
            validQuantCond = NativeLibMercurio.isWithinLimit(currProgDiff) ? (NativeLibGdk0lang.ML_GEZERO(currProgDiff) ? 3 : 0) : 2,
            imgResource;
        // A negative progressive difference shows the down arrow and a non-negative one the up
        // arrow.
        switch (validQuantCond) {
            case 0:  // < 0
                imgResource = R.drawable.lgp_pickgreendown;
                break;
            case 3:  // >= 0
                imgResource = R.drawable.lgp_pickgreenup;
                break;
            default:  // invalid value
                imgResource = R.drawable.lgp_pickreddown;
                break;
        }

        return imgResource;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the slope dialogs are handled here; any other request code goes to the
        // base class.
        if (requestCode == this.requestCode){
            if (resultCode == Activity.RESULT_OK) {
                // Slope ratios are reloaded without resetting the check boxes, then the graph and
                // labels are rebuilt.
                updatePendLabels(false);
                refresh();
            }
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

}
