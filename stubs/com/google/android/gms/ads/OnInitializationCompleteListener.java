// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads;

/** Told once the SDK has started. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete();
}
