// Stand-in for Gradle's DependencyHandler: declares a "group:name:version" module in a configuration.
package org.gradle.api.artifacts.dsl;

import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.artifacts.Dependency;

public class DependencyHandler {
    private final ConfigurationContainer configurations;

    public DependencyHandler(ConfigurationContainer configurations) {
        this.configurations = configurations;
    }

    public Dependency add(String configurationName, Object notation) {
        String[] parts = notation.toString().split(":");
        Dependency dependency = new Dependency() {
            public String getGroup() { return parts[0]; }
            public String getName() { return parts[1]; }
            public String getVersion() { return parts.length > 2 ? parts[2] : null; }
        };
        // This creates a configuration that does not exist yet, whereas Gradle's add throws
        // UnknownConfigurationException for a configuration name it does not know.
        configurations.maybeCreate(configurationName).getDependencies().add(dependency);
        return dependency;
    }
}
