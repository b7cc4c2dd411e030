/*
 * Immutable holder of one code; AdFetcher adds -1 for failures that have no server code.
 */
package unnamed;

/**
 * An AppLovin server error: 10 invalid request, 12 invalid parameter, 14 no fill; any other code
 * is a failure of its own.
 */
public class AdError {
    public final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }
}
