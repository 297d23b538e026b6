/*
 * Runs a TcpClient connection on its own thread and relays connect, data and error events to
 * overridable hook methods. Incoming bytes are also appended, under the object's lock, to a
 * 16384-byte buffer that readInto drains. configure must run before start so that host, port and
 * buffer are set when run connects.
 */
package lannebex.mercurio.basesupport;

public class EthernetConnector extends Thread {
	
	public byte[] buffer;
	public int bufferLength = 0;

	private String host;
	private int port;
	
	protected TcpClient connection = null;
	
	TcpClient.ConnectionListener listener = new TcpClient.ConnectionListener() {
		
		@Override
		public void onData(byte[] data, int length) {
			synchronized (EthernetConnector.this) {
				// If a chunk would push the total past 16384, the held bytes are dropped and the
				// chunk is stored from the start. For example, 16000 held plus 500 arriving leaves
				// just those 500.
				if (bufferLength + length > 16384) {
					bufferLength = 0;
				}
				System.arraycopy(data, 0, buffer, bufferLength, length);
				bufferLength += length;
			}
			EthernetConnector.this.onData(data, length);
		}
		
		@Override
		public void onConnected() {
			EthernetConnector.this.onConnected();
		}
		
		@Override
		public void onError() {
			EthernetConnector.this.onError();
		}
	};
	
	public void onStart() {}
	public void onStop() {}
	public void onConnected() {}
	public void onData(byte[] data, int length) {}
	public void onError() {}
	
	public synchronized void configure(String host, int port) {
		this.host = host;
		this.port = port;
		buffer = new byte[16384];
	}
	
	public boolean isConnected() {
		return (connection != null);
	}
	
	public boolean disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
			return true;
		}
		return false;
	}
	
	public void send(String message) {
		if (connection != null) {
			connection.send(message);
		}
	}
	
	public synchronized int readInto(byte[] dst) {
		int result = 0;
		if (buffer != null && buffer.length > 0) {
			result = bufferLength;
			System.arraycopy(buffer, 0, dst, 0, result);
			bufferLength = 0;
		}
		return result;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName("EthernetThread");
		connection = new TcpClient(listener);
		connection.setHost(host);
		connection.setPort(port);
		// connect blocks in its read loop, so this thread lives as long as the connection.
		connection.connect();
	}

}
