/*
 * Writes the same values through a plain and then a secure PrefsProvider, each to its own named
 * file and to its default preferences, and reads them back through fresh getPrefs calls. At the
 * end it opens secure_settings directly through Context and prints its raw entries, to set beside
 * what the provider returned.
 */
import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.PlainPrefsProvider;
import app.prefs.PrefsProvider;
import app.prefs.SecurePrefsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A caller of both preference kinds: writes through each, reads back, and shows what the secure one keeps on disk.
 * Run: mvn -q test -Dtest=PrefsExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsExample {

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        // Plain runs first, then secure; the two file names differ, so neither pass reads the
        // other's data.
        for (boolean secure : new boolean[]{false, true}) {
            PrefsProvider provider = secure ? new SecurePrefsProvider(context) : new PlainPrefsProvider(context);
            // commit() writes synchronously, so the reads a few lines below already see these
            // values.
            provider.getPrefs(secure ? "secure_settings" : "settings").edit().putString("user", "ada").putInt("runs", 3).commit();
            provider.getDefaultPrefs().edit().putBoolean("first_start", false).commit();

            SharedPreferences named = provider.getPrefs(secure ? "secure_settings" : "settings");
            System.out.println((secure ? "secure" : "plain") + ": user=" + named.getString("user", null)
                    + " runs=" + named.getInt("runs", 0)
                    + " default first_start=" + provider.getDefaultPrefs().getBoolean("first_start", true));
        }
        System.out.println("secure_settings on disk: "
                + context.getSharedPreferences("secure_settings", Context.MODE_PRIVATE).getAll());
    }
}
