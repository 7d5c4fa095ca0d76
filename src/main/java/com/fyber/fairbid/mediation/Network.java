/*
 * Lists the networks the SDK can mediate, and pairs each one with a config name and a display
 * name. AdapterPool finds a config entry's network by comparing the entry's name with
 * getCanonicalName, and adapters report both names through these getters.
 */
package com.fyber.fairbid.mediation;

/** The ad networks the SDK mediates, by the name the config uses and the name shown to people. */
public enum Network {
    ADCOLONY("adcolony", "AdColony"),
    ADMOB("admob", "AdMob"),
    AMAZON("amazon", "Amazon"),
    APPLOVIN("applovin", "AppLovin"),
    CHARTBOOST("chartboost", "Chartboost"),
    /**
     * The canonical name differs from the constant's name here ("fyber_marketplace" and
     * FYBERMARKETPLACE). Lookups must therefore compare getCanonicalName and not name().
     */
    FYBERMARKETPLACE("fyber_marketplace", "Marketplace"),
    GAM("gam", "Google Ad Manager"),
    HYPRMX("hyprmx", "HyprMX"),
    INMOBI("inmobi", "InMobi"),
    IRONSOURCE("ironsource", "ironSource"),
    META("meta", "Meta Audience Network"),
    MINTEGRAL("mintegral", "Mintegral"),
    MYTARGET("mytarget", "myTarget"),
    OGURY("ogury", "Ogury"),
    PANGLE("pangle", "Pangle"),
    UNITYADS("unityads", "Unity Ads"),
    VERVE("verve", "Verve"),
    VUNGLE("vungle", "Vungle");

    private final String canonicalName;
    private final String marketingName;

    Network(String canonicalName, String marketingName) {
        this.canonicalName = canonicalName;
        this.marketingName = marketingName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public String getMarketingName() {
        return marketingName;
    }
}
