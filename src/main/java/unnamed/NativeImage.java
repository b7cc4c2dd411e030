/*
 * Pairs an image address with its decoded bitmap; either field may be null.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * An ad image: its URL and, once downloaded, its bitmap.
 */
public class NativeImage {
    public String url;
    public Bitmap bitmap;

    /**
     * Leaves both url and bitmap null.
     */
    public NativeImage() {
    }

    public NativeImage(String url) {
        this.url = url;
    }
}
