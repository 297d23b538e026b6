/*
 * Runs one HTTP GET or form POST on a worker thread and waits for it up to a timeout, returning
 * the body as an array holding one long per byte. The caller starts a JExecHttpReqThread, joins it
 * for the given time, then reads the worker's volatile result. If the worker is still running, an
 * empty response with null content and size zero is returned. The manager stores each returned
 * response in a field, and responseToString turns the stored bytes into a string one char per
 * byte.
 */
package lannebex.mercurio.basesupport;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class JHttpConnManager {

	/**
	 * Both timeouts are in milliseconds and only bound the join in ExecuteHttpRequest; the socket
	 * read timeout is set separately in run.
	 */
	static final public int TIMEOUT_DEFAULT = 10000;
	static final public int TIMEOUT_LONG = 60000;
	
	/**
	 * Set to an empty response at the start of each request and to the returned response at its
	 * end.
	 */
	private TResponse m_rResponse = null;

	//============================================================================================== TResponse
	public class TResponse {

		/**
		 * Each element holds one byte value in the range 0 to 255, and m_iSize counts them; this
		 * is null when nothing was read.
		 */
		public long[] m_sContent;
		public int m_iSize;

		public TResponse(long[] a_sContent, int a_iSize) {
			m_sContent = a_sContent;
			m_iSize = a_iSize;
		}
	}
	
	//============================================================================================== THttpParam
	public class THttpParam {
		public String m_sName;
		public String m_sValue;
		
		public THttpParam(String a_sName, String a_sValue) {
			m_sName = a_sName;
			m_sValue = a_sValue;
		}
	}
	
	
	public class THttpParams {
		public ArrayList<THttpParam> m_vParams = new ArrayList<THttpParam>();
		
		public THttpParams() {
		}
		
		public THttpParams(String a_sName, String a_sValue) {
			this.add(a_sName, a_sValue);
		}

		public void add(String a_sName, String a_sValue) {
			m_vParams.add(new THttpParam(a_sName, a_sValue));
		}
	}
	
	// ExecuteHTTPRequest - return byte vector
	public class JExecHttpReqThread extends Thread {

		private boolean m_bPost;
		private String m_sUrl;
		private THttpParams m_sHttpParams;
		/**
		 * Volatile so that the joining caller thread sees the response written by the worker.
		 */
		private volatile TResponse m_rResult = null;

		JExecHttpReqThread(boolean a_bPost,
						   String a_sUrl,
						   THttpParams a_sHttpParams) {
			m_bPost = a_bPost;
			m_sUrl = a_sUrl;
			m_sHttpParams = a_sHttpParams;
		}

		public void run() {

			HttpURLConnection oConnection = null;
			URL oServerAddress = null;

			int iSize = 0;
			long[] vData = null;

			String sParams = "";

			if (!m_bPost) {

				// add param info to url
				int iNumParams = m_sHttpParams.m_vParams.size();

				// GET parameters are appended unencoded, with no '?' inserted, so the URL supplies
				// it; for example "h/p?" with a=1 and b=2 becomes "h/p?a=1&b=2".
				for (int i = 0; i < iNumParams; i++) {

					if (i > 0)
						m_sUrl += "&";

					THttpParam rParam = m_sHttpParams.m_vParams.get(i);

					m_sUrl += rParam.m_sName;
					m_sUrl += "=";
					m_sUrl += rParam.m_sValue;
				}
			}

			try {

				oServerAddress = new URL(m_sUrl);
				oConnection = (HttpURLConnection)oServerAddress.openConnection();

				// GET is the default, and POST replaces it only when at least one parameter
				// exists.
				oConnection.setRequestMethod("GET");

				boolean bOk = true;

				if (m_bPost) {

					int iNumParams = m_sHttpParams.m_vParams.size();

					if (iNumParams >= 1) {

						oConnection.setRequestMethod("POST");
						// set parameters
						oConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						oConnection.setDoOutput(true);
						oConnection.setDoInput(true);

						// fill sParams data

						for (int i = 0; i < iNumParams; i++){

							if (i > 0)
								sParams += "&";

							THttpParam rParam = m_sHttpParams.m_vParams.get(i);

							sParams += rParam.m_sName;
							sParams += "=";
							// Only the value is URL-encoded as UTF-8; the name goes into the body
							// as given.
							sParams += URLEncoder.encode(rParam.m_sValue,"UTF-8");
						}

						DataOutputStream wr= new DataOutputStream(oConnection.getOutputStream());
						wr.writeBytes(sParams);
						wr.flush();
						wr.close();

					} else {

						// A POST with no parameters sends nothing, so the result stays null
						// content with size zero.
						bOk = false;
					}
				}

				if (bOk) {

					// This 15-second read timeout is fixed, so a join timeout shorter than it can
					// return before the worker gives up.
					oConnection.setReadTimeout(15000);
					oConnection.connect();

					BufferedInputStream oBufStream = null;
					int iResponse = oConnection.getResponseCode();

					// For status codes of 400 and above, the error body is read so the caller
					// still gets the server's reply.
					if (iResponse >= 400) {
						oBufStream = new BufferedInputStream(oConnection.getErrorStream());
					} else {
						oBufStream = new BufferedInputStream(oConnection.getInputStream());
					}

					int iBufSize = 512;
					byte[] arrBuf = new byte[iBufSize];

					// Each chunk allocates a new array and copies the old data in; for example,
					// reads of 512 and then 300 bytes give lengths of 512 and then 812.
					while (true) {
						int i = iSize;
						long[] vDataPrev = null;
						int iNumBytesRead = oBufStream.read(arrBuf);

						if (iNumBytesRead == -1) {
							// end data stream

							break;
						}

						// filling data

						if (i > 0)
							vDataPrev = vData;

						i += iNumBytesRead;

						vData = new long[i];

						// copy old data
						for (int k = 0; k < iSize; k++)
							vData[k] = vDataPrev[k];

						// add new data
						for (int k = 0; k < iNumBytesRead; k++)
							vData[iSize+k] = arrBuf[k] & 0xff;

						iSize = i;
					}

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (oConnection != null)
					oConnection.disconnect();
			}

			// Reached after a caught exception too, so a partly read body is still returned with
			// its size.
			m_rResult = new TResponse(vData, iSize);

			super.run();
		}

	}

	//============================================================================================== JHttpConnManager
	public JHttpConnManager() {

	}

	//==================================================================================================
	public TResponse ExecuteHttpRequest(boolean a_bPost,
										String a_sUrl,
										THttpParams a_sHttpParams) {

		return ExecuteHttpRequest(a_bPost, a_sUrl, a_sHttpParams, TIMEOUT_DEFAULT);
	}

	//==================================================================================================
	public TResponse ExecuteHttpRequest(boolean a_bPost,
										String a_sUrl,
										THttpParams a_sHttpParams,
										int a_iTimeout) {

		// Reset before each call. If the join times out, the caller gets this empty response,
		// while the worker thread keeps running and its late result is discarded.
		TResponse rEmpty = new TResponse(null, 0);
		m_rResponse = rEmpty;

		JExecHttpReqThread oConnThread = null;

		oConnThread = new JExecHttpReqThread(a_bPost, a_sUrl, a_sHttpParams);
		oConnThread.start();

		try { oConnThread.join(a_iTimeout); } catch(InterruptedException e) { e.printStackTrace(); }

		// A null result means the worker had not finished within the timeout.
		TResponse rResult = oConnThread.m_rResult;
		if (rResult == null)
			rResult = rEmpty;
		m_rResponse = rResult;

		return rResult;
	}

	//==================================================================================================
	public TResponse ExecuteHttpRequest(boolean a_bPost,
										String a_sUrl,
										String a_sName,
										String a_sValue) {

		return ExecuteHttpRequest(a_bPost, a_sUrl, a_sName, a_sValue, TIMEOUT_DEFAULT);
	}

	//==================================================================================================
	public TResponse ExecuteHttpRequest(boolean a_bPost,
										String a_sUrl,
										String a_sName,
										String a_sValue,
										int a_iTimeout) {

		// Wraps a single name and value pair in a parameter list.
		THttpParams rParams = new THttpParams(a_sName, a_sValue);

		return ExecuteHttpRequest(a_bPost, a_sUrl, rParams, a_iTimeout);
	}

	//==================================================================================================
	public String responseToString(TResponse a_rResponse) {

		if (a_rResponse.m_iSize > 0) {


		}

		int iSize = a_rResponse.m_iSize;
		// Each value becomes one char, so bytes map to code points 0 to 255 and multi-byte UTF-8
		// is not decoded; a size of zero yields an empty string.
		char[] sResponse = new char[iSize];

		for (int i = 0; i < iSize; i++)
			sResponse[i] = (char)(a_rResponse.m_sContent[i]);

		return String.copyValueOf(sResponse);
	}

	//=============================================================================================
	public THttpParams createHttpParams() {
		// THttpParams is an inner class, so code outside needs a manager instance to create one,
		// which this method provides.
		return new THttpParams();
	}

}
