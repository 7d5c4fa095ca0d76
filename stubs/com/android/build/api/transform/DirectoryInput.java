// Stand-in for the Android Gradle Plugin's DirectoryInput: a folder of the project's classes handed to a transform.
package com.android.build.api.transform;

import java.io.File;
import java.util.Set;

public class DirectoryInput implements QualifiedContent {
    private final String name;
    private final File file;

    public DirectoryInput(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }

    public Set<ContentType> getContentTypes() {
        return Set.of(DefaultContentType.CLASSES);
    }

    public Set<ScopeType> getScopes() {
        return Set.of(Scope.PROJECT);
    }

    @Override
    public String toString() {
        return name;
    }
}
