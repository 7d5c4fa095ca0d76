// Stand-in for the Android Gradle Plugin's TransformOutputProvider: places each output under one folder, a jar as <name>.jar, a folder as <name>.
package com.android.build.api.transform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

public class TransformOutputProvider {
    private final File root;

    public TransformOutputProvider(File root) {
        this.root = root;
    }

    public void deleteAll() throws IOException {
        if (root.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(root.toPath())) {
                paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(root.toPath())).forEach(p -> p.toFile().delete());
            }
        }
    }

    /**
     * Types and scopes are ignored here, unlike the plugin's provider.
     */
    public File getContentLocation(String name, Set<QualifiedContent.ContentType> types,
            Set<? super QualifiedContent.Scope> scopes, Format format) {
        return new File(root, format == Format.JAR ? name + ".jar" : name);
    }
}
