/*
 * Lets the user pick an existing point by name, or define a new one by its geocentric X, Y and Z
 * coordinates, as one page of JDlgSelPunOriGeoMain. Each edit of the name looks the point up in
 * the activity's grpSel. On a match, the coordinates are filled from the native library, locked,
 * and the handle is kept in geoHandle. save() then passes that handle to the activity or creates a
 * new point from the typed values.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lannebex.mercurio.basesupport.GeoSearchUtils;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditSimpleCoord;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class PunOriGeoCentFragment extends lannebex.mercurio.basesupport.BaseFragment {
    GEditTxt nameEdit;
    GEditSimpleCoord geocXEdit;
    GEditSimpleCoord geocYEdit;
    GEditSimpleCoord geocZEdit;
    Button nextButton;

    /**
     * Runs on every change of the name, so geoHandle follows the last name typed. When no point
     * matches, the coordinate fields are unlocked but keep whatever values they last held.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pName = String.valueOf(s);
            geoHandle = GeoSearchUtils.findValidPointByName(pName, GeoSearchUtils.CoordSystem.eGeoCen, ((JDlgSelPunOriGeoMain)getActivity()).grpSel);
            // A nonzero handle means a matching point exists; cd receives its X, Y and Z in that
            // order.
            if(geoHandle != 0) {
                double[] cd = new double[3];
                NativeLibGmw3dtlc.OriGeo_GetCoordGeoCent(geoHandle, cd);
                geocXEdit.setValue(cd[0]);
                geocYEdit.setValue(cd[1]);
                geocZEdit.setValue(cd[2]);
            }
            geocXEdit.setEnabled(geoHandle == 0);
            geocYEdit.setEnabled(geoHandle == 0);
            geocZEdit.setEnabled(geoHandle == 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    ThrottledClickListener nextClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            ((JDlgSelPunOriGeoMain)getActivity()).confirmPoint();
        }
    };

    /**
     * Handle of the point whose name matched, or 0 when none did; 0 makes save() create a new
     * point.
     */
    long geoHandle = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunorigeo_pagegeoc, container, false);

        nameEdit = (GEditTxt)view.findViewById(R.id.selpunorigeo_pagegeoc_edtNome);
        geocXEdit = (GEditSimpleCoord)view.findViewById(R.id.selpunorigeo_pagegeoc_edtGeocX);
        geocYEdit = (GEditSimpleCoord)view.findViewById(R.id.selpunorigeo_pagegeoc_edtGeocY);
        geocZEdit = (GEditSimpleCoord)view.findViewById(R.id.selpunorigeo_pagegeoc_edtGeocZ);
        nextButton = (Button)view.findViewById(R.id.selpunorigeo_pagegeoc_btnNext);

        // The watcher is attached before the setText calls below, so those calls already run the
        // name lookup.
        nameEdit.addTextChangedListener(nameWatcher);
        nextButton.setOnClickListener(nextClickListener);

        if(savedInstanceState == null) {
            nameEdit.setText("");
            // 1.7E200 marks a coordinate that is not set
            geocXEdit.setValue(1.7E200);
            geocYEdit.setValue(1.7E200);
            geocZEdit.setValue(1.7E200);
        }
        else {
            // Setting the name on the next line runs the watcher, which can replace this restored
            // handle. The coordinate texts set after it overwrite anything the lookup filled in.
            geoHandle = savedInstanceState.getLong("pEgnFound");
            nameEdit.setText(savedInstanceState.getString("sNome"));
            geocXEdit.setTextValue(savedInstanceState.getString("dGeocX"));
            geocYEdit.setTextValue(savedInstanceState.getString("dGeocY"));
            geocZEdit.setTextValue(savedInstanceState.getString("dGeocZ"));
        }
        return view;
    }

    /**
     * The && chain stops at the first empty field, checking in the order name, X, Y, Z.
     */
    @Override
    public boolean canGoBack() {
        String errMsg = getResources().getString(R.string.ToastMsg_MsgMissDataPnt);
        return
                nameEdit.checkNotEmpty(errMsg) && geocXEdit.checkNotEmpty(errMsg) && geocYEdit.checkNotEmpty(errMsg) && geocZEdit.checkNotEmpty(errMsg);
    }

    /**
     * Always returns true; either branch leaves the chosen point's handle in the activity's
     * oriGeoSel.
     */
    public boolean save() {
        if(geoHandle == 0) {//novo
            // A new point is added to the native component library, then named and given the typed
            // coordinates before LibCmp_SaveTmpPunOriGeo stores it.
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            long pOriGeo = NativeLibGmw3dtlc.LibCmp_AddOriGeo(pLibCmp);

            String pName = nameEdit.getText().toString();
            double dGeocX = geocXEdit.getValue();
            double dGeocY = geocYEdit.getValue();
            double dGeocZ = geocZEdit.getValue();
            NativeLibGmw2dtgn.Egn_SetNome(pOriGeo, pName);
            NativeLibGmw3dtlc.OriGeo_SetCoordGeoCent(pOriGeo, dGeocX, dGeocY, dGeocZ);

            NativeLibGmw3dtlc.LibCmp_SaveTmpPunOriGeo(pLibCmp, pOriGeo);
            ((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = pOriGeo;
        }
        else {//seleção
            ((JDlgSelPunOriGeoMain)getActivity()).oriGeoSel = geoHandle;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Coordinates are stored as field text, not parsed values, so partial input survives;
        // onCreateView reads them back with setTextValue under the same keys.
        outState.putLong("pEgnFound", geoHandle);
        outState.putString("sNome", nameEdit.getText().toString());
        outState.putString("dGeocX", geocXEdit.getText().toString());
        outState.putString("dGeocY", geocYEdit.getText().toString());
        outState.putString("dGeocZ", geocZEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
