/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): the
 * ad's media, shown as a plain solid placeholder.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MediaView extends View {

    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(66, 103, 178));
    }

    /**
     * Empty here; the Audience Network MediaView shows the ad's cover image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
