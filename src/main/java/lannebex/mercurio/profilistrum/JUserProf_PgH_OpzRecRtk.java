/*
 * Android fragment page of a user-profile wizard that edits how RTK correction data reaches the
 * receiver: the connection target, device type, radio model, receiver port, baud rate and base
 * network. onCreateView reads the profile's RTK input-port struct into fields, fills the spinners
 * and selects the current values. Each spinner change runs a cascade (connect target → device →
 * radio → port → baud and base); every stage rebuilds the next list from the shared fields and the
 * enable flags that setEnable computes. canAdvance copies spinner state back into those fields and
 * validates it against native receiver capability checks. saveData then writes the fields into the
 * profile struct and hands it to the native layer.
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

import lannebex.mercurio.basesupport.ArrayValueAdapter;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.StructPortParams;

/**
 * Reads m_stUserProfile and m_pUserProfile from JUserProfileFragment as soon as onCreateView runs,
 * so both must already be set by then.
 */
public class JUserProf_PgH_OpzRecRtk extends JUserProfileFragment
{
	/**
	 * True when the current device needs a radio model; it enables m_CmbModel and makes canAdvance
	 * require a model.
	 */
	boolean m_bUseRadio;
	/**
	 * The Sel flags decide whether the user may edit a spinner. The Use flags decide whether a
	 * value is shown and required at all. For baud, m_bSelBaud enables m_CmbBaud, while m_bUseBaud
	 * decides whether setCurSelOther shows m_iSelBaud or clears the spinner to -1.
	 */
	boolean m_bSelBaud, m_bUseBaud;
	/**
	 * m_bSelPorta enables m_CmbPort. m_bUsePorta decides whether setCurSelConnectPort looks up
	 * m_iSelPorta in the list and whether canAdvance demands a port.
	 */
	boolean m_bSelPorta, m_bUsePorta;
	/**
	 * When false, the base spinner is disabled and cleared, and saveData keeps its default network
	 * type 1001 instead of mapping m_iSelMarcaBas.
	 */
	boolean m_bUseMarca;

	/**
	 * Spinner positions, not values, that onResume applies again. The setCurSel methods fill them,
	 * or the saved bundle on restore; -1 marks no selection.
	 */
	int m_iOut_BaseSel = -1, m_iBaudSel = -1, m_iModelSel = -1, m_iDeviceSel = -1, m_iPortSel = -1;
	/**
	 * Position in the connect-to spinner, either ID_CONNECT_TO_REC or ID_CONNECT_TO_PALM; it
	 * chooses which device list setExtDevice builds.
	 */
	int m_iConnectTo = 0;
	/**
	 * Receiver model code copied from the profile; setEnable, setExtRadio, setConnectPort and
	 * canAdvance branch on it.
	 */
	int m_iModelRic = 0;
	/**
	 * Holds an eReceiverPort m_iValue, not a list position, so it survives rebuilding the port
	 * list; -1 means no port.
	 */
	int m_iSelPorta = 0;
	NativeLibGmw2scom.eExtDeviceType	m_eExtDeviceSel = NativeLibGmw2scom.eExtDeviceType.eDispNull;
	NativeLibGmw2scom.eExtRadioType		m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioNull;
	/**
	 * Index 0..11 into the baud-rate list, converted from and to real rates by the switches in
	 * onCreateView and saveData; -1 means none.
	 */
	int m_iSelBaud = 0;
	/**
	 * Snapshots taken on first load. setSelchangeExtDevice falls back to m_iSelPortaOld when no
	 * port is selected, and saveData uses m_iSelBaudOld for the internal GSM device.
	 */
	int m_iSelPortaOld = 0, m_iSelBaudOld = 0;
	/**
	 * Index into the base spinner. Its mapping to network codes is not in order: index 2 stands
	 * for 1006, and 1003 to 1005 sit at indexes 3 to 5.
	 */
	int m_iSelMarcaBas = 0;
	
	/**
	 * Each adapter pairs a display label with an enum value, so a spinner position i maps back to
	 * its value through getValue(i).
	 */
	ArrayValueAdapter<NativeLibGmw2scom.eExtDeviceType> m_avaExtDeviceType;
	ArrayValueAdapter<NativeLibGmw2scom.eExtRadioType> m_avaExtRadioType;
	ArrayValueAdapter<NativeLibGmw2scom.eReceiverPort> m_avaReceiverPort;
	
	Spinner m_CmbConnTo;
	Spinner m_CmbBaud;
	Spinner m_CmbOut_Base;
	
	GSpinner m_CmbDevice;
	GSpinner m_CmbModel;
	GSpinner m_CmbPort;

	/**
	 * These must match the order of the entries in R.array.ProfiliStrum_ConnTo, because they are
	 * used directly as spinner positions.
	 */
	static final int ID_CONNECT_TO_REC		= 0;
	static final int ID_CONNECT_TO_PALM		= 1;
    /**
     * Keys for the spinner positions saved in onSaveInstanceState; only positions are stored, not
     * enum values.
     */
    static final String SAVED_BUNDLE_DEVICESEL	= "nDispositivo";
    static final String SAVED_BUNDLE_MODELSEL	= "nModello";
    static final String SAVED_BUNDLE_PORTASEL	= "nPortaRic";
    static final String SAVED_BUNDLE_CONNTO		= "nConnectedTo";
    static final String SAVED_BUNDLE_BAUDSEL	= "nBaudRate";
    static final String SAVED_BUNDLE_BASESSEL	= "nMarcaBase";

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	super.onCreateView(inflater, container, savedInstanceState);
		
        // Inflate the layout container
        final View l_RetView = inflater.inflate(R.layout.lps_fragment_mercurio_profpageopzdisprtk_gps08, container, false);
        String sTitle;
        
    	// Class equality, not instanceof, so the combined title appears only when the host
    	// activity is exactly JDlgUserProfileMain.
    	if (getActivity().getClass() == JDlgUserProfileMain.class)	// only if it is called from JDlgUserProfileMain
    	{
        	sTitle = getResources().getString(R.string.ProfileStrum_DlgTitle);
        	String sSubTitle = getResources().getString(R.string.OpzDispRtk_DlgTitleRic);
        	sTitle = sTitle + " - " + sSubTitle;
        }
    	else
    		sTitle = getResources().getString(R.string.OpzDispRtk_DlgTitleRic);
    	getActivity().setTitle(sTitle);
    	
