/*
 * Edits the GPS export settings: a field separator, an angle format, a checkbox flag, and eighteen
 * output columns, each with a content choice and a decimal count. On a fresh start onCreateView
 * fills the widgets from the EsportazioneGps section of the INI store through NativeLibGdk1io.
 * After re-creation it fills them from the Bundle that onSaveInstanceState wrote, which uses the
 * same encoding, so the screen comes back as it was. Each content spinner carries its decimal box
 * as its tag, and one shared listener enables or disables that box through isDecimalEditVisible.
 * canAdvance writes every widget value back to the INI keys that onCreateView reads.
 */
package lannebex.mercurio.libcommonbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import lannebex.mercurio.basesupport.JMercurioFragment;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk1io;

/**
 * The widgets are the only state. onSaveInstanceState and canAdvance read the widget fields
 * directly, so both depend on onCreateView having run first and filled these references.
 */
public class JFragImpExpAdvGps extends JMercurioFragment {
    /**
     * Bundle keys used only between onSaveInstanceState and the restore branch of onCreateView.
     * The separator is stored as a code from 0 to 3, not as a radio button id, so the restore
     * branch can feed it to the same setChecked comparisons as the INI value.
     */
    static final String SAVED_BUNDLE_GPSSEPARATOR = "nGpsSeparator";
    static final String SAVED_BUNDLE_GPSANGLEFMT = "nGpsAngleFmt";
    static final String SAVED_BUNDLE_GPSINSAPICI = "bGpsInsApici";
    /**
     * One key per column for the content spinner position. Key NN pairs with spinner m_SpnFieldNN
     * and with INI key CampoN, e.g. SAVED_BUNDLE_GPSFIELDCONT05 goes with m_SpnField05 and Campo5.
     */
    static final String SAVED_BUNDLE_GPSFIELDCONT01 = "nGpsFieldCont01";
    static final String SAVED_BUNDLE_GPSFIELDCONT02 = "nGpsFieldCont02";
    static final String SAVED_BUNDLE_GPSFIELDCONT03 = "nGpsFieldCont03";
    static final String SAVED_BUNDLE_GPSFIELDCONT04 = "nGpsFieldCont04";
    static final String SAVED_BUNDLE_GPSFIELDCONT05 = "nGpsFieldCont05";
    static final String SAVED_BUNDLE_GPSFIELDCONT06 = "nGpsFieldCont06";
    static final String SAVED_BUNDLE_GPSFIELDCONT07 = "nGpsFieldCont07";
    static final String SAVED_BUNDLE_GPSFIELDCONT08 = "nGpsFieldCont08";
    static final String SAVED_BUNDLE_GPSFIELDCONT09 = "nGpsFieldCont09";
    static final String SAVED_BUNDLE_GPSFIELDCONT10 = "nGpsFieldCont10";
    static final String SAVED_BUNDLE_GPSFIELDCONT11 = "nGpsFieldCont11";
    static final String SAVED_BUNDLE_GPSFIELDCONT12 = "nGpsFieldCont12";
    static final String SAVED_BUNDLE_GPSFIELDCONT13 = "nGpsFieldCont13";
    static final String SAVED_BUNDLE_GPSFIELDCONT14 = "nGpsFieldCont14";
    static final String SAVED_BUNDLE_GPSFIELDCONT15 = "nGpsFieldCont15";
    static final String SAVED_BUNDLE_GPSFIELDCONT16 = "nGpsFieldCont16";
    static final String SAVED_BUNDLE_GPSFIELDCONT17 = "nGpsFieldCont17";
    static final String SAVED_BUNDLE_GPSFIELDCONT18 = "nGpsFieldCont18";
    /**
     * One key per column for the decimal count parsed from the matching m_EdtDecimNN box. Keys 01
     * to 18 line up with the NuDec1 to NuDec18 INI keys.
     */
    static final String SAVED_BUNDLE_GPSFIELDDECIM01 = "nGpsFieldDecim01";
    static final String SAVED_BUNDLE_GPSFIELDDECIM02 = "nGpsFieldDecim02";
    static final String SAVED_BUNDLE_GPSFIELDDECIM03 = "nGpsFieldDecim03";
    static final String SAVED_BUNDLE_GPSFIELDDECIM04 = "nGpsFieldDecim04";
    static final String SAVED_BUNDLE_GPSFIELDDECIM05 = "nGpsFieldDecim05";
    static final String SAVED_BUNDLE_GPSFIELDDECIM06 = "nGpsFieldDecim06";
    static final String SAVED_BUNDLE_GPSFIELDDECIM07 = "nGpsFieldDecim07";
    static final String SAVED_BUNDLE_GPSFIELDDECIM08 = "nGpsFieldDecim08";
    static final String SAVED_BUNDLE_GPSFIELDDECIM09 = "nGpsFieldDecim09";
    static final String SAVED_BUNDLE_GPSFIELDDECIM10 = "nGpsFieldDecim10";
    static final String SAVED_BUNDLE_GPSFIELDDECIM11 = "nGpsFieldDecim11";
    static final String SAVED_BUNDLE_GPSFIELDDECIM12 = "nGpsFieldDecim12";
    static final String SAVED_BUNDLE_GPSFIELDDECIM13 = "nGpsFieldDecim13";
    static final String SAVED_BUNDLE_GPSFIELDDECIM14 = "nGpsFieldDecim14";
    static final String SAVED_BUNDLE_GPSFIELDDECIM15 = "nGpsFieldDecim15";
    static final String SAVED_BUNDLE_GPSFIELDDECIM16 = "nGpsFieldDecim16";
    static final String SAVED_BUNDLE_GPSFIELDDECIM17 = "nGpsFieldDecim17";
    static final String SAVED_BUNDLE_GPSFIELDDECIM18 = "nGpsFieldDecim18";
    /**
     * Read with getCheckedRadioButtonId in onSaveInstanceState and canAdvance to turn the checked
     * button back into a separator code.
     */
    protected RadioGroup m_RadGrpSeparator;
    /**
     * Separator codes: m_RadSpace is 0, m_RadDotCom 1, m_RadComma 2, m_RadTab 3. The same mapping
     * appears in onCreateView, onSaveInstanceState and canAdvance, and all three must be kept in
     * step.
     */
    protected RadioButton m_RadSpace;
    protected RadioButton m_RadDotCom;
    protected RadioButton m_RadComma;
    protected RadioButton m_RadTab;
    /**
     * The angle format choice is stored as the spinner position, both in the Bundle and under the
     * INI key Formato.
     */
    protected Spinner m_SpnFmtAngle;
    /**
     * Stored as a boolean under DelApice in the INI store and under SAVED_BUNDLE_GPSINSAPICI in
     * the Bundle.
     */
    protected CheckBox m_ChkInsApici;
    /**
     * Content spinners for columns 1 to 18. Each position is the value saved under CampoN, and
     * each spinner's tag is set to the decimal box with the same number so the listener can reach
     * it.
     */
    protected Spinner m_SpnField01;
    protected Spinner m_SpnField02;
    protected Spinner m_SpnField03;
    protected Spinner m_SpnField04;
    protected Spinner m_SpnField05;
    protected Spinner m_SpnField06;
    protected Spinner m_SpnField07;
    protected Spinner m_SpnField08;
    protected Spinner m_SpnField09;
    protected Spinner m_SpnField10;
    protected Spinner m_SpnField11;
    protected Spinner m_SpnField12;
    protected Spinner m_SpnField13;
    protected Spinner m_SpnField14;
    protected Spinner m_SpnField15;
    protected Spinner m_SpnField16;
    protected Spinner m_SpnField17;
    protected Spinner m_SpnField18;
    /**
     * Decimal count boxes for columns 1 to 18. Their text is parsed as an int when saved, with an
     * empty box counted as 0. Each box is enabled only when its spinner's content passes
     * isDecimalEditVisible.
     */
    protected EditText m_EdtDecim01;
    protected EditText m_EdtDecim02;
    protected EditText m_EdtDecim03;
    protected EditText m_EdtDecim04;
    protected EditText m_EdtDecim05;
    protected EditText m_EdtDecim06;
    protected EditText m_EdtDecim07;
    protected EditText m_EdtDecim08;
    protected EditText m_EdtDecim09;
    protected EditText m_EdtDecim10;
    protected EditText m_EdtDecim11;
    protected EditText m_EdtDecim12;
    protected EditText m_EdtDecim13;
    protected EditText m_EdtDecim14;
    protected EditText m_EdtDecim15;
    protected EditText m_EdtDecim16;
    protected EditText m_EdtDecim17;
    protected EditText m_EdtDecim18;

