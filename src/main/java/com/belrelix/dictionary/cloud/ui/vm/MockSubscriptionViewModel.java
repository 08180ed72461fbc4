/*
 * Simulates the subscription screen's state with a small in-memory state machine and canned
 * strings, so the screen can be exercised without a cloud account. Each action that changes the
 * state posts a SubscriptionChangedEvent on the default EventBus so that listeners re-read the
 * getters. The availability methods derive which actions apply from the current state alone.
 */
package com.belrelix.dictionary.cloud.ui.vm;

import de.greenrobot.event.EventBus;

public class MockSubscriptionViewModel {

    public enum SubscriptionState {UNKNOWN, NOT_CONNECTED, NONE, EXPIRED, ACTIVE};
    /**
     * Starts as NONE; no method here ever assigns UNKNOWN, so the AssertionError branch in
     * getSubscriptionInfo is reached only if that changes.
     */
    private SubscriptionState state = SubscriptionState.NONE;

    private boolean automaticSyncingEnabled = true;

    public String getAccountInfo() {
        // Every state except NOT_CONNECTED, including NONE, reports the placeholder address as
        // logged in.
        if (state == SubscriptionState.NOT_CONNECTED) {
            return "(none)";
        } else {
            return "user@mail.example";
        }
    }

    public String getSubscriptionInfo() {
        // NOT_CONNECTED and NONE both land here, since isSubscribeAvailable is true for exactly
        // those two states.
        if (isSubscribeAvailable()) {
            return "(none)";
        } else if (state == SubscriptionState.EXPIRED) {
            return "Expired";
        } else if (state == SubscriptionState.ACTIVE) {
            return "Active until Jan 7, 2013";
        }else {
            throw new AssertionError();
        }
    }

    public boolean isAutomaticSyncingEnabled() {
        return automaticSyncingEnabled;
    }

    public void setAutomaticSyncingEnabled(boolean automaticSyncingEnabled) {
        this.automaticSyncingEnabled = automaticSyncingEnabled;
    }

    /**
     * Steps through the states after UNKNOWN in declaration order and wraps around. ACTIVE
     * (ordinal 4) becomes 4 % 4 + 1 = 1, which is NOT_CONNECTED.
     */
    public void sync() {
        SubscriptionState[] states = SubscriptionState.values();
        // For example NONE (ordinal 2) gives 2 % 4 + 1 = 3, which is EXPIRED; the + 1 keeps the
        // result from ever being UNKNOWN at ordinal 0.
        state = states[state.ordinal() % (states.length - 1) + 1];
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public void subscribe() {
        state = SubscriptionState.ACTIVE;
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public void login() {
        state = SubscriptionState.NONE;
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public void logout() {
        state = SubscriptionState.NOT_CONNECTED;
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public boolean isSubscribeAvailable() {
        return state == SubscriptionState.NOT_CONNECTED || state == SubscriptionState.NONE;
    }

    public boolean isRenewAvailable() {
        return state == SubscriptionState.EXPIRED || state == SubscriptionState.ACTIVE;
    }

    public boolean isLoginAvailable() {
        return state == SubscriptionState.NOT_CONNECTED;
    }

    /**
     * Logout is offered in every state but NOT_CONNECTED, so this and isLoginAvailable always
     * return opposite values.
     */
    public boolean isLogoutAvailable() {
        return state != SubscriptionState.NOT_CONNECTED;
    }

    public String getLastSyncDate() {
        return "Jan 14, 2013";
    }

    public void troubleshoot() {
    }
}
