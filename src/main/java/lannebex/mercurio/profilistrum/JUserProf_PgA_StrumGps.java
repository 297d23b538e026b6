/*
 * Lets the user pick a GPS receiver brand and model for a user profile with two spinners, shows a
 * picture of the chosen model, and writes the choice back into the profile. onCreateView turns the
 * profile's stored brand and model ids into spinner positions, or restores them from the saved
 * bundle. It then builds the adapters and attaches the listeners, and onResume applies the
 * positions. The brand listener swaps the model list and the model listener records positions and
 * updates the image. saveData maps positions back to ids through integer resource arrays, then
 * GetDataPredef may refill receiver defaults. The three int fields carry the selection between all
 * these steps.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.StructBase;
import lannebex.mercurio.wrapper.StructRover;
import lannebex.mercurio.wrapper.StructRoverRtk;

/**
 * Spinner positions are not receiver ids: brand and model positions are turned into ids by
 * indexing the integer arrays Marca_gps and Model_Topcon, Model_Sokkia, Model_Nmea or
 * Model_Emulator, and back again by searching those arrays.
 */
public class JUserProf_PgA_StrumGps extends JUserProfileFragment  {

    /**
     * Bundle keys shared by onSaveInstanceState, which writes the three selection fields, and
     * onCreateView, which reads them back when recreated.
     */
    static final String SAVED_BUNDLE_MARCASEL = "nMarcaSel";
    static final String SAVED_BUNDLE_MODELSEL = "nModelSel";
    static final String SAVED_BUNDLE_OLDMODEL = "nOldModel";

    Spinner                         m_CmbMarca;
    Spinner                         m_CmbModel;
    ImageView                       m_ImgStrum;

