/*
 * Lets the user pick an existing point by name, or define a new one by latitude, longitude and
 * height (quota), as one page of JDlgSelPunOriGeoMain. Typing a name searches the activity's
 * grpSel in the geographic system. A match fills the three fields from the native library,
 * disables them, and keeps its handle in geoHandle. save() hands either that handle or a newly
 * created native point to the activity as oriGeoSel, and the Bundle methods carry the handle and
 * field texts across recreation.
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
import lannebex.mercurio.basesupport.component.edit.GEditLat;
import lannebex.mercurio.basesupport.component.edit.GEditLon;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

public class PunOriGeoGeografFragment extends lannebex.mercurio.basesupport.BaseFragment {
    protected GEditTxt nameEdit;
    protected GEditLat latEdit;
    protected GEditLon lonEdit;
    protected GEditQuote quotaEdit;
    Button nextButton;

    /**
     * Fires on each change of the name text and recomputes geoHandle each time. If the new name
     * matches nothing, the fields are enabled again but the previously filled latitude, longitude
     * and height stay in place.
     */
    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pName = String.valueOf(s);
            geoHandle = GeoSearchUtils.findValidPointByName(pName, GeoSearchUtils.CoordSystem.eGeograf, ((JDlgSelPunOriGeoMain) getActivity()).grpSel);
            // cd is filled with latitude, longitude and height, indexed 0, 1 and 2.
            if (geoHandle != 0) {
                double[] cd = new double[3];
                NativeLibGmw3dtlc.OriGeo_GetCoordGeoGraf(geoHandle, cd);
                latEdit.setValue(cd[0]);
                lonEdit.setValue(cd[1]);
                quotaEdit.setValue(cd[2]);
            }
            latEdit.setEnabled(geoHandle == 0);
            lonEdit.setEnabled(geoHandle == 0);
            quotaEdit.setEnabled(geoHandle == 0);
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
     * Shared by the watcher, save() and the saved state; 0 means no point with the typed name was
     * found.
     */
    long geoHandle = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lcb_fragment_mercurio_selpunorigeo_pagegeog, container, false);

        nameEdit = (GEditTxt)view.findViewById(R.id.selpunorigeo_pagegeog_edtNome);
        latEdit = (GEditLat)view.findViewById(R.id.selpunorigeo_pagegeog_edtLat);
        lonEdit = (GEditLon)view.findViewById(R.id.selpunorigeo_pagegeog_edtLon);
        quotaEdit = (GEditQuote)view.findViewById(R.id.selpunorigeo_pagegeog_edtQuota);
        nextButton = (Button)view.findViewById(R.id.selpunorigeo_pagegeog_btnNext);

        // Attached before the initial setText calls, so restoring or clearing the name also runs
        // the lookup.
        nameEdit.addTextChangedListener(nameWatcher);
        nextButton.setOnClickListener(nextClickListener);

        if(savedInstanceState == null) {
            nameEdit.setText("");
            // 1.7E200 marks a coordinate that is not set
            latEdit.setValue(1.7E200);
            lonEdit.setValue(1.7E200);
            quotaEdit.setValue(1.7E200);
        }
        else {
            // The nameEdit.setText that follows triggers the watcher, which can overwrite this
            // value. The coordinate texts restored after it replace any values the lookup wrote.
            geoHandle = savedInstanceState.getLong("pEgnFound");
            nameEdit.setText(savedInstanceState.getString("sNome"));
            latEdit.setTextValue(savedInstanceState.getString("dLatGra"));
            lonEdit.setTextValue(savedInstanceState.getString("dLonGra"));
            quotaEdit.setTextValue(savedInstanceState.getString("dQuota"));
        }
        return view;
    }

    /**
     * Checks run name, latitude, longitude, height and stop at the first empty field, because &&
     * short-circuits.
     */
    @Override
    public boolean canGoBack() {
        String errMsg = getResources().getString(R.string.ToastMsg_MsgMissDataPnt);
        return
                nameEdit.checkNotEmpty(errMsg) && latEdit.checkNotEmpty(errMsg) && lonEdit.checkNotEmpty(errMsg) && quotaEdit.checkNotEmpty(errMsg);
    }

    public boolean save() {
        // No matched point, so a new one is created in the native component library from the name
        // and the three typed values, then passed to LibCmp_SaveTmpPunOriGeo.
        if(geoHandle == 0) {//novo
            long pLibCmp = NativeLibGmw8flce.GetLibCmp();
            long pOriGeo = NativeLibGmw3dtlc.LibCmp_AddOriGeo(pLibCmp);

            String pName = nameEdit.getText().toString();
            double dLatGra = latEdit.getValue();
            double dLonGra = lonEdit.getValue();
            double dQuota = quotaEdit.getValue();
            NativeLibGmw2dtgn.Egn_SetNome(pOriGeo, pName);
            NativeLibGmw3dtlc.OriGeo_SetCoordGeoGraf(pOriGeo, dLatGra, dLonGra, dQuota);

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
        // The raw text of each field is saved rather than its value, and the keys match the ones
        // read in onCreateView.
        outState.putLong("pEgnFound", geoHandle);
        outState.putString("sNome", nameEdit.getText().toString());
        outState.putString("dLatGra", latEdit.getText().toString());
        outState.putString("dLonGra", lonEdit.getText().toString());
        outState.putString("dQuota", quotaEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }
}
