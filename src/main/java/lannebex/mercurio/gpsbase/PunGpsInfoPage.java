/*
 * Shows a GPS point's quality data: horizontal and vertical RMS, PDOP, GDOP and the counts of GPS
 * and GLONASS satellites used. On first creation each value is read from the native point whose
 * handle is the "pItemData" argument; on recreation the saved display strings are restored.
 * onSaveInstanceState stores the text of all six fields, under the same keys onCreateView reads.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.basesupport.component.label.GStaticInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;

/**
 * Pagina info della descrizione punto.
 */
public class PunGpsInfoPage extends GpsBaseFragment {

    /**
     * Horizontal and vertical RMS, shown through distance controls.
     */
    GStaticDist sqmOriz, sqmVert;
    GStaticDouble pdop, gdop;
    /**
     * Counts of satellites used, one per constellation.
     */
    GStaticInt nSatGps, nSatGlo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View vi = inflater.inflate(R.layout.lgb_fragment_mercurio_pungps_pageinfo, container, false);

        sqmOriz = (GStaticDist)vi.findViewById(R.id.pungps_pageinfo_txtSqmOriz);
        sqmVert = (GStaticDist)vi.findViewById(R.id.pungps_pageinfo_txtSqmVert);
        pdop = (GStaticDouble)vi.findViewById(R.id.pungps_pageinfo_txtPdop);
        gdop = (GStaticDouble)vi.findViewById(R.id.pungps_pageinfo_txtGdop);
        nSatGps = (GStaticInt)vi.findViewById(R.id.pungps_pageinfo_txtNSatGps);
        nSatGlo = (GStaticInt)vi.findViewById(R.id.pungps_pageinfo_txtNSatGlo);

        // Only on first creation is the native point read; each setValue call hands the raw number
        // to the control for display.
        if(savedInstanceState == null) {

            // Recupero il puntatore al PunGps.
            long pPunGps = getArguments().getLong("pItemData");

            sqmOriz.setValue(NativeLibGmw3dtgp.PunGps_GetHposRms(pPunGps));
            sqmVert.setValue(NativeLibGmw3dtgp.PunGps_GetVposRms(pPunGps));
            pdop.setValue(NativeLibGmw3dtgp.PunGps_GetPdop(pPunGps));
            gdop.setValue(NativeLibGmw3dtgp.PunGps_GetGdop(pPunGps));
            nSatGps.setValue(NativeLibGmw3dtgp.PunGps_GetNuGpsUsed(pPunGps));
            nSatGlo.setValue(NativeLibGmw3dtgp.PunGps_GetNuGloUsed(pPunGps));

        } else {

            // Restores the text as it was shown, with no native call, so the handle in the
            // arguments is not needed on this path.
            sqmOriz.setText(savedInstanceState.getString("sSqmOriz"));
            sqmVert.setText(savedInstanceState.getString("sSqmVert"));
            pdop.setText(savedInstanceState.getString("sPdop"));
            gdop.setText(savedInstanceState.getString("sGdop"));
            nSatGps.setText(savedInstanceState.getString("sNSatGps"));
            nSatGlo.setText(savedInstanceState.getString("sNSatGlo"));

        }

        return vi;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Keys here and in onCreateView must stay identical for each field to be restored.
        savedInstanceState.putString("sSqmOriz", sqmOriz.getText().toString());
        savedInstanceState.putString("sSqmVert", sqmVert.getText().toString());
        savedInstanceState.putString("sPdop", pdop.getText().toString());
        savedInstanceState.putString("sGdop", gdop.getText().toString());
        savedInstanceState.putString("sNSatGps", nSatGps.getText().toString());
        savedInstanceState.putString("sNSatGlo", nSatGlo.getText().toString());

    }

}
