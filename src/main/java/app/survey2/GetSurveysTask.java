/*
 * Performs a bearer-authorized HTTP GET on a background thread, with the URL and token as its two
 * parameters, and reports the body text to a ResponseCallback. A 200 body reaches onResponse on
 * the main thread once the task finishes. Non-200 statuses and exceptions are reported through
 * onFailure inside doInBackground, so that call runs on the background thread, and the null result
 * is then skipped.
 */
package app.survey2;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class GetSurveysTask extends AsyncTask<String, Integer, String> {

    public final ResponseCallback callback;

    public GetSurveysTask(ResponseCallback callback) {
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
        // Fewer than two parameters throws ArrayIndexOutOfBoundsException here, before the try
        // block and outside its catch.
        String token = params[1];

        try {
            URL urlObject = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("GET");
            // The token is appended as-is after "Bearer "; a null token becomes the text "Bearer
            // null".
            urlConnection.setRequestProperty("Authorization", "Bearer " + token);

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                // readLine strips line terminators, so a multi-line body arrives joined into one
                // line.
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                streamReader.close();
                result = responseStrBuilder.toString();
            } else {
                boolean isAuthorizationError = urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;

                // A 401, whatever its reason text, becomes an AuthorizationException, which
                // triggers token refresh upstream.
                if (isAuthorizationError)
                    callback.onFailure(new AuthorizationException(urlConnection.getResponseMessage()));
                else
                    callback.onFailure(new IllegalStateException(urlConnection.getResponseMessage()));
            }

        } catch (Exception e) {
            // Covers malformed URLs, timeouts and I/O errors; result stays null, so onPostExecute
            // delivers nothing more.
            callback.onFailure(e);
        }
        return result;
    }

    @Override
    public void onPostExecute(String response) {
        super.onPostExecute(response);

        // An empty 200 body is still passed on as an empty string.
        if (response != null)
            callback.onResponse(response);

    }
}
