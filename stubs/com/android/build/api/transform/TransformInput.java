// Stand-in for the Android Gradle Plugin's TransformInput: the jars and folders of one input of a transform.
package com.android.build.api.transform;

import java.util.Collection;

public class TransformInput {
    private final Collection<JarInput> jarInputs;
    private final Collection<DirectoryInput> directoryInputs;

    public TransformInput(Collection<JarInput> jarInputs, Collection<DirectoryInput> directoryInputs) {
        this.jarInputs = jarInputs;
        this.directoryInputs = directoryInputs;
    }

    public Collection<JarInput> getJarInputs() {
        return jarInputs;
    }

    public Collection<DirectoryInput> getDirectoryInputs() {
        return directoryInputs;
    }
}
