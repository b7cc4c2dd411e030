/*
 * Holds the fetcher, context and listener so that, once AdRequestBuilderTask has built the
 * request, onRequestReady needs only the request to start the fetch.
 */
package unnamed;

import android.content.Context;

/**
 * Fetches the ad once its request is built.
 */
public class AdFetcherRequestCallback {
    private final AdFetcher adFetcher;
    private final Context context;
    private final AdFetcher.Listener listener;

    public AdFetcherRequestCallback(AdFetcher adFetcher, Context context, AdFetcher.Listener listener) {
        this.adFetcher = adFetcher;
        this.context = context;
        this.listener = listener;
    }

    public void onRequestReady(AdRequest request) {
        adFetcher.fetch(context, request, listener);
    }
}
