// Stand-in for the ironSource ad SDK (com.ironsource.mediationsdk), with the members this code calls.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

/** A banner's view; its listener is told what happens to it, a click on it among it. */
public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;
    private String instanceId;
    private boolean shown;

    public ISDemandOnlyBannerLayout(Activity activity) {
        super(activity);
    }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
        return listener;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    /** The instance whose banner it loaded: it tells its impression once, when its view is first shown. */
    public void loaded(String instanceId) {
        this.instanceId = instanceId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            listener.onBannerAdShown(instanceId);
        }
    }

    /** A user's click on the banner of the instance. */
    public void click(String instanceId) {
        listener.onBannerAdClicked(instanceId);
    }
}
