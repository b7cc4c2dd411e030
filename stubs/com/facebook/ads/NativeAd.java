/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): one
 * native ad, loaded as the first ad of the stand-in ad server's answer for its placement.
 * Registering views for interaction logs the impression; a click on a registered view reports a
 * click.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeAd implements Ad {
    private final Context context;
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private JSONObject json;
    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    NativeAd(Context context, String placementId, JSONObject json) {
        this(context, placementId);
        this.json = json;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final NativeAdsManager manager = new NativeAdsManager(context, placementId, 1);
        manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                NativeAd first = manager.nextNativeAd();
                if (first != null) {
                    json = first.json;
                }
                if (adListener == null) {
                    return;
                }
                if (first == null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }

            @Override
            public void onAdError(AdError error) {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, error);
                }
            }
        });
        manager.loadAds();
    }

    public boolean isAdLoaded() {
        return json != null;
    }

    public String getId() {
        return json.optString("id");
    }

    public String getAdTitle() {
        return json.optString("title");
    }

    public String getAdBody() {
        return json.optString("body");
    }

    public String getAdCallToAction() {
        return json.optString("call_to_action");
    }

    public String getAdSocialContext() {
        return json.optString("social_context");
    }

    public Rating getAdStarRating() {
        JSONObject rating = json.optJSONObject("rating");
        return rating == null ? null : new Rating(rating.optDouble("value"), rating.optDouble("scale"));
    }

    public Image getAdCoverImage() {
        return json.has("cover_url") ? new Image(json.optString("cover_url")) : null;
    }

    public Image getAdIcon() {
        return json.has("icon_url") ? new Image(json.optString("icon_url")) : null;
    }

    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(clickable);
        }
        // The impression is reported as soon as views are registered, unlike the Audience Network
        // SDK, which logs it only once the ad view is seen on screen.
        if (adListener != null) {
            adListener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public void destroy() {
        unregisterView();
        adListener = null;
    }

    public static class Rating {
        private final double value;
        private final double scale;

        Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
