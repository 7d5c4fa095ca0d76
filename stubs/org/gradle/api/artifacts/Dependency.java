// Stand-in for Gradle's Dependency: a declared module, group:name:version.
package org.gradle.api.artifacts;

public interface Dependency {
    String getGroup();

    String getName();

    String getVersion();
}
