/*
 * Runs an unauthenticated HTTP GET on a background thread and hands the body text to a
 * ResponseCallback. Only the first parameter, the URL, is read, and lines are joined without their
 * line breaks. A 200 body reaches onResponse on the main thread. Non-200 statuses and exceptions
 * call onFailure from the background thread instead and leave the result null, which onPostExecute
 * skips.
 */
package app.survey2;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class GetStringTask extends AsyncTask<String, Integer, String> {
    public final ResponseCallback callback;

    public GetStringTask(ResponseCallback callback) {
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
        try {
            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            // Both the connect and the read limit are 30 seconds; a timeout becomes an exception
            // caught below.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("GET");

            // Only 200 counts as success; other 2xx codes, such as 204, go to onFailure.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer responseStrBuilder = new StringBuffer();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                streamReader.close();
                result = responseStrBuilder.toString();
            } else
                callback.onFailure(new IllegalStateException(urlConnection.getResponseMessage()));
        } catch (Exception e) {
            callback.onFailure(e);
        }
        return result;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);

        // null means a failure was already reported; an empty 200 body is still delivered as an
        // empty string.
        if (response != null)
            callback.onResponse(response);

    }
}
