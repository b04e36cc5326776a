/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a full-screen ad that is never
 * loaded. loadAd() is only counted; no listener is ever called. Not the real library. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private int loadAdCount = 0;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        loadAdCount++;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public boolean show() {
        return false;
    }

    @Override
    public void destroy() {
        adListener = null;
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
