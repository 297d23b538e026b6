/*
 * Keeps five input fields in step with a native arc-calculation object whose handle the host
 * activity JDlgSelArcMain supplies. Editing a field fires its TextWatcher. The watcher stores the
 * value in the matching double field, asks the native object to recompute the arc from that
 * quantity according to the arc type, and then reads the properties back through
 * refreshFromNative, which ends in updateViews. The arc type, read from the native object each
 * time, decides which rows show, what the third and fourth fields measure and which native
 * recompute an edit calls. isReady checks the fields and then commits the computed arc to the
 * host's arc handle, while the double fields are what onSaveInstanceState stores and onCreateView
 * restores.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditMultiType;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

/**
 * Fragment showing the properties of the arc being entered: radius, quote and,
 * depending on the arc type, length, angles or height difference and slope.
 */
public class SelArcPagePropFragment extends BaseFragment {
    GEditDist radiusEdit;
    GEditQuote quoteEdit;
    GEditDist lengthEdit;
    /**
     * thirdEdit and fourthEdit change their unit type with the arc type: positional geometric
     * angles for types 1 and 2, and a distance and a plain double for type 3.
     */
    GEditMultiType thirdEdit, fourthEdit;
    TextView label1, label2, label3, label4;
    Button nextButton;
    /**
     * Cast from getActivity in onCreateView; every native call below goes through its handles, so
     * the watchers and methods need the fragment attached to a JDlgSelArcMain.
     */
    JDlgSelArcMain host;
    /**
     * Radius edits are applied for every arc type: the native object recomputes its points from
     * the new radius, then the values are read back and redrawn. A value that fails isWithinLimit
     * is ignored, so such text leaves the native state and radiusValue unchanged.
     */
    TextWatcher radiusWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (suppressUpdates || !NativeLibMercurio.isWithinLimit(radiusEdit.getValue())) return;
            radiusValue = radiusEdit.getValue();
            NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromRad(host.getArcPiccHandle(), radiusValue);
            refreshFromNative();
            updateViews();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Arc types 0 to 2 apply the quote; type 3 applies the start quote. Any other type is ignored.
     */
    TextWatcher quoteWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (suppressUpdates || !NativeLibMercurio.isWithinLimit(quoteEdit.getValue())) return;
            quoteValue = quoteEdit.getValue();
            switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(host.getArcPiccHandle())) {
                case 0:
                case 1:
                case 2:
                    // applyQuote reads quoteEdit again, keeps the sign and redraws;
                    // refreshFromNative then redraws a second time with the values reread from the
                    // native object.
                    applyQuote();
                    refreshFromNative();
                    break;
                case 3:
                    // applyQuoteIni uses the absolute value, so typing -5 for a type 3 arc sends 5
                    // to the native start-quote recompute and stores 5 in quoteValue.
                    applyQuoteIni();
                    refreshFromNative();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Length is handled only for types 1 to 3, since type 0 hides that row. Unlike the other
     * watchers, values are read back only when applyLength reports that the native recompute
     * succeeded, so a rejected length does not refresh the other fields.
     */
    TextWatcher lengthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (suppressUpdates || !NativeLibMercurio.isWithinLimit(lengthEdit.getValue())) return;
            lengthValue = lengthEdit.getValue();
            switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(host.getArcPiccHandle())) {
                case 1:
                case 2:
                case 3:
                    if (applyLength()) {
                        refreshFromNative();
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * The third field stands for the start angle for types 1 and 2 and for the value sent to the
     * Dislivello recompute for type 3; type 0 hides it and has no case here.
     */
    TextWatcher thirdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (suppressUpdates || !NativeLibMercurio.isWithinLimit(thirdEdit.getValue())) return;
            thirdValue = thirdEdit.getValue();
            switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(host.getArcPiccHandle())) {
                case 1:
                case 2:
                    applyAngleIni();
                    refreshFromNative();
                    break;
                case 3:
                    applyThird();
                    refreshFromNative();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * The fourth field stands for the end angle for types 1 and 2 and for the value sent to the
     * Pendenza recompute for type 3; type 0 hides it and has no case here.
     */
    TextWatcher fourthWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (suppressUpdates || !NativeLibMercurio.isWithinLimit(fourthEdit.getValue())) return;
            fourthValue = fourthEdit.getValue();
            switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(host.getArcPiccHandle())) {
                case 1:
                case 2:
                    applyAngleFin();
                    refreshFromNative();
                    break;
                case 3:
                    applyFourth();
                    refreshFromNative();
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Next is forwarded to host.confirmArc; this listener runs no field check of its own before
     * that call.
     */
    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View view) {
            host.confirmArc();
        }
    };
    /**
     * Last known property values, shared between the edit fields, the native object and the
     * saved-state bundle. Each starts at 1.7E+200 until refresh or a restored bundle replaces it,
     * and for type 0 refreshFromNative never rewrites lengthValue, thirdValue or fourthValue.
     */
    double fourthValue = 1.7E+200;
    double thirdValue = 1.7E+200;
    double lengthValue = 1.7E+200;
    double quoteValue = 1.7E+200;
    double radiusValue = 1.7E+200;
    /**
     * While true, every watcher returns before reading its field or touching the native object.
     */
    boolean suppressUpdates = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout.
        View rootView = inflater.inflate(
                R.layout.lcb_fragment_mercurio_selarc_pageprop, container, false);
        // The cast ties this fragment to JDlgSelArcMain; in any other activity it throws
        // ClassCastException here.
        host = (JDlgSelArcMain) getActivity();
        radiusEdit = (GEditDist) rootView.findViewById(R.id.
                selarc_pageprop_edtRad);
        label1 = (TextView) rootView.findViewById(R.id.
                selarc_pageprop_lbl1);
        label2 = (TextView) rootView.findViewById(R.id.
                selarc_pageprop_lbl2);
        label3 = (TextView) rootView.findViewById(R.id.
                selarc_pageprop_lbl3);
        label4 = (TextView) rootView.findViewById(R.id.
                selarc_pageprop_lbl4);
        quoteEdit = (GEditQuote) rootView.findViewById(R.id.
                selarc_pageprop_edt1);
        lengthEdit = (GEditDist) rootView.findViewById(R.id.
                selarc_pageprop_edt2);
        thirdEdit = (GEditMultiType) rootView.findViewById(R.id.
                selarc_pageprop_edt3);
        fourthEdit = (GEditMultiType) rootView.findViewById(R.id.
                selarc_pageprop_edt4);
        nextButton = (Button) rootView.findViewById(R.id.
                selarc_pageprop_btnNext);
        radiusEdit.addTextChangedListener(radiusWatcher);
        quoteEdit.addTextChangedListener(quoteWatcher);
        lengthEdit.addTextChangedListener(lengthWatcher);
        thirdEdit.addTextChangedListener(thirdWatcher);
        fourthEdit.addTextChangedListener(fourthWatcher);
        nextButton.setOnClickListener(nextClickListener);
        // A fresh page loads the arc from the host into the native object. A recreated page
        // restores the five doubles from the bundle and only redraws, without writing to the
        // native object; the keys must match those written in onSaveInstanceState.
        if (savedInstanceState == null) {
            refresh();
        } else {
            radiusValue = savedInstanceState.getDouble("dRadius");
            quoteValue = savedInstanceState.getDouble("dEdit1");
            lengthValue = savedInstanceState.getDouble("dEdit2");
            thirdValue = savedInstanceState.getDouble("dEdit3");
            fourthValue = savedInstanceState.getDouble("dEdit4");
            updateViews();
        }
        return rootView;
    }

    /**
     * Copies the host's arc into the native calculation object, sets its type and extrusion from
     * the host, and has it derive every parameter before reading them back. The type has to be set
     * before RicalcolaParametri and the read-back, because refreshFromNative chooses which
     * properties to read by that type.
     */
    @Override
    public void refresh() {
        long oldVertex = host.getArcPiccHandle();
        NativeLibGmw4uclc.TEgnArc_CopyToTEgnArc(host.getArcHandle(), oldVertex);
        NativeLibGmw4uclc.CalcArcPicc_SetArcType(oldVertex, host.getArcType());
        NativeLibGmw4uclc.CalcArcPicc_SetArcExtrusion(oldVertex, host.getExtrusionVector());
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaParametri(oldVertex);
        refreshFromNative();
    }

    /**
     * Always reads the radius, then only the properties the current type uses: type 0 reads just
     * the quote, types 1 and 2 read quote, length and the start and end angles, and type 3 reads
     * the quote at index 0 with length, Dislivello and Pendenza. A type outside 0 to 3 updates
     * only the radius. Ends by redrawing through updateViews.
     */
    private void refreshFromNative() {
        long newVertex = host.getArcPiccHandle();
        radiusValue = NativeLibGmw4uclc.CalcArcPicc_GetArcRadius(newVertex);
        long context = NativeLibGmw8flce.GetCadEng();
        switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(newVertex)) {
            case 0:
                quoteValue = NativeLibGmw4uclc.CalcArcPicc_GetArcQuot(newVertex);
                break;
            case 1:
            case 2:
                quoteValue = NativeLibGmw4uclc.CalcArcPicc_GetArcQuot(newVertex);
                lengthValue = NativeLibGmw4uclc.CalcArcPicc_GetArcLunghezza(newVertex);
                thirdValue = NativeLibGmw4uclc.CalcArcPicc_GetArcSa(newVertex);
                fourthValue = NativeLibGmw4uclc.CalcArcPicc_GetArcEa(newVertex);
                break;
            case 3:
                quoteValue = NativeLibGmw4uclc.CalcArcPicc_GetArcQuotIndex(newVertex, 0);
                lengthValue = NativeLibGmw4uclc.CalcArcPicc_GetArcLunghezza(newVertex);
                thirdValue = NativeLibGmw4uclc.CalcArcPicc_GetArcDislivello(newVertex);
                fourthValue = NativeLibGmw4uclc.CalcArcPicc_GetArcPendenza(newVertex);
                break;
        }
        updateViews();
    }

    /**
     * Pushes the stored doubles into the fields and sets labels and units by arc type. visibility
     * starts as VISIBLE, so only type 0 hides the length, third and fourth rows, while the radius
     * and first row are always shown. For a type outside 0 to 3 only the radius is written and the
     * label texts stay as they were.
     */
    void updateViews() {
        long oldVertex = host.getArcPiccHandle();
        radiusEdit.setValue(radiusValue);
        int visibility = View.VISIBLE;
        switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(oldVertex)) {
            case 0:
                visibility = View.INVISIBLE;
                label1.setText(getString(R.string.selarc_PageProp_lblQuo));
                quoteEdit.setValue(quoteValue);
                break;
            case 1:
            case 2:
                visibility = View.VISIBLE;
                label1.setText(getString(R.string.selarc_PageProp_lblQuo));
                quoteEdit.setValue(quoteValue);
                label2.setText(getString(R.string.selarc_PageProp_lblLung));
                lengthEdit.setValue(lengthValue);
                label3.setText(getString(R.string.selarc_PageProp_lblAngIni));
                thirdEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvPosGeomAngle, -1);
                thirdEdit.setValue(thirdValue);
                label4.setText(getString(R.string.selarc_PageProp_lblAngFin));
                fourthEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvPosGeomAngle, -1);
                fourthEdit.setValue(fourthValue);
                break;
            case 3:
                visibility = View.VISIBLE;
                label1.setText(getString(R.string.selarc_PageProp_lblQuoIni));
                quoteEdit.setValue(quoteValue);
                label2.setText(getString(R.string.selarc_PageProp_lblLung));
                lengthEdit.setValue(lengthValue);
                label3.setText(getString(R.string.selarc_PageProp_lblDisl));
                thirdEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvDist, -1);
                thirdEdit.setValue(thirdValue);
                label4.setText(getString(R.string.selarc_PageProp_lblPend));
                fourthEdit.setTypeAndDigits(NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble, -1);
                fourthEdit.setValue(fourthValue);
                break;
        }
        label1.setVisibility(View.VISIBLE);
        quoteEdit.setVisibility(View.VISIBLE);
        label2.setVisibility(visibility);
        lengthEdit.setVisibility(visibility);
        label3.setVisibility(visibility);
        thirdEdit.setVisibility(visibility);
        label4.setVisibility(visibility);
        fourthEdit.setVisibility(visibility);
    }

    /**
     * Checks the values currently parsed from the edit fields, not the stored doubles. Type 0
     * needs radius and quote; types 1 to 3 need all five; any other type counts as invalid. The
     * checks stop at the first failure, so later fields are not read once one fails.
     */
    boolean allFieldsValid() {
        boolean allValid = true;
        switch (NativeLibGmw4uclc.CalcArcPicc_GetArcType(host.getArcPiccHandle())) {
            case 0:
                allValid = NativeLibMercurio.isWithinLimit(radiusEdit.getValue());
                if (allValid) allValid = NativeLibMercurio.isWithinLimit(quoteEdit.getValue());
                break;
            case 1:
                // no break
            case 2:
                // no break
            case 3:
                allValid = NativeLibMercurio.isWithinLimit(radiusEdit.getValue());
                if (allValid) allValid = NativeLibMercurio.isWithinLimit(quoteEdit.getValue());
                if (allValid) allValid = NativeLibMercurio.isWithinLimit(lengthEdit.getValue());
                if (allValid) allValid = NativeLibMercurio.isWithinLimit(thirdEdit.getValue());
                if (allValid) allValid = NativeLibMercurio.isWithinLimit(fourthEdit.getValue());
                break;
            default:
                allValid = false;
        }
        return allValid;
    }

    /**
     * Only when the fields are valid does it ask the native object to recompute from the
     * properties into the host's arc handle, then copy the resulting extrusion vector back to the
     * host. The extrusion is copied even when the recompute returns false. The result is that
     * native flag, or false for invalid fields.
     */
    @Override
    public boolean isReady() {
        boolean result = false;
        if (allFieldsValid()) {
            long pickHandle = host.getArcPiccHandle();
            result = NativeLibGmw4uclc.CalcArcPicc_RicalcolaDaProp(NativeLibGmw8flce.GetCadEng(), pickHandle, host.getArcHandle());
            host.setExtrusionVector(NativeLibGmw4uclc.CalcArcPicc_GetArcExtrusion(pickHandle));
        }
        return result;
    }

    /**
     * Rereads the field instead of taking the watcher's value and, unlike the other apply methods,
     * keeps the sign. It returns without calling native code while suppressUpdates is set or the
     * quote is above the limit.
     */
    private void applyQuote() {
        quoteValue = quoteEdit.getValue();
        if (suppressUpdates || NativeLibMercurio.isAboveLimit(quoteValue))
            return;
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromQuot(host.getArcPiccHandle(), quoteValue);
        updateViews();
    }

    private void applyQuoteIni() {
        quoteValue = Math.abs(quoteEdit.getValue());
        if (NativeLibMercurio.isAboveLimit(quoteValue)) return;
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromQuotIni(host.getArcPiccHandle(), quoteValue);
        updateViews();
    }

    /**
     * Uses the absolute length, so -12 becomes 12. The && short-circuits: an over-limit length
     * returns false without calling the native recompute; otherwise the result is whatever the
     * native recompute returns.
     */
    private boolean applyLength() {
        lengthValue = Math.abs(lengthEdit.getValue());
        return !NativeLibMercurio.isAboveLimit(lengthValue) &&
                NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromLunghezza(host.getArcPiccHandle(), lengthValue);
    }

    /**
     * Sends the absolute third value to the Dislivello recompute for type 3 arcs. It does not
     * redraw itself; the calling watcher's refreshFromNative does.
     */
    private void applyThird() {
        thirdValue = Math.abs(thirdEdit.getValue());
        if (NativeLibMercurio.isAboveLimit(thirdValue)) return;
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromDislivello(host.getArcPiccHandle(), thirdValue);
    }

    /**
     * Sends the absolute fourth value to the Pendenza recompute, so an entry of -0.3 is sent and
     * stored as 0.3. Redrawing is left to the calling watcher's refreshFromNative.
     */
    private void applyFourth() {
        fourthValue = Math.abs(fourthEdit.getValue());
        if (NativeLibMercurio.isAboveLimit(fourthValue)) return;
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromPendenza(host.getArcPiccHandle(), fourthValue);
    }

    /**
     * thirdValue still takes the absolute entered angle, but the calling watcher's
     * refreshFromNative then replaces it with the native GetArcSa result.
     */
    private void applyAngleIni() {
        long oldVertex = host.getArcPiccHandle();
        thirdValue = Math.abs(thirdEdit.getValue());
        if (NativeLibMercurio.isAboveLimit(thirdValue)) return;
        long context = NativeLibGmw8flce.GetCadEng();
        // The start angle is not recalculated natively; only the views are refreshed.
        updateViews();
    }

    /**
     * Sends the absolute end angle to the native recompute; the calling watcher's
     * refreshFromNative then replaces fourthValue with the native GetArcEa result.
     */
    private void applyAngleFin() {
        long oldVertex = host.getArcPiccHandle();
        fourthValue = Math.abs(fourthEdit.getValue());
        if (NativeLibMercurio.isAboveLimit(fourthValue))
            return;
        NativeLibGmw4uclc.CalcArcPicc_RicalcolaPtFromAngFin(oldVertex, fourthValue);
        updateViews();
    }

    /**
     * Returns whether the entered data is valid; otherwise shows an error toast.
     */
    @Override
    public boolean canGoBack() {
        // isReady also commits the arc and extrusion to the host, so every successful check writes
        // the recomputed arc as a side effect.
        if (!isReady()) {
            CustomToast.makeErrorToast(host ,R.string.ToastMsgArcErrData,Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * @return Whether or not navigation should continue.
     */
    public boolean canNavigateAway() {
        return true;
    }

    /**
     * Saves the page's state.
     *
     * @param outState The bundle to save the state to.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember the current input values.
        outState.putDouble("dRadius", radiusValue);
        // dEdit1 to dEdit4 hold quote, length, third and fourth in that order, matching the reads
        // in onCreateView.
        outState.putDouble("dEdit1", quoteValue);
        outState.putDouble("dEdit2", lengthValue);
        outState.putDouble("dEdit3", thirdValue);
        outState.putDouble("dEdit4", fourthValue);
    }
}
