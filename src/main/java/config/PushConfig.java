package config;

/**
 * The push settings the app is built with.
 */
public class PushConfig {

    private final SenderSettings senderSettings;

    public PushConfig(String senderId) {
        this.senderSettings = new SenderSettings(senderId);
    }

    public SenderSettings getSenderSettings() {
        return senderSettings;
    }

    /**
     * The push platform's sender: the id the app is registered under there.
     */
    public static class SenderSettings {

        private final String senderId;

        /**
         * This is package-private, so SenderSettings comes only from the config package, such as
         * PushConfig's constructor.
         */
        SenderSettings(String senderId) {
            this.senderId = senderId;
        }

        public String getSenderId() {
            return senderId;
        }
    }
}
