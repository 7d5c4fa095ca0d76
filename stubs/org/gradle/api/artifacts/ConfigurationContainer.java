// Stand-in for Gradle's ConfigurationContainer: a project's configurations, made on first use.
package org.gradle.api.artifacts;

import java.util.ArrayList;

public class ConfigurationContainer extends ArrayList<Configuration> {
    public Configuration maybeCreate(String name) {
        for (Configuration configuration : this) {
            if (configuration.getName().equals(name)) {
                return configuration;
            }
        }
        Configuration configuration = new Configuration(name);
        add(configuration);
        return configuration;
    }
}
