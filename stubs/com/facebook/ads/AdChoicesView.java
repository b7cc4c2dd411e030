/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): the
 * AdChoices mark, shown as a small plain solid placeholder.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    /**
     * The ad and expandable are ignored here; the Audience Network view shows the AdChoices icon,
     * which opens the ad's info link when tapped.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
