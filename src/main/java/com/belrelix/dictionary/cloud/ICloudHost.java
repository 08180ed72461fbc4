package com.belrelix.dictionary.cloud;

import com.belrelix.dictionary.cloud.server.CloudSyncResult;

/**
 * Receives sync progress from the cloud; both calls come on the main thread.
 */
public interface ICloudHost {
    /** whereFrom is "Menu", "Automatic" or another origin; never null. */
    void syncStarted(String whereFrom);

    void syncFinished(CloudSyncResult result);
}
