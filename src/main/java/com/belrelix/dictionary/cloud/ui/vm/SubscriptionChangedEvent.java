package com.belrelix.dictionary.cloud.ui.vm;

/**
 * EventBus event: what the subscription view model shows has changed.
 */
public class SubscriptionChangedEvent {
}
