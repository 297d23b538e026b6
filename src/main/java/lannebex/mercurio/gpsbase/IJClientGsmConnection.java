package lannebex.mercurio.gpsbase;

/*
 * this class INTERFACE are used by <mercury/gpsbase>
 * to communication with outside GSM world
 * 
 * callback onConnectionStart indicate the client should start the connection
 * callback onConnectionFinish indicate the client should disconnect the connection
 *
 */
public interface IJClientGsmConnection {

	public void onConnectionStart();	
	/**
	 * Implementors disconnect here whether or not bError is set.
	 */
	public void onConnectionFinish(boolean bError);
}
