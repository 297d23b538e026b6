/*
 * Edits the measurement and scan options of the inherited profile: enter mode, measurement mode,
 * distance decimals, tilt correction, EDM measure and tracking modes, and a bubble criterion with
 * a limit value. The model code in the profile decides, through the three is...Model checks, which
 * spinner sections are shown and which adapter the EDM spinners get. onCreateView loads values
 * from the profile or from a saved Bundle. onSaveInstanceState writes spinner positions back under
 * the same keys. commitSettings converts positions into profile values, including an offset for
 * distance decimals, a 1-based EDM mode and a degree-to-radian conversion of the bubble limit.
 * onPause and onResume carry the bubble selection in bubbleIndex.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;

/**
 * Controller of the tab "MeasScanOptions" in Dialog "ProfileWizardIntermediate"
 */
public class EdmScanFragment extends ProfileFragmentBase{

    /**
     * Sections hidden in onCreateView when the model has no matching EDM support.
     */
    LinearLayout tiltSection, edmMeasSection, edmTrackSection;
    Spinner enterModeSpinner, measModeSpinner, measDistSpinner;
    Spinner tiltCorrSpinner, edmMeasSpinner, edmTrackSpinner, bubbleCriterionSpinner;
    GSpinner bubbleValueSpinner;
    /**
     * Position of the selected bubble value, set from the stored limit or the Bundle in
     * onCreateView and from the spinner in onPause, then applied again in onResume.
     */
    int bubbleIndex;
    /**
     * Pairs the label of each bubble value with its number of degrees, 1 or 2; commitSettings
     * turns the selected position back into degrees through getItemValue.
     */
    PairArrayAdapter<Integer> bubbleAdapter;

