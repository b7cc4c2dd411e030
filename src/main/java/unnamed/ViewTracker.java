/*
 * Watches views on the main thread and fires each ad's recordImpression once, as soon as its view
 * is attached, shown and has at least half its area visible. track adds a view and restarts the
 * periodic check, which reruns every 100 ms while any view is waiting. The check removes a view
 * before recording, so one tracked view yields one impression. The map is unsynchronized and the
 * check reads it on the main thread, so track and clear belong on that thread too.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Records an ad's impression once a tracked view is attached, shown and at least half on
 * screen. The views are checked on the main thread until then.
 */
public class ViewTracker {
    private static final long CHECK_INTERVAL_MILLIS = 100;

    /**
     * Bound to the main looper, so check always runs on the UI thread where view geometry is read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, BaseNativeAd> trackedViews = new HashMap<>();
    /**
     * A single Rect reused by every visibility test to avoid allocating one per view per tick.
     */
    private final Rect visibleRect = new Rect();

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Iterates over a copy of the keys because matching entries are removed from the map
            // inside the loop.
            for (View view : new ArrayList<>(trackedViews.keySet())) {
                if (isHalfVisible(view)) {
                    trackedViews.remove(view).recordImpression();
                }
            }
            // The loop reschedules itself only while views remain, so it stops once every ad has
            // its impression or after clear.
            if (!trackedViews.isEmpty()) {
                handler.postDelayed(this, CHECK_INTERVAL_MILLIS);
            }
        }
    };

    public ViewTracker(View mainView) {
    }

    /**
     * Tracking the same view again replaces its ad.
     */
    public void track(View view, BaseNativeAd ad) {
        trackedViews.put(view, ad);
        // Removing any pending check before posting keeps a single check scheduled; the first
        // check runs on the next main-loop turn, not after 100 ms.
        handler.removeCallbacks(check);
        handler.post(check);
    }

    private boolean isHalfVisible(View view) {
        // Computed as a long so that large views cannot overflow int. A zero-size view never
        // counts as visible.
        long area = (long) view.getWidth() * view.getHeight();
        // Comparing twice the visible area with the full area avoids division. For a 300x250 view,
        // a visible 300x125 strip gives 2*37500 = 75000 ≥ 75000, so it counts.
        return view.isAttachedToWindow() && view.isShown() && area > 0
                && view.getGlobalVisibleRect(visibleRect)
                && 2L * visibleRect.width() * visibleRect.height() >= area;
    }

    public void clear() {
        trackedViews.clear();
        handler.removeCallbacks(check);
    }

    public void destroy() {
        clear();
    }
}
