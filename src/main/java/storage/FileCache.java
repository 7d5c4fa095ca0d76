package storage;

import java.io.File;

/**
 * Downloaded in-app content on disk: one file per SKU in one folder.
 */
public class FileCache {

    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    /**
     * Where the SKU's file is kept, whether or not it is there yet; null for no SKU.
     */
    public File getFile(String sku) {
        // An empty SKU would name the folder itself, so it gives null like a missing one.
        return sku == null || sku.isEmpty() ? null : new File(dir, sku);
    }
}
