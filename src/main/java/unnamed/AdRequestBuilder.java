/*
 * knownId is static and volatile, so the task's background write is seen by builders made later in
 * this process.
 */
package unnamed;

/**
 * Starts an AppLovin request. cachedId is the device identifier once this process knows it,
 * else empty: then AdRequestBuilderTask reads it first.
 */
public class AdRequestBuilder {
    static volatile String knownId = "";

    public AdFetcherRequestCallback callback;
    public String cachedId = knownId;
}
