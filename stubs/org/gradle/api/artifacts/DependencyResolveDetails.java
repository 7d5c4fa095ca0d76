// Stand-in for Gradle's DependencyResolveDetails: the module a dependency asks for while it resolves.
package org.gradle.api.artifacts;

public interface DependencyResolveDetails {
    ModuleVersionSelector getRequested();
}
