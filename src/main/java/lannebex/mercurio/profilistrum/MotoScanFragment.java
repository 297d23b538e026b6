/*
 * Edits the motorized scan settings of the inherited profile: horizontal and vertical scan area,
 * wait time, scan scheme, rotation and the tracking light flag. onCreateView fills the widgets
 * from the profile or from a Bundle. It then hides the wait time and scheme controls for models in
 * isScanOptionsHidden and removes the tracking box for models outside supportsTracking.
 * onSaveInstanceState and commitSettings read the widgets with the same rules. The first writes
 * them under the keys onCreateView reads, and the second writes them into the profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

/**
 * The fragment working like a page in instrument configuration dialog.
 * <br/>It is intended for configuration of motorized theodolites.
 */
public class MotoScanFragment  extends ProfileFragmentBase {
    GEditInt horizScanArea, vertScanArea;
    TextView timeWaitLabel, scanTypeLabel;
    GEditInt timeWaitEdit;
    RadioGroup schemeGroup;
    Spinner rotateSpinner;
    CheckBox trackingCheck;


    /**
     * Reads the model code through the native profile handle instead of the profile field, and
     * returns true only for the listed codes.
     */
    protected boolean isScanOptionsHidden(){
        switch (NativeLibGmw2scom.UserProfile_GetTopogModel(profileHandle))
        {
            case 111113:
            case 111118:
            case 111122:
            case 111128:
            case 111131:
            case 116102:
            case 116104:
            case 116112:
            case 116116:
            case 116119:
            case 116122:
            case 121110:
            case 121117:
            case 121121:
            case 121127:
            case 121130:
            case 126101:
            case 126111:
            case 126115:
            case 126118:
            case 126121:
            case 131119:
            case 131120:
            case 131123:
            case 131129:
            case 131132:
            case 131133:
            case 136105:
            case 136113:
            case 136114:
            case 136117:
            case 136120:
            case 136123:
            case 136124:
                return true;

            default:

        }
        return false;
    }


