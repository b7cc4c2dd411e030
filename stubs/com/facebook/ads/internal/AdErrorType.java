/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that is not rebuilt here): error
 * types beyond AdError's.
 */
package com.facebook.ads.internal;

public enum AdErrorType {
    ERROR_MESSAGE(7);

    private final int errorCode;

    AdErrorType(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
