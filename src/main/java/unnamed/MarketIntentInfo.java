/*
 * Plain data read by MarketLauncher; timeoutMillis bounds the click ping.
 */
package unnamed;

/**
 * A click that opens an app's market page.
 */
public class MarketIntentInfo {
    public String clickUrl;
    public String packageName;
    public int timeoutMillis;
}
