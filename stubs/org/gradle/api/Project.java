// Stand-in for Gradle's Project as the build host makes it: its -P properties, logger, extensions, configurations and dependencies.
package org.gradle.api;

import androidx.annotation.Nullable;
import java.util.Map;
import org.gradle.api.artifacts.ConfigurationContainer;
import org.gradle.api.artifacts.dsl.DependencyHandler;
import org.gradle.api.logging.Logger;
import org.gradle.api.plugins.ExtensionContainer;

public class Project {
    private final Map<String, ?> properties;
    private final Logger logger = new Logger();
    private final ExtensionContainer extensions = new ExtensionContainer();
    private final ConfigurationContainer configurations = new ConfigurationContainer();
    private final DependencyHandler dependencies = new DependencyHandler(configurations);

    public Project(Map<String, ?> properties) {
        // findProperty looks only in this map, whereas Gradle's Project.findProperty also finds
        // the project's own properties, extra properties and extensions.
        this.properties = properties;
    }

    @Nullable
    public Object findProperty(String name) {
        return properties.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public ExtensionContainer getExtensions() {
        return extensions;
    }

    public ConfigurationContainer getConfigurations() {
        return configurations;
    }

    public DependencyHandler getDependencies() {
        return dependencies;
    }
}
