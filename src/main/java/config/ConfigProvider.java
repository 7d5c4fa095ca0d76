package config;

/**
 * The app's one push config, once it is set.
 */
public final class ConfigProvider {

    /**
     * Volatile so a config set on one thread is seen by workers on others.
     */
    private static volatile PushConfig config;

    private ConfigProvider() {
    }

    public static PushConfig getConfig() {
        return config;
    }

    public static void setConfig(PushConfig pushConfig) {
        config = pushConfig;
    }
}
