package net.galnoren.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class UrlContentReader {
  /**
   * Every line, the last included, ends with "\n" whatever terminator the source used. A read
   * error is printed and the text read so far is returned; closing the reader also closes the
   * stream.
   */
  private static String readAll(InputStream is, String charsetName) {
    BufferedReader rd = null;
    StringBuilder contentsCode = new StringBuilder();
    try {
      rd = new BufferedReader(new InputStreamReader(is, charsetName));
      String line = null;
      while ((line = rd.readLine()) != null) {
        contentsCode.append(line + "\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (null != rd) {
        try {
          rd.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        rd = null;
      }
    }

    return contentsCode.toString();
  }

  /**
   * Connection errors propagate, but read errors do not. UTF-8 is used when the connection reports
   * no encoding.
   */
  public static String fetch(String url) throws IOException {
    URL u = new URL(url);
    URLConnection urlConnection = u.openConnection();
    InputStream inputStream = urlConnection.getInputStream();
    String contentCharsetName = urlConnection.getContentEncoding();
    if (null == contentCharsetName) {
      contentCharsetName = "UTF-8";
    }
    return readAll(inputStream, contentCharsetName);
  }
}