    /**
     * Brand spinner listener: rebuilds the model spinner's list for the chosen brand and decides
     * whether the remembered model position still applies.
     */
    AdapterView.OnItemSelectedListener CmbMarcaListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
        @Override
        public void onItemSelected(AdapterView<?> adView, View v, int pos, long id)
        {
            int l_iCurMarca = m_CmbMarca.getSelectedItemPosition();
            ArrayAdapter<CharSequence>  l_aaModelAdapter;
            // Positions 0 to 3 each load their own string array of model names; any other position
            // leaves the model adapter unchanged.
            switch(l_iCurMarca)
            {
                case 0:         //Topcon
                    l_aaModelAdapter = ArrayAdapter.createFromResource(adView.getContext(),R.array.SelStrumGps_TopconStrum,android.R.layout.simple_spinner_item);
                    l_aaModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_CmbModel.setAdapter(l_aaModelAdapter);
                    break;
                case 1:        //Sokkia
                    l_aaModelAdapter = ArrayAdapter.createFromResource(adView.getContext(),R.array.SelStrumGps_SokkiaStrum,android.R.layout.simple_spinner_item);
                    l_aaModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_CmbModel.setAdapter(l_aaModelAdapter);
                    break;
                case 2:          //Nmea
                    l_aaModelAdapter = ArrayAdapter.createFromResource(adView.getContext(),R.array.SelStrumGps_NmeaStrum,android.R.layout.simple_spinner_item);
                    l_aaModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_CmbModel.setAdapter(l_aaModelAdapter);
                    break;
                case 3:   //Emulator
                    l_aaModelAdapter = ArrayAdapter.createFromResource(adView.getContext(),R.array.SelStrumGps_EmulatorStrum,android.R.layout.simple_spinner_item);
                    l_aaModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_CmbModel.setAdapter(l_aaModelAdapter);
                    break;
            }
            // The remembered model position is reapplied only when the brand equals m_nMarcaSel,
            // which is the case on the first callback after setup or restore. If the user picks a
            // different brand, the fresh adapter starts at position 0. For example, with
            // m_nMarcaSel 1 and the user choosing position 0, no model selection is set.
            if ( m_nMarcaSel == l_iCurMarca)        //SI CAMBIA LA MARCA LA SELEZIONE DEL MODEL RESTA 0
                m_CmbModel.setSelection(m_nModelSel);
            // Updated only after the comparison above, so that comparison always sees the previous
            // brand.
            m_nMarcaSel = m_CmbMarca.getSelectedItemPosition();
        }
    };

    /**
     * Model spinner listener: records both positions and picks the picture for the selected model
     * id.
     */
    AdapterView.OnItemSelectedListener CmbModelListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
        @Override
        public void onItemSelected(AdapterView<?> adView, View v, int pos, long id)
        {
            int l_iCurMarca = m_CmbMarca.getSelectedItemPosition();
            int l_iCurmodel = m_CmbModel.getSelectedItemPosition();

            // Both fields are refreshed here so saveData and onSaveInstanceState always work on
            // the latest selection.
            m_nMarcaSel = l_iCurMarca;
            m_nModelSel = l_iCurmodel;

            int []l_iArModel;
            // Brand ids tested below (1, 4, 2, 8) are the same ids onCreateView maps to positions
            // 0 to 3.
            int [] l_iArMarca = getResources().getIntArray(R.array.Marca_gps);
            int l_iIdMarcaGps = l_iArMarca[m_nMarcaSel];

            // The model position is turned into a model id through the brand's array and the id
            // chooses the drawable. An id with no case leaves the previous picture shown.
            if(l_iIdMarcaGps == 1) {        //Topcon
                l_iArModel = getResources().getIntArray(R.array.Model_Topcon);
                switch (l_iArModel[m_nModelSel]) {
                    case 0:
                        m_ImgStrum.setImageResource(R.drawable.lps_legacy);
                        break;
                    case 1:
                        m_ImgStrum.setImageResource(R.drawable.lps_gb500);
                        break;
                    case 2:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper_plus);
                        break;
                    case 3:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper_pro);
                        break;
                    case 4:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper_ggd);
                        break;
                    case 26:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper_sr);
                        break;
                    // Several model ids share one picture, for example 9 and 10 both show the same
                    // image.
                    case 9:
                    case 10:
                        m_ImgStrum.setImageResource(R.drawable.lps_gr3);
                        break;
                    case 22:
                    case 23:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper2);
                        break;
                    case 24:
                    case 25:
                        m_ImgStrum.setImageResource(R.drawable.lps_gr5);
                        break;
                    case 27:
                        m_ImgStrum.setImageResource(R.drawable.lps_agi3);
                        break;
                    case 28:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper2);
                        break;
                    case 29:
                        m_ImgStrum.setImageResource(R.drawable.lps_gr5);
                        break;
                    case 30:
                        m_ImgStrum.setImageResource(R.drawable.lps_netg3);
                        break;
                    case 31:
                        m_ImgStrum.setImageResource(R.drawable.lps_hiper_hr);
                        break;
                }
            }
            // Sokkia ids are in the 1000 range, so they never collide with the Topcon cases above.
            if(l_iIdMarcaGps == 4) {        //Sokkia
                l_iArModel = getResources().getIntArray(R.array.Model_Sokkia);
                switch (l_iArModel[m_nModelSel]) {
                    case 1001:
                    case 1002:
                    case 1003:
                        m_ImgStrum.setImageResource(R.drawable.lps_grx1);
                        break;
                    case 1004:
                        m_ImgStrum.setImageResource(R.drawable.lps_gcx2);
                        break;
                    case 1006:
                        m_ImgStrum.setImageResource(R.drawable.lps_sokkia_gcx3);
                        break;
                    case 1005:
                        m_ImgStrum.setImageResource(R.drawable.lps_sokkia_gsx2);
                        break;
                }
            }
            if(l_iIdMarcaGps == 2) {        //Nmea
                l_iArModel = getResources().getIntArray(R.array.Model_Nmea);
                switch (l_iArModel[m_nModelSel]) {
                    case 11:
                        m_ImgStrum.setImageResource(R.drawable.android);
                        break;
                }
            }
            if(l_iIdMarcaGps == 8) {        //Emulator
                l_iArModel = getResources().getIntArray(R.array.Model_Nmea);
                switch (l_iArModel[m_nModelSel]) {
                    case 11:
                        m_ImgStrum.setImageResource(R.drawable.android);
                        break;
                }
            }
        }
    };

    /**
     * Current brand and model spinner positions, not receiver ids; both start at 0 until
     * onCreateView or a listener sets them.
     */
    int m_nMarcaSel = 0;
    int m_nModelSel = 0;

    /**
     * Model id read from the profile when the page was first created; GetDataPredef compares the
     * saved model id against it to detect a change.
     */
    int m_nOldModel = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated here rather than taken from the superclass call.
        super.onCreateView(inflater, container, savedInstanceState);

        View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpagestrumgps_gps01, container, false);

        String  sTitle;
        // Exact class comparison: only when hosted by JDlgUserProfileMain itself is the profile
        // title prefixed, otherwise the short title is used.
        if( getActivity().getClass() == JDlgUserProfileMain.class){
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
            String sSubTitle = getResources().getString(R.string.SelStrumGps_DlgTitle);
            sTitle = sTitle + " - " + sSubTitle;
        }
        else
            sTitle = getResources().getString(R.string.SelStrumGps_DlgTitle);
        getActivity().setTitle(sTitle);

        m_CmbMarca = (Spinner) l_RetView.findViewById(R.id.selstrumgps_cmbMarca);
        m_CmbModel = (Spinner) l_RetView.findViewById(R.id.selstrumgps_cmbModel);
        m_ImgStrum = (ImageView) l_RetView.findViewById(R.id.selstrumgps_imgStrum);

        int []l_iArModel = null;
        // First creation: positions come from the profile; on re-creation they come from the
        // bundle instead.
        if(savedInstanceState==null)
        {
            // Brand id to spinner position: 1 becomes 0, 4 becomes 1, 2 becomes 2, 8 becomes 3,
            // each also choosing the model id array to search.
            switch (m_stUserProfile.m_stGps.m_nMark)
            {
                case 1:         //Topcon
                    m_nMarcaSel = 0;
                    l_iArModel  =  getResources().getIntArray(R.array.Model_Topcon);
                    break;
                case 4:         //Sokkia
                    m_nMarcaSel = 1;
                    l_iArModel  = getResources().getIntArray(R.array.Model_Sokkia);
                    break;
                case 2:         //Nmea
                    m_nMarcaSel = 2;
                    l_iArModel  = getResources().getIntArray(R.array.Model_Nmea);
                    break;
                case 8:         //Emulator
                    m_nMarcaSel = 3;
                    l_iArModel  = getResources().getIntArray(R.array.Model_Emulator);
                    break;
                default:
                    break;
            }

            int nLen = 0;
            m_nOldModel = m_stUserProfile.m_stGps.m_nModel;
            nLen = l_iArModel.length;
            // Linear search for the stored model id; its index becomes the model position. If the
            // array holds ids a, b, c and the profile stores c, m_nModelSel becomes 2. If no entry
            // matches, m_nModelSel keeps its current value.
            for(int iElem = 0; iElem < nLen; iElem++)
            {
                if(m_nOldModel == l_iArModel[iElem])
                {
                    m_nModelSel = iElem;
                    break;
                }
            }
        }
        else
        {
            // Spinner positions and the model id loaded from the profile come back from the bundle.
            m_nMarcaSel = savedInstanceState.getInt(SAVED_BUNDLE_MARCASEL);
            m_nModelSel = savedInstanceState.getInt(SAVED_BUNDLE_MODELSEL);
            m_nOldModel = savedInstanceState.getInt(SAVED_BUNDLE_OLDMODEL);
        }

        ArrayAdapter<CharSequence>  l_aaMarcaAdapter;
        ArrayAdapter<CharSequence>  l_aaModelAdapter = null;

        //Spinners Adapters sources from resource array
        l_aaMarcaAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(),R.array.SelStrumGps_SpinMarcaContent,android.R.layout.simple_spinner_item);
        l_aaMarcaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbMarca.setAdapter(l_aaMarcaAdapter);
        // The model adapter is built for the stored brand now, so the model spinner already has
        // the right list when onResume sets its position.
        switch (m_nMarcaSel) {
            case 0:        //Topcon
                l_aaModelAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), R.array.SelStrumGps_TopconStrum,android.R.layout.simple_spinner_item);
                break;
            case 1:        //Sokkia
                l_aaModelAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), R.array.SelStrumGps_SokkiaStrum,android.R.layout.simple_spinner_item);
                break;
            case 2:          //Nmea
                l_aaModelAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), R.array.SelStrumGps_NmeaStrum,android.R.layout.simple_spinner_item);
                break;
            case 3:          //Emulator
                l_aaModelAdapter = ArrayAdapter.createFromResource(l_RetView.getContext(), R.array.SelStrumGps_EmulatorStrum,android.R.layout.simple_spinner_item);
                break;
        }
        // Drop-down layout is set once here for whichever adapter the switch created.
        l_aaModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbModel.setAdapter(l_aaModelAdapter);

        // Listeners are attached only after both adapters exist, so a callback never sees a
        // spinner without a list.
        m_CmbMarca.setOnItemSelectedListener(CmbMarcaListener);
        m_CmbModel.setOnItemSelectedListener(CmbModelListener);

        return l_RetView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Applies the remembered positions each time the page resumes. When the brand listener
        // then fires with an unchanged brand, it rebuilds the model list and reapplies
        // m_nModelSel.
        m_CmbMarca.setSelection(m_nMarcaSel);
        m_CmbModel.setSelection(m_nModelSel);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Save UI state changes to the savedInstanceState.
        super.onSaveInstanceState(savedInstanceState);

        // All three fields are stored so a recreated page keeps both the selection and the
        // original model id used by GetDataPredef.
        savedInstanceState.putInt(SAVED_BUNDLE_MARCASEL, m_nMarcaSel);
        savedInstanceState.putInt(SAVED_BUNDLE_MODELSEL, m_nModelSel);
        savedInstanceState.putInt(SAVED_BUNDLE_OLDMODEL, m_nOldModel);
    }

    /**
     * Reverse of the mapping in onCreateView: brand and model positions become ids that are
     * written into the profile, after which receiver defaults may be refreshed.
     */
    @Override
    public void saveData(){
        int []l_iArModel;
        int [] l_iArMarca = getResources().getIntArray(R.array.Marca_gps);
        int l_iIdMarcaGps = l_iArMarca[m_nMarcaSel];
        // Stays -1 when the brand id matches none of the four handled brands.
        int l_iIdModelGps = -1;

        if(l_iIdMarcaGps == 1) {        //Topcon
            l_iArModel = getResources().getIntArray(R.array.Model_Topcon);
            l_iIdModelGps = l_iArModel[m_nModelSel];
        }
        if(l_iIdMarcaGps == 4) {        //Sokkia
            l_iArModel = getResources().getIntArray(R.array.Model_Sokkia);
            l_iIdModelGps = l_iArModel[m_nModelSel];
        }
        if(l_iIdMarcaGps == 2) {        //Nmea
            l_iArModel = getResources().getIntArray(R.array.Model_Nmea);
            l_iIdModelGps = l_iArModel[m_nModelSel];
        }
        if(l_iIdMarcaGps == 8) {        //Emulator
            l_iArModel = getResources().getIntArray(R.array.Model_Emulator);
            l_iIdModelGps = l_iArModel[m_nModelSel];
        }
        // Ids are written before GetDataPredef, which reads the new model id from the profile to
        // compare with m_nOldModel.
        m_stUserProfile.m_stGps.m_nMark = l_iIdMarcaGps;
        m_stUserProfile.m_stGps.m_nModel = l_iIdModelGps;

        GetDataPredef();
    }
    
    /**
     * Refreshes receiver type, antenna and external port settings, but only for a profile that is
     * not predefined, has an empty name and whose model id changed since the page was created.
     */
    public void GetDataPredef() {

        if (!NativeLibGmw2scom.UserProfile_IsProfPredefined(m_pUserProfile)) {
            StructRover l_stRover = m_stUserProfile.m_stGps.m_stRover;
            StructRoverRtk l_stRoverRtk = l_stRover.m_stRoverRTK;

            StructBase l_stBaseGps = m_stUserProfile.m_stGps.m_stBase;

            String l_sNameProf = NativeLibGmw2scom.UserProfile_GetProfileName(m_pUserProfile);
            // Only a profile whose name is empty gets defaults; a named profile keeps its
            // settings.
            if (l_sNameProf.isEmpty()) {
                // Keeping the same model leaves all current settings untouched, so re-saving does
                // not overwrite user edits.
                if (m_stUserProfile.m_stGps.m_nModel != m_nOldModel) {
                    JSelStrumGps l_SelStrumGps = new JSelStrumGps();
                    // Defaults are looked up by model id; a null result means no defaults are
                    // known and the fixed fallback below is used.
                    JSelStrumGps.JGpsDefs l_pGpsDefs = l_SelStrumGps.GetStGpsDefs(m_stUserProfile.m_stGps.m_nModel);
                    // Set in both branches so callers know the profile content was changed here.
                    m_stUserProfile.m_bProfModified = true;
                    if (l_pGpsDefs == null) {
                        // Fallback values: receiver type 1, antenna model 1005 for base and rover,
                        // serial port C, external GSM device, generic radio and 115200 baud on
                        // both the base output port and the rover input port.
                        m_stUserProfile.m_stGps.m_nTypeRic = 1;
                        l_stBaseGps.m_stAntenna.m_nAntModel = 1005;
                        l_stRover.m_stAntenna.m_nAntModel = 1005;

                        // defaults per campi di base
                        l_stBaseGps.m_stRTKOutPort.m_nTypeConnExtRic = 1;
                        l_stBaseGps.m_stRTKOutPort.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.eSerialPortC;
                        l_stBaseGps.m_stRTKOutPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt;        // default corrente
                        l_stBaseGps.m_stRTKOutPort.m_eExtRadioType = NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
                        l_stBaseGps.m_stRTKOutPort.m_nBaudRateExtDev = 115200;

                        // defaults per campi di rover
                        l_stRoverRtk.m_stRTKInPort.m_nTypeConnExtRic = 1;
                        l_stRoverRtk.m_stRTKInPort.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.eSerialPortC;
                        l_stRoverRtk.m_stRTKInPort.m_eDeviceType = NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt;        // default corrente
                        l_stRoverRtk.m_stRTKInPort.m_eExtRadioType = NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
                        l_stRoverRtk.m_stRTKInPort.m_nBaudRateExtDev = 115200;

                    } else {
                        // With known defaults, base and rover get the same type, antenna,
                        // connection, device, radio and baud values, except for the port handled
                        // below.
                        m_stUserProfile.m_stGps.m_nTypeRic = l_pGpsDefs.m_iType;
                        l_stBaseGps.m_stAntenna.m_nAntModel = l_pGpsDefs.m_iAntModel;
                        l_stRover.m_stAntenna.m_nAntModel = l_pGpsDefs.m_iAntModel;

                        // defaults per campi di base
                        l_stBaseGps.m_stRTKOutPort.m_nTypeConnExtRic = l_pGpsDefs.m_nTypeConnExtRic;
                        // Base output port: a Bluetooth client A port in the defaults becomes
                        // Bluetooth server A, and any other port is copied as is. For example, if
                        // the defaults give client A, the base gets server A while the rover below
                        // keeps client A.
                        l_stBaseGps.m_stRTKOutPort.m_ePortExtRic = (l_pGpsDefs.m_ePortExtRic == NativeLibGmw2scom.eReceiverPort.eBtClientA) ? NativeLibGmw2scom.eReceiverPort.eBtServerA : l_pGpsDefs.m_ePortExtRic;
                        l_stBaseGps.m_stRTKOutPort.m_eDeviceType = l_pGpsDefs.m_eDeviceType;
                        l_stBaseGps.m_stRTKOutPort.m_eExtRadioType = l_pGpsDefs.m_eExtRadioType;
                        l_stBaseGps.m_stRTKOutPort.m_nBaudRateExtDev = l_pGpsDefs.m_iBaudRate;

                        // defaults per campi di rover
                        l_stRoverRtk.m_stRTKInPort.m_nTypeConnExtRic = l_pGpsDefs.m_nTypeConnExtRic;
                        // Rover input takes the default port unchanged, unlike the base output
                        // above.
                        l_stRoverRtk.m_stRTKInPort.m_ePortExtRic = l_pGpsDefs.m_ePortExtRic;
                        l_stRoverRtk.m_stRTKInPort.m_eDeviceType = l_pGpsDefs.m_eDeviceType;
                        l_stRoverRtk.m_stRTKInPort.m_eExtRadioType = l_pGpsDefs.m_eExtRadioType;
                        l_stRoverRtk.m_stRTKInPort.m_nBaudRateExtDev = l_pGpsDefs.m_iBaudRate;
                    }
                }
            }

        }
    }

    
}
