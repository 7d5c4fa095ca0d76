/*
 * Checks PlainPrefsProvider. Values committed through one provider's named and default preferences
 * are read back by a second provider on the same application, and the two stores are kept apart. A
 * null context gives null for both.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlainPrefsProviderTest {

    @Test
    public void namedAndDefaultPrefsKeepWhatIsWritten() {
        PrefsProvider provider = new PlainPrefsProvider(RuntimeEnvironment.getApplication());

        provider.getPrefs("settings").edit().putString("user", "ada").commit();
        provider.getDefaultPrefs().edit().putInt("runs", 3).commit();

        // A second provider reading the values shows they outlive the provider that wrote them.
        PrefsProvider again = new PlainPrefsProvider(RuntimeEnvironment.getApplication());
        assertEquals("ada", again.getPrefs("settings").getString("user", null));
        assertEquals(3, again.getDefaultPrefs().getInt("runs", 0));
        // The user value went only to the named settings, so the default store must not have it.
        assertNull(again.getDefaultPrefs().getString("user", null));
    }

    @Test
    public void givesNoPrefsWithoutAContext() {
        PrefsProvider provider = new PlainPrefsProvider(null);

        assertNull(provider.getPrefs("settings"));
        assertNull(provider.getDefaultPrefs());
    }
}
