/*
 * Edits the motor and scan options of the instrument in the user profile: horizontal and vertical
 * scan area, wait time, scan pattern, rotation and, for some models, a tracking-light flag.
 * onCreateView loads values from the profile motor structure or from the saved bundle, then
 * adjusts widgets by model: one model check hides the wait time and scan pattern, another decides
 * whether the tracking checkbox appears at all. onSaveInstanceState and saveData read and parse
 * the same widgets in the same way; the first puts the values in the bundle, the second writes
 * them into the profile.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;

public class JUserProf_PgTp02_OpzMoto extends JUserProfileFragment {

    /**
     * Bundle keys hold parsed numbers and a scan-pattern index of 0 or 1, so onCreateView can feed
     * them through the same code path as profile values.
     */
    static final String SAVED_BUNDLE_SCANAREA_H = "nOpzMotoScanAreaH";
    static final String SAVED_BUNDLE_SCANAREA_V = "nOpzMotoScanAreaV";
    static final String SAVED_BUNDLE_WAITTIME   = "nOpzMotoWaitTime";
    static final String SAVED_BUNDLE_SCANTYPE   = "nOpzMotoScanType";
    static final String SAVED_BUNDLE_ROTATION   = "nOpzMotoRotation";
    static final String SAVED_BUNDLE_TRACKING   = "bOpzScanTracking";

    // Objects in this class
    TextView    m_LblScanType;
    TextView    m_LblWaitTime;
    EditText    m_EdtScanH;
    EditText    m_EdtScanV;
    EditText    m_EdtWaitTime;
    RadioGroup  m_RadGrpScanType;
    Spinner     m_SpnRotation;
    CheckBox    m_ChkTracking;
    boolean     m_bIsSokkia;

    /**
     * The model code comes from the native profile handle m_pUserProfile, not from the Java
     * structure used by isUserProfileApl1; a listed code returns true, any other false.
     */
    protected boolean isSokkia(){
        int nEnumModel;

        nEnumModel = NativeLibGmw2scom.UserProfile_GetTopogModel( m_pUserProfile );

        switch(nEnumModel) {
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
                return false;
        }
    }

    /**
     * Reads the model from the Java profile structure; only the listed codes show, restore and
     * save the tracking checkbox.
     */
    protected boolean isUserProfileApl1(){
        int nEnumModel;

        nEnumModel = m_stUserProfile.m_stTopog.m_nModel;

        switch(nEnumModel) {
            case 111101:
            case 111106:
            case 111109:
            case 111124:
            case 131102:
            case 131103:
            case 131105:
            case 131107:
            case 131108:
            case 131111:
            case 131112:
                return true;
            default:
                return false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // call super.onCreateView() method
        super.onCreateView(inflater, container, savedInstanceState);

        // chain in our view
        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzmoto_top02, container, false);

        //set nuovo titolo dlg
        String sTitle;

        if( this.getActivity().getClass() == JDlgUserProfileMain.class ) {
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.OpzMotoTop_DlgTitle);
            sTitle = sTitle + " - " + sSubTitle;
        } else {
            sTitle = getResources().getString(R.string.OpzMotoTop_DlgTitle);
        }
        getActivity().setTitle(sTitle);


        // These zero and false defaults are overwritten by whichever branch below runs.
        int nHScanArea = 0;
        int nVScanArea = 0;
        int nWaitTime = 0;
        int nScanType = 0;
        int nRotation = 0;
        boolean bTracking = false;

        // locate objects
        m_EdtScanH      = (EditText)    l_RetView.findViewById(R.id.opzmototop_edtAreaHoriz);
        m_EdtScanV      = (EditText)    l_RetView.findViewById(R.id.opzmototop_edtAreaVert);
        m_LblWaitTime   = (TextView)    l_RetView.findViewById(R.id.opzmototop_txtTimeWait);
        m_EdtWaitTime   = (EditText)    l_RetView.findViewById(R.id.opzmototop_edtTimeWait);
        m_LblScanType   = (TextView)    l_RetView.findViewById(R.id.opzmototop_txtScanType);
        m_RadGrpScanType= (RadioGroup)  l_RetView.findViewById(R.id.opzmototop_radgrpScheme);
        m_SpnRotation   = (Spinner)     l_RetView.findViewById(R.id.opzmototop_spnRotate);
        m_ChkTracking   = (CheckBox)    l_RetView.findViewById(R.id.opzscantop_chkTracking);


        // Null bundle: take values from the profile; otherwise take what onSaveInstanceState
        // stored, so unsaved edits survive recreation.
        if( savedInstanceState == null ) {
            nHScanArea  = m_stUserProfile.m_stTopog.m_stMotor.m_nHorizScan;
            nVScanArea  = m_stUserProfile.m_stTopog.m_stMotor.m_nVertScan;
            nWaitTime   = m_stUserProfile.m_stTopog.m_stMotor.m_nWaitTime;
            nScanType   = m_stUserProfile.m_stTopog.m_stMotor.m_nScanPattern;
            nRotation   = m_stUserProfile.m_stTopog.m_stMotor.m_nTpStRot;
            bTracking   = m_stUserProfile.m_stTopog.m_stMotor.m_bTrackLight;
        } else {
            nHScanArea  = savedInstanceState.getInt(SAVED_BUNDLE_SCANAREA_H);
            nVScanArea  = savedInstanceState.getInt(SAVED_BUNDLE_SCANAREA_V);
            nWaitTime   = savedInstanceState.getInt(SAVED_BUNDLE_WAITTIME);
            nScanType   = savedInstanceState.getInt(SAVED_BUNDLE_SCANTYPE);
            nRotation   = savedInstanceState.getInt(SAVED_BUNDLE_ROTATION);
            bTracking   = savedInstanceState.getBoolean(SAVED_BUNDLE_TRACKING);
        }

        m_EdtScanH.setText(String.valueOf(nHScanArea));
        m_EdtScanV.setText(String.valueOf(nVScanArea));
        m_EdtWaitTime.setText(String.valueOf(nWaitTime));
        // Scan pattern 0 checks the first radio button; any other value, not only 1, checks the
        // second.
        if(nScanType == 0)
            m_RadGrpScanType.check(R.id.opzmototop_radSchema1);
        else
            m_RadGrpScanType.check(R.id.opzmototop_radSchema2);

        // Bounds check against the spinner's item count: e.g. rotation 5 with four items, or any
        // negative value, leaves the spinner's default selection.
        if( nRotation < m_SpnRotation.getCount() && nRotation >=0 )
            m_SpnRotation.setSelection(nRotation);

        // INVISIBLE keeps the layout space; the hidden fields are still filled above and their
        // values are still written by saveData.
        if(isSokkia()){
            m_LblWaitTime.setVisibility(View.INVISIBLE);
            m_EdtWaitTime.setVisibility(View.INVISIBLE);
            m_LblScanType.setVisibility(View.INVISIBLE);
            m_RadGrpScanType.setVisibility(View.INVISIBLE);
        }

        // GONE removes the checkbox from the layout, and the loaded tracking flag is then not
        // applied.
        if(isUserProfileApl1()){
            m_ChkTracking.setChecked(bTracking);
        } else {
            m_ChkTracking.setVisibility(View.GONE);
        }

        // return our chained in view
        return l_RetView;
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // call super onSaveInstance to save views and fragment ids
        super.onSaveInstanceState(savedInstanceState);

        int     nHScanArea = 0;
        int     nVScanArea = 0;
        int     nWaitTime = 0;
        int     nScanType = 0;
        int     nRotation;
        boolean bTracking = false;

        // Empty text fields are stored as 0 rather than parsed; e.g. a cleared wait-time field
        // puts 0 in the bundle.
        String sHScanArea = m_EdtScanH.getText().toString();
        String sVScanArea = m_EdtScanV.getText().toString();
        String sWaitTime  = m_EdtWaitTime.getText().toString();

        if(!sVScanArea.isEmpty())
            nVScanArea = Integer.parseInt(sVScanArea);

        if(!sHScanArea.isEmpty())
            nHScanArea = Integer.parseInt(sHScanArea);

        if(!sWaitTime.isEmpty())
            nWaitTime = Integer.parseInt(sWaitTime);

        // Any state other than the first radio button checked, including none checked, stores
        // pattern 1.
        if(m_RadGrpScanType.getCheckedRadioButtonId() == R.id.opzmototop_radSchema1)
            nScanType = 0;
        else
            nScanType = 1;

        nRotation = m_SpnRotation.getSelectedItemPosition();

        // For models outside that list the flag is stored as false.
        if(isUserProfileApl1())
            bTracking = m_ChkTracking.isChecked();

        savedInstanceState.putInt(SAVED_BUNDLE_SCANAREA_H, nHScanArea);
        savedInstanceState.putInt(SAVED_BUNDLE_SCANAREA_V, nVScanArea);
        savedInstanceState.putInt(SAVED_BUNDLE_WAITTIME, nWaitTime);
        savedInstanceState.putInt(SAVED_BUNDLE_SCANTYPE, nScanType);
        savedInstanceState.putInt(SAVED_BUNDLE_ROTATION, nRotation);
        savedInstanceState.putBoolean(SAVED_BUNDLE_TRACKING, bTracking);

    }

    /**
     * Same parsing as onSaveInstanceState, but the result goes into the profile motor structure,
     * so an empty field writes 0 into the profile.
     */
    @Override
    public void saveData() {

        int nHScanArea = 0;
        int nVScanArea = 0;
        int nWaitTime = 0;
        int nScanType = 0;
        int nRotation;

        String sHScanArea = m_EdtScanH.getText().toString();
        String sVScanArea = m_EdtScanV.getText().toString();
        String sWaitTime  = m_EdtWaitTime.getText().toString();

        if(!sVScanArea.isEmpty())
            nVScanArea = Integer.parseInt(sVScanArea);

        if(!sHScanArea.isEmpty())
            nHScanArea = Integer.parseInt(sHScanArea);

        if(!sWaitTime.isEmpty())
            nWaitTime = Integer.parseInt(sWaitTime);

        if(m_RadGrpScanType.getCheckedRadioButtonId() == R.id.opzmototop_radSchema1)
            nScanType = 0;
        else
            nScanType = 1;

        nRotation = m_SpnRotation.getSelectedItemPosition();

        m_stUserProfile.m_stTopog.m_stMotor.m_nHorizScan   = nHScanArea;
        m_stUserProfile.m_stTopog.m_stMotor.m_nVertScan    = nVScanArea;
        m_stUserProfile.m_stTopog.m_stMotor.m_nWaitTime    = nWaitTime;
        m_stUserProfile.m_stTopog.m_stMotor.m_nScanPattern = nScanType;
        m_stUserProfile.m_stTopog.m_stMotor.m_nTpStRot     = nRotation;

        // For other models m_bTrackLight keeps its previous profile value, since the checkbox was
        // hidden.
        if(isUserProfileApl1())
            m_stUserProfile.m_stTopog.m_stMotor.m_bTrackLight = m_ChkTracking.isChecked();

    }

}
