/*
 * Sends HTTPS requests and downloads files over HttpsURLConnection and reports failures as
 * HttpResponse values carrying an HttpStatusException. openConnection builds the URL with encoded
 * query params and sets timeouts; send and downloadFile then add headers and body, connect and
 * read the status, blocking the calling thread. sendAsync wraps send in a TaskRunner task so the
 * callback runs on the main executor. Failures become custom codes: 701 for a failed download and
 * 702 for a failed request.
 */
package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    /**
     * Writes the body to fileName inside fileSrc, creating missing directories; an existing file
     * is replaced because FileOutputStream truncates it. A plain http URL fails the
     * HttpsURLConnection cast and, like any other exception, returns code 701.
     */
    public static HttpResponse downloadFile(
            NetworkRequest request,
            String fileSrc, //sdcard/dir
            String fileName,
            ProgressListener listener) throws IOException {
        InputStream input = null;
        HttpsURLConnection urlConnection = null;
        FileOutputStream output = null;
        try {

            urlConnection = (HttpsURLConnection) openConnection(request);
            HttpUtils.applyHeaders(request, urlConnection);
            // This shortens the connect timeout to 1 second, overriding the 60 seconds set in
            // openConnection. The read timeout stays at 60 seconds.
            urlConnection.setConnectTimeout(1000);
            HttpUtils.writeBody(request, urlConnection);
            // Connect and then get the response
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            // Only exactly 200 counts as success here, while send accepts any 2xx; on other codes
            // no file is created and the error stream text goes into the exception.
            if (code != HttpsURLConnection.HTTP_OK) {
                return new HttpResponse(code, null,
                        new HttpStatusException("Http Error",
                                HttpUtils.readStream(
                                        urlConnection.getErrorStream()), code));

            }

            File dir = new File(fileSrc);
            // The mkdirs result is not checked; if the directory still cannot be made, opening the
            // output stream throws and the call returns 701.
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, fileName);
            output = new FileOutputStream(file);
            input = urlConnection.getInputStream();
            byte[] buffer = new byte[1024 * 32];

            int bytesRead = 0;
            int totalbytes = 0;
            // getContentLength is -1 when the server sends no length, so progress calls then
            // report (bytes so far, -1).
            int length = urlConnection.getContentLength();
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                totalbytes += bytesRead;
                if (listener != null) {
                    listener.onProgress(totalbytes, length);
                }
            }
            // A final (total, total) report follows a non-empty download, also when the length
            // was unknown.
            if (listener != null && totalbytes > 0) {
                listener.onProgress(totalbytes, totalbytes);
            }
            output.flush();
            return new HttpResponse(code, null, null);
        } catch (Exception ex) {
            return new HttpResponse(701, null,
                    new HttpStatusException("Unable To Download a " +
                            "request", ex, 701));

        } finally {
            // These run on every path, including the early return for a non-200 status.
            HttpUtils.closeQuietly(input);
            HttpUtils.closeQuietly(output);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Wraps the stream in GZIPInputStream only when the Content-Encoding header is exactly "gzip";
     * anything else is read as sent.
     */
    private static String readResponseBody(HttpURLConnection connection) throws IOException {

        String contentEncoding = connection.getContentEncoding();
        if ("gzip".equals(contentEncoding)) {
            return HttpUtils.readStream(new GZIPInputStream(connection.getInputStream()));
        }
        return HttpUtils.readStream(connection.getInputStream());
    }


    private static URLConnection openConnection(NetworkRequest request) throws IOException, HttpStatusException {

        URLConnection connection;
        // This is a prefix check, so both http and https URLs pass; send and downloadFile reject
        // non-HTTPS connections later.
        if (request.url.startsWith("http")) {
            StringBuilder builder = new StringBuilder();
            builder.append(request.url);
            if (request.params != null && !request.params.isEmpty()) {

                int index = 0;
                for (Iterator<Map.Entry<String, String>> i = request.params.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry<String, String> entry = i.next();
                    try {
                        builder
                                .append((index == 0) ? '?' : '&')
                                .append(String.format("%s=%s", entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8")));
                        index += 1;
                    } catch (UnsupportedEncodingException e) {
                        Log.e("SdkNetwork", "Unable to encode params");
                    }

                }
            }

            URL url = new URL(builder.toString());
            connection = url.openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setDoInput(true);
            connection.setUseCaches(request.useCaches);

        } else {

            // Code 700 marks a URL that does not start with "http"; both callers catch it and
            // return 701 or 702 instead.
            throw new HttpStatusException("There is no HOST for the provided url: " +
                    request.url, 700);
        }
        return connection;
    }


    /**
     * Returns at once; send runs on the executor TaskRunner maps to NETWORK, and the callback is
     * posted to the MAIN one. send catches its own exceptions, so HTTP errors and failed
     * connections come back as an error HttpResponse and reach onResponse.
     */
    public static void sendAsync(final NetworkRequest request, final HttpCallback callback) {
        try {
            TaskRunner.getInstance().execute(ThreadType.NETWORK, ThreadType.MAIN, new Callable<HttpResponse>() {
                public HttpResponse call() throws Exception {
                    return callRequest(request);
                }
            }, new ResultListener<HttpResponse>() {
                public void onSuccess(HttpResponse response) {
                    if (callback != null) {
                        callback.onResponse(response);
                    }
                }

                public void onFailure(Exception e) {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        } catch (Exception e) {
            // Scheduling failures, such as a rejected task, are reported on the calling thread.
            callback.onError(e);
        }

    }

    private static HttpResponse callRequest(NetworkRequest request) throws Exception {

        return HttpClient.send(request);
    }


    public static HttpResponse send(NetworkRequest request) throws IOException {

        HttpsURLConnection connection = null;
        try {

            URLConnection urlConnection = openConnection(request);
            // Plain http connections are rejected here; the exception is caught below and returned
            // as code 702.
            if (urlConnection instanceof HttpsURLConnection) {
                connection = (HttpsURLConnection) urlConnection;
            } else {
                throw new IllegalStateException("Only Https connection allowed or set allowHttp in the " +
                        "HttpRequest");
            }
            // Method, headers and body must all be set before connect; HttpURLConnection no longer
            // accepts them afterwards.
            connection.setRequestMethod(request.method);
            HttpUtils.applyHeaders(request, connection);
            HttpUtils.writeBody(request, connection);
            // Connect and then get the response
            connection.connect();
            int code = connection.getResponseCode();

            // 2xx Success Range
            if (code >= 200 && code < 300) {

                return new HttpResponse(code, readResponseBody(connection), null);
            } else {

                return new HttpResponse(code, null, new HttpStatusException("Http Error",
                        HttpUtils.readStream(connection.getErrorStream()), code));
            }
        } catch (Exception ex) {
            // Every exception, including the 700 from openConnection and the https check above,
            // becomes code 702 with the cause attached.
            return new HttpResponse(702, null,
                    new HttpStatusException("HTTP request failed", ex, 702));
        } finally {

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
