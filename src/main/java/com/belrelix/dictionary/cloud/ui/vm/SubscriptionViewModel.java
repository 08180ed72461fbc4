/*
 * Builds the subscription screen's text and action availability from a live Cloud object, and
 * keeps the automatic-sync choice in shared preferences. The constructor registers the instance on
 * the default EventBus, so each CloudStateChanged is relayed as a SubscriptionChangedEvent that
 * tells the screen to re-read the summaries.
 */
package com.belrelix.dictionary.cloud.ui.vm;

import android.content.Context;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.R;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.CloudStateChanged;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.util.Date;

public class SubscriptionViewModel {
    private static final String AUTOMATIC_SYNCING_ENABLED = "automatic_syncing_enabled";
    private Context context;

    private final Cloud cloud;
    private DateFormat dateFormat;

    public SubscriptionViewModel(Context context, Cloud cloud) {
        // A missing Cloud fails at construction rather than on the first getter call.
        if (cloud == null) throw new NullPointerException("cloud is null");
        this.context = context;
        this.cloud = cloud;
        EventBus.getDefault().register(this);
        // Uses the device's locale-aware date format for the expiry dates shown in
        // getSubscriptionSummary.
        this.dateFormat = android.text.format.DateFormat.getDateFormat(context);
    }

    public Cloud getCloud() {
        return cloud;
    }

    /**
     * Called by EventBus for each posted CloudStateChanged; the relayed event carries no data,
     * only a prompt to refresh.
     */
    public void onEvent(CloudStateChanged cloudStateChanged) {
        EventBus.getDefault().post(new SubscriptionChangedEvent());
    }

    public String getAccountSummary() {
        if (cloud.isLoggedIn()) {
            return cloud.getEmail();
        } else {
            return "(none)";
        }
    }

    public String getSubscriptionSummary() {
        Date subscriptionExpirationDate = cloud.getSubscriptionExpirationDate();
        // A known expiry date takes precedence: the status reads active-until or expired-on
        // depending on isSubscriptionActive, with {DATE} replaced by the formatted date.
        if (subscriptionExpirationDate != null) {
            if (cloud.isSubscriptionActive()) {
                return context.getString(R.string.subscription_status_active_until).replace("{DATE}", dateFormat.format(subscriptionExpirationDate));
            } else {
                return context.getString(R.string.subscription_status_expired_on).replace("{DATE}", dateFormat.format(subscriptionExpirationDate));
            }
        } else {
            // Without a date, an update in progress is reported first, then a local-only
            // subscription, and otherwise no subscription.
            if (cloud.isUpdateInProgress()) {
                return context.getString(R.string.subscription_status_updating);
            } else if (cloud.isLocalOnlySubscriptionActive()) {
                return context.getString(R.string.subscription_status_no_account);
            } else {
                return context.getString(R.string.subscription_status_none);
            }
        }
    }

    public String getLastSyncSummary() {
        return getCloud().getLastSyncSummary();
    }

    /**
     * The flag is kept in the default shared preferences and starts as true.
     */
    public boolean isAutomaticSyncingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(AUTOMATIC_SYNCING_ENABLED, true);
    }

    public void setAutomaticSyncingEnabled(boolean automaticSyncingEnabled) {
        // apply() writes to disk asynchronously, but the in-memory preferences hold the new value
        // at once, so an immediate isAutomaticSyncingEnabled call returns it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(AUTOMATIC_SYNCING_ENABLED, automaticSyncingEnabled).apply();
    }

    public void logout() {
        cloud.logout();
    }

    public boolean isSubscribeAvailable() {
        // Subscribe and renew are exact complements, both driven only by isSubscriptionActive.
        return !cloud.isSubscriptionActive();
    }

    public boolean isRenewAvailable() {
        return cloud.isSubscriptionActive();
    }

    public boolean isLoginAvailable() {
        return !cloud.isLoggedIn();
    }

    public boolean isLogoutAvailable() {
        return cloud.isLoggedIn();
    }
}
