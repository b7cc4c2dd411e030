/*
 * Drives ExampleActivity through its lifecycle as a Robolectric test. It waits on the main looper
 * for a load outcome, taps the ad once if one loaded, then pauses, stops and destroys the Activity
 * so onDestroy releases the ad.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts ExampleActivity under Robolectric, its Android host here, for the system properties
 * "network" and "placement", against the ad server that "stark.server" names: it shows the
 * Activity, taps the ad once as a user would, then destroys the Activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws InterruptedException {
        // The system properties default to network "admob" and placement "banner" when unset.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra("network", System.getProperty("network", "admob"))
                .putExtra("placement", System.getProperty("placement", "banner"));
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        ExampleActivity activity = controller.get();
        // At most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds of
        // sleep in all, ending early on a failure or an impression.
        for (int i = 0; i < 1000 && activity.failure == null && !activity.impressed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failed load leaves ad null, so there is nothing to tap.
        if (activity.ad != null) {
            tap(activity.holder.mediaViewContainer);
        }
        controller.pause().stop().destroy();
    }

    /** Touches the middle of the view, down then up, the way a finger would. */
    private static void tap(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Centre in window coordinates: the left edge plus half the width, the top plus half the
        // height.
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 100 ms after the down, and both share the down time, so together
        // they form one gesture.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        // The view posts its click to the main looper on the up event, so idling runs the listener
        // before the Activity is torn down.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
