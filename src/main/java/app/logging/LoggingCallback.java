package app.logging;

import android.util.Log;

/**
 * HttpCallback that only writes outcomes to Android logcat under one fixed tag: errors at error
 * level with their stack trace, and successes at debug level without reading the response.
 */
class LoggingCallback implements HttpCallback {

    @Override
    public void onError(Exception e) {
        Log.e("AdjoeSentry", "Network Request onError", e);
    }

    @Override
    public void onResponse(HttpResponse response) {
        Log.d("AdjoeSentry", "Network request completed successfully");
    }
}
