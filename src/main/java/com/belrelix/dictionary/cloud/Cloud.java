package com.belrelix.dictionary.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.util.Cancellable;
import com.belrelix.util.RelativeDate;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.commons.android.AppStoreBilling;
import com.talravio.dictionary.model.database.Article;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * The user's cloud account and subscription. The state is kept in the "cloud" preferences, so it
 * survives restarts; the subscription unlocks the full dictionary through the database.
 */
public class Cloud {
    private static final String PREFERENCES = "cloud";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_EXPIRATION = "expiration";
    private static final String KEY_LOCAL_ONLY = "local_only_subscription";
    private static final String KEY_PURCHASED_WITH_ACCOUNT = "iap_with_account";
    private static final String KEY_LAST_SYNC = "last_sync";
    private static final String SUBSCRIPTION_SKU = "com.talravio.dictionary.subscription";

    private final Context context;
    private final ICloudHost host;
    private final ICloudAwareDatabase db;
    private final SharedPreferences preferences;

    private volatile String token;
    private volatile String email;
    private volatile long expiration;
    private volatile boolean localOnlySubscription;
    private volatile boolean updateInProgress;
    private int purchaseRequestCode;
    private String purchaseSku;

    /**
     * Runs inside the DictionaryModel constructor: it must not reach DictionaryModel.instance().
     */
    public Cloud(Context context, ICloudHost host, ICloudAwareDatabase db) {
        this.context = context;
        this.host = host;
        this.db = db;
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        token = preferences.getString(KEY_TOKEN, null);
        email = preferences.getString(KEY_EMAIL, null);
        expiration = preferences.getLong(KEY_EXPIRATION, 0);
        localOnlySubscription = preferences.getBoolean(KEY_LOCAL_ONLY, false);
        db.setFullDatabaseUnlocked(isSubscriptionActive());
    }

    public boolean isSubscriptionActive() {
        return localOnlySubscription || expiration > System.currentTimeMillis();
    }

    public boolean isLoggedIn() {
        return token != null;
    }

    public String getEmail() {
        return email;
    }

    public Date getSubscriptionExpirationDate() {
        return expiration == 0 ? null : new Date(expiration);
    }

    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    public boolean isLocalOnlySubscriptionActive() {
        return localOnlySubscription && token == null;
    }

    public boolean isSubscriptionIapPurchasedWithCurrentAccount() {
        return isLoggedIn() && preferences.getBoolean(KEY_PURCHASED_WITH_ACCOUNT, false);
    }

    public String getLastSyncSummary() {
        long lastSync = preferences.getLong(KEY_LAST_SYNC, 0);
        if (lastSync == 0) {
            return "-";
        }
        return RelativeDate.getRelativeDate(new Date(lastSync), context);
    }

    public void logout() {
        token = null;
        email = null;
        expiration = 0;
        preferences.edit().remove(KEY_TOKEN).remove(KEY_EMAIL).remove(KEY_EXPIRATION)
                .remove(KEY_PURCHASED_WITH_ACCOUNT).remove(KEY_LAST_SYNC).apply();
        db.clearSyncState();
        stateChanged();
    }

    public void connectDeviceSync(String email, Cancellable cancellable) throws CloudApiFailure {
        throw noServer();
    }

    public void confirmDeviceSync(String pin, IConfirmDeviceUI ui, Cancellable cancellable) throws CloudApiFailure {
        throw noServer();
    }

    public String translateSync(TranslationRequest request) throws CloudApiFailure {
        throw noServer();
    }

    public void sendImprovementSuggestion(Article article, String message) throws CloudApiFailure {
        throw noServer();
    }

    /**
     * Syncs the user's words with the server; whereFrom tells "Menu", "Automatic" or another start.
     */
    public void sync(String whereFrom) {
        host.syncStarted(whereFrom);
        host.syncFinished(CloudSyncResult.NOT_RESPONDING);
    }

    public void purchaseTranslationCredits(Activity activity, int requestCode, String sku) {
        purchaseRequestCode = requestCode;
        purchaseSku = sku;
        AppStoreBilling.purchase(activity, requestCode, sku);
    }

    public void purchaseSubscription(Activity activity, int requestCode) {
        purchaseRequestCode = requestCode;
        purchaseSku = SUBSCRIPTION_SKU;
        AppStoreBilling.purchase(activity, requestCode, SUBSCRIPTION_SKU);
    }

    /**
     * Takes the result of a purchase started here; false for requests that are not the cloud's.
     * Only a paid purchase of the product asked for grants it: the subscription or 10000 credits.
     */
    public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        if (purchaseSku == null || requestCode != purchaseRequestCode) {
            return false;
        }
        String sku = purchaseSku;
        purchaseSku = null;
        if (!sku.equals(AppStoreBilling.getPurchasedSku(resultCode, data))) {
            return true;
        }
        if (sku.equals(SUBSCRIPTION_SKU)) {
            localOnlySubscription = true;
            preferences.edit().putBoolean(KEY_LOCAL_ONLY, true).apply();
            stateChanged();
        } else {
            db.increaseTranslationCredits(10000);
        }
        return true;
    }

    private CloudApiFailure noServer() {
        return new CloudApiFailure(CloudSyncResult.NOT_RESPONDING, "No cloud server");
    }

    private void stateChanged() {
        db.setFullDatabaseUnlocked(isSubscriptionActive());
        EventBus.getDefault().post(new CloudStateChanged());
    }
}
