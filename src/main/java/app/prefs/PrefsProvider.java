/*
 * Supplies SharedPreferences, either by file name or as the default set.
 */
package app.prefs;

import android.content.SharedPreferences;

public interface PrefsProvider {

    SharedPreferences getPrefs(String name);

    SharedPreferences getDefaultPrefs();
}
