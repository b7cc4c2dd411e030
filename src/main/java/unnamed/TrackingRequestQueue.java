/*
 * Runs every HTTP fetch of the package through get. Tracking pings are queued on one private
 * worker thread, so they go out one at a time in the order send was called, each with a 15000 ms
 * connect and read timeout. fetchJson runs getJson on a Bolts background thread and delivers the
 * outcome on the UI thread. server() supplies the base URL that callers such as UnionAdManager
 * build on; it is read from a system property at each call, so changing the property redirects
 * later requests.
 */
package unnamed;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import bolts.Continuation;
import bolts.Task;

/**
 * Sends tracking pings one after another on one worker thread. It also holds the one HTTP GET
 * that every class here that fetches goes through.
 */
public final class TrackingRequestQueue {

    /** Hears a JSON answer on the main thread: the answer, or what went wrong. */
    public interface Answer {
        void onAnswer(JSONObject json, Exception error);
    }

    /**
     * Used both as the connect timeout and as the read timeout, so a slow server can take up to
     * twice this long before a request fails.
     */
    static final int TIMEOUT_MILLIS = 15000;
    private static final TrackingRequestQueue INSTANCE = new TrackingRequestQueue();

    /**
     * One thread means a slow ping delays every ping queued after it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private TrackingRequestQueue() {
    }

    public static TrackingRequestQueue getInstance() {
        return INSTANCE;
    }

    public void send(String url, TrackingCallback callback) {
        worker.execute(ping(url, TIMEOUT_MILLIS, callback));
    }

    /**
     * Only IOException reaches the callback as a failure. An unchecked exception thrown from get
     * escapes run and the callback is never called for that URL.
     */
    static Runnable ping(final String url, final int timeoutMillis, final TrackingCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    get(url, timeoutMillis);
                    callback.onResult(url, null);
                } catch (IOException e) {
                    callback.onResult(url, e);
                }
            }
        };
    }

    /** The ad server every request goes to: the system property "stark.server". */
    public static String server() {
        // Falls back to the loopback address when the property is unset; tests point it at their
        // own server with System.setProperty.
        return System.getProperty("stark.server", "http://127.0.0.1:8080");
    }

    /**
     * GETs the URL and returns its body. HTTP 404 throws FileNotFoundException; any other failure
     * throws another IOException.
     */
    public static byte[] get(String url, int timeoutMillis) throws IOException {
        // The cast assumes an http or https URL. A malformed URL throws MalformedURLException,
        // which is an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        // getInputStream sends the request and throws for an error status, so a failed response
        // never produces a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1; the whole body is held in memory.
            for (int count; (count = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, count);
            }
            return body.toByteArray();
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect();
        }
    }

    /** GETs the URL and parses its body as a JSON object. */
    static JSONObject getJson(String url) throws Exception {
        // The body is decoded as UTF-8. A body that is not a JSON object throws JSONException,
        // which is not an IOException.
        return new JSONObject(new String(get(url, TIMEOUT_MILLIS), "UTF-8"));
    }

    /** GETs a JSON answer off the main thread and hands it to the main thread. */
    public static void fetchJson(final String url, final Answer answer) {
        // The Callable runs on the Bolts background executor; the continuation is queued on the UI
        // thread once the Callable returns or throws.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                return getJson(url);
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) {
                // On failure getResult is null and getError holds the exception; on success
                // getError is null, so the answer always sees exactly one of the two.
                answer.onAnswer(task.getResult(), task.getError());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
