// Stand-in for Gradle's Plugin interface: what a build applies to a project.
package org.gradle.api;

public interface Plugin<T> {
    void apply(T target);
}
