/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): any ad unit. Not the real library. */
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();

    String getPlacementId();
}
