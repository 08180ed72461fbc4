package com.belrelix.dictionary.cloud;

/**
 * EventBus event: login, subscription or sync state of the cloud has changed.
 */
public class CloudStateChanged {
}
