/*
 * Edits the RTK output port block of a user profile on an Android screen, where device, radio
 * model, receiver port, baud rate and base message type each sit in a spinner. onCreateView copies
 * the stored values into fields and fills the spinners, calling fillDeviceSpinner, which may
 * replace the device, before updateEnabledStates; that method settles the flags and coerced radio,
 * port and baud values that the later fill and select calls read. After set up, selection
 * listeners repeat these steps: a device change recomputes states and models, a model change
 * refills ports, and a port change recomputes the baud flags. canGoBack reads the spinners back
 * into the shared fields and rejects unsupported or incomplete choices with a toast.
 * commitSettings writes those fields into the profile structure and passes the whole profile to
 * the native library.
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

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructPortParams;

/**
 * A profile page fragment; profile and profileHandle are inherited from ProfileFragmentBase, and
 * canGoBack and commitSettings override members of that base class.
 */
public class RtkOutputFragment extends ProfileFragmentBase
{
    /**
     * Set to its first entry and disabled on a fresh start; only its position is saved, restored
     * and reapplied, and its listener does nothing.
     */
    Spinner                 connectionSpinner;
    /**
     * The three GSpinner fields take their entries through setAdapterItemValue from the matching
     * pair adapter, and their positions are turned back into values through that adapter.
     */
    GSpinner                deviceSpinner;
    GSpinner                modelSpinner;
    GSpinner                portSpinner;
    /**
     * Baud rate positions follow the resource array order, which must match the index switches in
     * onCreateView and commitSettings.
     */
    Spinner                 baudSpinner;
    /**
     * Shows base message names from the native library; its position is turned into a stored
     * message code and back through native index calls.
     */
    Spinner                 baseSpinner;
    /**
     * Uses the layout's base label view, which is relabelled as the output label in onCreateView.
     */
    TextView                outputLabel;
    /**
     * Each entry pairs a display name with a device type, so getItemValue(n) returns the type
     * behind spinner position n.
     */
    PairArrayAdapter<NativeLibGmw2scom.eExtDeviceType>
                            deviceAdapter;
    PairArrayAdapter<NativeLibGmw2scom.eExtRadioType>
                            modelAdapter;
    PairArrayAdapter<NativeLibGmw2scom.eReceiverPort>
                            portAdapter;
    
    /**
     * Spinner positions kept across pause, resume and recreation; -1 means no selection, and
     * onResume applies all six.
     */
    int             connectionIndex = 0;
    int             baseIndex = -1;
    int             baudIndex = -1;
    int             portIndex = -1;
    int             modelIndex = -1;
    int             deviceIndex = -1;
    /**
     * Receiver model code from the profile; it decides which devices, radios and ports are offered
     * and which baud defaults apply.
     */
    int             modelCode = 0;
    /**
     * Numeric m_iValue of the chosen receiver port, or -1 when the device uses no port; selectPort
     * matches spinner entries on this number.
     */
    int             portValue = 0;
    /**
     * Working copies of device and radio type, changed by the listeners and by the coercions in
     * updateEnabledStates, and written back only in commitSettings.
     */
    NativeLibGmw2scom.eExtDeviceType
                    deviceType = NativeLibGmw2scom.eExtDeviceType.eDispNull;
    NativeLibGmw2scom.eExtRadioType
                    radioType = NativeLibGmw2scom.eExtRadioType.eRadioNull;
    /**
     * Enabled flags decide whether a spinner can be edited; a disabled spinner can still show a
     * value forced by updateEnabledStates.
     */
    boolean         modelEnabled;
    boolean         portEnabled;
    boolean         baudEnabled;
    /**
     * Applicable flags decide whether a value exists at all; when false the matching spinner is
     * cleared to -1 and canGoBack skips its missing-value check.
     */
    boolean         modelApplicable;
    boolean         portApplicable;
    boolean         baudApplicable;
    /**
     * Position in the baud rate array, 0 to 11, where 5 stands for 9600; -1 when the device takes
     * no baud rate.
     */
    int             baudRateIndex = 0;
    /**
     * Port value and baud index as read from the profile on a fresh start; the device listener
     * falls back to savedPortValue when the port spinner has no selection, and commitSettings uses
     * savedBaudRateIndex for internal GSM.
     */
    int             savedPortValue = 0;
    int             savedBaudRateIndex = 0;

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the fragment returns the view and the framework
        // adds it to the container.
        View                curView = inflater.inflate(
                                        R.layout.lps_fragment_mercurio_profpageopzdisprtk_gps08,
                                        container,
                                        false);
            
        String              titleDlg;
            
        // An exact class comparison, so only that host activity, not a subclass of it, gets the
        // profile title in front of the output title.
        if (getActivity().getClass() == JDlgUserProfileMain.class)
            titleDlg = getResources().getString(R.string.ProfileStrum_DlgTitle)
                        + " - "
                        + getResources().getString(R.string.OpzDispRtk_DlgTitleTrasm);
        else
            titleDlg = getResources().getString(R.string.OpzDispRtk_DlgTitleTrasm);
    
