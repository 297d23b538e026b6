/*
 * Shows distances, elevations and slope for the pick on a polyline. The values are read from
 * native calculations through mainDialog.pickPointHandle, mainDialog.calcPtPicc and the current
 * selection entity. refresh gathers every candidate value on each run and lets the four spinner
 * positions choose which ones reach the labels. The slope-ratio button is shown only for one
 * elevation choice. The button opens JDlgRappPend, and on RESULT_OK the button caption is rebuilt
 * from the pick options.
 */
package lannebex.mercurio.toppick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticMultiType;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.libcommonbase.JDlgRappPend;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.Locale;

/**
 * Shows distances, elevations and slope for a polyline pick. Each spinner picks which computed
 * value its label shows, and every change reruns refresh.
 */
public class PolylinePickFragment extends TopoPickBaseFragment
{

    //------------------------------------------------------------------
    //    Members
    //------------------------------------------------------------------

    private TextView distIniText;
    private TextView distFinText;
    private GStaticDist pointDistView;
    private GStaticQuote quoteView;
    private GStaticQuote diffQuoteView;
    private GStaticMultiType slopeView;
    private Spinner distSpinner;
    private Spinner distPtSpinner;
    private Spinner quotaSpinner;
    private Spinner pendSpinner;
    private Button rappButton;
    /**
     * The same value 0 is used to start JDlgRappPend and to recognise its result in
     * onActivityResult, so both places must change together.
     */
    private int requestCode = 0;

