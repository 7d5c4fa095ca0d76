// Stand-in for Gradle's ModuleVersionSelector: a requested module's group and name.
package org.gradle.api.artifacts;

public interface ModuleVersionSelector {
    String getGroup();

    String getName();
}
