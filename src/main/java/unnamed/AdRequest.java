package unnamed;

import android.content.Context;

/**
 * One request to the AppLovin ad server for a placement, from this device and app.
 */
public class AdRequest {
    public String identifier;
    private final String placementId;
    private final String packageName;

    public AdRequest(Context context, String placementId) {
        this.placementId = placementId;
        this.packageName = context.getPackageName();
    }

    /** The server is the system property "stark.server". */
    public String getUrl() {
        return System.getProperty("stark.server", "http://127.0.0.1:8080") + "/applovin/" + placementId
                + ".json?device=" + identifier + "&package=" + packageName;
    }
}
