/*
 * Fetches recommend ads like the plain union fetch, but keeps a loop index and the first ad's
 * package name in stark_shared_prefs. These values are read through StarkPrefs and written through
 * MutiProcessSharedPrefProvider. The background step reuses the cache while it is fresh and enough
 * ads remain past the index; otherwise it requests and rereads. The UI step resets the index to
 * zero whenever the first cached ad's package name changes, then passes the result to
 * onAdsFetched.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

import org.galvalor.stark.share.MutiProcessSharedPrefProvider;

import unnamed.AdSource;
import unnamed.StarkPrefs;
import unnamed.UnionAdItem;
import unnamed.UnionAdManager;
import unnamed.UnionAdResult;

/**
 * Calling Recommend ads from FamilyAppUnion
 */
public class FamilyRecommendUnionNative extends UnionNative {

    @Override protected final AdSource getSourceType() {
        return AdSource.FAMILY_APP_RECOMMEND;
    }

    @Override protected final void fetchAds() {
        final FamilyRecommendUnionNative self = this;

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
                    // cached loop index
                    int lastIndex = self.getLastLoopIndex();

                    // check cursor
                    int mode = self.adCount;

                    UnionAdManager unionAdManager = UnionAdManager.getInstance(self.context);
                    result = unionAdManager.getCachedAds(self.placementId, self.filter, self.tag);

                    // keep the cached ads while they are fresh and enough are left
                    if (result.ads != null) {
                        int size = result.ads.size();
                        // The cache is kept only if it is unexpired and enough ads remain. With 10
                        // ads and lastIndex 7, adCount 3 keeps it (3 <= 10 - 7) while adCount 4
                        // requests anew; adCount 1 only needs lastIndex below the size.
                        if (!result.isExpired() && (mode == 1 && lastIndex < size || mode <= size - lastIndex)) {
                            return result;
                        }
                    }

                    // request remote
                    unionAdManager.requestAds(self.placementId, self.filter, self.tag).get();

                    // re-fetch this time
                    result = unionAdManager.getCachedAds(self.placementId, self.filter, self.tag);
                } catch (Exception error) {
                }

                // If an exception occurs, this returns the last result read, possibly null.
                return result;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override public final Object then(Task task) throws Exception {
                if (task != null && self.listener != null) {
                    UnionAdResult result = (UnionAdResult) task.getResult();
                    // Only a fresh, non-empty result can change the stored package name; any other
                    // result is passed on unchanged.
                    if (result != null && !result.isExpired() && result.ads != null && result.ads.size() > 0) {
                        // compare last package name
                        String lastPackageName = StarkPrefs.getString(self.context, "sp.key.last.package.name", "stark_shared_prefs", "");
                        UnionAdItem firstItem = result.ads.get(0);
                        if (firstItem != null) {
                            String fetchFirstPackageName = firstItem.packageName;
                            // A different first package name restarts the loop at 0 and stores the
                            // new name for the next comparison.
                            if (!TextUtils.isEmpty(fetchFirstPackageName) && !fetchFirstPackageName.equals(lastPackageName)) {
                                // reset
                                self.setLastLoopIndex(0);

                                // change to new ad
                                Context context = self.context;
                                ContentValues values = new ContentValues();
                                values.put("sp.key.last.package.name", fetchFirstPackageName);
                                // The write goes through the provider's /put/string URI for
                                // stark_shared_prefs; in this file StarkPrefs is used only for
                                // reads.
                                context.getContentResolver()
                                        .update(Uri.parse("content://" + MutiProcessSharedPrefProvider.getAuthority(context)
                                        + "/put/string/stark_shared_prefs"), values, null, null);
                            }
                        }
                    }

                    // Called for any result, including null or expired ones.
                    self.onAdsFetched(result);
                }

                return true;
            }
        }, Task.UI_THREAD_EXECUTOR).makeVoid();
    }

    @Override protected final int getLastLoopIndex() {
        // Reads the stored loop index under the same key that setLastLoopIndex writes.
        return StarkPrefs.getInt(this.context, "sp.key.last.loop.index", "stark_shared_prefs");
    }

    @Override protected final void setLastLoopIndex(int index) {
        Context context = this.context;
        ContentValues values = new ContentValues();
        values.put("sp.key.last.loop.index", index);
        // The /put/integer path stores the index as an integer under the key that getLastLoopIndex
        // reads.
        context.getContentResolver()
                .update(Uri.parse("content://" + MutiProcessSharedPrefProvider.getAuthority(context) + "/put/integer/stark_shared_prefs"),
                values, null, null);
    }

}
