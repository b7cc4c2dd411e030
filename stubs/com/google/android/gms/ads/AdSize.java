/*
 * Stand-in for the AdMob SDK's banner size (an ad service that is not rebuilt here), in pixels.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Applied as 300 by 250 pixels here; in the AdMob SDK these are density-independent pixels.
     */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
