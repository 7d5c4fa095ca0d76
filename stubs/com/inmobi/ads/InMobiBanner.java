// Stand-in for the InMobi ad SDK (com.inmobi.ads), with the members this code calls.
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

/** A banner of a placement, loaded from a bid's markup; the load tells the listener its outcome. */
public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;
    private boolean shown;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setExtras(Map<String, String> extras) {
    }

    public void setEnableAutoRefresh(boolean enabled) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(byte[] markup) {
        // The listener is told at once here; InMobi's load answers later.
        if (InMobiAds.fills()) {
            listener.onAdLoaded(this);
        } else {
            listener.onAdLoadFailed(this, "No fill");
        }
    }

    public void destroy() {
    }

    /** The banner's impression, told once, when its view is first shown: attached to a window. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onAdImpression(this);
        }
    }
}
