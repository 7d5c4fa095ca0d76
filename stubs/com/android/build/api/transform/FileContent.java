// Stand-in for what the Android Gradle Plugin's jar and folder inputs share: a named file of classes in one scope.
package com.android.build.api.transform;

import java.io.File;
import java.util.Set;

public abstract class FileContent implements QualifiedContent {
    private final String name;
    private final File file;
    private final Scope scope;

    FileContent(String name, File file, Scope scope) {
        this.name = name;
        this.file = file;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    /**
     * Always classes only; the plugin's inputs may also carry resources.
     */
    public Set<ContentType> getContentTypes() {
        return Set.of(DefaultContentType.CLASSES);
    }

    public Set<ScopeType> getScopes() {
        return Set.of(scope);
    }

    @Override
    public String toString() {
        return name;
    }
}
