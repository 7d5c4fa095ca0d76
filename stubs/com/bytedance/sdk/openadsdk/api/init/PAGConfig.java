// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk.api), with the members this code calls.
package com.bytedance.sdk.openadsdk.api.init;

/** The SDK's start settings: the app id and the privacy flags. */
public final class PAGConfig {
    private PAGConfig() {
    }

    public static void setGDPRConsent(int consent) {
    }

    /**
     * Every setting is dropped; the SDK's builder keeps each for its start.
     */
    public static final class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder setUserData(String userData) {
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            return this;
        }

        public Builder setChildDirected(int childDirected) {
            return this;
        }

        public Builder setDoNotSell(int doNotSell) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig();
        }
    }
}
