/*
 * Sends a JSON string as a bearer-authorized HTTP POST on a background thread and reports the
 * outcome to a ResponseCallback on the main thread. doInBackground takes the URL, token and body
 * as three parameters and writes the body as UTF-8. It then records either the response text with
 * success set, or an exception in error. onPostExecute uses the success flag to choose onResponse
 * or onFailure.
 */
package app.survey2;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PostJsonTask extends AsyncTask<String, Integer, String> {

    public final ResponseCallback callback;
    /**
     * Written on the background thread and read in onPostExecute; it becomes true only after a 200
     * body has been read in full.
     */
    public boolean success = false;
    /**
     * Holds the cause passed to onFailure; it is null only when success is true.
     */
    public Exception error;

    public PostJsonTask(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(String... params) {
        String result = null;
        String url = params[0];
        String token = params[1];
        // Fewer than three parameters throws here, before the try block, so neither callback
        // method runs.
        String postData = params[2];

        try {
            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Authorization", "Bearer " + token);
            // Declares UTF-8 JSON to match the encoding used by the writer below.
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            // The body is written and both streams are closed before getResponseCode, which then
            // reads the reply.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);

            writer.flush();
            writer.close();
            os.close();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                streamReader.close();
                result = responseStrBuilder.toString();
                // Set last, so a failure while reading the body leaves success false and goes
                // through the catch.
                success = true;
            } else {
                boolean isAuthorizationError = urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;

                // A 401, whatever its reason text, is an authorization error; any other status
                // carries its message. onPostExecute reports either once, on the main thread.
                if (isAuthorizationError)
                    error = new AuthorizationException(urlConnection.getResponseMessage());
                else
                    error = new IllegalStateException(urlConnection.getResponseMessage());
            }

        } catch (Exception e) {
            // Any exception from connecting, writing or reading ends up here and becomes the
            // onFailure argument.
            error = e;
        }
        return result;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);

        // After a 200, response may be an empty string, and it still goes to onResponse.
        if (success)
            callback.onResponse(response);
        else
            callback.onFailure(error);
    }
}
