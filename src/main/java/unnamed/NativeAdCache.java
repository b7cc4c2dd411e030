/*
 * A process-wide store of loaded ad lists that all callers share through getInstance. Each list
 * sits in one HashMap under its request id and a caller-chosen key. Every access holds the
 * instance lock, so put, get and remove from different threads see each other's writes.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ads a host keeps per request id, each under its source label followed by its placement id.
 */
public final class NativeAdCache {
    private static final NativeAdCache INSTANCE = new NativeAdCache();

    private final Map<String, List<BaseNativeAd>> ads = new HashMap<>();

    private NativeAdCache() {
    }

    public static NativeAdCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String requestId, String key, List<BaseNativeAd> list) {
        // The two parts are joined with a slash, so ("request-1", "x") is stored under
        // "request-1/x". A second put with the same pair replaces the earlier list, and get
        // returns null for a pair that was never put or has been removed.
        ads.put(requestId + "/" + key, list);
    }

    public synchronized List<BaseNativeAd> get(String requestId, String key) {
        return ads.get(requestId + "/" + key);
    }

    public synchronized void remove(String requestId, String key) {
        ads.remove(requestId + "/" + key);
    }
}
