/*
 * Shows the active GPS user profile as a read-only two-column table of option names and values.
 * The retry button closes the screen with RESULT_OK, while back and home close it with
 * RESULT_CANCELED. onCreate attaches the adapter, fetches three native handles and the label
 * array, then fillTable picks either a post-processing layout or a full layout. Each fill method
 * writes into the shared labels and values arrays from a fixed slot and returns how many leading
 * slots are ready. The caller copies those slots into the adapter before calling the next fill
 * method, which reuses slots from 0. ProfileTableAdapter keeps the copied rows and builds the
 * header, row-number and value cells for TableFixHeaders.
 */
package lannebex.mercurio.gpsbase;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.BaseDataSource;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2scom;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtDeviceType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eReceiverPort;
import lannebex.mercurio.wrapper.NativeLibGmw3dtsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Locale;

/**
 * onSaveInstanceState stores nothing of its own and onCreate always rebuilds the table, so every
 * new instance reads the profile again from the native side.
 */
public class JDlgShowProfOpz extends ActionBarActivity {
	
	protected Button 			retryButton;
	protected TableFixHeaders 	profileTable;
	protected String[]			tableHeaders;

	/**
	 * Shared by header title cells and row-number cells so both get the same background.
	 */
	protected int				headerColor;
	
	/**
	 * Wired to the retry button in onCreate. It reports RESULT_OK with no data intent, unlike back
	 * and home, which report RESULT_CANCELED.
	 */
	ThrottledClickListener finishListener = new ThrottledClickListener() {
		@Override
		public void onThrottledClick(View v) {
			setResult(RESULT_OK, null);
			finish();
		}
	};
	
	/**
	 * The native handles are fetched once in onCreate and must be set before fillTable runs,
	 * since every fill method reads them.
	 */
	long configRicHandle=0, gpsInstrumentsHandle=0, userProfileHandle=0;
	
