/*
 * Edits the RTK output port record held under the profile's GPS base settings: which device
 * carries the corrections, which radio model it uses, which receiver port, which baud rate, and
 * which base output message. onCreateView copies the record into working fields (m_eExtDeviceSel,
 * m_eExtRadioSel, m_iSelPorta, m_iSelBaud) and fills the spinners. It then runs a fixed chain:
 * build the device list, derive the enable flags, build the radio and port lists, and select the
 * current values. The item listeners re-run parts of that chain when the user changes a spinner.
 * canAdvance copies the spinner choices back and validates them, and saveData writes them into the
 * record and hands the whole profile to the native library.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ArrayValueAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructPortParams;

/**
 * One wizard page of the user profile. m_stUserProfile and m_pUserProfile are not declared here,
 * so they come from JUserProfileFragment, and canAdvance and saveData override its hooks.
 */
public class JUserProf_PgG_OpzSendRtk extends JUserProfileFragment
{
    Spinner m_CmbConnTo;
    GSpinner m_CmbDevice;
    GSpinner m_CmbModel;
    Spinner m_CmbBaud;
    GSpinner m_CmbPort;
    Spinner m_CmbOut_Base;
    /**
     * Each adapter pairs a display label with an enum value, so a spinner position maps back to
     * its enum through getValue(position). The adapters are cleared and refilled every time their
     * list is rebuilt.
     */
    ArrayValueAdapter<NativeLibGmw2scom.eExtDeviceType> m_avaExtDeviceType;
    ArrayValueAdapter<NativeLibGmw2scom.eExtRadioType> m_avaExtRadioType;
    ArrayValueAdapter<NativeLibGmw2scom.eReceiverPort> m_avaReceiverPort;
    TextView m_LblOut_Base;

    /**
     * Bundle keys for the spinner positions written in onSaveInstanceState and read back in
     * onCreateView when the fragment is recreated.
     */
    static final String SAVED_BUNDLE_CONNTO = "nConnectedTo";
    static final String SAVED_BUNDLE_DEVICESEL = "nDispositivo";
    static final String SAVED_BUNDLE_MODELSEL = "nModello";
    static final String SAVED_BUNDLE_BAUDSEL = "nBaudRate";
    static final String SAVED_BUNDLE_BASESSEL = "nMarcaBase";
    static final String SAVED_BUNDLE_PORTASEL = "nPortaRic";

    /**
     * Positions in the "connect to" spinner; only ID_CONNECT_TO_REC is used, as the initial value
     * of m_iConnectTo.
     */
    static final int ID_CONNECT_TO_REC = 0;
    static final int ID_CONNECT_TO_PALM = 1;

    /**
     * Set together by setEnable. A "Use" flag means the value counts and is checked in canAdvance
     * and placed in its spinner; a "Sel" flag only decides whether the user may change that
     * spinner. A value can therefore be used but locked, as with the ports that setEnable forces.
     */
    boolean m_bUseMarca;
    boolean m_bUseRadio;
    boolean m_bUsePorta;
    boolean m_bSelPorta;
    boolean m_bUseBaud;
    boolean m_bSelBaud;
    int m_iConnectTo = ID_CONNECT_TO_REC;
    /**
     * Spinner positions remembered for onResume; -1 means no selection. They are updated by the
     * setCurSel* methods or restored from the bundle.
     */
    int m_iOut_BaseSel = -1;
    int m_iBaudSel = -1;
    int m_iPortSel = -1;
    int m_iModelSel = -1;
    int m_iDeviceSel = -1;


    /**
     * Receiver model code from the profile. Its numeric values choose the device, radio and port
     * lists and the forced port and baud values below.
     */
    int m_iModelRic = 0;
    /**
     * Holds an eReceiverPort m_iValue, not a spinner position; -1 means no port.
     */
    int m_iSelPorta = 0;
    /**
     * Working copies of the device and radio enums, edited by the listeners and written back by
     * saveData.
     */
    NativeLibGmw2scom.eExtDeviceType m_eExtDeviceSel = NativeLibGmw2scom.eExtDeviceType.eDispNull;
    NativeLibGmw2scom.eExtRadioType m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioNull;

    /**
     * m_iSelBaud is a position in the baud spinner (0..11, mapped to rates by the tables in
     * onCreateView and saveData), or -1 for none. The *Old fields are snapshots taken on first
     * creation, and setEnable refreshes them in some branches.
     */
    int m_iSelBaud = 0;
    int m_iSelPortaOld = 0;
    int m_iSelBaudOld= 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View l_RetView = inflater.inflate( R.layout.lps_fragment_mercurio_profpageopzdisprtk_gps08, container, false);
        String  sTitle;

        // Exact class comparison, so only a host that is exactly JDlgUserProfileMain gets the
        // combined "profile - page" title; any other activity, including a subclass, gets the page
        // title alone.
        if (getActivity().getClass() == JDlgUserProfileMain.class)
        {
            sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);

