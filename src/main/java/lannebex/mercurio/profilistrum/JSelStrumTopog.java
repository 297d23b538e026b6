/*
 * Holds a fixed in-memory table that maps instrument model codes to a category, a status and
 * serial line settings (baud rate, data bits, stop bits, parity). The constructor fills the table
 * in a set order, and GetStTopogDefs scans it from the start and returns the first entry whose
 * model code matches, or null. In the table, rows come in groups: a header row with a MARCA type,
 * -1 settings and blank parity, followed by model rows whose code has the same value after integer
 * division by 1000 (101008 / 1000 = 101, as for header 101000). Nothing in the shown code changes
 * the list after construction.
 */
package lannebex.mercurio.profilistrum;

import java.util.ArrayList;

public class JSelStrumTopog {
	/**
	 * Values stored in m_iType. In the table, MARCA_ST and MARCA_EXT appear only on group header
	 * rows, whose codes end in 000. The other three values appear only on model rows.
	 */
	protected final static int	ID_TYPE_MARCA_ST = 0;
	protected final static int	ID_TYPE_ST_STAND = 1;
	protected final static int	ID_TYPE_ST_ROBOT = 2;
	protected final static int	ID_TYPE_MARCA_EXT = 3;
	protected final static int	ID_TYPE_EXT_STAND = 4;

	/**
	 * Values stored in m_iStatus. Every header row uses STANDARD. Status is set separately from
	 * type, so any type can carry any status.
	 */
	protected final static int	ID_STATUS_STANDARD = 0;
	protected final static int	ID_STATUS_ASSISTED = 1;
	protected final static int	ID_STATUS_ROBOT = 2;

// ASSOCIAZIONE TRA MODELLI STRUMENTO TOPOGRAFICO E INFORMAZIONI RELATIVE ALLA PORTA DI COMUNICAZIONE DA UTILIZZARE CON PC
	public class JTopogDefs {
		/**
		 * Key compared by GetStTopogDefs. Nothing checks it for uniqueness, so if a code appeared
		 * twice, the earlier row would hide the later one.
		 */
		int m_iModel;
		int m_iType;
		int m_iStatus;
		/**
		 * -1 here and in the next two fields means no setting is given. In the table this is true
		 * for each header row and also for model row 11001.
		 */
		int m_iBaudRate;
		int m_iBiteSize;
		int m_iBitStop;
		/**
		 * The table uses 'N', 'E' and 'O', plus a blank on rows whose numeric settings are -1.
		 */
		char m_cParity;
		
		/**
		 * Copies the arguments as given, with no range check. The class is a non-static inner
		 * class, so each instance needs an enclosing JSelStrumTopog; the constructor below
		 * supplies it through the implicit this.
		 */
		public JTopogDefs(int a_iModel, int a_iType, int a_iStatus, int a_iBaudRate, int a_iBiteSize, int a_iBitStop, char a_cParity) {
			m_iModel = a_iModel;
			m_iType = a_iType;
			m_iStatus = a_iStatus;
			m_iBaudRate = a_iBaudRate;
			m_iBiteSize = a_iBiteSize;
			m_iBitStop = a_iBitStop;
			m_cParity = a_cParity;
		}
	}
	
	/**
	 * Lookups depend on list order because the scan stops at the first match. Each JSelStrumTopog
	 * builds and owns its own copy.
	 */
	ArrayList<JTopogDefs> m_aaTopogDefs = new ArrayList<JTopogDefs>();
	
