// Stand-in for the exchange's ad SDK bridge: a loaded banner, a plain view of 320x50.
package com.fyber.marketplace.fairbid.bridge;

import android.content.Context;
import android.view.View;

/** Its display listener is told it was shown once its view is attached. */
public final class MarketplaceBannerAd {
    private final View view;
    private volatile MarketplaceBannerDisplayEventsListener listener;

    MarketplaceBannerAd(Context context) {
        view = new View(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setDisplayListener(MarketplaceBannerDisplayEventsListener listener) {
        this.listener = listener;
    }

    public boolean canRefresh() {
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * Fixed 320x50 here; the exchange's gives the loaded ad's size.
     */
    public int getAdWidth() {
        return 320;
    }

    public int getAdHeight() {
        return 50;
    }

}
