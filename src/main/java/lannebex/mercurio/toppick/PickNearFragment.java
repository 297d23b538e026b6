/*
 * Guides the user toward the currently selected point with coloured arrows, distance texts and
 * either a close-range view or a radar of all selected points. refresh computes plan and height
 * offsets between the measured position and the selected entry, rotates them by the compass
 * azimuth when the compass is on, and picks a colour zone from the tolerance. A distance below
 * nearDist shows pickNearView; otherwise the radar and its range bar show. Sensor callbacks,
 * registered between onResume and onPause, only store azimuth and prism offsets; the next refresh
 * uses them. The radar range is chosen from distSteps and saved to the ini file.
 */
package lannebex.mercurio.toppick;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.OrientationTracker;
import lannebex.mercurio.basesupport.ar.ArController2;
import lannebex.mercurio.basesupport.ar.JViewRadar;
import lannebex.mercurio.libcommonbase.GeoMath;
import lannebex.mercurio.libcommonbase.JViewPickNear;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class PickNearFragment extends TopoPickBaseFragment implements BubbleSensorListener {
    /**
     * TextViews used as buttons: each shows a distance as text and a direction or zone arrow as
     * its top drawable.
     */
    private TextView upDownButton, leftRightButton, distOrButton, distVrButton;
    private JViewPickNear pickNearView;
    private JViewRadar radarView;
    private Switch orientationSwitch;
    /**
     * Red, yellow and green sets match zones 0, 1 and 2 computed in refresh.
     */
    private Drawable arrowRedDown, arrowYellowDown, arrowGreenDown;
    private Drawable arrowRedUp, arrowYellowUp, arrowGreenUp;
    private Drawable arrowRedRight, arrowYellowRight, arrowGreenRight;
    private Drawable arrowRedLeft, arrowYellowLeft, arrowGreenLeft;
    private Drawable arrowRedDiag, arrowYellowDiag, arrowGreenDiag;
    private Drawable quotaIcon;
    private OrientationTracker orientationTracker = null;

    /**
     * Last value from onCompassChanged, used as radians by Math.cos and Math.sin in refresh; it
     * stays 0 until the first compass event.
     */
    private double azimuth = 0.0;

    private boolean compassOn = true;

    /**
     * Both offsets hold 1.7E200 until the first onBubbleChanged, and refresh passes them to
     * pickNearView as they stand.
     */
    private double offsetY = 1.7E200;
    private double offsetX = 1.7E200;
    private double nearDist;          // distanza max per usare view vicina invece di view AR

    private SeekBar maxDistBar;
    private TextView maxDistText;
    /**
     * Eight radar ranges indexed by the seek bar position, so position 3 gives 24; the index, not
     * the range, is saved to the ini file.
     */
    private static final int[] distSteps = {9, 12, 15, 24, 30, 45, 60, 90};

    public PickNearFragment() {
        // Read once per instance from section "AR", defaulting to 2.0 when the key is absent.
        nearDist = NativeLibGdk1io.GetDoubleValueFromIni("AR", "NearDist", 2.0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagenear, container, false);

        upDownButton = (TextView) view.findViewById(R.id.gpspicknear_btnUpDown);
        leftRightButton = (TextView) view.findViewById(R.id.gpspicknear_btnLeftRight);
        distOrButton = (TextView) view.findViewById(R.id.gpspicknear_btnDistOr);
        distVrButton = (TextView) view.findViewById(R.id.gpspicknear_btnDistVr);
        pickNearView = (JViewPickNear) view.findViewById(R.id.gpspicknear_viewNear);
        radarView = (JViewRadar) view.findViewById(R.id.gpspicknear_viewRadar);
        orientationSwitch = (Switch) view.findViewById(R.id.gpspicknear_swtOri);
        maxDistBar = (SeekBar) view.findViewById(R.id.gpsar_barMaxDist);
        maxDistText = (TextView) view.findViewById(R.id.gpsar_txtMaxDist);

        // Listeners are attached before the switch and bar are set below, so those changes reach
        // compassListener and maxDistListener too.
        orientationSwitch.setOnCheckedChangeListener(compassListener);
        maxDistBar.setOnSeekBarChangeListener(maxDistListener);

        compassOn = orientationSwitch.isChecked();
        orientationSwitch.setTextOn(getResources().getString(R.string.pickgpsnear_oriCompass));
        orientationSwitch.setTextOff(getResources().getString(R.string.picktoponear_circle));

        arrowRedLeft = getResources().getDrawable(R.drawable.lgp_pickredleft);
        arrowYellowLeft = getResources().getDrawable(R.drawable.lgp_pickyellowleft);
        arrowGreenLeft = getResources().getDrawable(R.drawable.lgp_pickgreenleft);
        arrowRedRight = getResources().getDrawable(R.drawable.lgp_pickredright);
        arrowYellowRight = getResources().getDrawable(R.drawable.lgp_pickyellowright);
        arrowGreenRight = getResources().getDrawable(R.drawable.lgp_pickgreenright);
        arrowRedUp = getResources().getDrawable(R.drawable.lgp_pickredup);
        arrowYellowUp = getResources().getDrawable(R.drawable.lgp_pickyellowup);
        arrowGreenUp = getResources().getDrawable(R.drawable.lgp_pickgreenup);
        arrowRedDown = getResources().getDrawable(R.drawable.lgp_pickreddown);
        arrowYellowDown = getResources().getDrawable(R.drawable.lgp_pickyellowdown);
        arrowGreenDown = getResources().getDrawable(R.drawable.lgp_pickgreendown);
        arrowRedDiag = getResources().getDrawable(R.drawable.lgp_pickreddiag);
        arrowYellowDiag = getResources().getDrawable(R.drawable.lgp_pickyellowdiag);
        arrowGreenDiag = getResources().getDrawable(R.drawable.lgp_pickgreendiag);
        quotaIcon = getResources().getDrawable(R.drawable.lgp_pickquota);

        BaseApplication app = (BaseApplication) getActivity().getApplication();
        orientationTracker = app.getOrientationTracker();

        // Without a ready gyro the switch is forced off and disabled, so compassOn stays false and
        // refresh never rotates the offsets.
        if (!app.isGyroReady()) {
            compassOn = false;
            orientationSwitch.setChecked(false);
            orientationSwitch.setEnabled(false);
            pickNearView.setCompass(false);
        }

        radarView.setOnTouchListener(radarTouchListener);
        // A stored index outside 0 to 7 falls back to 0; setting progress from code reports
        // fromUser false, so updateMaxDist does not write the value back.
        int iDist = NativeLibGdk1io.GetIntValueFromIni("OPZ-PICCHET", "PICK_MAXDIST", 0);
        if (iDist < 0 || iDist >= distSteps.length)
            iDist = 0;
        maxDistBar.setMax(distSteps.length - 1);
        maxDistBar.setProgress(iDist);

        radarView.setViewAngle(50);

        refresh();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with removal in onPause, so sensor callbacks arrive only while
        // the fragment is resumed.
        if (orientationTracker != null) {
            orientationTracker.addOrientationListener(this, true);
            orientationTracker.addBubbleListener(this, true);
        }
    }

    @Override
    public void onPause() {
        // Listeners are removed before super.onPause.
        if (orientationTracker != null) {
            orientationTracker.removeOrientationListener(this);
            orientationTracker.removeBubbleListener(this);
        }
        super.onPause();
    }

    CompoundButton.OnCheckedChangeListener compassListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the flag and pickNearView change here; arrows and radar follow the new
            // orientation on the next refresh.
            compassOn = isChecked;
            pickNearView.setCompass(compassOn);
        }
    };

    SeekBar.OnSeekBarChangeListener maxDistListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser doubles as the save flag, so only a drag by the user writes the choice to
            // the ini file.
            updateMaxDist(fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    View.OnTouchListener radarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Touches pass through while the radar is hidden.
            if (radarView.getVisibility() != View.VISIBLE)
                return false;

            // A press is consumed even when it hits no marker; a hit makes that index the current
            // entry through setCurrentEgn, and refreshRadar adds its points in selection order.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();
                int nearPt = radarView.findMarkerAt(x, y);
                if (nearPt != -1)
                    mainDialog.setCurrentEgn(nearPt);
                return true;
            }
            return false;
        }
    };

    /**
     * Each early return leaves arrows and texts as they were and skips super.refresh.
     */
    @Override
    public void refresh() {
        if (paused)
            return;

        if (mainDialog == null)
            return;

        long hPSel = mainDialog.getSelectionHandle();

        // Each guard leaves the page untouched: no selection handle, currentEgn outside 0 to count
        // - 1, or a zero entry handle.
        if (hPSel == 0)
            return;
        if (!(mainDialog.currentEgn >= 0 && mainDialog.currentEgn < NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(hPSel)))
            return;

        long hEgnSel = NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(hPSel, mainDialog.currentEgn);
        if (hEgnSel == 0)
            return;

        long hPicchStazCurr = mainDialog.calcPtPicc;
        double xCurr = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(hPicchStazCurr);
        double yCurr = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(hPicchStazCurr);
        double zCurr = NativeLibGmw4uclc.CalcPtPicc_GetZPunMis(hPicchStazCurr);
        double xSel = NativeLibGmw2dtgn.Egn_GetCoordX(hEgnSel);
        double ySel = NativeLibGmw2dtgn.Egn_GetCoordY(hEgnSel);
        double zSel = NativeLibGmw2dtgn.Egn_GetCoordZ(hEgnSel);

        // Offsets run from the measured position to the target, so a positive diffX means the
        // target lies further along X; any coordinate reported by isAboveLimit turns the offset,
        // and then dist, into 1.7E200.
        double diffY, diffX;
        if ((NativeLibMercurio.isAboveLimit(ySel)) || (NativeLibMercurio.isAboveLimit(yCurr)))
            diffY = 1.7E200;
        else
            diffY = ySel - yCurr;
        if (NativeLibMercurio.isAboveLimit(xSel) || (NativeLibMercurio.isAboveLimit(xCurr)))
            diffX = 1.7E200;
        else
            diffX = xSel - xCurr;
        double dist;
        if (NativeLibMercurio.isAboveLimit(diffY) || (NativeLibMercurio.isAboveLimit(diffX)))
            dist = 1.7E200;
        else
            dist = Math.hypot(diffY, diffX);

        double absDist = Math.abs(dist);
        int zona;
        double errAng;

        // Zones against the tolerance tollDist: with 0.02, a dist of 0.015 gives zone 2 (green),
        // 0.15 gives zone 1 (yellow) and 0.5 gives zone 0 (red); a dist of 1.7E200 always lands in
        // zone 0.
        errAng = mainDialog.option.tollDist;
        double absAng = Math.abs(errAng);
        if (absDist < absAng)
            zona = 2;
        else
        if (absDist < 10 * absAng)
            zona = 1;
        else
            zona = 0;

        // With the compass on, the offsets are rotated by azimuth; with it off, cos 1 and sin 0
        // leave them unchanged. At an azimuth of pi/2, diffYd equals diffX and diffXd equals
        // -diffY.
        double o = compassOn ? Math.cos(azimuth) : 1.0;
        double s = compassOn ? Math.sin(azimuth) : 0.0;
        double diffYd = diffY * o + diffX * s;
        double diffXd = diffX * o - diffY * s;

        Drawable arrowX, arrowY, arrowDist;
        switch (zona) {
            case 0:
                // Zero counts as right or up, since the test is >= 0.
                arrowX = (diffXd >= 0) ? arrowRedRight : arrowRedLeft;
                arrowY = (diffYd >= 0) ? arrowRedUp : arrowRedDown;
                arrowDist = arrowRedDiag;
                break;
            case 1:
                arrowX = (diffXd >= 0) ? arrowYellowRight : arrowYellowLeft;
                arrowY = (diffYd >= 0) ? arrowYellowUp : arrowYellowDown;
                arrowDist = arrowYellowDiag;
                break;
            case 2:
                arrowX = (diffXd >= 0) ? arrowGreenRight : arrowGreenLeft;
                arrowY = (diffYd >= 0) ? arrowGreenUp : arrowGreenDown;
                arrowDist = arrowGreenDiag;
                break;
            default:
                arrowX = null;
                arrowY = null;
                arrowDist = null;
        }
        upDownButton.setCompoundDrawablesWithIntrinsicBounds(null, arrowY, null, null);
        leftRightButton.setCompoundDrawablesWithIntrinsicBounds(null, arrowX, null, null);
        distOrButton.setCompoundDrawablesWithIntrinsicBounds(null, arrowDist, null, null);
        distVrButton.setCompoundDrawablesWithIntrinsicBounds(null, quotaIcon, null, null);

        String distText;
        // Up/down and left/right texts show magnitudes only, because the arrow gives the sign; the
        // plan distance and the height difference below keep their values as computed, in at most
        // 5 characters with 3 decimals.
        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(Math.abs(diffYd), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 5);
        upDownButton.setText(distText);
        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(Math.abs(diffXd), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 5);
        leftRightButton.setText(distText);
        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dist, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 5);
        distOrButton.setText(distText);

        double diffQuota;
        // Height difference is target minus measured, e.g. 12.40 - 12.15 = 0.25 shows the target
        // is higher.
        if ((!NativeLibMercurio.isAboveLimit(zSel)) && (!NativeLibMercurio.isAboveLimit(zCurr)))
            diffQuota = zSel - zCurr;
        else
            diffQuota = 1.7E200;

        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(diffQuota, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, 5);
        distVrButton.setText(distText);

        // The near view takes the unrotated diffX and diffY; its own compass state comes from
        // setCompass and setAzimuth.
        pickNearView.updatePosition(dist, diffX, diffY, zona, errAng, offsetX, offsetY);

        // Visibility changes only on a transition, when the view about to be shown is still GONE;
        // otherwise each pass just updates the visible view.
        if (dist < nearDist) {
            if (pickNearView.getVisibility() == View.GONE) {
                pickNearView.setVisibility(View.VISIBLE);
                radarView.setVisibility(View.GONE);
                maxDistBar.setVisibility(View.GONE);
                maxDistText.setVisibility(View.GONE);
            }
            pickNearView.updatePosition(dist, diffX, diffY, zona, errAng, offsetX, offsetY);
        } else {
            if (radarView.getVisibility() == View.GONE) {
                radarView.setVisibility(View.VISIBLE);
                maxDistBar.setVisibility(View.VISIBLE);
                maxDistText.setVisibility(View.VISIBLE);
                pickNearView.setVisibility(View.GONE);
            }
            refreshRadar();
        }

        super.refresh();
    }

    /**
     * Rebuilds the radar from scratch each time: clear, add every entry of the selection with the
     * current one flagged, then invalidate so it redraws.
     */
    private void refreshRadar() {
        long hPicchStazCurr = mainDialog.calcPtPicc;
        double xCurr = NativeLibGmw4uclc.CalcPtPicc_GetXPunMis(hPicchStazCurr);
        double yCurr = NativeLibGmw4uclc.CalcPtPicc_GetYPunMis(hPicchStazCurr);

        radarView.clear();
        long hPSel = mainDialog.getSelectionHandle();
        int n = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(hPSel);
        for (int i = 0; i < n; i++) {
            drawPickPoint(NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(hPSel, i), xCurr, yCurr, (i == mainDialog.currentEgn));
        }
        radarView.invalidate();
    }

    private void drawPickPoint(long egn, double xCurr, double yCurr, boolean selected) {
        double xSel = NativeLibGmw2dtgn.Egn_GetCoordX(egn);
        double ySel = NativeLibGmw2dtgn.Egn_GetCoordY(egn);
        // These offsets run from the target to the measured position, the opposite sign to
        // refresh, and are then rotated using the same compassOn and azimuth.
        double diffX = xCurr - xSel;
        double diffY = yCurr - ySel;
        GeoMath.Point2D pt = GeoMath.rotateVector(diffX, diffY, compassOn, azimuth);
        radarView.addPoint(pt.x, pt.y, selected);
    }

    /**
     * Progress maps to a range through distSteps; an index outside the table shows 0 and leaves
     * the radar range unchanged. The index is saved only when saveToIni is true.
     */
    private void updateMaxDist(boolean saveToIni) {
        int iDist = maxDistBar.getProgress();
        int dist;
        if (iDist >= 0 && iDist < distSteps.length) {
            dist = distSteps[iDist];
            radarView.setMaxDist(dist);
        } else
            dist = 0;
        String s = ArController2.formatDistance(dist);
        maxDistText.setText(s);
        if (saveToIni)
            NativeLibGdk1io.WriteIntValueInIni("OPZ-PICCHET", "PICK_MAXDIST", iDist);
    }

    @Override
    public void onOrientationChanged(float[] accel, float[] gyro) {
    }

    @Override
    public void onBubbleChanged(double prismHorizAngle, double prismVertAngle) {
        // Angles arrive in degrees and are converted to radians; each offset is the prism height
        // times the sine of its tilt, so a height of 2.0 tilted 30 degrees gives 1.0.
        double prismH = NativeLibGmw6cmsa.PrismArchive_GetCurrAstaAndOfsPrismH();
        offsetX = prismH * Math.sin(prismHorizAngle * Math.PI / 180.0);
        offsetY = prismH * Math.sin(prismVertAngle * Math.PI / 180.0);
        pickNearView.setOffsets(offsetX, offsetY);
    }

    @Override
    public void onCompassChanged(double azimuth) {
        // Stored for the next refresh and radar redraw; the near view receives it at once only
        // while it is visible.
        this.azimuth = azimuth;
        if (pickNearView.getVisibility() == View.VISIBLE)
            pickNearView.setAzimuth(azimuth);
    }

}
