/*
 * Keeps the user's cloud login, subscription and sync position in private preferences, loads them
 * into volatile fields in the constructor, and routes each change through stateChanged, which
 * recomputes the database unlock and posts a CloudStateChanged event. Device login takes two calls
 * in order: connectDeviceSync records the pending email, then confirmDeviceSync sends it with the
 * mailed PIN and stores the returned token and expiry. sync runs exchangeArticles on a worker,
 * which posts changed local articles with the last server version and saves what comes back. Every
 * server request goes through call, which turns network, parse and server-named errors into
 * CloudApiFailure kinds. A purchase remembers its request code and product until
 * handlePurchaseResult consumes it.
 */
package com.belrelix.dictionary.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.util.Cancellable;
import com.belrelix.util.CancellableUtil;
import com.belrelix.util.RelativeDate;
import com.belrelix.util.SaneAsyncTask;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.translation.TranslationRequest;
import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.UpdateStatistics;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.commons.android.AppStoreBilling;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's cloud account and subscription. The state is kept in the "cloud" preferences, so it
 * survives restarts; the subscription unlocks the full dictionary through the database. The server
 * is reached over HTTP at the address of the cloud_server_url setting, each call a POST of a JSON
 * object answered by one; a refusal answers {"error": NAME} with NAME a CloudSyncResult.
 */