        getActivity().setTitle(titleDlg);
        // ||*--------------------------------------------------------------------------------*||
        // ||* Costruiamo ed aggiorniamo l'interfaccia                                        *||
        // ||*--------------------------------------------------------------------------------*||
        // ||*  Assegnamo la frame di visualizzazione                                         *||
        // ||*--------------------------------------------------------------------------------*||
        connectionSpinner = (Spinner)curView.findViewById(R.id.opzdisprtk_cmbConnTo);
        // The three GSpinner casts require the layout to declare those views as GSpinner,
        // otherwise the cast throws at inflation time.
        deviceSpinner =(GSpinner)curView.findViewById(R.id.opzdisprtk_cmbDevice);
        modelSpinner =(GSpinner)curView.findViewById(R.id.opzdisprtk_cmbModel);
        portSpinner =(GSpinner)curView.findViewById(R.id.opzdisprtk_cmbPort);
        baudSpinner = (Spinner)curView.findViewById(R.id.opzdisprtk_cmbBaud);
        baseSpinner = (Spinner)curView.findViewById(R.id.opzdisprtk_cmbBase);
        deviceAdapter = new PairArrayAdapter<NativeLibGmw2scom.eExtDeviceType>(
                                    curView.getContext(),
                                    android.R.layout.simple_spinner_item);
        modelAdapter = new PairArrayAdapter<NativeLibGmw2scom.eExtRadioType>(
                                    curView.getContext(),
                                    android.R.layout.simple_spinner_item);
        portAdapter = new PairArrayAdapter<NativeLibGmw2scom.eReceiverPort>(
                                    curView.getContext(),
                                    android.R.layout.simple_spinner_item);
        // The base label view is reused and given the output text, so this page shows the output
        // wording in the same layout.
        outputLabel = (TextView)curView.findViewById(R.id.opzdisprtk_lblBase);
        outputLabel.setText(R.string.OpzDispRtk_lblOutput);
        // ||*--------------------------------------------------------------------------------*||
        // ||* Recuperiamo le informazioni                                                    *||
        // ||*                                                                                *||
        // ||* Recuperiamo la struttura comune ai MessageRtk, modifichiamo in autonomia quindi*||
        // ||* i dati della struttura.                                                        *||
        // ||*--------------------------------------------------------------------------------*||
        StructPortParams    stRTKOutPort = profile.m_stGps.m_stBase.m_stRTKOutPort;
        // Only reads from the profile structure here; every change stays in the fields until
        // commitSettings writes it.
        modelCode = profile.m_stGps.m_nModel;
        deviceType = stRTKOutPort.m_eDeviceType;
        radioType = stRTKOutPort.m_eExtRadioType;
        // Connection type 0 goes with a Bluetooth port, which commitSettings sets for exactly the
        // server and client Bluetooth ports, so the stored port is ignored and the role follows
        // the device: server for long link, client for any other device.
        if (stRTKOutPort.m_nTypeConnExtRic == 0)
            portValue = (deviceType == NativeLibGmw2scom.eExtDeviceType.eDispLongLink)
                        ? NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue
                        : NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
        else
            portValue = stRTKOutPort.m_ePortExtRic.m_iValue;
        // ||*--------------------------------------------------------------------------------*||
        // ||* Riempiamo le liste                                                             *||
        // ||*--------------------------------------------------------------------------------*||
        setupAdapters(curView);
        // ||*--------------------------------------------------------------------------------*||
        // ||* Aggiornamo il contenuto dei paramtri sullo schermo                             *||
        // ||*--------------------------------------------------------------------------------*||
        if (savedInstanceState == null)
        {
            // Fresh start only: profile values become spinner positions here, while on recreation
            // this block is skipped and positions come from the bundle further down.
            connectionSpinner.setSelection(0);
            connectionSpinner.setEnabled(false);

            // Maps the stored rate to its position in the baud array, the reverse of the switch in
            // commitSettings; 38400 gives 8, and an unlisted rate such as 7200 falls to 5, so it
            // is later saved back as 9600.
            switch (stRTKOutPort.m_nBaudRateExtDev)
            {
                case 300:
                    baudRateIndex = 0;
                    break;
                case 600:
                    baudRateIndex = 1;
                    break;
                case 1200:
                    baudRateIndex = 2;
                    break;
                case 2400:
                    baudRateIndex = 3;
                    break;
                case 4800:
                    baudRateIndex = 4;
                    break;
                case 9600:
                    baudRateIndex = 5;
                    break;
                case 14400:
                    baudRateIndex = 6;
                    break;
                case 19200:
                    baudRateIndex = 7;
                    break;
                case 38400:
                    baudRateIndex = 8;
                    break;
                case 57600:
                    baudRateIndex = 9;
                    break;
                case 115200:
                    baudRateIndex = 10;
                    break;
                case 256000:
                    baudRateIndex = 11;
                    break;
                default:
                    baudRateIndex = 5;
                    break;
            }
            // The native library turns the stored message code into a position in the base list
            // built by setupAdapters.
            baseIndex = NativeLibGmw2scom.MessageRtk_GetIndiceFromCodeBase(
                                    stRTKOutPort.m_nMSGType);
            baseSpinner.setSelection(baseIndex);
            // Kept aside before updateEnabledStates can overwrite portValue and baudRateIndex for
            // forced devices.
            savedPortValue = portValue;
            savedBaudRateIndex = baudRateIndex;
        }
        // ||*--------------------------------------------------------------------------------*||
        // ||* Aggiorniamo i combobox con le opzioni degli apparati                            *||
        // ||*--------------------------------------------------------------------------------*||
        fillDeviceSpinner();
        // Must follow fillDeviceSpinner, which can replace an unsupported device, and precede the
        // fill and select calls, which read the radio type, port value, baud index and flags set
        // here.
        updateEnabledStates();
        fillModelSpinner();
        fillPortSpinner();
        // ||*--------------------------------------------------------------------------------*||
        // ||* Selezioniamo i combobox opportuni                                               *||
        // ||*--------------------------------------------------------------------------------*||
        selectDevice();
        // Each select call moves its spinner to the entry matching the current field and applies
        // the enabled flag.
        selectModel();
        selectPort();
        // On recreation baudRateIndex was never read from the profile, so this works from its
        // starting value of 0 or from whatever updateEnabledStates clamped it to.
        selectBaudRate();
        // ||*--------------------------------------------------------------------------------*||
        // ||* Richiesta di ripristinare lo stato ad una versione precedente                  *||
        // ||*--------------------------------------------------------------------------------*||
        if (savedInstanceState != null)
        {
            // The restored positions are only stored here; the spinners keep the positions just
            // computed until onResume applies these.
            connectionIndex = savedInstanceState.getInt("nConnectedTo");
            portIndex = savedInstanceState.getInt("nPortaRic");
            deviceIndex = savedInstanceState.getInt("nDispositivo");
            modelIndex = savedInstanceState.getInt("nModello");
            baudIndex = savedInstanceState.getInt("nBaudRate");
            baseIndex = savedInstanceState.getInt("nMarcaBase");
        }
        // ||*--------------------------------------------------------------------------------*||
        // ||* Definiamo il comportamento al cambiare delle selezioni                          *||
        // ||*--------------------------------------------------------------------------------*||
        connectionSpinner.setOnItemSelectedListener(emptyItemListener);
        // Attached last, once every spinner has been filled and positioned; from then on a device
        // pick recomputes states and models, a model pick refills ports, and a port pick
        // recomputes baud.
        deviceSpinner.setOnItemSelectedListener(deviceSelectListener);
        modelSpinner.setOnItemSelectedListener(modelSelectListener);
        portSpinner.setOnItemSelectedListener(portSelectListener);

