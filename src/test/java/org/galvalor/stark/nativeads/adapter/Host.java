/*
 * Plays the host's part for the adapter tests. It starts the local answer server once, builds the
 * extras map an adapter reads, and acts as both the load listener and the ad event listener,
 * keeping each callback in a list. load and waitUntil poll while idling the paused Robolectric
 * main looper, because adapters deliver results on the main thread. failuresAtTimeout and
 * unreachableServer redirect stark.server to other sockets, so every test calls server() first to
 * point it back.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInAdServer;
import unnamed.AdErrorCode;
import unnamed.BaseNativeAd;
import unnamed.NativeAdAdapter;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;

/**
 * Does the host's part in the tests: the stand-in ad server, the extras of a load, a listener
 * that keeps what it hears and views shown on screen.
 */
final class Host implements NativeAdAdapter.Listener, BaseNativeAd.EventListener {

    /** Calls one adapter's loadNativeAd as a host does. */
    interface Adapter {
        void load(Host host, Map<String, Object> extras);
    }

    /**
     * Passed as extras and expected back on each delivered ad's weight and expireDuration.
     */
    static final float WEIGHT = 0.5f;
    static final long EXPIRE = 60000L;
    /**
     * Static, so one server and its request log live across all tests in the JVM.
     */
    private static StandInAdServer server;

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onLoaded, onFailure and the event callbacks; the tests read them after waiting.
     */
    final List<BaseNativeAd> ads = new ArrayList<>();
    final List<AdErrorCode> failures = new ArrayList<>();
    final List<String> events = new ArrayList<>();

    /** The stand-in ad server on a free port, with stark.server pointing at it. */
    static StandInAdServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port; the answers come from files under
            // stubs/answers.
            server = new StandInAdServer(new File("stubs/answers"), 0);
        }
        // Set on every call, so it also undoes an earlier silentServer or unreachableServer.
        System.setProperty("stark.server", server.getUrl());
        return server;
    }

    static int requestsTo(String prefix) {
        int count = 0;
        // Counts over a copy because the server's threads may append while this loop runs.
        for (String request : new ArrayList<>(server.requests)) {
            count += request.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }

    /** A socket that takes connections and never answers; stark.server points at it. */
    static ServerSocket silentServer() throws IOException {
        // Nothing ever accepts a connection on this socket, so a client connects and waits for an
        // answer that never comes.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("stark.server", "http://127.0.0.1:" + socket.getLocalPort());
        return socket;
    }

    /** Points stark.server at a port that nothing listens on. */
    static void unreachableServer() throws IOException {
        // Closing it right away leaves a port that refuses connections.
        silentServer().close();
    }

    static RequestParameters request(String placementId) {
        RequestParameters params = new RequestParameters();
        // Every request shares the id "request-1", so NativeAdCache keys differ only by source and
        // placement.
        params.requestId = "request-1";
        params.placementId = placementId;
        return params;
    }

    static Map<String, Object> extras(RequestParameters params) {
        Map<String, Object> extras = new HashMap<>();
        // The keys an adapter reads its parameters, weight and expiry from.
        extras.put("request_paramters", params);
        extras.put("network_weight", WEIGHT);
        extras.put("key_native_expire_time", EXPIRE);
        return extras;
    }

    /** Loads and waits, running the main looper, until the load has its answer. */
    static Host load(Adapter adapter, RequestParameters params) throws InterruptedException {
        Host host = new Host();
        adapter.load(host, extras(params));
        // Stops on the first success or failure; if neither comes, the wait ends after about ten
        // seconds and the caller's assertions fail.
        waitUntil(() -> !host.ads.isEmpty() || !host.failures.isEmpty());
        return host;
    }

    /**
     * Loads from a server that never answers and runs the clock to the request's timeout; then
     * the server goes away, so that a late answer would reach the listener too.
     */
    static List<AdErrorCode> failuresAtTimeout(Adapter adapter, String placementId) throws Exception {
        Host host = new Host();
        RequestParameters params = request(placementId);
        // A short timeout that the clock steps below reach without real waiting.
        params.timeout = 2000;
        try (ServerSocket silent = silentServer()) {
            adapter.load(host, extras(params));
            // One millisecond before the timeout, nothing may have failed yet.
            advanceClock(1999);
            assertTrue(host.failures.isEmpty());
            // The last millisecond must trigger the timeout failure.
            advanceClock(1);
        }
        // Waits for the AdStats line so that the failure has been reported before the list is
        // read.
        waitUntil(() -> statsLines("code=NETWORK_TIMEOUT") > 0);
        return host.failures;
    }

    static List<AdErrorCode> failuresWithoutRequestParameters(Adapter adapter) {
        Host host = new Host();
        Map<String, Object> extras = extras(request("any"));
        // Only the parameters are removed; weight and expiry stay.
        extras.remove("request_paramters");
        adapter.load(host, extras);
        // Read with no waiting, so only a failure reported during loadNativeAd itself shows up.
        return host.failures;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of idling and a 10 ms sleep, about ten seconds, giving background
        // threads time to post results.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One final idle runs whatever the last background step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advanceClock(long millis) {
        // Runs main-looper tasks that fall due within the given time on Robolectric's paused
        // clock, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int statsLines(String part) {
        int count = 0;
        // Reads only lines logged under the AdStats tag and counts those containing the given
        // text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStats")) {
            count += item.msg.contains(part) ? 1 : 0;
        }
        return count;
    }

    /** Views of an ad on a shown Activity: title, icon, a media and an ad-choice container. */
    static NativeViewHolder shownViews() {
        // setup drives the activity through creation to resumed, so its window can show views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout main = new LinearLayout(activity);
        main.setOrientation(LinearLayout.VERTICAL);
        NativeViewHolder holder = new NativeViewHolder();
        holder.mainView = main;
        holder.titleView = new TextView(activity);
        holder.iconImageView = new ImageView(activity);
        holder.mediaViewContainer = new FrameLayout(activity);
        holder.adChoiceContainer = new FrameLayout(activity);
        main.addView(holder.titleView, new LinearLayout.LayoutParams(200, 40));
        main.addView(holder.iconImageView, new LinearLayout.LayoutParams(48, 48));
        // The media container is 300x250, which ViewTracker needs to find at least half visible.
        main.addView(holder.mediaViewContainer, new LinearLayout.LayoutParams(300, 250));
        main.addView(holder.adChoiceContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(main);
        // Advancing 100 ms lets layout run so the views have size and position before an ad is
        // prepared on them.
        advanceClock(100);
        return holder;
    }

    @Override
    public void onLoaded(List<BaseNativeAd> loaded) {
        // May be called more than once; every delivered ad is kept in arrival order.
        ads.addAll(loaded);
    }

    @Override
    public void onFailure(AdErrorCode errorCode) {
        failures.add(errorCode);
    }

    @Override
    public void onImpression(BaseNativeAd ad) {
        // Records only the event's kind, which the tests compare in order.
        events.add("impression");
    }

    @Override
    public void onClick(BaseNativeAd ad) {
        events.add("click");
    }
}
