/*
 * Stand-in for the AppLovin SDK's ad entity (an ad service that is not rebuilt here): one ad as
 * the stand-in ad server's JSON answer gives it; AdFetcher fills it from that JSON.
 */
package com.applovin.api.entity;

import org.json.JSONObject;

public class AppLovinAd {
    private final JSONObject json;

    public AppLovinAd(JSONObject json) {
        this.json = json;
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getText() {
        return json.optString("text");
    }

    public String getCallToAction() {
        return json.optString("call_to_action");
    }

    public String getIconUrl() {
        return json.optString("icon_url");
    }

    public String getBannerUrl() {
        return json.optString("banner_url");
    }

    public String getImpressionUrl() {
        return json.optString("impression_url");
    }

    public String getClickUrl() {
        return json.optString("click_url");
    }
}
