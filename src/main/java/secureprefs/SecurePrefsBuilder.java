package secureprefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Base64;

import errors.ErrorCallback;

/**
 * Builds SharedPreferences kept encrypted in the app's private prefs file of the given name (see SecurePrefs). Each
 * name has its own keys, made at the first build and kept in the private prefs file "secureprefs_keys". In strict
 * mode (the default) an entry that can't be read or written throws; otherwise the error goes to the error callback
 * and the entry reads as missing.
 */
public class SecurePrefsBuilder {

    private static final String KEYS_FILE = "secureprefs_keys";

    private final Context context;
    private String name;
    private boolean strictMode = true;
    private ErrorCallback errorCallback;

    public SecurePrefsBuilder(Context context) {
        this.context = context;
    }

    public SecurePrefsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public SecurePrefsBuilder setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    public SecurePrefsBuilder setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public SharedPreferences build() {
        SharedPreferences keys = context.getSharedPreferences(KEYS_FILE, Context.MODE_PRIVATE);
        byte[] key;
        // The class lock keeps two builds of one name in this process from each making and storing
        // a different key, where the later would overwrite the earlier.
        synchronized (SecurePrefsBuilder.class) {
            String stored = keys.getString(name, null);
            if (stored == null) {
                // A new key is twice SecurePrefs.KEY_BYTES long, and SecurePrefs is handed the
                // whole array.
                key = new byte[SecurePrefs.KEY_BYTES * 2];
                new SecureRandom().nextBytes(key);
                // commit rather than apply, so the key is written to disk before the lock is let
                // go and before anything uses it.
                keys.edit().putString(name, Base64.getEncoder().encodeToString(key)).commit();
            } else {
                key = Base64.getDecoder().decode(stored);
            }
        }
        return new SecurePrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE), key, strictMode, errorCallback);
    }
}
