/*
 * Reads a URL with a blocking GET and returns the whole body as UTF-8 text, trimmed of surrounding
 * whitespace. Connect and read each time out after 10 seconds. An error status makes
 * getInputStream throw, and the connection is closed in every case.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET; call it off the main thread.
 */
public class HttpHelper {

  public String get(String url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      return out.toString("UTF-8").trim();
    } finally {
      connection.disconnect();
    }
  }
}
