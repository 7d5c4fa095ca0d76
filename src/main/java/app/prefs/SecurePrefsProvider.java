/*
 * PrefsProvider that builds every preferences object through SecurePrefsBuilder with strict mode
 * off, sending builder errors to PushLogger under the 'Prefs' tag. Each call builds a new
 * instance, and the default set uses a fixed file name. Unlike the plain provider, it does not
 * check the context for null.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import errors.ErrorCallback;

import log.PushLogger;

import secureprefs.SecurePrefsBuilder;

public class SecurePrefsProvider implements PrefsProvider {

    private final Context context;

    /**
     * One callback shared by every builder; it logs the error and does not rethrow.
     */
    private final ErrorCallback errorHandler = e -> reportError(e);

    public SecurePrefsProvider(Context context) {
        this.context = context;
    }

    private static void reportError(Exception e) {
        PushLogger.logException("Prefs", e);
    }

    @Override
    public SharedPreferences getPrefs(String name) {
        return new SecurePrefsBuilder(context).setName(name).setStrictMode(false).setErrorCallback(errorHandler).build();
    }

    @Override
    public SharedPreferences getDefaultPrefs() {
        return new SecurePrefsBuilder(context).setName("pushwoosh_default").setStrictMode(false).setErrorCallback(errorHandler).build();
    }
}