    /**
     * Selecting either distance spinner only reruns refresh, which reads the new position itself.
     * No position is stored here.
     */
    AdapterView.OnItemSelectedListener distListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            refresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    AdapterView.OnItemSelectedListener distPtListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            refresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    AdapterView.OnItemSelectedListener quotaListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            // Position 4 is the case that shows fDiffDaPend1, the elevation difference computed
            // with the slope ratio. The button that edits that ratio is therefore visible only
            // then. INVISIBLE keeps its layout space.
            rappButton.setVisibility((position == 4) ? View.VISIBLE : View.INVISIBLE);
            refresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    AdapterView.OnItemSelectedListener pendListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
            refresh();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentView) {
        }
    };

    ThrottledClickListener rappClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {

            // The dialog receives the polyline pick-options handle and iTypePend 0. Its result is
            // handled in onActivityResult, which refreshes the button caption.
            Intent intent = new Intent(mainDialog, JDlgRappPend.class);
            intent.putExtra("pOpzPolyLine", NativeLibGmw4uclc.CalcLinePiccBase_GetOpzPicchLine(PolylinePickFragment.this.mainDialog.pickPointHandle));
            intent.putExtra("iTypePend",0);
            startActivityForResult(intent, requestCode);
        }
    };

    //------------------------------------------------------------------
    //    Constructor
    //------------------------------------------------------------------

    public PolylinePickFragment() {
        super();
    }

    //------------------------------------------------------------------
    //    LifeCycle Methods
    //------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the HMI
        super.onCreateView(inflater, container, savedInstanceState);
        // As in the base class, super.onCreateView runs, but only this inflated layout is
        // returned.
        View controls = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagepolyline, container, false);

        // Get controls
        this.distIniText = (TextView) (controls.findViewById(R.id.pickpolyline_txtDistIni));
        this.distFinText = (TextView) (controls.findViewById(R.id.pickpolyline_txtDistFin));
        this.pointDistView = (GStaticDist) (controls.findViewById(R.id.pickpolyline_txtDistPt));
        this.quoteView = (GStaticQuote) (controls.findViewById(R.id.pickpolyline_txtQuote));
        this.diffQuoteView = (GStaticQuote) (controls.findViewById(R.id.pickpolyline_txtDiffQuote));
        this.slopeView = (GStaticMultiType) (controls.findViewById(R.id.pickpolyline_txtSlope));
        this.distSpinner = (Spinner) (controls.findViewById(R.id.pickpolyline_spnDist));
        this.distPtSpinner = (Spinner) (controls.findViewById(R.id.pickpolyline_spnDistPt));
        this.quotaSpinner = (Spinner) (controls.findViewById(R.id.pickpolyline_spnQuota));
        this.pendSpinner = (Spinner) (controls.findViewById(R.id.pickpolyline_spnPend));
        this.rappButton = (Button) (controls.findViewById(R.id.pickpolyline_btnRapp));

        // Initialize spinners
        this.distSpinner.setSelection(0);
        // Positions are set to 0 before the listeners are attached, so these calls do not reach
        // refresh directly.
        this.distPtSpinner.setSelection(0);
        this.quotaSpinner.setSelection(0);
        this.pendSpinner.setSelection(0);

        // Register listeners on spinners
        this.distSpinner.setOnItemSelectedListener(distListener);
        this.distPtSpinner.setOnItemSelectedListener(distPtListener);
        this.quotaSpinner.setOnItemSelectedListener(quotaListener);
        // updatePendText and refresh both use mainDialog without the null check that refresh has,
        // so mainDialog must already be set when the view is created.
        this.pendSpinner.setOnItemSelectedListener(pendListener);

        // Register click listener on slope rapp Button
        this.rappButton.setOnClickListener(rappClickListener);

        // Update pend button text
        this.updatePendText();

        // Refresh Data
        this.refresh();

        return controls;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh returns at once while this.paused is set, so the values are read again on
        // resume.
        this.refresh();
    }

    //------------------------------------------------------------------
    //    Public Methods
    //------------------------------------------------------------------

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void refresh() {

        // While paused, nothing is read and super.refresh is not called either. onResume makes up
        // for it.
        if (this.paused) return;

        if (this.mainDialog == null ) return;

        // The same handle is passed to both the polyline and the line-pick native getters.
        long lHPolLine = this.mainDialog.pickPointHandle;

        double fDistL0 = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyIni( lHPolLine );
        double fDistL1 = NativeLibGmw4uclc.CalcPolylinePiccBase_GetDistToPolyFin( lHPolLine );
        double fDistL2 = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtIni( lHPolLine );
        double fDistL3 = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtFin( lHPolLine );
        double fDistL4 = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtLine( lHPolLine );
        double fDistL5 = NativeLibGmw4uclc.CalcLinePiccBase_GetDistToPtPick( lHPolLine );
        double fDiffQuota = NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuota( lHPolLine );
        double fDeltaQuotaFix = NativeLibGmw4uclc.CalcLinePiccBase_GetDeltaQuotaFix( lHPolLine );
        double fPendFixZsuO = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixZsuO( lHPolLine );
        double fPendFixOsuZ = NativeLibGmw4uclc.CalcLinePiccBase_GetPendFixOsuZ( lHPolLine );
        double fDiffDaPend1 =  NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend( lHPolLine, true );
        // The true and false variants feed elevation cases 4 and 5 respectively.
        double fDiffDaPend2 =  NativeLibGmw4uclc.CalcLinePiccBase_GetDiffQuotaDaPend( lHPolLine, false );

        double fZPunMis = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis( this.mainDialog.calcPtPicc );
        int iIdxPunMis = this.mainDialog.currentEgn;
        // A handle of 0 means there is no selected entity at index currentEgn. Its elevation and
        // the difference built from it then fall back to 1.7E200.
        long pEgnSelAtMis = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt( this.mainDialog.getSelectionHandle(), iIdxPunMis );

        // 1.7E200 is the null value
        double fZPunSel = ( pEgnSelAtMis==0 ) ? 1.7E200 : NativeLibGmw2dtgn.Egn_GetCoordZ( pEgnSelAtMis );
        // Example: a selected Z of 102.5 and a measured Z of 100.0 give 2.5. When isAboveLimit is
        // true for the selected Z, the null value is passed on instead of a subtraction.
        double fDiffQuotaSel = ( NativeLibMercurio.isAboveLimit(fZPunSel) ) ? 1.7E200 : fZPunSel -fZPunMis;


        int iWhichDistPt_bval;
        int iWhichDist_bval;
        int iWhichQuota_bval;
        int iWhichPend_bval;
        // Positions map onto the switch cases below. Any position without a case leaves its label
        // showing the previous value.
        iWhichDist_bval = this.distSpinner.getSelectedItemPosition();
        iWhichDistPt_bval = this.distPtSpinner.getSelectedItemPosition();
        iWhichQuota_bval = this.quotaSpinner.getSelectedItemPosition();
        iWhichPend_bval = this.pendSpinner.getSelectedItemPosition();


        int iCol = NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue;
        int iDigit0;
        int iDigit1;
        // The digit argument is 2 when the point distance is above 99.9 and 3 otherwise. For
        // example, 150.0 gives 2 and 42.0 gives 3. It is chosen from fDistL2 and fDistL3 even when
        // spinner position 0 shows the polyline distances.
        if (fDistL2 > 99.9) iDigit0 = 2; else iDigit0 = 3;
        if (fDistL3 > 99.9) iDigit1 = 2; else iDigit1 = 3;


        // Both distance texts are formatted with the same distance type and medium size. Only the
        // value and digit count differ between the start and end labels.
        int iType = NativeLibGdk0lang.enumDistType.eDtDist.m_iValue;
        switch (iWhichDist_bval) {
            case 0:
                this.distIniText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(fDistL0, iType, iCol, iDigit0, true, 6));
                this.distFinText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(fDistL1, iType, iCol, iDigit1, true, 6));
                break;
            case 1:
                this.distIniText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(fDistL2, iType, iCol, iDigit0, true, 6));
                this.distFinText.setText(NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(fDistL3, iType, iCol, iDigit1, true, 6));
                break;
        }

        switch (iWhichDistPt_bval ) {
            case 0:
                this.pointDistView.setValue(fDistL4);
                break;
            case 1:
                this.pointDistView.setValue(fDistL5);
                break;
        }

        // Elevation choices by position: measured Z, selected Z, fixed delta, selected minus
        // measured, and the two slope-based differences.
        switch (iWhichQuota_bval) {
            case 0:
                this.quoteView.setValue(fZPunMis);
                break;
            case 1:
                this.quoteView.setValue(fZPunSel);
                break;
            case 2:
                this.quoteView.setValue(fDeltaQuotaFix);
                break;
            case 3:
                this.quoteView.setValue(fDiffQuotaSel);
                break;
            case 4:
                this.quoteView.setValue(fDiffDaPend1);
                break;
            case 5:
                this.quoteView.setValue(fDiffDaPend2);
                break;
        }

        this.diffQuoteView.setValue(fDiffQuota);

        // The static type is set before the value, so each slope value is formatted in its own
        // kind. Position 0 shows a plain double and position 1 a rotation angle.
        switch (iWhichPend_bval) {
            case 0:
                this.slopeView.setStaticType( NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble);
                this.slopeView.setValue(fPendFixZsuO);
                break;
            case 1:
                this.slopeView.setStaticType( NativeLibGdk0lang.enumMeasUnitValue.eMuvRotAngle);
                this.slopeView.setValue(fPendFixOsuZ);
                break;
        }

        // Be sure to refresh the base class
        super.refresh();
    }

    public void updatePendText() {
        long lHOpz;
        // The caption is built from the pick options reached through pickPointHandle. The first
        // value comes from the numerator getter despite its local name, so the caption reads
        // numerator/denominator.
        lHOpz = NativeLibGmw4uclc.CalcEntityPicc_GetOpzPicchEntity( this.mainDialog.pickPointHandle );
        double fDenominYY =  NativeLibGmw4uclc.OpzEntityPick_GetNumerPendSterro( lHOpz );
        double fDenominXX =  NativeLibGmw4uclc.OpzEntityPick_GetDenominPendSterro( lHOpz );
        // Locale.US fixes the decimal point as '.', whatever the device locale. For example, 1 and
        // 3 give "1.0/3.0".
        String zzz = String.format(Locale.US,"%.1f/%.1f",fDenominYY,fDenominXX);
        this.rappButton.setText(zzz);
    }

    // When I return from activity I should update that one button text
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == this.requestCode) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful return updates the caption. A cancelled dialog leaves the old
                // text.
                this.updatePendText();
            }
        } else {
            // Any result that is not for this fragment's request code is handed to the base class
            // unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