public class Cloud {
    private static final String PREFERENCES = "cloud";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EMAIL = "email";
    /**
     * Milliseconds since the epoch; 0 means no dated subscription, so
     * getSubscriptionExpirationDate returns null and isSubscriptionActive depends only on the
     * store flag.
     */
    private static final String KEY_EXPIRATION = "expiration";
    /**
     * Set only by handlePurchaseResult and never cleared here, so a store subscription outlives
     * logout.
     */
    private static final String KEY_LOCAL_ONLY = "local_only_subscription";
    /**
     * Milliseconds at which the last successful sync began; exchangeArticles divides it by 1000
     * before comparing it with article update times.
     */
    private static final String KEY_LAST_SYNC = "last_sync";
    /**
     * Address given to the last successful connect, read back by confirmDeviceSync.
     */
    private static final String KEY_PENDING_EMAIL = "pending_email";
    /** The highest server version id received; the next sync asks for the changes after it. */
    private static final String KEY_SERVER_VERSION = "server_version";
    /**
     * Read from the default shared preferences, not from the "cloud" ones, with a string resource
     * as fallback.
     */
    private static final String KEY_SERVER_URL = "cloud_server_url";
    /**
     * Used for both the connect and the read timeout, so a stalled call can wait up to about twice
     * this.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;
    private static final String SUBSCRIPTION_SKU = "com.talravio.dictionary.subscription";

    private final Context context;
    private final ICloudHost host;
    private final ICloudAwareDatabase db;
    private final SharedPreferences preferences;

    /**
     * Volatile because the connect, confirm and sync work reads or writes these off the main
     * thread.
     */
    private volatile String token;
    private volatile String email;
    private volatile long expiration;
    private volatile boolean localOnlySubscription;
    private volatile boolean updateInProgress;
    /**
     * Pending purchase; purchaseSku is null when none is pending, and only then does
     * handlePurchaseResult decline every result.
     */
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
        // Sets the unlock directly rather than through stateChanged, so no CloudStateChanged is
        // posted while the object is still being built.
        db.setFullDatabaseUnlocked(isSubscriptionActive());
    }

    public boolean isSubscriptionActive() {
        // A store purchase counts regardless of expiry; otherwise the expiry must lie ahead, so an
        // expiration of 0 is never active on its own.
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
        // The store subscription is reported as local-only only while no account is logged in.
        return localOnlySubscription && token == null;
    }

    /**
     * True when the subscription was bought in the store on this device, whose one store account
     * is the current one.
     */
    public boolean isSubscriptionIapPurchasedWithCurrentAccount() {
        return localOnlySubscription;
    }

    public String getLastSyncSummary() {
        long lastSync = preferences.getLong(KEY_LAST_SYNC, 0);
        // Never synced, or reset by logout or a new confirm.
        if (lastSync == 0) {
            return "-";
        }
        return RelativeDate.getRelativeDate(new Date(lastSync), context);
    }

    public void logout() {
        token = null;
        email = null;
        expiration = 0;
        // KEY_LOCAL_ONLY and the pending email stay; the sync position is dropped so a later login
        // starts from version 0.
        preferences.edit().remove(KEY_TOKEN).remove(KEY_EMAIL).remove(KEY_EXPIRATION)
                .remove(KEY_LAST_SYNC).remove(KEY_SERVER_VERSION).apply();
        db.clearSyncState();
        stateChanged();
    }

    /**
     * The server mails a PIN to the address; confirmDeviceSync takes it. Runs on a worker.
     */
    public void connectDeviceSync(String email, Cancellable cancellable) throws CloudApiFailure {
        // The pending email is stored only after the call returns; a failed call throws first and
        // leaves the previous one.
        call("connect", object("email", email.trim()), cancellable);
        preferences.edit().putString(KEY_PENDING_EMAIL, email.trim()).apply();
    }

    /**
     * Logs in with the PIN mailed for the last connect; the account's words then sync from the
     * start. Runs on a worker.
     */
    public void confirmDeviceSync(String pin, IConfirmDeviceUI ui, Cancellable cancellable) throws CloudApiFailure {
        // Without a prior connect the email sent is the empty string.
        JSONObject answer = call("confirm", object("email", preferences.getString(KEY_PENDING_EMAIL, ""), "pin", pin), cancellable);
        token = answer.optString("token");
        email = answer.optString("email");
        // A missing "expires" gives 0, that is no dated subscription.
        expiration = answer.optLong("expires", 0);
        preferences.edit().putString(KEY_TOKEN, token).putString(KEY_EMAIL, email).putLong(KEY_EXPIRATION, expiration)
                .remove(KEY_PENDING_EMAIL).remove(KEY_LAST_SYNC).remove(KEY_SERVER_VERSION).apply();
        // Called on the caller's thread, which here is a worker.
        ui.displayWelcomeMessage(answer.optString("welcome"));
        stateChanged();
    }

    public String translateSync(TranslationRequest request) throws CloudApiFailure {
        // Sends no token, so translation works while logged out.
        return call("translate", object("text", request.string, "src", request.direction.getSrc().getShortName(),
                "dst", request.direction.getDst().getShortName()), null).optString("text");
    }

    public void sendImprovementSuggestion(Article article, String message) throws CloudApiFailure {
        // When logged out, token is null and object() leaves the "token" key out.
        call("suggest", object("token", token, "word", article.getWord(), "src", article.getSourceLanguage().getShortName(),
                "dst", article.getDestinationLanguage().getShortName(), "message", message), null);
    }

    /**
     * Syncs the user's words with the server on a worker; whereFrom tells "Menu", "Automatic" or
     * another start. The host hears the start and the result on the main thread.
     */
    public void sync(String whereFrom) {
        // A call while a sync runs returns at once, without calling the host.
        if (updateInProgress) {
            return;
        }
        updateInProgress = true;
        host.syncStarted(whereFrom);
        stateChanged();
        new SaneAsyncTask(context) {
            // Stays SERVER_ERROR unless doInBackground assigns a result.
            private CloudSyncResult result = CloudSyncResult.SERVER_ERROR;

            @Override
            protected void doInBackground() {
                try {
                    result = exchangeArticles();
                } catch (CloudApiFailure failure) {
                    result = failure.getKind();
                }
            }

            @Override
            protected void onFinishedOnMainThread() {
                // Cleared before logout and stateChanged so listeners see the sync as finished.
                updateInProgress = false;
                // A rejected token drops the login; when the failure came from not being logged in
                // at all, there is nothing to log out.
                if (result == CloudSyncResult.AUTH_REQUIRED && isLoggedIn()) {
                    logout();
                }
                host.syncFinished(result);
                stateChanged();
            }
        }.execute();
    }

    /**
     * Sends the articles changed since the last sync began, then takes every article that changed
     * on the server since the last version received, the ones just sent included.
     */
    private CloudSyncResult exchangeArticles() throws CloudApiFailure {
        if (token == null) {
            throw new CloudApiFailure(CloudSyncResult.AUTH_REQUIRED, "Not logged in");
        }
        // Taken before the articles are read, so an article changed during this sync has a later
        // time and is sent again next time.
        long started = System.currentTimeMillis();
        // For example, a stored 5500 ms becomes 5, and an article updated at 5 is still sent
        // because the test below uses >=.
        long lastSync = preferences.getLong(KEY_LAST_SYNC, 0) / 1000;
        try {
            JSONArray outgoing = new JSONArray();
            for (TranslationArticle article : db.fetchOutgoingArticles()) {
                ArticleMetadata metadata = article.getMetadata();
                // Articles changed in the same second as the last sync start are resent rather
                // than missed.
                if (metadata.getUpdateTime() >= lastSync) {
                    outgoing.put(object("word", article.getWord(), "src", article.getDirection().getSrc().getShortName(),
                            "dst", article.getDirection().getDst().getShortName(), "data", TranslationUtil.getParsableText(article),
                            "svid", metadata.getServerVersionId(), "time", metadata.getUpdateTime()));
                }
            }
            // since is 0 on the first sync, so the server returns all its articles.
            JSONObject answer = call("sync", object("token", token, "since", preferences.getInt(KEY_SERVER_VERSION, 0),
                    "articles", outgoing), null);
            JSONArray changes = answer.getJSONArray("articles");
            List<TranslationArticle> incoming = new ArrayList<TranslationArticle>();
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                IWord word = new BasicWord(change.getString("word"), Language.from(change.getString("src")),
                        Language.from(change.getString("dst")));
                Direction direction = db.createDirectionForWord(word);
                // Words for which the database yields no direction are skipped.
                if (direction != null) {
                    incoming.add(ParsedTranslationArticle.parse(word, new ArticleMetadata(null, change.getInt("svid"), 0,
                            change.getInt("time")), direction, change.getString("data")));
                }
            }
            UpdateStatistics statistics = db.updateArticles(incoming);
            Log.i(Cloud.class.getSimpleName(), "Sync sent " + outgoing.length() + " articles; "
                    + statistics.getRecordsChanged() + " of " + statistics.getRecordCount() + " received changed");
            // Written only after updateArticles succeeded; any exception leaves the version and
            // time as they were, so the next sync repeats the same exchange.
            preferences.edit().putInt(KEY_SERVER_VERSION, answer.getInt("version")).putLong(KEY_LAST_SYNC, started).apply();
            // Success counts as an update only if saving changed at least one record.
            return statistics.getRecordsChanged() > 0 ? CloudSyncResult.SUCCEEDED_UPDATED : CloudSyncResult.SUCCEEDED_NO_UPDATES;
        } catch (JSONException e) {
            // A missing key or a wrong value type in the answer is treated as a server fault.
            throw new CloudApiFailure(CloudSyncResult.SERVER_ERROR, e.toString());
        } catch (UserDatabaseSavingFailed e) {
            throw new CloudApiFailure(CloudSyncResult.LOCAL_SAVE_FAILED, e.toString());
        }
    }

    public void purchaseTranslationCredits(Activity activity, int requestCode, String sku) {
        // Remembered so handlePurchaseResult can match the activity result to this purchase.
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
     * Only a paid purchase of the product asked for grants it: the subscription or the credits.
     */
    public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no purchase pending, are not the cloud's.
        if (purchaseSku == null || requestCode != purchaseRequestCode) {
            return false;
        }
        String sku = purchaseSku;
        // Cleared before checking, so each purchase result is consumed once, even when it grants
        // nothing.
        purchaseSku = null;
        // A cancelled or failed purchase, or one of another product, is accepted as handled but
        // grants nothing.
        if (!sku.equals(AppStoreBilling.getPurchasedSku(resultCode, data))) {
            return true;
        }
        if (sku.equals(SUBSCRIPTION_SKU)) {
            localOnlySubscription = true;
            preferences.edit().putBoolean(KEY_LOCAL_ONLY, true).apply();
            stateChanged();
        } else {
            // Any product other than the subscription adds the fixed credit amount from
            // TranslationCoordinator.
            db.increaseTranslationCredits(TranslationCoordinator.PRODUCT_10k_CREDITS);
        }
        return true;
    }

    /**
     * Posts the request to the server's method and returns its answer; blocks.
     */
    private JSONObject call(String method, JSONObject request, Cancellable cancellable) throws CloudApiFailure {
        // Cancellation is checked before the request and again after the answer arrives.
        CancellableUtil.throwIfCancelled(cancellable);
        String server = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_URL, context.getString(R.string.cloud_server_url_default));
        JSONObject answer;
        try {
            // The method name is appended with exactly one slash, whether or not the configured
            // address ends in one.
            HttpURLConnection connection = (HttpURLConnection) new URL(server.endsWith("/") ? server + method : server + "/" + method).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Enabling output makes HttpURLConnection send the request as a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes(IOUtil.UTF8_ENCODING));
            out.close();
            // Codes from 400 upward are read from the error stream, so a refusal body such as
            // {"error": NAME} is still parsed.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                // No body to read: reported as a server error with the status code.
                throw new CloudApiFailure(CloudSyncResult.SERVER_ERROR, "HTTP " + connection.getResponseCode());
            }
            answer = new JSONObject(IOUtil.readAsStringAndClose(in));
        } catch (IOException e) {
            // Timeouts arrive as IOException subclasses and so count as NOT_RESPONDING.
            throw new CloudApiFailure(CloudSyncResult.NOT_RESPONDING, e.toString());
        } catch (JSONException e) {
            throw new CloudApiFailure(CloudSyncResult.SERVER_ERROR, e.toString());
        }
        // An answer that arrives after cancellation is discarded.
        CancellableUtil.throwIfCancelled(cancellable);
        if (answer.has("error")) {
            CloudSyncResult kind = CloudSyncResult.SERVER_ERROR;
            // Maps the error name to the enum constant of that name, e.g. "INVALID_PIN" to
            // INVALID_PIN; unknown names stay SERVER_ERROR.
            for (CloudSyncResult result : CloudSyncResult.values()) {
                if (result.name().equals(answer.optString("error"))) {
                    kind = result;
                }
            }
            throw new CloudApiFailure(kind, method + ": " + kind);
        }
        return answer;
    }

    /** A JSON object of the keys and values given in turn; a null value leaves its key out. */
    private static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Expects an even count of arguments, alternating String keys and values.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // org.json removes a key when put is given a null value, which is how a null value
                // leaves its key out.
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Raised for inputs such as a non-finite number value.
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    private void stateChanged() {
        // Recomputed on every change; for example, logout without a store purchase locks the full
        // database again.
        db.setFullDatabaseUnlocked(isSubscriptionActive());
        EventBus.getDefault().post(new CloudStateChanged());
    }
}
