package lannebex.mercurio.profilistrum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;

/**
 * Fragment class of "Select Satellite" Page at Profile Wizard
 */
public class SatelliteSelectFragment extends ProfileFragmentBase {

    // --- Constants ---------------------------------------------------------------------------------------------------------------------------------------------------

    /** request code for select signals activity */
    static int REQ_SIGNALS = 1000;

    /** request code for select GPS PRN number activity */
    static int REQ_SAT_GPS = 2000;
    /**
     * One request code per constellation. All codes must stay distinct from each other and from
     * REQ_SIGNALS, because onActivityResult dispatches on the code alone.
     */
    static int REQ_SAT_GLO = 2001;
    static int REQ_SAT_GAL = 2002;
    static int REQ_SAT_BEI = 2003;
    static int REQ_SAT_QZS = 2004;

    // --- Members -----------------------------------------------------------------------------------------------------------------------------------------------------

    /** elevation cut-off edit component */
    GEditInt cutoffEdit;

    /** selected signals button component */
    Button signalsButton;
    /** GPS Checkbox component */
    CheckBox gpsCheck;
    /** GLONASS Checkbox component */
    CheckBox gloCheck;
    /** Galileo Checkbox component */
    CheckBox galCheck;
    /** BeiDou Checkbox component */
    CheckBox beiCheck;
    /** Qzss Checkbox component */
    CheckBox qzsCheck;

    /** GPS Select Satellites button component */
    Button selGpsButton;
    /** GLONASS Select Satellites button component */
    Button selGloButton;
    /** Galileo Select Satellites button component */
    Button selGalButton;
    /** BeiDou Select Satellites button component */
    Button selBeiButton;
    /** Qzss Select Satellites button component */
    Button selQzsButton;

    /** cut-off angle and constellation usage used to initialize the components */
    double cutoff = 0.0;
    /**
     * These hold only the initial state, taken from the profile or the saved bundle. After
     * onCreateView, the checkboxes are the source of truth and are what gets saved and committed.
     */
    boolean useGps = false;
    boolean useGlo = false;
    boolean useGal = false;
    boolean useBei = false;
    boolean useQzs = false;

    // --- Methods -----------------------------------------------------------------------------------------------------------------------------------------------------