        m_CmbConnTo = (Spinner)l_RetView.findViewById(R.id.opzdisprtk_cmbConnTo);
        m_CmbDevice = (GSpinner)l_RetView.findViewById(R.id.opzdisprtk_cmbDevice);
        m_CmbModel = (GSpinner)l_RetView.findViewById(R.id.opzdisprtk_cmbModel);
        m_CmbBaud = (Spinner)l_RetView.findViewById(R.id.opzdisprtk_cmbBaud);
        m_CmbPort = (GSpinner)l_RetView.findViewById(R.id.opzdisprtk_cmbPort);
        m_CmbOut_Base = (Spinner)l_RetView.findViewById(R.id.opzdisprtk_cmbBase);
                
        m_avaExtDeviceType = new ArrayValueAdapter<NativeLibGmw2scom.eExtDeviceType>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
        m_avaExtRadioType = new ArrayValueAdapter<NativeLibGmw2scom.eExtRadioType>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
        m_avaReceiverPort = new ArrayValueAdapter<NativeLibGmw2scom.eReceiverPort>(l_RetView.getContext(), android.R.layout.simple_spinner_item);
        
        // Alias to the profile's RTK input-port struct; saveData writes back into the same struct.
        StructPortParams refPortParams = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort ;
        
        m_iModelRic = m_stUserProfile.m_stGps.m_nModel ;
        m_eExtDeviceSel = refPortParams.m_eDeviceType ;
        m_eExtRadioSel = refPortParams.m_eExtRadioType ;
        
        // Connection type 0 is read as the Bluetooth client port; this mirrors saveData, which
        // writes 0 for eBtClientA and 1 for any other port.
        if (refPortParams.m_nTypeConnExtRic == 0)
        	this.m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue ;
        else
        	this.m_iSelPorta = refPortParams.m_ePortExtRic.m_iValue;

        // Attaches the adapters for the connect-to, baud and base spinners, which the setSelection
        // calls below need.
        this.loadData(l_RetView);
        
        // On a fresh start, the connect target, baud index and base index come from the profile.
        // On restore, the saved positions applied further down replace them.
        if (savedInstanceState == null)
        {
            // Groups the devices by target. eDispNull matches no case, so m_iConnectTo keeps its
            // initial 0 (the receiver target).
            switch ( m_eExtDeviceSel )
            {
            case eDispRadioRicInt:
            case eDispRadioRicExt:
            case eDispGsmRicInt:
            case eDispGsmRicExt:
            case eDispLongLink:
            case eDispGprsGsmRicI:
            case eDispGprsGsmRicE:
            case eDispEgnos: 
            	m_iConnectTo = ID_CONNECT_TO_REC ;
            break ;
            
            case eDispGprsCel:
            case eDispGprsPalm:
            case eDispRadioPalmExt:
            	m_iConnectTo = ID_CONNECT_TO_PALM ;
            break ;
            }
        	m_CmbConnTo.setSelection(m_iConnectTo);
        	// Converts the stored rate to a list index; for example 38400 gives 8. A rate not in
        	// the list, such as 7200, falls back to index 5 (9600). saveData runs the inverse
        	// mapping.
        	switch(refPortParams.m_nBaudRateExtDev)
            {
	            case 300:
	            	m_iSelBaud = 0;
	            break;
	            case 600:
	            	m_iSelBaud = 1;
	            break ;
	            case 1200:
	            	m_iSelBaud = 2;
	            break ;
	            case 2400:
	            	m_iSelBaud = 3;
	            break ;
	            case 4800:
	            	m_iSelBaud = 4;
	            break ;
	            case 9600:
	            	m_iSelBaud = 5;
	            break ;
	            case 14400:
	            	m_iSelBaud = 6;
	            break ;
	            case 19200:
	            	m_iSelBaud = 7;
	            break ;
	            case 38400:
	            	m_iSelBaud = 8;
	            break ;
	            case 57600:
	            	m_iSelBaud = 9;
	            break ;
	            case 115200:
	            	m_iSelBaud = 10;
	            break ;
	            case 256000:
	            	m_iSelBaud = 11;
	            break ;
			default:
				m_iSelBaud = 5;
			break;
            }
        	// Converts the network code to a base-spinner index; for example 1006 gives 2 and 1003
        	// gives 3. Unknown codes give 0. saveData runs the inverse mapping.
        	switch(m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType)
            {
            case 1001:
            	m_iSelMarcaBas = 0;
            break;
            case 1002:
            	m_iSelMarcaBas = 1;
            break ;
            case 1003:
            	m_iSelMarcaBas = 3;
            break ;
            case 1004:
            	m_iSelMarcaBas = 4;
            break ;
            case 1005:
            	m_iSelMarcaBas = 5;
            break ;
            case 1006:
            	m_iSelMarcaBas = 2;
            break ;
            default:
            	m_iSelMarcaBas = 0;
            break ;
            }
        	// Takes the snapshots only after the profile values are loaded, so they hold what the
        	// profile stored.
        	m_iSelPortaOld = m_iSelPorta;
        	m_iSelBaudOld = m_iSelBaud;
        }
        // Fill the lists and the enable flags
        this.setExtDevice();
		// setEnable runs before the radio and port lists are built and before any selection is
		// made. It can overwrite m_iSelPorta, m_iSelBaud and m_eExtRadioSel, and the lookups below
		// must see those adjusted values.
		this.setEnable();
		this.setExtRadio();
		this.setConnectPort();

		// Select the current values
		this.setCurSelExtDevice();
		// A lookup that fails leaves its spinner at -1 and keeps the matching m_i*Sel field as it
		// was.
		this.setCurSelExtRadio();
		this.setCurSelConnectPort();
		this.setCurSelOther();
        	
