// Stand-in for Gradle's ExtensionContainer: the extensions that plugins add to a project, by name.
package org.gradle.api.plugins;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContainer {
    private final Map<String, Object> extensions = new HashMap<>();

    public void add(String name, Object extension) {
        // Replaces a taken name; Gradle throws.
        extensions.put(name, extension);
    }

    public Object getByName(String name) {
        Object extension = extensions.get(name);
        if (extension == null) {
            throw new IllegalArgumentException("Extension with name '" + name + "' does not exist.");
        }
        return extension;
    }
}
