// Stand-in for the Android Gradle Plugin's JarInput: a library jar handed to a transform.
package com.android.build.api.transform;

import java.io.File;

public class JarInput extends FileContent {
    public JarInput(String name, File file) {
        super(name, file, Scope.EXTERNAL_LIBRARIES);
    }
}
