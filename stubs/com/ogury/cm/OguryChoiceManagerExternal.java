// Stand-in for the Ogury ad SDK (com.ogury.cm), with the members this code calls.
package com.ogury.cm;

/** Takes the user's consent as the app's own consent tool gives it. */
public final class OguryChoiceManagerExternal {
    private OguryChoiceManagerExternal() {
    }

    /**
     * Ignored here; Ogury records the consent.
     */
    public static void setConsent(boolean consent, String consentTool) {
    }
}
