/*
 * Runs one translation request in the background. It first decides whether to show an ad for lack
 * of credits or to force a simulated failure, and otherwise calls the cloud's synchronous
 * translate, taking credits only on success. Every outcome is wrapped in a TranslationResult and
 * handed to the delegate on the UI thread.
 */
package com.talravio.android.dictionary.translation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;

/**
 * Asynchronous {@link TranslationEngine} translation.*/
public class TranslationAsyncTask extends AsyncTask<TranslationRequest, Void, TranslationResult> {
    private static final String TAG = TranslationAsyncTask.class.getSimpleName();

    private final TranslationCoordinator coordinator;
    private final TranslationDelegate delegate;
    private final SharedPreferences preferences;
    private final TranslationPaymentCategory paymentCategory;
    /**
     * Used for the preferences, the DictionaryModel lookup and the UI-thread handoff.
     */
    private Activity activity;

    public TranslationAsyncTask(Activity activity,
                                TranslationCoordinator coordinator,
                                TranslationDelegate delegate,
                                TranslationPaymentCategory paymentCategory) {
        if (coordinator == null) throw new NullPointerException("coordinator is null");
        if (delegate == null) throw new NullPointerException("delegate is null");
        this.activity = activity;
        this.coordinator = coordinator;
        this.delegate = delegate;
        this.paymentCategory = paymentCategory;
        // The activity is not null-checked, but it is used here at once to load the default
        // preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected TranslationResult doInBackground(TranslationRequest... requests) {
        // Only the first request is translated; calling execute with no requests throws
        // ArrayIndexOutOfBoundsException.
        TranslationRequest request = requests[0];
        if (isCancelled()) return new TranslationResult.Cancelled(request);

        if (isCancelled()) return new TranslationResult.Cancelled(request);

        // The engine supplies the id used in the logs and in the fail_ preference key; the text
        // itself is sent through the cloud.
        final TranslationEngine engine = coordinator.getTranslationEngine();
        try {
            Log.i(TAG, "Translating using " + engine.id + "...");
            return translate(request, engine);
        } catch (TranslationEngine.TranslationError e) {
            Log.e(TAG, "Translation using " + engine.id + " failed", e);
            return new TranslationResult.Failed(request, e);
        }
    }

    private TranslationResult translate(TranslationRequest request, TranslationEngine engine) throws TranslationEngine.TranslationError {
        final int charCount = request.length();

        // An ad is required only when all four conditions hold: the limit cannot be ignored, the
        // engine needs credit, the credits cannot cover charCount, and this request is not already
        // coming after an ad.
        if (!coordinator.canIgnoreLimit() &&
            engine.isGoogleCreditRequired() &&
            !coordinator.hasEnoughCredits(charCount) &&
            !paymentCategory.isAfterAd()) {
            return new TranslationResult.DisplayAd(request, charCount);
        }

        // A "fail_<engine id>" preference or the coordinator's failure simulation forces a
        // failure without contacting the cloud.
        if (preferences.getBoolean("fail_" + engine.id, false) || coordinator.isFailureSimulationEnabled()) {
            return new TranslationResult.Failed(request, new TranslationEngine.TranslationError("Simulated Failure"));
        }

        try {
            final String result = DictionaryModel.instance(activity)
                                                 .getCloud()
                                                 .translateSync(request);
            // Credits are taken only after the cloud returns, so a failed call costs nothing.
            coordinator.consumeCreditsForCharacters(charCount);
            return new TranslationResult.Succeeded(request, engine, result);
        } catch (CloudApiFailure cloudApiFailure) {
            // The cloud failure is kept as the cause of the TranslationError it is wrapped in.
            return new TranslationResult.Failed(request, new TranslationEngine.TranslationError("Translation failed", cloudApiFailure));
        }
    }

    @Override
    protected void onPostExecute(final TranslationResult result) {
        // AsyncTask already calls onPostExecute on the UI thread, so runOnUiThread runs this at
        // once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatches to the delegate through the result's own switchOnType.
                result.switchOnType(delegate);
            }
        });
    }
}
