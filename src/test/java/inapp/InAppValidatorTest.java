/*
 * Checks that an item is valid only when the store holds the same sku at the same version and the
 * file cache has a file named after that sku.
 */
package inapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import inapp.model.InAppItem;
import storage.FileCache;
import storage.InAppStore;

public class InAppValidatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static InAppItem item(String sku, int version) throws Exception {
        return new InAppItem(new JSONObject().put("code", sku).put("version", version));
    }

    @Test
    public void validOnlyWhenStoredAtTheSameVersionAndCached() throws Exception {
        InAppValidator validator = new InAppValidator(
                new InAppStore(Arrays.asList(item("welcome", 3), item("sale", 1))), new FileCache(folder.getRoot()));
        // Only welcome gets a cached file. sale is in the store but has no file.
        assertTrue(new File(folder.getRoot(), "welcome").createNewFile());

        assertTrue(validator.isValid(item("welcome", 3)));
        // welcome has a file, so the version 4 case fails only because the stored version is 3.
        assertFalse("a version change invalidates", validator.isValid(item("welcome", 4)));
        assertFalse("no cached file", validator.isValid(item("sale", 1)));
        assertFalse("not in the store", validator.isValid(item("other", 1)));
    }
}
