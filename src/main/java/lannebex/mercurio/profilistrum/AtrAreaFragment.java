/*
 * Lets the user edit the horizontal and vertical scan area and an on/off ATR choice held in the
 * inherited profile's motor settings. onCreateView fills the two GEditInt fields and the radio
 * group, either from the profile or from a Bundle written by onSaveInstanceState under the same
 * three keys. commitSettings reads the widgets again and writes them back to the profile, so it
 * needs onCreateView to have run first.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.main.R;

/**
 * The fragment working like a page in instrument configuration dialog.
 * It is intended for configuration of ATR instruments.
 */
public class AtrAreaFragment extends ProfileFragmentBase {
    /**
     * The scan area edits and the ATR radio group are looked up in onCreateView and read again by
     * onSaveInstanceState and commitSettings.
     */
    GEditInt horizScanArea, vertScanArea;
    RadioGroup atrEnableGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzarea_top04, container, false);

        String pTitle;
        // The class is compared exactly, so only JDlgUserProfileMain itself gets the profile
        // dialog title and " - " in front of the page title; any other activity, subclasses
        // included, shows the page title alone.
        boolean bAddTitle = (getActivity().getClass() == JDlgUserProfileMain.class);
        if (bAddTitle)pTitle = getResources().getString(R.string.ProfileStrum_DlgTitle )+" - ";
        else pTitle = "";
        pTitle += getResources().getString(R.string.OpzAreaTop_DlgTitle );
        getActivity().setTitle(pTitle);

        horizScanArea = (GEditInt) view.findViewById(R.id.opzareatop_edtAreaHoriz );
        vertScanArea = (GEditInt) view.findViewById(R.id.opzareatop_edtAreaVert );

        atrEnableGroup = (RadioGroup) view.findViewById(R.id.opzareatop_radgrpATREnable);

        int area_h, area_v, atr;
        // A fresh view starts from the profile; a recreated one starts from the values saved in
        // onSaveInstanceState, so unsaved edits survive rotation.
        if (savedInstanceState == null) {
            area_h = profile.m_stTopog.m_stMotor.m_nHorizScan;
            area_v = profile.m_stTopog.m_stMotor.m_nVertScan;
            atr = profile.m_stTopog.m_stMotor.m_nAtrUse;
        }
        else{
            area_h = savedInstanceState.getInt("nOpzMotoScanAreaH");
            area_v = savedInstanceState.getInt("nOpzMotoScanAreaV");
            atr = savedInstanceState.getInt("nOpzATREnabled");
        }
        horizScanArea.setValue(area_h);
        vertScanArea.setValue(area_v);

        // Only 0 selects "No"; any other stored value, such as 1 or 2, selects "Yes".
        if (atr == 0) atrEnableGroup.check(R.id.opzareatop_radATRNo);
        else atrEnableGroup.check(R.id.opzareatop_radATRYes);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int area_h, area_v, atr;

        // An empty field is saved as 0, not left out.
        if (!vertScanArea.isTextEmpty()) area_v = (int) vertScanArea.getValue();
        else area_v = 0;
        if (!horizScanArea.isTextEmpty()) area_h = (int) horizScanArea.getValue();
        else area_h = 0;

        // Only the "Yes" button gives 1; "No" or no checked button gives 0.
        if(atrEnableGroup.getCheckedRadioButtonId() == R.id.opzareatop_radATRYes)
            atr = 1;
        else atr = 0;

        outState.putInt("nOpzMotoScanAreaH",area_h);
        outState.putInt("nOpzMotoScanAreaV",area_v);
        outState.putInt("nOpzATREnabled", atr);
    }

    @Override
    public void commitSettings() {
        int area_h,area_v, atr;

        // Same reading rules as onSaveInstanceState: an empty edit becomes 0, and ATR is 1 only
        // when "Yes" is checked.
        if (!vertScanArea.isTextEmpty()) area_v = (int) vertScanArea.getValue();
        else area_v = 0;
        if (!horizScanArea.isTextEmpty()) area_h = (int) horizScanArea.getValue();
        else area_h = 0;
        if(atrEnableGroup.getCheckedRadioButtonId() == R.id.opzareatop_radATRYes)
            atr = 1;
        else atr = 0;


        // The values go straight into the profile, so an emptied field overwrites the stored scan
        // area with 0.
        profile.m_stTopog.m_stMotor.m_nHorizScan=area_h;
        profile.m_stTopog.m_stMotor.m_nVertScan=area_v;
        profile.m_stTopog.m_stMotor.m_nAtrUse=atr;


    }
}
