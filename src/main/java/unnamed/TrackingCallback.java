/*
 * Turns a tracking ping's outcome into one log line under the tag Tracking: an info line when
 * error is null, otherwise a warning that carries the exception.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;

/**
 * Logs whether a tracking ping reached the ad server.
 */
public class TrackingCallback {

    public void onResult(String url, IOException error) {
        if (error == null) {
            Log.i("Tracking", "sent " + url);
        } else {
            Log.w("Tracking", "not sent " + url + ": " + error);
        }
    }
}
