/*
 * PrefsProvider backed by plain Android SharedPreferences, either named private files or the app's
 * default preferences. A null context makes both methods return null rather than throw, so callers
 * must handle a null result.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlainPrefsProvider implements PrefsProvider {

    private final Context context;

    public PlainPrefsProvider(Context context) {
        this.context = context;
    }

    @Override
    public SharedPreferences getPrefs(String name) {
        if (context == null) {
            return null;
        }

        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getDefaultPrefs() {
        if (context == null) {
            return null;
        }

        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
