/*
 * Keeps fetched union ads per placement, filter and tag, and fetches fresh ones from the server's
 * /union/ path. requestAds queues a fetch on a single worker thread, parses the "ads" array into
 * items and stores the result with the fetch time. getCachedAds answers from memory and never
 * triggers a fetch, so callers decide when to refresh, for example by checking
 * UnionAdResult.isExpired. The instance and its cache are shared process-wide once getInstance has
 * created it.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Keeps the union ads in memory under placement, filter and tag, and refreshes them from the
 * union server (the system property "stark.server").
 */
public final class UnionAdManager {
    /**
     * Created lazily under the class lock in getInstance and kept for the life of the process.
     */
    private static UnionAdManager instance;

    /**
     * A concurrent map, because the worker thread writes here while callers read from any thread.
     */
    private final Map<String, UnionAdResult> cache = new ConcurrentHashMap<>();
    /**
     * A single worker, so fetches run one after another and a later result for the same key
     * overwrites an earlier one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UnionAdManager() {
    }

    public static synchronized UnionAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnionAdManager();
        }
        return instance;
    }

    /**
     * Plain string concatenation, so a null part becomes the text null: ("p1", null, "t") gives
     * "p1|null|t".
     */
    private static String key(String placementId, String filter, String tag) {
        return placementId + "|" + filter + "|" + tag;
    }

    /** The cached ads, or an empty result when there are none. */
    public UnionAdResult getCachedAds(String placementId, String filter, String tag) {
        UnionAdResult result = cache.get(key(placementId, filter, tag));
        // The empty fallback has fetch time 0, so its isExpired is already true once the device
        // has been up longer than an hour.
        return result != null ? result : new UnionAdResult(Collections.<UnionAdItem>emptyList(), 0);
    }

    /** Fetches the ads in the background; on failure the cached ones stay and the future fails. */
    public Future<UnionAdResult> requestAds(final String placementId, final String filter, final String tag) {
        return executor.submit(new Callable<UnionAdResult>() {
            @Override
            public UnionAdResult call() throws Exception {
                // filter and tag go into the query as they are; a null one appears as the text
                // null.
                String url = TrackingRequestQueue.server() + "/union/" + placementId
                        + ".json?filter=" + filter + "&tag=" + tag;
                // A missing "ads" key throws JSONException. That fails the Future and skips the
                // cache write below, so the earlier entry stays.
                JSONArray array = TrackingRequestQueue.getJson(url).getJSONArray("ads");
                List<UnionAdItem> ads = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    UnionAdItem item = new UnionAdItem();
                    // optString yields an empty string for a missing key instead of throwing.
                    item.packageName = json.optString("package_name");
                    item.title = json.optString("title");
                    item.iconUrl = json.optString("icon_url");
                    item.clickUrl = json.optString("click_url");
                    ads.add(item);
                }
                // elapsedRealtime counts time since boot, so changing the wall clock does not move
                // the expiry.
                UnionAdResult result = new UnionAdResult(ads, SystemClock.elapsedRealtime());
                // Reached only after every entry has parsed; the whole list replaces whatever was
                // cached under this key.
                cache.put(key(placementId, filter, tag), result);
                return result;
            }
        });
    }
}
