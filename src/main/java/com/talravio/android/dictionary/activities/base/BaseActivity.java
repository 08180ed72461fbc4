/*
 * Base for the app's AppCompat activities. onCreate fetches the shared DictionaryModel and its
 * Database for subclasses and creates an AdManager. The pause, resume and destroy callbacks then
 * drive that AdManager alongside ActivityTracker. Options items go first to MainMenu.handle, and
 * hookWebView installs a client that intercepts custom URL schemes from page links.
 */
package com.talravio.android.dictionary.activities.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdManager;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.database.Database;

public abstract class BaseActivity extends AppCompatActivity {

    /** Logger tag. */
    private static final String TAG = "BaseActivity";

    /** The database from the DictionaryModel. */
    private Database database;

    /** The root DictionaryModel. */
    private DictionaryModel rootModel;

    /** The ad manager for this activity. */
    protected AdManager adManager;

    /** Getter for the database for this activity. */
    protected Database getDatabase() {
        return database;
    }

    /** Getter for the root model. */
    protected DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu gets the first chance at every options item; only items it does not handle
        // reach the framework's default handling.
        if(MainMenu.handle(this, item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
        adManager.onPause();
    }

    @Override
    protected void onResume() {
        // ActivityTracker and the ad manager are told of the resume before the superclass runs,
        // while in onPause they are told after it.
        ActivityTracker.resumed(this);
        adManager.onResume();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.rootModel = DictionaryModel.instance(this);
        this.database = this.rootModel.getDatabase();

        // Created here, so onPause, onResume and onDestroy, which use it without a null check,
        // rely on onCreate having run first.
        adManager = new AdManager(this, AdArea.GENERAL);
    }

    @Override
    public void onDestroy() {
        adManager.dispose();
        super.onDestroy();
    }

    /** For updating the AppRater in subclasses. */
    protected void updateReviewPromptSite() {
    }

    protected void hookWebView(final WebView webView) {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("say://")) {
                    return true;
                }
                else if(url.startsWith("menu://") && getWebView() != null) {
                    openContextMenu(getWebView());
                    return true;
                }
                else if(url.startsWith("apprater://")) {
                    Log.d(TAG, "Handling AppRater URL: " + url);
                    if(url.equals("apprater://like")) {
                        AppRater dialog = new AppRater(BaseActivity.this);
                        dialog.showPositiveFeedbackDialog();
                    }
                    else if(url.equals("apprater://dislike")) {
                        AppRater dialog = new AppRater(BaseActivity.this);
                        dialog.showNegativeFeedbackDialog();
                    }
                    updateReviewPromptSite();
                    return true;
                }
                // Unknown schemes return false so the WebView loads them normally.
                return false;
            }
        });
    }

    /**
     * Get the webview as a way to invoke the context menu (because it doesn't
     * make sense to have context menus that cannot be invoked).
     */
    protected WebView getWebView() {
        return null;
    }

    /** Get the preferences for this application. */
    protected Preferences getPreferences() {
        // Builds a new Preferences wrapper from the base context on each call rather than caching
        // one.
        final Context context = getBaseContext();
        return new Preferences(context);
    }
}
