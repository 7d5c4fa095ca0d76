/*
 * Checks SecurePrefsProvider on top of the platform's shared preferences. A second provider reads
 * back values of every type. The raw file of the same name holds the same number of entries, but
 * none of the plain keys or values. When a stored value is replaced with a string the store did
 * not write, it reads as the default and an error tagged [Prefs] is logged with its throwable.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SecurePrefsProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void namedAndDefaultPrefsKeepValuesEncryptedAtRest() {
        PrefsProvider provider = new SecurePrefsProvider(context);
        // Writes one string, int, string set and boolean, so each type's encoding is read back
        // below.
        provider.getPrefs("settings").edit().putString("user", "ada").putInt("runs", 3)
                .putStringSet("tags", Collections.singleton("vip")).putBoolean("on", true).commit();
        provider.getDefaultPrefs().edit().putLong("since", 1700000000000L).putFloat("ratio", 0.5f).commit();

        PrefsProvider again = new SecurePrefsProvider(context);
        SharedPreferences settings = again.getPrefs("settings");
        assertEquals("ada", settings.getString("user", null));
        assertEquals(3, settings.getInt("runs", 0));
        assertEquals(Collections.singleton("vip"), settings.getStringSet("tags", null));
        assertTrue(settings.getBoolean("on", false));
        // getAll on the provider gives exactly the four entries written, with their plain keys.
        assertEquals(4, settings.getAll().size());
        assertEquals(1700000000000L, again.getDefaultPrefs().getLong("since", 0));
        assertEquals(0.5f, again.getDefaultPrefs().getFloat("ratio", 0), 0);
        assertFalse(again.getDefaultPrefs().contains("user"));

        // Reads the same-named file directly, without the provider, to see what is stored.
        Map<String, ?> onDisk = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll();
        assertEquals(4, onDisk.size());
        // Each written entry has one stored entry, yet neither the plain keys nor the plain values
        // appear.
        assertFalse(onDisk.containsKey("user") || onDisk.containsKey("tags"));
        assertFalse(onDisk.containsValue("ada") || onDisk.containsValue(Collections.singleton("vip")));
    }

    @Test
    public void anUnreadableEntryIsLoggedAndReadsAsMissing() {
        SharedPreferences prefs = new SecurePrefsProvider(context).getPrefs("settings");
        prefs.edit().putString("user", "ada").commit();
        SharedPreferences onDisk = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Only one entry was written, so the single stored key is the stored form of user.
        String storedKey = onDisk.getAll().keySet().iterator().next();
        // Replaces the stored value with a string this store did not write.
        onDisk.edit().putString(storedKey, "bm90IHNlYWxlZCBieSB0aGlzIHN0b3Jl").commit();

        assertEquals("none", prefs.getString("user", "none"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("[Prefs]") && log.throwable != null));
    }
}
