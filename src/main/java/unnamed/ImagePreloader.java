/*
 * Only a namespace for Callback, which ImageLoader.preload calls once on the main thread.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Hears the outcome of ImageLoader.preload.
 */
public interface ImagePreloader {

    interface Callback {
        void onImagesLoaded(ArrayList<NativeImage> images);

        void onFailure(AdErrorCode errorCode);
    }
}
