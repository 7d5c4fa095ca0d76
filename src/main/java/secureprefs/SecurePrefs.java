/*
 * A name is looked up through its keyed hash, so reads, contains and commit find an entry without
 * decrypting anything, while getAll must open every entry to get the names back from inside it.
 * SecureEditor only gathers changes; commit seals each one with a fresh IV and writes them to the
 * store in one batch. Any entry that can't be opened or sealed goes to fail, which throws in
 * strict mode and otherwise reports it and leaves the entry out, so getters fall back to their
 * defaults.
 */
package secureprefs;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

import errors.ErrorCallback;

/**
 * SharedPreferences over an underlying plain store that holds nothing readable: each key is stored as its
 * HMAC-SHA256, each entry as AES-GCM over [name, type, value] with the stored key as associated data.
 */
final class SecurePrefs implements SharedPreferences {

    /**
     * The key passed in holds 2 * KEY_BYTES = 64 bytes: bytes 0 to 31 become the AES-256 key,
     * bytes 32 to 63 the HMAC key.
     */
    static final int KEY_BYTES = 32;
    /**
     * Each sealed entry begins with its 12-byte IV, which open reads back from the same offset.
     */
    private static final int IV_BYTES = 12;

    private final SharedPreferences store;
    private final SecretKeySpec aesKey;
    private final SecretKeySpec macKey;
    /**
     * When true, an entry that can't be opened or sealed throws instead of being reported and
     * skipped.
     */
    private final boolean strictMode;
    private final ErrorCallback errorCallback;
    /**
     * A copy-on-write set, so commit can walk the listeners while others register or unregister.
     */
    private final Set<OnSharedPreferenceChangeListener> listeners = new CopyOnWriteArraySet<>();
    private final SecureRandom random = new SecureRandom();

    SecurePrefs(SharedPreferences store, byte[] key, boolean strictMode, ErrorCallback errorCallback) {
        this.store = store;
        this.aesKey = new SecretKeySpec(Arrays.copyOfRange(key, 0, KEY_BYTES), "AES");
        this.macKey = new SecretKeySpec(Arrays.copyOfRange(key, KEY_BYTES, 2 * KEY_BYTES), "HmacSHA256");
        this.strictMode = strictMode;
        this.errorCallback = errorCallback;
    }

    /**
     * The same name gives the same stored key every time, since the HMAC key is fixed; the 32-byte
     * MAC becomes a 44-character Base64 key. String.valueOf makes a null name hash as the text
     * "null", so the two share one entry.
     */
    private String storedKey(String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(macKey);
            return Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(key).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // A missing HmacSHA256 is not a problem with one entry, so it bypasses fail and throws
            // in either mode.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The name is sealed inside the entry because the stored key is a one-way hash; getAll reads
     * the name back from here.
     */
    private String seal(String storedKey, String key, Object value) throws GeneralSecurityException {
        JSONArray entry = new JSONArray().put(key);
        // Sets are tagged "set" and written as a JSON array; anything else carries its class's
        // simple name, e.g. putInt("n", 5) seals ["n","Integer",5], which open maps back to an
        // Integer.
        if (value instanceof Set) {
            entry.put("set").put(new JSONArray((Set<?>) value));
        } else {
            entry.put(value.getClass().getSimpleName()).put(value);
        }
        // A fresh random IV for each seal, so sealing the same value twice gives different text.
        byte[] iv = new byte[IV_BYTES];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
        // Binding the stored key as associated data means an entry copied under another stored key
        // fails its tag check in open.
        cipher.updateAAD(storedKey.getBytes(StandardCharsets.UTF_8));
        byte[] sealed = cipher.doFinal(entry.toString().getBytes(StandardCharsets.UTF_8));
        // Layout is the 12 IV bytes, then the ciphertext with its 16-byte tag: a 20-byte JSON
        // entry seals to 36 bytes, 48 with the IV, and 64 Base64 characters.
        byte[] out = Arrays.copyOf(iv, IV_BYTES + sealed.length);
        System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** The [name, value] of a stored entry. */
    private Object[] open(String storedKey, String sealed) throws GeneralSecurityException, JSONException {
        // Malformed Base64 throws IllegalArgumentException, which read and getAll send to fail.
        byte[] in = Base64.getDecoder().decode(sealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the first IV_BYTES of the input; a changed byte anywhere, or the wrong stored
        // key, makes doFinal throw AEADBadTagException.
        cipher.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, in, 0, IV_BYTES));
        cipher.updateAAD(storedKey.getBytes(StandardCharsets.UTF_8));
        JSONArray entry = new JSONArray(new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8));
        Object value;
        // The type tag written by seal picks how the value is read; a float was written as a JSON
        // number, so it comes back through getDouble and is narrowed.
        switch (entry.getString(1)) {
            case "set":
                Set<String> set = new HashSet<>();
                JSONArray items = entry.getJSONArray(2);
                for (int i = 0; i < items.length(); i++) {
                    set.add(items.getString(i));
                }
                value = set;
                break;
            case "Integer":
                value = entry.getInt(2);
                break;
            case "Long":
                value = entry.getLong(2);
                break;
            case "Float":
                value = (float) entry.getDouble(2);
                break;
            case "Boolean":
                value = entry.getBoolean(2);
                break;
            // String entries, and any tag not listed above, come back as strings.
            default:
                value = entry.getString(2);
        }
        // The name comes back with the value so that getAll can key its map by the caller's names.
        return new Object[]{entry.getString(0), value};
    }

