/*
 * Tests the rating prompt that AppRater puts into the article, and the store links on the
 * other-apps screen. The prompt test drives one AppRater through each answer, and reset() starts
 * every round over. displayPrompt() is called before each article is opened so that the article
 * shows the prompt. answer() follows the prompt's link through the article web view's client and
 * presses a dialog button. The store-link test clicks app entries and reads the intents the screen
 * started; for the web fallback it registers a browser for the web link and makes the application
 * check that started activities resolve.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.util.AppRater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rating prompt in the article and the other apps' store links.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndFeedbackTest {
    /**
     * The store page the rate answer must open for this app.
     */
    private static final String STORE_PAGE = "market://details?id=com.talravio.android.dictionary.de.free";

    private Application app;

    @Before
    public void setUp() {
        TestModel.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void articlePromptRatesInTheStoreOrSendsFeedback() {
        // Called before the article is built, so the article opened next includes the prompt.
        new AppRater(app).displayPrompt();
        LookupWordScreen article = openArticle();
        assertTrue(articleHtml(article).contains(app.getString(R.string.feedback_window_q1)));

        // Yes, then rate: the store page opens, the prompt leaves the article and stays away.
        answer(article, "apprater://like", R.string.feedback_window_q2y_rate);
        Intent store = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_PAGE, store.getDataString());
        // The same screen's HTML no longer holds the question, so answering reloaded the article
        // content.
        assertFalse(articleHtml(article).contains(app.getString(R.string.feedback_window_q1)));
        AppRater rater = new AppRater(app);
        rater.displayPrompt();
        // A new AppRater over the same application still sees the stored answer, so the choice is
        // kept outside the object and the prompt stays off after displayPrompt().
        assertFalse(rater.shouldPromptBeDisplayed());

        // Not really, then e-mail: a mail to the feedback address.
        rater.reset();
        // reset() clears the stored answer, so the next article carries the prompt again.
        rater.displayPrompt();
        article = openArticle();
        answer(article, "apprater://dislike", R.string.feedback_window_q2n_email);
        // The started intent is a chooser that wraps the mail in EXTRA_INTENT.
        Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AppRater.getFeedbackEmail(), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Later: asked again only after further launches; never: not asked again.
        rater.reset();
        rater.displayPrompt();
        answer(openArticle(), "apprater://like", R.string.feedback_window_q2_later);
        // Later clears the launch counter rather than ending the prompt.
        assertEquals(0, rater.getLaunchCounter());
        rater.displayPrompt();
        // One displayPrompt() after the counter was cleared is enough for the prompt to be due
        // again.
        assertTrue(rater.shouldPromptBeDisplayed());
        answer(openArticle(), "apprater://dislike", R.string.feedback_window_q2_no_thanks);
        rater.displayPrompt();
        assertFalse(rater.shouldPromptBeDisplayed());
    }

    @Test
    public void otherAppsOpenTheirStorePages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_other_apps);
        OtherAppsActivity apps = Robolectric.buildActivity(OtherAppsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The click starts a view intent whose data is the store page of the French edition.
        apps.findViewById(R.id.other_app_french).performClick();
        assertEquals("market://details?id=com.talravio.android.dictionary.fr.free",
                shadowOf(apps).getNextStartedActivity().getDataString());

        // Without a store app the same page opens on the web.
        String web = "https://play.google.com/store/apps/details?id=com.belrelix.phrasemates";
        // A resolve entry for the web link makes that intent resolvable, so it can still be
        // started once activities are checked.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, starting an intent that nothing resolves fails, so the store link has
        // no handler and the screen must fall back to the web link.
        shadowOf(app).checkActivities(true);
        apps.findViewById(R.id.other_app_phrase_mates).performClick();
        assertEquals(web, shadowOf(apps).getNextStartedActivity().getDataString());
    }

    /**
     * Idles after setup so work the article posts while opening has run before its HTML is read.
     */
    private static LookupWordScreen openArticle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LookupWordScreen.class)
                .putExtra("memento", "de:Haus");
        LookupWordScreen article = Robolectric.buildActivity(LookupWordScreen.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return article;
    }

    /**
     * Joins the entry's and the examples' HTML as last loaded, so the prompt is found whichever
     * web view holds it; if either has loaded nothing yet, reading data throws.
     */
    private static String articleHtml(LookupWordScreen article) {
        WebView webView = article.findViewById(R.id.webview);
        WebView examples = article.findViewById(R.id.examplesWebView);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data
                + shadowOf(examples).getLastLoadDataWithBaseURL().data;
    }

    /** Follows the prompt's link in the article and presses the button with this text. */
    private static void answer(LookupWordScreen article, String link, int button) {
        WebView webView = article.findViewById(R.id.webview);
        // The client must claim the link by returning true rather than let the web view load it;
        // handling it shows the dialog read next.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its visible text, so no button ids are needed; a text not found
        // gives null and this line throws.
        findButton(dialog.findViewById(android.R.id.content), article.getString(button)).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog must close after any answer.
        assertFalse(dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first Button, in child order, whose text equals the
     * given text exactly; returns null when none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
