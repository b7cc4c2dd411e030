/*
 * Carries the placement and package for one AppLovin request; getUrl joins them with the server
 * and the device identifier.
 */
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

    public String getUrl() {
        // E.g. placement p1, identifier id1 and package pkg give
        // <server>/applovin/p1.json?device=id1&package=pkg; an unset identifier reads device=null.
        return TrackingRequestQueue.server() + "/applovin/" + placementId
                + ".json?device=" + identifier + "&package=" + packageName;
    }
}
