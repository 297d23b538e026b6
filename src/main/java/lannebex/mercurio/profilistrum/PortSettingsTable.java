/*
 * Holds a fixed in-memory table of serial port settings keyed by integer id, which the constructor
 * fills once and findEntry searches by id. Each row records a kind, a mode, a baud rate, data
 * bits, stop bits and a parity char. Rows are grouped in blocks, each opened by a header row whose
 * id is a multiple of 1000 and whose settings are -1 with a blank parity. Rows are matched only by
 * id, never by position, because ids inside a block are not in numeric order.
 */
package lannebex.mercurio.profilistrum;

import java.util.ArrayList;

public class PortSettingsTable {
    /**
     * Record for one table row. It is a non-static inner class, so each instance belongs to an
     * enclosing PortSettingsTable and rows can only be built from an instance, as the constructor
     * does. Its fields are package-private and are filled only by its constructor.
     */
    public class PortEntry {
        int id;
        int kind;
        int mode;
        /**
         * The table holds baud rates of 1200, 2400, 4800, 9600 or 19200, and -1 in rows that carry
         * no serial settings.
         */
        int baudRate;
        /**
         * In every row with concrete settings, data bits are 7 or 8 and stop bits are 1 or 2.
         * These are the same values that ConnectionFragment's data bits and stop bits spinners can
         * express.
         */
        int dataBits;
        int stopBits;
        /**
         * Holds 'N', 'E' or 'O' in rows with concrete settings, the same chars ConnectionFragment
         * maps to its parity spinner, and a space where settings are absent.
         */
        char parity;

        public PortEntry(int _id, int _kind, int _mode,
                         int _baudRate, int _dataBits, int _stopBits, char _parity) {
            this.id = _id;
            this.kind = _kind;
            this.mode =_mode;
            this.baudRate = _baudRate;
            this.dataBits = _dataBits;
            this.stopBits = _stopBits;
            this.parity = _parity;
        }
    }

    /**
     * Kept in insertion order, and findEntry scans it from the front.
     */
    ArrayList<PortEntry> entries = new ArrayList<>();