            String sSubTitle = getResources().getString(R.string.OpzDispRtk_DlgTitleTrasm) ;
            sTitle += " - " + sSubTitle;
        }
        else
        {
            sTitle = getResources().getString(R.string.OpzDispRtk_DlgTitleTrasm) ;
        }
        getActivity().setTitle(sTitle);

        m_CmbConnTo = (Spinner) l_RetView.findViewById(R.id.opzdisprtk_cmbConnTo);
        m_CmbDevice = (GSpinner) l_RetView.findViewById(R.id.opzdisprtk_cmbDevice);
        m_CmbModel = (GSpinner) l_RetView.findViewById(R.id.opzdisprtk_cmbModel);
        m_CmbBaud = (Spinner) l_RetView.findViewById(R.id.opzdisprtk_cmbBaud);
        m_CmbPort = (GSpinner) l_RetView.findViewById(R.id.opzdisprtk_cmbPort);
        m_CmbOut_Base = (Spinner)l_RetView.findViewById(R.id.opzdisprtk_cmbBase);

        m_avaExtDeviceType = new ArrayValueAdapter<NativeLibGmw2scom.eExtDeviceType>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
        m_avaExtRadioType = new ArrayValueAdapter<NativeLibGmw2scom.eExtRadioType>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
        m_avaReceiverPort = new ArrayValueAdapter<NativeLibGmw2scom.eReceiverPort>(l_RetView.getContext(), android.R.layout.simple_spinner_item);

        m_LblOut_Base = (TextView)l_RetView.findViewById(R.id.opzdisprtk_lblBase);
        m_LblOut_Base.setText(R.string.OpzDispRtk_lblOutput);

        // A reference into the profile struct, not a copy. saveData later writes through the same
        // path.
        StructPortParams refPortParams =  m_stUserProfile.m_stGps.m_stBase.m_stRTKOutPort;
        m_iModelRic =  m_stUserProfile.m_stGps.m_nModel;

        m_eExtDeviceSel = refPortParams.m_eDeviceType;
        m_eExtRadioSel  = refPortParams.m_eExtRadioType;
        // Type 0 is the Bluetooth case, matching the value saveData stores for the two Bluetooth
        // ports. Here the stored port is ignored and the port is derived from the device: long
        // link takes the Bluetooth server port, and every other device takes the client port.
        if (refPortParams.m_nTypeConnExtRic == 0) // bluetooth
        {
            if (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispLongLink)
                m_iSelPorta =  NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue;
            else
                m_iSelPorta =  NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
        }
        else
        {
            m_iSelPorta = refPortParams.m_ePortExtRic.m_iValue;
        }

        // Adapters must be attached before any setSelection call below, or the positions would
        // have nothing to index.
        loadData(l_RetView);

        if (savedInstanceState == null) {
            // setto la selezione solo alla prima creazione altrimenti lascio i
            // valori nella variabile savedInstanceState
            m_CmbConnTo.setSelection(0);
            // The connection target is fixed at the first entry and cannot be changed; its
            // listener does nothing.
            m_CmbConnTo.setEnabled(false);
            // Converts the stored rate into a baud spinner position, the inverse of the table in
            // saveData. For example, 38400 gives 8, and a rate not listed (say 7200) falls back to
            // 5, which saveData turns back into 9600.
            switch (refPortParams.m_nBaudRateExtDev) {
                case 300:
                    m_iSelBaud = 0;
                    break;
                case 600:
                    m_iSelBaud = 1;
                    break;
                case 1200:
                    m_iSelBaud = 2;
                    break;
                case 2400:
                    m_iSelBaud = 3;
                    break;
                case 4800:
                    m_iSelBaud = 4;
                    break;
                case 9600:
                    m_iSelBaud = 5;
                    break;
                case 14400:
                    m_iSelBaud = 6;
                    break;
                case 19200:
                    m_iSelBaud = 7;
                    break;
                case 38400:
                    m_iSelBaud = 8;
                    break;
                case 57600:
                    m_iSelBaud = 9;
                    break;
                case 115200:
                    m_iSelBaud = 10;
                    break;
                case 256000:
                    m_iSelBaud = 11;
                    break;
                default:
                    m_iSelBaud = 5;
                    break;
            }

            // The library converts the stored message code into a position in the same list that
            // loadData built from the library, so the spinner index lines up.
            int iSelMess = NativeLibGmw2scom.MessageRtk_GetIndiceFromCodeBase(refPortParams.m_nMSGType);
            m_CmbOut_Base.setSelection(iSelMess);
            m_iOut_BaseSel = iSelMess;

            // Snapshots used later: the device listener restores m_iSelPortaOld when the port
            // spinner has no selection, and saveData uses m_iSelBaudOld for the internal GSM
            // device.
            m_iSelPortaOld = m_iSelPorta;
            m_iSelBaudOld = m_iSelBaud;
        }
        // The order matters. setExtDevice may replace m_eExtDeviceSel, setEnable reads that device
        // and may force radio, port and baud, and only then are the radio and port lists built and
        // selected. Building the port list first could list ports for a radio that setEnable is
        // about to change, because the external radio's list depends on m_eExtRadioSel.
        setExtDevice();
        setEnable();
        setExtRadio();
        setConnectPort();
        setCurSelExtDevice();
        setCurSelExtRadio();
        setCurSelConnectPort();
        setCurSelOther();

        // On recreation the bundle positions overwrite the m_i*Sel values that the setCurSel*
        // calls just stored; onResume applies them to the spinners.
        if (savedInstanceState != null)
        {
            m_iConnectTo   = savedInstanceState.getInt(SAVED_BUNDLE_CONNTO);
            m_iPortSel     = savedInstanceState.getInt(SAVED_BUNDLE_PORTASEL);
            m_iDeviceSel    = savedInstanceState.getInt(SAVED_BUNDLE_DEVICESEL);
            m_iModelSel   = savedInstanceState.getInt(SAVED_BUNDLE_MODELSEL);
            m_iBaudSel    = savedInstanceState.getInt(SAVED_BUNDLE_BAUDSEL);
            m_iOut_BaseSel    = savedInstanceState.getInt(SAVED_BUNDLE_BASESSEL);
        }

        // Listeners are attached only after all initial selections have been made
        // programmatically.
        m_CmbConnTo.setOnItemSelectedListener(CmbConnToSelChangeListener);
        m_CmbDevice.setOnItemSelectedListener(CmbDeviceSelChangeListener);
        m_CmbModel.setOnItemSelectedListener(CmbModelSelChangeListener);
        m_CmbPort.setOnItemSelectedListener(CmbPortSelChangeListener);

        return l_RetView;
    }

    AdapterView.OnItemSelectedListener CmbConnToSelChangeListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Picks up the new device (only while the spinner is enabled) and the current port, then
     * recomputes the flags and radio list. setSelChangeCmbModel then rebuilds the port list for
     * the device and radio now in effect.
     */
    AdapterView.OnItemSelectedListener CmbDeviceSelChangeListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            if (m_CmbDevice.isEnabled()) {
                int iSelDev = m_CmbDevice.getSelectedItemPosition();
                if (iSelDev >= 0 && iSelDev < m_CmbDevice.getCount())
                    m_eExtDeviceSel = m_avaExtDeviceType.getValue(iSelDev);
            }

            int iSelPort = m_CmbPort.getSelectedItemPosition();
            // Position -1 means the port spinner currently has no selection, for example after a
            // device for which setEnable set m_bUsePorta to false. The first-creation snapshot is
            // then put back so the new device starts from the stored port.
            if( iSelPort == -1)
                m_iSelPorta = m_iSelPortaOld;
            else if( iSelPort >= 0 && iSelPort < m_CmbPort.getCount() )
                m_iSelPorta = m_avaReceiverPort.getValue(iSelPort).m_iValue;

            setEnable();
            setExtRadio();
            setCurSelExtRadio();
            setSelChangeCmbModel();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * A radio change can alter the port list (the Satel4BT radio adds a Bluetooth port), so the
     * ports are rebuilt first. The new port's baud flags are then recomputed.
     */
    AdapterView.OnItemSelectedListener CmbModelSelChangeListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            setSelChangeCmbModel();
            setSelChangeCmbPort();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    /**
     * Recomputes the baud flags for the new port and applies them to the baud spinner at once.
     */
    AdapterView.OnItemSelectedListener CmbPortSelChangeListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            setSelChangeCmbPort();
            setCurSelOther();

        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Fills the three spinners whose contents do not depend on device or model: the connection
     * targets, the baud rates and the base messages.
     */
    public void loadData(View a_RetView)
    {
        // configurazione spinner connessione (array di stringhe)
        ArrayAdapter<CharSequence> l_aaConnToAdapter = ArrayAdapter.createFromResource(a_RetView.getContext(), R.array.ProfiliStrum_ConnTo, android.R.layout.simple_spinner_item);
        l_aaConnToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbConnTo.setAdapter(l_aaConnToAdapter);

        // configurazione spinner baudRate (array di stringhe)
        ArrayAdapter<CharSequence> l_aaBaudAdapter = ArrayAdapter.createFromResource(a_RetView.getContext(), R.array.ProfiliStrum_BaudRate, android.R.layout.simple_spinner_item);
        l_aaBaudAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbBaud.setAdapter(l_aaBaudAdapter);

        // configurazione spinner marcaBase (array di stringhe della libreria avuti attraverso numero e index)
        ArrayAdapter<CharSequence> l_aaOutAdapter = new ArrayAdapter<CharSequence>(a_RetView.getContext(), android.R.layout.simple_spinner_item);
        // Base message names come from the native library by index. Position i in this spinner is
        // the index that MessageRtk_GetIndiceFromCodeBase returns and that
        // MessageRtk_GetMessageCodeBase takes.
        int l_nMessage = NativeLibGmw2scom.MessageRtk_GetNuMessageBase();
        for (int l_iMess = 0; l_iMess<l_nMessage; l_iMess++)
        {
            String l_sNomeMess = NativeLibGmw2scom.MessageRtk_GetNomeMessageBase(l_iMess);
            l_aaOutAdapter.add(l_sNomeMess);
        }
        l_aaOutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_CmbOut_Base.setAdapter(l_aaOutAdapter);
    }

    /**
     * Rebuilds the device list according to the receiver's capabilities. Only the last branch
     * searches for m_eExtDeviceSel; the first two set a fixed position, and setCurSelExtDevice
     * later reselects by m_eExtDeviceSel anyway.
     */
    public void setExtDevice()
    {
        m_avaExtDeviceType.clear();

        // Receivers with long link and Bluetooth radio offer only the external radio and long
        // link, with long link preselected.
        if( NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndRadioBT(m_iModelRic) )
        {
            m_avaExtDeviceType.add("Radio Esterna", NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt) ;
            m_avaExtDeviceType.add( NativeLibGmw2scom.UserProfile_GetLongLinkName(m_pUserProfile), NativeLibGmw2scom.eExtDeviceType.eDispLongLink);
            m_CmbDevice.setAdapterItemValue(m_avaExtDeviceType);
            m_CmbDevice.setSelection(1);
        }
        else
        {
            // Long-link-only receivers get a single entry.
            if( NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsOnlyLongLink(m_iModelRic) )
            {
                m_avaExtDeviceType.add(NativeLibGmw2scom.UserProfile_GetLongLinkName(m_pUserProfile), NativeLibGmw2scom.eExtDeviceType.eDispLongLink);
                m_CmbDevice.setAdapterItemValue(m_avaExtDeviceType);
                m_CmbDevice.setSelection(0);
            }
            else
            {
                // All other receivers get the four radio and GSM devices, plus long link only if
                // the capability check allows it.
                m_avaExtDeviceType.add("Radio Interna", NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt);
                m_avaExtDeviceType.add("Radio Esterna", NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt) ;
                m_avaExtDeviceType.add("GSM Interno", NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt);
                m_avaExtDeviceType.add("GSM Esterno", NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt) ;

                // The comparison uses the enums' m_iValue ordering: any stored device numbered
                // above eDispGsmRicExt is not in this list.
                if( NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsAlsoLongLink(m_iModelRic) )
                    m_avaExtDeviceType.add( NativeLibGmw2scom.UserProfile_GetLongLinkName(m_pUserProfile), NativeLibGmw2scom.eExtDeviceType.eDispLongLink);
                else if (m_eExtDeviceSel.m_iValue > NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt.m_iValue) // nel caso in cui il tipo connessione precedente era W_CAP_LONG_LINK ma il ricevitore non supporta piu` il long link metto di default radio esternza
                    m_eExtDeviceSel = NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt;

                // If the loop finds no match, iSel stays 0 and the first entry is shown, while
                // m_iDeviceSel and m_eExtDeviceSel keep their old values.
                int iSel = 0;
                int iCount = m_avaExtDeviceType.getCount();
                for( int i = 0; i<iCount;i++ )
                {
                    if( m_avaExtDeviceType.getValue(i) == m_eExtDeviceSel )
                    {
                        iSel = i;
                        m_iDeviceSel = i;
                        break;
                    }
                }


                m_CmbDevice.setAdapterItemValue(m_avaExtDeviceType);
                m_CmbDevice.setSelection(iSel);
            }
        }
    }

    /**
     * Recomputes the six flags from the current device and receiver model. It may also force
     * m_iSelPorta, m_iSelBaud and m_eExtRadioSel so that the lists built next contain the forced
     * values. It starts from the defaults (everything usable and selectable, radio off) and lets
     * each device case override them.
     */
    public void setEnable()
    {
        m_bUseMarca  = true;
        m_bUseRadio  = false;
        m_bUsePorta  = true;
        m_bSelPorta  = true;
        m_bUseBaud   = true;
        m_bSelBaud   = true;

        // Switches on an enum, so m_eExtDeviceSel must not be null, because a switch on a null
        // enum throws NullPointerException. Enum constants with no case keep the defaults.
        switch (m_eExtDeviceSel)
        {
            case eDispNull:
                break;

            // Long link uses no port or baud choice. The port is fixed to the Bluetooth server,
            // and baud -1 empties the baud spinner.
            case eDispLongLink:
            {
                m_bUseMarca = false;
                m_bUsePorta = false;
                m_bSelPorta = false;
                m_bUseBaud = false;
                m_bSelBaud = false;
                m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue;
                m_iSelBaud = -1;
                m_iSelBaudOld = m_iSelBaud;
            }
            break;

            // Internal radio: for each listed model the port is locked to serial C (or to Modem A
            // for model 31) and the baud to index 8 (38400) or 10 (115200). The radio is coerced
            // into the set that setExtRadio lists for that model, so setCurSelExtRadio can find
            // it. Models not listed keep the defaults, with port and baud free.
            case eDispRadioRicInt:
            {
                m_bUseRadio = true;

                if (m_iModelRic == 27)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;

                }
                else if (m_iModelRic == 9 || m_iModelRic == 24)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 10;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus) //radio digitale forzata oppure configurata
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;

                }
                else if (m_iModelRic == 22 || m_iModelRic == 1001)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus)
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;

                }

                // This starts a second if-chain, independent of the one above. The model values in
                // the two chains do not overlap, so at most one block runs.
                if (m_iModelRic == 10 || m_iModelRic == 25)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 10;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS) //radio satel forzata oppure configurata
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;

                }
                else if (m_iModelRic == 23 || m_iModelRic == 1002)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS)
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;

                }
                else if (m_iModelRic == 28 || m_iModelRic == 1003)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2) //radio digitale forzata oppure configurata
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;


                }
                else if (m_iModelRic == 29)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 10;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2) //radio digitale forzata oppure configurata
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;
                }

                else if (m_iModelRic == 31)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = false;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
                    m_iSelBaud = 10;

                    if (m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH &&
                            m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF) //radio R2 Lite forzata oppure configurata
                        m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF;
                }
            }
            break;

            // The external radio may only be generic, Satel3AS or Satel4BT, the radios setExtRadio
            // can list for this device; anything else becomes generic.
            case eDispRadioRicExt:
            {
                m_bUseRadio = true;

                switch( m_eExtRadioSel )
                {
                    case eRadioGeneric:
                    case eRadioSatel3AS:
                    case eRadioSatel4BT:
                        break;

                    default:
                        m_eExtRadioSel =   NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
                        break;
                }

                // Model 31 allows only serial port A or the Bluetooth client; any other stored
                // port becomes serial A.
                if( m_iModelRic == 31 )
                {
                    m_bSelPorta = true;
                    m_bSelBaud = true;
                    m_iSelBaud = 10;
                    if ((m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eSerialPortA.m_iValue)  &&
                            (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue))
                        m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortA.m_iValue;
                }
                else if(m_iModelRic == 1006)
                {
                    // Model 1006 is Bluetooth-client only, so baud is unused and its spinner is
                    // cleared.
                    m_bSelPorta = false;
                    m_bSelBaud = false;
                    m_bUseBaud = false;
                    m_iSelBaud = -1;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
                }
            }
            break;

            // The palm-side radio has no receiver port or baud; the radio is forced to Satel4BT.
            case eDispRadioPalmExt:
            {
                m_bUseRadio = true;
                m_bSelBaud = false;
                m_bUseBaud = false;
                m_bSelPorta = false;
                m_bUsePorta = false;
                m_iSelPorta = -1;
                m_iSelBaud = -1;
                m_iSelBaudOld = m_iSelBaud;

                m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT;
            }
            break;

            // GPRS devices use no port or baud.
            case eDispGprsCel:
            case eDispGprsPalm:
            {
                m_bUseMarca = false;
                m_bUsePorta = false;
                m_bSelPorta = false;
                m_bUseBaud = false;
                m_bSelBaud = false;
                m_iSelPorta = -1;
                m_iSelBaud = -1;
                m_iSelBaudOld = m_iSelBaud;
            }
            break;

            // Internal GSM, chosen by model. For 9, 10, 24 and 25 the spinners are locked but the
            // values are not forced, so whatever m_iSelPorta and m_iSelBaud already hold is shown.
            // Where a baud is forced, the snapshot is refreshed too, because saveData reads
            // m_iSelBaudOld for this device.
            case eDispGsmRicInt:
            {
                if (m_iModelRic == 9 || m_iModelRic == 10 || m_iModelRic == 24 || m_iModelRic == 25)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = false;
                }
                else if( m_iModelRic == 22 || m_iModelRic == 1001 || m_iModelRic == 27 )
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;
                    m_iSelBaudOld = m_iSelBaud;
                }
                else if( m_iModelRic == 23 || m_iModelRic == 1002 )
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                }
                else if( m_iModelRic == 28  || m_iModelRic == 1003  || m_iModelRic == 29)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;
                    m_iSelBaudOld = m_iSelBaud;
                }
                else if( m_iModelRic == 31 )
                {
                    m_bSelPorta = false;
                    m_bSelBaud = false;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
                    m_iSelBaud = 10;
                    m_iSelBaudOld = m_iSelBaud;

                }
            }
            break;

            // External GSM keeps every default.
            case eDispGsmRicExt:
            {

            }
            break;

            // Internal GPRS over GSM follows the same model groups as internal GSM.
            case eDispGprsGsmRicI:
            {
                m_bUseMarca = false;

                if (m_iModelRic == 9 || m_iModelRic == 10 || m_iModelRic == 24 || m_iModelRic == 25)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = false;
                }
                else if( m_iModelRic == 23 || m_iModelRic == 1002 )
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                }
                else if( m_iModelRic == 22 || m_iModelRic == 1001 || m_iModelRic == 27 || m_iModelRic == 28  || m_iModelRic == 1003 || m_iModelRic == 29)
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    m_iSelBaud = 8;
                    m_iSelBaudOld = m_iSelBaud;
                }
                else if( m_iModelRic == 31 )
                {
                    m_bSelPorta = false;
                    m_bSelBaud = true;
                    m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
                    m_iSelBaud = 10;
                    m_iSelBaudOld = m_iSelBaud;
                }
            }
            break;

            case eDispGprsGsmRicE:
            {
                m_bUseMarca = false;
            }
            break;

            // EGNOS uses no port or baud.
            case eDispEgnos:
            {
                m_bUseMarca = false;
                m_bUsePorta = false;
                m_bSelPorta = false;
                m_bUseBaud = false;
                m_bSelBaud = false;
                m_iSelPorta = -1;
                m_iSelBaud = -1;
                // nota che in questo caso non abbiamo m_iSelBaudOld = m_iSelBaud;
            }
            break;
        }



        // Only when both spinners are still selectable: baud counts only for a real port that is
        // not the Bluetooth client. For example, with m_iSelPorta equal to eBtClientA's value both
        // flags become false, and setCurSelOther empties and disables the baud spinner.
        if (m_bSelPorta && m_bSelBaud)
        {
            m_bUseBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
            m_bSelBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
        }

    }

    /**
     * Rebuilds the radio list from the device and model. It sets no selection; setCurSelExtRadio
     * does that. Whenever no case marks bSpecialRadio, the three generic radios are listed
     * instead: every device other than the three radio ones, and the internal radio on models with
     * no case (27, for example).
     */
    public void setExtRadio()
    {
        m_avaExtRadioType.clear();
        boolean bSpecialRadio = false;

        switch( m_eExtDeviceSel )
        {
            case eDispRadioRicInt:
                switch( m_iModelRic )
                {
                    case 9:
                    case 24:
                    {
                        m_avaExtRadioType.add( "Digital UHF", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF );
                        m_avaExtRadioType.add("Digital UHF II", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
                        m_avaExtRadioType.add("FH915Plus", NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
                        bSpecialRadio = true;
                    }
                    break;

                    case 22:
                    {
                        m_avaExtRadioType.add( "Digital UHF", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF );
                        m_avaExtRadioType.add("Digital UHF II", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
                        m_avaExtRadioType.add("FH915Plus", NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
                        bSpecialRadio = true;
                    }
                    break;

                    case 1001:
                    {
                        m_avaExtRadioType.add( "Digital UHF", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF );
                        m_avaExtRadioType.add("Digital UHF II", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
                        m_avaExtRadioType.add("FH915Plus", NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
                        bSpecialRadio = true;
                    }
                    break;

                    case 10:
                    case 25:
                    {
                        m_avaExtRadioType.add("Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
                        bSpecialRadio = true;
                    }
                    break;

                    case 23:
                    case 1002:
                    {
                        m_avaExtRadioType.add("Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
                        bSpecialRadio = true;
                    }
                    break;

                    case 29:
                    case 28:
                    case 1003:
                    {
                        m_avaExtRadioType.add( "Digital UHF II", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 );
                        m_avaExtRadioType.add("FH915Plus", NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
                        bSpecialRadio = true;
                    }
                    break;

                    case 31:
                    {
                        m_avaExtRadioType.add( "R2 Lite FH", NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH );
                        m_avaExtRadioType.add( "R2 Lite UHF", NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF );
                        bSpecialRadio = true;
                    }
                    break;

                    // An empty default leaves bSpecialRadio false, so the generic list below is
                    // used.
                    default:
                }

            break;

            // Receivers with long link and Bluetooth radio get the Satel4BT entry alone; the
            // others get generic, Satel and Satel4BT.
            case eDispRadioRicExt:
            {
                if( NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndRadioBT(m_iModelRic) )
                {
                    m_avaExtRadioType.add(  NativeLibGmw2scom.UserProfile_GetSatel4BTName(m_pUserProfile), NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT );
                }
                else
                {
                    m_avaExtRadioType.add( "Generica", NativeLibGmw2scom.eExtRadioType.eRadioGeneric );
                    m_avaExtRadioType.add("Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
                    m_avaExtRadioType.add( NativeLibGmw2scom.UserProfile_GetSatel4BTName(m_pUserProfile), NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT );
                }
                bSpecialRadio = true;
            }
            break;

            case eDispRadioPalmExt:
            {
                m_avaExtRadioType.add( "Generica", NativeLibGmw2scom.eExtRadioType.eRadioGeneric );
                m_avaExtRadioType.add( "Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS );
                m_avaExtRadioType.add( NativeLibGmw2scom.UserProfile_GetSatel4BTName(m_pUserProfile), NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT );
                bSpecialRadio = true;
            }
            break;
        }

        if( !bSpecialRadio )
        {
            m_avaExtRadioType.add( "Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel );
            m_avaExtRadioType.add( "Pacific Crest", NativeLibGmw2scom.eExtRadioType.eRadioPacifCrest );
            m_avaExtRadioType.add( "Generica", NativeLibGmw2scom.eExtRadioType.eRadioGeneric );
        }

        m_CmbModel.setAdapterItemValue(m_avaExtRadioType);
    }

    /**
     * Rebuilds the port list from the device, the model and, for the external radio, the chosen
     * radio. Entries carry eReceiverPort values, which setCurSelConnectPort matches against
     * m_iSelPorta.
     */
    public void setConnectPort()
    {
        m_avaReceiverPort.clear();

        switch( m_eExtDeviceSel )
        {
            case eDispRadioRicInt:
            case eDispGsmRicInt:
            case eDispGprsGsmRicI:
            {
                // Internal radio, GSM and GPRS devices on the listed models offer the single port
                // that setEnable forces for them; other models get all four serial ports.
                switch( m_iModelRic )
                {
                    case 9:
                    case 22:
                    case 1001:
                    {
                        m_avaReceiverPort.add( "c", NativeLibGmw2scom.eReceiverPort.eSerialPortC );
                    }
                    break;

                    case 24:
                    {
                        m_avaReceiverPort.add( "c", NativeLibGmw2scom.eReceiverPort.eSerialPortC );
                    }
                    break;

                    case 23:
                    case 1002:
                    {
                        m_avaReceiverPort.add( "c", NativeLibGmw2scom.eReceiverPort.eSerialPortC );
                    }
                    break;

                    case 29:
                    case 28:
                    case 1003:
                    {
                        m_avaReceiverPort.add( "c", NativeLibGmw2scom.eReceiverPort.eSerialPortC );
                    }
                    break;

                    case 31:
                    {
                        m_avaReceiverPort.add( "Modem A", NativeLibGmw2scom.eReceiverPort.eModemA );
                    }
                    break;

                    default:
                    {
                        m_avaReceiverPort.add( "a", NativeLibGmw2scom.eReceiverPort.eSerialPortA );
                        m_avaReceiverPort.add( "b", NativeLibGmw2scom.eReceiverPort.eSerialPortB );
                        m_avaReceiverPort.add( "c", NativeLibGmw2scom.eReceiverPort.eSerialPortC );
                        m_avaReceiverPort.add( "d", NativeLibGmw2scom.eReceiverPort.eSerialPortD );
                    }
                    break;
                }

            }
            break;

            case eDispRadioRicExt:
            {
                // The Bluetooth port is listed first, and only for the Satel4BT radio. Receivers
                // with long link and Bluetooth radio get no serial ports, so their list is empty
                // unless the radio is Satel4BT; the port then stays unselected, and canAdvance
                // reports the missing port.
                if( m_eExtRadioSel == NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT )
                    m_avaReceiverPort.add( "Bluetooth", NativeLibGmw2scom.eReceiverPort.eBtClientA );
                if( !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndRadioBT(m_iModelRic) )
                {
                    m_avaReceiverPort.add("a", NativeLibGmw2scom.eReceiverPort.eSerialPortA);
                    m_avaReceiverPort.add("b", NativeLibGmw2scom.eReceiverPort.eSerialPortB);
                    m_avaReceiverPort.add("c", NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                    m_avaReceiverPort.add("d", NativeLibGmw2scom.eReceiverPort.eSerialPortD);
                }
            }
            break;

            // Devices with no case (long link, GPRS, EGNOS and others) get the four serial ports.
            // For several of them setEnable clears m_bUsePorta, so the list is shown disabled with
            // no selection.
            default:
            {
                m_avaReceiverPort.add( "a", NativeLibGmw2scom.eReceiverPort.eSerialPortA );
                m_avaReceiverPort.add( "b", NativeLibGmw2scom.eReceiverPort.eSerialPortB );
                m_avaReceiverPort.add( "c", NativeLibGmw2scom.eReceiverPort.eSerialPortC );
                m_avaReceiverPort.add( "d", NativeLibGmw2scom.eReceiverPort.eSerialPortD );
            }
            break;

        }

        m_CmbPort.setAdapterItemValue(m_avaReceiverPort);
    }

    /**
     * Selects m_eExtDeviceSel in the device spinner. m_iDeviceSel changes only on a match;
     * otherwise the spinner is set to -1.
     */
    public void setCurSelExtDevice()
    {
        int l_iSelDispT = -1; // se rimane invariato ExtDeviceType fa un case che non e` ammesso
        int iCount;
        int i;

        iCount = m_CmbDevice.getCount();

        for( i=0;i<iCount;i++ )
        {
            if( m_avaExtDeviceType.getValue(i) == m_eExtDeviceSel )
            {
                l_iSelDispT = i;
                m_iDeviceSel = i;
                break;
            }
        }

        m_CmbDevice.setSelection(l_iSelDispT);
    }

    /**
     * Searches for the radio only when a radio is used; otherwise the spinner is disabled and
     * cleared. m_iModelSel keeps its previous value when nothing matches.
     */
    public void setCurSelExtRadio()
    {
        int iCount;
        int i;
        int iSelRadio = -1;

        if( m_bUseRadio )
        {
                iCount =  m_CmbModel.getCount();
                for( i=0;i<iCount;i++ )
                {
                    if( m_avaExtRadioType.getValue(i) == m_eExtRadioSel )
                    {
                        iSelRadio = i;
                        m_iModelSel  = i;
                        break;
                    }
                }
        }

        m_CmbModel.setEnabled(m_bUseRadio);
        m_CmbModel.setSelection(iSelRadio);
    }

    /**
     * Matches on the port's m_iValue. The enabled state follows m_bSelPorta, not m_bUsePorta, so a
     * port forced by setEnable is shown selected but locked.
     */
    public void setCurSelConnectPort()
    {
        int iCount;
        int i;
        int iSelPort = -1;

        if( m_bUsePorta )
        {
            iCount = m_CmbPort.getCount();
            for( i=0;i<iCount;i++ )
            {
                if( m_avaReceiverPort.getValue(i).m_iValue == m_iSelPorta )
                {
                    iSelPort = i;
                    m_iPortSel = i;
                    break;
                }
            }
        }

        m_CmbPort.setEnabled(m_bSelPorta);
        m_CmbPort.setSelection(iSelPort);
    }

    /**
     * The baud spinner shows m_iSelBaud only when baud is used, and -1 (no selection) otherwise.
     * Positions 0..11 stand for 300..256000 in the tables of onCreateView and saveData, so
     * R.array.ProfiliStrum_BaudRate must list the rates in that order.
     */
    public void setCurSelOther()
    {
        m_CmbBaud.setEnabled(m_bSelBaud);
        m_iBaudSel = m_bUseBaud ? m_iSelBaud : -1;
        m_CmbBaud.setSelection(m_iBaudSel);
    }


    // Quando il fragment ritorna visibile (ad esempio dopo un back) ricarico i dati precedentemente salvati
    @Override
    public void onResume() {
        // Reapplies the remembered positions so the page shows the same choices when it becomes
        // visible again.
        super.onResume();

        m_CmbConnTo.setSelection(m_iConnectTo);
        m_CmbDevice.setSelection(m_iDeviceSel);
        m_CmbModel.setSelection(m_iModelSel);
        m_CmbPort.setSelection(m_iPortSel);
        m_CmbBaud.setSelection(m_iBaudSel);
        m_CmbOut_Base.setSelection(m_iOut_BaseSel);
    }


    /**
     * Reads the radio only while its spinner is enabled. The port list is always rebuilt, because
     * the Bluetooth entry depends on the radio, and m_iSelPorta is then reselected in the new
     * list.
     */
    public void setSelChangeCmbModel()
    {
        if (m_CmbModel.isEnabled())
        {
            int iSelRad = m_CmbModel.getSelectedItemPosition();
            if (iSelRad >= 0 && iSelRad < m_CmbModel.getCount())
                m_eExtRadioSel = m_avaExtRadioType.getValue(iSelRad);
        }

        setConnectPort();
        setCurSelConnectPort();
    }

    /**
     * Takes the port from the spinner when it is enabled. Neither Bluetooth port and no negative
     * port carry a baud rate. Only the flags change here; callers apply them to the baud spinner
     * through setCurSelOther.
     */
    public void setSelChangeCmbPort()
    {
        if (m_CmbPort.isEnabled())
        {
            int iSelPort = m_CmbPort.getSelectedItemPosition();
            if (iSelPort >= 0 && iSelPort < m_CmbPort.getCount())
                m_iSelPorta = m_avaReceiverPort.getValue(iSelPort).m_iValue;
        }

        m_bUseBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
        m_bSelBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
    }

    /**
     * Saves the positions actually shown by the spinners, not the working fields; onCreateView
     * reads them back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt(SAVED_BUNDLE_CONNTO, m_CmbConnTo.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_DEVICESEL, m_CmbDevice.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_MODELSEL, m_CmbModel.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_PORTASEL, m_CmbPort.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BAUDSEL, m_CmbBaud.getSelectedItemPosition());
        savedInstanceState.putInt(SAVED_BUNDLE_BASESSEL, m_CmbOut_Base.getSelectedItemPosition() );

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Copies the current spinner choices into the working fields, then runs the checks in order.
     * The first failure shows an error toast and returns false. For example, long link selected on
     * a model whose IsReceiverSupportsLongLink check is false gives the "not supported" toast
     * before any radio, port or baud check.
     */
    @Override
    public boolean canAdvance()
    {
        // These stay -1 when a radio or port is not used, so the later checks only fail for values
        // that are actually required.
        int iSelRad  = -1;
        int iSelPorta = -1;

        if(m_CmbDevice.isEnabled()) {
            int iSelDev = m_CmbDevice.getSelectedItemPosition();
            if (iSelDev >= 0 && iSelDev < m_CmbDevice.getCount())
                m_eExtDeviceSel = m_avaExtDeviceType.getValue(iSelDev);
        }

        if(m_bUseRadio)
        {
            iSelRad = m_CmbModel.getSelectedItemPosition();
            if (iSelRad >= 0 && iSelRad < m_CmbModel.getCount())
                m_eExtRadioSel = m_avaExtRadioType.getValue(iSelRad);
        }

        if (m_bUsePorta)
        {
            iSelPorta = m_CmbPort.getSelectedItemPosition();
            if (iSelPorta >= 0 && iSelPorta < m_CmbPort.getCount())
                m_iSelPorta = m_avaReceiverPort.getValue(iSelPorta).m_iValue;
        }

        // Read in every case; it is -1 whenever setCurSelOther cleared the spinner because baud is
        // not used.
        m_iSelBaud  = m_CmbBaud.getSelectedItemPosition();

        boolean l_bOk = true;

        // Each device type is tested against the receiver capability it needs; device types not
        // listed here always pass this check.
        if ((m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispLongLink          && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLongLink(m_iModelRic))  ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt    && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadio(m_iModelRic)) ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt      && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGSM(m_iModelRic))   ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt      && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGSM(m_iModelRic))   ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI    && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGPRS(m_iModelRic))  ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE    && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGPRS(m_iModelRic))  )
        {
            GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgDispNotSupported, Toast.LENGTH_LONG).show();
            l_bOk = false;
        }
        else if( m_bUseRadio && (iSelRad < 0) )
        {
            GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgModelMiss, Toast.LENGTH_LONG).show();
            l_bOk = false;
        }
        else if (m_bUsePorta && (iSelPorta < 0))
        {
            GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgPortMiss, Toast.LENGTH_LONG).show();
            l_bOk = false;
        }
        else if (m_bUseBaud && (m_iSelBaud < 0))
        {
            GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgBaudMiss, Toast.LENGTH_LONG).show();
            l_bOk = false;
        }

        return l_bOk;
    }

    /**
     * Writes the working fields back into the RTK output record and pushes the profile. It relies
     * on canAdvance having just refreshed those fields from the spinners.
     */
    @Override
    public void saveData()
    {
        // Default rate, kept when the baud position is outside 0..11.
        int iBaud = 9600;

        StructPortParams refPortParams =  m_stUserProfile.m_stGps.m_stBase.m_stRTKOutPort;

        refPortParams.m_eDeviceType = m_eExtDeviceSel;

        // A radio model is stored only for the three radio devices; every other device stores
        // eRadioNull.
        if ((m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt)     ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt) ||
                (m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt))
            refPortParams.m_eExtRadioType = m_eExtRadioSel;
        else
            refPortParams.m_eExtRadioType = NativeLibGmw2scom.eExtRadioType.eRadioNull;

        // For the palm-side radio the port, connection type and baud in the record are left as
        // they were.
        if (m_eExtDeviceSel != NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt)
        {
            refPortParams.m_ePortExtRic =  NativeLibGmw2scom.eReceiverPort.ValtoEnum(m_iSelPorta);

            // Both Bluetooth ports store connection type 0, which onCreateView reads back as
            // Bluetooth. It then rebuilds the port from the device type rather than from
            // m_ePortExtRic.
            if (refPortParams.m_ePortExtRic == NativeLibGmw2scom.eReceiverPort.eBtServerA || refPortParams.m_ePortExtRic == NativeLibGmw2scom.eReceiverPort.eBtClientA) {
                refPortParams.m_nTypeConnExtRic = 0;
            }
            else {
                refPortParams.m_nTypeConnExtRic = 1;
            }

            // Internal GSM ignores the spinner and uses the snapshot, which setEnable refreshes
            // for the models where it forces a rate. For example, model 22 sets the snapshot to 8,
            // stored as 38400.
            if(m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt)
                m_iSelBaud = m_iSelBaudOld;
            // The inverse of the table in onCreateView. Position -1 (no baud) and any other
            // unknown position give 9600.
            switch (m_iSelBaud) {
                case 0:  iBaud = 300;    break;
                case 1:  iBaud = 600;    break;
                case 2:  iBaud = 1200;   break;
                case 3:  iBaud = 2400;   break;
                case 4:  iBaud = 4800;   break;
                case 5:  iBaud = 9600;   break;
                case 6:  iBaud = 14400;  break;
                case 7:  iBaud = 19200;  break;
                case 8:  iBaud = 38400;  break;
                case 9:  iBaud = 57600;  break;
                case 10: iBaud = 115200; break;
                case 11: iBaud = 256000; break;
                default:iBaud = 9600;  break;
            }

            refPortParams.m_nBaudRateExtDev = iBaud;
        }

        // The message code comes straight from the current base-message position, whether or not
        // that spinner was changed.
        refPortParams.m_nMSGType =  NativeLibGmw2scom.MessageRtk_GetMessageCodeBase( m_CmbOut_Base.getSelectedItemPosition() );

        // These overrides run after the generic port write, so they take precedence over it, while
        // m_nTypeConnExtRic keeps the value computed from m_iSelPorta above. For internal GSM on
        // models 28, 1003 and 29 that value is 1 (serial C), even though the port becomes eDvMvpA.
        switch( m_eExtDeviceSel )
        {
            case eDispGsmRicInt:
            {
                if (m_iModelRic == 28  || m_iModelRic == 1003 || m_iModelRic == 29)
                {
                    refPortParams.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.eDvMvpA;
                }
            }
            break;


            case eDispLongLink:
            {
                refPortParams.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.eBtServerA;
            }
            break;

            default:
            break;
        }

        // Hands m_pUserProfile and the edited m_stUserProfile to the native library; nothing in
        // this page persists the profile any other way.
        NativeLibGmw2scom.UserProfile_SetProfile(m_pUserProfile, m_stUserProfile);
    }

}
