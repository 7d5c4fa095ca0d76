// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

/** The app's options: its store, child flag and privacy frameworks with their consent strings. */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";

    /**
     * Every setter here ignores its arguments.
     */
    public AdColonyAppOptions setOriginStore(String store) {
        return this;
    }

    public AdColonyAppOptions setIsChildDirectedApp(boolean childDirected) {
        return this;
    }

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        return this;
    }
}
