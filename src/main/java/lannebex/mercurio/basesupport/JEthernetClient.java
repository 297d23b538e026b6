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

/**
 * Blocking TCP client. run() connects, reports readiness, then passes each chunk it reads to the
 * listener until stopClient() clears m_bRun. It blocks, so call it off the UI thread.
 */
public class JEthernetClient {

    private Socket m_Socket = null;

    private IEthMessageReceived m_MessageListener = null;
    private boolean m_bRun = false;
    private PrintWriter m_BufferOut;
    private BufferedInputStream m_BufferIn;

    /**
     * A single ethMessageReceived call carries at most this many bytes (16384).
     */
    private static final int BUFFER_SIZE = 1024 * 16;
    
    public interface IEthMessageReceived {
    	// Called methods by TcpClient
        public abstract void ethIsReady();
        public abstract void ethConnectionFailed();
    	// Nuovo pacchetto trasmesso ed arrivato
        public abstract void ethMessageReceived(byte[] a_sMessage, int a_nNoBytes);
    }

    public String m_sIPAddress;
    public int m_nPort;
    
    /**
     * Constructor of the class. a_Listener listens for the messages received from server
     */
    public JEthernetClient(IEthMessageReceived a_Listener) {
        m_MessageListener = a_Listener;
    }

    public void setAddress(String a_sAddress) {
    	m_sIPAddress = a_sAddress;
    }
    
    public void setPort(int a_nPort) {
    	m_nPort = a_nPort;
    }
    
    /**
     * Sends the message entered by client to the server
     * @param a_sMessage text entered by client
     */
    public void sendMessage(String a_sMessage){
    	// When there is no connection, or after a write error, the message is dropped without
    	// notice.
    	if ((m_BufferOut != null) && !m_BufferOut.checkError()) {
        	m_BufferOut.print(a_sMessage);
        	m_BufferOut.flush();
        }
    }

    /**
     * Close the connection and release the members
     */
    public synchronized void stopClient(){
    	// Clearing the flag alone does not wake a blocked read. Closing the socket below makes
    	// that read fail, and then the loop sees the flag and exits.
    	m_bRun = false; 
    	if (m_BufferOut != null) {
	    	m_BufferOut.flush();
	        m_BufferOut.close();
    	}
		if (m_Socket != null) {
			try {
				m_Socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			m_Socket = null;
    	}
        m_MessageListener = null;
        m_BufferIn = null;
        m_BufferOut = null;
    }

    public void run() {
        m_bRun = true;

        try {
        	//resolve the server address
            InetAddress l_ServerAddr = InetAddress.getByName(m_sIPAddress);

            //create a socket to make the connection with the server
            if (m_Socket != null) {
            	m_Socket.close();
            }
            m_Socket = new Socket();
            // The connection attempt gives up after 10000 ms (10 s).
            m_Socket.connect(new InetSocketAddress(l_ServerAddr, m_nPort), 10000);

            byte[] l_Buffer = new byte[BUFFER_SIZE];
            try {
                //sends the message to the server
                m_BufferOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(m_Socket.getOutputStream())), true);

                //receives the message which the server sends back
            	m_BufferIn = new BufferedInputStream(m_Socket.getInputStream());

            	// Notify that Ethernet channel is ready
            	if (m_MessageListener != null) {
            		m_MessageListener.ethIsReady();
            	}

                //in this while the client listens for the messages sent by the server
                while (m_bRun) {
                	try {
	                	if (m_MessageListener != null) {
	                        // A result of -1 (end of stream) or 0 is not forwarded.
	                        int l_nBytes = m_BufferIn.read(l_Buffer);
	                        if (l_nBytes > 0) {
	                        	// The same buffer is reused by the next read, so the listener must
	                        	// copy the bytes before it returns.
	                        	m_MessageListener.ethMessageReceived(l_Buffer, l_nBytes);
	                        } else if (l_nBytes < 0) {
	                        	throw new IOException("Connection closed by server");
	                        }
	                	}
                	}
                	catch (IOException e) {
                		// Read errors are logged; while m_bRun is set they end the connection.
                		Log.d("Mercurio", e.getMessage());
                		if (m_bRun) {
                			throw e;
                		}
                	}
                }
                if (!m_bRun) {
                	Log.d("Mercurio", "Uscito dalla lettura--------------------------");
                }

            } catch (Exception e) {
            	if (m_MessageListener != null) {
            		m_MessageListener.ethConnectionFailed();
            	}
                Log.e("Mercurio", "TCP S: Error", e);
            } finally {
                //the socket must be closed. It is not possible to reconnect to this socket
                //After this point you will have to create a new socket.
            	if (m_Socket != null) {
            		// Failures after the connect are reported first and then the socket is closed;
            		// a new socket is made on the next run().
            		m_Socket.close();
            		m_Socket = null;
            	}
            }
        }
        catch (Exception e) {
        	// Catches errors from name resolution and from connect.
        	if (m_MessageListener != null) {
        		m_MessageListener.ethConnectionFailed();
        	}
            Log.e("Mercurio", "TCP C: Error", e);
        }

    }
}
