/*
 * A blocking TCP client that connects with a 10-second timeout. It then reads into a 16384-byte
 * buffer on the calling thread and passes each chunk to a ConnectionListener, until the peer
 * closes the stream or disconnect clears the connected flag. send writes text through an
 * auto-flushing PrintWriter. disconnect closes the writer and socket and drops the listener, which
 * also stops the loop from reading.
 */
package lannebex.mercurio.basesupport;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpClient {
	public String host;
	public int port;
	
	private ConnectionListener listener = null;
	private BufferedInputStream reader;
	private PrintWriter writer;
	private Socket socket = null;
	private boolean connected = false;
	
	public TcpClient(ConnectionListener listener) {
		this.listener = listener;
	}	
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setPort(int port) {
		this.port = port;
	}

	public void send(String message) {
		// checkError flushes and reports any earlier write failure, after which messages are
		// silently dropped.
		if (writer != null && !writer.checkError()) {
			writer.print(message);
            writer.flush();	
        }
	}

	public synchronized void disconnect() {
	    connected = false;
		if (writer != null) {
			writer.flush();
			writer.close();
		}
		if (this.socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.socket = null;
		}
		listener = null;
		reader = null;
		writer = null;
	}
	
	public void connect() {
		// A read IOException is logged and the loop goes on; only end of stream or clearing connected ends it.
		connected = true;
		try {
			InetAddress serverAdd = InetAddress.getByName(host);
			// Closing a socket left from an earlier connect lets the same client connect again.
			if( socket != null ) {
				socket.close();
			}
			socket =  new Socket(); 
			socket.connect(new InetSocketAddress(serverAdd,port), 10000);
			final int len = 16384;
			byte[] buffer = new byte[len];
		    try {
		        writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
				reader = new BufferedInputStream(socket.getInputStream());
		        if (listener != null) {
		        	listener.onConnected();
				}
		        while (connected) {
		        	try {
		        		if (listener != null) {
		        			int bytes = reader.read(buffer);
		        			// A read of -1 means the peer closed the stream, which ends the loop;
		        			// a read of 0 bytes is ignored.
		        			if (bytes > 0) {
		        				// The same buffer is refilled on each read, so listeners must copy
		        				// any bytes they keep.
		        				listener.onData(buffer, bytes);
		        			} else if (bytes < 0) {
		        				connected = false;
		        			}
		        		}
					} catch (IOException e) {
						Log.d("Mercurio", e.getMessage());
					}
				}
		        if (!connected) {
					Log.d("Mercurio", "Uscito dalla lettura--------------------------");
				}
		    } catch (Exception ex) {
		    	// Failures after the socket connects, such as opening the streams, reach the
		    	// listener here; the outer catch covers name lookup and connect failures.
		    	if (listener != null) {
		    		listener.onError();
				}
    	        Log.e("Mercurio", "TCP S: Error", ex);
		    } finally {
		    	if (socket != null) {
		    		socket.close();
		    		this.socket = null;
				}
			}
		} catch (Exception ex) {
			if (listener != null) {
	    		listener.onError();
			}
	        Log.e("Mercurio", "TCP C: Error", ex);
		}
	}

	public interface ConnectionListener {
		public void onConnected();
		public void onData(byte[] data, int length);
		public void onError();
	}

}