        if (savedInstanceState != null)
        {
	        // Restored positions overwrite the ones the setCurSel calls just stored; onResume
	        // applies them to the spinners.
	        m_iConnectTo	= savedInstanceState.getInt(SAVED_BUNDLE_CONNTO);
	    	m_iPortSel		= savedInstanceState.getInt(SAVED_BUNDLE_PORTASEL);
	    	m_iDeviceSel	= savedInstanceState.getInt(SAVED_BUNDLE_DEVICESEL);
	    	m_iModelSel		= savedInstanceState.getInt(SAVED_BUNDLE_MODELSEL);
	    	m_iBaudSel		= savedInstanceState.getInt(SAVED_BUNDLE_BAUDSEL);
	    	m_iOut_BaseSel	= savedInstanceState.getInt(SAVED_BUNDLE_BASESSEL);
        }
        // Add a listener to the Connect To spinner to handle selections
		this.m_CmbConnTo.setOnItemSelectedListener(CmbConnToSelChangeListener);
		// Add a listener to the Select Device spinner to handle selections
		this.m_CmbDevice.setOnItemSelectedListener(CmbDeviceSelChangeListener);
		// Add a listener to the Select Model spinner to handle selections
		this.m_CmbModel.setOnItemSelectedListener(CmbModelSelChangeListener);
		// Add a listener to the Select Connection Port spinner to handle selections
		this.m_CmbPort.setOnItemSelectedListener(CmbPortSelChangeListener);
		
