/*
 * Downloads the text at a URL. fetch opens the connection, takes the charset from the Content-Type
 * header, and hands the stream to readAll. readAll decodes the stream line by line and closes it.
 * Connection failures are rethrown, while read failures only cut the text short.
 */
package net.galnoren.text;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UrlContentReader {
  private static String readAll(InputStream is, String charsetName) {
    BufferedReader rd = null;
    StringBuilder contentsCode = new StringBuilder();
    try {
      rd = new BufferedReader(new InputStreamReader(is, charsetName));
      String line = null;
      while ((line = rd.readLine()) != null) {
        // readLine drops line terminators, so \n is appended back. CRLF content therefore comes
        // out with LF only, and non-empty content ends with \n.
        contentsCode.append(line + "\n");
      }
    } catch (IOException e) {
      // The failure is printed and the text gathered so far is still returned.
      e.printStackTrace();
    } finally {
      // Closing the reader also closes the wrapped stream. The stream is closed directly only when
      // the reader was never built, for example when the charset name is unsupported.
      if (null != rd) {
        try {
          rd.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        rd = null;
      } else {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return contentsCode.toString();
  }

  /**
   * Connection errors propagate, but read errors do not. UTF-8 is used when the connection reports
   * no charset.
   */
  public static String fetch(String url) throws IOException {
    URL u = new URL(url);
    URLConnection urlConnection = u.openConnection();
    InputStream inputStream;
    try {
      inputStream = urlConnection.getInputStream();
    } catch (IOException e) {
      // Disconnects an HTTP connection that produced no stream before the error propagates.
      if (urlConnection instanceof HttpURLConnection) {
        ((HttpURLConnection) urlConnection).disconnect();
      }
      throw e;
    }
    String contentCharsetName = charsetOf(urlConnection.getContentType());
    if (null == contentCharsetName) {
      contentCharsetName = "UTF-8";
    }
    return readAll(inputStream, contentCharsetName);
  }

  private static String charsetOf(String contentType) {
    if (contentType != null) {
      for (String param : contentType.split(";")) {
        String p = param.trim();
        if (p.toLowerCase().startsWith("charset=")) {
          // The match ignores case, and 8 is the length of "charset=", so text/html;
          // charset="UTF-8" yields UTF-8.
          return p.substring(8).replace("\"", "").trim();
        }
      }
    }
    return null;
  }
}
