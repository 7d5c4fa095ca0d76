package registration;

/**
 * Gets and drops the device's push token on one push platform.
 */
public interface TokenRegistrar {

    void init();

    /**
     * May throw; callers must catch it.
     */
    void verifyConfiguration(String appId) throws Exception;

    void registerDevice();

    void unregisterDevice();
}
