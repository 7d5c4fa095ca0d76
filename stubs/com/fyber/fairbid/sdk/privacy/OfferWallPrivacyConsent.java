// Stand-in for the offer wall ad service's privacy consents: GDPR (granted or not) and a CCPA privacy string.
package com.fyber.fairbid.sdk.privacy;

public abstract class OfferWallPrivacyConsent {

    public static final class GDPR extends OfferWallPrivacyConsent {
        public final boolean granted;

        public GDPR(boolean granted) {
            this.granted = granted;
        }

        @Override
        public String toString() {
            return "GDPR(" + granted + ")";
        }
    }

    public static final class CCPA extends OfferWallPrivacyConsent {
        public final String privacyString;

        public CCPA(String privacyString) {
            this.privacyString = privacyString;
        }

        @Override
        public String toString() {
            return "CCPA(" + privacyString + ")";
        }
    }
}
