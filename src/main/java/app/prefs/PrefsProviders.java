package app.prefs;

import android.content.Context;

/**
 * The way to the two providers: plain platform prefs, or prefs kept encrypted.
 */
public final class PrefsProviders {

    private PrefsProviders() {
    }

    public static PrefsProvider create(Context context, boolean secure) {
        return secure ? new SecurePrefsProvider(context) : new PlainPrefsProvider(context);
    }
}
