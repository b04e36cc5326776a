/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a banner view that stays empty.
 * loadAd() is only counted; no listener is ever called, as the network never fills.
 * Not the real library. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout implements Ad {
    private final String placementId;
    private AdListener adListener;
    private int loadAdCount = 0;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        loadAdCount++;
    }

    @Override
    public void destroy() {
        adListener = null;
        removeAllViews();
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** How many times loadAd() was called (read by tests). */
    public int getLoadAdCount() {
        return loadAdCount;
    }
}
