/* Stand-in for the Facebook Audience Network SDK (com.facebook.ads): ad callbacks. The stand-in never
 * calls them, as its ads never fill. Not the real library. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
