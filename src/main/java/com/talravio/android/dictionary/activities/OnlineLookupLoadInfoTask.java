/*
 * Fetches the list of online lookup sources for one word. It fills a URL template, downloads JSON,
 * turns each entry of its "targets" array into an OnlineLookupSource, and reports the list to the
 * Delegate on the main thread. I/O and JSON errors are rethrown unchecked. onFailedOnMainThread
 * receives a Throwable, logs it and calls sourceLoadFailed.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talravio.android.dictionary.util.IOUtil;
import com.talravio.android.dictionary.util.StringUtil;
import com.talravio.dictionary.model.platform.Versions;
import com.belrelix.util.SaneAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineLookupLoadInfoTask extends SaneAsyncTask {
    public final static String TAG = OnlineLookupLoadInfoTask.class.getSimpleName();
    public interface Delegate {
        void sourcesLoaded(List<OnlineLookupSource> sources);
        void sourceLoadFailed();
    }

    private List<OnlineLookupSource> sources;
    private final Delegate delegate;
    private final String word;

    /**
     * {lang}, {word} and {ver} are filled in by doInBackground. lang is always "de". The setting
     * URL_TEMPLATE_KEY in the default shared preferences replaces it.
     */
    public static final String URL_TEMPLATE_KEY = "online_lookup_url_template";
    private static final String URL_TEMPLATE = "https://lookup.example/weblookup/{lang}/{word}.json?app=vlandroid&ver={ver}&apiver=1";

    public OnlineLookupLoadInfoTask(Context context, String word, Delegate delegate) {
        super(context);
        this.word = word;
        this.delegate = delegate;
    }

    @Override
    protected void doInBackground() {
        String ver = Versions.getVersion(getContext());
        // The word is URL-encoded so it is safe as a path segment; for example, "a b" becomes
        // "a%20b".
        String encodedWord = Uri.encode(word);
        // A template saved under URL_TEMPLATE_KEY wins over the built-in one, and each placeholder
        // is replaced wherever it appears.
        String url = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(URL_TEMPLATE_KEY, URL_TEMPLATE)
                .replace("{lang}", "de")
                .replace("{ver}", ver)
                .replace("{word}", encodedWord);
        List<OnlineLookupSource> sources = new ArrayList<OnlineLookupSource>();
        try {
            String json = IOUtil.readUrlAsString(url);
            json = StringUtil.stripUnicodeBOM(json).trim();
            Log.i(TAG, "Loaded JSON for " + word + ": " + json);
            JSONObject object = new JSONObject(json);
            JSONArray targets = object.getJSONArray("targets");
            // Every target needs "id", "url" and "title"; getString throws JSONException when one
            // is missing, which fails the whole load.
            for (int num = 0; num < targets.length(); num++) {
                JSONObject targetJson = targets.getJSONObject(num);
                String id = targetJson.getString("id");
                String urlTemplate = targetJson.getString("url");
                String title = targetJson.getString("title");
                OnlineLookupSource source = new OnlineLookupSource(id, title, urlTemplate);
                sources.add(source);
            }
            // The field is set only after every target has parsed, so the delegate never gets a
            // partial list.
            this.sources = sources;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onSucceededOnMainThread() {
        delegate.sourcesLoaded(sources);
    }

    @Override
    protected void onFailedOnMainThread(Throwable e) {
        Log.i(TAG, "Failed to load JSON because of " + e.getClass().getName() + ": " + e.getMessage());
        e.printStackTrace();
        delegate.sourceLoadFailed();
    }
}
