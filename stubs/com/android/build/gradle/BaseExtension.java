// Stand-in for the Android Gradle Plugin's android extension: the platform's boot classpath and the transforms registered with it.
package com.android.build.gradle;

import com.android.build.api.transform.Transform;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseExtension {
    private final List<File> bootClasspath;
    private final List<Transform> transforms = new ArrayList<>();

    public BaseExtension(List<File> bootClasspath) {
        this.bootClasspath = bootClasspath;
    }

    public List<File> getBootClasspath() {
        return bootClasspath;
    }

    /**
     * Dependencies are ignored, unlike the plugin's.
     */
    public void registerTransform(Transform transform, Object... dependencies) {
        transforms.add(transform);
    }

    public List<Transform> getTransforms() {
        return transforms;
    }
}
