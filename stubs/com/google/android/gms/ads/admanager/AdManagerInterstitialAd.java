// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), with the members this code calls.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenAd;

/** An interstitial ad of a Google Ad Manager ad unit. */
public class AdManagerInterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        load(new AdManagerInterstitialAd(), callback);
    }

    public void show(Activity activity) {
        show((com.google.android.gms.ads.OnUserEarnedRewardListener) null);
    }
}
