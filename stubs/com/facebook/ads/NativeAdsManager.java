/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): loads
 * up to adCount native ads from the stand-in ad server's <stark.server>/facebook/<placementId>.json
 * ({"ads": [...]}). 404 is no fill, {"error": code} that error, a failed request a network error.
 */
package com.facebook.ads;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import unnamed.TrackingRequestQueue;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int adCount;
    private final List<NativeAd> ads = new ArrayList<>();
    private int nextIndex;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.context = context;
        this.placementId = placementId;
        this.adCount = adCount;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        String url = TrackingRequestQueue.server() + "/facebook/" + placementId + ".json";
        TrackingRequestQueue.fetchJson(url, new TrackingRequestQueue.Answer() {
            @Override
            public void onAnswer(JSONObject json, Exception error) {
                if (error instanceof FileNotFoundException) {
                    listener.onAdError(AdError.NO_FILL);
                } else if (error != null) {
                    listener.onAdError(AdError.NETWORK_ERROR);
                } else if (json.has("error")) {
                    listener.onAdError(new AdError(json.optInt("error")));
                } else {
                    JSONArray array = json.optJSONArray("ads");
                    for (int i = 0; array != null && i < array.length() && ads.size() < adCount; i++) {
                        ads.add(new NativeAd(context, placementId, array.optJSONObject(i)));
                    }
                    listener.onAdsLoaded();
                }
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /**
     * Past the last loaded ad this stub returns null (and returns null at once when nothing
     * loaded), while the Audience Network manager cycles back through its loaded ads.
     */
    public NativeAd nextNativeAd() {
        return nextIndex < ads.size() ? ads.get(nextIndex++) : null;
    }
}
