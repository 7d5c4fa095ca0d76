// Stand-in for the AppLovin ad SDK (com.applovin.adview), with the members this code calls.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/** Shows a loaded full-screen ad; its listeners are told, on the main thread, displayed, (clicked) and hidden. */
public final class AppLovinInterstitialAd {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAd create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAd();
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Nothing is displayed here; the SDK shows the ad full screen.
     */
    public void showAndRender(AppLovinAd ad) {
        boolean clicked = AppLovinSdk.clicked();
        new Handler(Looper.getMainLooper()).post(() -> {
            displayListener.adDisplayed(ad);
            if (clicked) {
                clickListener.adClicked(ad);
            }
            displayListener.adHidden(ad);
        });
    }
}
