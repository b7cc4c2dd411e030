/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): an
 * AdListener that ignores every event it does not override.
 */
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError error) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
