/*
 * Stand-in for the AdMob SDK (an ad service that is not rebuilt here): a banner view that asks
 * the stand-in ad server for <stark.server>/admob/<adUnitId>.json and shows a plain solid
 * placeholder for a fill. 404 is no fill, {"error": code} that error, a failed request a
 * network error. A click on it reports the ad opened and the app left.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import java.io.FileNotFoundException;

import unnamed.TrackingRequestQueue;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adListener != null) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored here, while the AdMob SDK sends the request's targeting with the ad
     * call.
     */
    public void loadAd(AdRequest request) {
        String url = TrackingRequestQueue.server() + "/admob/" + adUnitId + ".json";
        TrackingRequestQueue.fetchJson(url, new TrackingRequestQueue.Answer() {
            @Override
            public void onAnswer(JSONObject json, Exception error) {
                if (adListener == null) {
                    return;
                }
                if (error instanceof FileNotFoundException) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                } else if (error != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                } else if (json.has("error")) {
                    adListener.onAdFailedToLoad(json.optInt("error"));
                } else {
                    setBackgroundColor(Color.rgb(30, 136, 229));
                    setMinimumWidth(adSize.width);
                    setMinimumHeight(adSize.height);
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Only drops the listener here; the AdMob SDK's destroy also tears down the banner's web
     * content.
     */
    public void destroy() {
        adListener = null;
    }
}
