/*
 * Shows the height check for a picked point. It displays the measured height, the picked height
 * and their difference. It also shows pass or fail texts for horizontal distance and angle,
 * measured against the dialog's tolerances. An up arrow and a down arrow are coloured by the
 * height offset. refresh reads every value from the dialog's calculation handle, sets the texts
 * and the two ok flags, then calls computeArrowStates to pick arrow colours and blinking.
 * updateArrows only applies that stored state to the images and icons, so it shows whatever the
 * last refresh computed.
 */
package lannebex.mercurio.toppick;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class TopoPickAltimFragment extends TopoPickBaseFragment {
    protected GStaticQuote     measuredQuote;
    protected GStaticQuote     pickedQuote;
    protected GStaticQuote     quoteDifference;

    protected TextView         angleResult;
    protected TextView         distResult;

    protected ImageView        upArrow;
    protected ImageView        downArrow;

    /**
     * Index into one colour group of arrowDrawables: 0 grey, 1 green, 2 yellow, 3 red. The up
     * arrow adds 4 to reach its half of the array.
     */
    int  upIndex   = 0;
    int  downIndex = 0;
    /**
     * When false, each updateArrows call alternates the arrow between its colour and grey instead
     * of holding the colour.
     */
    boolean  upFixed   = true;
    boolean  downFixed = true;
    /**
     * Set to 1 by refresh only when the reading passes isWithinLimit and lies inside tolerance.
     * updateArrows picks the ok or warning icon from these flags.
     */
    int distOk = 0;
    int angleOk = 0;

    // 0-3: down arrows, 4-7: up arrows (grey, green, yellow, red)
    private Drawable[] arrowDrawables = new Drawable[8];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call sets mainDialog from the host activity, and the refresh call at the end of
        // this method reads it.
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.ltp_fragment_mercurio_topopickpagealtim, container, false);

        // Control's init
        measuredQuote   = (GStaticQuote)v.findViewById(R.id.topopickaltim_valmis  );
        pickedQuote     = (GStaticQuote)v.findViewById(R.id.topopickaltim_valpick );
        quoteDifference = (GStaticQuote)v.findViewById(R.id.topopickaltim_valdiff );
        angleResult     = (TextView)    v.findViewById(R.id.topopickaltim_lblangresult);
        distResult      = (TextView)    v.findViewById(R.id.topopickaltim_lbldistresult);
        upArrow         = (ImageView)   v.findViewById(R.id.topopickaltim_imgup  );
        downArrow       = (ImageView)   v.findViewById(R.id.topopickaltim_imgdown);
        // 1.7E200 is the same value refresh writes whenever a reading is out of limit.
        measuredQuote.setValue(1.7E200);
        pickedQuote.setValue(1.7E200);
        quoteDifference.setValue(1.7E200);
        angleResult.setText       (getResources().getString(R.string.GenEmpty));
        distResult.setText        (getResources().getString(R.string.GenEmpty));

        // updateArrows compares the current image against these same instances with ==, so they
        // are loaded once here and reused.
        arrowDrawables[0] = getResources().getDrawable(R.drawable.ltp_dwngrey);
        arrowDrawables[1] = getResources().getDrawable(R.drawable.ltp_dwngreen);
        arrowDrawables[2] = getResources().getDrawable(R.drawable.ltp_dwnyellow);
        arrowDrawables[3] = getResources().getDrawable(R.drawable.ltp_dwnred);
        arrowDrawables[4] = getResources().getDrawable(R.drawable.ltp_upgrey);
        arrowDrawables[5] = getResources().getDrawable(R.drawable.ltp_upgreen);
        arrowDrawables[6] = getResources().getDrawable(R.drawable.ltp_upyellow);
        arrowDrawables[7] = getResources().getDrawable(R.drawable.ltp_upred);

        // Fills the texts and the arrow state before the view is handed back.
        this.refresh();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Without a host dialog there is no calculation handle to read from.
        if (this.mainDialog == null) return;

        long gmwProf = NativeLibGmw8flce.GetUserProf();
        long calcPtPicc = this.mainDialog.calcPtPicc;

        NativeLibGmw2scom.UserProfile_GetTopogMotParamsNuDecMis(gmwProf);

        // Control's refresh
        pickedQuote.setValue      (NativeLibGmw4uclc.CalcPtPicc_GetQuotaPicc     (calcPtPicc));

        double dAngle = NativeLibGmw4uclc.CalcPtPicc_GetAngOrizMis(calcPtPicc);
        double dQuotaMis   = NativeLibGmw4uclc.CalcPtPicc_GetQuotaMis(calcPtPicc);
        double dQuotaPicc  = NativeLibGmw4uclc.CalcPtPicc_GetQuotaPicc(calcPtPicc);
        double dDistOriz   = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizMis(calcPtPicc);
        // The measured height and the difference are shown only when both heights pass
        // isWithinLimit. The difference is shown as an absolute value, so its sign is carried only
        // by the arrows.
        if (NativeLibMercurio.isWithinLimit(dQuotaMis) && NativeLibMercurio.isWithinLimit(dQuotaPicc)) {
        	measuredQuote.setValue    (NativeLibGmw4uclc.CalcPtPicc_GetQuotaMis (calcPtPicc));
             quoteDifference.setValue  (Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetQuotaDif (calcPtPicc)));
        } else {
        	  measuredQuote.setValue    (1.7E200);
              quoteDifference.setValue  (1.7E200);
        }
        // When the horizontal distance fails isWithinLimit, the no-distance text replaces the
        // result and distOk is cleared.
        if (NativeLibMercurio.isWithinLimit(dDistOriz)) {
            double  dOff = NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(calcPtPicc);
            // Builds a signed suffix from the absolute offset. For example, an offset of -0.05
            // gives a space, a minus sign and the formatted 0.05.
            String sDecor  = " " + ((dOff < 0.0) ? "-":"+") + NativeLibGdk0lang.MeasUnitUtils_TSDistToString(Math.abs(dOff));
            // Compares absolute values with <=. An offset equal to the tolerance still counts as
            // ok, and a negative tolerance setting acts like its positive value.
            if (Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetDistOrizDif(calcPtPicc)) <= Math.abs(this.mainDialog.option.tollDist)) {
                distResult.setText        (getResources().getString(R.string.pickaltim_distok).concat(sDecor));
                this.distOk = 1;
            } else {
                distResult.setText        (getResources().getString(R.string.pickaltim_disterr).concat(sDecor));
                this.distOk = 0;
            }
        } else {
            distResult.setText        (getResources().getString(R.string.pickaltim_nodist));
            this.distOk = 0;
        }
        // Follows the same pattern as the distance check, against tollTrasv. The text shows the
        // absolute angular difference with no sign.
        if (NativeLibMercurio.isWithinLimit(dAngle)) {
            if (Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(calcPtPicc)) <= Math.abs(this.mainDialog.option.tollTrasv)) {
                angleResult.setText       (getResources().getString(R.string.pickaltim_angok).concat(" ").concat(NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(calcPtPicc)))));
                this.angleOk = 1;
            } else {
                angleResult.setText       (getResources().getString(R.string.pickaltim_angerr).concat(" ").concat(NativeLibGdk0lang.MeasUnitUtils_TSAngleToString(Math.abs(NativeLibGmw4uclc.CalcPtPicc_GetAngOrizDif(calcPtPicc)))));
                this.angleOk = 0;
            }
        } else {
            angleResult.setText       (getResources().getString(R.string.pickaltim_noang));
            this.angleOk = 0;
        }

        // All three heights turn red when the dialog's angle-difference check fails, whatever the
        // height results above.
        quoteDifference.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        measuredQuote.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);
        pickedQuote.setTextColor(this.mainDialog.isAngDiffTolerance() ? Color.BLACK : Color.RED);

        // Runs after the texts are set. It reads the height difference from the handle again
        // rather than from the views.
        computeArrowStates();
    }

    private void computeArrowStates() {
        // The sign of this difference decides which arrow lights. A value that isAboveLimit
        // accepts leaves both arrows grey and steady.
        double dOff = NativeLibGmw4uclc.CalcPtPicc_GetQuotaDif(this.mainDialog.calcPtPicc);
        int index = 0;

        if( NativeLibMercurio.isAboveLimit( dOff ) ){
            upIndex = 0;   upFixed = true;
            downIndex = 0; downFixed = true;
        } else {
            double dAbsOff = Math.abs(dOff);
            double dTollQuo = Math.abs(this.mainDialog.option.tollQuo);

            // Within tolerance, both arrows are green and steady. The test is strictly less than,
            // so an offset equal to the tolerance falls through to the graded colours.
            if( dAbsOff < dTollQuo ) {
                upIndex = 1;   upFixed = true;
                downIndex = 1; downFixed = true;
            } else {
                // Colour grows with the offset relative to the tolerance
                if( dAbsOff < (dTollQuo*10.0))  index = 1;
                else if( dAbsOff < (dTollQuo * 20.0 )) index = 2;
                else if ( dAbsOff >= (dTollQuo*20.0)) index = 3;

                // Worked example with a height tolerance of 0.01. An offset of 0.05 is under 0.1,
                // giving index 1, so the up arrow blinks green. An offset of -0.15 is under 0.2,
                // giving index 2, so the down arrow blinks yellow. An offset of 0.3 gives red. A
                // zero tolerance sends every offset to index 3.
                if( dOff > 0.0){
                    downIndex = 0;  downFixed = true;
                    upIndex = index;  upFixed = false;
                }  else {
                    upIndex = 0;  upFixed = true;
                    downIndex = index;  downFixed = false;
                }
            }
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
    }

    @Override
    public void onUnitsChanged() {
        super.onUnitsChanged();
    }

    @Override
    public void updateArrows() {
        // A fixed arrow is simply set to its chosen colour.
        if (upFixed) {
            upArrow.setImageDrawable(arrowDrawables[upIndex + 4]);
        } else {
            // For a blinking arrow, each call swaps between the coloured drawable and grey, so
            // repeated calls make it flash. The identity test holds because every drawable set
            // here comes from arrowDrawables.
            if (upArrow.getDrawable() == arrowDrawables[upIndex + 4]) {
                upArrow.setImageDrawable(arrowDrawables[4]);
            } else {
                upArrow.setImageDrawable(arrowDrawables[upIndex + 4]);
            }
        }

        if (downFixed) {
            downArrow.setImageDrawable(arrowDrawables[downIndex]);
        } else {
            if (downArrow.getDrawable() == arrowDrawables[downIndex]) {
                downArrow.setImageDrawable(arrowDrawables[0]);
            } else {
                downArrow.setImageDrawable(arrowDrawables[downIndex]);
            }
        }

        // The icons follow the flags from the last refresh, not a fresh read of the handle.
        Drawable angleResultIcon = (angleOk == 1) ? getResources().getDrawable(R.drawable.lcad_menuok) : getResources().getDrawable(R.drawable.lcad_menuan);
        Drawable distResultIcon = (distOk == 1) ? getResources().getDrawable(R.drawable.lcad_menuok) : getResources().getDrawable(R.drawable.lcad_menuan);
        angleResult.setCompoundDrawablesWithIntrinsicBounds(angleResultIcon, null, null, null);
        distResult.setCompoundDrawablesWithIntrinsicBounds(distResultIcon, null, null, null);
    }

}
