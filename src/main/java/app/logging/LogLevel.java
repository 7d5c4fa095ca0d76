package app.logging;

import java.util.Locale;

/**
 * Log levels; {@link #toString()} gives the lowercase name.
 */
public enum LogLevel {
    /**
     * Declared from most to least severe, so ordinal() follows severity, e.g. FATAL is 0.
     */
    FATAL,
    ERROR,
    WARN,
    INFO,
    DEBUG;

    @Override
    public String toString() {
        // Locale.ROOT keeps the output stable under any locale, so INFO is always "info" even
        // under a Turkish locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
