/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): a load
 * error. The stand-in ad server answers {"error": code} with these codes.
 */
package com.facebook.ads;

public class AdError {
    /**
     * Codes run 1 to 6 here; the Audience Network SDK numbers these 1000 to 1002 and 2000 to 2002.
     */
    public static final AdError NETWORK_ERROR = new AdError(1);
    public static final AdError NO_FILL = new AdError(2);
    public static final AdError LOAD_TOO_FREQUENTLY = new AdError(3);
    public static final AdError SERVER_ERROR = new AdError(4);
    public static final AdError INTERNAL_ERROR = new AdError(5);
    public static final AdError MISSING_PROPERTIES = new AdError(6);

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