    /**
     * Outside strict mode with no callback, the failure goes unreported and the caller just sees
     * no value.
     */
    private void fail(Exception e) {
        if (strictMode) {
            throw new IllegalStateException("Secure prefs entry can't be used", e);
        }
        if (errorCallback != null) {
            errorCallback.onError(e);
        }
    }

    /**
     * Null means absent or, outside strict mode, unreadable; each getter turns both into its
     * default.
     */
    private Object read(String key) {
        String storedKey = storedKey(key);
        String sealed = store.getString(storedKey, null);
        if (sealed == null) {
            return null;
        }
        try {
            return open(storedKey, sealed)[1];
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            fail(e);
            return null;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        // Each stored entry is opened with its own stored key as associated data; a failed one is
        // left out of the result rather than ending the scan, unless strict mode throws.
        // String.valueOf lets a non-string value in the store reach open, where it fails to
        // decode.
        for (Map.Entry<String, ?> stored : store.getAll().entrySet()) {
            try {
                Object[] entry = open(stored.getKey(), String.valueOf(stored.getValue()));
                all.put((String) entry[0], entry[1]);
            } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
                fail(e);
            }
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        Object value = read(key);
        return value == null ? defValue : (String) value;
    }

    /**
     * The set returned is the one open built for this read, so changing it doesn't touch the
     * store.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        Object value = read(key);
        return value == null ? defValues : (Set<String>) value;
    }

    /**
     * A name written with another type fails the cast here with ClassCastException, which nothing
     * catches, e.g. putLong then getInt.
     */
    @Override
    public int getInt(String key, int defValue) {
        Object value = read(key);
        return value == null ? defValue : (Integer) value;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = read(key);
        return value == null ? defValue : (Long) value;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = read(key);
        return value == null ? defValue : (Float) value;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = read(key);
        return value == null ? defValue : (Boolean) value;
    }

    /**
     * Only the hashed name is checked, so an entry that can't be opened still counts as present.
     */
    @Override
    public boolean contains(String key) {
        return store.contains(storedKey(key));
    }

    @Override
    public Editor edit() {
        return new SecureEditor();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Nothing reaches the store until commit or apply; until then the changes live only in this
     * editor.
     */
    private final class SecureEditor implements Editor {

        /** Values to write by name; null removes the name. */
        private final Map<String, Object> changes = new LinkedHashMap<>();
        private boolean clear;

        /**
         * A later change to the same name replaces the earlier one but keeps its first place in
         * the order.
         */
        private Editor change(String key, Object value) {
            changes.put(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            return change(key, value);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            // The set is copied so that the caller changing it after the put doesn't alter what
            // commit seals.
            return change(key, values == null ? null : new HashSet<>(values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return change(key, value);
        }

        @Override
        public Editor putLong(String key, long value) {
            return change(key, value);
        }

        @Override
        public Editor putFloat(String key, float value) {
            return change(key, value);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return change(key, value);
        }

        @Override
        public Editor remove(String key) {
            return change(key, null);
        }

        @Override
        public Editor clear() {
            clear = true;
            return this;
        }

        @Override
        public boolean commit() {
            Editor editor = store.edit();
            // Clear is applied to the store's editor before any change, so puts in this editor
            // survive it whatever order they were called in.
            if (clear) {
                editor.clear();
            }
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                String storedKey = storedKey(change.getKey());
                // A null value, from remove or a null put, deletes the stored entry.
                if (change.getValue() == null) {
                    editor.remove(storedKey);
                    continue;
                }
                try {
                    editor.putString(storedKey, seal(storedKey, change.getKey(), change.getValue()));
                } catch (GeneralSecurityException e) {
                    // Outside strict mode a failed seal is reported and that name is left as it
                    // was, while the other changes are still written; in strict mode the throw
                    // stops commit before anything is written.
                    fail(e);
                }
            }
            boolean written = editor.commit();
            // Listeners hear each changed name as the caller gave it, removals included, after the
            // write and even when the write returned false; names dropped only by clear are not
            // reported.
            for (String key : changes.keySet()) {
                for (OnSharedPreferenceChangeListener listener : listeners) {
                    listener.onSharedPreferenceChanged(SecurePrefs.this, key);
                }
            }
            return written;
        }

        /**
         * Writes synchronously through commit, so the caller waits for the store's write and for
         * the listeners.
         */
        @Override
        public void apply() {
            commit();
        }
    }
}
