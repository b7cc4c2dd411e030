/*
 * A mutable bag of per-load options with defaults of one ad, a 15000 ms timeout and no image
 * downloads.
 */
package unnamed;

/**
 * What the host asks of one load; handed to an adapter under the extra "request_paramters".
 */
public class RequestParameters {
    public String requestId;
    public String placementId;
    /**
     * The tests set this to 3 to reach the several-ads path of an adapter.
     */
    public int adCount = 1;
    /** Milliseconds before the load is reported as NETWORK_TIMEOUT. */
    public long timeout = 15000;
    public boolean downloadIcon;
    public boolean downloadCover;
    /** Set by the host to load no image on this request, whatever downloadIcon and downloadCover say. */
    public boolean noImageDownload;
    /** Narrow the union adapters' ads. */
    public String filter;
    public String tag;

    /**
     * Looks only at noImageDownload; downloadIcon and downloadCover play no part in this answer.
     */
    public boolean skipImageDownload() {
        return noImageDownload;
    }
}
