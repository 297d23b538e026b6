/*
 * Edits the RTK correction input of a GPS user profile through six spinners: connect-to group,
 * device, radio model, receiver port, baud rate and base network. onCreateView copies the
 * profile's RTK input port into plain fields, maps the stored baud and network codes to list
 * positions, then builds the value lists and flags. Each selection change runs a fixed cascade: a
 * device change recomputes the flags and the radio list, a model change rebuilds the port list,
 * and a port change decides the baud and base state. canGoBack checks the choice against the
 * receiver's native capabilities before commitSettings writes the fields back into the profile.
 * The saved* positions carry spinner selections across pause, resume and recreation.
 */
package lannebex.mercurio.profilistrum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtDeviceType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eReceiverPort;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructPortParams;

import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioDigitTopcon;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioDigitTrimbe;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioNull;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioPacifCrest;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioSatel;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;
import static lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT;

/**
 * The working values live in fields, not in the spinners: deviceType, radioType, portValue,
 * baudIndex and networkIndex. The handlers copy a spinner's choice into them, in most places only
 * when that spinner is enabled, and commitSettings reads only the fields.
 */
public class RtkDeviceFragment extends ProfileFragmentBase {

    // Radio / GSM / GPRS
    Spinner connToSpinner;
    /**
     * These three GSpinners are filled through setAdapterItemValue with PairArrayAdapters. The
     * other three spinners use plain ArrayAdapters built from string-array resources.
     */
    GSpinner deviceSpinner;
    GSpinner modelSpinner;
    Spinner baudSpinner;

    // port and base station
    GSpinner portSpinner;
    Spinner baseSpinner;

    /**
     * Label/value lists in which position i maps to an enum through getItemValue(i). They are
     * cleared and refilled whenever the device or radio changes, so a stored position only means
     * something against the current fill.
     */
    PairArrayAdapter<eExtDeviceType> deviceItems;
    PairArrayAdapter<eExtRadioType> radioItems;
    PairArrayAdapter<eReceiverPort> portItems;

    /**
     * Flags computed by updateFlagsForDevice. modelEnabled and portEnabled decide whether those
     * spinners can be changed, and hasPort whether a port must be chosen at all. baudEnabled
     * enables the baud spinner, while baudSelected decides whether it shows baudIndex. baseEnabled
     * governs the base network spinner.
     */
    boolean modelEnabled;
    boolean portEnabled;
    boolean baudEnabled, baudSelected;
    boolean hasPort;
    boolean baseEnabled;

    /**
     * Positions applied by onResume, where -1 means no selection. The select methods set them when
     * they find a match, onCreateView fills them from the bundle or from baudIndex/networkIndex,
     * and onPause copies the current spinner positions into them.
     */
    int savedPortIndex = -1;
    int savedDeviceIndex = -1;
    int savedModelIndex = -1;
    int savedBaudIndex = -1;
    int savedBaseIndex = -1;


    /**
     * connToIndex picks which group of devices fillDeviceItems lists (0 or 1). receiverModel is
     * the numeric model from the profile; the switches below key port, baud and radio choices on
     * its values. portValue holds the m_iValue of an eReceiverPort, or -1 when the device uses no
     * port.
     */
    int connToIndex = 0;
    int receiverModel = 0;
    int portValue = 0;

    /**
     * The current device and radio. They are loaded from the profile, changed by the cascade and
     * written back by commitSettings.
     */
    eExtDeviceType deviceType = eExtDeviceType.eDispNull;
    eExtRadioType radioType = eExtRadioType.eRadioNull;

    /**
     * baudIndex is a position 0..11 in the baud table, or -1 when baud does not apply. For
     * example, a stored 38400 maps to 8 here and back to 38400 in commitSettings.
     */
    int baudIndex = 0;
    /**
     * The port value loaded from the profile on first creation. onDeviceChanged falls back to it
     * when the port spinner has no selection. When the fragment is recreated from a bundle it
     * keeps its initial 0.
     */
    int portabareset = 0;
    /**
     * The baud position commitSettings uses instead of baudIndex for eDispGsmRicInt. It starts as
     * the loaded baudIndex and changes only where updateFlagsForDevice clamps or clears baud.
     */
    int gsmBaudIndex = 0;
    /**
     * Position 0..5 in the base list. It is mapped from and back to network type codes through two
     * mirrored tables.
     */
    int networkIndex = 0;


