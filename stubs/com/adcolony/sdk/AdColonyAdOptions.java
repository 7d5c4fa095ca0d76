// Stand-in for the AdColony ad SDK (com.adcolony.sdk), with the members this code calls.
package com.adcolony.sdk;

/** Options of one ad request, such as the bid markup under "adm". */
public class AdColonyAdOptions {
    /**
     * Both arguments ignored.
     */
    public AdColonyAdOptions setOption(String key, String value) {
        return this;
    }
}
