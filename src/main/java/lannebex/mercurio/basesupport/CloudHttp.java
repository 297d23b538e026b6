/*
 * Runs one blocking HTTP request on a helper thread and limits how long the caller waits for it.
 * sendRequest starts a RequestThread, joins it with a timeout and returns its ByteReply. If the
 * thread has not finished in time, it returns an empty reply with null data and length 0. Response
 * bytes are stored as longs from 0 to 255, and bytesToString turns each one into a char. ParamList
 * holds the name/value pairs that become either the query string or the form-encoded POST body.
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

public class CloudHttp {
/*
 * variables
 */

  private ByteReply reply = null;

/*
 * methods
 */

  public ByteReply sendRequest(boolean post, String url, ParamList params) {
    return sendRequest(post, url, params, 10000);
  }

  public ByteReply sendRequest(boolean post, String url, ParamList params, int timeout) {
    reply = new ByteReply(null,0);

    RequestThread t = new RequestThread(post, url, params);
    t.start();
    try {
      // After the timeout the helper thread keeps running, but any result it produces later is
      // ignored.
      t.join((long)timeout);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }

    // result is volatile, so a value written by the finished thread is visible here.
    ByteReply r = t.result;
    if (r != null) {
      reply = r;
    }

    return reply;
  }

  public ByteReply sendRequest(boolean post, String url, String paramName, String paramValue, int timeout) {
    ParamList p = new ParamList(paramName, paramValue);
    return sendRequest(post, url, p, timeout);
  }

  /**
   * Same byte-to-char mapping CloudConnection uses: for example, the value 152 becomes char 152.
   */
  public String bytesToString(ByteReply r) {
    int n = r.length;
    char cArray[] = new char[r.length];

    for (int i = 0; i < r.length; i++) {
      cArray[i] = (char)r.data[i];
    }

    return String.copyValueOf(cArray);
  }

  public ParamList createParamList() {
    return new ParamList();
  }

  public class ByteReply {
    /**
     * Each element holds one unsigned byte of the body, and length equals the array size. A reply
     * with length 0 may have null data.
     */
    public long[] data;
    public int length;

    public ByteReply(long[] _data, int _length) {
      data = _data;
      length = _length;
    }
  }

  public class RequestThread extends Thread {
    private boolean postForm;
    private String url;
    private ParamList params;
    private volatile ByteReply result = null;

    RequestThread(boolean post, String url, ParamList params) {
      this.postForm = post;
      this.url = url;
      this.params = params;
    }

    public void run() {
      // For GET the pairs are added straight onto url, so the caller must supply a url that
      // already ends with "?" or "&".
      if (!postForm) {
        int cnt = params.items.size();
        for (int i = 0; i < cnt; i++) {
          if (i > 0) {
            url += "&";
          }
          NameValue p = params.items.get(i);
          url += p.name;
          url += "=";
          try {
            url += URLEncoder.encode(p.value, "UTF-8");
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
      }

      HttpURLConnection urlConnection = null;
      int n = 0;
      long[] res = null;
      try {
        URL url = new URL(this.url);
        urlConnection = (HttpURLConnection)url.openConnection();
        // The method is GET unless the POST branch below switches it.
        urlConnection.setRequestMethod("GET");

        boolean proceed = true;
        if (postForm) {
          int paramCount = params.items.size();

          // A POST with no parameters sends nothing and yields an empty reply.
          if (paramCount < 1) {
            proceed = false;
          }
          else {
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            String urlParameters = "";
            for (int c = 0; c < paramCount; c++) {
              if (c > 0) {
                urlParameters += "&";
              }
              NameValue p = params.items.get(c);
              urlParameters += p.name;
              urlParameters += "=";
              urlParameters += URLEncoder.encode(p.value, "UTF-8");
            }

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();
          }
        }

        if (proceed) {
          // This 15 s read timeout applies inside the thread, separately from the join timeout set
          // by the caller.
          urlConnection.setReadTimeout(15000);
          urlConnection.connect();

          BufferedInputStream in;
          // Status codes of 400 and above are read from the error stream, so an error body is
          // still returned as data.
          if (urlConnection.getResponseCode() >= 400) {
            in = new BufferedInputStream(urlConnection.getErrorStream());
          }
          else {
            in = new BufferedInputStream(urlConnection.getInputStream());
          }

          byte[] buf = new byte[512];

          while (true) {
            int nb = in.read(buf);
            if (nb != -1) {
              long[] resOld = null;
              if (n > 0) {
                resOld = res;
              }

              // The array is reallocated for every chunk of up to 512 bytes, keeping earlier
              // bytes. For example, a 1000-byte body grows to 512 and then to 1000.
              res = new long[n+nb];
              for (int i = 0; i < n; i++) {
                res[i] = resOld[i];
              }

              for (int i = 0; i < nb; i++) {
                // The mask turns a signed byte such as -104 into 152.
                res[n+i] = 0xff & buf[i];
              }

              n += nb;
            }
            else {
              break;
            }
          }
        }
      }
      catch (MalformedURLException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
      finally {
        if (urlConnection != null) {
          urlConnection.disconnect();
        }
      }

      // After an exception, the reply holds whatever bytes were read before it, possibly none.
      result = new ByteReply(res, n);

      super.run();
    }
  }

  public class NameValue {
    public String name;
    public String value;

    public NameValue(String _name, String _value) {
      name = _name;
      value = _value;
    }
  }

  public class ParamList {
    public ArrayList<NameValue> items = new ArrayList<NameValue>();

    public ParamList() {
    }

    public ParamList(String paramName, String paramValue) {
      add(paramName, paramValue);
    }

    public void add(String paramName, String paramValue) {
      NameValue item = new NameValue(paramName, paramValue);
      items.add(item);
    }
  }

}
