// Stand-in for Gradle's ComponentIdentifier: a resolved component, by its display name.
package org.gradle.api.artifacts.component;

public interface ComponentIdentifier {
    String getDisplayName();
}