    /**
     * The ids in a block share the prefix of its header; e.g. 101008 and 101115 follow header
     * 101000, and 3001 to 3011 follow 3000. The order inside a block is not numeric, as 4005,
     * 4007, 4006, 4008 shows.
     */
    public PortSettingsTable() {
        // Header row: kind 0, mode 0, and -1 with a blank parity in place of settings.
        entries.add(new PortEntry(101000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(101008, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(101115, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(101001, 1, 0, 1200, 7, 1, 'E'));
        entries.add(new PortEntry(101010, 1, 0, 1200, 7, 1, 'E'));
        entries.add(new PortEntry(101002, 1, 0, 1200, 7, 1, 'E'));

        // These rows of the 101000 block use mode 1, while the rows above use mode 0.
        entries.add(new PortEntry(101003, 1, 1, 1200, 7, 1, 'E'));
        entries.add(new PortEntry(101004, 1, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(101005, 1, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(101006, 1, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(101007, 1, 1, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(111000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(111131, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(111118, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(111122, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(111113, 2, 2, 9600, 8, 2, 'N'));
        entries.add(new PortEntry(111128, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(111106, 2, 2, 9600, 7, 1, 'E'));
        entries.add(new PortEntry(111101, 2, 2, 9600, 8, 2, 'N'));
        entries.add(new PortEntry(111109, 2, 2, 9600, 8, 2, 'N'));
        entries.add(new PortEntry(111124, 2, 2, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(111125, 2, 2, 9600, 8, 2, 'N'));
        entries.add(new PortEntry(111126, 2, 2, 9600, 8, 2, 'N'));

        entries.add(new PortEntry(131000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(131133, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131132, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131120, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131119, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131123, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131129, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131102, 2, 2, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(131105, 2, 2, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131112, 2, 2, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131050, 2, 2, 9600, 8, 2, 'N'));
        entries.add(new PortEntry(131103, 2, 2, 9600, 8, 2, 'N'));
        entries.add(new PortEntry(131107, 2, 2, 2400, 7, 1, 'E'));
        entries.add(new PortEntry(131108, 2, 2, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(131111, 2, 2, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(106000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(106004, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(106109, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(106001, 1, 1, 1200, 8, 1, 'N'));
        entries.add(new PortEntry(106002, 1, 0, 1200, 8, 1, 'N'));
        entries.add(new PortEntry(106003, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(106107, 1, 0, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(116000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(116122, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(116112, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(116116, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(116102, 2, 2, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(116119, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(116104, 2, 2, 9600, 8, 2, 'N'));

        entries.add(new PortEntry(136000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(136124, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(136114, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(136123, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(136113, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(136117, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(136120, 2, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(136105, 2, 2, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(2000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(2001, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(2002, 1, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(2003, 1, 0, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(3000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(3001, 1, 0, 2400, 7, 1, 'E'));
        entries.add(new PortEntry(3002, 1, 0, 2400, 7, 2, 'E'));
        entries.add(new PortEntry(3003, 1, 0, 2400, 7, 2, 'E'));
        entries.add(new PortEntry(3004, 1, 0, 2400, 7, 2, 'N'));
        entries.add(new PortEntry(3005, 1, 0, 2400, 7, 2, 'E'));
        entries.add(new PortEntry(3006, 1, 0, 19200, 7, 1, 'E'));
        entries.add(new PortEntry(3007, 1, 0, 19200, 8, 1, 'N'));
        entries.add(new PortEntry(3008, 1, 0, 9600, 7, 1, 'E'));
        entries.add(new PortEntry(3009, 1, 0, 19200, 8, 1, 'N'));

        // 3010 is the only row of its block with kind 2; 3011 keeps kind 1 but also has mode 2.
        entries.add(new PortEntry(3010, 2, 2, 19200, 8, 1, 'N'));
        entries.add(new PortEntry(3011, 1, 2, 19200, 8, 1, 'N'));

        entries.add(new PortEntry(4000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(4001, 1, 0, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(4002, 1, 0, 1200, 8, 1, 'N'));
        entries.add(new PortEntry(4003, 1, 0, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(4004, 1, 0, 1200, 8, 1, 'N'));
        entries.add(new PortEntry(4005, 1, 1, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(4007, 1, 1, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(4006, 1, 0, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(4008, 1, 1, 4800, 8, 1, 'N'));

        entries.add(new PortEntry(5000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(5001, 1, 0, 1200, 8, 1, 'N'));
        entries.add(new PortEntry(5002, 1, 0, 1200, 8, 1, 'N'));

        entries.add(new PortEntry(7000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(7001, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(7002, 1, 0, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(8000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(8001, 1, 0, 1200, 7, 2, 'O'));
        entries.add(new PortEntry(8003, 1, 0, 1200, 7, 2, 'O'));
        entries.add(new PortEntry(8002, 1, 0, 1200, 7, 2, 'O'));
        entries.add(new PortEntry(8004, 1, 0, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(8005, 1, 0, 9600, 8, 1, 'N'));

        // This header has kind 3, not the 0 of the other headers, and every row in its block has
        // kind 4 and mode 1.
        entries.add(new PortEntry(9000, 3, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(9001, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9002, 4, 1, 4800, 8, 1, 'N'));
        entries.add(new PortEntry(9003, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9009, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9004, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9005, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9006, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9007, 4, 1, 9600, 8, 1, 'N'));
        entries.add(new PortEntry(9008, 4, 1, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(10000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(10001, 1, 0, 9600, 8, 1, 'N'));

        entries.add(new PortEntry(12000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(12001, 1, 0, 1200, 7, 2, 'E'));

        entries.add(new PortEntry(13000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(13001, 1, 0, 19200, 7, 1, 'E'));

        entries.add(new PortEntry(14000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(14001, 1, 0, 4800, 8, 1, 'N'));

        entries.add(new PortEntry(16000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(16001, 1, 0, 1200, 8, 1, 'N'));

        entries.add(new PortEntry(17000, 0, 0, -1, -1, -1, ' '));
        entries.add(new PortEntry(17001, 1, 0, 9600, 7, 1, 'E'));

        entries.add(new PortEntry(11000, 0, 0, -1, -1, -1, ' '));
        // This row has kind 1 but carries -1 settings and a blank parity like a header, so kind
        // alone does not show whether settings are present.
        entries.add(new PortEntry(11001, 1, 0, -1, -1, -1, ' '));
    }

    /**
     * Linear search that returns the first row with the given id, or null when none matches. For
     * example, findEntry(3004) returns the row with 2400 baud, 7 data bits, 2 stop bits and 'N',
     * and findEntry(3012) returns null, so callers must handle null.
     */
    PortEntry findEntry(int id) {
        for (int i = 0, size = entries.size(); i < size; i++) {
            if (entries.get(i).id == id) return entries.get(i);
        }
        return null;
    }
}
