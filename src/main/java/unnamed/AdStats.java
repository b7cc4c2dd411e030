/*
 * Every report method funnels into log, which writes one info line under the tag AdStats. params
 * must not be null, since its placement and request id are read.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stats of loads, images, impressions and clicks. There is no stats server: each report is one
 * line in the Android log under the tag "AdStats". The optional last argument is the ad type.
 */
public final class AdStats {
    private static final String TAG = "AdStats";

    private AdStats() {
    }

    public static void reportRequest(Context context, RequestParameters params, String source) {
        log("request", params, source, null, null, null);
    }

    public static void reportLoadResult(Context context, RequestParameters params, String source, int adCount,
                                        AdErrorCode errorCode, Integer detail, String... adType) {
        // E.g. 2 ads with RESULT_0K and no detail log: load_result source=family_app_union
        // placement=P request=R ad=null code=RESULT_0K count=2 detail=null.
        log("load_result", params, source, null, errorCode, "count=" + adCount + " detail=" + detail, adType);
    }

    public static void reportImageDownload(Context context, RequestParameters params, String adId, String source,
                                           AdErrorCode errorCode) {
        log("image_download", params, source, adId, errorCode, null);
    }

    /**
     * Impressions and clicks log the ad id but no code.
     */
    public static void reportImpression(Context context, RequestParameters params, String adId, String source,
                                        String... adType) {
        log("impression", params, source, adId, null, null, adType);
    }

    public static void reportClick(Context context, RequestParameters params, String adId, String source,
                                   String... adType) {
        log("click", params, source, adId, null, null, adType);
    }

    private static void log(String event, RequestParameters params, String source, String adId,
                            AdErrorCode errorCode, String detail, String... adType) {
        // Null fields print as "null"; the detail part is left out only when it is null, and of
        // adType only the first value is printed.
        Log.i(TAG, event + " source=" + source
                + " placement=" + params.placementId + " request=" + params.requestId
                + " ad=" + adId + " code=" + errorCode
                + (detail == null ? "" : " " + detail)
                + (adType.length > 0 ? " type=" + adType[0] : ""));
    }
}
