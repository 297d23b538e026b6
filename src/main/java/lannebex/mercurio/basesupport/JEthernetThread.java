/*
 * Runs a JEthernetClient on its own thread and collects what it receives. setVars must be called
 * before start, because run creates the client from those values and then blocks inside the
 * client's read loop until the connection ends. Each received chunk is appended to m_sDataRead and
 * passed to onMsgEthernetReadMessage; getLastMessage drains the accumulated bytes. Subclasses
 * override the empty onMsg hooks, which run on this thread.
 */
package lannebex.mercurio.basesupport;

public class JEthernetThread extends Thread {

	/**
	 * Capacity of the accumulation buffer; one received chunk is at most 16 KB, so it always fits
	 * after a reset.
	 */
	public static final int ETH_BUFFER_SIZE = 1024 * 16;
	private String m_sAddress;
	private int m_nPort;

	/**
	 * Accumulated bytes and their count, written on this thread and cleared by getLastMessage.
	 */
	public byte[] m_sDataRead;
	public int m_nNoBytes = 0;
	protected JEthernetClient m_EthernetClient = null;

	
	public synchronized void setVars(String a_sAddress, int a_nPort) {
		m_sAddress = a_sAddress;
		m_nPort = a_nPort;
		m_sDataRead = new byte[ETH_BUFFER_SIZE];
	}
	
	public JEthernetClient getEthClient() {
		return m_EthernetClient;
	}

	/**
	 * True from the moment run creates the client until disconnect, whether or not the socket has
	 * actually connected.
	 */
	public boolean isConnect() {
		return m_EthernetClient != null;
	}

	/**
	 * Returns true only if a client existed; stopClient clears its run flag and closes the socket,
	 * which ends the read loop in run.
	 */
	public boolean disconnect() {
		boolean bDisc = false;
		if (m_EthernetClient != null) {
			m_EthernetClient.stopClient();
			m_EthernetClient = null;
			bDisc = true;
		}
		return bDisc;
	}
	
	public void sendMessage(String a_sMessage) {
		if (m_EthernetClient != null) {
			m_EthernetClient.sendMessage(a_sMessage);
		}
	}

	/**
	 * The caller's array must hold at least m_nNoBytes bytes, or arraycopy throws. The count is
	 * reset, so each byte is returned only once.
	 */
	public int getLastMessage(byte[] a_sMessage) {
		int nNoBytes = 0;
		if ((m_sDataRead != null) && (m_sDataRead.length > 0)) {
			nNoBytes = m_nNoBytes;
			System.arraycopy(m_sDataRead, 0, a_sMessage, 0, m_nNoBytes);
			m_nNoBytes = 0;
		}
		return nNoBytes;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName("EthernetThread");
		// The client is created here, so getEthClient returns null before the thread starts.
		m_EthernetClient = new JEthernetClient(m_EthInterface);
		m_EthernetClient.setAddress(m_sAddress);
		m_EthernetClient.setPort(m_nPort);
		m_EthernetClient.run();
	}

	JEthernetClient.IEthMessageReceived m_EthInterface = new JEthernetClient.IEthMessageReceived() {
		@Override
		public void ethMessageReceived(byte[] a_sMessage, int a_nNoBytes) {
			// On overflow, pending bytes are dropped: with 16000 pending and 500 arriving, 16500 >
			// 16384, so the new chunk is stored from index 0.
			if (m_nNoBytes + a_nNoBytes > ETH_BUFFER_SIZE) {
				m_nNoBytes = 0;
			}
			System.arraycopy(a_sMessage, 0, m_sDataRead, m_nNoBytes, a_nNoBytes);
			m_nNoBytes += a_nNoBytes;
			// The hook receives only this chunk, not the accumulated data.
			onMsgEthernetReadMessage(a_sMessage, a_nNoBytes);
		}
	
		@Override
		public void ethIsReady() {
	    	onMsgEthernetIsReady();
		}
	
	    @Override
	    public void ethConnectionFailed() {
	    	onMsgEthernetConnectionFailed();
	    }
	};    

	/**
	 * Empty hooks for subclasses to override; the three ethernet hooks are called from
	 * m_EthInterface.
	 */
	public void onMsgEthernetReadMessage(byte[] a_sMessage, int a_nNoBytes) {
	}

	public void onMsgEthernetIsReady() {
	}

	public void onMsgEthernetConnectionFailed() {
	}

	public void onMsgNTripConnectionReady() {
	}

	public void onMsgNTripConnectionFailed() {
	}

}
