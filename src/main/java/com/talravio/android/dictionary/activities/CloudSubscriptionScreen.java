/*
 * Shows the account screen from the SubscriptionViewModel, wiring each control to the view model
 * or to its Cloud, and redraws all labels and button states in update(). update runs in onStart
 * and on every SubscriptionChangedEvent, which is received on the main thread only between onStart
 * and onStop; changes while stopped are picked up by the next onStart. The subscription purchase
 * result returns through onActivityResult, goes to Cloud.handlePurchaseResult, and is followed by
 * a redraw.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionChangedEvent;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

import de.greenrobot.event.EventBus;

/**
 * Shows the cloud account and subscription state, with the actions that fit it: log in or out,
 * subscribe or renew, sync now. Refreshes whenever the subscription state changes.
 */
public class CloudSubscriptionScreen extends BaseActivity {

    /** Request code of the subscription purchase; its result goes back to the Cloud. */
    private static final int REQUEST_SUBSCRIPTION_PURCHASE = 10001;

    private SubscriptionViewModel viewModel;
    private TextView accountSummary;
    private TextView subscriptionSummary;
    private TextView syncSummary;
    private Switch autoSync;
    private Button login;
    private Button logout;
    private Button subscribe;
    private Button syncNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_subscription);
        // The view model is shared through the root model, so state changes made elsewhere reach
        // this screen through its events.
        viewModel = getRootModel().getSubscriptionViewModel();

        accountSummary = (TextView) findViewById(R.id.subscription_account_summary);
        subscriptionSummary = (TextView) findViewById(R.id.subscription_summary);
        syncSummary = (TextView) findViewById(R.id.subscription_sync_summary);
        autoSync = (Switch) findViewById(R.id.subscription_auto_sync);
        login = (Button) findViewById(R.id.subscription_login);
        logout = (Button) findViewById(R.id.subscription_logout);
        subscribe = (Button) findViewById(R.id.subscription_subscribe);
        syncNow = (Button) findViewById(R.id.subscription_sync_now);

        autoSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the preference; starting or stopping automatic syncs is left to the
                // view model.
                viewModel.setAutomaticSyncingEnabled(isChecked);
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login happens on a separate screen; the resulting state change reaches this one
                // as an event.
                startActivity(new Intent(CloudSubscriptionScreen.this, CloudConnectDeviceScreen.class));
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(CloudSubscriptionScreen.this, "Cloud_Logout");
                viewModel.logout();
            }
        });
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticUtils.event(CloudSubscriptionScreen.this, "Subscription_Purchase");
                // Uses this activity and REQUEST_SUBSCRIPTION_PURCHASE so the store result comes
                // back to onActivityResult below.
                viewModel.getCloud().purchaseSubscription(CloudSubscriptionScreen.this,
                        REQUEST_SUBSCRIPTION_PURCHASE);
            }
        });
        syncNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tagged "Menu" as the start for the host; a sync already running makes this do
                // nothing.
                viewModel.getCloud().sync("Menu");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
        // Registered before update so no event posted after the redraw is missed.
        EventBus.getDefault().register(this);
        update();
    }

    @Override
    protected void onStop() {
        // Unregistered before the base stops, so no event arrives at a stopped screen.
        EventBus.getDefault().unregister(this);
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    public void onEventMainThread(SubscriptionChangedEvent event) {
        update();
    }

    private void update() {
        accountSummary.setText(viewModel.getAccountSummary());
        subscriptionSummary.setText(viewModel.getSubscriptionSummary());
        syncSummary.setText(viewModel.getLastSyncSummary());
        // A change made here also reaches the listener, which only writes the same value back.
        autoSync.setChecked(viewModel.isAutomaticSyncingEnabled());

        login.setVisibility(viewModel.isLoginAvailable() ? View.VISIBLE : View.GONE);
        logout.setVisibility(viewModel.isLogoutAvailable() ? View.VISIBLE : View.GONE);
        // One button serves both subscribing and renewing; if both are available, the renew label
        // wins.
        subscribe.setVisibility(viewModel.isSubscribeAvailable() || viewModel.isRenewAvailable()
                ? View.VISIBLE : View.GONE);
        subscribe.setText(viewModel.isRenewAvailable() ? R.string.subscription_renew : R.string.subscription_subscribe);
        // Syncing needs an account.
        syncNow.setVisibility(viewModel.isLogoutAvailable() ? View.VISIBLE : View.GONE);
        // Disabled while a sync runs; the end of the sync must post a SubscriptionChangedEvent to
        // enable it again.
        syncNow.setEnabled(!viewModel.getCloud().isUpdateInProgress());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SUBSCRIPTION_PURCHASE) {
            // The returned flag is not used; the screen redraws either way, and a cancelled
            // purchase leaves it unchanged.
            viewModel.getCloud().handlePurchaseResult(requestCode, resultCode, data);
            update();
            return;
        }
        // Results for any other request code go to the base activity.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