    /**
     * One listener shared by all eighteen content spinners. It tells them apart only through the
     * tag each spinner carries, and it ignores a spinner whose tag is null.
     */
    AdapterView.OnItemSelectedListener OnFieldContentItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // parent is the spinner whose choice changed; the view and id arguments are not used.
        public void onItemSelected(AdapterView<?> parent,
                                   View view, int position, long id) {
            // The tag is set in onCreateView before this listener is attached. Any spinner given
            // this listener needs an EditText as its tag, because the cast below would throw
            // ClassCastException for any other type.
            Object l_Tag = parent.getTag();
            if(l_Tag!=null) {
                EditText l_TargetDec=(EditText)l_Tag;
                // position is the newly chosen content index, so picking 13 disables the box and
                // picking 5 enables it. The typed text is left as it is, and it is still saved
                // while the box is disabled.
                l_TargetDec.setEnabled(isDecimalEditVisible(position));
            }
        }

        // The box keeps whatever enabled state it already had.
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Builds the page in four stages whose order matters: find every widget, load the values,
     * apply them to the widgets, then link spinners to boxes and attach the listener. Values come
     * from the INI store on a fresh start and from the Bundle on re-creation.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; only the inflated page below is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false, so the returned view is the inflated page itself and the
        // framework adds it to container.
        View l_RetView = inflater.inflate(R.layout.lcb_fragment_mercurio_expgpsspecial, container, false);

