/*
 * Fragment page that collects a position and a search radius. Latitude and longitude are each
 * typed as three fields (Grad, Prim, Sec) and can be filled from the last GPS fix; a maximum
 * distance completes the input. Angles move between the fields and one double through
 * AngSesgFromRadi and AngRadiFromSesg, with 1.7e200 standing for a missing value. canAdvance
 * passes the angles through the current coordinate converter and, when the results pass the range
 * checks, writes the two converted components and the radius to the CATASTO ini section.
 */
package lannebex.mercurio.pregeo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2cogr;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class JFragPregRig8Imp_Near extends JMercurioFragment {
    /**
     * Each angle is split across three fields that getLatValueFromEdit and getLonValueFromEdit
     * combine again.
     */
    private EditText m_EdtLatG, m_EdtLatP, m_EdtLatS;
    private EditText m_EdtLongG, m_EdtLongP, m_EdtLongS;
    private EditText m_EdtMaxDist;
    private Button m_BtnGpsLastMis;
    static final String SAVED_BUNDLE_IMPPRGR8_LAT = "dPrgR8Latit";
    static final String SAVED_BUNDLE_IMPPRGR8_LON = "dPrgR8Longi";
    static final String SAVED_BUNDLE_IMPPRGR8_MAXDIST = "dPrgR8MaxDst";
    /**
     * Fills the coordinate fields from the last GPS data received, doing nothing when
     * CEStrumentiGps_IsProtocolValid is false.
     */
    OnSingleClickListener OnLastMisClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            long    l_pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
            if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(l_pStrumGps)) {
                // The native data object allocated here must stay paired with
                // ISatAllGpsData_Delete below.
                long    l_pSatAllGpsData=NativeLibGmw3dtsa.ISatAllGpsData_New();
                NativeLibGmw4cmsa.CEStrumentiGps_GetLastGpsDataReceived(l_pStrumGps,l_pSatAllGpsData);

                // Restituisci i dati
                double dLatit = 1.7e200;
                double dLongi = 1.7e200;
                // Without valid coordinates the missing-value marker goes to
                // updateEditValuesFromCoords in place of real angles.
                if (NativeLibGmw3dtsa.ISatAllGpsData_IsValidCoord(l_pSatAllGpsData)) {
                    dLatit = NativeLibGmw3dtsa.ISatAllGpsData_GetLatMis(l_pSatAllGpsData);
                    dLongi = NativeLibGmw3dtsa.ISatAllGpsData_GetLongitMis(l_pSatAllGpsData);
                }
                    updateEditValuesFromCoords(dLatit, dLongi);
                NativeLibGmw3dtsa.ISatAllGpsData_Delete(l_pSatAllGpsData);
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View l_RetView = inflater.inflate(R.layout.lpg_fragment_mercurio_riga8_imp_near, container, false);
        m_EdtLatG = (EditText) l_RetView.findViewById(R.id.fragnear_edtLatGrad);
        m_EdtLatP = (EditText) l_RetView.findViewById(R.id.fragnear_edtLatPrim);
        m_EdtLatS = (EditText) l_RetView.findViewById(R.id.fragnear_edtLatSec);
        m_EdtLongG = (EditText) l_RetView.findViewById(R.id.fragnear_edtLonGrad);
        m_EdtLongP = (EditText) l_RetView.findViewById(R.id.fragnear_edtLonPrim);
        m_EdtLongS = (EditText) l_RetView.findViewById(R.id.fragnear_edtLonSec);
        m_EdtMaxDist = (EditText) l_RetView.findViewById(R.id.fragnear_edtMaxDist);
        m_BtnGpsLastMis = (Button) l_RetView.findViewById(R.id.fragnear_btnGpsMeas);
        m_BtnGpsLastMis.setOnClickListener(OnLastMisClickListener);
        // 1.7e200 marks a missing value
        double dLat = 1.7e200;
        double dLong = 1.7e200;
        double dMaxDist;
        // On a fresh creation both angles stay at the missing-value marker and the radius comes
        // from TAF_RAGGIO, defaulting to 500.0; after a configuration change all three come from
        // the bundle.
        if (savedInstanceState == null) {
            dMaxDist = NativeLibGdk1io.GetDoubleValueFromIni("CATASTO", "TAF_RAGGIO", 500.0);
        } else {
            dLat = savedInstanceState.getDouble(SAVED_BUNDLE_IMPPRGR8_LAT);
            dLong = savedInstanceState.getDouble(SAVED_BUNDLE_IMPPRGR8_LON);
            dMaxDist = savedInstanceState.getDouble(SAVED_BUNDLE_IMPPRGR8_MAXDIST);
        }
        updateEditValuesFromCoords(dLat, dLong);
        m_EdtMaxDist.setText(NativeLibMercurio.formatDouble(dMaxDist, 0, 0));
        return (l_RetView);
    }
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The angles are saved as combined doubles, so a field out of range saves the
        // missing-value marker and the typed digits are not kept.
        savedInstanceState.putDouble(SAVED_BUNDLE_IMPPRGR8_LAT, getLatValueFromEdit());
        savedInstanceState.putDouble(SAVED_BUNDLE_IMPPRGR8_LON, getLonValueFromEdit());
        // Whatever parseDoubleOrDefault returns is saved as the radius, including a missing value.
        double dRadius = NativeLibMercurio.parseDoubleOrDefault(m_EdtMaxDist.getText().toString());
        savedInstanceState.putDouble(SAVED_BUNDLE_IMPPRGR8_MAXDIST, dRadius);
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * Returns false without any toast when no converter is available or ConvCoord_IsConvCoordReady
     * reports it not ready.
     */
    public boolean canAdvance() {
        boolean bRet = false;
        double dLatit = getLatValueFromEdit();
        double dLongi = getLonValueFromEdit();
        long    pLibGps=NativeLibGmw8flce.GetLibGps();
        long    pConvCoord=NativeLibGmw3dtgp.LibGps_GetCurrConvCoord(pLibGps);
        if ((pConvCoord != 0) && NativeLibGmw2cogr.ConvCoord_IsConvCoordReady(pConvCoord)) {
            double[]    dPlan=new double[3];
            // GrafGpsToPlanAtt fills dPlan; element 0 replaces dLatit and element 1 replaces
            // dLongi, and the third slot is never read.
            NativeLibGmw2cogr.ConvCoord_GrafGpsToPlanAtt(pConvCoord,dLatit,dLongi,0.0,0.0,dPlan,false);
            dLongi=dPlan[1];
            dLatit=dPlan[0];
        } else {
            return (bRet);
        }
        double dMaxDist = NativeLibMercurio.parseDoubleOrDefault(m_EdtMaxDist.getText().toString());
        // A failed check on either converted component or on the radius shows the position error
        // toast and keeps the ini unchanged.
        if (NativeLibMercurio.isAboveLimit(dLatit) || NativeLibMercurio.isAboveLimit(dLongi) || NativeLibMercurio.isAboveLimit(dMaxDist)) {
            GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgPosErr, Toast.LENGTH_LONG).show();
        } else {
            // The component from dPlan[0] is stored under TAF_EST and the one from dPlan[1] under
            // TAF_NORD, beside the radius that onCreateView reads back from TAF_RAGGIO.
            NativeLibGdk1io.WriteDoubleValueInIni("CATASTO", "TAF_EST", dLatit);
            NativeLibGdk1io.WriteDoubleValueInIni("CATASTO", "TAF_NORD", dLongi);
            NativeLibGdk1io.WriteDoubleValueInIni("CATASTO", "TAF_RAGGIO", dMaxDist);
            bRet = true;
        }
        return (bRet);
    }
    /**
     * Splits each angle into three values via AngSesgFromRadi, shows the first two with
     * formatDouble(...,0,0) and the third with formatDouble(...,0,3), and blanks all three fields
     * of an angle that fails isWithinLimit.
     */
    private void updateEditValuesFromCoords(double a_dLatit, double a_dLongi) {
        if (NativeLibMercurio.isWithinLimit(a_dLatit)) {
            double[] dArSesgValues = new double[3];
            NativeLibGmw2cogr.AngSesgFromRadi(a_dLatit, dArSesgValues);
            m_EdtLatG.setText(NativeLibMercurio.formatDouble(dArSesgValues[0], 0, 0));
            m_EdtLatP.setText(NativeLibMercurio.formatDouble(dArSesgValues[1], 0, 0));
            m_EdtLatS.setText(NativeLibMercurio.formatDouble(dArSesgValues[2], 0, 3));
        } else {
            m_EdtLatG.setText("");
            m_EdtLatP.setText("");
            m_EdtLatS.setText("");
        }
        if (NativeLibMercurio.isWithinLimit(a_dLongi)) {
            double[] dArSesgValues = new double[3];
            NativeLibGmw2cogr.AngSesgFromRadi(a_dLongi, dArSesgValues);
            m_EdtLongG.setText(NativeLibMercurio.formatDouble(dArSesgValues[0], 0, 0));
            m_EdtLongP.setText(NativeLibMercurio.formatDouble(dArSesgValues[1], 0, 0));
            m_EdtLongS.setText(NativeLibMercurio.formatDouble(dArSesgValues[2], 0, 3));
        } else {
            m_EdtLongG.setText("");
            m_EdtLongP.setText("");
            m_EdtLongS.setText("");
        }
    }
    /**
     * Truncates the first two fields to int and checks them against 0 to 360 and 0 to 60, then the
     * third against 0.0 to 60.0, returning the missing-value marker at the first failure. Example:
     * 45, 30, 15.5 passes and goes to AngRadiFromSesg; 45, 61, 0 stops at the second check; 12.9
     * in the first field counts as 12.
     */
    private double getLatValueFromEdit() {
        double dRet = 1.7e200;
        int nGrad = (int) NativeLibMercurio.parseDoubleOrDefault(m_EdtLatG.getText().toString());
        if (nGrad < 0 || nGrad > 360) return (dRet);
        int nPrim = (int) NativeLibMercurio.parseDoubleOrDefault(m_EdtLatP.getText().toString());
        if (nPrim < 0 || nPrim > 60) return (dRet);
        double dSec = NativeLibMercurio.parseDoubleOrDefault(m_EdtLatS.getText().toString());
        if (dSec < 0.0 || dSec > 60.0) return (dRet);
        dRet = NativeLibGmw2cogr.AngRadiFromSesg(nGrad, nPrim, dSec);
        return (dRet);
    }
    /**
     * Same rule as getLatValueFromEdit applied to the longitude fields, including the 0 to 360
     * range for the first field.
     */
    private double getLonValueFromEdit() {
        double dRet = 1.7e200;
        int nGrad = (int) NativeLibMercurio.parseDoubleOrDefault(m_EdtLongG.getText().toString());
        if (nGrad < 0 || nGrad > 360) return (dRet);
        int nPrim = (int) NativeLibMercurio.parseDoubleOrDefault(m_EdtLongP.getText().toString());
        if (nPrim < 0 || nPrim > 60) return (dRet);
        double dSec = NativeLibMercurio.parseDoubleOrDefault(m_EdtLongS.getText().toString());
        if (dSec < 0.0 || dSec > 60.0) return (dRet);
        dRet = NativeLibGmw2cogr.AngRadiFromSesg(nGrad, nPrim, dSec);
        return (dRet);
    }
}
