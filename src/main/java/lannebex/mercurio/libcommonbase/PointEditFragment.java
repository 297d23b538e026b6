/*
 * Page where the user types a point name, or picks one from a file, and enters or reviews its
 * coordinates. Each name change searches, via GeoSearchUtils.findPointByName against the host's
 * staSel, for an existing point. A match fills the coordinate fields from that point and disables
 * them. The match handle foundPoint links the name watcher, isReady, commitPoint and the saved
 * instance state. commitPoint either creates a new point in the native library from the typed
 * values or reuses the match, then writes oriSel and selIsSta on the host JDlgSelPunOriMain.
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

import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class PointEditFragment extends BaseFragment {

    GEditTxt nameEdit;
    GEditCoord1 coord1Edit;
    GEditCoord2 coord2Edit;
    GEditQuote quoteEdit;

    TextView coord1Label;
    TextView coord2Label;

    Button fromFileButton;
    Button nextButton;

    JDlgSelPunOriMain selectDialog;

    @Override public View onCreateView(LayoutInflater i, ViewGroup p, Bundle b) {
        super.onCreateView(i, p, b);

        // Inflate view
        View v = i.inflate(R.layout.lcb_fragment_mercurio_selpunori_pageedt, p, false);

        // The cast throws ClassCastException if the host activity is not a JDlgSelPunOriMain, and
        // every listener below depends on selectDialog.
        selectDialog = (JDlgSelPunOriMain) getActivity();

        coord1Label = v.findViewById(R.id.selpunori_pageedt_lblCoord1);
        coord2Label = v.findViewById(R.id.selpunori_pageedt_lblCoord2);

        nameEdit = v.findViewById(R.id.selpunori_pageedt_edtNome);
        coord1Edit = v.findViewById(R.id.selpunori_pageedt_edtCoord1);
        coord2Edit = v.findViewById(R.id.selpunori_pageedt_edtCoord2);
        quoteEdit = v.findViewById(R.id.selpunori_pageedt_edtQuota);

        fromFileButton = v.findViewById(R.id.selpun_pageedt_btnFromFile);
        nextButton = v.findViewById(R.id.selpunori_pageedt_btnNext);

        // The watcher is attached before the setText calls below, so those calls already run the
        // name lookup and may fill or disable the coordinate fields.
        nameEdit.addTextChangedListener(nameWatcher);
        fromFileButton.setOnClickListener(fromFileListener);
        nextButton.setOnClickListener(nextListener);

        // On first creation the name starts empty, and the coordinates and quote are seeded with
        // 1.7E200, the same value commitPoint passes to loadCoords.
        if (b == null) {
            nameEdit.setText("");
            GEditMeasUnit.syncCoords(1.7E200, 1.7E200, coord1Edit, coord2Edit, null);
            quoteEdit.setValue(1.7E200);
        } else {
            // foundPoint is restored before the name is set, so the watcher that setText fires can
            // clear code 4 on the restored handle before it searches again.
            foundPoint = b.getLong("pEgnFound");

            nameEdit.setText(b.getString("sNome"));
            coord1Edit.setTextValue(b.getString("sNord"));
            coord2Edit.setTextValue(b.getString("sEst"));
            quoteEdit.setTextValue(b.getString("dQuota"));
        }
        
        coord1Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord1Label("" , NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));
        coord2Label.setText(NativeLibGdk0lang.MeasUnitUtils_GetCoord2Label("" , NativeLibGdk0lang.enumCoordLabelMode.eClmFull.m_iValue));

        return v;

    }


    /**
     * If a point was matched by name, its code 4 flag is cleared (except for eOriForAllign) and
     * the selection is marked as not the station; the page always reports ready.
     */
    @Override public boolean isReady() {
        if ( foundPoint != 0) {
            selectDialog.selIsSta=false;
            if (selectDialog.oriType!= JDlgSelPunOriMain.OriType.eOriForAllign)
                NativeLibGmw2dtgn.Egn_SetCode (foundPoint, 4, false);
        }
        return true;
    }

    @Override public boolean canGoBack() {
        String msg = getResources().getString(R.string.ToastMsg_MsgMissDataPnt);

        // The && chain stops at the first field whose check fails, so at most one field is checked
        // and reported per call.
        return nameEdit.checkNotEmpty(msg) && coord1Edit.checkNotEmpty(msg)
                && coord2Edit.checkNotEmpty(msg) && quoteEdit.checkNotEmpty(msg);
    }

    ThrottledClickListener fromFileListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v) {
            selectDialog.openEgnWizard();
        }
    };

    ThrottledClickListener nextListener = new ThrottledClickListener() {
        @Override public void onThrottledClick(View v) {
            selectDialog.finishWithSelection();
        }
    };

    /**
     * Handle of the point matched by the current name, or 0 when none matched; the watcher,
     * isReady, commitPoint and onSaveInstanceState all share it.
     */
    long foundPoint = 0;

    TextWatcher nameWatcher = new TextWatcher() {

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The code 4 flag set on the previous match is cleared before searching, so only the
            // current match carries it.
            if ( foundPoint != 0)
                if (selectDialog.oriType!= JDlgSelPunOriMain.OriType.eOriForAllign)
                    NativeLibGmw2dtgn.Egn_SetCode (foundPoint, 4, false);

            String name = String.valueOf(s);
            
            foundPoint = GeoSearchUtils.findPointByName(name, selectDialog.staSel ,0);

            // With a match, X and Y are copied into the two coordinate fields and Z into the
            // quote. With no match, the fields keep their last values but become editable again.
            if (foundPoint != 0) {
                double coord1 = NativeLibGmw2dtgn.Egn_GetCoordX(foundPoint);
                double coord2 = NativeLibGmw2dtgn.Egn_GetCoordY(foundPoint);
                double coord3 = NativeLibGmw2dtgn.Egn_GetCoordZ(foundPoint);

                GEditMeasUnit.syncCoords(coord1, coord2, coord1Edit, coord2Edit, null);
                quoteEdit.setValue(coord3);

                if (selectDialog.oriType!= JDlgSelPunOriMain.OriType.eOriForAllign)
                    NativeLibGmw2dtgn.Egn_SetCode (foundPoint, 4, true);
            }
            
            coord1Edit.setEnabled(foundPoint == 0);
            coord2Edit.setEnabled(foundPoint == 0);
            quoteEdit.setEnabled(foundPoint == 0);

        }

        @Override public void afterTextChanged(Editable s) {

        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

    };

    public boolean commitPoint() {

        // No match, so a new point is built. A sentinel created from the source event brackets
        // LibCmp_AddOri and LibCmp_SaveTmpPunOri and is deleted only after the save.
        if (foundPoint == 0) {
            long hCmp = NativeLibGmw8flce.GetLibCmp ();

            long hOriSourceEvent = NativeLibGmw3dtlc.LibCmp_GetOriSourceEvent (hCmp);
            long hSE = NativeLibGdk0lang.SourceEventSentinel_CreateInstance(hOriSourceEvent);

            long hPun = NativeLibGmw3dtlc.LibCmp_AddOri (hCmp, true);

            String nome = nameEdit.getText().toString();

            // loadCoords reads the two fields into the east and north results, which are passed
            // east first, then north, to Egn_SetNomCoord.
            coord1Edit.loadCoords(coord1Edit, coord2Edit, 1.7E200, 1.7E200, null);

            NativeLibGmw2dtgn.Egn_SetNomCoord(hPun, nome, "",
                    coord1Edit.getResultEast(), coord1Edit.getResultNorth(),
                    quoteEdit.getValue());

            selectDialog.oriSel=hPun;
            selectDialog.selIsSta=false;

            NativeLibGmw3dtlc.LibCmp_SaveTmpPunOri (hCmp, hPun);
            NativeLibGdk0lang.SourceEventSentinel_DeleteInstance (hSE);
        } else {
            selectDialog.oriSel=foundPoint;
            // A reused point is flagged as the station when isNameTaken reports its name for
            // staSel.
            selectDialog.selIsSta = GeoSearchUtils.isNameTaken(foundPoint, selectDialog.staSel);
        }
        return true;
    }

    // Retain variables on screen rotation
    @Override public void onSaveInstanceState(Bundle b) {
        // The keys must match those read back in onCreateView. The fields are stored as their
        // displayed text and restored with setTextValue.
        b.putLong  ("pEgnFound", foundPoint);

        b.putString("sNome",  nameEdit.getText().toString());
        b.putString("sNord",  coord1Edit.getText().toString());
        b.putString("sEst",   coord2Edit.getText().toString());
        b.putString("dQuota", quoteEdit.getText().toString());

        super.onSaveInstanceState(b);
    }

    @Override
    public void refresh() {

    }

    /**
     * A handle of 0 is ignored. Setting the name first runs the watcher lookup, and the
     * coordinates are then overwritten with this point's X, Y and Z.
     */
    public void loadPoint(long punto){

        if(punto == 0) return;
        nameEdit.setText(NativeLibGmw2dtgn.Egn_GetNome(punto));

        double coord1 = NativeLibGmw2dtgn.Egn_GetCoordX(punto);
        double coord2 = NativeLibGmw2dtgn.Egn_GetCoordY(punto);

        GEditMeasUnit.syncCoords(coord1, coord2, coord1Edit, coord2Edit, null);
        quoteEdit.setValue(NativeLibGmw2dtgn.Egn_GetCoordZ(punto));
    }
}