        // Each lookup is cast with no null check, so every id must exist in
        // lcb_fragment_mercurio_expgpsspecial with the matching widget type. A missing id leaves
        // its field null, and the setters below then throw NullPointerException.
        m_RadGrpSeparator=(RadioGroup)l_RetView.findViewById(R.id.iecfggps_radgrpSeparators);
        m_RadSpace=(RadioButton)l_RetView.findViewById(R.id.iecfggps_radSpace);
        m_RadDotCom=(RadioButton)l_RetView.findViewById(R.id.iecfggps_raddotcomma);
        m_RadComma=(RadioButton)l_RetView.findViewById(R.id.iecfggps_radcomma);
        m_RadTab=(RadioButton)l_RetView.findViewById(R.id.iecfggps_radtab);
        m_SpnFmtAngle=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnFmtAngle);
        m_ChkInsApici=(CheckBox)l_RetView.findViewById(R.id.iecfggps_chkInsApi);
        // Content spinners, numbered to pair with the iecfggps_edtSizeNN boxes found after them.
        m_SpnField01=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont01);
        m_SpnField02=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont02);
        m_SpnField03=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont03);
        m_SpnField04=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont04);
        m_SpnField05=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont05);
        m_SpnField06=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont06);
        m_SpnField07=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont07);
        m_SpnField08=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont08);
        m_SpnField09=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont09);
        m_SpnField10=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont10);
        m_SpnField11=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont11);
        m_SpnField12=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont12);
        m_SpnField13=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont13);
        m_SpnField14=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont14);
        m_SpnField15=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont15);
        m_SpnField16=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont16);
        m_SpnField17=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont17);
        m_SpnField18=(Spinner)l_RetView.findViewById(R.id.iecfggps_spnCont18);
        m_EdtDecim01=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize01);
        m_EdtDecim02=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize02);
        m_EdtDecim03=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize03);
        m_EdtDecim04=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize04);
        m_EdtDecim05=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize05);
        m_EdtDecim06=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize06);
        m_EdtDecim07=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize07);
        m_EdtDecim08=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize08);
        m_EdtDecim09=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize09);
        m_EdtDecim10=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize10);
        m_EdtDecim11=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize11);
        m_EdtDecim12=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize12);
        m_EdtDecim13=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize13);
        m_EdtDecim14=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize14);
        m_EdtDecim15=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize15);
        m_EdtDecim16=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize16);
        m_EdtDecim17=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize17);
        m_EdtDecim18=(EditText)l_RetView.findViewById(R.id.iecfggps_edtSize18);

        // Working copies of all settings. One of the two branches below fills them, so the widget
        // setup that follows does not depend on where the values came from.
        int l_nSeparator;
        int l_nFmtAngle;
        boolean l_bInsApi;
        // Index i holds column i+1: l_nFieldConts[0] feeds m_SpnField01, and l_nFiledDecim[17]
        // feeds m_EdtDecim18.
        int[] l_nFieldConts=new int[18];
        int[] l_nFiledDecim=new int[18];

        // Get information from savedInstanceState if available, otherwise from the INI file
        if(savedInstanceState==null) {
            // The section name must equal the one used in canAdvance, or values written there
            // would not be read back here.
            String l_sINISection="EsportazioneGps";
            // Separator code. The default of 0 checks m_RadSpace when the key is absent.
            l_nSeparator=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Delimit", 0);
            // Angle format position. The default of 0 selects the first spinner entry.
            l_nFmtAngle=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Formato", 0);
            // The default of false leaves the checkbox unchecked.
            l_bInsApi=NativeLibGdk1io.GetBoolValueFromIni(l_sINISection, "DelApice", false);
            // The default for CampoN is N-1, so on a first run column 1 shows content 0, column 2
            // content 1, and so on up to column 18 with content 17. With those defaults
            // isDecimalEditVisible turns off the boxes of columns 1, 2, 3 and 14 (contents 0, 1, 2
            // and 13) and leaves the other fourteen enabled.
            l_nFieldConts[0]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo1", 0);
            l_nFieldConts[1]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo2", 1);
            l_nFieldConts[2]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo3", 2);
            l_nFieldConts[3]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo4", 3);
            l_nFieldConts[4]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo5", 4);
            l_nFieldConts[5]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo6", 5);
            l_nFieldConts[6]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo7", 6);
            l_nFieldConts[7]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo8", 7);
            l_nFieldConts[8]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo9", 8);
            l_nFieldConts[9]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo10", 9);
            l_nFieldConts[10]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo11", 10);
            l_nFieldConts[11]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo12", 11);
            l_nFieldConts[12]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo13", 12);
            l_nFieldConts[13]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo14", 13);
            l_nFieldConts[14]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo15", 14);
            l_nFieldConts[15]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo16", 15);
            l_nFieldConts[16]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo17", 16);
            l_nFieldConts[17]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "Campo18", 17);
            // Every decimal count defaults to 3 when its NuDec key is absent, so a first run shows
            // 3 in every box, including the disabled ones.
            l_nFiledDecim[0]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec1", 3);
            l_nFiledDecim[1]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec2", 3);
            l_nFiledDecim[2]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec3", 3);
            l_nFiledDecim[3]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec4", 3);
            l_nFiledDecim[4]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec5", 3);
            l_nFiledDecim[5]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec6", 3);
            l_nFiledDecim[6]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec7", 3);
            l_nFiledDecim[7]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec8", 3);
            l_nFiledDecim[8]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec9", 3);
            l_nFiledDecim[9]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec10", 3);
            l_nFiledDecim[10]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec11", 3);
            l_nFiledDecim[11]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec12", 3);
            l_nFiledDecim[12]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec13", 3);
            l_nFiledDecim[13]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec14", 3);
            l_nFiledDecim[14]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec15", 3);
            l_nFiledDecim[15]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec16", 3);
            l_nFiledDecim[16]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec17", 3);
            l_nFiledDecim[17]=NativeLibGdk1io.GetIntValueFromIni(l_sINISection, "NuDec18", 3);
        } else {
            // Restore from savedInstanceState
            l_nSeparator=savedInstanceState.getInt(SAVED_BUNDLE_GPSSEPARATOR);
            l_nFmtAngle=savedInstanceState.getInt(SAVED_BUNDLE_GPSANGLEFMT);
            l_bInsApi=savedInstanceState.getBoolean(SAVED_BUNDLE_GPSINSAPICI);
            // Bundle.getInt returns 0 for a missing key. A Bundle without these entries would
            // therefore give code 0, position 0 and decimal count 0 rather than the INI defaults.
            l_nFieldConts[0]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT01);
            l_nFieldConts[1]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT02);
            l_nFieldConts[2]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT03);
            l_nFieldConts[3]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT04);
            l_nFieldConts[4]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT05);
            l_nFieldConts[5]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT06);
            l_nFieldConts[6]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT07);
            l_nFieldConts[7]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT08);
            l_nFieldConts[8]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT09);
            l_nFieldConts[9]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT10);
            l_nFieldConts[10]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT11);
            l_nFieldConts[11]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT12);
            l_nFieldConts[12]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT13);
            l_nFieldConts[13]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT14);
            l_nFieldConts[14]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT15);
            l_nFieldConts[15]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT16);
            l_nFieldConts[16]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT17);
            l_nFieldConts[17]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDCONT18);
            l_nFiledDecim[0]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM01);
            l_nFiledDecim[1]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM02);
            l_nFiledDecim[2]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM03);
            l_nFiledDecim[3]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM04);
            l_nFiledDecim[4]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM05);
            l_nFiledDecim[5]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM06);
            l_nFiledDecim[6]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM07);
            l_nFiledDecim[7]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM08);
            l_nFiledDecim[8]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM09);
            l_nFiledDecim[9]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM10);
            l_nFiledDecim[10]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM11);
            l_nFiledDecim[11]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM12);
            l_nFiledDecim[12]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM13);
            l_nFiledDecim[13]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM14);
            l_nFiledDecim[14]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM15);
            l_nFiledDecim[15]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM16);
            l_nFiledDecim[16]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM17);
            l_nFiledDecim[17]=savedInstanceState.getInt(SAVED_BUNDLE_GPSFIELDDECIM18);
        }

        // Set gui elements from informations
        m_RadSpace.setChecked(l_nSeparator==0);
        // Exactly one of the four buttons is checked when the code is 0 to 3. Any other value,
        // e.g. 7 from a hand-edited INI file, checks none. getCheckedRadioButtonId then returns
        // -1, which the later readers map back to 0.
        m_RadDotCom.setChecked(l_nSeparator==1);
        m_RadComma.setChecked(l_nSeparator==2);
        m_RadTab.setChecked(l_nSeparator==3);
        // setSelection treats the stored number as a position in the spinner's adapter. A saved
        // value keeps its meaning only while the adapter entries keep their order.
        m_SpnFmtAngle.setSelection(l_nFmtAngle);
        m_ChkInsApici.setChecked(l_bInsApi);
        // The same rule applies to the eighteen content spinners: each saved position is read
        // against the current item list.
        m_SpnField01.setSelection(l_nFieldConts[0]);
        m_SpnField02.setSelection(l_nFieldConts[1]);
        m_SpnField03.setSelection(l_nFieldConts[2]);
        m_SpnField04.setSelection(l_nFieldConts[3]);
        m_SpnField05.setSelection(l_nFieldConts[4]);
        m_SpnField06.setSelection(l_nFieldConts[5]);
        m_SpnField07.setSelection(l_nFieldConts[6]);
        m_SpnField08.setSelection(l_nFieldConts[7]);
        m_SpnField09.setSelection(l_nFieldConts[8]);
        m_SpnField10.setSelection(l_nFieldConts[9]);
        m_SpnField11.setSelection(l_nFieldConts[10]);
        m_SpnField12.setSelection(l_nFieldConts[11]);
        m_SpnField13.setSelection(l_nFieldConts[12]);
        m_SpnField14.setSelection(l_nFieldConts[13]);
        m_SpnField15.setSelection(l_nFieldConts[14]);
        m_SpnField16.setSelection(l_nFieldConts[15]);
        m_SpnField17.setSelection(l_nFieldConts[16]);
        m_SpnField18.setSelection(l_nFieldConts[17]);
        // Decimal counts are written as decimal strings, e.g. 3 becomes "3". That is the form
        // Integer.parseInt reads back in onSaveInstanceState and canAdvance.
        m_EdtDecim01.setText(String.valueOf(l_nFiledDecim[0]));
        m_EdtDecim02.setText(String.valueOf(l_nFiledDecim[1]));
        m_EdtDecim03.setText(String.valueOf(l_nFiledDecim[2]));
        m_EdtDecim04.setText(String.valueOf(l_nFiledDecim[3]));
        m_EdtDecim05.setText(String.valueOf(l_nFiledDecim[4]));
        m_EdtDecim06.setText(String.valueOf(l_nFiledDecim[5]));
        m_EdtDecim07.setText(String.valueOf(l_nFiledDecim[6]));
        m_EdtDecim08.setText(String.valueOf(l_nFiledDecim[7]));
        m_EdtDecim09.setText(String.valueOf(l_nFiledDecim[8]));
        m_EdtDecim10.setText(String.valueOf(l_nFiledDecim[9]));
        m_EdtDecim11.setText(String.valueOf(l_nFiledDecim[10]));
        m_EdtDecim12.setText(String.valueOf(l_nFiledDecim[11]));
        m_EdtDecim13.setText(String.valueOf(l_nFiledDecim[12]));
        m_EdtDecim14.setText(String.valueOf(l_nFiledDecim[13]));
        m_EdtDecim15.setText(String.valueOf(l_nFiledDecim[14]));
        m_EdtDecim16.setText(String.valueOf(l_nFiledDecim[15]));
        m_EdtDecim17.setText(String.valueOf(l_nFiledDecim[16]));
        m_EdtDecim18.setText(String.valueOf(l_nFiledDecim[17]));
        // Realizza tutte le associazioni
        m_SpnField01.setTag(m_EdtDecim01);
        // Tags must be in place before the listeners are attached below, because the listener
        // finds its target box through getTag and skips a spinner whose tag is still null.
        m_SpnField02.setTag(m_EdtDecim02);
        m_SpnField03.setTag(m_EdtDecim03);
        m_SpnField04.setTag(m_EdtDecim04);
        m_SpnField05.setTag(m_EdtDecim05);
        m_SpnField06.setTag(m_EdtDecim06);
        m_SpnField07.setTag(m_EdtDecim07);
        m_SpnField08.setTag(m_EdtDecim08);
        m_SpnField09.setTag(m_EdtDecim09);
        m_SpnField10.setTag(m_EdtDecim10);
        m_SpnField11.setTag(m_EdtDecim11);
        m_SpnField12.setTag(m_EdtDecim12);
        m_SpnField13.setTag(m_EdtDecim13);
        m_SpnField14.setTag(m_EdtDecim14);
        m_SpnField15.setTag(m_EdtDecim15);
        m_SpnField16.setTag(m_EdtDecim16);
        m_SpnField17.setTag(m_EdtDecim17);
        m_SpnField18.setTag(m_EdtDecim18);
        // The starting enabled state comes directly from the loaded positions rather than from a
        // later onItemSelected call, so the boxes are correct as soon as the view is returned.
        // Both paths use isDecimalEditVisible, so they agree.
        m_EdtDecim01.setEnabled(isDecimalEditVisible(l_nFieldConts[0]));
        m_EdtDecim02.setEnabled(isDecimalEditVisible(l_nFieldConts[1]));
        m_EdtDecim03.setEnabled(isDecimalEditVisible(l_nFieldConts[2]));
        m_EdtDecim04.setEnabled(isDecimalEditVisible(l_nFieldConts[3]));
        m_EdtDecim05.setEnabled(isDecimalEditVisible(l_nFieldConts[4]));
        m_EdtDecim06.setEnabled(isDecimalEditVisible(l_nFieldConts[5]));
        m_EdtDecim07.setEnabled(isDecimalEditVisible(l_nFieldConts[6]));
        m_EdtDecim08.setEnabled(isDecimalEditVisible(l_nFieldConts[7]));
        m_EdtDecim09.setEnabled(isDecimalEditVisible(l_nFieldConts[8]));
        m_EdtDecim10.setEnabled(isDecimalEditVisible(l_nFieldConts[9]));
        m_EdtDecim11.setEnabled(isDecimalEditVisible(l_nFieldConts[10]));
        m_EdtDecim12.setEnabled(isDecimalEditVisible(l_nFieldConts[11]));
        m_EdtDecim13.setEnabled(isDecimalEditVisible(l_nFieldConts[12]));
        m_EdtDecim14.setEnabled(isDecimalEditVisible(l_nFieldConts[13]));
        m_EdtDecim15.setEnabled(isDecimalEditVisible(l_nFieldConts[14]));
        m_EdtDecim16.setEnabled(isDecimalEditVisible(l_nFieldConts[15]));
        m_EdtDecim17.setEnabled(isDecimalEditVisible(l_nFieldConts[16]));
        m_EdtDecim18.setEnabled(isDecimalEditVisible(l_nFieldConts[17]));
        // Attached last, after the selections, tags and enabled states are set. From here on, a
        // change of content in a column updates only that column's box.
        m_SpnField01.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField02.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField03.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField04.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField05.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField06.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField07.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField08.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField09.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField10.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField11.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField12.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField13.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField14.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField15.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField16.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField17.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        m_SpnField18.setOnItemSelectedListener(OnFieldContentItemSelectedListener);
        // The returned view holds every widget the fields refer to; the fields stay in use until
        // the next onCreateView replaces them.
        return l_RetView;
    }

    /**
     * Writes the current widget state to the Bundle under the SAVED_BUNDLE keys, in the encoding
     * onCreateView reads back, and calls the superclass last. It reads the widget fields directly,
     * so onCreateView must have run.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        String l_sTempValue;
        // Maps the checked button id back to a separator code. Any id that is not one of the three
        // listed becomes 0, including m_RadSpace and -1 for no selection.
        int l_nRadioId=m_RadGrpSeparator.getCheckedRadioButtonId();
        if(l_nRadioId==R.id.iecfggps_raddotcomma)
            savedInstanceState.putInt(SAVED_BUNDLE_GPSSEPARATOR,1);
        else if(l_nRadioId==R.id.iecfggps_radcomma)
            savedInstanceState.putInt(SAVED_BUNDLE_GPSSEPARATOR,2);
        else if(l_nRadioId==R.id.iecfggps_radtab)
            savedInstanceState.putInt(SAVED_BUNDLE_GPSSEPARATOR,3);
        else
            savedInstanceState.putInt(SAVED_BUNDLE_GPSSEPARATOR,0);
        // Spinner positions are saved unchanged. getSelectedItemPosition gives
        // AdapterView.INVALID_POSITION (-1) when nothing is selected, and that value would be
        // stored as well.
        savedInstanceState.putInt(SAVED_BUNDLE_GPSANGLEFMT,m_SpnFmtAngle.getSelectedItemPosition());
        savedInstanceState.putBoolean(SAVED_BUNDLE_GPSINSAPICI,m_ChkInsApici.isChecked());
        // Content positions are saved in column order, so key NN always matches m_SpnFieldNN.
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT01,m_SpnField01.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT02,m_SpnField02.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT03,m_SpnField03.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT04,m_SpnField04.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT05,m_SpnField05.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT06,m_SpnField06.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT07,m_SpnField07.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT08,m_SpnField08.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT09,m_SpnField09.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT10,m_SpnField10.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT11,m_SpnField11.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT12,m_SpnField12.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT13,m_SpnField13.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT14,m_SpnField14.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT15,m_SpnField15.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT16,m_SpnField16.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT17,m_SpnField17.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDCONT18,m_SpnField18.getSelectedItemPosition());
        // Each box is read and parsed in turn, and l_sTempValue is reused for all eighteen.
        l_sTempValue=m_EdtDecim01.getText().toString();
        // Empty text counts as 0; any other text goes to Integer.parseInt, so "4" gives 4. Text it
        // cannot parse throws NumberFormatException out of this method.
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM01,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim02.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM02,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim03.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM03,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim04.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM04,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim05.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM05,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim06.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM06,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim07.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM07,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim08.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM08,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim09.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM09,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim10.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM10,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim11.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM11,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim12.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM12,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim13.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM13,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim14.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM14,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim15.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM15,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim16.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM16,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim17.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM17,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        l_sTempValue=m_EdtDecim18.getText().toString();
        savedInstanceState.putInt(SAVED_BUNDLE_GPSFIELDDECIM18,l_sTempValue.isEmpty()?0:Integer.parseInt(l_sTempValue));
        // Call superclass method
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Decides whether a content position takes a decimal count; callers use the result as the
     * enabled flag of the matching box. It returns false for positions 0, 1, 2, 13 and 19 and true
     * for every other int, including -1 and positions beyond the list.
     */
    private boolean isDecimalEditVisible(int a_nContentSel) {
        boolean l_bRetVal;
        // The case labels are raw spinner positions, so they must follow the order of the
        // spinner's items.
        switch(a_nContentSel) {
            // Contents without decimals
            case 0:
            case 2:
            case 1:
            case 13:
            // The INI defaults go no higher than 17, so position 19 arises only from a user choice
            // or a stored value.
            case 19:
                l_bRetVal=false;
                break;
            // The default branch covers every position not listed. A content added to the spinner
            // list is therefore treated as taking decimals unless its position is added to the
            // cases above.
            default:
                l_bRetVal=true;
        }
        return l_bRetVal;
    }

    /**
     * Saves the page. It reads every widget, converts the separator and the decimal boxes exactly
     * as onSaveInstanceState does, and writes all values to the INI section that onCreateView
     * reads on a fresh start. It always returns true, so no value on this page can hold the step
     * back.
     */
    @Override
    public boolean canAdvance() {
        // Same section name as in onCreateView.
        String l_sINISection="EsportazioneGps";
        int l_nSeparator;
        // Same id-to-code mapping as onSaveInstanceState: m_RadComma checked gives 2, and nothing
        // checked gives 0.
        int l_nRadioId=m_RadGrpSeparator.getCheckedRadioButtonId();
        if(l_nRadioId==R.id.iecfggps_raddotcomma)
            l_nSeparator=1;
        else if(l_nRadioId==R.id.iecfggps_radcomma)
            l_nSeparator=2;
        else if(l_nRadioId==R.id.iecfggps_radtab)
            l_nSeparator=3;
        else
            l_nSeparator=0;
        // Key names match the reads in onCreateView one for one: Delimit, Formato, DelApice,
        // Campo1 to Campo18 and NuDec1 to NuDec18.
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Delimit", l_nSeparator);
        // The angle format and the checkbox are written straight from the widgets.
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Formato", m_SpnFmtAngle.getSelectedItemPosition());
        NativeLibGdk1io.WriteBoolValueInIni(l_sINISection, "DelApice", m_ChkInsApici.isChecked());
        // Content positions are written as shown, with no check against the decimal rule. A column
        // whose box is disabled still has its count stored below.
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo1", m_SpnField01.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo2", m_SpnField02.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo3", m_SpnField03.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo4", m_SpnField04.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo5", m_SpnField05.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo6", m_SpnField06.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo7", m_SpnField07.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo8", m_SpnField08.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo9", m_SpnField09.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo10", m_SpnField10.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo11", m_SpnField11.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo12", m_SpnField12.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo13", m_SpnField13.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo14", m_SpnField14.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo15", m_SpnField15.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo16", m_SpnField16.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo17", m_SpnField17.getSelectedItemPosition());
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "Campo18", m_SpnField18.getSelectedItemPosition());
        // All eighteen boxes are parsed into this array before any NuDec key is written. If one
        // box's text cannot be parsed, the exception leaves the Delimit, Formato, DelApice and
        // Campo keys written and no NuDec key written.
        int[] l_nFieldDecimals=new int[18];
        String l_sTemp;
        l_sTemp=m_EdtDecim01.getText().toString();
        // An empty box is stored as 0, as in onSaveInstanceState: "" gives 0 and "5" gives 5.
        l_nFieldDecimals[0]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim02.getText().toString();
        l_nFieldDecimals[1]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim03.getText().toString();
        l_nFieldDecimals[2]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim04.getText().toString();
        l_nFieldDecimals[3]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim05.getText().toString();
        l_nFieldDecimals[4]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim06.getText().toString();
        l_nFieldDecimals[5]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim07.getText().toString();
        l_nFieldDecimals[6]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim08.getText().toString();
        l_nFieldDecimals[7]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim09.getText().toString();
        l_nFieldDecimals[8]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim10.getText().toString();
        l_nFieldDecimals[9]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim11.getText().toString();
        l_nFieldDecimals[10]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim12.getText().toString();
        l_nFieldDecimals[11]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim13.getText().toString();
        l_nFieldDecimals[12]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim14.getText().toString();
        l_nFieldDecimals[13]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim15.getText().toString();
        l_nFieldDecimals[14]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim16.getText().toString();
        l_nFieldDecimals[15]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim17.getText().toString();
        l_nFieldDecimals[16]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        l_sTemp=m_EdtDecim18.getText().toString();
        l_nFieldDecimals[17]=l_sTemp.isEmpty()?0:Integer.parseInt(l_sTemp);
        // Index i is written to NuDec(i+1), e.g. l_nFieldDecimals[0] to NuDec1, matching the read
        // order in onCreateView.
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec1", l_nFieldDecimals[0]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec2", l_nFieldDecimals[1]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec3", l_nFieldDecimals[2]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec4", l_nFieldDecimals[3]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec5", l_nFieldDecimals[4]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec6", l_nFieldDecimals[5]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec7", l_nFieldDecimals[6]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec8", l_nFieldDecimals[7]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec9", l_nFieldDecimals[8]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec10", l_nFieldDecimals[9]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec11", l_nFieldDecimals[10]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec12", l_nFieldDecimals[11]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec13", l_nFieldDecimals[12]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec14", l_nFieldDecimals[13]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec15", l_nFieldDecimals[14]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec16", l_nFieldDecimals[15]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec17", l_nFieldDecimals[16]);
        NativeLibGdk1io.WriteIntValueInIni(l_sINISection, "NuDec18", l_nFieldDecimals[17]);
        // No check here refuses the step; true is returned whenever the writes finish without an
        // exception.
        return true;
    }
}