        // The view is returned to the framework, which attaches it to the container.
        return(curView);
    }

    /**
     * Fills the three spinners whose entries never change: connection targets and baud rates from
     * resource arrays, and base message names from the native library.
     */
    public void setupAdapters(View curView)
    {
        ArrayAdapter<CharSequence> connArray =
        ArrayAdapter.createFromResource(
                curView.getContext(),
                R.array.ProfiliStrum_ConnTo,
                android.R.layout.simple_spinner_item);
        
        // Closed spinners use the simple item layout and the open list uses the dropdown item
        // layout.
        connArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connectionSpinner.setAdapter(connArray);
        // ||*--------------------------------------------------------------------------------*||
        // ||* Array dei BaudRate                                                              *||
        // ||*--------------------------------------------------------------------------------*||
        ArrayAdapter<CharSequence> baudArray =
                ArrayAdapter.createFromResource(
                        curView.getContext(),
                        R.array.ProfiliStrum_BaudRate,
                        android.R.layout.simple_spinner_item);
        
        baudArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baudSpinner.setAdapter(baudArray);
        // ||*--------------------------------------------------------------------------------*||
        // ||* Riempiamo i combobox                                                            *||
        // ||* Marca Base                                                                      *||
        // ||*--------------------------------------------------------------------------------*||
        ArrayAdapter<String> arrayBase = new ArrayAdapter<String>
                (
                    curView.getContext(),
                    android.R.layout.simple_spinner_item
                );

        // One entry per native base message in native order, so a spinner position is also the
        // native index used by MessageRtk_GetMessageCodeBase in commitSettings.
        int nNumMessageBase = NativeLibGmw2scom.MessageRtk_GetNuMessageBase();

        for (int n = 0; n < nNumMessageBase; ++n)
            arrayBase.add(NativeLibGmw2scom.MessageRtk_GetNomeMessageBase(n));

        arrayBase.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baseSpinner.setAdapter(arrayBase);
    }

    /**
     * Rebuilds the device list from what the receiver model supports and selects the entry for
     * deviceType, replacing deviceType with external radio when long link is stored but not
     * offered.
     */
    public void fillDeviceSpinner()
    {
        deviceAdapter.clear();
        // Receivers with both long link and external radio get only those two entries.
        if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndExtRadio(
                        modelCode))
        {
            deviceAdapter.addItem("Radio Esterna",
                    NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt);
            deviceAdapter.addItem(
                NativeLibGmw2scom.UserProfile_GetLongLinkName(profileHandle),
                NativeLibGmw2scom.eExtDeviceType.eDispLongLink);

            deviceSpinner.setAdapterItemValue(deviceAdapter);
            // Position 1 is the long link entry added just above; deviceType and deviceIndex stay
            // as they are, and selectDevice later moves to the entry matching deviceType.
            deviceSpinner.setSelection(1);
            return;
        }

        else if(
            NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsOnlyLongLink(
                    modelCode))
        {
            // Long-link-only receivers get a single entry, selected at position 0.
            deviceAdapter.addItem(
                NativeLibGmw2scom.UserProfile_GetLongLinkName(profileHandle),
                NativeLibGmw2scom.eExtDeviceType.eDispLongLink);
            deviceSpinner.setAdapterItemValue(deviceAdapter);
            deviceSpinner.setSelection(0);
            return;
        }
        // Any other receiver gets the four radio and GSM entries in this order, with long link as
        // a fifth only when supported.
        deviceAdapter.addItem("Radio Interna",
                NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt);
        deviceAdapter.addItem("Radio Esterna",
                NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt);
        deviceAdapter.addItem("GSM Interno",
                NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt);
        deviceAdapter.addItem("GSM Esterno",
                NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt);

        // Without long link support, any stored device whose m_iValue is above that of
        // eDispGsmRicExt has no entry here, so it becomes external radio and is matched below.
        if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsAlsoLongLink(
                        modelCode)) {
            deviceAdapter.addItem(
                    NativeLibGmw2scom.UserProfile_GetLongLinkName(profileHandle),
                    NativeLibGmw2scom.eExtDeviceType.eDispLongLink);
        }
        else if(deviceType.m_iValue > NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt.m_iValue)
            deviceType = NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt;

        int numDevice = deviceAdapter.getCount();

        int selection = 0;

        // Finds the entry for deviceType; with no match the selection stays 0 and deviceIndex
        // keeps its former value.
        for (int n = 0; n < numDevice; ++n)
        {
            if (deviceAdapter.getItemValue(n) == deviceType)
            {
                selection = n;
                deviceIndex = selection;
                break;
            }
        }
        deviceSpinner.setAdapterItemValue(deviceAdapter);
        deviceSpinner.setSelection(selection);
    }

    /**
     * Sets the six flags from deviceType and modelCode, and brings portValue, baudRateIndex and
     * radioType to values that device and model allow.
     */
    public void updateEnabledStates()
    {
        // Defaults: model locked but applicable, port and baud editable and applicable; any device
        // or model code not matched below keeps them.
        modelEnabled = false;
        portEnabled = true;
        baudEnabled = true;
        modelApplicable = true;
        portApplicable = true;
        baudApplicable = true;
        switch (deviceType)
        {
            case eDispRadioRicInt:
                modelEnabled = true;
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                if (modelCode ==9 || modelCode ==24)
                {
                    // For model codes 9 and 24 the port is forced to serial C and locked, while
                    // the baud rate stays editable.
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    // Any index outside 5 to 11, meaning below 9600 or unset, becomes 10; a stored
                    // 4800 (index 4) thus turns into 115200.
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 10;

                    // A radio type outside the five offered by fillModelSpinner for these codes
                    // becomes Digital UHF, so selectModel can find an entry.
                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;
                }
                else if (modelCode ==22 || modelCode ==1001)
                {
                    // Codes 22 and 1001 follow the same rules but fall back to index 8, which is
                    // 38400.
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 8;

                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;
                }
                if (modelCode ==10 || modelCode ==25)
                {
                    // Codes 10 and 25 keep the serial C port and the 115200 fallback, and allow
                    // only the two Satel radio types, defaulting to Satel 3AS.
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 10;

                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioSatel)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;
                }
                else if (modelCode ==1002 || modelCode ==23)
                {
                    // Codes 1002 and 23 use the Satel radios with a 38400 fallback.
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 8;

                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioSatel)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;
                }
                else if (modelCode ==28 || modelCode ==1003)
                {
                    // Codes 28 and 1003 allow four radio types without Digital UHF, defaulting to
                    // Digital UHF II.
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 8;

                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;
                }
                else if (modelCode ==29 || modelCode ==1007)
                {
                    // Codes 29 and 1007 allow the same five radios as code 9 but default to
                    // Digital UHF II.
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 10;

                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;
                }
                else if (modelCode ==31 || modelCode ==32 || modelCode ==1008)
                {
                    // Codes 31, 32 and 1008 use Modem A with both port and baud locked, and only
                    // the two R2 Lite radios.
                    portEnabled = false;
                    baudEnabled = false;
                    portValue = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 10;

                    if (radioType != NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH
                            && radioType != NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF)
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF;
                }
                break;
            case eDispRadioRicExt:
                // External radio always lets the user pick a model.
                modelEnabled = true;
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                switch (radioType)
                {
                    // Only generic, Satel 3AS and Satel 4BT are kept for an external radio; any
                    // other stored type becomes generic.
                    case eRadioGeneric:
                    case eRadioSatel3AS:
                    case eRadioSatel4BT:
                        break;
                    default:
                        radioType = NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
                        break;
                }

                if ( modelCode == 31 ||  modelCode == 32 ||  modelCode == 1008)
                {
                    // For codes 31, 32 and 1008 the port stays editable, but only serial A or
                    // Bluetooth client are kept; any other port becomes serial A.
                    portEnabled = true;
                    baudEnabled = true;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = 10;

                    if (portValue != NativeLibGmw2scom.eReceiverPort.eSerialPortA.m_iValue
                        && portValue != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue)
                        portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortA.m_iValue;
                }
                else if (modelCode ==1006)
                {
                    // Code 1006 fixes the port to Bluetooth client and drops the baud rate
                    // entirely, so the baud spinner ends up cleared.
                    portEnabled = false;
                    baudEnabled = false;
                    baudApplicable = false;
                    baudRateIndex = -1;
                    portValue = NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
                }
                break;
            case eDispRadioPalmExt:
                modelEnabled = true;
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                portEnabled = false;
                // A palm external radio has no receiver port or baud rate, and its radio is always
                // Satel 4BT.
                portApplicable = false;
                baudEnabled = false;
                baudApplicable = false;
                portValue = -1;
                // Both baud indexes go to -1 so the baud spinner is cleared and no earlier rate is
                // carried over.
                baudRateIndex = savedBaudRateIndex = -1;
                radioType = NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT;
                break;
            case eDispGsmRicInt:
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                if (modelCode ==9 || modelCode ==10 || modelCode ==24 || modelCode ==25)
                {
                    // Internal GSM on codes 9, 10, 24 and 25 locks port and baud but keeps
                    // whatever values are stored.
                    portEnabled = false;
                    baudEnabled = false;
                }
                else if (modelCode ==23 || modelCode ==1002)
                {
                    // Codes 23 and 1002 lock the port but let the user change the baud rate.
                    portEnabled = false;
                    baudEnabled = true;
                }
                else if (modelCode ==22 || modelCode ==1001
                        || modelCode ==28 || modelCode ==1003
                        || modelCode ==29 || modelCode ==1007)
                {
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    // The saved index is forced too, because commitSettings uses
                    // savedBaudRateIndex instead of the spinner position for internal GSM when
                    // the baud spinner is locked.
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = savedBaudRateIndex =8;
                }
                else if (modelCode ==31 || modelCode ==32 || modelCode ==1008)
                {
                    // Codes 31, 32 and 1008 route internal GSM through the DvMvp A port and lock
                    // the baud rate at a 115200 fallback, saved too so commitSettings picks it up.
                    portEnabled = false;
                    baudEnabled = false;
                    portValue = NativeLibGmw2scom.eReceiverPort.eDvMvpA.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = savedBaudRateIndex =10;
                }
                break;
            case eDispGprsCel:
            case eDispGprsPalm:
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                modelApplicable = false;
                // GPRS on a phone or palm uses no model, port or baud rate; -1 clears both
                // spinners.
                portEnabled = false;
                portApplicable = false;
                baudEnabled = false;
                baudApplicable = false;
                portValue = -1;
                baudRateIndex = savedBaudRateIndex = -1;
                break;
            case eDispGprsGsmRicI:
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                modelApplicable = false;
                // Internal GPRS/GSM follows the same model code rules as internal GSM, except that
                // no model applies.
                if (modelCode ==9 || modelCode ==10 || modelCode ==24 || modelCode ==25)
                {
                    portEnabled = false;
                    baudEnabled = false;
                }
                else if (modelCode ==23 || modelCode ==1002)
                {
                    portEnabled = false;
                    baudEnabled = true;
                }
                else if (modelCode ==22 || modelCode ==1001
                        || modelCode ==28 || modelCode ==1003
                        || modelCode ==29 || modelCode ==1007)
                {
                    portEnabled = false;
                    baudEnabled = true;
                    portValue = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = savedBaudRateIndex =8;
                }
                else if (modelCode ==31 || modelCode ==32 || modelCode ==1008)
                {
                    portEnabled = false;
                    baudEnabled = false;
                    portValue = NativeLibGmw2scom.eReceiverPort.eDvMvpA.m_iValue;
                    if (baudRateIndex < 5 || baudRateIndex > 11)
                        baudRateIndex = savedBaudRateIndex =10;
                }
                break;
            case eDispGprsGsmRicE:
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                modelApplicable = false;
                // External GPRS/GSM keeps the default editable port and baud and only drops the
                // model.
                break;
            case eDispLongLink:
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                modelApplicable = false;
                // Long link is fixed to the Bluetooth server port with no baud rate, matching the
                // port commitSettings forces for it.
                portEnabled = false;
                portApplicable = false;
                baudEnabled = false;
                baudApplicable = false;
                portValue = NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue;
                baudRateIndex = savedBaudRateIndex = -1;
                break;
            case eDispEgnos:
                // ||*--------------------------------------------------------------------------------*||
                // ||* Configurazione PortaRic - BaudRate                                             *||
                // ||*--------------------------------------------------------------------------------*||
                modelApplicable = false;
                // EGNOS uses no model, port or baud rate.
                portEnabled = false;
                portApplicable = false;
                baudEnabled = false;
                baudApplicable = false;
                portValue = -1;
                baudRateIndex = -1;
                break;
            default:
                break;
        }
        // Applies only while both stay editable after the switch: a negative port or Bluetooth
        // client takes the baud rate away, so for code 31 with an external radio on Bluetooth
        // client the baud spinner is cleared.
        if (portEnabled && baudEnabled)
        {
            baudApplicable = (portValue >= 0)
                           && (portValue != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
            baudEnabled = (portValue >= 0)
                        && (portValue != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
        }
    }

    /**
     * Rebuilds the radio model list for deviceType and modelCode; any combination not listed gets
     * the three fallback entries at the end.
     */
    public void fillModelSpinner()
    {
        modelAdapter.clear();
        // Cleared by each branch that has no list of its own, to fall through to the fallback.
        boolean handled = true;
        switch (deviceType)
        {
            case eDispRadioRicInt:
                // Model code sets match those in updateEnabledStates, so the radio type coerced
                // there is always one of the entries listed here.
                switch (modelCode)
                {
                    case 9:
                    case 22:
                    case 24:
                    case 29:
                    case 1001:
                    case 1007:
                        modelAdapter.addItem("Digital UHF",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF);
                        modelAdapter.addItem("Digital UHF II",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
                        modelAdapter.addItem("FH915Plus",
                            NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
                        modelAdapter.addItem("Digital/Topcon No Conf.",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon);
                        modelAdapter.addItem("Digital/Trimble No Conf.",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe);
                        break;

                    case 10:
                    case 23:
                    case 25:
                    case 1002:
                        modelAdapter.addItem("Satel",
                            NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
                        modelAdapter.addItem("Satel No Conf.",
                            NativeLibGmw2scom.eExtRadioType.eRadioSatel);
                        break;

                    case 28:
                    case 1003:
                        modelAdapter.addItem("Digital UHF II",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
                        modelAdapter.addItem("FH915Plus",
                            NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
                        modelAdapter.addItem("Digital/Topcon No Conf.",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon);
                        modelAdapter.addItem("Digital/Trimble No Conf.",
                            NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe);
                        break;

                    case 31:
                    case 32:
                    case 1008:
                        modelAdapter.addItem("R2 Lite FH",
                            NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH);
                        modelAdapter.addItem("R2 Lite UHF",
                            NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF);
                        break;

                    default:
                        handled = false;
                        break;
                }
                break;
            case eDispRadioRicExt:
                // Receivers with long link and external radio offer only Satel 4BT, named by the
                // native library for this profile.
                if (NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLLAndExtRadio(
                        modelCode))
                {
                    modelAdapter.addItem(
                        NativeLibGmw2scom.UserProfile_GetSatel4BTName(profileHandle),
                        NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT);
                    break;
                }
                modelAdapter.addItem("Generica",
                        NativeLibGmw2scom.eExtRadioType.eRadioGeneric);
                modelAdapter.addItem("Satel",
                        NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
                modelAdapter.addItem(
                    NativeLibGmw2scom.UserProfile_GetSatel4BTName(profileHandle),
                    NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT);
                break;
            case eDispRadioPalmExt:
                modelAdapter.addItem("Generica",
                        NativeLibGmw2scom.eExtRadioType.eRadioGeneric);
                modelAdapter.addItem("Satel",
                        NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
                modelAdapter.addItem(
                    NativeLibGmw2scom.UserProfile_GetSatel4BTName(profileHandle),
                    NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT);
                break;
            case eDispGsmRicInt:
                // Only codes 31, 32 and 1008 give internal GSM a single entry with a null radio
                // type; other codes use the fallback list.
                if (modelCode == 31 || modelCode == 32 || modelCode == 1008)
                    modelAdapter.addItem("Internal GSM",
                        NativeLibGmw2scom.eExtRadioType.eRadioNull);
                else
                    handled = false;
                break;
            case eDispGprsGsmRicI:
                if (modelCode == 31 || modelCode == 32 || modelCode == 1008)
                    modelAdapter.addItem("Internal GSM",
                            NativeLibGmw2scom.eExtRadioType.eRadioNull);
                else
                    handled = false;
                break;
            default:
                handled = false;
                break;
        }
        // Fallback for unlisted devices or codes: Satel, Pacific Crest and generic.
        if (!handled)
        {
            modelAdapter.addItem("Satel",
                    NativeLibGmw2scom.eExtRadioType.eRadioSatel);
            modelAdapter.addItem("Pacific Crest",
                    NativeLibGmw2scom.eExtRadioType.eRadioPacifCrest);
            modelAdapter.addItem("Generica",
                    NativeLibGmw2scom.eExtRadioType.eRadioGeneric);
        }
        // Hands the rebuilt list to the spinner; selection is left to selectModel.
        modelSpinner.setAdapterItemValue(modelAdapter);
    }

    /**
     * Rebuilds the receiver port list for deviceType, modelCode and, for external radio,
     * radioType.
     */
    public void fillPortSpinner()
    {
        portAdapter.clear();
        switch (deviceType)
        {
            case eDispRadioRicInt:
                 // Internal radio on the listed codes offers only serial C, or Modem A for codes
                 // 31, 32 and 1008, matching the port forced in updateEnabledStates.
                 switch (modelCode)
                 {
                     case 9:
                     case 10:
                     case 22:
                     case 23:
                     case 24:
                     case 25:
                     case 28:
                     case 29:
                     case 1001:
                     case 1002:
                     case 1003:
                     case 1007:
                         portAdapter.addItem("c",
                                 NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                         break;
                     case 31:
                     case 32:
                     case 1008:
                         portAdapter.addItem("Modem A",
                             NativeLibGmw2scom.eReceiverPort.eModemA);
                         break;
                     default:
                         portAdapter.addItem("a",
                             NativeLibGmw2scom.eReceiverPort.eSerialPortA);
                         portAdapter.addItem("b",
                             NativeLibGmw2scom.eReceiverPort.eSerialPortB);
                         portAdapter.addItem("c",
                             NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                         portAdapter.addItem("d",
                             NativeLibGmw2scom.eReceiverPort.eSerialPortD);
                         break;
                 }
                 break;
            case eDispGsmRicInt:
            case eDispGprsGsmRicI:
                // Internal GSM and GPRS/GSM share one list: serial C for most codes, the DvMvp A
                // port for 31, 32 and 1008, and serial A to D otherwise.
                switch (modelCode)
                {
                    case 9:
                    case 10:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 28:
                    case 29:
                    case 1001:
                    case 1002:
                    case 1003:
                    case 1007:
                        portAdapter.addItem("c",
                                NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                        break;
                    case 31:
                    case 32:
                    case 1008:
                        portAdapter.addItem("Internal GSM",
                                NativeLibGmw2scom.eReceiverPort.eDvMvpA);
                        break;
                    default:
                        portAdapter.addItem("a", 
                            NativeLibGmw2scom.eReceiverPort.eSerialPortA);
                        portAdapter.addItem("b",
                            NativeLibGmw2scom.eReceiverPort.eSerialPortB);
                        portAdapter.addItem("c",
                            NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                        portAdapter.addItem("d",
                            NativeLibGmw2scom.eReceiverPort.eSerialPortD);
                        break;
                }
                break;
            case eDispRadioRicExt:
                // Bluetooth appears only for a Satel 4BT radio and comes first, so the serial
                // ports move down one position.
                if (radioType == NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT)
                    portAdapter.addItem("Bluetooth",
                            NativeLibGmw2scom.eReceiverPort.eBtClientA);
                portAdapter.addItem("a",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortA);
                portAdapter.addItem("b",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortB);
                portAdapter.addItem("c",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                portAdapter.addItem("d",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortD);
                break;
            default:
                // Any other device gets serial ports A to D.
                portAdapter.addItem("a",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortA);
                portAdapter.addItem("b",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortB);
                portAdapter.addItem("c",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortC);
                portAdapter.addItem("d",
                    NativeLibGmw2scom.eReceiverPort.eSerialPortD);
                break;
        }
        // Hands the rebuilt list to the spinner; selection is left to selectPort.
        portSpinner.setAdapterItemValue(portAdapter);
    }

    /**
     * Moves the device spinner to the entry whose value equals deviceType and records it in
     * deviceIndex; positions from the spinner count and values from the adapter agree because the
     * spinner was given this adapter.
     */
    public void selectDevice()
    {
        int selected = -1;
        int numItems = deviceSpinner.getCount();

        for (int n = 0; n < numItems; ++n)
        {
            if (deviceAdapter.getItemValue(n) == deviceType)
            {
                selected = n;
                deviceIndex = selected;
                break;
            }
        }
        // -1 when deviceType has no entry, which leaves deviceIndex unchanged.
        deviceSpinner.setSelection(selected);
    }

    /**
     * Moves the model spinner to the entry for radioType when the model is editable; otherwise, or
     * with no match, the spinner is cleared to -1 and modelIndex is left as it was.
     */
    public void selectModel()
    {
        int selected = -1;
        if (modelEnabled)
        {
            int numItems = modelSpinner.getCount();

            for(int n = 0; n < numItems; ++n)
            {
                if (modelAdapter.getItemValue(n) == radioType)
                {
                    selected = n;
                    modelIndex = selected;
                    modelSpinner.setEnabled(modelEnabled);
                    modelSpinner.setSelection(selected);
                    return;
                }
            }
        }
        modelSpinner.setEnabled(modelEnabled);
        modelSpinner.setSelection(selected);
    }

    /**
     * Moves the port spinner to the entry whose numeric value equals portValue when a port
     * applies; a portValue of -1 never matches, so the spinner is cleared.
     */
    public void selectPort()
    {
        int selected = -1;
        if (portApplicable)
        {
            int numItems = portSpinner.getCount();
            for(int n = 0; n < numItems; ++n)
            {
                if (portAdapter.getItemValue(n).m_iValue == portValue)
                {
                    selected = n;
                    portIndex = selected;
                    portSpinner.setEnabled(portEnabled);
                    portSpinner.setSelection(selected);
                    return;
                }
            }
        }
        portSpinner.setEnabled(portEnabled);
        portSpinner.setSelection(selected);
    }
    
    /**
     * Shows baudRateIndex only when a baud rate applies; an index of 10 with baudApplicable true
     * shows 115200, while with it false the spinner is set to -1.
     */
    public void selectBaudRate()
    {
        baudSpinner.setEnabled(baudEnabled);
        baudIndex = (baudApplicable) ? baudRateIndex : -1;
        baudSpinner.setSelection(baudIndex);
    }

    /**
     * Used for the connection spinner, whose choice has no effect on the other fields.
     */
    AdapterView.OnItemSelectedListener emptyItemListener =
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?>parent, View view, int i, long l){}
            @Override
            public void onNothingSelected(AdapterView<?>parent){}
        };

    /**
     * Reacts to a device pick: reads the new device, keeps the current port, recomputes states,
     * then refills and reselects the models.
     */
    AdapterView.OnItemSelectedListener deviceSelectListener =
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                // A locked device spinner leaves deviceType as it was.
                if (deviceSpinner.isEnabled())
                {
                    int sel = deviceSpinner.getSelectedItemPosition();

                    if (sel >= 0 && sel < deviceSpinner.getCount())
                        deviceType = deviceAdapter.getItemValue(sel);
                }
                // A cleared port spinner means the current device had no port, so the value from
                // the profile is used as a starting point for the new device.
                int sel = portSpinner.getSelectedItemPosition();
                if (sel == -1)
                    portValue = savedPortValue;
                else if (sel >= 0 && sel < portSpinner.getCount())
                    portValue = portAdapter.getItemValue(sel).m_iValue;
                
                // The port list is not refilled here; that happens when selectModel moves the
                // model spinner and the model listener runs.
                updateEnabledStates();
                fillModelSpinner();
                selectModel();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        };

    /**
     * A model pick refills the ports for the new radio type, then reads the selected port back and
     * recomputes the baud flags.
     */
    AdapterView.OnItemSelectedListener modelSelectListener =
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                onModelChosen();
                onPortChosen();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        };

    /**
     * A port pick recomputes the baud flags first, so selectBaudRate shows or clears the baud
     * spinner for the new port.
     */
    AdapterView.OnItemSelectedListener portSelectListener =
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                onPortChosen();
                selectBaudRate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        };

    /**
     * Puts back the positions saved by onPause or restored from the bundle in onCreateView.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        connectionSpinner.setSelection(connectionIndex);
        deviceSpinner.setSelection(deviceIndex);
        modelSpinner.setSelection(modelIndex);
        portSpinner.setSelection(portIndex);
        baudSpinner.setSelection(baudIndex);
        baseSpinner.setSelection(baseIndex);
    }

    @Override
    public void onPause()
    {
        // Keeps the positions shown, so onResume puts them back.
        connectionIndex = connectionSpinner.getSelectedItemPosition();
        deviceIndex = deviceSpinner.getSelectedItemPosition();
        modelIndex = modelSpinner.getSelectedItemPosition();
        portIndex = portSpinner.getSelectedItemPosition();
        baudIndex = baudSpinner.getSelectedItemPosition();
        baseIndex = baseSpinner.getSelectedItemPosition();
        super.onPause();
    }

    /**
     * Takes the radio type from the model spinner only when it is editable, then rebuilds and
     * reselects the port list, which depends on that type for external radio.
     */
    public void onModelChosen()
    {
        if (modelSpinner.isEnabled())
        {
            int selection = modelSpinner.getSelectedItemPosition();
            if (selection >= 0 && selection < modelSpinner.getCount())
                radioType = modelAdapter.getItemValue(selection);
        }
        fillPortSpinner();
        selectPort();
    }
    
    /**
     * Takes the port value from the port spinner only when it is editable, then derives both baud
     * flags from it.
     */
    public void onPortChosen()
    {
        if (portSpinner.isEnabled())
        {
            int selection = portSpinner.getSelectedItemPosition();
            if (selection >= 0 && selection < portSpinner.getCount())
                portValue = portAdapter.getItemValue(selection).m_iValue;
        }
        // Both Bluetooth ports and a negative port leave no baud rate; serial A, for example,
        // makes it applicable and editable.
        baudApplicable = portValue >= 0 && portValue != NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue
                                        && portValue != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
        baudEnabled = portValue >= 0 && portValue != NativeLibGmw2scom.eReceiverPort.eBtServerA.m_iValue
                                     && portValue != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
    }

    /**
     * The keys must match those read in onCreateView; positions are stored, not values, so they
     * only hold while the lists are rebuilt in the same order.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        bundle.putInt("nConnectedTo", connectionSpinner.getSelectedItemPosition());
        bundle.putInt("nDispositivo", deviceSpinner.getSelectedItemPosition());
        bundle.putInt("nModello", modelSpinner.getSelectedItemPosition());
        bundle.putInt("nPortaRic", portSpinner.getSelectedItemPosition());
        bundle.putInt("nBaudRate", baudSpinner.getSelectedItemPosition());
        bundle.putInt("nMarcaBase", baseSpinner.getSelectedItemPosition());
        super.onSaveInstanceState(bundle);
    }

    /**
     * Reads device, model, port and baud back into the fields, then returns false with an error
     * toast at the first failed check: unsupported device, missing model, missing port or missing
     * baud rate.
     */
    @Override
    public boolean canGoBack()
    {
        // ||*--------------------------------------------------------------------------------*||
        // ||* Raccogliamo le informazioni                                                    *||
        // ||*--------------------------------------------------------------------------------*||
        int selection = -1;
        // Each field is read only when its spinner is in use, so a locked or inapplicable one
        // keeps the value updateEnabledStates forced.
        if (deviceSpinner.isEnabled())
        {
            selection = deviceSpinner.getSelectedItemPosition();
            if (selection >= 0 && selection < deviceSpinner.getCount())
                deviceType = deviceAdapter.getItemValue(selection);
        }
        // ||*--------------------------------------------------------------------------------*||
        int modelSelection = -1;
        // modelSelection stays -1 when the model is locked, which the model check below ignores
        // because modelEnabled is false.
        if (modelEnabled)
        {
            modelSelection = modelSpinner.getSelectedItemPosition();
            if (modelSelection >= 0 && modelSelection < modelSpinner.getCount())
                radioType = modelAdapter.getItemValue(modelSelection);
        }
        // ||*--------------------------------------------------------------------------------*||
        int portSelection = -1;
        // After this the baud index is always taken from the spinner, even when no baud rate
        // applies.
        if (portApplicable)
        {
            portSelection = portSpinner.getSelectedItemPosition();
            if (portSelection >= 0 && portSelection < portSpinner.getCount())
                portValue = portAdapter.getItemValue(portSelection).m_iValue;
        }
        // ||*--------------------------------------------------------------------------------*||
        baudRateIndex = baudSpinner.getSelectedItemPosition();
        // ||*--------------------------------------------------------------------------------*||
        // ||* Testiamo il contenuto dei paramtri sullo scherma                               *||
        // ||*--------------------------------------------------------------------------------*||
        // ||*  Verifichiamo la correttezza dei dati                                          *||
        // ||*--------------------------------------------------------------------------------*||
        if ((deviceType == NativeLibGmw2scom.eExtDeviceType.eDispLongLink
                && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLongLink(
                    modelCode))
         || (deviceType == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt
                && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadio(
                        modelCode))
         || (deviceType == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt 
                && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGSM(
                        modelCode))
         || (deviceType == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt 
                && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGSM(
                        modelCode))
         || ( deviceType == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI
                && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGPRS(
                        modelCode))
         ||( deviceType == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE
                && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGPRS(
                        modelCode)))
        {
            // Each device type is paired with its native support query for the current model code;
            // external radio, palm and EGNOS types have no query and always pass.
            CustomToast.makeErrorToast(
                getActivity().getBaseContext(),
                R.string.ToastMsgDispNotSupported,
                Toast.LENGTH_LONG).show();
            return(false);
        }
        // An editable model with no selection, for instance after the list lost the stored radio
        // type, blocks leaving the page.
        if (modelEnabled && modelSelection < 0)
        {
            CustomToast.makeErrorToast(
                getActivity().getBaseContext(),
                R.string.ToastMsgModelMiss,
                Toast.LENGTH_LONG).show();
            return(false);
        }
        // Applies only when a port exists; for long link or palm devices the port spinner may be
        // cleared without blocking.
        if (portApplicable && portSelection < 0)
        {
            CustomToast.makeErrorToast(
                getActivity().getBaseContext(),
                R.string.ToastMsgPortMiss,
                Toast.LENGTH_LONG).show();
            return(false);
        }
        // A baud rate is required only while the port can take one.
        if (baudApplicable && baudRateIndex < 0)
        {
            CustomToast.makeErrorToast(
                getActivity().getBaseContext(),
                R.string.ToastMsgBaudMiss,
                Toast.LENGTH_LONG).show();
            return(false);
        }
        // All checks passed, so the fields now hold the values commitSettings will write.
        return(true);
    }

    /**
     * Writes the fields last set by canGoBack and the listeners into the profile's RTK output
     * structure, then hands the profile to the native library through UserProfile_SetProfile.
     */
    @Override
    public void commitSettings()
    {
        // ||*--------------------------------------------------------------------------------*||
        // ||* Rendiamo permanenti le variazioni fatte.                                       *||
        // ||*--------------------------------------------------------------------------------*||
        StructPortParams stRTKOutPort = profile.m_stGps.m_stBase.m_stRTKOutPort;
        // ||*--------------------------------------------------------------------------------*||
        // ||* Aggiorniamo il tipo di radio in funzione del dispositivo                       *||
        // ||*--------------------------------------------------------------------------------*||
        stRTKOutPort.m_eDeviceType = deviceType;
        // Only radio devices keep a radio type; every other device stores the null radio.
        if ( deviceType == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt
          || deviceType == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt
          || deviceType == NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt)
            stRTKOutPort.m_eExtRadioType = radioType;
        else
            stRTKOutPort.m_eExtRadioType =
                    NativeLibGmw2scom.eExtRadioType.eRadioNull;
        // ||*--------------------------------------------------------------------------------*||
        // ||* Aggiorniamo la porta in funzione del dispositivo                               *||
        // ||*--------------------------------------------------------------------------------*||
        if (deviceType !=
            NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt)
        {
            // Runs for every device except palm external radio, whose stored port and baud rate
            // are left unchanged.
            stRTKOutPort.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.ValtoEnum(portValue);
            // Bluetooth server and client ports store connection type 0 and any other port stores
            // 1, which onCreateView reads to pick the Bluetooth role.
            if (stRTKOutPort.m_ePortExtRic !=
                NativeLibGmw2scom.eReceiverPort.eBtServerA
             && stRTKOutPort.m_ePortExtRic !=
                NativeLibGmw2scom.eReceiverPort.eBtClientA)
                stRTKOutPort.m_nTypeConnExtRic = 1;
            else
                stRTKOutPort.m_nTypeConnExtRic = 0;
            // ||*--------------------------------------------------------------------------------*||
            // ||* Aggiorniamo il baud rate                                                       *||
            // ||*--------------------------------------------------------------------------------*||
            if (deviceType == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt
                    && !baudSpinner.isEnabled())
                baudRateIndex = savedBaudRateIndex;
            // For internal GSM with a locked baud spinner the index set aside by
            // updateEnabledStates replaces the spinner position read in canGoBack.
            int baudRate;

            // Reverse of the mapping in onCreateView: index 8 stores 38400 and index 11 stores
            // 256000.
            switch (baudRateIndex)
            {
                case 0:
                    baudRate = 300;
                    break;
                case 1:
                    baudRate = 600;
                    break;
                case 2:
                    baudRate = 1200;
                    break;
                case 3:
                    baudRate = 2400;
                    break;
                case 4:
                    baudRate = 4800;
                    break;
                // The default label sits with case 5, so any index outside 0 to 11, such as -1,
                // stores 9600.
                case 5:
                default:
                    baudRate = 9600;
                    break;
                case 6:
                    baudRate = 14400;
                    break;
                case 7:
                    baudRate = 19200;
                    break;
                case 8:
                    baudRate = 38400;
                    break;
                case 9:
                    baudRate = 57600;
                    break;
                case 10:
                    baudRate = 115200;
                    break;
                case 11:
                    baudRate = 256000;
                    break;
            }
            // Written only inside the non-palm branch, so a palm external radio keeps its previous
            // rate.
            stRTKOutPort.m_nBaudRateExtDev = baudRate;
        }
        // ||*--------------------------------------------------------------------------------*||
        // ||* Recuperiamo l'indice del combobox                                               *||
        // ||*--------------------------------------------------------------------------------*||
        stRTKOutPort.m_nMSGType = NativeLibGmw2scom.MessageRtk_GetMessageCodeBase(
                                       baseSpinner.getSelectedItemPosition());
        // ||*--------------------------------------------------------------------------------*||
        // ||* Selezioniamo Porta in base al tipo di connessione                               *||
        // ||*--------------------------------------------------------------------------------*||
        switch (deviceType)
        {
            // Long link always ends on the Bluetooth server port, whatever portValue held;
            // connection type was already set to 0 above for both Bluetooth ports.
            case eDispLongLink:
                stRTKOutPort.m_ePortExtRic =
                    NativeLibGmw2scom.eReceiverPort.eBtServerA;
                break;
            default:
                break;
        }
        // ||*--------------------------------------------------------------------------------*||
        // ||* Aggiorniamo il profilo attivo                                                   *||
        // ||*--------------------------------------------------------------------------------*||
        NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
    }
}
