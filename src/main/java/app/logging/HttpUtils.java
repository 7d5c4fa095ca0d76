/*
 * Static helpers for HttpURLConnection requests. applyHeaders copies the request headers onto the
 * connection, and writeBody sends the body, gzip-compressed when the content-encoding header is
 * gzip. readStream drains a response stream into a string. closeQuietly logs close failures
 * instead of throwing them, so cleanup in finally blocks cannot hide the original error.
 */
package app.logging;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

class HttpUtils {

  @NonNull
  static String readStream(@Nullable InputStream input) throws IOException {
    if (input == null) {
      return "";
    }
    BufferedReader br = null;
    try {
      StringBuilder sb = new StringBuilder();
      br = new BufferedReader(new InputStreamReader(input));
      String line;
      // readLine drops line terminators, so the lines "a" and "b" come back as "ab".
      while ((line = br.readLine()) != null) {
        sb.append(line);
      }
      return sb.toString();
    } finally {
      // Both the reader and the raw stream are closed, even when reading throws.
      closeQuietly(br);
      closeQuietly(input);
    }
  }

  static void writeBody(NetworkRequest request, HttpURLConnection con) throws IOException {
    if (!TextUtils.isEmpty(request.body)) {
      DataOutputStream wr = null;
      try {
        con.setDoOutput(true);
        if ("gzip".equals(request.headers.get("content-encoding"))) {
          wr = new DataOutputStream(new GZIPOutputStream(con.getOutputStream()));
        } else {
          wr = new DataOutputStream(con.getOutputStream());
        }
        wr.write(request.body.getBytes(StandardCharsets.UTF_8));
        // Closing the wrapper closes the connection's output stream too, and for gzip writes the
        // trailer; an error there reaches the caller.
        wr.close();
      } finally {
        closeQuietly(wr);
      }
    }
  }

  static void closeQuietly(@Nullable Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      Log.e("VendorNetwork", "Unable to close the stream", e);
    }
  }

  /**
   * Call this before writeBody, because opening the output stream connects, and setRequestProperty
   * fails after connecting.
   */
  static void applyHeaders(@NonNull NetworkRequest request, HttpURLConnection con) {
    for (Map.Entry<String, String> entry : request.headers.entrySet()) {
      con.setRequestProperty(entry.getKey(), entry.getValue());
    }
  }
}
