package com.belrelix.dictionary.cloud.server;

/**
 * A failed cloud call, with the kind of failure.
 */
public class CloudApiFailure extends Exception {
    private final CloudSyncResult kind;

    public CloudApiFailure(CloudSyncResult kind, String message) {
        super(message);
        this.kind = kind;
    }

    public CloudSyncResult getKind() {
        return kind;
    }

    public boolean is(CloudSyncResult kind) {
        return this.kind == kind;
    }
}
