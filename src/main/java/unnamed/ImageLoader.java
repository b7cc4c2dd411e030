/*
 * Both entry points run download on the Bolts background executor and continue on the UI thread
 * executor, so callbacks and view updates happen on the main thread. download fetches the bytes
 * through TrackingRequestQueue and turns a non-image answer into an IOException, which faults the
 * task.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * Downloads ad images off the main thread and hands them back on it.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** Downloads every URL; the callback gets an image per URL, or IMAGE_DOWNLOAD_FAILURE when any fails. */
    public static void preload(Context context, final List<String> urls, final ImagePreloader.Callback callback) {
        Task.callInBackground(new Callable<ArrayList<NativeImage>>() {
            @Override
            public ArrayList<NativeImage> call() throws IOException {
                ArrayList<NativeImage> images = new ArrayList<>();
                // Downloads run one after another; the first failure ends the loop and faults the
                // task, so no partial list is delivered. An empty list delivers an empty result.
                for (String url : urls) {
                    images.add(download(url));
                }
                return images;
            }
        }).continueWith(new Continuation<ArrayList<NativeImage>, Void>() {
            @Override
            public Void then(Task<ArrayList<NativeImage>> task) {
                if (task.isFaulted()) {
                    callback.onFailure(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                } else {
                    // Images come back in the order of urls.
                    callback.onImagesLoaded(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Shows the image's bitmap, downloading it first when it has none. */
    public static void display(final NativeImage image, final ImageView imageView) {
        // A bitmap already on the image is shown at once, with no download.
        if (image.bitmap != null) {
            imageView.setImageBitmap(image.bitmap);
            return;
        }
        // With no bitmap and no URL, the view is left untouched.
        if (TextUtils.isEmpty(image.url)) {
            return;
        }
        Task.callInBackground(new Callable<NativeImage>() {
            @Override
            public NativeImage call() throws IOException {
                return download(image.url);
            }
        }).continueWith(new Continuation<NativeImage, Void>() {
            @Override
            public Void then(Task<NativeImage> task) {
                // On failure nothing is shown and nothing is reported.
                if (!task.isFaulted()) {
                    // The bitmap is kept on the NativeImage, so the next display of it skips the
                    // download.
                    image.bitmap = task.getResult().bitmap;
                    imageView.setImageBitmap(image.bitmap);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private static NativeImage download(String url) throws IOException {
        byte[] data = TrackingRequestQueue.get(url, TrackingRequestQueue.TIMEOUT_MILLIS);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // decodeByteArray returns null for bytes it can't decode; throwing here makes that a
        // fault, the same as a network error.
        if (bitmap == null) {
            throw new IOException("not an image: " + url);
        }
        NativeImage image = new NativeImage(url);
        image.bitmap = bitmap;
        return image;
    }
}