	/**
	 * Replaced in onCreate by the resource array, which must hold at least 62 entries because
	 * fillAdvancedRows reads indexes 34 to 61.
	 */
	String[]	opzList 			= new String[128];
	/**
	 * Scratch label buffer shared by all fill methods. A slot holds a valid label only until the
	 * next fill method rewrites it.
	 */
	String[] 	labels 		= new String[128];
	/**
	 * Scratch value buffer, paired with labels slot by slot. Each fill method returns a count n,
	 * and slots 0..n-1 of both arrays form the rows to add.
	 */
	String[] 	values	 		= new String[128];
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.lgb_activity_mercurio_showprofopz);
	    
	    tableHeaders = getResources().getStringArray(R.array.showprofopz_tableHeaders);
	    // Resolved once so the adapter's cell builders can reuse it without reading resources
	    // again.
	    headerColor = getResources().getColor(R.color.custbtn_blue25);
	    
	    profileTable = (TableFixHeaders)findViewById(R.id.showprofopz_tableOpz);
	    // The adapter must be attached before fillTable, because the fill methods fetch it
	    // back from the table to add rows.
	    ProfileTableAdapter profAdapter = new ProfileTableAdapter(this);
	    profileTable.setAdapter(profAdapter);
	    
	    retryButton = (Button)findViewById(R.id.showprofopz_btnRetry);
	    retryButton.setOnClickListener(finishListener);
	    
	    // The handles are read only here, so the table shows the profile as it stood when the
	    // screen opened.
	    userProfileHandle = NativeLibGmw8flce.GetUserProf();
		gpsInstrumentsHandle = NativeLibGmw8flce.GetStrumentiGps();
		configRicHandle = NativeLibGmw8flce.GetConfigRic();
		
	    // Must be loaded before fillTable, which copies labels from it.
	    opzList = getResources().getStringArray(R.array.showprofopz_opzList);
	    
	    // This is the only call, so the rows are added once per instance. addRow only appends, so
	    // a second call would duplicate the whole table.
	    fillTable();
    }
    
	public void fillTable()
	{
		// GPSMark 2 selects the post-processing layout. Any other value selects the full layout.
		boolean isPostProc = (NativeLibGmw2scom.UserProfile_GetGPSMark(userProfileHandle) == 2 ? true : false);
		
		if (isPostProc)
			fillPostProcTable();
		else
			fillFullTable();
	}
	
	/**
	 * Post-processing layout: 9 general and NMEA rows followed by 4 antenna rows. Rows 0..6 are
	 * filled exactly as in fillFullTable.
	 */
	public void fillPostProcTable()
	{
		
		values[0] = NativeLibGmw2scom.UserProfile_GetProfileName(userProfileHandle);
		// Slots 1 and 2 both come from GPSMode. Mode 0 gives Disattivo and Attivo, mode 1 gives
		// Attivo and Disattivo, and any other mode, such as 2, gives Attivo in both.
		values[1] = (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) != 0 ? "Attivo" : "Disattivo");
		values[2] = (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) != 1 ? "Attivo" : "Disattivo");
		
		// Only type 1 shows Rover. Every other value shows Base.
		values[3] = (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfileHandle) == 1 ? "Rover" : "Base");
		values[4] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetGPSCutOffAngle(userProfileHandle),0,0);
		
		if (NativeLibGmw2scom.UserProfile_GetGPSUseSatGPS(userProfileHandle))
			values[5] = "Attivi";
		else 
			values[5] = "Disattivi";
		
		if (NativeLibGmw2scom.UserProfile_GetGPSUseSatGLO(userProfileHandle))
			values[6] = "Attivi";
		else 
			values[6] = "Disattivi";
		
		int row;
		// The seven general rows use opzList entries at the same indexes, 0..6.
		for (row=0; row<7; row++)
			labels[row] = opzList[row];

		// The two NMEA labels come from a separate array but at indexes 7 and 8, the same as their
		// slots, so that array needs at least nine entries.
		labels[row] = getResources().getStringArray(R.array.showprofopz_opzListNmea)[row];
		labels[row+1] = getResources().getStringArray(R.array.showprofopz_opzListNmea)[row+1];

		// A DGPS message code outside 0..2 assigns nothing to slot 7.
		switch (NativeLibGmw2scom.UserProfile_GetNmeaTypeMsgDgps(userProfileHandle))
		{
		case 0: values[7] = "Disattiva"; break;
		case 1: values[7] = "WAAS/EGNOS"; break;
		case 2: values[7] = "DGPS"; break;
		}
		
		values[8] = NativeLibGmw2scom.UserProfile_GetNmeaIsActiveVTG(userProfileHandle) ? "Attivo" : "Disattivo";
		
		ProfileTableAdapter profAdapter = (ProfileTableAdapter)profileTable.getAdapter();
		
		// All nine slots must be copied before fillAntennaRows runs, because it rewrites slots
		// 0..3 and their labels.
		for (row=0; row<9; row++)
			profAdapter.addRow(labels[row],values[row]);
		
		// Always 4, so the post-processing table holds 9 + 4 = 13 rows.
		int nBar = fillAntennaRows();
		
		for (row=0; row<nBar; row++)
			profAdapter.addRow(labels[row],values[row]);
		
	}
	
	/**
	 * Full layout: the seven general rows, then rover or base rows, then antenna rows, then
	 * advanced rows, appended in that order. The total depends on receiver type and GPS mode. For
	 * example, a rover with GPSMode 0 gives 22 + 4 + 28 = 54 rows, and a base with GPSMode 1 gives
	 * 12 + 4 + 28 = 44.
	 */
	public void fillFullTable()
	{
		int row;
		
		values[0] = NativeLibGmw2scom.UserProfile_GetProfileName(userProfileHandle);
		values[1] = (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) != 0 ? "Attivo" : "Disattivo");
		values[2] = (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) != 1 ? "Attivo" : "Disattivo");
		
		values[3] = (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfileHandle) == 1 ? "Rover" : "Base");
		values[4] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetGPSCutOffAngle(userProfileHandle),0,0);
		
		if (NativeLibGmw2scom.UserProfile_GetGPSUseSatGPS(userProfileHandle))
			values[5] = "Attivi";
		else 
			values[5] = "Disattivi";
		
		if (NativeLibGmw2scom.UserProfile_GetGPSUseSatGLO(userProfileHandle))
			values[6] = "Attivi";
		else 
			values[6] = "Disattivi";
		
		for (row=0; row<7; row++)
			labels[row] = opzList[row];
		
		int nBar = 0;
		
		// Type 1 takes the rover path. Every other value, including any beyond 0 and 1, takes the
		// base path.
		if (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfileHandle) == 1)
			nBar = fillRoverRows();
		else	
			nBar = fillBaseRows();

		ProfileTableAdapter profAdapter = (ProfileTableAdapter)profileTable.getAdapter();
		
		// Both the rover and base counts include slots 0..6, so this loop also adds the seven
		// general rows.
		for (row=0; row<nBar; row++)
			profAdapter.addRow(labels[row],values[row]);
		
		// Must follow the loop above, since this call overwrites slots 0..3.
		nBar = fillAntennaRows();
		
		for (row=0; row<nBar; row++)
			profAdapter.addRow(labels[row],values[row]);
		
		// Always returns 28 and overwrites slots 0..27, so it must also wait until the antenna
		// rows are added.
		nBar = fillAdvancedRows();
		
		for (row=0; row<nBar; row++)
			profAdapter.addRow(labels[row],values[row]);
	}
	
	/**
	 * Fills slots 0..27 with the advanced tracking, oscillator and update-rate settings and
	 * returns 28. Every branch writes the same number of slots, so the count always matches the 28
	 * labels copied from opzList 34..61.
	 */
	public int fillAdvancedRows()
	{
		int row=0;

		int value = NativeLibGmw2scom.UserProfile_GetAdvanceAntiInterference(userProfileHandle);
		switch (value)
		{
		case 0:
			values[row] = "Off";
			break;
		case 1:
			values[row] = "GPS L1\\L2";
			break;
		case 2:
			values[row] = "GLONASS L1\\L2";
			break;
		case 3:
			values[row] = "GPS\\GLONASS L1";
			break;
		case 4:
			values[row] = "GPS\\GLONASS L2";
			break;
		case 5:
			values[row] = "Auto";
			break;
		}
		// row advances after the switch rather than inside it. An unlisted code leaves slot 0
		// unassigned but keeps every later value aligned with its label.
		row++;
		
		values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceCodeMultiPath(userProfileHandle) ? "Attivo" : "Disattivo");
		values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceCarrierMultiPath(userProfileHandle) ? "Attivo" : "Disattivo");
		
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvancePllBand(userProfileHandle),0,1);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvancePllOrder(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceGuidedLoopBand(userProfileHandle),0,1);
		
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceCodeGuidedLoopBand(userProfileHandle),0,1);
		
		values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceAdaptiveGuideLoop(userProfileHandle) ? "Attivo" : "Disattivo");
		values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceTrackingL1L2(userProfileHandle) ? "Attivo" : "Disattivo");
		
		// Both branches fill slots 9..12. When co-op tracking is off, the three values that depend
		// on it show "-".
		if (NativeLibGmw2scom.UserProfile_GetAdvanceCoOpTrackLoop(userProfileHandle))
		{
			values[row++] = "Attivo";
			values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceStaticMode(userProfileHandle) ? "Attivo" : "Disattivo");
			values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvancePllIndividual(userProfileHandle),0,1);
			values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvancePllCommon(userProfileHandle),0,1);
		}
		else
		{
			values[row++] = "Disattivo";
			values[row++] = "-";
			values[row++] = "-";
			values[row++] = "-";
		}
		
		values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceCLoop(userProfileHandle) ? "Attivo" : "Disattivo");

		// Source 1 is external and shows frequency value, status and amplitude in slots 14..17.
		// Any other source shows Internal and three dashes.
		if (NativeLibGmw2scom.UserProfile_GetAdvanceSource(userProfileHandle) == 1){
			values[row++] = "External";
			values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceFreqValue(userProfileHandle),0,0);
			values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceFreqStatus(userProfileHandle),0,0);
			values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceFreqAmp(userProfileHandle),0,0);
		}else{
			values[row++] = "Internal";
			values[row++] = "-";
			values[row++] = "-";
			values[row++] = "-";
		}
		
		// Oscillator mode goes in slot 18. Codes other than 0..2 leave it unassigned, and the
		// row++ that follows still keeps alignment.
		value = NativeLibGmw2scom.UserProfile_GetAdvanceOscillator(userProfileHandle);
		switch (value)
		{
			case 0:
				values[row] = "Off";
				break;
			case 1:	
				values[row] = "Freq.Locked";
				break;
			case 2:	
				values[row] = "Freq. and Time Locked";
				break;
		}
		row++;
		
		// Slots 19..27 hold nine numeric settings in a fixed order that must match opzList 53..61.
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceRawUpdateRate(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceCurUpdateRate(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvancePosUpdateRate(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvancePosCurUpdateRate(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceCodeSmooth(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceDopplerSmooth(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceNomIono(userProfileHandle),0,0);
		values[row++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetAdvanceMinIono(userProfileHandle),0,0);
		// Only Cind value 1 counts as active.
		values[row++] = (NativeLibGmw2scom.UserProfile_GetAdvanceCind(userProfileHandle) == 1 ? "Attivo" : "Disattivo");
		
		// i runs 34..61 while row1 runs 0..27, giving one label for each of the 28 slots written
		// above.
		for (int i=34, row1=0; i<62; i++, row1++)
			labels[row1] = opzList[i];
		
		return row;
	}
	
	/**
	 * Fills slots 7, 8, 12, 13 and 14 of the rover input section: input port, message type,
	 * device, external radio model and baud rate. It sets no labels. Callers copy labels 7..21 and
	 * handle slots 9..11 and 15..21 themselves.
	 */
	public void fillRoverInputSlots()
	{
		// recPort is kept because the baud-rate choice at the end of the method switches on it
		// again.
		eReceiverPort recPort = eReceiverPort.ValtoEnum(NativeLibGmw2scom.UserProfile_GetRoverRTKNumInPort(userProfileHandle));
		
		switch (recPort)
		{
			// The null port and eDvMvpA both show empty text.
			case eSerialNull:
			case eDvMvpA:
				values[7] = "";
				break;
			case eSerialPortA:
				values[7] = "a";
				break;
			case eSerialPortB:
				values[7] = "b";
				break;
			case eSerialPortC:
				values[7] = "c";
				break;
			case eSerialPortD:
				values[7] = "d";
				break;
			case eBtServerA:
			case eBtClientA:
				values[7] = "Bluetooth";
				break;
			case eModemA:
				values[7] = "Modem A";
				break;
			case eConentionTp:
			case eDevNtripA:
				values[7] = "NTrip";
		        break; 
			case eUsbPortA:
				values[7] = "Pota USB";
    			break;
		}
		
		// Message codes 1000..1005 are generic RTK and DGPS formats, 2001..2203 are network
		// formats (VRS, FKP, MAC, TCP), 3001 is user-defined and 4001 is command. Any unlisted
		// code assigns nothing to slot 8.
		switch (NativeLibGmw2scom.UserProfile_GetRoverRTKInPortMsgType(userProfileHandle))
		{
		    // Rover generici
			case 1000: 
				values[8] = "RTK-CMR";
				break;
			case 1001:
				values[8] = "RTK-RTCM 2.3";
				break;
			case 1002:
				values[8] = "DGPS-RTCM (Differenza di codice)";
				break;
			case 1003:
				values[8] = "DGPS-RTCM (Code diff. partial)";
				break;
			
			// Rover vrs
			case 2001:
				values[8] = "VRS-RTCM 2.1";
				break;
			case 2002:
				values[8] = "VRS-RTCM 2.2";
				break;
			case 2003:
				values[8] = "VRS-RTCM 2.3";
				break;
			case 2004:
				values[8] = "VRS-RTCM 3.0";
				break;
			case 2005:
				values[8] = "VRS-CMR";
		        break; 
			case 2006:
				values[8] = "VRS-CMR+";
    			break;
			
			
			case 1005:
				values[8] = "RTK-RTCM 3.x MSM3";
				break;
				
			// Rover fkp
			case 2007:
				values[8] = "FKP-RTCM 2.1";
				break;
			case 2008:
				values[8] = "FKP-RTCM 2.2";
				break;
			case 2009:
				values[8] = "FKP-RTCM 2.3";
				break;
			case 2010:
				values[8] = "FKP-RTCM 3.0";
				break;
			case 2011:
				values[8] = "FKP-CMR";
		        break; 
			case 2012:
				values[8] = "FKP-CMR+";
    			break;
    			
			 case 1004:
	                values[8] = "RTK-RTCM 3.0";
	                break;                
            case 2101: 
	                values[8] = "MAC-RTCM 3.0";
	                break;

            case 3001: 
                values[8] = "Definito da utente";
                break;
                
            case 4001: 
                values[8] = "Command";
                break;
                
            case 2201: values[8] = "TCP-CMR      (Base singola)"; break;                
            case 2202: values[8] = "TCP-RTCM 2.3 (Base singola)"; break;
            case 2203: values[8] = "TCP-RTCM 3.0 (Base singola)"; break;
				
		}
		
		// Device type goes in slot 12. The long-link case shows a name stored in the profile
		// rather than fixed text.
		eExtDeviceType devicePort = eExtDeviceType.ValtoEnum(NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(userProfileHandle));
		
		switch (devicePort)
		{
			case eDispLongLink:
				values[12] = NativeLibGmw2scom.UserProfile_GetLongLinkName(userProfileHandle);
				break;
			case eDispRadioRicInt:
				values[12] = "Radio Interna";
				break;
			case eDispRadioRicExt:
				values[12] = "Radio Esterna";
				break;
			case eDispGsmRicInt:
				values[12] = "GSM Interno"; 
				break;
			case eDispGsmRicExt:
				values[12] = "GSM Esterno";
				break;
			case eDispGprsGsmRicI:
				values[12] = "GSM Interno NTrip";
				break;
			case eDispGprsGsmRicE:
				values[12] = "GSM Esterno NTrip";
				break;
			case eDispGprsPalm:
				values[12] = "Modem Tablet";
                break;
			case eDispEgnos:
				values[12] = "SBAS (EGNOS, WAAS, ...)";
				break;
			case eDispGprsCel:
				values[12] = "Cellulare NTrip(BT)";
				break;
			
		}
		
		// This test compares the raw integer with eDispRadioRicExt's value. Only an external radio
		// gets a model in slot 13, and every other device shows "-".
		if (NativeLibGmw2scom.UserProfile_GetRoverRTKInPortDeviceType(userProfileHandle)==eExtDeviceType.eDispRadioRicExt.m_iValue)
		{
			// The radio enum indexes this resource array at 0..10, so the array needs at least
			// eleven entries. eRadioSatel4BT instead shows a name stored in the profile.
			final String[]exRadioTypeOpz = getResources().getStringArray(R.array.showprofopz_opzRadiotype); 
			eExtRadioType extRadioType  = eExtRadioType.ValtoEnum(NativeLibGmw2scom.UserProfile_GetRoverRTKInPortExtRadioType(userProfileHandle)); 
		
			switch(extRadioType)
			{
				case eRadioSatel:				
					values[13] = exRadioTypeOpz[0];
					break;
				case eRadioPacifCrest:
					values[13] = exRadioTypeOpz[1];	
					break;
				case eRadioGeneric:	
					values[13] = exRadioTypeOpz[2];
					break;
				case eRadioDigitTopcon:
					values[13] = exRadioTypeOpz[3];
					break;
				case eRadioDigitTrimbe:
					values[13] = exRadioTypeOpz[4];
					break;
				case eRadioR2LiteFH:
					values[13] = exRadioTypeOpz[5];
					break;
				case eRadioR2LiteUHF:
					values[13] = exRadioTypeOpz[6];
					break;
				case eRadioFH915Plus:
					values[13] = exRadioTypeOpz[7];
					break;
				case eRadioDigitUHF:
					values[13] = exRadioTypeOpz[8];
					break;
				case eRadioDigitUHF2:
					values[13] = exRadioTypeOpz[9];
					break;
				case eRadioSatel3AS:
					values[13] = exRadioTypeOpz[10];
					break;
				case eRadioSatel4BT:
					values[13] = NativeLibGmw2scom.UserProfile_GetSatel4BTName(userProfileHandle);
					break;
			}
		}
        else
        {
            values[13] = "-";   
        } 
				
		// Baud rate is shown only for serial ports A..D. Every other port, including Bluetooth,
		// modem, NTrip and USB, shows an empty slot 14.
		switch (recPort)
		{
			case eSerialPortA:	
			case eSerialPortB:
			case eSerialPortC:	
			case eSerialPortD:
				values[14] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetRoverRTKInPortBaudRate(userProfileHandle), 0, 0);
				break;
			default:
				values[14] = "";
				break;
		};
	}
	
	/**
	 * Returns the index one past the last filled slot, counting the seven general slots. GPSMode 1
	 * yields four post-processing limit rows at slots 7..10, labelled from opzList 22..25, and
	 * returns 11. Any other mode yields the fifteen RTK input and acceptance rows at 7..21 and
	 * returns 22.
	 */
	public int fillRoverRows()
	{
		int pos=7;
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) == 1)
		{
			if (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) != 0)
			{
				// Ottiene i dati sulla dialog specifica per logger postproc
				values[pos++] = (NativeLibGmw2scom.UserProfile_GetPostProcUseLimitPP(userProfileHandle) ? "Attivi" : "Disattivi");
				values[pos++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetPostProcMinNSat(userProfileHandle), 0, 0);
				values[pos++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetPostProcRicMinMemory(userProfileHandle), 0, 0);
				values[pos++] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetPostProcMaxPDOP(userProfileHandle), 0, 1);
				// pos is 11 here, so row1 starts at 7 and the four labels line up with the four
				// values just written.
				for (int row=22, row1=pos-4;row<26; row++,row1++)
					labels[row1] = opzList[row];
			}
		}
        else
        {
	        // Ottiene i dati sulla dialog specifica rover, comune anche per il PostProc
            fillRoverInputSlots();
			// RTK mode 1 shows Ritardo. Any other mode shows Estrapolazione.
			values[9] = NativeLibGmw2scom.UserProfile_GetRoverRTKInPortRTKMode(userProfileHandle)==1 ?  "Ritardo" : "Estrapolazione";

			// A confidence code outside 0..2 assigns nothing to slot 10.
			switch(NativeLibGmw2scom.UserProfile_GetRoverRTKInPortConfidence(userProfileHandle))
			{
				case 0:
					values[10] = "Basso";
					break;
				case 1:
					values[10] = "Medio";
					break;
				case 2:
					values[10] = "Alto";
					break;
			}

			values[11] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetRoverRTKInPortMaxTimeRTCM(userProfileHandle), 0, 0);	
			// Slots 15..18 show, for each solution kind, whether it is accepted.
			values[15] = NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeFx(userProfileHandle) ? "Accettata" : "Rifiutata";
			values[16] = NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeFl(userProfileHandle) ? "Accettata" : "Rifiutata";
			values[17] = NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeCd(userProfileHandle) ? "Accettata" : "Rifiutata";
			values[18] = NativeLibGmw2scom.UserProfile_GetRoverRTKAccMetodTypeSd(userProfileHandle) ? "Accettata" : "Rifiutata";
			
			switch(NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMType(userProfileHandle))
			{
				case 0:
					values[19] = "Nessuno";
					break;
				case 1:
					values[19] = "Segnalazione";
					break;
				case 2:
					values[19] = "Rifiuto automatico";
					break;
			}
			
			// The horizontal and vertical thresholds in slots 20 and 21 are shown only when SQM
			// type is above 0. Type 0 shows "-" in both.
			if (NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMType(userProfileHandle)>0)
			{
				values[20] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMHValue(userProfileHandle), 0, 0);
				values[21] = NativeLibMercurio.formatDouble(NativeLibGmw2scom.UserProfile_GetRoverRTKAccSQMVValue(userProfileHandle), 0, 0);
			}
			else
			{
				values[20] = "-";
				values[21] = "-";
			}
						
			// row1 starts at pos, which is 7, so labels[7..21] equal opzList[7..21].
			for (int row=7, row1=pos; row<22; row++,row1++)
				labels[row1] = opzList[row];			
			
			pos+=15;
		}

		return pos;
	}
	
	/**
	 * Unless GPSMode is 1, this starts with the rover input section at slots 7..21, keeping only
	 * port, message type, device, radio and baud rate, with slot 11 turned into a separator. A
	 * separator row and four base-station rows follow. It returns 27 in that case, or 12 when
	 * GPSMode is 1, where the separator lands at slot 7 and the station rows at 8..11.
	 */
	public int fillBaseRows()
	{
		int pos=7;
		if (NativeLibGmw2scom.UserProfile_GetGPSMode(userProfileHandle) != 1)
		{
	 		// Ottiene i dati sulla dialog specifica rover, comune anche per il PostProc
			fillRoverInputSlots();

			// These slots are blanked for a base, and slot 11 is then turned into a
			// separator.
			values[9] = values[10] = values[11] = "";
			values[15] = values[16] = values[17] = values[18] = values[19] = values[20] = values[21] = "";

			for (int row=7, row1=pos; row<22; row++,row1++)
				labels[row1] = opzList[row];			
			
			pos+=15;
			
			// This overwrites the opzList label copied into slot 11 just above.
			labels[11] = "--------";
			values[11] = "--------";
		}
		
 		// Ottiene i dati della stazione base
		labels[pos] = "--------";
		// The separator's label and value share slot pos (22 or 7) before pos moves to the station
		// name slot.
		values[pos++] = "--------";

		values[pos++] = NativeLibGmw3dtsa.ConfigRic_GetBaseNomeSta(configRicHandle);
		
		// Latitude is built as degrees, minutes and seconds, with three decimals and Locale.US so
		// the decimal mark is a dot. For example, degrees 45, minutes 7 and seconds 12.5 give
		// 45°7'12.500".
		values[pos] = String.format(Locale.US, "%d°", NativeLibGmw3dtsa.ConfigRic_GetBaseLatiGra(configRicHandle));
		values[pos] += String.format(Locale.US, "%d\'", NativeLibGmw3dtsa.ConfigRic_GetBaseLatiPri(configRicHandle));
		values[pos++] += String.format(Locale.US, "%.3f\"", NativeLibGmw3dtsa.ConfigRic_GetBaseLatiSec(configRicHandle));
		
		// pos has already moved past the latitude slot, so pos-1 gets the hemisphere: 1 gives "
		// S", and anything else gives " N".
		values[pos-1] += (NativeLibGmw3dtsa.ConfigRic_GetBaseLatiNoS(configRicHandle)	== 1 ? " S" : " N");
		
		values[pos] = String.format(Locale.US, "%d°", NativeLibGmw3dtsa.ConfigRic_GetBaseLongGra(configRicHandle));
		values[pos] += String.format(Locale.US, "%d\'", NativeLibGmw3dtsa.ConfigRic_GetBaseLongPri(configRicHandle));
		values[pos++] += String.format(Locale.US, "%.3f\"", NativeLibGmw3dtsa.ConfigRic_GetBaseLongSec(configRicHandle));
		
		// Same pattern for longitude: 1 gives " W", and anything else gives " E".
		values[pos-1] += (NativeLibGmw3dtsa.ConfigRic_GetBaseLongEoW(configRicHandle)	== 1 ? " W" : " E");

		values[pos++] = NativeLibMercurio.formatDouble(NativeLibGmw3dtsa.ConfigRic_GetBaseElevazn(configRicHandle), 0, 1);
		
		// row1 starts at pos-4, the name slot, so opzList 26..29 label name, latitude, longitude
		// and elevation. The separator slot keeps its own label.
		for (int row=26, row1=pos-4;row<30; row++,row1++)
			labels[row1] = opzList[row];
		
		return pos;
	} 
	
	/**
	 * Writes antenna model, mount, height type and measured height into slots 0..3, with labels
	 * from opzList 30..33, and returns 4. It overwrites the first four slots, so the caller must
	 * already have added any rows held there.
	 */
	public int fillAntennaRows()
	{
		int pos=0;
		// Type 0 reads the base antenna settings. Any other value reads the rover settings.
		boolean isBase = (NativeLibGmw2scom.UserProfile_GetGPSTypeRic(userProfileHandle) == 0 ? true : false);
		
		int antennaType = isBase ? NativeLibGmw2scom.UserProfile_GetAntennaBaseModel(userProfileHandle) : 
									NativeLibGmw2scom.UserProfile_GetAntennaRoverModel(userProfileHandle);
		
		// Codes 0..10 show an external antenna and codes from 1000 an internal one. Codes 7..10
		// all show the same model. Any code not listed assigns nothing to slots 0 and 1.
		switch(antennaType)
		{
			case 0:
				values[0] = "Generica";
				values[1] = "Esterna";
				break;
			case 1:
				values[0] = "LegAnt";
				values[1] = "Esterna";
				break;
			case 2:
				values[0] = "RegAnt_DD_E";
				values[1] = "Esterna";
				break;
			case 3:
				values[0] = "CR3_GGD";
				values[1] = "Esterna";
				break;
			case 4:
				values[0] = "Topcon PGA-1";
				values[1] = "Esterna";
				break;
			case 5:
				values[0] = "Topcon PG-S1";
				values[1] = "Esterna";
				break;
			case 6:
				values[0] = "Topcon PG-S1+GP";
				values[1] = "External";
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				values[0] = "Topcon CR-G5";
				values[1] = "External";
				break;
			case 1000:
				values[0] = "Generica";
				values[1] = "Interna";
				break;
			case 1001:
				values[0] = "Hiper GD";
				values[1] = "Interna";
				break;
			case 1002:
				values[0] = "Hiper GGD";
				values[1] = "Interna";
				break;
			case 1003:
				values[0] = "Hiper +";
				values[1] = "Interna";
				break;
			case 1004:
				values[0] = "HiperPro";
				values[1] = "Interna";
				break;
			case 1005:
				values[0] = "GR-3";
				values[1] = "Interna";
				break;
			case 1008:
				values[0] = "Hiper 2";
				values[1] = "Interna";
				break;
			case 1009:
				values[0] = "GR-5";
				values[1] = "Interna";
				break;
			case 1010:
				values[0] = "GRX1";
				values[1] = "Interna";
				break;
			case 1011:
				values[0] = "Hiper SR";
				values[1] = "Interna";
				break;
			case 1013:
				values[0] = "GRX2";
				values[1] = "Interna";
				break;
			case 1014:
				values[0] = "Hiper V";
				values[1] = "Interna";
				break;
		    case 1015: 
		        values[0] = "GR-5 OLD"; 
		        values[1] = "Interna"; 
		        break;
		    case 1016: 
		        values[0] = "GCX2"; 
		        values[1] = "Interna"; 
                break;
		    case 1017: 
		        values[0] = "GSX2"; 
		        values[1] = "Interna"; 
                break;
		    case 1018: 
		        values[0] = "Hiper HR";
		        values[1] = "Interna";
                break;
		    case 1019: 
		        values[0] = "GCX3";
		        values[1] = "Internal";
                break;
		    case 1021: 
		        values[0] = "Hiper VR";
		        values[1] = "Interna";
                break;
		    case 1022: 
		        values[0] = "GRX3";
		        values[1] = "Interna";
                break;
				
		}
			
		if (isBase)
		{
			// Height type 0 shows Verticale. Any other value shows Inclinata.
			values[2] = NativeLibGmw2scom.UserProfile_GetAntennaBaseHType(userProfileHandle) == 0 ? "Verticale" : "Inclinata";
			double h_ant = NativeLibGmw2scom.UserProfile_GetAntennaBaseAntHMis(userProfileHandle);
			values[3] = NativeLibMercurio.formatDouble(h_ant, 0, 3);
		}
		else 
		{
			values[2] = NativeLibGmw2scom.UserProfile_GetAntennaRoverHType(userProfileHandle) == 0 ? "Verticale" : "Inclinata";
			double h_ant = NativeLibGmw2scom.UserProfile_GetAntennaRoverAntHMis(userProfileHandle);
			values[3] = NativeLibMercurio.formatDouble(h_ant, 0, 3);
		}
		// pos is 0, so labels[0..3] take opzList[30..33].
		for (int row=30, row1=pos; row<34; row++, row1++)
			labels[row1] = opzList[row];
		
		pos += 4;
		
		return pos;
	} 
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED and returns false, so the key is not reported as
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home item ends the screen the same way back does.
		if (item.getItemId() == android.R.id.home) {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Stores the rows copied by the fill methods and serves them to TableFixHeaders. As
	 * getItemViewType and getColumnWidth show, row -1 is the header row and column -1 is the
	 * row-number column.
	 */
	public class ProfileTableAdapter extends BaseDataSource {
			
		/**
		 * One table row: cells[0] is the label shown in column 0 and cells[1] is the value in
		 * column 1.
		 */
		private class Row{
			private String[] cells;
			
			private Row(String title, String number){
				cells = new String[]{title,number};
			}
		}
		
		private ArrayList<Row>	rows;
		/**
		 * Widths for the row-number column and the two data columns. getColumnWidth indexes this
		 * with groupPosition+1, so -1 maps to 20 and 0 and 1 map to 180, each scaled by density.
		 */
		private final int[]		columnWidths = {20,180,180};
		/**
		 * Pixels per density unit, used to scale row heights and column widths.
		 */
		public final float 		density;
		
		public ProfileTableAdapter(Context context) {
			density = context.getResources().getDisplayMetrics().density;
			rows = new ArrayList<Row>();
		}
		
		@Override
		public View getChildView(int row, int column, View convertView, ViewGroup parentView) {
			// Column -1 gives the row-number cell, row -1 gives a header title, and every other
			// position gives a value cell.
			int childId = getItemViewType(row, column);
			View childView;
			
			switch (childId) {
				case 0: childView = createTitleView(row, column, convertView, parentView); break;
				case 1: childView = createValueView(row, column, convertView, parentView); break;
				case -1: childView = createRowNumberView(row, column, convertView, parentView); break;
				// getItemViewType only ever returns -1, 0 or 1.
				default: throw new RuntimeException("wtf?");
			}
			
			return childView;
		}
		
		private View createRowNumberView(int row, int column, View convertView, ViewGroup parentView)
		{
			// Styling is applied only when a new view is created. A reused convertView keeps the
			// styling it already has.
			if (convertView == null) {
				// create a new view
				TextView textView = new TextView(parentView.getContext());
				convertView = textView;

				// set some properties of rowHeaderView header
				textView.setBackgroundColor(headerColor);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(getResources()
						.getColor(android.R.color.white));
			}
			// Rows are numbered from 1. The corner cell at row -1 gets no text.
			if (row >= 0)
				((TextView) convertView).setText(String.valueOf(row + 1));
			return convertView;
		}
		
		private View createTitleView(int row, int column, View convertView, ViewGroup parentView)
		{
           TextView textView = (TextView) convertView;

            if (convertView == null) {
                convertView = textView = new TextView(parentView.getContext());
				
				convertView.setBackgroundColor(headerColor);
				textView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Large);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setTextIsSelectable(false);
				textView.setGravity(Gravity.CENTER_VERTICAL);

				textView.setTextColor(getResources().getColor(
						android.R.color.white));
			}

			// Header text comes from tableHeaders by column, so that array needs at least two
			// entries. Column -1 gets no text.
			if (column >= 0)
				textView.setText(tableHeaders[column]);
			return convertView;
		}
		
		private View createValueView(int row, int column, View convertView, ViewGroup parentView)
		{
            TextView textView = (TextView) convertView;

            if (convertView == null) {
                convertView = textView = new TextView(parentView.getContext());
				
				textView.setTextIsSelectable(false);
				textView.setTextAppearance(parentView.getContext(), android.R.style.TextAppearance_Medium);
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textView.setBackgroundResource(R.drawable.ltm_meascell);
			}

			if (textView != null) {
				String number = getCell(row, column);
				// The two leading spaces indent the value from the cell's left edge.
				textView.setText("  " + number);
			}
			return convertView;
		}

		/**
		 * Appends in call order, and no shown code removes rows, so table order is exactly the
		 * order of the fill loops.
		 */
		public void addRow(String title, String number)
		{
			rows.add(new Row(title,number));
		}
		
		public String getCell(int row, int column)
		{
			// Out-of-range positions yield an empty string. getColumnCount is 2, the number of cells
			// in each Row.
			if (row >=0 && row<rows.size() &&
				column >=0 && column<getColumnCount())
				if (row >=0 && row<rows.size())
					return rows.get(row).cells[column];
			return "";
		}

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getRowHeight(int groupPosition) {
			// With density 2.0, the header row is 35 × 2 = 70 px and each data row is 45 × 2 = 90
			// px.
			return Math.round((groupPosition==-1?35:45)*density); // Altezza righe
		}

		@Override
		public int getColumnWidth(int groupPosition) {
			// With density 1.5, the row-number column (position -1) is 30 px and each data column
			// is 270 px.
			return Math.round(columnWidths[groupPosition+1]*density); // Dimensioni colonna
		}

		@Override
		public int getItemViewType(int groupPosition, int childPosition) {
			// childPosition is the column and groupPosition the row. Both being -1 is the corner
			// cell, which also takes the row-number view.
			if (childPosition==-1)
				return -1;
			else
				if (groupPosition==-1)
					return 0;
				else
					return 1;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}
}