	/**
	 * Rebuilds the full table for every new instance. A new row must go after its group header
	 * only so the list stays readable; the lookup ignores grouping.
	 */
	public JSelStrumTopog() {
// la struttura di ogni item è: codice, tipo, status (standard/assisted/robot), baudRate, dataBits, stopBits, parità

		m_aaTopogDefs.add(new JTopogDefs(101000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		// Codes within a group are not sorted (101008 comes before 101001). The linear lookup does
		// not need sorting.
		m_aaTopogDefs.add(new JTopogDefs(101008, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(101115, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(101001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(101010, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(101002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(101003, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 1200, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(101004, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(101005, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(101006, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(101007, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));

		m_aaTopogDefs.add(new JTopogDefs(111000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(111131, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111118, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111122, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		// 111113 differs from its neighbours: a lookup returns 9600 baud, 8 data bits, 2 stop bits
		// and no parity, with ROBOT status.
		m_aaTopogDefs.add(new JTopogDefs(111113, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111128, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111106, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(111101, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111109, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111124, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111125, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(111126, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));

		m_aaTopogDefs.add(new JTopogDefs(131000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(131133, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131132, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131120, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131119, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131123, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131129, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		// 4800 baud is the one slower setting in this group. The other rows here use 9600, except
		// 131107 at 2400 with 7 data bits and even parity.
		m_aaTopogDefs.add(new JTopogDefs(131102, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 4800, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131105, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131112, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131050, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131103, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131107, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 2400, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(131108, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(131111, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));

		m_aaTopogDefs.add(new JTopogDefs(106000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(106004, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(106109, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(106001, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 1200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(106002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(106003, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(106107, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));

		m_aaTopogDefs.add(new JTopogDefs(116000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(116122, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(116112, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(116116, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(116102, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(116119, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(116104, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 2, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(136000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(136124, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(136114, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(136123, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(136113, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(136117, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(136120, ID_TYPE_ST_ROBOT, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(136105, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 9600, 8, 1, 'N'));

		m_aaTopogDefs.add(new JTopogDefs(2000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(2001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(2002, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(2003, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(3000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(3001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 2400, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(3002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 2400, 7, 2, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(3003, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 2400, 7, 2, 'E'));
		// 3004 pairs 7 data bits with no parity, while the other 2400-baud rows in this group use
		// even parity.
		m_aaTopogDefs.add(new JTopogDefs(3004, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 2400, 7, 2, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(3005, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 2400, 7, 2, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(3006, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 19200, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(3007, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 19200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(3008, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 7, 1, 'E'));
		m_aaTopogDefs.add(new JTopogDefs(3009, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 19200, 8, 1, 'N'));
		// The only ST_ROBOT row in group 3000. The next row, 3011, has the same line settings and
		// ROBOT status but type ST_STAND.
		m_aaTopogDefs.add(new JTopogDefs(3010, ID_TYPE_ST_ROBOT, ID_STATUS_ROBOT, 19200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(3011, ID_TYPE_ST_STAND, ID_STATUS_ROBOT, 19200, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(4000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(4001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 4800, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(4002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(4003, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 4800, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(4004, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(4005, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 4800, 8, 1, 'N'));
		// Rows 4007 and 4006 are out of numeric order, which has no effect on lookups.
		m_aaTopogDefs.add(new JTopogDefs(4007, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 4800, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(4006, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 4800, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(4008, ID_TYPE_ST_STAND, ID_STATUS_ASSISTED, 4800, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(5000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(5001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(5002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(7000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(7001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(7002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(8000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		// Odd parity ('O') with 7 data bits and 2 stop bits appears only in this group.
		m_aaTopogDefs.add(new JTopogDefs(8001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 2, 'O'));
		m_aaTopogDefs.add(new JTopogDefs(8003, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 2, 'O'));
		m_aaTopogDefs.add(new JTopogDefs(8002, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 2, 'O'));
		m_aaTopogDefs.add(new JTopogDefs(8004, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(8005, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		
		// The only header with MARCA_EXT. Its model rows all use EXT_STAND with ASSISTED status.
		m_aaTopogDefs.add(new JTopogDefs(9000, ID_TYPE_MARCA_EXT, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(9001, ID_TYPE_EXT_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(9002, ID_TYPE_EXT_STAND, ID_STATUS_ASSISTED, 4800, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(9003, ID_TYPE_EXT_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(9004, ID_TYPE_EXT_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(9005, ID_TYPE_EXT_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		m_aaTopogDefs.add(new JTopogDefs(9006, ID_TYPE_EXT_STAND, ID_STATUS_ASSISTED, 9600, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(10000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(10001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(12000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(12001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 7, 2, 'E'));
		
		m_aaTopogDefs.add(new JTopogDefs(13000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(13001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 19200, 7, 1, 'E'));

		m_aaTopogDefs.add(new JTopogDefs(14000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(14001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 4800, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(16000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(16001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 1200, 8, 1, 'N'));
		
		m_aaTopogDefs.add(new JTopogDefs(17000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(17001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, 9600, 7, 1, 'E'));

		// This group sits after 17000 rather than in numeric order. Its model row 11001 has -1
		// settings and blank parity like a header, so only its ST_STAND type tells it apart from
		// one.
		m_aaTopogDefs.add(new JTopogDefs(11000, ID_TYPE_MARCA_ST, ID_STATUS_STANDARD, -1, -1, -1, ' '));
		m_aaTopogDefs.add(new JTopogDefs(11001, ID_TYPE_ST_STAND, ID_STATUS_STANDARD, -1, -1, -1, ' '));
	}
	
	/**
	 * Linear search over the table. For example, 3006 returns 19200 baud, 7 data bits, 1 stop bit
	 * and even parity, and 101009 returns null. Header codes such as 101000 also match, returning
	 * the header row with -1 settings.
	 */
	JTopogDefs GetStTopogDefs(int a_nModel) {
	// The size is read once; this is correct only because the list is not changed during the loop.
	int nuTopogDefs = m_aaTopogDefs.size();
	
		for (int i = 0; i < nuTopogDefs; i++) {
			JTopogDefs sst = m_aaTopogDefs.get(i);
			if (sst.m_iModel == a_nModel) return sst;
		}
		// Reached for any code not in the table, so callers must handle null.
		return null;
	}
}
