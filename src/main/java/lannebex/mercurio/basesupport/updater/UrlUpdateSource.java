/*
 * Opens an HTTP connection with 10-second connect and read timeouts, reads the whole body into
 * memory, and parses it as a UTF-8 JSON object.
 */
package lannebex.mercurio.basesupport.updater;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the release description from a JSON file at a URL.
 */
public class UrlUpdateSource implements UpdateSource {
    private final String url;

    public UrlUpdateSource(String url) {
        this.url = url;
    }

    @Override
    public JSONObject getUpdateInfo() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // An HTTP error status makes getInputStream throw, which Updater logs as a failed
            // check.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            // Runs whether reading and parsing succeeded or threw.
            conn.disconnect();
        }
    }
}
