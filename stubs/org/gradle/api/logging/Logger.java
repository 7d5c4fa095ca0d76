// Stand-in for Gradle's Logger: errors always go to stderr, info lines only at -Dorg.gradle.logging.level=info.
package org.gradle.api.logging;

public class Logger {
    private static final boolean INFO = "info".equals(System.getProperty("org.gradle.logging.level"));

    public void info(String message) {
        if (INFO) {
            System.out.println(message);
        }
    }

    public void error(String message, Throwable throwable) {
        System.err.println(message + "\n    " + throwable);
    }
}
