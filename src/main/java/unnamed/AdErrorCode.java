/*
 * Each constant's code equals its position, from 0 for RESULT_0K through 11 for IMAGE_URL_EMPTY;
 * AdStats logs the constant's name, not the code.
 */
package unnamed;

/**
 * Outcome of a load, reported to the host and to AdStats.
 */
public enum AdErrorCode {
    RESULT_0K(0),
    UNSPECIFIED(1),
    INTERNAL_ERROR(2),
    CONNECTION_ERROR(3),
    SERVER_ERROR(4),
    NETWORK_INVALID_REQUEST(5),
    NETWORK_INVALID_PARAMETER(6),
    NETWORK_NO_FILL(7),
    NETWORK_TIMEOUT(8),
    LOAD_TOO_FREQUENTLY(9),
    IMAGE_DOWNLOAD_FAILURE(10),
    IMAGE_URL_EMPTY(11);

    public final int code;

    AdErrorCode(int code) {
        this.code = code;
    }
}
