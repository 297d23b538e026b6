/*
 * Drives the near-stakeout page, which guides the user to the point to stake. On each update it
 * reads the offsets along and across the reference from the native acquisition. When compass mode
 * is on, it rotates them by the latest azimuth and shows them as coloured arrows with distances.
 * Within the configured near distance it shows the close-up view; otherwise it shows a radar of
 * all selected points, with a seek bar choosing the radar range. The compass listener, seek bar
 * and radar taps update the shared azimuth, range and point index. Orientation listeners are
 * registered in onResume and removed in onPause.
 */
package lannebex.mercurio.gpspick;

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
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw4uclc;
import lannebex.mercurio.wrapper.NativeLibGmw5ucsa;

public class PickNearFragment extends JGpsPickPageBase
        implements BubbleSensorListener {

    /**
     * Radar range choices, indexed by seek bar progress 0..7 and stored as that index under
     * OPZ-PICCHET/PICK_MAXDIST.
     */
    final static private int[] MAX_DIST_STEPS = {9, 12, 15, 24, 30, 45, 60, 90};

    private TextView upDownText;
    private TextView leftRightText;
    private TextView distOrText;
    private TextView distVrText;

    private JViewPickNear nearView;
    private JViewRadar radarView;
    private Switch orientationSwitch;
    private SeekBar maxDistSeekBar;
    private TextView maxDistText;

    private Drawable redLeftDrawable, yellowLeftDrawable, greenLeftDrawable;
    private Drawable redRightDrawable, yellowRightDrawable, greenRightDrawable;
    private Drawable redUpDrawable, yellowUpDrawable, greenUpDrawable;
    private Drawable redDownDrawable, yellowDownDrawable, greenDownDrawable;
    private Drawable redDiagDrawable, yellowDiagDrawable, greenDiagDrawable, quotaDrawable;

    /**
     * Set in onCreateView; onResume and onPause check for null before registering or removing
     * listeners.
     */
    private OrientationTracker orientationTracker = null;

    /**
     * The new switch state is stored in compassMode, which updateDlgData and drawRadarPoint read
     * on their next run to decide whether to rotate by azimuth.
     */
    CompoundButton.OnCheckedChangeListener orientationListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    compassMode = checked;
                    nearView.setCompass(compassMode);
                }
            };

    SeekBar.OnSeekBarChangeListener maxDistListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is false for the setProgress call in onCreateView, so the stored range is
            // applied without being written back to the ini file.
            applyMaxDist(fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // do nothing
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // do nothing
        }
    };

    View.OnTouchListener radarTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Taps are ignored while the close-up view is shown instead of the radar.
            if (radarView.getVisibility() != View.VISIBLE) return false;

            int action = event.getAction();
            // Only the press is handled. Consuming it even when no marker is hit keeps the rest of
            // the gesture on this listener.
            if (action == MotionEvent.ACTION_DOWN) {
                float x = event.getX();
                float y = event.getY();

                int nIdx = radarView.findMarkerAt(x, y);
                // -1 means no marker under the tap; otherwise that index becomes the main dialog's
                // current point.
                if (nIdx != -1) {
                    m_MainDlg.setPointIndex(nIdx);
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Latest compass value, passed straight to Math.cos and Math.sin, so it is used as radians.
     */
    private double azimuth = 0;
    private boolean compassMode = true;
    /**
     * Read once, when the fragment is created. It is the distance below which the close-up view
     * replaces the radar, 2.0 if the ini has no value.
     */
    private double nearDistance = NativeLibGdk1io.GetDoubleValueFromIni("AR", "NearDist", 2.0);

    // *********************************************************************************************
    // Common Public Methods
    // *********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        super.onCreateView(inflater, container, state);

        View root = inflater.inflate(R.layout.lgp_fragment_mercurio_pickpagenear, container, false);

        // inizializzo le viste
        upDownText = (TextView) root.findViewById(R.id.gpspicknear_btnUpDown);
        leftRightText = (TextView) root.findViewById(R.id.gpspicknear_btnLeftRight);
        distOrText = (TextView) root.findViewById(R.id.gpspicknear_btnDistOr);
        distVrText = (TextView) root.findViewById(R.id.gpspicknear_btnDistVr);

        nearView = (JViewPickNear) root.findViewById(R.id.gpspicknear_viewNear);
        radarView = (JViewRadar)root.findViewById(R.id.gpspicknear_viewRadar);
        orientationSwitch = (Switch) root.findViewById(R.id.gpspicknear_swtOri);
        maxDistSeekBar = (SeekBar)root.findViewById(R.id.gpsar_barMaxDist);
        maxDistText = (TextView)root.findViewById(R.id.gpsar_txtMaxDist);

        // Listeners are attached before the seek bar range and progress are set below, so the
        // stored progress is handled by applyMaxDist.
        orientationSwitch.setOnCheckedChangeListener(orientationListener);
        maxDistSeekBar.setOnSeekBarChangeListener(maxDistListener);

        // setup label da visualizzare nel pulsante on /off
        compassMode = orientationSwitch.isChecked();
        orientationSwitch.setTextOn(getResources().getString(R.string.pickgpsnear_oriCompass));
        orientationSwitch.setTextOff(getResources().getString(R.string.pickgpsnear_oriNorth));

        // carico le immagini delle frecce
        redLeftDrawable = getResources().getDrawable(R.drawable.lgp_pickredleft);
        yellowLeftDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowleft);
        greenLeftDrawable = getResources().getDrawable(R.drawable.lgp_pickgreenleft);
        redRightDrawable = getResources().getDrawable(R.drawable.lgp_pickredright);
        yellowRightDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowright);
        greenRightDrawable = getResources().getDrawable(R.drawable.lgp_pickgreenright);
        redUpDrawable = getResources().getDrawable(R.drawable.lgp_pickredup);
        yellowUpDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowup);
        greenUpDrawable = getResources().getDrawable(R.drawable.lgp_pickgreenup);
        redDownDrawable = getResources().getDrawable(R.drawable.lgp_pickreddown);
        yellowDownDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowdown);
        greenDownDrawable = getResources().getDrawable(R.drawable.lgp_pickgreendown);
        redDiagDrawable = getResources().getDrawable(R.drawable.lgp_pickreddiag);
        yellowDiagDrawable = getResources().getDrawable(R.drawable.lgp_pickyellowdiag);
        greenDiagDrawable = getResources().getDrawable(R.drawable.lgp_pickgreendiag);
        quotaDrawable = getResources().getDrawable(R.drawable.lgp_pickquota);

        // Se non ho il sensore di orientazione non posso avere compassMode==true
        BaseApplication base = (BaseApplication)getActivity().getApplication();
        orientationTracker = base.getOrientationTracker();
        // Without a ready gyro, compass mode is turned off and the switch is disabled. The offsets
        // and radar are then never rotated, and the close-up view is told so directly because the
        // switch listener is not relied on here.
        if (!base.isGyroReady()) {
            compassMode = false;
            orientationSwitch.setChecked(false);
            orientationSwitch.setEnabled(false);
            nearView.setCompass(compassMode);
        }

        radarView.setOnTouchListener(radarTouchListener);

        // settings
        int maxDistIndex = NativeLibGdk1io.GetIntValueFromIni("OPZ-PICCHET", "PICK_MAXDIST", 0);
        // A stored index outside 0..7 falls back to 0, the first range.
        if ((maxDistIndex < 0 || maxDistIndex >= MAX_DIST_STEPS.length))
            maxDistIndex = 0;

        // Progress counts range indexes, not distances: 0..7 for the eight steps.
        maxDistSeekBar.setMax(MAX_DIST_STEPS.length - 1);
        maxDistSeekBar.setProgress(maxDistIndex);
        radarView.setViewAngle(50);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so compass callbacks arrive only while the page
        // is active.
        if (orientationTracker != null) {
            orientationTracker.addCompassListener(this, true);
            orientationTracker.addBubbleListener(this, true);
        }
    }

    @Override
    public void onPause() {
        // ... remove the orientation listeners
        if (orientationTracker != null) {
            orientationTracker.removeCompassListener(this);
            orientationTracker.removeBubbleListener(this);
        }

        super.onPause();
    }

    @Override
    public void updateDlgData() {
        // While paused, nothing is refreshed, including the base class update.
        if (m_bFragPaused) return;

        //******************************
        // numero massimo di caratteri dei valori
        final int widthChars = 5;
        //******************************

        // ricevo gli handle dei dati di acquisizione e delle opzioni di picchettamento
        long hAcqPicc = m_MainDlg.getAcquisition();
        long hPicchett = m_MainDlg.getPicchettOptions();

        // distanze lungo e perpendicolari al riferimento
        double dsLin = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(hAcqPicc);
        double dsPrp = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(hAcqPicc);

        double compensate = 1.0, compensateSin = 0.0;
        double dsLinCmp, dsPrpCmp;

        // With compass mode off, cos 1 and sin 0 leave both offsets unchanged.
        if(compassMode) {
            // applico la bussola
            compensate = Math.cos(azimuth);
            compensateSin = Math.sin(azimuth);
        }

        // applico la rotazione e ottengo le nuove coordinate
        dsPrpCmp = dsPrp*compensate - dsLin*compensateSin;
        dsLinCmp = dsPrp*compensateSin + dsLin*compensate;

        // Tolerance state 0, 1 or 2 picks red, yellow or green arrows; any other value leaves the
        // three arrow images null, which clears them.
        int toll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(hAcqPicc);
        Drawable alignedDrawable = null, quotenDrawable = null, diagDrawable = null;

        // frecce in base alla tolleranza
        switch (toll) {
            case 0:
                // Zero counts as positive, so an exact zero offset shows the up or right arrow.
                alignedDrawable = dsLinCmp>=0 ? redUpDrawable : redDownDrawable;
                quotenDrawable = dsPrpCmp>=0 ? redRightDrawable : redLeftDrawable;
                diagDrawable = redDiagDrawable;
                break;
            case 1:
                alignedDrawable = dsLinCmp>=0 ? yellowUpDrawable : yellowDownDrawable;
                quotenDrawable = dsPrpCmp>=0 ?  yellowRightDrawable : yellowLeftDrawable;
                diagDrawable = yellowDiagDrawable;
                break;
            case 2:
                alignedDrawable = dsLinCmp>=0 ? greenUpDrawable : greenDownDrawable;
                quotenDrawable = dsPrpCmp>=0 ? greenRightDrawable : greenLeftDrawable;
                diagDrawable = greenDiagDrawable;
                break;
        }

        // imposto le frecce
        upDownText.setCompoundDrawablesWithIntrinsicBounds(null, alignedDrawable, null, null);
        leftRightText.setCompoundDrawablesWithIntrinsicBounds(null, quotenDrawable, null, null);
        distOrText.setCompoundDrawablesWithIntrinsicBounds(null, diagDrawable, null, null);
        // The vertical-distance label always gets the same quota image, whatever the tolerance.
        distVrText.setCompoundDrawablesWithIntrinsicBounds(null, quotaDrawable, null, null);

        // Distances are shown as absolute values because the arrow already shows the sign;
        // widthChars caps each string at 5 characters.
        String distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(Math.abs(dsLinCmp), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, widthChars);
        upDownText.setText(distText);

        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(Math.abs(dsPrpCmp), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, widthChars);
        leftRightText.setText(distText);

        double dsOrPPic = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(hAcqPicc);
        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(dsOrPPic, NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, widthChars);
        distOrText.setText(distText);

        distText = NativeLibGdk0lang.MeasUnitUtils_DistToStringMaxChar(NativeLibGmw5ucsa.AcquisPiccEx_GetDsVrPPic(hAcqPicc), NativeLibGdk0lang.enumDistType.eDtDist.m_iValue, NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue, 3, true, widthChars);
        distVrText.setText(distText);

        updateNearView(hAcqPicc, hPicchett);

        // mostro la vista vicino se la distanza è inferiore alla soglia
        if (dsOrPPic < nearDistance) {

            // Visibility changes only when switching from the other view, so repeated updates on
            // the same side do not reset the views.
            if (nearView.getVisibility() == View.GONE) {
                nearView.setVisibility(View.VISIBLE);
                radarView.setVisibility(View.GONE);
                maxDistSeekBar.setVisibility(View.GONE);
                maxDistText.setVisibility(View.GONE);
            }

            updateNearView(hAcqPicc, hPicchett);
        } else {
            // The seek bar and its label only belong to the radar view, so they are shown and
            // hidden with it.
            if (radarView.getVisibility() == View.GONE) {
                radarView.setVisibility(View.VISIBLE);
                maxDistSeekBar.setVisibility(View.VISIBLE);
                maxDistText.setVisibility(View.VISIBLE);
                nearView.setVisibility(View.GONE);
            }

            updateRadarView(hAcqPicc, hPicchett);
        }

        super.updateDlgData();
    }

    /**
     * Passes the native acquisition values and the stakeout tolerance to the close-up view, which
     * draws them.
     */
    private void updateNearView(long hAcqPicc, long hPicchett) {
        double ds_or_ptPicc = NativeLibGmw5ucsa.AcquisPiccEx_GetDsOrPPic(hAcqPicc);
        double ds_prp_rif = NativeLibGmw5ucsa.AcquisPiccEx_GetDsPrpRif(hAcqPicc);
        double ds_lin_rif = NativeLibGmw5ucsa.AcquisPiccEx_GetDsLinRif(hAcqPicc);
        int pp_in_toll = NativeLibGmw5ucsa.AcquisPiccEx_GetPpInToll(hAcqPicc);
        double indivPtToll = NativeLibGmw3dtsa.OpzPicchett_GetTolIndivPt(hPicchett);
        double bubblePitch = NativeLibGmw5ucsa.AcquisBase_GetBubblePitchDist(hAcqPicc);
        double bubbleRoll = NativeLibGmw5ucsa.AcquisBase_GetBubbleRollDist(hAcqPicc);

        nearView.updateValues(ds_or_ptPicc, ds_prp_rif, ds_lin_rif, pp_in_toll, indivPtToll,
                bubblePitch, bubbleRoll);
    }

    /**
     * Rebuilds the radar from scratch: each selected point is added relative to the current
     * position, and the point being staked is flagged as selected.
     */
    private void updateRadarView(long hAcqPicc, long hPicchett) {
        // coordinate planimetriche attuali
        double quotaPicchetto = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordX(hAcqPicc);
        double quotaGPS = NativeLibGmw5ucsa.AcquisPiccEx_GetCoordY(hAcqPicc);

        int idxPyPtRef = NativeLibGmw3dtsa.OpzPicchett_GetIndexPtPic(hPicchett);

        // Cleared first so points from the previous update do not stay on the radar.
        radarView.clear();

        // inserisco nel radar i punti selezionati
        long hArPtSel = m_MainDlg.getSelectedPoints();
        int countElem = NativeLibGmw4uclc.CPtSelezAr_GetNuPtSel(hArPtSel);

        for(int i=0; i<countElem; i++) {
            drawRadarPoint(NativeLibGmw4uclc.CPtSelezAr_GetEgnSelAt(hArPtSel, i),
                    quotaPicchetto, quotaGPS, i == idxPyPtRef);
        }

        // The radar is asked to redraw once, after all points are added.
        radarView.invalidate();
    }

    /**
     * The offset is the current position minus the point's coordinates. Example: current 100, 200
     * and point 95, 210 give pX 5, pY -10, rotated by the azimuth only when compass mode is on.
     */
    private void drawRadarPoint(long hEgn, double quotaPicchetto, double quotaGPS, boolean selected) {
        double pX;
        double pY;

        // leggo le coordinate del punto di riferimento
        double refQuotaPic = NativeLibGmw2dtgn.Egn_GetCoordX(hEgn);
        double refQuotaGPS = NativeLibGmw2dtgn.Egn_GetCoordY(hEgn);

        pX = quotaPicchetto - refQuotaPic;
        pY = quotaGPS - refQuotaGPS;

        GeoMath.Point2D pnt = GeoMath.rotateVector(pX, pY, compassMode, azimuth);

        radarView.addPoint(pnt.x, pnt.y, selected);
    }

    /**
     * Turns the seek bar index into a radar range. Example: progress 3 gives 24, which sets the
     * radar range and label. With save true, the index itself is written to the ini file.
     */
    private void applyMaxDist (boolean save) {
        int value = maxDistSeekBar.getProgress();

        int dist = 0;
        // For an index outside the table, dist stays 0, the radar range is not changed, and the
        // label shows the formatted 0.
        if ((value >= 0) && (value < MAX_DIST_STEPS.length)) {
            dist = MAX_DIST_STEPS[value];
            radarView.setMaxDist(dist);
        }

        final String minSign = ArController2.formatDistance(dist);
        maxDistText.setText(minSign);

        if (save)
            NativeLibGdk1io.WriteIntValueInIni("OPZ-PICCHET", "PICK_MAXDIST", value);
    }

    // *********************************************************************************************
    // BubbleSensorListener interface
    // *********************************************************************************************

    @Override
    public void onCompassChanged(double value) {
        // The azimuth is stored for the next updateDlgData and radar redraw; only a visible
        // close-up view gets it at once.
        azimuth = value;

        if (nearView.getVisibility() == View.VISIBLE)
            nearView.setAzimuth(value);
    }

    @Override
    public void onBubbleChanged(double pitch, double roll) {
        // do nothing
    }

    @Override
    public void onOrientationChanged(float[] rotationMatrix, float[] orientation) {
        // do nothing
    }
}
