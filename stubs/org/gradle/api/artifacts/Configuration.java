// Stand-in for Gradle's Configuration: a named set of declared dependencies.
package org.gradle.api.artifacts;

import java.util.LinkedHashSet;
import java.util.Set;

public class Configuration {
    private final String name;
    private final Set<Dependency> dependencies = new LinkedHashSet<>();

    public Configuration(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Set<Dependency> getDependencies() {
        return dependencies;
    }
}
