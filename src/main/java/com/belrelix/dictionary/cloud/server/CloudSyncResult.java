package com.belrelix.dictionary.cloud.server;

/**
 * Outcome of a cloud call. Results without their own message are shown by name.
 */
public enum CloudSyncResult {
    SUCCEEDED_UPDATED,
    SUCCEEDED_NO_UPDATES,
    /** The server could not be reached. */
    NOT_RESPONDING,
    /** No valid login token; the user has to connect the device again. */
    AUTH_REQUIRED,
    INVALID_PIN,
    /** The server answered with an error or an unreadable reply. */
    SERVER_ERROR,
    /** The received articles could not be saved locally. */
    LOCAL_SAVE_FAILED
}