    /**
     * Returns true only for the listed model codes; only these models show the tracking box and
     * write the tracking light flag.
     */
    protected boolean supportsTracking(){
        switch (profile.m_stTopog.m_nModel){
            case 111101:
            case 111106:
            case 111109:
            case 111124:
            case 131102:
            case 131105:
            case 131103:
            case 131107:
            case 131108:
            case 131111:
            case 131112:
                return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzmoto_top02 , container, false);

        String pTitle;
        boolean bAddTitle = (getActivity().getClass() == JDlgUserProfileMain.class);
        if (bAddTitle)pTitle = getResources().getString(R.string.ProfileStrum_DlgTitle )+" - ";
        else pTitle = "";
        pTitle += getResources().getString(R.string.OpzMotoTop_DlgTitle );
        getActivity().setTitle(pTitle);


        horizScanArea = (GEditInt) view.findViewById(R.id.opzmototop_edtAreaHoriz );
        vertScanArea = (GEditInt) view.findViewById(R.id.opzmototop_edtAreaVert );

        timeWaitLabel = (TextView) view.findViewById(R.id.opzmototop_txtTimeWait );
        timeWaitEdit = (GEditInt) view.findViewById(R.id.opzmototop_edtTimeWait );

        scanTypeLabel = (TextView) view.findViewById(R.id.opzmototop_txtScanType  );
        schemeGroup = (RadioGroup) view.findViewById(R.id.opzmototop_radgrpScheme );
        rotateSpinner = (Spinner) view.findViewById(R.id.opzmototop_spnRotate );
        trackingCheck = (CheckBox) view.findViewById(R.id.opzscantop_chkTracking );

        int  area_h,  area_v, time_wait,  scan_type, rotate;
        boolean track_check;
        if (savedInstanceState == null) {
            area_h = profile.m_stTopog.m_stMotor.m_nHorizScan;
            area_v = profile.m_stTopog.m_stMotor.m_nVertScan;
            time_wait = profile.m_stTopog.m_stMotor.m_nWaitTime;
            scan_type = profile.m_stTopog.m_stMotor.m_nScanPattern;
            rotate = profile.m_stTopog.m_stMotor.m_nTpStRot;
            track_check = profile.m_stTopog.m_stMotor.m_bTrackLight;
        }
        else{
            area_h = savedInstanceState.getInt("nOpzMotoScanAreaH");
            area_v = savedInstanceState.getInt("nOpzMotoScanAreaV");
            time_wait = savedInstanceState.getInt("nOpzMotoWaitTime" );
            scan_type = savedInstanceState.getInt("nOpzMotoScanType");
            rotate = savedInstanceState.getInt("nOpzMotoRotation");
            track_check = savedInstanceState.getBoolean("bOpzScanTracking");
        }
        horizScanArea.setValue(area_h);
        vertScanArea.setValue(area_v);
        timeWaitEdit.setValue(time_wait);
        // Scan pattern 0 selects scheme 1; any other stored value selects scheme 2.
        if (scan_type == 0) schemeGroup.check(R.id.opzmototop_radSchema1);
        else schemeGroup.check(R.id.opzmototop_radSchema2);
        // The rotation is applied only when it is a valid spinner position; otherwise the spinner
        // keeps its default selection.
        if ((rotate<rotateSpinner.getCount())&&(rotate>=0))
            rotateSpinner.setSelection(rotate);

        // INVISIBLE keeps the layout space; the hidden controls still hold their values, which are
        // saved and committed as usual.
        if (isScanOptionsHidden()){
            timeWaitLabel.setVisibility(View.INVISIBLE);
            timeWaitEdit.setVisibility(View.INVISIBLE);
            scanTypeLabel.setVisibility(View.INVISIBLE);
            schemeGroup.setVisibility(View.INVISIBLE);
        }
        // For models without tracking the box is removed from the layout and the loaded flag is
        // not shown.
        if (supportsTracking()) {
            trackingCheck.setChecked(track_check);
        }
        else{
            trackingCheck.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int area_h, area_v, time_wait, scan_type, rotate;
        boolean track_state;

        // Empty edit fields are saved as 0.
        if (!vertScanArea.isTextEmpty()) area_v = (int) vertScanArea.getValue();
        else area_v = 0;
        if (!horizScanArea.isTextEmpty()) area_h = (int) horizScanArea.getValue();
        else area_h = 0;
        if (!timeWaitEdit.isTextEmpty()) time_wait = (int) timeWaitEdit.getValue();
        else time_wait = 0;
        // Any state other than scheme 1 checked, including none checked, saves scheme type 1.
        if(schemeGroup.getCheckedRadioButtonId() == R.id.opzmototop_radSchema1) scan_type = 0;
                else scan_type = 1;
        rotate = rotateSpinner.getSelectedItemPosition();
        // Unsupported models always save false, since their box is removed.
        if (supportsTracking()){
            track_state = trackingCheck.isChecked();
        }
        else track_state = false;


        outState.putInt("nOpzMotoScanAreaH",area_h);
        outState.putInt("nOpzMotoScanAreaV",area_v);
        outState.putInt("nOpzMotoWaitTime",time_wait );
        outState.putInt("nOpzMotoScanType", scan_type);
        outState.putInt("nOpzMotoRotation", rotate);
        outState.putBoolean("bOpzScanTracking", track_state);

    }

    @Override
    public void commitSettings() {
        int area_h,area_v,time_wait,scan_type, rotate;
        boolean track_check;

        if (!vertScanArea.isTextEmpty()) area_v = (int) vertScanArea.getValue();
        else area_v = 0;
        if (!horizScanArea.isTextEmpty()) area_h = (int) horizScanArea.getValue();
        else area_h = 0;
        if (!timeWaitEdit.isTextEmpty()) time_wait = (int) timeWaitEdit.getValue();
        else time_wait = 0;
        if(schemeGroup.getCheckedRadioButtonId() == R.id.opzmototop_radSchema1) scan_type = 0;
        else scan_type = 1;
        rotate = rotateSpinner.getSelectedItemPosition();


        // All five values are written even when the scan options are hidden, so an empty wait time
        // field stores 0.
        profile.m_stTopog.m_stMotor.m_nHorizScan=area_h;
        profile.m_stTopog.m_stMotor.m_nVertScan=area_v;
        profile.m_stTopog.m_stMotor.m_nWaitTime=time_wait;
        profile.m_stTopog.m_stMotor.m_nScanPattern=scan_type;
        profile.m_stTopog.m_stMotor.m_nTpStRot=rotate;

        // Only models with tracking write the tracking light flag; other models keep the value
        // already in the profile.
        if (supportsTracking()){
            track_check = trackingCheck.isChecked();
            profile.m_stTopog.m_stMotor.m_bTrackLight = track_check;
        }

    }
}