    /**
     * Only a real change of position resets deviceType to a default of the new group:
     * eDispRadioRicExt for 0, eDispGprsPalm for 1. The device list rebuild, reselection and full
     * cascade below run on every callback, changed or not.
     */
    AdapterView.OnItemSelectedListener connToListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            int connToIndexNew = connToSpinner.getSelectedItemPosition();
            if ( connToIndexNew != connToIndex ) {
                switch (connToIndexNew) {
                    case 0: // Rice
                        deviceType = eExtDeviceType.eDispRadioRicExt;
                        break;
                    case 1: // Palmare
                        deviceType = eExtDeviceType.eDispGprsPalm;
                        break;
                        }
                    }
                // Stored after the comparison so the next callback compares against this position.
                // fillDeviceItems needs the new index to pick its group, and selectDevice then
                // finds the device chosen above in that list.
                connToIndex = connToIndexNew;
                fillDeviceItems();
                selectDevice();
                onDeviceChanged();
                }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };


    /**
     * Any device choice starts the full cascade: onDeviceChanged, then onModelChanged, then
     * onPortChanged.
     */
    AdapterView.OnItemSelectedListener deviceListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            onDeviceChanged();
            }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    /**
     * A radio model choice rebuilds the port list and then runs onPortChanged.
     */
    AdapterView.OnItemSelectedListener modelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            onModelChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };

    /**
     * A port choice only recomputes and refreshes the baud and base state.
     */
    AdapterView.OnItemSelectedListener portListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            onPortChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) { }
    };


    /**
     * The order of steps matters. Profile fields are loaded first, then the static adapters are
     * attached. On first creation only, the stored baud and network values are mapped to
     * positions. updateFlagsForDevice then runs before the radio and port lists are filled,
     * because it may replace radioType and portValue, which those fill and select steps read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // inizializza l'interfaccia
        View view = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzdisprtk_gps08, container, false);

        String caption;
        // This compares classes with ==, not instanceof. Only when the host is exactly
        // JDlgUserProfileMain does the page title get the profile dialog title as a prefix, joined
        // by " - ".
        if ( getActivity().getClass() == JDlgUserProfileMain.class) {
            caption =
                    getResources().getString(R.string.ProfileStrum_DlgTitle) + " - " +
                            getResources().getString(R.string.OpzDispRtk_DlgTitleRic);
        } else {
            caption = getResources().getString(R.string.OpzDispRtk_DlgTitleRic);
        }
        getActivity().setTitle(caption);

        // Device and base station

        connToSpinner = (Spinner) view.findViewById(R.id.opzdisprtk_cmbConnTo);
        deviceSpinner = (GSpinner) view.findViewById(R.id.opzdisprtk_cmbDevice);
        modelSpinner = (GSpinner) view.findViewById(R.id.opzdisprtk_cmbModel);
        baudSpinner = (Spinner) view.findViewById(R.id.opzdisprtk_cmbBaud);
        portSpinner = (GSpinner) view.findViewById(R.id.opzdisprtk_cmbPort);
        baseSpinner = (Spinner) view.findViewById(R.id.opzdisprtk_cmbBase);

        // The three value lists start empty. fillDeviceItems, fillRadioItems and fillPortItems
        // fill them.
        deviceItems = new PairArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);
        radioItems = new PairArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);
        portItems = new PairArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item);

        // Alias to the profile's RTK input port. Fields are read from this object here, and
        // commitSettings writes into the same object.
        StructPortParams m_stRTKInPort = profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort;

        receiverModel = profile.m_stGps.m_nModel;
        deviceType = m_stRTKInPort.m_eDeviceType;
        radioType = m_stRTKInPort.m_eExtRadioType;
        // A connection type of 0 stands for the Bluetooth client port, whatever m_ePortExtRic
        // holds. commitSettings writes 0 back exactly when the port is eBtClientA.
        if ( m_stRTKInPort.m_nTypeConnExtRic == 0 ) {
            portValue = eReceiverPort.eBtClientA.m_iValue;
        } else {
            portValue = m_stRTKInPort.m_ePortExtRic.m_iValue;
        }

        loadAdapters(view);

        // Positions are derived from the profile only on first creation. On recreation this block
        // is skipped: baudIndex and networkIndex keep their initial 0, and the bundle positions
        // read further down are used instead.
        if ( savedInstanceState == null ) {
            // Picks the connect-to group that contains the loaded device. A device type not listed
            // here leaves connToIndex at its initial 0.
            switch (deviceType) {
                case eDispRadioRicInt:
                case eDispRadioRicExt:
                case eDispGsmRicInt:
                case eDispGsmRicExt:
                case eDispGprsGsmRicI:
                case eDispGprsGsmRicE:
                case eDispLongLink:
                case eDispEgnos:
                    connToIndex = 0;
                    break;

                // eDispRadioPalmExt falls through to group 1, together with the two GPRS devices
                // that follow.
                case eDispRadioPalmExt:

                case eDispGprsPalm:
                case eDispGprsCel:
                    connToIndex = 1;
                    break;
            }

            // This selection is made before the connect-to listener is attached at the end of
            // onCreateView.
            connToSpinner.setSelection(connToIndex);

            // Baud
            switch (m_stRTKInPort.m_nBaudRateExtDev)
            {
                // Maps the stored rate to a position 0..11; commitSettings holds the inverse
                // table.
                case 300: baudIndex = 0; break;
                case 600: baudIndex = 1; break;
                case 1200: baudIndex = 2; break;
                case 2400: baudIndex = 3; break;
                case 4800: baudIndex = 4; break;
                case 9600: baudIndex = 5; break;
                case 14400: baudIndex = 6; break;
                case 19200: baudIndex = 7; break;
                case 38400: baudIndex = 8; break;
                case 57600: baudIndex = 9; break;
                case 115200: baudIndex = 10; break;
                case 256000: baudIndex = 11; break;
                // Any rate not in the table, including 0, takes position 5, which commitSettings
                // maps back to 9600.
                default: baudIndex = 5; break;
            }

            // network
            switch (profile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType) {
                // The codes are not in sorted order here: 1006 sits at position 2, ahead of 1003.
                // commitSettings uses the same order in reverse, so a round trip keeps the code.
                case 1001: networkIndex = 0; break;
                case 1002: networkIndex = 1; break;
                case 1006: networkIndex = 2; break;
                case 1003: networkIndex = 3; break;
                case 1004: networkIndex = 4; break;
                case 1005: networkIndex = 5; break;
                // An unknown code falls back to position 0, which is written back as 1001.
                default: networkIndex = 0; break;
            }


            // Keeps the loaded port and baud as fallbacks: portabareset for onDeviceChanged when
            // the port spinner has no selection, and gsmBaudIndex for commitSettings on
            // eDispGsmRicInt.
            portabareset = portValue;
            gsmBaudIndex = baudIndex;
        }

        // updateFlagsForDevice may clamp baudIndex, clear it to -1, or replace radioType and
        // portValue. It must therefore run before the fill and select steps that read those
        // fields.
        fillDeviceItems();
        updateFlagsForDevice();

        fillRadioItems();
        fillPortItems();

        // Each select step searches its freshly filled list for the current value and records a
        // found position in its saved* field. refreshBaudAndBase then applies the flags to the
        // baud and base spinners.
        selectDevice();
        selectRadio();
        selectPort();
        refreshBaudAndBase();

        // On recreation, the bundle positions (written by onSaveInstanceState under the same keys)
        // overwrite what the select methods recorded. connToIndex is also taken from the bundle
        // here, after the lists were built with its initial value.
        if ( savedInstanceState != null ) {
            connToIndex = savedInstanceState.getInt("nConnectedTo");
            savedPortIndex = savedInstanceState.getInt("nPortaRic");
            savedDeviceIndex = savedInstanceState.getInt("nDispositivo");
            savedModelIndex = savedInstanceState.getInt("nModello");
            savedBaudIndex = savedInstanceState.getInt("nBaudRate");
            savedBaseIndex = savedInstanceState.getInt("nMarcaBase");
        } else {
            // On first creation, baud and base positions are kept for onResume only when those
            // spinners show a value; otherwise -1 leaves them empty. For eDispEgnos, for example,
            // baudSelected and baseEnabled are both false, so both positions are -1.
            savedBaudIndex = baudSelected ? baudIndex : -1;
            savedBaseIndex = baseEnabled ? networkIndex : -1;
        }

        // Listeners are attached last, after all three value lists are filled, so any callback
        // finds populated adapters and set flags.
        connToSpinner.setOnItemSelectedListener(connToListener);
        deviceSpinner.setOnItemSelectedListener(deviceListener);
        modelSpinner.setOnItemSelectedListener(modelListener);
        portSpinner.setOnItemSelectedListener(portListener);


        return view;
    }

    /**
     * On first display this runs after onCreateView, so the positions applied are those the select
     * methods recorded or the bundle supplied.
     */
    @Override
    public void onResume() {
        super.onResume();

        // These positions were recorded by the select methods, read from the bundle or kept by
        // onPause. -1 clears the selection.
        portSpinner.setSelection(savedPortIndex);
        deviceSpinner.setSelection(savedDeviceIndex);
        modelSpinner.setSelection(savedModelIndex);
        baudSpinner.setSelection(savedBaudIndex);
        baseSpinner.setSelection(savedBaseIndex);
    }

    @Override
    public void onPause() {
        // keeps the positions shown, so onResume puts them back
        savedPortIndex = portSpinner.getSelectedItemPosition();
        savedDeviceIndex = deviceSpinner.getSelectedItemPosition();
        savedModelIndex = modelSpinner.getSelectedItemPosition();
        savedBaudIndex = baudSpinner.getSelectedItemPosition();
        savedBaseIndex = baseSpinner.getSelectedItemPosition();
        super.onPause();
    }

    /**
     * Attaches the three fixed lists from string-array resources. baudIndex and networkIndex are
     * positions in the ProfiliStrum_BaudRate and OpzRicRtk_SpinBase lists.
     */
    public void loadAdapters(View view)
    {
        // Device and base station
        ArrayAdapter<CharSequence> connToAdapter = ArrayAdapter.createFromResource(view.getContext(),
                R.array.ProfiliStrum_ConnTo, android.R.layout.simple_spinner_item);
        connToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        connToSpinner.setAdapter(connToAdapter);

        ArrayAdapter<CharSequence> baudArrayItems = ArrayAdapter.createFromResource(view.getContext(),
                R.array.ProfiliStrum_BaudRate, android.R.layout.simple_spinner_item);
        baudArrayItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baudSpinner.setAdapter(baudArrayItems);

        ArrayAdapter<CharSequence> baseArrayItems = ArrayAdapter.createFromResource(view.getContext(),
                R.array.OpzRicRtk_SpinBase, android.R.layout.simple_spinner_item);
        baseArrayItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baseSpinner.setAdapter(baseArrayItems);
    }

    /**
     * Rebuilds the device list for the current connToIndex. All labels are fixed strings except
     * the long-link entry, whose label the native profile supplies through profileHandle. A
     * connToIndex other than 0 or 1 leaves the list empty.
     */
    public void fillDeviceItems() {

        deviceItems.clear();
        switch ( connToIndex ) {
            case 0: // Rice
                deviceItems.addItem("Radio interna", eExtDeviceType.eDispRadioRicInt);
                deviceItems.addItem("Radio esterna", eExtDeviceType.eDispRadioRicExt);
                deviceItems.addItem("GSM interno", eExtDeviceType.eDispGsmRicInt);
                deviceItems.addItem("GSM esterno", eExtDeviceType.eDispGsmRicExt);
                deviceItems.addItem("GSM interno NTrip", eExtDeviceType.eDispGprsGsmRicI);
                deviceItems.addItem("GSM esterno NTrip", eExtDeviceType.eDispGprsGsmRicE);
                deviceItems.addItem(NativeLibGmw2scom.UserProfile_GetLongLinkName(profileHandle), eExtDeviceType.eDispLongLink);
                deviceItems.addItem("SBAS (EGNOS, WAAS, &#8230;)", eExtDeviceType.eDispEgnos);
                break;

            case 1: // Palmare
                deviceItems.addItem("Modem del Tablet", eExtDeviceType.eDispGprsPalm);
                deviceItems.addItem("Cellulare NTrip (BT)", eExtDeviceType.eDispGprsCel);
                deviceItems.addItem("Radio esterna", eExtDeviceType.eDispRadioPalmExt);
                break;
        }

        // After this the spinner shows the list, and positions are mapped back to enums through
        // deviceItems.getItemValue.
        deviceSpinner.setAdapterItemValue(deviceItems);
    }

    /**
     * Derives the flags for the current deviceType and receiverModel. It may also rewrite
     * portValue, baudIndex, gsmBaudIndex and radioType so they fit the device. It reads only
     * fields, never spinners, so the caller must copy spinner choices into those fields first.
     */
    public void updateFlagsForDevice()
    {
        // Defaults before the switch: the model list is off and everything else is on.
        // eDispGsmRicExt has no case below, so it keeps exactly these defaults.
        modelEnabled = false;
        baudSelected = baudEnabled = true;
        portEnabled = hasPort = true;
        baseEnabled = true;

        // The recurring test baudIndex < 5 or > 11 keeps only positions 5..11 (9600 to 256000 in
        // the baud table). Anything else, including -1, becomes the model's default of 10 or 8.
        switch (deviceType) {

            case eDispRadioRicInt: {

                modelEnabled = true;

                // receiverModel is tested by two switches in a row. Their value sets do not
                // overlap, so at most one of them applies to a given model.
                switch (receiverModel) {
                    case 9:
                    case 24: {
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        // For example, a loaded rate of 1200 gives baudIndex 2, which is below 5,
                        // so it becomes 10; commitSettings then writes 115200.
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 10;

                        // A radioType outside the five radios this model supports is replaced by
                        // eRadioDigitUHF. One inside that set is kept, matching the list
                        // fillRadioItems builds for these models.
                        if ((radioType != eRadioDigitUHF) &&
                                (radioType != eRadioDigitUHF2) &&
                                (radioType != eRadioFH915Plus) &&
                                (radioType != eRadioDigitTopcon) &&
                                (radioType != eRadioDigitTrimbe))
                            radioType = eRadioDigitUHF;
                    }
                    break;

                    case 22:
                    case 1001:
                    {
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 8;

                        if ((radioType != eRadioDigitUHF) &&
                                (radioType != eRadioDigitUHF2) &&
                                (radioType != eRadioFH915Plus) &&
                                (radioType != eRadioDigitTopcon) &&
                                (radioType != eRadioDigitTrimbe))
                            radioType = eRadioDigitUHF;
                    }
                    break;
                }

                switch (receiverModel) {
                    case 10:
                    case 25:
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 10;

                        // IMPOSTA E LASCIA
                        if ((radioType != eRadioSatel3AS) &&
                                (radioType != eRadioSatel)) {
                            // The radio list for these models holds only the two Satel entries, so
                            // any other radio falls back to eRadioSatel3AS.
                            radioType = eRadioSatel3AS;
                        }
                        break;

                    case 23:
                    case 1002:
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 8;

                        // IMPOSTA E LASCIA
                        if ((radioType != eRadioSatel3AS) &&
                                (radioType != eRadioSatel)) {
                            radioType = eRadioSatel3AS;
                        }
                        break;

                    case 28:
                    case 1003:
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 8;

                        // IMPOSTA E LASCIA
                        if ((radioType != eRadioFH915Plus) &&
                                (radioType != eRadioDigitUHF2) &&
                                (radioType != eRadioDigitTopcon) &&
                                (radioType != eRadioDigitTrimbe))
                            radioType = eRadioDigitUHF2;
                        break;

                    case 29:
                    case 1007:
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 10;

                        // IMPOSTA E LASCIA
                        if ((radioType != eRadioFH915Plus) &&
                                (radioType != eRadioDigitUHF2) &&
                                (radioType != eRadioDigitUHF) &&
                                (radioType != eRadioDigitTopcon) &&
                                (radioType != eRadioDigitTrimbe)) {
                            radioType = eRadioDigitUHF2;
                        }
                        break;


                    // For these models the internal radio sits on eModemA, the only port
                    // fillPortItems lists for them, and both the port and baud spinners are
                    // disabled. The radio falls back to eRadioR2LiteUHF.
                    case 31:
                    case 32:
                    case 1008:
                        portEnabled = false;
                        baudEnabled = false;
                        portValue = eReceiverPort.eModemA.m_iValue; // MODEMA
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 10;

                        if ((radioType != eRadioR2LiteFH) &&
                                (radioType != eRadioR2LiteUHF))
                            radioType = eRadioR2LiteUHF;
                        break;
                }
            }
            break;


            // The external receiver radio keeps only Generic, Satel3AS or Satel4BT, the entries of
            // its radio list; anything else becomes eRadioGeneric.
            case eDispRadioRicExt: {
                modelEnabled = true;

                // IMPOSTA E LASCIA
                switch (radioType) {
                    case eRadioSatel3AS:  // Satel-3AS
                    case eRadioSatel4BT:
                    case eRadioGeneric:
                        break;

                    default:
                        radioType = eRadioGeneric;
                        break;
                }

                // Only these models clamp baud and force serial port A, and a port already set to
                // the Bluetooth client is left as it is. Other models keep the loaded port and
                // baud.
                switch (receiverModel) {
                    case 31:
                    case 32:
                    case 1008:
                    {
                        portEnabled = true;
                        baudEnabled = true;
                        if ((baudIndex < 5) || (baudIndex > 11))
                            baudIndex = 10;

                        // IMPOSTA E LASCIA
                        if (portValue != eReceiverPort.eBtClientA.m_iValue)
                            portValue = eReceiverPort.eSerialPortA.m_iValue;
                    }
                    break;

                    default:
                        break;
                }
            }
            break;


            // For a radio on the tablet side, no receiver port or baud applies. Both are switched
            // off and cleared to -1, and the -1 also goes into gsmBaudIndex.
            case eDispRadioPalmExt: {
                modelEnabled = true;

                // IMPOSTA E LASCIA
                switch (radioType) {
                    case eRadioSatel3AS:  // Satel-3AS
                    case eRadioSatel4BT:
                    case eRadioGeneric:
                        break;

                    default:
                        radioType = eRadioGeneric;
                        break;
                }

                // IMPOSTA E FORZA
                portEnabled = hasPort = false;
                portValue = -1;
                baudSelected = baudEnabled = false;
                baudIndex = -1;
                gsmBaudIndex = baudIndex;
            }
            break;


            // Internal GSM: the port spinner is always disabled, and baud stays enabled only for
            // some models. gsmBaudIndex follows baudIndex whenever it is clamped, because
            // commitSettings takes the baud for this device from gsmBaudIndex.
            case eDispGsmRicInt: {
                switch (receiverModel) {
                    case 9:
                    case 10:
                    case 24:
                    case 25: {
                        portEnabled = false;
                        baudEnabled = false;
                    }
                    break;

                    // These models keep the loaded portValue and baudIndex untouched; only the
                    // enabled flags are set.
                    case 23:
                    case 1002:
                        portEnabled = false;
                        baudEnabled = true;
                        break;

                    case 22:
                    case 1001:
                    case 28:
                    case 1003: {
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11)) {
                            baudIndex = 8;
                            gsmBaudIndex = baudIndex;
                        }
                    }
                    break;

                    case 29:
                    case 1007:
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11)) {
                            baudIndex = 8;
                            gsmBaudIndex = baudIndex;
                        }
                        break;

                    case 31:
                    case 32:
                    case 1008: {
                        portEnabled = false;
                        baudEnabled = false;
                        portValue = eReceiverPort.eDvMvpA.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11)) {
                            baudIndex = 10;
                            gsmBaudIndex = baudIndex;
                        }
                    }
                    break;
                }
            }
            break;


            // GPRS through internal GSM uses the same model split as eDispGsmRicInt, but the base
            // spinner is off. For this device commitSettings stores network 1001 whatever the base
            // choice.
            case eDispGprsGsmRicI: {
                baseEnabled = false;

                switch (receiverModel) {
                    case 9:
                    case 10:
                    case 24:
                    case 25: {
                        portEnabled = false;
                        baudEnabled = false;
                    }
                    break;

                    case 31:
                    case 32:
                    case 1008: {
                        portEnabled = false;
                        baudEnabled = false;
                        portValue = eReceiverPort.eDvMvpA.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11)) {
                            baudIndex = 10;
                            gsmBaudIndex = baudIndex;
                        }
                    }
                    break;

                    case 22:
                    case 1001:
                    case 28:
                    case 1003:
                    case 29:
                    case 1007: {
                        portEnabled = false;
                        baudEnabled = true;
                        portValue = eReceiverPort.eSerialPortC.m_iValue;
                        if ((baudIndex < 5) || (baudIndex > 11)) {
                            baudIndex = 8;
                            gsmBaudIndex = baudIndex;
                        }
                    }
                    break;

                    case 23:
                    case 1002:
                        portEnabled = false;
                        baudEnabled = true;
                        break;
                }
            }
            break;


            // External GPRS only disables the base. Port, baud and model keep the defaults set
            // above.
            case eDispGprsGsmRicE: {
                baseEnabled = false;
            }
            break;


            // Long link has no selectable port or baud. The port value is fixed to the Bluetooth
            // client and both baud positions are cleared. Because hasPort is false, selectPort
            // leaves the port spinner empty.
            case eDispLongLink: {
                baseEnabled = false;
                portEnabled = hasPort = false;
                baudSelected = baudEnabled = false;
                portValue = eReceiverPort.eBtClientA.m_iValue;
                baudIndex = gsmBaudIndex = -1;
            }
            break;


            // EGNOS uses no port, baud or base. Unlike the tablet GPRS case below, gsmBaudIndex is
            // left as it was.
            case eDispEgnos: {
                baseEnabled = false;
                portEnabled = hasPort = false;
                baudSelected = baudEnabled = false;
                portValue = -1;
                baudIndex = -1;
            }
            break;


            // Tablet-side GPRS devices clear everything eDispEgnos clears, and gsmBaudIndex as
            // well.
            case eDispGprsCel:
            case eDispGprsPalm: {
                baseEnabled = false;
                portEnabled = hasPort = false;
                baudSelected = baudEnabled = false;
                portValue = -1;
                baudIndex = gsmBaudIndex = -1;
            }
        }

        // baudSelected must be computed while baudEnabled still holds the value from the switch.
        // With the two statements swapped, this one would be skipped whenever the port is absent
        // or Bluetooth, leaving baudSelected true.
        if (portEnabled && baudEnabled)  // prima condizione!!!
            baudSelected = portValue >= 0 && portValue != eReceiverPort.eBtClientA.m_iValue;

        // After both steps the two flags are equal when port and baud were enabled. Example:
        // eDispRadioRicExt on eBtClientA ends with baud disabled and empty.
        if (portEnabled && baudEnabled)
            baudEnabled = portValue >= 0 && portValue != eReceiverPort.eBtClientA.m_iValue;
    }

    /**
     * Rebuilds the radio list for deviceType and receiverModel. A combination without a dedicated
     * list sets isSupported to false and gets the three-entry fallback instead, so the list is
     * never empty.
     */
    public void fillRadioItems() {

        radioItems.clear();

        boolean isSupported = true;

        switch (deviceType) {
            case eDispRadioRicInt: {
                switch (receiverModel) {
                    case 9:
                    case 24:
                    case 22:
                    case 1001:
                    case 29:
                    case 1007:
                        radioItems.addItem("Digital UHF", eRadioDigitUHF);
                        radioItems.addItem("Digital UHF II", eRadioDigitUHF2);
                        radioItems.addItem("FH915Plus", eRadioFH915Plus);
                        radioItems.addItem("Digital/Topcon No Conf.", eRadioDigitTopcon);
                        radioItems.addItem("Digital/Trimble No Conf.", eRadioDigitTrimbe);
                        break;

                    case 10:
                    case 25:
                    case 23:
                    case 1002:
                        radioItems.addItem("Satel", eRadioSatel3AS);
                        radioItems.addItem("Satel No Conf.", eRadioSatel);
                        break;

                    case 28:
                    case 1003:
                        radioItems.addItem("Digital UHF II", eRadioDigitUHF2);
                        radioItems.addItem("FH915Plus", eRadioFH915Plus);
                        radioItems.addItem("Digital/Topcon No Conf.", eRadioDigitTopcon);
                        radioItems.addItem("Digital/Trimble No Conf.", eRadioDigitTrimbe);
                        break;

                    case 31:
                    case 32:
                    case 1008:
                        radioItems.addItem("R2 Lite FH", eRadioR2LiteFH);
                        radioItems.addItem("R2 Lite UHF", eRadioR2LiteUHF);
                        break;

                    default:
                        isSupported = false;
                        break;
                }
            }
            break;

            case eDispRadioRicExt: {
                radioItems.addItem("Generica", eRadioGeneric);
                radioItems.addItem("Satel", eRadioSatel3AS);
                // The Satel4BT label comes from the native profile. Choosing this radio makes
                // fillPortItems offer Bluetooth.
                radioItems.addItem(NativeLibGmw2scom.UserProfile_GetSatel4BTName(profileHandle), eRadioSatel4BT);
            }
            break;

            case eDispGsmRicInt: {
                switch (receiverModel) {
                    case 31:
                    case 32:
                    case 1008:
                        // This single entry carries eRadioNull; for non-radio devices
                        // commitSettings stores eRadioNull regardless.
                        radioItems.addItem("Internal GSM", eRadioNull);
                        break;

                    default:
                        isSupported = false;
                        break;
                }
            }
            break;

            case eDispRadioPalmExt: {
                radioItems.addItem("Generica", eRadioGeneric);
                radioItems.addItem("Satel", eRadioSatel3AS);
                radioItems.addItem(NativeLibGmw2scom.UserProfile_GetSatel4BTName(profileHandle), eRadioSatel4BT);
            }
            break;

            case eDispGsmRicExt: {
                switch (receiverModel) {
                    case 31:
                    case 32:
                    case 1008:
                        radioItems.addItem("Internal GSM", eRadioNull);
                        break;

                    default:
                        isSupported = false;
                        break;
                }
            }
            break;

            default:
                isSupported = false;
                break;
        }

        // The fallback is what every GPRS, long-link and EGNOS device gets. For those devices
        // modelEnabled is false, so the list is only shown disabled and with no selection.
        if (!isSupported) {
            radioItems.addItem("Satel", eRadioSatel);
            radioItems.addItem("Pacific Crest", eRadioPacifCrest);
            radioItems.addItem("Generica", eRadioGeneric);
        }

        modelSpinner.setAdapterItemValue(radioItems);
    }

    /**
     * Rebuilds the port list. Internal devices on the listed models get a single fixed port; every
     * other case offers serial ports a to d.
     */
    public void fillPortItems() {

        portItems.clear();

        switch (deviceType) {
            case eDispRadioRicInt:
                switch (receiverModel) {
                    case 9:
                    case 10:
                    case 24:
                    case 25:
                    case 22:
                    case 1001:
                    case 23:
                    case 1002:
                    case 28:
                    case 1003:
                    case 29:
                    case 1007:
                        portItems.addItem("c", eReceiverPort.eSerialPortC);
                        break;

                    case 31:
                    case 32:
                    case 1008:
                        portItems.addItem("Modem A", eReceiverPort.eModemA);
                        break;

                    default:
                        portItems.addItem("a", eReceiverPort.eSerialPortA);
                        portItems.addItem("b", eReceiverPort.eSerialPortB);
                        portItems.addItem("c", eReceiverPort.eSerialPortC);
                        portItems.addItem("d", eReceiverPort.eSerialPortD);
                        break;
                }
                break;

            // With the Satel4BT radio, Bluetooth is offered first, making five entries instead of
            // four. This is the only list that contains eBtClientA.
            case eDispRadioRicExt:
                if (radioType == eRadioSatel4BT)   // BLUETOOTH
                    portItems.addItem("Bluetooth", eReceiverPort.eBtClientA);
                portItems.addItem("a", eReceiverPort.eSerialPortA);
                portItems.addItem("b", eReceiverPort.eSerialPortB);
                portItems.addItem("c", eReceiverPort.eSerialPortC);
                portItems.addItem("d", eReceiverPort.eSerialPortD);
                break;

            case eDispGsmRicInt:
                switch (receiverModel) {
                    case 9:
                    case 10:
                    case 24:
                    case 25:
                    case 22:
                    case 1001:
                    case 23:
                    case 1002:
                    case 28:
                    case 1003:
                    case 29:
                    case 1007:
                        portItems.addItem("c", eReceiverPort.eSerialPortC);
                        break;

                    case 31:
                    case 32:
                    case 1008:
                        portItems.addItem("Internal GSM", eReceiverPort.eDvMvpA);
                        break;

                    default:
                        portItems.addItem("a", eReceiverPort.eSerialPortA);
                        portItems.addItem("b", eReceiverPort.eSerialPortB);
                        portItems.addItem("c", eReceiverPort.eSerialPortC);
                        portItems.addItem("d", eReceiverPort.eSerialPortD);
                        break;
                }
                break;

            case eDispGsmRicExt:
                switch (receiverModel) {
                    case 9:
                    case 10:
                    case 24:
                    case 25:
                    case 22:
                    case 1001:
                    case 23:
                    case 1002:
                    case 28:
                    case 1003:
                    case 29:
                    case 1007:
                        portItems.addItem("c", eReceiverPort.eSerialPortC);
                        break;

                    case 31:
                    case 32:
                    case 1008:
                        portItems.addItem("Internal GSM", eReceiverPort.eDvMvpA);
                        break;

                    default:
                        portItems.addItem("a", eReceiverPort.eSerialPortA);
                        portItems.addItem("b", eReceiverPort.eSerialPortB);
                        portItems.addItem("c", eReceiverPort.eSerialPortC);
                        portItems.addItem("d", eReceiverPort.eSerialPortD);
                        break;
                }
                break;

            default:
                portItems.addItem("a", eReceiverPort.eSerialPortA);
                portItems.addItem("b", eReceiverPort.eSerialPortB);
                portItems.addItem("c", eReceiverPort.eSerialPortC);
                portItems.addItem("d", eReceiverPort.eSerialPortD);
                break;
        }

        portSpinner.setAdapterItemValue(portItems);
    }

    /**
     * Finds deviceType in the current device list and selects it. If the type is not in this
     * group, the selection is cleared with -1 and savedDeviceIndex keeps its old value.
     */
    public void selectDevice() {
        int count = deviceSpinner.getCount();
        int index = -1;

        for ( int i = 0; i < count; i++ ) {
            if ( deviceItems.getItemValue(i) == deviceType ) {
                index = i;
                savedDeviceIndex = i; // per ripristinarlo solo all'ingresso nel fragment.
                break;
            }
        }

        deviceSpinner.setSelection(index);
    }

    /**
     * Does the same search for radioType, but only when the model spinner is enabled. A disabled
     * spinner always gets -1, so it shows no radio.
     */
    public void selectRadio() {
        int index = -1;

        if (modelEnabled) {
            int count = modelSpinner.getCount();

            for (int i = 0; i < count; i++) {
                if (radioItems.getItemValue(i) == radioType) {
                    index = i;
                    savedModelIndex = index; // per ripristinarlo solo all'ingresso nel fragment.
                    break;
                }
            }
        }

        modelSpinner.setEnabled(modelEnabled);
        modelSpinner.setSelection(index);
    }

    /**
     * Ports are compared by m_iValue because portValue is kept as an int. When hasPort is false
     * the search is skipped and the spinner is left empty.
     */
    public void selectPort() {
        int index = -1;

        if (hasPort) {
            int count = portSpinner.getCount();

            for (int i = 0; i < count; i++) {
                if (portItems.getItemValue(i).m_iValue == portValue) {
                    index = i;
                    savedPortIndex = index; // per ripristinarlo solo all'ingresso nel fragment.
                    break;
                }
            }
        }

        // The enabled state follows portEnabled, not hasPort. A fixed port is therefore shown
        // selected but cannot be changed.
        portSpinner.setEnabled(portEnabled);
        portSpinner.setSelection(index);
    }

    /**
     * A spinner whose value does not apply is cleared. For example, with baseEnabled false the
     * base spinner shows nothing, while networkIndex itself is kept.
     */
    public void refreshBaudAndBase() {
        baudSpinner.setEnabled(baudEnabled);
        baudSpinner.setSelection(baudSelected ? baudIndex : -1);

        baseSpinner.setEnabled(baseEnabled);
        baseSpinner.setSelection(baseEnabled ? networkIndex : -1);
    }

    /**
     * First step of the cascade. It reads the device from its spinner, then refreshes portValue
     * before updateFlagsForDevice, because that method's final baud decision depends on the port.
     */
    public void onDeviceChanged() {

        // prendi il dato solo stato modificato (enabled)
        if (deviceSpinner.isEnabled()) {
            int index = deviceSpinner.getSelectedItemPosition();
            if (index >= 0 && index < deviceSpinner.getCount())
                deviceType = deviceItems.getItemValue(index);
        }

        // Unlike the other reads, the port is read here even when its spinner is disabled.
        // updateFlagsForDevice then overrides it for devices with a fixed port.
        int index = portSpinner.getSelectedItemPosition();

        // ripristina il valore se lo spinner non è inizializzato
        if (index == -1)
            portValue = portabareset;
        else {
            // prendi il valore
            if (index >= 0 && index < portSpinner.getCount())
                portValue = portItems.getItemValue(index).m_iValue;
        }

        // Flags come first because they may change radioType. Then the radio list is rebuilt for
        // the new device, and radioType is selected in it.
        updateFlagsForDevice();
        fillRadioItems();
        selectRadio();

        // Continues the cascade so the port list and the baud/base state follow the new device.
        onModelChanged();
    }

    /**
     * Second step. It reads the radio only from an enabled model spinner, since selectRadio
     * cleared a disabled one. It then rebuilds the ports, because the port list depends on
     * radioType.
     */
    public void onModelChanged() {

        // prendi il dato solo stato modificato (enabled)
        if (modelSpinner.isEnabled()) {
            int index = modelSpinner.getSelectedItemPosition();
            if (index >= 0 && index < modelSpinner.getCount())
                radioType = radioItems.getItemValue(index);
        }

        fillPortItems();
        selectPort();

        onPortChanged();
    }

    /**
     * When the port spinner is disabled, portValue keeps whatever updateFlagsForDevice forced.
     */
    public void onPortChanged() {

        // prendi il dato solo stato modificato (enabled)
        if (portSpinner.isEnabled()) {
            int index = portSpinner.getSelectedItemPosition();
            if (index >= 0 && index < portSpinner.getCount())
                portValue = portItems.getItemValue(index).m_iValue;
        }

        // A port the user can change recomputes both baud flags; a fixed port keeps what
        // updateFlagsForDevice chose. Baud applies only to a real port (value >= 0) that is not the Bluetooth client.
        if (portEnabled)
            baudSelected = baudEnabled = (portValue >= 0 && portValue != eReceiverPort.eBtClientA.m_iValue);
        // The base spinner depends only on baseEnabled, which no port change alters; it is
        // refreshed here together with baud.
        refreshBaudAndBase();
    }

    /**
     * Saves raw positions under the keys onCreateView reads back. Enum values are not saved, so
     * restored positions rely on the lists being rebuilt the same way.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putInt("nConnectedTo", connToSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nDispositivo", deviceSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nModello", modelSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nPortaRic", portSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nBaudRate", baudSpinner.getSelectedItemPosition());
        savedInstanceState.putInt("nMarcaBase", baseSpinner.getSelectedItemPosition());

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Validates before leaving the page and returns false with an error toast on the first
     * problem. It first copies the current choices into the same fields commitSettings writes.
     */
    @Override
    public boolean canGoBack() {

        // aggiornare i valori se cambiati
        if (deviceSpinner.isEnabled()) {
            int index = deviceSpinner.getSelectedItemPosition();
            if (index >= 0 && index < deviceSpinner.getCount())
                deviceType = deviceItems.getItemValue(index);
        }

        // modelIndex stays -1 when the model spinner does not apply; the model check below then
        // ignores it because modelEnabled is false.
        int modelIndex = -1;
        if (modelEnabled) {
            modelIndex = modelSpinner.getSelectedItemPosition();
            if (modelIndex >= 0 && modelIndex < modelSpinner.getCount())
                radioType = radioItems.getItemValue(modelIndex);
        }


        int portIndex = -1;
        if (hasPort) {
            portIndex = portSpinner.getSelectedItemPosition();
            if (portIndex >= 0 && portIndex < portSpinner.getCount())
                portValue = portItems.getItemValue(portIndex).m_iValue;
        }

        // Baud and base positions are read unconditionally. A -1 from an empty spinner is rejected
        // below only when baudSelected is true; otherwise commitSettings' defaults handle it.
        baudIndex = baudSpinner.getSelectedItemPosition();
        networkIndex = baseSpinner.getSelectedItemPosition();


        // verificare se ha selezionato i valori giusti *************************
        boolean notSupp = (deviceType == eExtDeviceType.eDispLongLink &&
                !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLongLink(receiverModel)) ||

                (deviceType == eExtDeviceType.eDispRadioRicInt &&
                        !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadio(receiverModel)) ||

                (deviceType == eExtDeviceType.eDispGsmRicInt &&
                        !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGSM(receiverModel)) ||

                (deviceType == eExtDeviceType.eDispGsmRicExt &&
                        !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGSM(receiverModel)) ||

                (deviceType == eExtDeviceType.eDispGprsGsmRicI &&
                        !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGPRS(receiverModel)) ||

                (deviceType == eExtDeviceType.eDispGprsGsmRicE &&
                        !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGPRS(receiverModel));


        // Only six device types are checked against the native capability functions; EGNOS, the
        // tablet devices and the external radio pass this test. The checks run in order
        // (capability, model, port, baud), and only the first failure is reported.
        if (notSupp) {
            CustomToast.makeErrorToast(getActivity().getBaseContext(),
                    R.string.ToastMsgDispNotSupported, Toast.LENGTH_LONG).show();

            return false;
        } else if (modelEnabled && modelIndex < 0) {
            CustomToast.makeErrorToast(getActivity().getBaseContext(),
                    R.string.ToastMsgModelMiss, Toast.LENGTH_LONG).show();

            return false;

        } else if (hasPort && portIndex < 0) {
            CustomToast.makeErrorToast(getActivity().getBaseContext(),
                    R.string.ToastMsgPortMiss, Toast.LENGTH_LONG).show();

            return false;

        } else if (baudSelected && baudIndex < 0) {
            CustomToast.makeErrorToast(getActivity().getBaseContext(),
                    R.string.ToastMsgBaudMiss, Toast.LENGTH_LONG).show();

            return false;
        }

        return true;
    }

    /**
     * This writes the page back into profile and finally hands the whole state to the native
     * profile.
     */
    @Override
    public void commitSettings() {
        // m_stRTKInPort aliases the same object onCreateView read from, so the writes below change
        // the profile in place.
        int baudRate, netType;
        StructPortParams m_stRTKInPort =  profile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort;

        m_stRTKInPort.m_eDeviceType = deviceType;
        // The radio type is stored only for the three radio devices. Every other device writes
        // eRadioNull, whatever the model list holds.
        if ((deviceType == eExtDeviceType.eDispRadioRicInt) ||
            (deviceType == eExtDeviceType.eDispRadioRicExt) ||
            (deviceType == eExtDeviceType.eDispRadioPalmExt))
            m_stRTKInPort.m_eExtRadioType = radioType;
        else {
            m_stRTKInPort.m_eExtRadioType = eRadioNull;
        }


        // For eDispRadioPalmExt, the profile's port, connection type and baud rate are left
        // untouched.
        if (deviceType != eExtDeviceType.eDispRadioPalmExt) {
            m_stRTKInPort.m_ePortExtRic = eReceiverPort.ValtoEnum(portValue);
            // Connection type 0 marks the Bluetooth client, the counterpart of the test in
            // onCreateView.
            if (m_stRTKInPort.m_ePortExtRic == eReceiverPort.eBtClientA) {
                m_stRTKInPort.m_nTypeConnExtRic = 0;
            } else
                m_stRTKInPort.m_nTypeConnExtRic = 1;

            // For internal GSM the baud comes from gsmBaudIndex, not from the baud spinner.
            // Example: model 22 with a loaded position of 2 was clamped to 8, gsmBaudIndex
            // followed, and 38400 is written.
            if (deviceType == eExtDeviceType.eDispGsmRicInt)
                baudIndex = gsmBaudIndex;

            // Baud
            switch (baudIndex) {
                // Inverse of the onCreateView table; -1 or any other value writes 9600.
                case 0: baudRate = 300; break;
                case 1: baudRate = 600; break;
                case 2: baudRate = 1200; break;
                case 3: baudRate = 2400; break;
                case 4: baudRate = 4800; break;
                case 5: baudRate = 9600; break;
                case 6: baudRate = 14400; break;
                case 7: baudRate = 19200; break;
                case 8: baudRate = 38400; break;
                case 9: baudRate = 57600; break;
                case 10: baudRate = 115200; break;
                case 11: baudRate = 256000; break;
                default: baudRate = 9600; break;
            }
            m_stRTKInPort.m_nBaudRateExtDev = baudRate;
        }

        // Network
        if (baseEnabled) {
            // Inverse of the network table in onCreateView. A disabled base always writes 1001.
            switch (networkIndex) {
                case 0: netType = 1001; break;
                case 1: netType = 1002; break;
                case 2: netType = 1006; break;
                case 3: netType = 1003; break;
                case 4: netType = 1004; break;
                case 5: netType = 1005; break;
                default: netType = 1001; break;
            }
        } else {
            netType = 1001;
        }

        // Sets the NTrip flag and final network type per device. The four GPRS devices use NTrip
        // with network 1001; all others store netType without NTrip.
        switch (deviceType) {
            case eDispGsmRicInt:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
                profile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = netType;
                break;

            case eDispGprsGsmRicE:
            case eDispGprsGsmRicI:
            case eDispGprsCel:
            case eDispGprsPalm:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = true;
                profile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = 1001;
                break;

            // Long link overwrites the port set above with the Bluetooth client.
            case eDispLongLink:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
                profile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = netType;
                m_stRTKInPort.m_ePortExtRic = eReceiverPort.eBtClientA;
                break;

            // EGNOS also sets the message type on the input port to 1003.
            case eDispEgnos:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
                profile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = netType;

                m_stRTKInPort.m_nMSGType = 1003;
                break;

            case eDispRadioRicInt:
            case eDispRadioRicExt:
            case eDispRadioPalmExt:
            case eDispGsmRicExt:
            default:
                profile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
                profile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = netType;
                break;
        }

        NativeLibGmw2scom.UserProfile_SetProfile(profileHandle, profile);
    }
}
