/*
 * Fetches a placement's ads from UnionAdManager's cache on a background thread and requests fresh
 * ones when the cached list is null, empty or expired. It then hands the result to the inherited
 * onAdsFetched on the UI thread. Each fetch also resets the placement's loop cursor to zero.
 */
package org.galvalor.stark.nativeads.adapter;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import unnamed.AdSource;
import unnamed.UnionAdCursor;
import unnamed.UnionAdManager;
import unnamed.UnionAdResult;

/**
 * calling ads from FamilyAppUnion
 */
public class FamilyAppUnionNative extends UnionNative {

    @Override protected final AdSource getSourceType() {
        return AdSource.FAMILY_APP_UNION;
    }

    @Override protected final void fetchAds() {
        final FamilyAppUnionNative self = this;

        // start task, fetch asynchronously
        Task.call(new Callable<Object>() {
            @Override public final Object call() throws Exception {
                // try to fetch one page ad
                return this.fetchUnion();
            }
            private UnionAdResult fetchUnion() throws Exception {
                // result
                UnionAdResult result = null;

                // fetch one page ad
                try {
                    UnionAdManager unionAdManager = UnionAdManager.getInstance(self.context);
                    result = unionAdManager.getCachedAds(self.placementId, self.filter, self.tag);

                    // reset the loop index
                    UnionAdCursor.getInstance().setIndex(self.placementId, 0);

                    // request remote when nothing is cached or the cache is expired
                    if (result.ads == null || result.ads.size() <= 0 || result.isExpired()) {
                        // Blocks the background thread until the remote request finishes, then
                        // rereads the cache so that the new ads are returned.
                        unionAdManager.requestAds(self.placementId, self.filter, self.tag).get();

                        // re-fetch this time
                        result = unionAdManager.getCachedAds(self.placementId, self.filter, self.tag);
                    }
                } catch (Exception error) {
                }

                // If an exception occurs, this returns whatever result was read last, possibly
                // null, and onAdsFetched still receives it.
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override public final Object then(Task task) throws Exception {
                // Skipped once the listener is gone, so a fetch that finishes after that point has
                // no effect.
                if (task != null && self.listener != null) {
                    UnionAdResult result = (UnionAdResult) task.getResult();
                    self.onAdsFetched(result);
                }

                return true;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

}
