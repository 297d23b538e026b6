/*
 * Shows a GPS point's geographic position as read-only values: latitude, longitude, antenna
 * height, ground height and geocentric X, Y, Z. On first creation the values come from native
 * calls on the point handle in the "pItemData" argument and the user profile; on recreation the
 * saved display strings are put back without reading the point again. onSaveInstanceState stores
 * the text of each of the seven fields under its own key for that restore.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticLat;
import lannebex.mercurio.basesupport.component.label.GStaticLon;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * Pagina geografiche della descrizione punto.
 */
public class PunGpsGeoPage extends GpsBaseFragment {

    /**
     * Filled from indices 0 and 1 of the WGS84 geographic array.
     */
    GStaticLat lat;
    GStaticLon lon;
    /**
     * quotaCf holds the height with antenna; quotaTr holds that height minus the profile's rover
     * antenna height.
     */
    GStaticQuote quotaCf, quotaTr;
    /**
     * Geocentric coordinates are plain text, formatted as distances by MeasUnitUtils_DistToString.
     */
    TextView coordX, coordY, coordZ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View vi = inflater.inflate(R.layout.lgb_fragment_mercurio_pungps_pagegeo, container, false);

        lat = (GStaticLat)vi.findViewById(R.id.pungps_pagegeo_txtLat);
        lon = (GStaticLon)vi.findViewById(R.id.pungps_pagegeo_txtLong);
        quotaCf = (GStaticQuote)vi.findViewById(R.id.pungps_pagegeo_txtQuotaCf);
        quotaTr = (GStaticQuote)vi.findViewById(R.id.pungps_pagegeo_txtQuotaTr);

        coordX = (TextView)vi.findViewById(R.id.pungps_pagegeo_txtCoordX);
        coordY = (TextView)vi.findViewById(R.id.pungps_pagegeo_txtCoordY);
        coordZ = (TextView)vi.findViewById(R.id.pungps_pagegeo_txtCoordZ);

        if(savedInstanceState == null) {

            // Recupero il puntatore al PunGps.
            long pPunGps = getArguments().getLong("pItemData");

            // One three-element buffer serves both native reads: first latitude, longitude and
            // height, then X, Y, Z; the geographic values must be used before the second call
            // overwrites them.
            double[] dfAr = new double[3];
            NativeLibGmw3dtgp.PunGps_GetGrafWgs84(pPunGps, dfAr);

            lat.setValue(dfAr[0]);
            lon.setValue(dfAr[1]);

            // Imposto la quota con antenna e la quota del terreno
            // (che è quella con antenna meno l'altezza di antenna).
            double dQuotaCf = dfAr[2];
            // Leggo l'altezza di antenna dal profilo.
            double hAnt = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHEff(NativeLibGmw8flce.GetUserProf());
            // For example a height of 120.50 with an antenna height of 1.80 gives a ground height
            // of 118.70.
            quotaCf.setValue(dQuotaCf);
            quotaTr.setValue(dQuotaCf - hAnt);

            // This overwrites dfAr with the geocentric X, Y, Z that fill coordX, coordY and coordZ
            // below.
            NativeLibGmw3dtgp.PunGps_GetGeocTerrWgs84(pPunGps, dfAr);
            coordX.setText(NativeLibGdk0lang.MeasUnitUtils_DistToString(dfAr[0],
                                                                  NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                                                                  NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                                                                  -1, false));

            coordY.setText(NativeLibGdk0lang.MeasUnitUtils_DistToString(dfAr[1],
                    NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                    -1, false));

            coordZ.setText(NativeLibGdk0lang.MeasUnitUtils_DistToString(dfAr[2],
                    NativeLibGdk0lang.enumDistType.eDtCoord.m_iValue,
                    NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,
                    -1, false));


        } else {

            // Restored as text only; the point and the user profile are not read again on this
            // path, so later profile changes are not reflected.
            lat.setText(savedInstanceState.getString("sLat"));
            lon.setText(savedInstanceState.getString("sLong"));
            quotaCf.setText(savedInstanceState.getString("sQuotaCf"));
            quotaTr.setText(savedInstanceState.getString("sQuotaTr"));

            coordX.setText(savedInstanceState.getString("sCoordX"));
            coordY.setText(savedInstanceState.getString("sCoordY"));
            coordZ.setText(savedInstanceState.getString("sCoordZ"));

        }

        return vi;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Each key here must match the one read in onCreateView, or that field comes back with the
        // value of a missing key.
        savedInstanceState.putString("sLat", lat.getText().toString());
        savedInstanceState.putString("sLong", lon.getText().toString());
        savedInstanceState.putString("sQuotaCf", quotaCf.getText().toString());
        savedInstanceState.putString("sQuotaTr", quotaTr.getText().toString());

        savedInstanceState.putString("sCoordX", coordX.getText().toString());
        savedInstanceState.putString("sCoordY", coordY.getText().toString());
        savedInstanceState.putString("sCoordZ", coordZ.getText().toString());

    }

}
