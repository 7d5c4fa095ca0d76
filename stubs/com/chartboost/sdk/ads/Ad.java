// Stand-in for the Chartboost ad SDK (com.chartboost.sdk), with the members this code calls.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.callbacks.AdCallback;
import com.chartboost.sdk.callbacks.CacheError;

/** A full-screen ad of a location: a cache fills unless a test asks for a no fill; a show tells, on the main thread, shown and dismissed. */
public abstract class Ad<C extends AdCallback> {
    final String location;
    final C callback;
    private boolean cached;

    Ad(String location, C callback) {
        this.location = location;
        this.callback = callback;
    }

    public void cache() {
        if (Chartboost.nextCacheNoFill) {
            Chartboost.nextCacheNoFill = false;
            callback.onAdCached(location, new CacheError("No ad found"));
            return;
        }
        cached = true;
        callback.onAdCached(location, null);
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Shows even if not cached, where Chartboost reports a show error.
     */
    public void show() {
        cached = false;
        boolean clicked = Chartboost.nextShowClicked;
        Chartboost.nextShowClicked = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdShown(location);
            if (clicked) {
                callback.onAdClicked(location);
            }
            beforeDismiss();
            callback.onAdDismissed(location);
        });
    }

    void beforeDismiss() {
    }
}