    /**
     * Fires on bubble criterion changes and only switches the bubble value spinner between enabled
     * and disabled.
     */
    Spinner.OnItemSelectedListener itemSelectedListener = new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    updateBubbleEnabled();
                }

                @Override public void onNothingSelected(AdapterView<?> parent) {}
            };

    /**
     * The bubble limit is held here in degrees. profile stores it in radians.
     */
    double bubbleLimitDeg = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

        // Keeps the soft keyboard hidden while this page is shown, because all its inputs are
        // spinners.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzscan_top03 , container, false);

        String pTitle;
        boolean bAddTitle = (getActivity().getClass() == JDlgUserProfileMain.class);
        if (bAddTitle)pTitle = getResources().getString(R.string.ProfileStrum_DlgTitle )+" - ";
        else pTitle = "";
        pTitle += getResources().getString(R.string.OpzScanTop_DlgTitle );
        getActivity().setTitle(pTitle);

        tiltSection = (LinearLayout)view.findViewById(R.id.opzscantop_sectCorrTilt);
        edmMeasSection = (LinearLayout)view.findViewById(R.id.opzscantop_sectEDM_Meas);
        edmTrackSection = (LinearLayout)view.findViewById(R.id.opzscantop_sectEDM_Track);

        enterModeSpinner = (Spinner)view.findViewById(R.id.opzscantop_radgprEnter);
        measModeSpinner = (Spinner)view.findViewById(R.id.opzscantop_radgrpMeasMode);
        measDistSpinner = (Spinner)view.findViewById(R.id.opzscantop_radgrpMeasDist);
        tiltCorrSpinner = (Spinner)view.findViewById(R.id.opzscantop_radgrpCorrTilt);
        edmMeasSpinner = (Spinner)view.findViewById(R.id.opzscantop_spnEDM_Meas);
        edmTrackSpinner = (Spinner)view.findViewById(R.id.opzscantop_spnEDM_Track);
        bubbleCriterionSpinner = (Spinner)view.findViewById(R.id.opzscantop_cmbBubbleCriterio);
        bubbleValueSpinner = (GSpinner)view.findViewById(R.id.opzscantop_cmbBubbleValue);

        // The three checks are tried in this order in the if chain below, so a model code listed
        // under more than one kind is treated as the first kind that matches.
        boolean apl_edm_model = isAplEdmModel();
        boolean sokkia_edm_model = isSokkiaEdmModel();
        boolean track_edm_model = isEdmTrackModel();

        if(apl_edm_model) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(),R.array.OpzScan_SpinEDMApl1, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            edmMeasSpinner.setAdapter(adapter);
            edmTrackSection.setVisibility(View.GONE);
        }
        else if(sokkia_edm_model) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(),R.array.OpzScan_SpinEDMSokkia, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            edmMeasSpinner.setAdapter(adapter);
            edmTrackSection.setVisibility(View.GONE);
        }
        else if(track_edm_model) {
            // Tracking models use the same item array for both the measure and the tracking
            // spinner, so both share one adapter.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(),R.array.OpzScan_SpinEDMSokkia, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            edmMeasSpinner.setAdapter(adapter);
            edmTrackSpinner.setAdapter(adapter);
            edmTrackSection.setVisibility(View.GONE);
        }
        else{
            // A model of none of the three kinds shows no tilt or EDM options; onSaveInstanceState
            // then saves 0 for them and commitSettings leaves their profile fields unchanged.
            tiltSection.setVisibility(View.GONE);
            edmMeasSection.setVisibility(View.GONE);
            edmTrackSection.setVisibility(View.GONE);
        }

        int enter_mode, meas_mode,  dist_type;
        int tilt_corr,  edm_type,  edm_track_type, bubble_type;
        if (savedInstanceState==null) {
            enter_mode = profile.m_stTopog.m_iTpEnterBtn;
            meas_mode = profile.m_stTopog.m_stMotor.m_nModMisColl;
            // The profile stores the number of decimals as 3 or 4, and the spinner holds positions
            // 0 and 1, so 3 is subtracted here; for example, 4 gives position 1.
            dist_type = profile.m_stTopog.m_stMotor.m_nNuDecMis - 3;
            tilt_corr = profile.m_stTopog.m_stMotor.m_nTiltCorr;
            // EDM modes are 1-based in the profile and 0-based in the spinners; a stored 0 gives
            // -1, which the range checks further down then skip.
            edm_type = profile.m_stTopog.m_stMotor.m_nEDM_Meas - 1;
            edm_track_type = profile.m_stTopog.m_stMotor.m_nEDM_Track-1;

            // Any use type other than 0 shows as criterion position 1; commitSettings writes that
            // position back as 17.
            int nElcUseType = profile.m_stTopog.m_nElcUseType;
            if (nElcUseType == 0) bubble_type = 0;
            else bubble_type = 1;
            // radians to degrees
            bubbleLimitDeg =  profile.m_stTopog.m_dElcBubbleLimit*180.0/3.14159265358979;


            // The adapter is built again in both branches, because only the selected position is
            // kept in the Bundle.
            bubbleAdapter = new PairArrayAdapter<Integer>(view.getContext(), android.R.layout.simple_spinner_item);
            bubbleAdapter.addItem(getResources().getString(R.string.Bubble_Value1), 1);
            bubbleAdapter.addItem(getResources().getString(R.string.Bubble_Value2), 2);
            bubbleValueSpinner.setAdapterItemValue(bubbleAdapter);

            // Finds the entry whose degree value equals the stored limit after LongRound. For
            // example, a limit of 0.0349 rad is about 2.0 degrees and matches value 2 at index 1.
            // When nothing matches, the spinner shows index 0 and bubbleIndex keeps its previous
            // value.
            int bubble_i = 0;
            for (int ii = 0; ii < bubbleAdapter.getCount(); ii++) {
                if(bubbleAdapter.getItemValue(ii) == NativeLibGdk0lang.LongRound(bubbleLimitDeg)) {
                    bubble_i = ii; bubbleIndex = ii;
                }
            }
            bubbleValueSpinner.setSelection(bubble_i);
        }
        else{
            enter_mode = savedInstanceState.getInt("nOpzScanEnterMode" );
            meas_mode = savedInstanceState.getInt("nOpzScanMeasMode" );
            dist_type = savedInstanceState.getInt("nOpzScanMeasDist" );
            tilt_corr = savedInstanceState.getInt("nOpzScanCorrTilt" );
            edm_type = savedInstanceState.getInt("nOpzScanEDM_Meas" );
            edm_track_type = savedInstanceState.getInt("nOpzScanEDM_Track" );
            bubble_type = savedInstanceState.getInt("nBubbleCriterio" );
            // "dBubble" holds a spinner position, not a limit in degrees, so bubbleLimitDeg is not
            // set on this path.
            bubbleIndex = savedInstanceState.getInt("dBubble" );

            bubbleAdapter = new PairArrayAdapter<Integer>(view.getContext(), android.R.layout.simple_spinner_item);
            bubbleAdapter.addItem(getResources().getString(R.string.Bubble_Value1), 1);
            bubbleAdapter.addItem(getResources().getString(R.string.Bubble_Value2), 2);
            bubbleValueSpinner.setAdapterItemValue(bubbleAdapter);
        }

        // These three positions are used without a range check; both sources give positions that
        // are in range when the item arrays are the same.
        enterModeSpinner.setSelection(enter_mode);
        measModeSpinner.setSelection(meas_mode);
        measDistSpinner.setSelection(dist_type);
        if (apl_edm_model || sokkia_edm_model || track_edm_model) {
            tiltCorrSpinner.setSelection(tilt_corr);
            // The EDM positions are range-checked because they come from a 1-based profile value
            // that may be 0 or larger than the item count.
            if ((edm_type >= 0) && (edm_type < edmMeasSpinner.getCount()))
                edmMeasSpinner.setSelection(edm_type);
        }
        if (track_edm_model){
            if ((edm_track_type>=0)&&(edm_track_type<edmTrackSpinner.getCount()))
                edmTrackSpinner.setSelection(edm_track_type);
        }
        bubbleCriterionSpinner.setSelection(bubble_type);


        // Sets the initial enabled state from the criterion just selected; the listener attached
        // next keeps it up to date after user changes.
        updateBubbleEnabled();

        bubbleCriterionSpinner.setOnItemSelectedListener(itemSelectedListener);


        return view;
    }

    @Override
    public void onResume() {
    super.onResume();
        // Re-applies the bubble value selection from bubbleIndex. onCreateView sets it from the
        // stored limit or from the saved state, and onPause from the value shown.
        bubbleValueSpinner.setSelection(bubbleIndex);
    }

    @Override
    public void onPause() {
        // Keeps the shown bubble selection so that onResume can restore it.
        bubbleIndex = bubbleValueSpinner.getSelectedItemPosition();
        super.onPause();
    }

