/*
 * Edits the fixed-length record layout for import or export: how many header lines to skip, and up
 * to six fields, each with a content type picked in a spinner and a width typed in an edit box. On
 * first creation the values are read from the ini section chosen by the import flag, through
 * NativeLibGdk1io. When the fragment is recreated, the values come instead from the Bundle written
 * by onSaveInstanceState, so the user's unsaved edits survive. canAdvance checks the inputs. Only
 * when every check passes does it write the values back under the same ini keys and return true.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

public class JFragImpExpAdvFixLen
        extends JMercurioFragment
{
    // embedded static members
    static final String SAVED_BUNDLE_FIXLENHEADER = "nFixLenHeader";
    static final String SAVED_BUNDLE_FIXLENFIELD01 = "nFixLenField01";
    static final String SAVED_BUNDLE_FIXLENFIELD02 = "nFixLenField02";
    static final String SAVED_BUNDLE_FIXLENFIELD03 = "nFixLenField03";
    static final String SAVED_BUNDLE_FIXLENFIELD04 = "nFixLenField04";
    static final String SAVED_BUNDLE_FIXLENFIELD05 = "nFixLenField05";
    static final String SAVED_BUNDLE_FIXLENFIELD06 = "nFixLenField06";
    static final String SAVED_BUNDLE_FIXLENSIZE01 = "nFixLenSize01";
    static final String SAVED_BUNDLE_FIXLENSIZE02 = "nFixLenSize02";
    static final String SAVED_BUNDLE_FIXLENSIZE03 = "nFixLenSize03";
    static final String SAVED_BUNDLE_FIXLENSIZE04 = "nFixLenSize04";
    static final String SAVED_BUNDLE_FIXLENSIZE05 = "nFixLenSize05";
    static final String SAVED_BUNDLE_FIXLENSIZE06 = "nFixLenSize06";

    // protected members
    protected EditText m_EdtHeader;
    protected Spinner m_SpnField01;
    protected Spinner m_SpnField02;
    protected Spinner m_SpnField03;
    protected Spinner m_SpnField04;
    protected Spinner m_SpnField05;
    protected Spinner m_SpnField06;
    /**
     * Width box n belongs to spinner n; the index pairing is kept through the arrays in canAdvance
     * and the numbered ini keys.
     */
    protected EditText m_EdtFSize01, m_EdtFSize02, m_EdtFSize03, m_EdtFSize04, m_EdtFSize05,
                       m_EdtFSize06;
    /**
     * Stays false from the constructor unless setVars(true) is called, so the export section is
     * used by default.
     */
    protected boolean m_bIsImport;

    // constructor
    public JFragImpExpAdvFixLen()
    {
        super();
        m_bIsImport = false;
    }
    /**
     * The flag is read when the view is created, to pick the section to load, and again in
     * canAdvance, to pick the section to write. Changing it after the view exists would save to a
     * section other than the one loaded.
     */
    public void setVars(boolean a_bIsImport)    // must be set before onCreateView
    {
        m_bIsImport = a_bIsImport;
    }


    ///////////////////////
    // Fragment overrides
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View l_RetView = inflater.inflate(
                    R.layout.lcb_fragment_mercurio_fixedlen, container, false);

        m_EdtHeader = (EditText) l_RetView.findViewById(R.id.iecfg_edtHeadSize);
        m_SpnField01 = (Spinner) l_RetView.findViewById(R.id.iecfg_spnContent01);
        m_SpnField02 = (Spinner) l_RetView.findViewById(R.id.iecfg_spnContent02);
        m_SpnField03 = (Spinner) l_RetView.findViewById(R.id.iecfg_spnContent03);
        m_SpnField04 = (Spinner) l_RetView.findViewById(R.id.iecfg_spnContent04);
        m_SpnField05 = (Spinner) l_RetView.findViewById(R.id.iecfg_spnContent05);
        m_SpnField06 = (Spinner) l_RetView.findViewById(R.id.iecfg_spnContent06);

        m_EdtFSize01 = (EditText) l_RetView.findViewById(R.id.iecfg_edtSize01);
        m_EdtFSize02 = (EditText) l_RetView.findViewById(R.id.iecfg_edtSize02);
        m_EdtFSize03 = (EditText) l_RetView.findViewById(R.id.iecfg_edtSize03);
        m_EdtFSize04 = (EditText) l_RetView.findViewById(R.id.iecfg_edtSize04);
        m_EdtFSize05 = (EditText) l_RetView.findViewById(R.id.iecfg_edtSize05);
        m_EdtFSize06 = (EditText) l_RetView.findViewById(R.id.iecfg_edtSize06);

        // The bundle is null only on the first creation. Afterwards it holds what the user last
        // entered, so the ini is not reread and does not overwrite those edits, for example on
        // rotation.
        if (savedInstanceState == null)
        {   // very first time in this lifecycle load ini settings
            String l_sSection;
            // These section names must match the ones in canAdvance, or settings would be saved
            // where they are never loaded.
            if (m_bIsImport) l_sSection = "Importazione";
            else             l_sSection = "Esportazione";

            // Defaults for an empty ini: 0 header lines, spinner position 5 for every field (the
            // position canAdvance treats as "None"), and width 12. A fresh install therefore shows
            // six "None" fields, each 12 wide.
            int l_nDelimHeader = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Num_righe", 0);
            int l_nField01 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Campo1", 5);
            int l_nField02 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Campo2", 5);
            int l_nField03 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Campo3", 5);
            int l_nField04 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Campo4", 5);
            int l_nField05 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Campo5", 5);
            int l_nField06 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "Campo6", 5);

            int l_nFSize01 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "LCampo1", 12);
            int l_nFSize02 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "LCampo2", 12);
            int l_nFSize03 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "LCampo3", 12);
            int l_nFSize04 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "LCampo4", 12);
            int l_nFSize05 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "LCampo5", 12);
            int l_nFSize06 = NativeLibGdk1io.GetIntValueFromIni(l_sSection, "LCampo6", 12);

            m_EdtHeader.setText(String.valueOf(l_nDelimHeader));
            // The ini stores the spinner's adapter position, not a value. Reordering the spinner's
            // entries would change what the stored numbers mean.
            m_SpnField01.setSelection(l_nField01);
            m_SpnField02.setSelection(l_nField02);
            m_SpnField03.setSelection(l_nField03);
            m_SpnField04.setSelection(l_nField04);
            m_SpnField05.setSelection(l_nField05);
            m_SpnField06.setSelection(l_nField06);

            m_EdtFSize01.setText(String.valueOf(l_nFSize01));
            m_EdtFSize02.setText(String.valueOf(l_nFSize02));
            m_EdtFSize03.setText(String.valueOf(l_nFSize03));
            m_EdtFSize04.setText(String.valueOf(l_nFSize04));
            m_EdtFSize05.setText(String.valueOf(l_nFSize05));
            m_EdtFSize06.setText(String.valueOf(l_nFSize06));
        }
        else
        {
            // getInt returns 0 for a missing key, but onSaveInstanceState always writes all
            // thirteen keys, so each one is present here.
            int l_nDelimHeader = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENHEADER);
            int l_nField01 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENFIELD01);
            int l_nField02 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENFIELD02);
            int l_nField03 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENFIELD03);
            int l_nField04 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENFIELD04);
            int l_nField05 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENFIELD05);
            int l_nField06 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENFIELD06);

            int l_nFSize01 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENSIZE01);
            int l_nFSize02 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENSIZE02);
            int l_nFSize03 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENSIZE03);
            int l_nFSize04 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENSIZE04);
            int l_nFSize05 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENSIZE05);
            int l_nFSize06 = savedInstanceState.getInt(SAVED_BUNDLE_FIXLENSIZE06);

            m_EdtHeader.setText(String.valueOf(l_nDelimHeader));
            m_SpnField01.setSelection(l_nField01);
            m_SpnField02.setSelection(l_nField02);
            m_SpnField03.setSelection(l_nField03);
            m_SpnField04.setSelection(l_nField04);
            m_SpnField05.setSelection(l_nField05);
            m_SpnField06.setSelection(l_nField06);

            m_EdtFSize01.setText(String.valueOf(l_nFSize01));
            m_EdtFSize02.setText(String.valueOf(l_nFSize02));
            m_EdtFSize03.setText(String.valueOf(l_nFSize03));
            m_EdtFSize04.setText(String.valueOf(l_nFSize04));
            m_EdtFSize05.setText(String.valueOf(l_nFSize05));
            m_EdtFSize06.setText(String.valueOf(l_nFSize06));
        }

        return (l_RetView);
    }

    @Override
    public void onSaveInstanceState(Bundle a_BundleResult)
    {
        // An empty header box is saved as 0, so after recreation it shows "0" instead of staying
        // blank.
        String l_sNoHeader = m_EdtHeader.getText().toString();
        if (l_sNoHeader.isEmpty())
        {
            a_BundleResult.putInt(SAVED_BUNDLE_FIXLENHEADER, 0);
        }
        else
        {
            a_BundleResult.putInt(SAVED_BUNDLE_FIXLENHEADER, Integer.parseInt(l_sNoHeader));
        }

        // Positions are saved with the same numbering the ini uses, so both restore paths call
        // setSelection the same way.
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENFIELD01, m_SpnField01.getSelectedItemPosition());
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENFIELD02, m_SpnField02.getSelectedItemPosition());
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENFIELD03, m_SpnField03.getSelectedItemPosition());
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENFIELD04, m_SpnField04.getSelectedItemPosition());
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENFIELD05, m_SpnField05.getSelectedItemPosition());
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENFIELD06, m_SpnField06.getSelectedItemPosition());

        // Each width follows the same rule: empty text is saved as 0, otherwise the text is parsed
        // as an integer.
        String l_sTemp = m_EdtFSize01.getText().toString();
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENSIZE01,
                              (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp));
        l_sTemp = m_EdtFSize02.getText().toString();
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENSIZE02,
                              (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp));
        l_sTemp = m_EdtFSize03.getText().toString();
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENSIZE03,
                              (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp));
        l_sTemp = m_EdtFSize04.getText().toString();
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENSIZE04,
                              (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp));
        l_sTemp = m_EdtFSize05.getText().toString();
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENSIZE05,
                              (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp));
        l_sTemp = m_EdtFSize06.getText().toString();
        a_BundleResult.putInt(SAVED_BUNDLE_FIXLENSIZE06,
                              (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp));

        super.onSaveInstanceState(a_BundleResult);
    }


    // public Fragment methods
    @Override
    public boolean canAdvance()          // if user configuration is OK, so on, return true.
                                         // False if errors
    {
        // An empty header box becomes -1, which fails the 0 to 100 range check below. For example,
        // "" gives an error toast and returns false without writing anything.
        String l_sNoHeader = m_EdtHeader.getText().toString();
        int l_nNoHeader = -1;
        if (!l_sNoHeader.isEmpty()) l_nNoHeader = Integer.parseInt(l_sNoHeader);
        if ((l_nNoHeader < 0)||(l_nNoHeader > 100))
        {
            GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgNoValidHeadLen,
                               Toast.LENGTH_LONG).show();
            return (false);
        }

        boolean l_bValid = true;
        // Element i is the selected position of spinner i+1. Position 5 is the "None" entry that
        // the next loops skip.
        int[] l_nFieldTypes = {m_SpnField01.getSelectedItemPosition(),
                               m_SpnField02.getSelectedItemPosition(),
                               m_SpnField03.getSelectedItemPosition(),
                               m_SpnField04.getSelectedItemPosition(),
                               m_SpnField05.getSelectedItemPosition(),
                               m_SpnField06.getSelectedItemPosition()};
        // The outer loop stops at index 4 because the last element has no later element to compare
        // with. Only pairs whose first element is not 5 are compared, so any number of fields may
        // be "None" while every other type may appear once. For example, {0,1,5,5,0,5} fails
        // because indexes 0 and 4 are both 0. The loop does not stop at the first match, but the
        // result is the same.
        for (int l_nLpx = 0; l_nLpx < 5; l_nLpx++)   // check uniqueness of all fields except "None"
        {
            if (l_nFieldTypes[l_nLpx] != 5)
            {
                for (int l_nLpy = l_nLpx + 1; l_nLpy < 6; l_nLpy++)
                {
                    if (l_nFieldTypes[l_nLpy] == l_nFieldTypes[l_nLpx]) l_bValid = false;
                }
            }
        }
        // On a duplicate, the toast is shown and control falls through to the final return false;
        // the width check is not reached.
        if (!l_bValid) GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgNoWrongFields,
                                          Toast.LENGTH_LONG).show();
        else
        {
            // An empty width box becomes 0, which fails the range check for any field that is not
            // "None".
            int[] l_nFieldSizes = new int[6];
            String l_sTemp = m_EdtFSize01.getText().toString();
            l_nFieldSizes[0] = (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp);
            l_sTemp = m_EdtFSize02.getText().toString();
            l_nFieldSizes[1] = (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp);
            l_sTemp = m_EdtFSize03.getText().toString();
            l_nFieldSizes[2] = (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp);
            l_sTemp = m_EdtFSize04.getText().toString();
            l_nFieldSizes[3] = (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp);
            l_sTemp = m_EdtFSize05.getText().toString();
            l_nFieldSizes[4] = (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp);
            l_sTemp = m_EdtFSize06.getText().toString();
            l_nFieldSizes[5] = (l_sTemp.isEmpty()) ? 0 : Integer.parseInt(l_sTemp);
            // Only fields that are not "None" must have a width from 1 to 1000. A "None" field
            // keeps whatever width it has, including 0, and that width is still written below.
            // Example: type 2 with width 0 is invalid, while type 5 with width 0 passes.
            for (int l_nLpx = 0; l_nLpx < 6; l_nLpx++)   // check non-"None" length
            {
                if (l_nFieldTypes[l_nLpx] != 5)
                {
                    if ((l_nFieldSizes[l_nLpx] < 1)||(l_nFieldSizes[l_nLpx] > 1000))
                        l_bValid = false;
                }
            }
            if (!l_bValid) GToast.makeTextErr(getActivity(), R.string.ToastMsg_MsgWrongSizeFields,
                                              Toast.LENGTH_LONG).show();
            else
            {
                // The section is chosen from the current flag, with the same names used when
                // loading.
                String l_sSection;
                if (m_bIsImport) l_sSection = "Importazione";
                else             l_sSection = "Esportazione";

                // These are the same thirteen keys that onCreateView reads, so the next first
                // creation shows exactly what was accepted here.
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Num_righe", l_nNoHeader);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Campo1", l_nFieldTypes[0]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Campo2", l_nFieldTypes[1]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Campo3", l_nFieldTypes[2]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Campo4", l_nFieldTypes[3]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Campo5", l_nFieldTypes[4]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "Campo6", l_nFieldTypes[5]);

                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "LCampo1", l_nFieldSizes[0]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "LCampo2", l_nFieldSizes[1]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "LCampo3", l_nFieldSizes[2]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "LCampo4", l_nFieldSizes[3]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "LCampo5", l_nFieldSizes[4]);
                NativeLibGdk1io.WriteIntValueInIni(l_sSection, "LCampo6", l_nFieldSizes[5]);

                // This is the only path that returns true, and it is reached only after the
                // header, uniqueness and width checks have all passed.
                return (true);
            }
        }

        // Reached after either the duplicate-field toast or the width toast; in both cases nothing
        // has been written to the ini.
        return (false);
    }
}
