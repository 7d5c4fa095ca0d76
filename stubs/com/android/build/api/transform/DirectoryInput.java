// Stand-in for the Android Gradle Plugin's DirectoryInput: a folder of the project's classes handed to a transform.
package com.android.build.api.transform;

import java.io.File;

public class DirectoryInput extends FileContent {
    public DirectoryInput(String name, File file) {
        super(name, file, Scope.PROJECT);
    }
}
