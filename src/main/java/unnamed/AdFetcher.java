/*
 * Wraps TrackingRequestQueue.fetchJson and sorts each answer into one listener call: an AppLovinAd
 * built from the JSON, or an AdError.
 */
package unnamed;

import android.content.Context;

import com.applovin.api.entity.AppLovinAd;

import org.json.JSONObject;

import java.io.FileNotFoundException;

/**
 * Fetches one AppLovin ad off the main thread and answers on it: the ad, the server's
 * {"error": code}, 14 (no fill) for an unknown placement, -1 for any other failure.
 */
public class AdFetcher {

    public interface Listener {
        void onAdLoaded(AppLovinAd ad);

        void onError(AdError error);
    }

    public void fetch(Context context, AdRequest request, final Listener listener) {
        TrackingRequestQueue.fetchJson(request.getUrl(), new TrackingRequestQueue.Answer() {
            @Override
            public void onAnswer(JSONObject json, Exception error) {
                // Checked first because it is also an error; json is read only when no error came.
                if (error instanceof FileNotFoundException) {
                    listener.onError(new AdError(14));
                } else if (error != null) {
                    listener.onError(new AdError(-1));
                } else if (json.has("error")) {
                    // optInt gives 0 when the value can't be read as a number.
                    listener.onError(new AdError(json.optInt("error")));
                } else {
                    listener.onAdLoaded(new AppLovinAd(json));
                }
            }
        });
    }
}
