/*
 * Builds a fixed lookup table of receiver configurations and finds one entry by its integer model
 * code. The constructor fills a list with one JGpsDefs record per model, each pairing a type, an
 * antenna model code, a connection type, a receiver port, an external device type, an external
 * radio type and a baud rate. GetStGpsDefs then scans that list for a model code and returns the
 * matching record or null. The table belongs to each instance and is only read after construction,
 * so an object must be created before any lookup.
 */
package lannebex.mercurio.profilistrum;

import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtDeviceType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eExtRadioType;
import lannebex.mercurio.wrapper.NativeLibGmw2scom.eReceiverPort;

import java.util.ArrayList;

/**
 * Entries are kept in insertion order, which is not sorted by model: the list starts 0, 1, 30, 2,
 * 3 and ends 1005, 2001, 11, so code must search by model rather than index by position.
 */
public class JSelStrumGps {
    
	/**
	 * Holds 25 records after construction, each with a distinct model code; nothing in this class
	 * adds or removes entries later, so lookups see the same table for the object's whole life.
	 */
	ArrayList<JGpsDefs> m_aaGpsDefs;
        
	// Public Functions
	public JSelStrumGps() { 
		
		// Created before the adds below, and each add appends, so list position follows the order
		// of the blocks that follow. Across the table, every entry on port eBtClientA uses device
		// eDispLongLink, only model 4 has type 0, only model 27 has connection type 1, and every
		// baud rate is 115200 or 38400.
		m_aaGpsDefs = new ArrayList<JGpsDefs>();

////////////////////////////////////////////////////////////////////////////////////////////////////
				
		m_aaGpsDefs.add(
				new JGpsDefs(0,											// model
							 1,											// type
							 4,											// antModel
							 0,											// typeConnExtRic

							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispGsmRicExt,								//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 115200											//extRadioBaudrate
				)
				);
///////////////////////////////////////////////////////////////////////////////////////////////////   
		m_aaGpsDefs.add(
				new JGpsDefs(1,											// model
							 1,											// type
							 4,											// antModel
							 0,											// typeConnExtRic

							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispGsmRicExt,								//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 115200											//extRadioBaudrate
				)
				);

///////////////////////////////////////////////////////////////////////////////////////////////////   
		m_aaGpsDefs.add(
				new JGpsDefs(30,											// model
							 1,											// type
							 5,											// antModel
							 0,											// typeConnExtRic

							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispGsmRicExt,								//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 115200											//extRadioBaudrate
				)
				);
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(2,											// model
							 1,											// type
							 1003,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(3,											// model
							 1,											// type
							 1004,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioSatel,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(4,											// model
							 0,											// type
							 1002,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispGsmRicExt,								//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 115200											//extRadioBaudrate

				)
				);

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(9,											// model
							 1,											// type
							 1005,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 115200											//extRadioBaudrate

				)
				);
	
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(10,											// model
							 1,											// type
							 1005,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioSatel,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(22,											// model
							 1,											// type
							 1008,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioDigitTopcon,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(23,											// model
							 1,											// type
							 1008,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioSatel,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(28,											// model
							 1,											// type
							 1014,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioDigitTopcon,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 		
		m_aaGpsDefs.add(
				new JGpsDefs(24,											// model
							 1,											// type
							 1009,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioDigitTopcon,	//extRadioType
							 115200											//extRadioBaudrate

				)
				);


/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(25,											// model
							 1,											// type
							 1009,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioSatel,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(29,											// model
							 1,											// type
							 1009,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,				// portExtRic
							 eExtDeviceType.eDispRadioRicInt,								//extDeviceType
							 eExtRadioType.eRadioDigitTopcon,	//extRadioType
							 38400											//extRadioBaudrate

				)
				);

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(26,											// model
							 1,											// type
							 1011,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eBtClientA,					// portExtRic
							 eExtDeviceType.eDispLongLink,									//extDeviceType
							 eExtRadioType.eRadioPacifCrest,	//extRadioType
							 115200											//extRadioBaudrate
				)
				);

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(27,											// model
							 1,											// type
							 1012,										// antModel
							 1,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,					// portExtRic
							 eExtDeviceType.eDispRadioRicInt,									// extDeviceType
							 eExtRadioType.eRadioDigitTopcon,								// extRadioType
							 38400											// extRadioBaudrate
				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 	
		m_aaGpsDefs.add(
				new JGpsDefs(31,											// model
							 1,											// type
							 1018,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eBtClientA,						// portExtRic
							 eExtDeviceType.eDispLongLink,									// extDeviceType
							 eExtRadioType.eRadioPacifCrest,	// extRadioType
							 115200											// extRadioBaudrate
				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 	
		m_aaGpsDefs.add(
				new JGpsDefs( 1001,										// model
							 1,											// type
							 1010,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,					// portExtRic
							 eExtDeviceType.eDispRadioRicInt,									// extDeviceType
							 eExtRadioType.eRadioDigitTopcon,	// extRadioType
							 38400											// extRadioBaudrate
				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs( 1002,										// model
							 1,											// type
							 1010,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,					// portExtRic
							 eExtDeviceType.eDispRadioRicInt,									// extDeviceType
							 eExtRadioType.eRadioSatel,	// extRadioType
							 38400											// extRadioBaudrate
				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 		
		m_aaGpsDefs.add(
				new JGpsDefs( 1003,										// model
							 1,											// type
							 1013,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,					// portExtRic
							 eExtDeviceType.eDispRadioRicInt,									// extDeviceType
							 eExtRadioType.eRadioDigitTopcon,	// extRadioType
							 38400											// extRadioBaudrate
				)
				);
		

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(1004,										// model
							 1,											// type
							 1016,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eBtClientA,					// portExtRic
							 eExtDeviceType.eDispLongLink,									// extDeviceType
							 eExtRadioType.eRadioPacifCrest,	// extRadioType
							 38400											// extRadioBaudrate
				)
				);
		

/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(1006,										// model
							 1,											// type
							 1019,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eBtClientA,					// portExtRic
							 eExtDeviceType.eDispLongLink,									// extDeviceType
							 eExtRadioType.eRadioPacifCrest,	// extRadioType
							 38400											// extRadioBaudrate
				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(1005,										// model
							 1,											// type
							 1017,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eBtClientA,					// portExtRic
							 eExtDeviceType.eDispLongLink,									// extDeviceType
							 eExtRadioType.eRadioPacifCrest,	// extRadioType
							 115200											// extRadioBaudrate
				)
				);
		
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(2001,										// model
							 1,											// type
							 1000,										// antModel
							 0,											// typeConnExtRic
							 eReceiverPort.eSerialPortC,					// portExtRic
							 eExtDeviceType.eDispGprsPalm,									// extDeviceType
							 eExtRadioType.eRadioPacifCrest,	// extRadioType
							 38400											// extRadioBaudrate
				)
				);

	
		
/////////////////////////////////////////////////////////////////////////////////////////////////// 
		m_aaGpsDefs.add(
				new JGpsDefs(11,								// model
							 1,									// type
							 1000,								// antModel
							 0,									// typeConnExtRic
							 eReceiverPort.eSerialPortC,			// portExtRic
							 eExtDeviceType.eDispGsmRicExt,							// extDeviceType
							 eExtRadioType.eRadioPacifCrest,	// extRadioType
							 115200							// extRadioBaudrate
				)
				);

	   
	}
	
	/**
	 * Linear search by model code that returns the first record whose m_iModel equals a_nModel, or
	 * null when none matches; since codes are unique in the table, the first match is the only
	 * one. Example: GetStGpsDefs(9) checks indices 0 through 6 and returns the record at index 6,
	 * with antenna model 1005, port eSerialPortC and baud rate 115200; GetStGpsDefs(5) visits all
	 * 25 entries and returns null.
	 */
	JGpsDefs GetStGpsDefs( int a_nModel ) {
		
        // Size is read once before the loop; this relies on nothing adding to or removing from the
        // list while the search runs.
        int nuGpsDefs =  m_aaGpsDefs.size();
		
        for( int i=0; i < nuGpsDefs; i++ ) {       
            
			// Plain int equality on the model code with no range check, so negative or unknown
			// codes fall through to the null return.
			if ( m_aaGpsDefs.get(i).m_iModel == a_nModel) {				
                // Returns the list's own record, not a copy, so any field change a caller makes is
                // seen by later lookups on this same instance.
                return m_aaGpsDefs.get(i);
			}		
		}
        
		// Reached for any code absent from the table; callers must check for null before reading
		// fields such as m_iBaudRate.
		return null;	
	} 
	
	
	// Definition of the protocol used for the communication
	// to the GPS kit
	public class JGpsDefs {
		
		/**
		 * Model code used as the lookup key by GetStGpsDefs; values in the table run from 0 to
		 * 2001 and are not contiguous.
		 */
		int m_iModel;
		/**
		 * Integer type code, 1 for every model in the table except model 4, which has 0.
		 */
		int m_iType;
		/**
		 * Antenna model code; several receivers share one, for example 1005 is used by models 9
		 * and 10, and 1009 by models 24, 25 and 29.
		 */
		int m_iAntModel;
		/**
		 * Connection type code, 0 everywhere in the table except model 27, which has 1.
		 */
		int m_nTypeConnExtRic;
		
		/**
		 * In the table this is either eSerialPortC or eBtClientA.
		 */
		eReceiverPort m_ePortExtRic;	// port connected to ext radio
		/**
		 * Entries on eBtClientA all pair with eDispLongLink, while the eSerialPortC entries use
		 * eDispGsmRicExt, eDispRadioRicInt or eDispGprsPalm.
		 */
		eExtDeviceType  m_eDeviceType;	// type of the ext radio/GSM device
		/**
		 * One of eRadioPacifCrest, eRadioSatel or eRadioDigitTopcon in the table, and stored for
		 * every entry, including those whose device type is eDispGsmRicExt or eDispLongLink.
		 */
		eExtRadioType   m_eExtRadioType;
		/**
		 * Only 115200 and 38400 occur, and the value is set per entry rather than derived from the
		 * radio type: every eRadioSatel entry uses 38400, while eRadioPacifCrest entries use
		 * either rate.
		 */
		int         m_iBaudRate;
		
		/**
		 * Because JGpsDefs is an inner, non-static class, each record keeps a reference to the
		 * JSelStrumGps that built it, and a new one can only be made from an instance context such
		 * as the constructor above. All eight values are stored without validation, so argument
		 * order must match the column order used in the table.
		 */
		public JGpsDefs( int a_iModel, 
						 int a_iType,
						 int a_iAntModel, 
						 int a_nTypeConnExtRic,
						 eReceiverPort a_ePortExtRic, 
						 eExtDeviceType a_eDeviceType,
						 eExtRadioType a_eExtRadioType, 
						 int a_iBaudRate ) {
					
			// Fields are assigned one-to-one from the arguments; enum references are kept as
			// given, so a null argument stays null in the record.
			m_iModel = a_iModel;
			m_iType = a_iType;
			m_iAntModel = a_iAntModel;
			m_nTypeConnExtRic = a_nTypeConnExtRic;			
			m_ePortExtRic = a_ePortExtRic;
			m_eDeviceType = a_eDeviceType;			
			m_eExtRadioType = a_eExtRadioType;
			m_iBaudRate = a_iBaudRate;
		}		
	}
	
}
