/*
 * Runs in two steps. doInBackground reads or creates the stored identifier and builds the
 * AdRequest, then onPostExecute passes it on the main thread to builder.callback, which must be
 * set by then.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.UUID;

/**
 * Reads the device identifier off the main thread (a random UUID made once per install), builds
 * the request and hands it to the builder's callback.
 */
public class AdRequestBuilderTask extends AsyncTask<Void, Void, AdRequest> {
    private static final String PREFS_NAME = "stark_applovin";
    private static final String KEY_DEVICE_ID = "device_id";

    private final AdRequestBuilder builder;
    private final Context context;
    private final String placementId;

    public AdRequestBuilderTask(AdRequestBuilder builder, Context context, String placementId) {
        this.builder = builder;
        this.context = context;
        this.placementId = placementId;
    }

    @Override
    protected AdRequest doInBackground(Void... voids) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // Only the first run per install makes an id; apply stores it without waiting for the
        // write.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        // Shares the id with builders made later, so they start with it in cachedId.
        AdRequestBuilder.knownId = id;
        AdRequest request = new AdRequest(context, placementId);
        request.identifier = id;
        return request;
    }

    @Override
    protected void onPostExecute(AdRequest request) {
        // The callback is read now, not when the task was built.
        builder.callback.onRequestReady(request);
    }
}