    	// The listeners are attached only after all initial selections, so the setup above runs
    	// without the change cascade.
    	return l_RetView;
    }

    @Override
    public void onResume() 
    {
    	super.onResume();
    	
    	// Applies the stored positions again each time the fragment resumes, including the
    	// positions restored from the bundle.
    	this.m_CmbPort.setSelection(m_iPortSel);
    	this.m_CmbDevice.setSelection(m_iDeviceSel);
    	this.m_CmbModel.setSelection(m_iModelSel);
    	this.m_CmbBaud.setSelection(m_iBaudSel);
    	this.m_CmbOut_Base.setSelection(m_iOut_BaseSel);
    }

    /////////////////////////////////////////////////////////////////
    //	Load data
    /////////////////////////////////////////////////////////////////
	public void loadData(View a_RetView)
	{
        // Add something for the connect to spinner.
        ArrayAdapter<CharSequence> l_aaConnToAdapter;
        // Positions in these resource arrays are the indexes held in m_iConnectTo, m_iSelBaud
        // (0..11) and m_iSelMarcaBas (0..5). The order of each array must therefore match the
        // switches in onCreateView and saveData.
        l_aaConnToAdapter = ArrayAdapter.createFromResource(a_RetView.getContext(), R.array.ProfiliStrum_ConnTo, android.R.layout.simple_spinner_item);
        l_aaConnToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.m_CmbConnTo.setAdapter(l_aaConnToAdapter);

        ArrayAdapter<CharSequence> l_aaBaudAdapter;
        l_aaBaudAdapter = ArrayAdapter.createFromResource(a_RetView.getContext(), R.array.ProfiliStrum_BaudRate, android.R.layout.simple_spinner_item);
        l_aaBaudAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.m_CmbBaud.setAdapter(l_aaBaudAdapter);
        
        ArrayAdapter<CharSequence> l_aaBaseAdapter;
        l_aaBaseAdapter = ArrayAdapter.createFromResource(a_RetView.getContext(), R.array.OpzRicRtk_SpinBase, android.R.layout.simple_spinner_item);
        l_aaBaseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.m_CmbOut_Base.setAdapter(l_aaBaseAdapter);
	}

	/////////////////////////////////////////////////////////////////
	//	Set
	/////////////////////////////////////////////////////////////////
	public void setExtDevice()
	{
		// The list is rebuilt from scratch for the current target, and the order of the adds fixes
		// the positions that setCurSelExtDevice searches. A device that is not in the rebuilt list
		// gets no selection.
		m_avaExtDeviceType.clear();
		switch(this.m_iConnectTo)
		{
		case ID_CONNECT_TO_REC:
			m_avaExtDeviceType.add("Radio interna", NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt);
			m_avaExtDeviceType.add("Radio esterna", NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt);
			m_avaExtDeviceType.add("GSM interno", NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt);
			m_avaExtDeviceType.add("GSM esterno", NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt);
			m_avaExtDeviceType.add("GSM interno NTrip", NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI);
			m_avaExtDeviceType.add("GSM esterno NTrip", NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE);
			// The LongLink label comes from the native layer through the profile handle instead of
			// a fixed string.
			m_avaExtDeviceType.add(NativeLibGmw2scom.UserProfile_GetLongLinkName(m_pUserProfile), NativeLibGmw2scom.eExtDeviceType.eDispLongLink);
			m_avaExtDeviceType.add("SBAS (EGNOS, WAAS, &#8230;)", NativeLibGmw2scom.eExtDeviceType.eDispEgnos);
			break;
		case ID_CONNECT_TO_PALM:
			m_avaExtDeviceType.add("Modem del Tablet", NativeLibGmw2scom.eExtDeviceType.eDispGprsPalm);
			m_avaExtDeviceType.add("Cellulare NTrip (BT)", NativeLibGmw2scom.eExtDeviceType.eDispGprsCel);
			m_avaExtDeviceType.add("Radio esterna", NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt);
			break;
		}
		// Hands the rebuilt label and value list to the GSpinner so that it shows the new entries.
		m_CmbDevice.setAdapterItemValue(m_avaExtDeviceType);
	}
	
	public void setEnable()
    {
		// Starts from defaults (no radio; port, baud and base all usable), then narrows them per
		// device. setEnable runs on every device change, and the fixed port and baud values it
		// writes replace the user's earlier choice.
		m_bUseRadio = false;
		m_bSelBaud = m_bUseBaud = true;
		m_bSelPorta = m_bUsePorta = true;
		m_bUseMarca = true;
		
        switch( m_eExtDeviceSel )
        {
        case eDispRadioRicInt:
        	m_bUseRadio = true;
	        // For the internal radio, the model code forces serial port C and a fixed baud index;
	        // for example model 9 gives index 10 (115200) and models 22 and 1001 give index 8
	        // (38400). The radio is reset to Digital UHF unless it is one of the three accepted
	        // types.
	        if( m_iModelRic == 9 || 
	    		m_iModelRic == 24 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
	        	m_iSelBaud = 10;
	        	if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF &&
	        		m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 &&
	        		m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus )
	        		m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;
	        }
	        else if( m_iModelRic == 22 ||
	        		 m_iModelRic == 1001 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
	        	m_iSelBaud = 8;
	        	if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF &&
        			m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 &&
        			m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus )
        			m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF;
	        }
	        else if( m_iModelRic == 27 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
	        	m_iSelBaud = 8;
	        }
	        // A separate if rather than an else-if of the chain above, so it is tested for every
	        // model. The two chains share no model codes, so at most one of them assigns values.
	        if( m_iModelRic == 10 ||
	    		m_iModelRic == 25 )
			{
				m_bSelPorta = false;
				m_bSelBaud = true;
				m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
				m_iSelBaud = 10;
				// For these models Satel3AS is the only radio offered by setExtRadio, so any other
				// radio is replaced by it.
				if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS )
		            m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;
			}
	        else if( m_iModelRic == 23 ||
	    			 m_iModelRic == 1002 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
	        	m_iSelBaud = 8;
	        	if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS )
	        		m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS;
	        }
	        else if( m_iModelRic == 28 ||
	    			 m_iModelRic == 1003 )
			{
				m_bSelPorta = false;
				m_bSelBaud = true;
				m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
				m_iSelBaud = 8;
				if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus &&
					m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 )
		            m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;
			}
	        else if( m_iModelRic == 29 )
			{
				m_bSelPorta = false;
				m_bSelBaud = true;
				m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
				m_iSelBaud = 10;
				if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus &&
					m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2 )
		            m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2;
			}
	        else if( m_iModelRic == 31 )
	        {
		        // Model 31 locks both port and baud, on Modem A and index 10, and limits the radio
		        // to the two R2 Lite types.
		        m_bSelPorta = false;
		        m_bSelBaud = false;
		        m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
		        m_iSelBaud = 10;
		        if( m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH &&
			        m_eExtRadioSel != NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF )
		            m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF;
	        }
			break;
		case eDispRadioRicExt:
			m_bUseRadio = true;
	        // Only Generic, Satel3AS and Satel4BT appear in setExtRadio's list for an external
	        // radio, so any other type is reset to Generic.
	        switch( m_eExtRadioSel )
	        {
	        case eRadioGeneric:
	        case eRadioSatel3AS:
	        case eRadioSatel4BT:
	        break;
	        default:
	            m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
	            break;
	        }
	        // Model 31 allows serial port A or the Bluetooth client, and moves any other port to
	        // serial A.
	        if( m_iModelRic == 31 )
		    {
		        m_bSelPorta = true;
		        m_bSelBaud = true;
		        m_iSelBaud = 10;
		        if( m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eSerialPortA.m_iValue &&
		            m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue )
		            m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortA.m_iValue;
		    }
			break;
		case eDispGsmRicInt:
			// Models 9, 10, 24 and 25 lock port and baud but keep their current values. The later
			// branches also force a port and a baud index.
			if( m_iModelRic == 9 || 
	        	m_iModelRic == 10 ||
	            m_iModelRic == 24 ||
	    		m_iModelRic == 25 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = false;
	        }
	        else if( m_iModelRic == 23 ||
	    			 m_iModelRic == 1002 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        }
	        else if( m_iModelRic == 22 || 
	        		 m_iModelRic == 1001 ||
	        		 m_iModelRic == 27 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
	        	m_iSelBaud = 8;
	        	// saveData replaces m_iSelBaud with m_iSelBaudOld for eDispGsmRicInt, so the
	        	// forced index is also written into the snapshot.
	        	m_iSelBaudOld = m_iSelBaud ;
	        }
	        else if( m_iModelRic == 28 || 
	        		 m_iModelRic == 1003 ||
	        		 m_iModelRic == 29 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eDvMvpA.m_iValue;
	        	m_iSelBaud = 8;
	        	m_iSelBaudOld = m_iSelBaud ;
	        }
	        else if( m_iModelRic == 31 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = false;
	            m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
	            m_iSelBaud = 10;
	            m_iSelBaudOld = m_iSelBaud ;
	        }
			break;
		// The external GSM device keeps all defaults: port, baud and base stay selectable.
		case eDispGsmRicExt:
			break;
		case eDispLongLink:
	        // LongLink turns off port, baud and base. The port is forced to the Bluetooth client,
	        // which saveData also writes, and both baud values become -1.
	        m_bUseMarca = false;
	        m_bSelPorta = m_bUsePorta = false;
	        m_bSelBaud = m_bUseBaud = false;
	        m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue;
	        m_iSelBaud = -1;
	        m_iSelBaudOld = -1 ;
			break;
		case eDispGprsCel:
		case eDispGprsPalm:
			// GPRS through the phone or the tablet uses no receiver port, baud or base, so all of
			// them are cleared to -1.
			m_bUseMarca = false;
	        m_bSelPorta = m_bUsePorta = false;
	        m_bSelBaud = m_bUseBaud = false;
	        m_iSelPorta = -1;
	        m_iSelBaud = -1;
	        m_iSelBaudOld = -1 ;
			break;
		case eDispGprsGsmRicI:
			// NTrip through the receiver's internal modem never uses the base spinner; port and
			// baud follow the model rules below.
			m_bUseMarca = false;
	        if( m_iModelRic == 9 || 
	        	m_iModelRic == 10 ||
	            m_iModelRic == 24 ||
	    		m_iModelRic == 25 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = false;
	        }
	        else if( m_iModelRic == 23 ||
	    			 m_iModelRic == 1002 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        }
	        else if( m_iModelRic == 22 || 
	        		 m_iModelRic == 1001 ||
	        		 m_iModelRic == 27 ||
	        		 m_iModelRic == 28 ||
	        		 m_iModelRic == 1003 ||
	        		 m_iModelRic == 29 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	        	m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eSerialPortC.m_iValue;
	        	m_iSelBaud = 8;
	        	m_iSelBaudOld = m_iSelBaud ;
	        }
	        else if( m_iModelRic == 31 )
	        {
	        	m_bSelPorta = false;
	        	m_bSelBaud = true;
	            m_iSelPorta = NativeLibGmw2scom.eReceiverPort.eModemA.m_iValue;
	            m_iSelBaud = 10;
	            m_iSelBaudOld = m_iSelBaud ;
	        }
			break;
		case eDispGprsGsmRicE:
			// The external NTrip device only drops the base spinner; port and baud stay free.
			m_bUseMarca = false;
			break;
		case eDispEgnos:
			// SBAS uses no port, baud or base. saveData still writes the port and baud fields,
			// converting -1 with its defaults.
			m_bUseMarca = false;
	        m_bSelPorta = m_bUsePorta = false;
	        m_bSelBaud = m_bUseBaud = false;
	        m_iSelPorta = -1;
	        m_iSelBaud = -1;
			break;
		case eDispRadioPalmExt:
			// The external radio on the tablet side offers a radio choice but no receiver port or
			// baud; saveData skips both fields for this device.
			m_bUseRadio = true;
	        switch( m_eExtRadioSel )
	        {
	        case eRadioGeneric:
	        case eRadioSatel3AS:
	        case eRadioSatel4BT:
	        break;
	        default:
	          m_eExtRadioSel = NativeLibGmw2scom.eExtRadioType.eRadioGeneric;
	          break;
	        }
	        m_bSelBaud = m_bUseBaud = false;
	        m_bSelPorta = m_bUsePorta = false;
	        m_iSelPorta = -1;
	        m_iSelBaud = -1;
	        m_iSelBaudOld = -1 ;
			break;
		case eDispNull:
			break;
		}
        // When both spinners are still editable, baud is used only for a real port other than the
        // Bluetooth client; for example m_iSelPorta equal to eBtClientA's value disables and
        // clears baud. setSelchangeConnectPort applies the same rule after a port change.
        if( m_bSelPorta && m_bSelBaud )
		{
			m_bUseBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
			m_bSelBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
		}
    }
	public void setExtRadio()
	{
		// bSpecialRadio stays false for any device and model pair not matched below, for example
		// the internal radio with model 27 or any non-radio device, and that pair gets the generic
		// three-entry list. For non-radio devices setCurSelExtRadio disables the spinner anyway.
		m_avaExtRadioType.clear();
		boolean bSpecialRadio = false ;
    	switch( m_eExtDeviceSel )
        {
        case eDispRadioRicInt:
        	switch( m_iModelRic )
            {
        	case 9:
        	case 22:
        	case 24:
        	case 1001:
        		m_avaExtRadioType.add("Digital UHF", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF);
        		m_avaExtRadioType.add("Digital UHF II", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
        		m_avaExtRadioType.add("FH915Plus", NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
        		bSpecialRadio = true ;
        	break ;
        	case 10:
        	case 23:
        	case 25:
        	case 1002:
        		m_avaExtRadioType.add("Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
        		bSpecialRadio = true ;
        	break ;
        	case 28:
        	case 29:
        	case 1003:
        		m_avaExtRadioType.add("Digital UHF II", NativeLibGmw2scom.eExtRadioType.eRadioDigitUHF2);
        		m_avaExtRadioType.add("FH915Plus", NativeLibGmw2scom.eExtRadioType.eRadioFH915Plus);
        		bSpecialRadio = true ;
        	break ;
        	case 31:
        		m_avaExtRadioType.add("R2 Lite FH", NativeLibGmw2scom.eExtRadioType.eRadioR2LiteFH);
        		m_avaExtRadioType.add("R2 Lite UHF", NativeLibGmw2scom.eExtRadioType.eRadioR2LiteUHF);
        		bSpecialRadio = true ;
        	break;
        	}
        break ;
	    case eDispRadioRicExt:
	    case eDispRadioPalmExt:
	    	m_avaExtRadioType.add("Generica", NativeLibGmw2scom.eExtRadioType.eRadioGeneric);
	    	m_avaExtRadioType.add("Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel3AS);
	    	// The Satel4BT label comes from the native layer through the profile handle.
	    	m_avaExtRadioType.add(NativeLibGmw2scom.UserProfile_GetSatel4BTName(m_pUserProfile), NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT);
	    	bSpecialRadio = true ;
	    break ;
        }
    	if( bSpecialRadio == false )
    	{
        	m_avaExtRadioType.add("Satel", NativeLibGmw2scom.eExtRadioType.eRadioSatel);
        	m_avaExtRadioType.add("Pacific Crest", NativeLibGmw2scom.eExtRadioType.eRadioPacifCrest);
	    	m_avaExtRadioType.add("Generica", NativeLibGmw2scom.eExtRadioType.eRadioGeneric);
    	}
    	// Hands the rebuilt radio list to m_CmbModel; setCurSelExtRadio then selects the entry
    	// that matches m_eExtRadioSel.
    	m_CmbModel.setAdapterItemValue(m_avaExtRadioType);
	}
	public void setConnectPort()
	{
		// The port list depends on both device and model; for example eDispGprsGsmRicI with model
		// 29 offers only port C, while eDispGsmRicInt with that model offers only DvMvp A.
		m_avaReceiverPort.clear();
    	switch( m_eExtDeviceSel )
        { // port selection
	    	case eDispRadioRicInt:
	    	case eDispGsmRicInt:
	    	case eDispGprsGsmRicI:
		    	switch( m_iModelRic )
		        {
			    	case 31:
			    		m_avaReceiverPort.add("Modem A", NativeLibGmw2scom.eReceiverPort.eModemA);
					break;
		        	case 28:
		        	case 29:
		        	case 1003:
		        		// Only the internal GSM device on these models uses DvMvp A; the other
		        		// internal devices fall through to the port C case.
		        		if( m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt )
		        		{
		        			m_avaReceiverPort.add("DvMvp A", NativeLibGmw2scom.eReceiverPort.eDvMvpA);
		        			break ;
		        		}
		        		// falls through to port c
			    	case 9:
			    	case 10:
		        	case 22:
		        	case 23:
		        	case 24:
		        	case 25:
		        	case 1001:
		        	case 1002:
		        		m_avaReceiverPort.add("c", NativeLibGmw2scom.eReceiverPort.eSerialPortC);
		        	break ;
		        	// Any model not listed gets all four serial ports.
		        	default:
			    		m_avaReceiverPort.add("a", NativeLibGmw2scom.eReceiverPort.eSerialPortA);
			    		m_avaReceiverPort.add("b", NativeLibGmw2scom.eReceiverPort.eSerialPortB);
			    		m_avaReceiverPort.add("c", NativeLibGmw2scom.eReceiverPort.eSerialPortC);
			    		m_avaReceiverPort.add("d", NativeLibGmw2scom.eReceiverPort.eSerialPortD);
		        	break ;
	        	}
	    	break;
	    	case eDispRadioRicExt:
				// Bluetooth is added only for the Satel4BT radio and comes first, so the serial
				// ports then start at position 1 instead of 0.
				if (m_eExtRadioSel == NativeLibGmw2scom.eExtRadioType.eRadioSatel4BT)
				{
					m_avaReceiverPort.add("Bluetooth", NativeLibGmw2scom.eReceiverPort.eBtClientA);
				}
				// falls through to the serial ports
	    	default:
	    		m_avaReceiverPort.add("a", NativeLibGmw2scom.eReceiverPort.eSerialPortA);
	    		m_avaReceiverPort.add("b", NativeLibGmw2scom.eReceiverPort.eSerialPortB);
	    		m_avaReceiverPort.add("c", NativeLibGmw2scom.eReceiverPort.eSerialPortC);
	    		m_avaReceiverPort.add("d", NativeLibGmw2scom.eReceiverPort.eSerialPortD);
	    	break;
        } // port selection
		m_CmbPort.setAdapterItemValue(m_avaReceiverPort);
	}
    public void setCurSelExtDevice()
	{
		// Set the correct value for device sel
		int l_iSelDispT = -1 ;
		// The count comes from the spinner while the value comes from m_avaExtDeviceType; both
		// refer to the list setExtDevice just set.
		int iCount = m_CmbDevice.getCount();
		for( int i = 0 ; i < iCount ; i++ )
		{
			// Enum constants are singletons, so == compares the values correctly. For example,
			// after switching to the tablet target, eDispGprsPalm is found at position 0.
			if( m_avaExtDeviceType.getValue(i) == m_eExtDeviceSel )
			{
				l_iSelDispT = i ;
				m_iDeviceSel = i;
				break ;
			}
		}	
		m_CmbDevice.setSelection(l_iSelDispT);
	}
	public void setCurSelExtRadio()
	{
		// Set the correct value for radio sel
		int iSelRadio = -1 ;
		// The lookup runs only when a radio is used. Otherwise the spinner is disabled with no
		// selection, and m_iModelSel keeps its previous value.
		if( m_bUseRadio )
		{
			int iCount = m_CmbModel.getCount();
			for( int i = 0 ; i < iCount ; i++ )
			{
				if( m_avaExtRadioType.getValue(i) == m_eExtRadioSel )
				{
					iSelRadio = i ;
					m_iModelSel = i;
					break ;
				}
			}
		}
		m_CmbModel.setEnabled(m_bUseRadio);
		m_CmbModel.setSelection(iSelRadio);
	}
	public void setCurSelConnectPort()
	{
		// Set the correct value for port sel
		int iSelPort = -1 ;
		// The lookup depends on m_bUsePorta while editing depends on m_bSelPorta, so a forced port
		// (such as port C for the internal radio) is shown selected but cannot be changed.
		if( m_bUsePorta )
		{
			int iCount = m_CmbPort.getCount();
			for( int i = 0 ; i < iCount ; i++ )
			{
				// The comparison uses the integer m_iValue because m_iSelPorta stores the port's
				// value, not the enum.
				if( m_avaReceiverPort.getValue(i).m_iValue == m_iSelPorta )
				{
					iSelPort = i ;
					m_iPortSel = i;
					break ;
				}
			}	
		}
		m_CmbPort.setEnabled(m_bSelPorta);
		m_CmbPort.setSelection(iSelPort);
	}
	public void setCurSelOther()
	{
		// Baud is shown only when m_bUseBaud is true and base only when m_bUseMarca is true. The
		// chosen positions are also stored for onResume.
		m_CmbBaud.setEnabled(m_bSelBaud);
		m_iBaudSel = m_bUseBaud ? m_iSelBaud : -1;
		m_CmbBaud.setSelection( m_iBaudSel );
		m_CmbOut_Base.setEnabled(m_bUseMarca);
		m_iOut_BaseSel = m_bUseMarca ? m_iSelMarcaBas : -1;
		m_CmbOut_Base.setSelection( m_iOut_BaseSel );
	}
	
	/////////////////////////////////////////////////////////////////
	//	Spinner change listeners
	/////////////////////////////////////////////////////////////////
	AdapterView.OnItemSelectedListener CmbConnToSelChangeListener = new AdapterView.OnItemSelectedListener() 
	{
		@Override public void onNothingSelected(AdapterView<?> adapter) { }
		@Override public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
		{
			// The target is read from the spinner itself. The device is reset to a default for the
			// new target only on a real change, so selecting the same target again keeps the
			// current device.
			int l_iConnectTo = m_CmbConnTo.getSelectedItemPosition();
			if(l_iConnectTo != m_iConnectTo)
			{
				switch(l_iConnectTo)
				{
				case ID_CONNECT_TO_REC:
					m_eExtDeviceSel = NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt;
					break;
				case ID_CONNECT_TO_PALM:
					m_eExtDeviceSel = NativeLibGmw2scom.eExtDeviceType.eDispGprsPalm;
					break;
				}
			}
			m_iConnectTo = l_iConnectTo;
			
			// Set correct values for Device, Model, Connection Port, ...
			setExtDevice();
			setCurSelExtDevice();
			// Continues the cascade down to the radio, port and baud spinners, using the device
			// just selected in the rebuilt list.
			setSelchangeExtDevice();
		}
	};
	
	AdapterView.OnItemSelectedListener CmbDeviceSelChangeListener = new AdapterView.OnItemSelectedListener() 
	{
		@Override public void onNothingSelected(AdapterView<?> adapter) { }
		// Each spinner listener starts the cascade at its own level and updates every level below
		// it.
		@Override public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) { setSelchangeExtDevice(); }
	};
	
	AdapterView.OnItemSelectedListener CmbModelSelChangeListener = new AdapterView.OnItemSelectedListener() 
	{
		@Override public void onNothingSelected(AdapterView<?> adapter) { }
		@Override public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) { setSelchangeExtRadio(); }
	};
	
	AdapterView.OnItemSelectedListener CmbPortSelChangeListener = new AdapterView.OnItemSelectedListener() 
	{
		@Override public void onNothingSelected(AdapterView<?> adapter) { }
		@Override public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) { setSelchangeConnectPort(); }
	};
	
	public void setSelchangeExtDevice()
	{
		// The device is read only from an enabled spinner, and the position is range-checked so
		// that -1 or a stale index leaves m_eExtDeviceSel unchanged.
		if( m_CmbDevice.isEnabled() )
		{
			int iSelDev = m_CmbDevice.getSelectedItemPosition() ;
			if( iSelDev >= 0 && iSelDev < m_CmbDevice.getCount() )
				m_eExtDeviceSel = m_avaExtDeviceType.getValue( iSelDev );
		}
		// No port selected: restore the previous one
    	int iSelPort = m_CmbPort.getSelectedItemPosition();
    	// With no port selected, for example because the previous list had no match, the snapshot
    	// port is used so that setEnable sees a value.
    	if( iSelPort == -1 )
    		m_iSelPorta = m_iSelPortaOld ;
           	
    	else if( iSelPort >= 0 && iSelPort < m_CmbPort.getCount())
       		m_iSelPorta = m_avaReceiverPort.getValue(iSelPort).m_iValue;

		// Set correct values for Device, Model, Connection Port, ...
		setEnable();
		// setEnable must run first, because it may change m_eExtRadioSel, which setCurSelExtRadio
		// then looks up in the rebuilt list.
		setExtRadio();
		setCurSelExtRadio();
		setSelchangeExtRadio();
	}
	
	public void setSelchangeExtRadio()
	{
		if( m_CmbModel.isEnabled() )
		{
			int iSelRad = m_CmbModel.getSelectedItemPosition() ;
			if( iSelRad >= 0 && iSelRad < m_CmbModel.getCount() )
				m_eExtRadioSel = m_avaExtRadioType.getValue( iSelRad );
		}
		// Set correct values for Connection Port, ...
		setConnectPort();
		setCurSelConnectPort();
		setSelchangeConnectPort();
	}
	
	public void setSelchangeConnectPort()
	{
		if( m_CmbPort.isEnabled() )
		{
			int iSelPort = m_CmbPort.getSelectedItemPosition();
			if( iSelPort >= 0 && iSelPort < m_CmbPort.getCount())
				m_iSelPorta = m_avaReceiverPort.getValue(iSelPort).m_iValue;
		}
		// Baud flags are recomputed only for an editable port; when the port is locked, the flags
		// setEnable chose stay in force.
		if( m_bSelPorta )
		{
			m_bUseBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
			m_bSelBaud = (m_iSelPorta >= 0) && (m_iSelPorta != NativeLibGmw2scom.eReceiverPort.eBtClientA.m_iValue);
		}
		
		// Finishes the cascade by updating the baud and base spinners from the current flags.
		setCurSelOther();
	}
	
	/////////////////////////////////////////////////////////////////
	//	Save instance state on rotation
	/////////////////////////////////////////////////////////////////
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Stores spinner positions; onCreateView reads them into the m_i*Sel fields and onResume
		// applies them after the lists are rebuilt.
		savedInstanceState.putInt(SAVED_BUNDLE_CONNTO, m_CmbConnTo.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_DEVICESEL, m_CmbDevice.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_MODELSEL, m_CmbModel.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_PORTASEL, m_CmbPort.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_BAUDSEL, m_CmbBaud.getSelectedItemPosition());
		savedInstanceState.putInt(SAVED_BUNDLE_BASESSEL, m_CmbOut_Base.getSelectedItemPosition());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public boolean canAdvance()
	{
		// Both stay -1 when radio or port is unused, so the missing-value checks below apply only
		// to fields in use.
		int iSelRad = -1, iSelPorta = -1;

		if( m_CmbDevice.isEnabled() )
		{
			// Copies the current selections back into the shared fields even when the method then
			// returns false.
			int iSelDev = m_CmbDevice.getSelectedItemPosition() ;
			if(iSelDev >= 0 && iSelDev < m_CmbDevice.getCount())
				m_eExtDeviceSel = m_avaExtDeviceType.getValue(iSelDev) ;
		}		
		if( m_bUseRadio )
		{
			iSelRad = m_CmbModel.getSelectedItemPosition() ;
			if( iSelRad >= 0 && iSelRad < m_CmbModel.getCount() )
				m_eExtRadioSel = m_avaExtRadioType.getValue(iSelRad) ;
		}
		if( m_bUsePorta )
		{
			iSelPorta = m_CmbPort.getSelectedItemPosition();
			if( iSelPorta >= 0 && iSelPorta < m_CmbPort.getCount() )
				m_iSelPorta = m_avaReceiverPort.getValue(iSelPorta).m_iValue;
		}
		// Baud and base are taken as raw positions; an empty selection gives -1, which saveData
		// converts with its defaults.
		m_iSelBaud = m_CmbBaud.getSelectedItemPosition();
		m_iSelMarcaBas = m_CmbOut_Base.getSelectedItemPosition();
		
		boolean l_bRetValue = true ;
		// Asks the native layer whether the receiver model supports the chosen device. Only these
		// six receiver-side devices are checked. The checks run in order (device support, model,
		// port, baud), and only the first failure shows a toast.
		if( (this.m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispLongLink && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsLongLink(m_iModelRic)) ||
			(this.m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntRadio(m_iModelRic)) ||
			(this.m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGSM(m_iModelRic)) ||
			(this.m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicExt && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGSM(m_iModelRic)) ||
			(this.m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicI && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsIntGPRS(m_iModelRic)) ||
			(this.m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGprsGsmRicE && !NativeLibGmw4cmsa.FReceiverSupportCapability_IsReceiverSupportsExtGPRS(m_iModelRic)) )
		{
			// Not supported
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgDispNotSupported, Toast.LENGTH_LONG).show();
			l_bRetValue = false;
		}
		else
		if(m_bUseRadio && iSelRad < 0)
		{
			// MANCA MODEL
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgModelMiss, Toast.LENGTH_LONG).show();
			l_bRetValue = false;
		}
		else
		if(m_bUsePorta && iSelPorta < 0)
		{
			// Missing port
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgPortMiss, Toast.LENGTH_LONG).show();
			l_bRetValue = false;
		}
		else
		if(m_bUseBaud && m_iSelBaud < 0)
		{
			// Missing baud rate
			GToast.makeTextErr(getActivity().getBaseContext(), R.string.ToastMsgBaudMiss, Toast.LENGTH_LONG).show();
			l_bRetValue = false;
		}
		
		return l_bRetValue ;
	}
	
	@Override
	public void saveData()
	{
		// Writes into the same struct that onCreateView read from.
		StructPortParams refPortParams = m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_stRTKInPort ;
		
		refPortParams.m_eDeviceType = m_eExtDeviceSel ;
		// A radio type is kept only for the three radio devices; every other device stores
		// eRadioNull.
		if( m_eExtDeviceSel != NativeLibGmw2scom.eExtDeviceType.eDispRadioRicInt &&
			m_eExtDeviceSel != NativeLibGmw2scom.eExtDeviceType.eDispRadioRicExt &&
			m_eExtDeviceSel != NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt)
	        refPortParams.m_eExtRadioType = NativeLibGmw2scom.eExtRadioType.eRadioNull;
		else
			refPortParams.m_eExtRadioType = m_eExtRadioSel;
		    
	    // For the tablet-side external radio, the port, connection type and baud already in the
	    // profile are left unchanged.
	    if( m_eExtDeviceSel != NativeLibGmw2scom.eExtDeviceType.eDispRadioPalmExt )
	    {
		    refPortParams.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.ValtoEnum(m_iSelPorta) ;
		    // The Bluetooth client port is stored as connection type 0 and any other port as 1,
		    // the rule onCreateView reads back.
		    if( refPortParams.m_ePortExtRic == NativeLibGmw2scom.eReceiverPort.eBtClientA )
			    refPortParams.m_nTypeConnExtRic = 0;
		    else
			    refPortParams.m_nTypeConnExtRic = 1 ;
		    // The internal GSM device saves the snapshot baud index, which setEnable forces for
		    // several models, rather than the position read by canAdvance.
		    if( m_eExtDeviceSel == NativeLibGmw2scom.eExtDeviceType.eDispGsmRicInt )
		    	m_iSelBaud = m_iSelBaudOld ;

			    // set baud rate
			int iBaud = 9600;
		    switch(m_iSelBaud)
		    {
		    case 0:
		    	iBaud = 300;
		    break;
		    case 1:
		    	iBaud = 600;
		    break ;
		    case 2:
		    	iBaud = 1200 ;
		    break ;
		    case 3:
		    	iBaud = 2400 ;
		    break ;
		    case 4:
		    	iBaud = 4800 ;
		    break ;
		    case 5:
		    	iBaud = 9600 ;
		    break ;
		    case 6:
		    	iBaud = 14400 ;
		    break ;
		    case 7:
		    	iBaud = 19200 ;
		    break ;
		    case 8:
		    	iBaud = 38400 ;
		    break ;
		    case 9:
		    	iBaud = 57600 ;
		    break ;
		    case 10:
		    	iBaud = 115200 ;
		    break ;
		    case 11:
		    	iBaud = 256000 ;
		    break ;
	    	default:
	    	break;
		    }
			refPortParams.m_nBaudRateExtDev =  iBaud;
	    }
		// 1001 stays when the base spinner is unused or the index is unknown. Otherwise the index
		// maps back as in onCreateView; for example index 2 gives 1006.
		int iMarca = 1001;
	    if( this.m_bUseMarca )
	    {
	    	switch(m_iSelMarcaBas)
			{
	        case 0:
				iMarca = 1001;
			break ;
	        case 1:
	        	iMarca = 1002 ;
			break ;
	        case 2:
	        	iMarca = 1006 ;
			break ;
	        case 3:
	        	iMarca = 1003 ;
			break ;
	        case 4:
	        	iMarca = 1004 ;
			break ;
	        case 5:
	        	iMarca = 1005 ;
			break ;
	    	default:
	    	break;
			}
	    }
	    // Device-specific fields are written last, so they can overwrite the port chosen above.
	    // For example, the internal GSM device on models 28, 1003 and 29 always stores DvMvp A.
	    switch( m_eExtDeviceSel )
	    {
	      case eDispGsmRicInt:
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = iMarca;
	        if( m_iModelRic == 28 ||
	        	m_iModelRic == 1003 ||
	        	m_iModelRic == 29 )
		         refPortParams.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.eDvMvpA ;
	      break ;
	      case eDispLongLink:
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = iMarca;
	        refPortParams.m_ePortExtRic = NativeLibGmw2scom.eReceiverPort.eBtClientA ;
	      break ;
	      // All GPRS devices enable NTrip and store network type 1001 whatever the base spinner
	      // holds.
	      case eDispGprsCel:
	      case eDispGprsGsmRicI:
	      case eDispGprsGsmRicE:
	      case eDispGprsPalm:
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = true;
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = 1001;
	      break ;
	      case eDispEgnos:
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = iMarca;
	        // SBAS also sets the message type to 1003 in the port struct.
	        refPortParams.m_nMSGType = 1003 ;
	      break ;
	      default:
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_bUseProtocolNTrip = false;
	        m_stUserProfile.m_stGps.m_stRover.m_stRoverRTK.m_nNetworkType = iMarca;
	      break ;
      }
      // Hands the whole edited struct to the native layer with the profile handle; every field
      // above is written into the Java struct before this single call.
      NativeLibGmw2scom.UserProfile_SetProfile(m_pUserProfile, m_stUserProfile) ;
	}
}
