/*
 * The click ping runs on Bolts' background executor while the market intent starts at once,
 * without waiting for the ping.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import bolts.Task;

/**
 * Sends a click to the ad server and opens the clicked app's market page.
 */
public final class MarketLauncher {

    private MarketLauncher() {
    }

    public static void launch(Context context, MarketIntentInfo info) {
        Task.BACKGROUND_EXECUTOR.execute(
                TrackingRequestQueue.ping(info.clickUrl, info.timeoutMillis, new TrackingCallback()));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
        // Needed because context need not be an Activity, and starting an activity from another
        // context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("MarketLauncher", "no market app for " + info.packageName);
        }
    }
}
