// Stand-in for the Vungle ad SDK (com.vungle.warren), with the members this code calls.
package com.vungle.warren;

/** Settings the SDK starts with. */
public class VungleSettings {
    private VungleSettings() {
    }

    public static class Builder {
        /**
         * This stub ignores the opt-out, while Vungle's settings keep it.
         */
        public Builder setAndroidIdOptOut(boolean optOut) {
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings();
        }
    }
}
