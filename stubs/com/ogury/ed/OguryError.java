// Stand-in for the Ogury ad SDK (com.ogury.ed), with the members this code calls.
package com.ogury.ed;

/** Why an ad did not load or show. */
public class OguryError extends Exception {
    public OguryError(String message) {
        super(message);
    }
}
