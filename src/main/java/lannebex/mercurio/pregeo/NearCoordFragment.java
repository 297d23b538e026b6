/*
 * Collects a geographic position as degrees, minutes and seconds plus a maximum distance, and on
 * confirmation stores them in the CATASTO section of the ini settings as planar east and north
 * values. The fields are filled from the saved instance state or, on a fresh start, from the
 * stored TAF_RAGGIO distance with empty coordinates. The GPS button can overwrite the coordinates
 * with the last received fix. readLatitude and readLongitude turn the fields back into single
 * angles, both when saving state and when converting in canGoBack.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class NearCoordFragment extends BaseFragment {

    private EditText latDegField;
    private EditText latMinField;
    private EditText latSecField;
    private EditText lonDegField;
    private EditText lonMinField;
    private EditText lonSecField;
    private EditText maxDistField;
    private Button gpsButton;

    /**
     * Does nothing unless the GPS protocol is valid. The temporary data object is freed after the
     * fields are updated. Without a valid coordinate both values stay 1.7e200, the same value
     * readLatitude returns for bad input, and showCoordinates is still called with them.
     */
    ThrottledClickListener gpsClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View c) {
            long hStrumGps = NativeLibGmw8flce.GetStrumentiGps();
            if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(hStrumGps)) {
                long hIsatGpsData = NativeLibGmw3dtsa.ISatAllGpsData_New();
                NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(hStrumGps, hIsatGpsData);

                double dLatit = 1.7e200, dLongi = 1.7e200;
                if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(hIsatGpsData)) {
                    dLatit = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(hIsatGpsData);
                    dLongi = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(hIsatGpsData);
                }
                showCoordinates(dLatit, dLongi);
                NativeLibGmw3dtsa.ISatAllGpsData_Delete(hIsatGpsData);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_imp_near, container, false);

        latDegField = fragmentView.findViewById(R.id.fragnear_edtLatGrad);
        latMinField = fragmentView.findViewById(R.id.fragnear_edtLatPrim);
        latSecField = fragmentView.findViewById(R.id.fragnear_edtLatSec);
        lonDegField = fragmentView.findViewById(R.id.fragnear_edtLonGrad);
        lonMinField = fragmentView.findViewById(R.id.fragnear_edtLonPrim);
        lonSecField = fragmentView.findViewById(R.id.fragnear_edtLonSec);
        maxDistField = fragmentView.findViewById(R.id.fragnear_edtMaxDist);
        gpsButton = fragmentView.findViewById(R.id.fragnear_btnGpsMeas);

        gpsButton.setOnClickListener(gpsClickListener);

        // On a fresh start the coordinates keep the 1.7e200 default and the distance is read from
        // TAF_RAGGIO with 500 passed as the default.
        double dPrgR8Latit = 1.7e200, dPrgR8Longi = 1.7e200;
        double dPrgR8MaxDst = 0;
        if (savedInstanceState == null) {
            dPrgR8MaxDst = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_RAGGIO", 500);
        } else {
            dPrgR8Latit = savedInstanceState.getDouble("dPrgR8Latit");
            dPrgR8Longi = savedInstanceState.getDouble("dPrgR8Longi");
            dPrgR8MaxDst = savedInstanceState.getDouble("dPrgR8MaxDst");
        }
        showCoordinates(dPrgR8Latit, dPrgR8Longi);

        maxDistField.setText(NativeLibMercurio.formatDouble(dPrgR8MaxDst, 0, 0));

        return fragmentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parsed angles are saved rather than the raw text, so a field out of range is stored
        // as 1.7e200 and reaches showCoordinates as that value after recreation.
        outState.putDouble("dPrgR8Latit", readLatitude());
        outState.putDouble("dPrgR8Longi", readLongitude());

        String valStr = maxDistField.getText().toString();
        outState.putDouble("dPrgR8MaxDst", NativeLibMercurio.parseDoubleOrDefault(valStr));

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean canGoBack() {
        double dLatit = readLatitude();
        double dLongi = readLongitude();

        long hLibGps = NativeLibGmw8flce.GetLibGps();
        long hConvCoord = NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(hLibGps);
        // Without a current, ready coordinate converter the method returns false and shows no
        // message.
        if (hConvCoord != 0 && NativeLibGc2cogr.ConvCoord_IsConvCoordReady(hConvCoord)) {
            double[] pdAPlan = new double[3];
            // Only indices 0 and 1 of the result are read, as east and north.
            NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt(hConvCoord, dLatit, dLongi, 0, 0, pdAPlan, false);

            double dEst = pdAPlan[0];
            double dNord = pdAPlan[1];
            double dMaxDst = NativeLibMercurio.parseDoubleOrDefault(maxDistField.getText().toString());

            // Verifica la posizione rilevata e inserita dall'utente
            if (NativeLibMercurio.isAboveLimit(dEst)
                    || NativeLibMercurio.isAboveLimit(dNord)
                    || NativeLibMercurio.isAboveLimit(dMaxDst)) {
                CustomToast.makeErrorToast(getActivity(), R.string.ToastMsg_MsgPosErr, Toast.LENGTH_LONG).show();
                return false;
            }

            // The three values are written only after all of them pass the limit check, so a
            // rejected entry leaves the stored ones unchanged.
            NativeLibGdk1io.WriteDoubleValueInIni("CATASTO", "TAF_EST", dEst);
            NativeLibGdk1io.WriteDoubleValueInIni("CATASTO", "TAF_NORD", dNord);
            NativeLibGdk1io.WriteDoubleValueInIni("CATASTO", "TAF_RAGGIO", dMaxDst);

            return true;
        }

        return false;
    }

    /**
     * AngSesgFromRadi splits each angle into three parts for the degree, minute and second fields.
     * Any value that isWithinLimit rejects clears that group of fields instead.
     */
    private void showCoordinates(double dPrgR8Latit, double dPrgR8Longi) {
        if (NativeLibMercurio.isWithinLimit(dPrgR8Latit)) {
            double pdLatit[] = new double[3];
            NativeLibGc2cogr.AngSesgFromRadi(dPrgR8Latit, pdLatit);
            latDegField.setText(NativeLibMercurio.formatDouble(pdLatit[0], 0, 0));
            latMinField.setText(NativeLibMercurio.formatDouble(pdLatit[1], 0, 0));
            latSecField.setText(NativeLibMercurio.formatDouble(pdLatit[2], 0, 3));
        } else {
            latDegField.setText("");
            latMinField.setText("");
            latSecField.setText("");
        }

        if (NativeLibMercurio.isWithinLimit(dPrgR8Longi)) {
            double pdLongi[] = new double[3];
            NativeLibGc2cogr.AngSesgFromRadi(dPrgR8Longi, pdLongi);
            lonDegField.setText(NativeLibMercurio.formatDouble(pdLongi[0], 0, 0));
            lonMinField.setText(NativeLibMercurio.formatDouble(pdLongi[1], 0, 0));
            lonSecField.setText(NativeLibMercurio.formatDouble(pdLongi[2], 0, 3));
        } else {
            lonDegField.setText("");
            lonMinField.setText("");
            lonSecField.setText("");
        }
    }

    /**
     * Degrees and minutes are truncated to int, so 45.9 in the degree field reads as 45, while
     * seconds keep their fraction. Limits are inclusive, degrees 0 to 360 and minutes and seconds
     * 0 to 60. Any part outside these returns 1.7e200 at once, without reading the remaining
     * fields.
     */
    private double readLatitude() {
        // Latitudine
        int iGrLatit = (int) NativeLibMercurio.parseDoubleOrDefault(latDegField.getText().toString());
        if (iGrLatit < 0 || iGrLatit > 360)
            return 1.7e200;
        int iPrLatit = (int) NativeLibMercurio.parseDoubleOrDefault(latMinField.getText().toString());
        if (iPrLatit < 0 || iPrLatit > 60)
            return 1.7e200;
        double iScLatit = NativeLibMercurio.parseDoubleOrDefault(latSecField.getText().toString());
        if (iScLatit < 0 || iScLatit > 60)
            return 1.7e200;

        return NativeLibGc2cogr.AngRadiFromSesg(iGrLatit, iPrLatit, iScLatit);
    }

    /**
     * Uses the same parsing and limits as readLatitude, applied to the longitude fields.
     */
    private double readLongitude() {
        // Longitudine
        int iGrLongi = (int) NativeLibMercurio.parseDoubleOrDefault(lonDegField.getText().toString());
        if (iGrLongi < 0 || iGrLongi > 360)
            return 1.7e200;
        int iPrLongi = (int) NativeLibMercurio.parseDoubleOrDefault(lonMinField.getText().toString());
        if (iPrLongi < 0 || iPrLongi > 60)
            return 1.7e200;
        double iScLongi = NativeLibMercurio.parseDoubleOrDefault(lonSecField.getText().toString());
        if (iScLongi < 0 || iScLongi > 60)
            return 1.7e200;

        return NativeLibGc2cogr.AngRadiFromSesg(iGrLongi, iPrLongi, iScLongi);
    }

}