    /** Called to have the fragment instantiate its user interface view. */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the cutoff angle and selected elements layout from XML Resources
        final View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageselsatelliti_gps04, container, false);

        // set activity title
        String sTitle = (getActivity().getClass() == JDlgUserProfileMain.class) ?
                getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " + getResources().getString(R.string.SelSat_DlgTitle) :
                getResources().getString(R.string.SelSat_DlgTitle);
        // The title is prefixed with the profile wizard title only when hosted by
        // JDlgUserProfileMain. Any other host shows the page title alone.
        getActivity().setTitle(sTitle);

        // get access to the components
        cutoffEdit = view.findViewById(R.id.selsat_edtCutoff);
        signalsButton = view.findViewById(R.id.selsat_btnSignals);
        gpsCheck = view.findViewById(R.id.selsat_chkGps);
        gloCheck = view.findViewById(R.id.selsat_chkGlo);
        galCheck = view.findViewById(R.id.selsat_chkGal);
        beiCheck = view.findViewById(R.id.selsat_chkBei);
        qzsCheck = view.findViewById(R.id.selsat_chkQzs);
        selGpsButton = view.findViewById(R.id.selsat_btnSelGps);
        selGloButton = view.findViewById(R.id.selsat_btnSelGlo);
        selGalButton = view.findViewById(R.id.selsat_btnSelGal);
        selBeiButton = view.findViewById(R.id.selsat_btnSelBei);
        selQzsButton = view.findViewById(R.id.selsat_btnSelQzs);

        // on first run, initialize dialog components from global varaibles, otherwise retrieve previous stored values (to keep changes
        // when navigating to other windows and returning back here)
        if (savedInstanceState == null) {
            // First creation: start from the profile currently being edited.
            cutoff = profile.m_stGps.m_nCutOffAngle;
            useGps = profile.m_stGps.m_bUseSatGPS;
            useGlo = profile.m_stGps.m_bUseSatGLO;
            int nModel = profile.m_stGps.m_nModel;
            // A constellation the receiver model does not support is forced off and its checkbox
            // disabled, so commitSettings will write false for it whatever the profile held
            // before.
            if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsGalileo(nModel))
                useGal = profile.m_stGps.m_bUseSatGAL;
            else {
                useGal = false;
                galCheck.setEnabled(false);
                galCheck.setEnabled(false);
            }
            if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsBeiDou(nModel))
                useBei = profile.m_stGps.m_bUseSatBEI;
            else {
                useBei = false;
                beiCheck.setEnabled(false);
            }
            if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsQll(nModel))
                useQzs = profile.m_stGps.m_bUseSatQZS;
            else {
                useQzs = false;
                qzsCheck.setEnabled(false);
            }
        } else {
            // Keys must match those written in onSaveInstanceState exactly, including the
            // capitalization of "bUSeSatGal". A mismatch reads back false with no error.
            cutoff = savedInstanceState.getDouble("dCutoff");
            useGps = savedInstanceState.getBoolean("bUseSatGps");
            useGlo = savedInstanceState.getBoolean("bUseSatGlo");
            useGal = savedInstanceState.getBoolean("bUSeSatGal");
            useBei = savedInstanceState.getBoolean("bUseSatBei");
            useQzs = savedInstanceState.getBoolean("bUseSatQzs");
            int nModel = profile.m_stGps.m_nModel;
            if (!NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsGalileo(nModel))
                galCheck.setEnabled(false);
            if (!NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsBeiDou(nModel))
                beiCheck.setEnabled(false);
            if (!NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsQll(nModel))
                qzsCheck.setEnabled(false);
        }
        // initialize base components and enable/disable listener
        cutoffEdit.setValue(cutoff);
        gpsCheck.setChecked(useGps);
        gloCheck.setChecked(useGlo);
        galCheck.setChecked(useGal);
        beiCheck.setChecked(useBei);
        qzsCheck.setChecked(useQzs);
        // Must run after the checkboxes are set. setChecked does not invoke the click listeners,
        // so the select buttons would otherwise keep their layout state.
        updateSelectButtons();
        signalsButton.setOnClickListener(signalsListener);
        gpsCheck.setOnClickListener(constellationListener);
        gloCheck.setOnClickListener(constellationListener);
        galCheck.setOnClickListener(constellationListener);
        beiCheck.setOnClickListener(constellationListener);
        qzsCheck.setOnClickListener(constellationListener);
        selGpsButton.setOnClickListener(selectSatListener);
        selGloButton.setOnClickListener(selectSatListener);
        selGalButton.setOnClickListener(selectSatListener);
        selBeiButton.setOnClickListener(selectSatListener);
        selQzsButton.setOnClickListener(selectSatListener);

        return view;
    }

    /** Called when the fragment is resumed. */
    @Override
    public void onResume() {
        super.onResume();
    }

    /** Enable/disable "Select Satellites" buttons based on the current selection of constellations. */
    public void updateSelectButtons() {
        selGpsButton.setEnabled(gpsCheck.isChecked());
        selGloButton.setEnabled(gloCheck.isChecked());
        selGalButton.setEnabled(galCheck.isChecked());
        selBeiButton.setEnabled(beiCheck.isChecked());
        selQzsButton.setEnabled(qzsCheck.isChecked());
    }

    /** Result listener callback method for activities */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed dialogs leave the profile untouched, but the result is still
        // forwarded to the base class below.
        if (resultCode == Activity.RESULT_OK) {
            // A missing "nSelSat" extra stores -1, the default given to getLongExtra.
            if (requestCode == REQ_SAT_GPS) {
                // Get result after selecting GPS satellite PRN number
                profile.m_stGps.m_nSelectedSatGPS = data.getLongExtra("nSelSat", -1);
            } else if (requestCode == REQ_SAT_GLO) {
                // Get result after selecting GLONASS satellite PRN number
                profile.m_stGps.m_nSelectedSatGLO = data.getLongExtra("nSelSat", -1);
            } else if (requestCode == REQ_SAT_GAL) {
                // Get result after selecting Galileo satellite PRN number
                profile.m_stGps.m_nSelectedSatGAL = data.getLongExtra("nSelSat", -1);
            } else if (requestCode == REQ_SAT_BEI) {
                // Get result after selecting Beidou satellite PRN number
                profile.m_stGps.m_nSelectedSatBEI = data.getLongExtra("nSelSat", -1);
            } else if (requestCode == REQ_SAT_QZS) {
                // Get result after selecting QZSS satellite PRN number
                profile.m_stGps.m_nSelectedSatQZS = data.getLongExtra("nSelSat", -1);
            }
            // Get result after selecting Signals
            else if (requestCode == REQ_SIGNALS) {
                // The array is read by position and must have at least ten entries, in the same
                // order as the one built in signalsListener: GPS P-code, L2C, L5, GLONASS P-code,
                // L2C, Galileo E5, E6, BeiDou B2, QZSS L2C, L5. Reordering either side silently
                // swaps signal flags.
                boolean[] bSelSig = data.getBooleanArrayExtra("arSelSignal");

                // Signal tracking and selected satellites are written to the profile as soon as
                // their dialog returns. Unlike the fields in commitSettings, they do not wait for
                // a commit.
                profile.m_stGps.m_bTrackSatGpsPcod = bSelSig[0];
                profile.m_stGps.m_bTrackSatGpsL2C = bSelSig[1];
                profile.m_stGps.m_bTrackSatGpsL5 = bSelSig[2];
                profile.m_stGps.m_bTrackSatGloPcod = bSelSig[3];
                profile.m_stGps.m_bTrackSatGloL2C = bSelSig[4];
                profile.m_stGps.m_bTrackSatGalE5 = bSelSig[5];
                profile.m_stGps.m_bTrackSatGalE6 = bSelSig[6];
                profile.m_stGps.m_bTrackSatBeiB2 = bSelSig[7];
                profile.m_stGps.m_bTrackSatQzsL2C = bSelSig[8];
                profile.m_stGps.m_bTrackSatQzsL5= bSelSig[9];
            }
        }

        // forward result to the base class method
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Store the current component values to restore them later */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // store changed members
        outState.putDouble("dCutoff", cutoffEdit.getValue());
        // Saves the live checkbox states rather than the use flags, so unsaved user changes
        // survive recreation.
        outState.putBoolean("bUseSatGps", gpsCheck.isChecked());
        outState.putBoolean("bUseSatGlo", gloCheck.isChecked());
        outState.putBoolean("bUSeSatGal", galCheck.isChecked());
        outState.putBoolean("bUseSatBei", beiCheck.isChecked());
        outState.putBoolean("bUseSatQzs", qzsCheck.isChecked());
        super.onSaveInstanceState(outState);
    }

    // --- Implementation -------------------------------------------------------------------------------------------------------------------------------------------

    /** Check if the entered values are valid */
    @Override
    public boolean canGoBack() {
        // Check valid input
        String sMsg = getResources().getString(R.string.ToastMsgCutOffValMiss);
        // Blocks going back while the cut-off field is invalid, passing the message text for a
        // missing cut-off value.
        if (!cutoffEdit.checkValid(sMsg))
            return false;
        return true;
    }

    /** Commit settings to the profile */
    @Override
    public void commitSettings() {
        // Cut-off and constellation usage reach the profile only here. Values edited on this page
        // stay in the components until the wizard commits.
        profile.m_stGps.m_nCutOffAngle = cutoffEdit.getValue();
        profile.m_stGps.m_bUseSatGPS = gpsCheck.isChecked();
        profile.m_stGps.m_bUseSatGLO = gloCheck.isChecked();
        profile.m_stGps.m_bUseSatGAL = galCheck.isChecked();
        profile.m_stGps.m_bUseSatBEI = beiCheck.isChecked();
        profile.m_stGps.m_bUseSatQZS = qzsCheck.isChecked();
    }

    // --- Listener ---------------------------------------------------------------------------------------------------------------------------------------------------

    /** Select observed signals button click listener */
    ThrottledClickListener signalsListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick( final View v ) {

            // create intent to show the "Select Signals" dialog
            Intent dlgSelSig = new Intent(getView().getContext(), JDlgSignalsSat.class);

            // The index order here is the contract with onActivityResult, which unpacks the
            // returned array by the same positions.
            boolean[] bSelSig = new boolean[]{
                    profile.m_stGps.m_bTrackSatGpsPcod, profile.m_stGps.m_bTrackSatGpsL2C, profile.m_stGps.m_bTrackSatGpsL5,
                    profile.m_stGps.m_bTrackSatGloPcod, profile.m_stGps.m_bTrackSatGloL2C,
                    profile.m_stGps.m_bTrackSatGalE5, profile.m_stGps.m_bTrackSatGalE6,
                    profile.m_stGps.m_bTrackSatBeiB2,
                    profile.m_stGps.m_bTrackSatQzsL2C, profile.m_stGps.m_bTrackSatQzsL5
            };

            // pass actual signal selection and receiver model to the intent
            dlgSelSig.putExtra("arSelSignal", bSelSig);
            dlgSelSig.putExtra("nModel", profile.m_stGps.m_nModel);

            // call activity with "Select Signals" dialog and wait for result
            startActivityForResult(dlgSelSig, REQ_SIGNALS);
        }
    };

    /** Constellations checkbox click listener */
    ThrottledClickListener constellationListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick( final View v ) {
            // Keeps each select button enabled only while its constellation is checked.
            updateSelectButtons();
        }
    };

    /** Select satellites button click listener */
    ThrottledClickListener selectSatListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick( final View v ) {
            // A single listener serves all five buttons and tells them apart by view id. Each
            // branch sends the current selection and constellation, and pairs with the request
            // code checked in onActivityResult.
            if ( v.getId() == selGpsButton.getId() ) {
                // create intent to show the constellation dialog
                Intent dlgSelSat = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

                // pass actual satellite No used for dialog initialization to the intent
                dlgSelSat.putExtra("nSelSat", profile.m_stGps.m_nSelectedSatGPS);
                dlgSelSat.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatGps);
                // call activity with GPS PRN number dialog and wait for result
                startActivityForResult(dlgSelSat, REQ_SAT_GPS);
            } else if ( v.getId() == selGloButton.getId() ) {
                // create intent to show the constellation dialog
                Intent dlgSelSat = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

                // pass actual satellite No. used for dialog initialization to the intent
                dlgSelSat.putExtra("nSelSat", profile.m_stGps.m_nSelectedSatGLO);
                dlgSelSat.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatGlo);
                // call activity with GLONASS PRN number dialog and wait for result
                startActivityForResult(dlgSelSat, REQ_SAT_GLO);
            } else if ( v.getId() == selGalButton.getId() ) {
                // create intent to show the constellation dialog
                Intent dlgSelSat = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

                // pass actual satellite No. used for dialog initialization to the intent
                dlgSelSat.putExtra("nSelSat", profile.m_stGps.m_nSelectedSatGAL);
                dlgSelSat.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatGal);
                // call activity with Galileo PRN number dialog and wait for result
                startActivityForResult(dlgSelSat, REQ_SAT_GAL);
            } else if ( v.getId() == selBeiButton.getId() ) {
                // create intent to show the constellation dialog
                Intent dlgSelSat = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

                // pass actual satellite No. used for dialog initialization to the intent
                dlgSelSat.putExtra("nSelSat", profile.m_stGps.m_nSelectedSatBEI);
                dlgSelSat.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatBei);
                // call activity with Beidou PRN number dialog and wait for result
                startActivityForResult(dlgSelSat, REQ_SAT_BEI);
            } else if ( v.getId() == selQzsButton.getId() ) {
                // create intent to show the constellation dialog
                Intent dlgSelSat = new Intent(getView().getContext(), JDlgUserProfileSelSat.class);

                // pass actual satellite No. used for dialog initialization to the intent
                dlgSelSat.putExtra("nSelSat", profile.m_stGps.m_nSelectedSatQZS);
                dlgSelSat.putExtra("eConstel", JDlgUserProfileSelSat.Constellation.eSatQzs);
                // call activity with QZSS PRN number dialog and wait for result
                startActivityForResult(dlgSelSat, REQ_SAT_QZS);
            }
        }
    };
}