/**
 * Reports whether the profile's model code is in the APL EDM list; a model outside every list gets
 * the reduced layout.
 */
protected boolean isAplEdmModel(){
        //supports APL-type EDM
        switch (profile.m_stTopog.m_nModel){
            case 111101:
            case 111106:
            case 111109:
            case 111124:
            case 111125:
            case 111126:
            case 131102:
            case 131103:
            case 131105:
            case 131107:
            case 131108:
            case 131111:
            case 131112:
                return true;
            default:
        }
        return false;
    }

    /**
     * Reports whether the model code is in the Sokkia EDM list; those models get the Sokkia item
     * array and no tracking section.
     */
    protected boolean isSokkiaEdmModel(){
        //supports Sokkia-type EDM
        switch (profile.m_stTopog.m_nModel){
            case 101115:
            case 106107:
            case 106109:
            case 111113:
            case 111118:
            case 111128:
            case 116102:
            case 116104:
            case 116112:
            case 116119:
            case 121110:
            case 121114:
            case 121117:
            case 121127:
            case 126101:
            case 126108:
            case 126111:
            case 126118:
            case 131119:
            case 131120:
            case 131129:
            case 136105:
            case 136113:
            case 136114:
            case 136120:
                return true;

            default:
        }
        return false;
    }

    /**
     * Reports whether the model code is in the EDM tracking list; that is checked only after the
     * APL and Sokkia lists fail.
     */
    protected boolean isEdmTrackModel(){
        //supports EDM tracking
        switch (profile.m_stTopog.m_nModel){
            case 111122:
            case 111131:
            case 116116:
            case 116122:
            case 121121:
            case 121130:
            case 126115:
            case 126121:
            case 131123:
            case 131132:
            case 131133:
            case 136117:
            case 136123:
            case 136124:
                return true;
            default:
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        boolean  apl_edm_model = isAplEdmModel();
        boolean sokkia_edm_model = isSokkiaEdmModel();
        boolean track_edm_model = isEdmTrackModel();
        int enter_mode, meas_mode,  dist_type;
        int tilt_corr,  edm_type,  edm_track_type, bubble_type;

        enter_mode = enterModeSpinner.getSelectedItemPosition();
        meas_mode = measModeSpinner.getSelectedItemPosition();
        dist_type = measDistSpinner.getSelectedItemPosition();

        // Hidden tilt and EDM spinners are not read; 0 is saved in their place.
        if(!apl_edm_model && !sokkia_edm_model && !track_edm_model){
            tilt_corr = 0; edm_type = 0;
        }
        else {
            tilt_corr = tiltCorrSpinner.getSelectedItemPosition();
            edm_type = edmMeasSpinner.getSelectedItemPosition();
        }
        if (track_edm_model) edm_track_type = edmTrackSpinner.getSelectedItemPosition();
        else edm_track_type = 0;
        bubble_type = bubbleCriterionSpinner.getSelectedItemPosition();

        outState.putInt("nOpzScanEnterMode", enter_mode);
        outState.putInt("nOpzScanMeasMode",  meas_mode);
        outState.putInt("nOpzScanMeasDist",  dist_type);
        outState.putInt("nOpzScanCorrTilt",  tilt_corr);
        outState.putInt("nOpzScanEDM_Meas",  edm_type);
        outState.putInt("nOpzScanEDM_Track", edm_track_type);
        outState.putInt("nBubbleCriterio",   bubble_type);
        // Saves the bubble value as a position, which onCreateView reads back into bubbleIndex.
        outState.putInt("dBubble",   bubbleValueSpinner.getSelectedItemPosition());
    }


private void updateBubbleEnabled(){

        // Criterion position 0 means the bubble check is off, so its value cannot be chosen.
        if(bubbleCriterionSpinner.getSelectedItemPosition() == 0) {
            bubbleValueSpinner.setEnabled(false);
        }
        else{
            bubbleValueSpinner.setEnabled(true);
        }
}

    @Override
    public void commitSettings(){
        boolean  apl_edm_model = isAplEdmModel();
        boolean sokkia_edm_model = isSokkiaEdmModel();
        boolean track_edm_model = isEdmTrackModel();

        profile.m_stTopog.m_iTpEnterBtn = enterModeSpinner.getSelectedItemPosition();
        profile.m_stTopog.m_stMotor.m_nModMisColl = measModeSpinner.getSelectedItemPosition();
        // Position 0 maps back to 3 decimals; any other position, including -1 when nothing is
        // selected, maps to 4.
        profile.m_stTopog.m_stMotor.m_nNuDecMis = measDistSpinner.getSelectedItemPosition() == 0 ? 3 : 4;

        // For every EDM kind the tracking mode is set equal to the measure mode. For a model of
        // none of these kinds, tilt and EDM fields in the profile keep their stored values.
        if (apl_edm_model || sokkia_edm_model){
            profile.m_stTopog.m_stMotor.m_nTiltCorr = tiltCorrSpinner.getSelectedItemPosition();
            profile.m_stTopog.m_stMotor.m_nEDM_Meas = 1 + edmMeasSpinner.getSelectedItemPosition();
            profile.m_stTopog.m_stMotor.m_nEDM_Track = profile.m_stTopog.m_stMotor.m_nEDM_Meas;
        }else if (track_edm_model){
            profile.m_stTopog.m_stMotor.m_nTiltCorr = tiltCorrSpinner.getSelectedItemPosition();
            profile.m_stTopog.m_stMotor.m_nEDM_Meas = 1 + edmMeasSpinner.getSelectedItemPosition();
            profile.m_stTopog.m_stMotor.m_nEDM_Track = profile.m_stTopog.m_stMotor.m_nEDM_Meas;
        }

        // Position 0 writes use type 0; any other position writes 17.
        if (bubbleCriterionSpinner.getSelectedItemPosition() == 0)
            profile.m_stTopog.m_nElcUseType = 0;
        else profile.m_stTopog.m_nElcUseType = 17;
        // Only a valid position changes the limit. Otherwise bubbleLimitDeg keeps its earlier
        // value: the stored limit when the view was built from the profile, or 0 when it was
        // restored from a Bundle.
        int i = bubbleValueSpinner.getSelectedItemPosition();
        if(i >=0 && i < bubbleValueSpinner.getCount())
            bubbleLimitDeg = (double)(bubbleAdapter.getItemValue(i));

        // degrees to radians
        profile.m_stTopog.m_dElcBubbleLimit =  bubbleLimitDeg*3.14159265358979/180.0;

    }

}
