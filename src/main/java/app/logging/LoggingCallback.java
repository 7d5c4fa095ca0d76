package app.logging;

import android.util.Log;

/**
 * Only logs the outcome and takes no other action.
 */
class LoggingCallback implements RequestCallback {

    @Override
    public void onError(Exception e) {
        Log.e("AdjoeSentry", "Network Request onError", e);
    }

    @Override
    public void onSuccess(NetworkResponse response) {
        Log.d("AdjoeSentry", "Network request completed successfully");
    }
}
