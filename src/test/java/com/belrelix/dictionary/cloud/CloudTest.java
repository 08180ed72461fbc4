/*
 * Robolectric tests that drive the cloud screens and model against a CloudServer started for each
 * test. setUp writes the server URL to the cloud_server_url preference and only then builds a
 * fresh TestModel. Each test clicks through activities, then polls with waitUntil, which idles the
 * main looper while background work and the server run, until a toast, dialog or field shows the
 * expected outcome. Helpers log in through the PIN flow, build a second device with its own cloud
 * preferences and databases, type text to translate, and read the credits from the status string.
 */
package com.belrelix.dictionary.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belrelix.cloudserver.CloudServer;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.CloudConfirmDeviceScreen;
import com.talravio.android.dictionary.activities.CloudConnectDeviceScreen;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.main.MainActivity;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The cloud client against the server stand-in on loopback: logging in, syncing words, logging
 * out, online translation with its credits, and improvement suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * The account for every login here; the PIN the server issued to it is read back with pinFor.
     */
    private static final String EMAIL = "anna@mail.example";

    /**
     * Robolectric's application, used for the preferences, the second-device wrapper and the
     * intents built in the tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    private DictionaryModel model;

    @Before
    public void setUp() throws Exception {
        // A new server for each test; tearDown stops it, and some tests stop it early so that
        // requests fail.
        server = new CloudServer(0);
        // commit() writes synchronously, so the URL is stored before TestModel.fresh() runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cloud_server_url", server.getUrl()).commit();
        model = TestModel.fresh();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void connectAndConfirmWithWrongPinFirst() throws Exception {
        CloudSubscriptionScreen subscription = Robolectric.buildActivity(CloudSubscriptionScreen.class).setup().get();
        assertEquals("(none)", text(subscription, R.id.subscription_account_summary));
        // The login button starts CloudConnectDeviceScreen, which next() then builds from the
        // recorded intent.
        subscription.findViewById(R.id.subscription_login).performClick();

        CloudConnectDeviceScreen connect = next(subscription, CloudConnectDeviceScreen.class);
        ((EditText) connect.findViewById(R.id.email)).setText(EMAIL);
        connect.findViewById(R.id.sign_in_button).performClick();
        assertEquals(View.VISIBLE, connect.findViewById(R.id.login_status).getVisibility());
        // The connect screen finishes once its request is done; the PIN is read from the server
        // only after that.
        waitUntil(connect::isFinishing);
        String pin = server.pinFor(EMAIL);
        assertEquals(6, pin.length());

        CloudConfirmDeviceScreen confirm = next(connect, CloudConfirmDeviceScreen.class);
        EditText pinField = (EditText) confirm.findViewById(R.id.pin);
        // Picks six characters that differ from the real PIN in their first letter, e.g. a PIN
        // starting with "A" gets "BBBBBB" and any other gets "AAAAAA".
        pinField.setText(pin.startsWith("A") ? "BBBBBB" : "AAAAAA");
        confirm.findViewById(R.id.sign_in_button).performClick();
        // The rejection arrives asynchronously as an error on the PIN field, and the account stays
        // logged out.
        waitUntil(() -> pinField.getError() != null);
        assertEquals("This PIN is not valid", pinField.getError().toString());
        assertFalse(model.getCloud().isLoggedIn());

        pinField.setText(pin);
        confirm.findViewById(R.id.sign_in_button).performClick();
        // With the right PIN, a welcome dialog naming the account appears, and confirming it
        // closes the confirm screen.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(welcome).getMessage().toString().contains(EMAIL));
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the screen's finishing is visible to the next
        // assertion.
        ShadowLooper.idleMainLooper();
        assertTrue(confirm.isFinishing());

        assertTrue(model.getCloud().isLoggedIn());
        // The subscription screen opened at the start shows the new account without being
        // recreated.
        assertEquals(EMAIL, text(subscription, R.id.subscription_account_summary));
        assertEquals(View.GONE, subscription.findViewById(R.id.subscription_login).getVisibility());
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.subscription_sync_now).getVisibility());
        assertEquals("No subscription", text(subscription, R.id.subscription_summary));
    }

    @Test
    public void wordsSyncBetweenTwoDevicesThroughTheServer() throws Exception {
        // Device A is the app with its screens; device B is a second database with its own
        // storage and cloud on the same phone.
        AndroidDatabase a = model.getDatabase();
        // Device A logs in through the Cloud API rather than through the screens, then stores a
        // user word before the main screen starts.
        logIn(model.getCloud());
        a.getUserDictionary().add(userWord(a, "Fahrrad", "bicycle"));
        // Signed in with "Sync automatically" on (the default), the start syncs by itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> "Your words are in sync.".equals(ShadowToast.getTextOfLatestToast()));
        // Opens the subscription screen through the menu; next() builds it from the intent that
        // was started.
        MainMenu.handle(main, R.id.menu_subscription);
        CloudSubscriptionScreen subscription = next(main, CloudSubscriptionScreen.class);
        assertFalse("-".equals(text(subscription, R.id.subscription_sync_summary)));
        // Turns automatic syncing off; the later restart of MainActivity depends on this.
        subscription.findViewById(R.id.subscription_auto_sync).performClick();

        // A second "de" database whose ContextWrapper redirects the "cloud" preferences and the
        // database files, so it starts logged out.
        AndroidDatabase b = new AndroidDatabase(otherDevice(), Language.from("de"), model);
        assertFalse(b.getCloud().isLoggedIn());
        logIn(b.getCloud());
        // sync runs in the background; polling isUpdateInProgress waits for it to end, after which
        // device A's word is on B.
        b.getCloud().sync("Automatic");
        waitUntil(() -> !b.getCloud().isUpdateInProgress());
        assertEquals(Collections.singletonList("bicycle"), meanings(b, "Fahrrad"));
        // Device B adds a word and uploads it; device A gets it only through the manual sync
        // below.
        b.getUserDictionary().add(userWord(b, "Zug", "train"));
        b.getCloud().sync("Automatic");
        waitUntil(() -> !b.getCloud().isUpdateInProgress());
        assertEquals("Your words are in sync.", ShadowToast.getTextOfLatestToast());

        // With the switch off, a new start does not sync.
        Robolectric.buildActivity(MainActivity.class).setup();
        // With auto sync off, the restart starts no update, so "Zug" is still missing on A.
        assertFalse(model.getCloud().isUpdateInProgress());
        assertEquals(Collections.emptyList(), meanings(a, "Zug"));
        // The manual sync downloads the word; a second sync right after has nothing to do and says
        // so.
        syncNow(subscription, "Your words are in sync.");
        assertEquals(Collections.singletonList("train"), meanings(a, "Zug"));
        syncNow(subscription, "Nothing to sync.");
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        logIn(model.getCloud());
        CloudSubscriptionScreen subscription = Robolectric.buildActivity(CloudSubscriptionScreen.class).setup().get();
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.subscription_logout).getVisibility());
        // Auto sync is turned off before logging out, so the end of the test can check that the
        // setting outlasts the logout and a restart.
        subscription.findViewById(R.id.subscription_auto_sync).performClick();

        subscription.findViewById(R.id.subscription_logout).performClick();
        // Processes the logout's posted work before the visibility checks.
        ShadowLooper.idleMainLooper();
        assertEquals("(none)", text(subscription, R.id.subscription_account_summary));
        assertEquals(View.VISIBLE, subscription.findViewById(R.id.subscription_login).getVisibility());
        assertEquals(View.GONE, subscription.findViewById(R.id.subscription_logout).getVisibility());
        assertEquals(View.GONE, subscription.findViewById(R.id.subscription_sync_now).getVisibility());
        // A new model built from the stored state sees neither the account nor auto sync.
        DictionaryModel restarted = TestModel.fresh();
        assertFalse(restarted.getCloud().isLoggedIn());
        // The "Sync automatically" switch, turned off on this screen, stays off after a restart.
        assertFalse(restarted.getSubscriptionViewModel().isAutomaticSyncingEnabled());
    }

    @Test
    public void onlineTranslationUsesCreditsAndAFailureShowsTheError() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted at startup finish before the credit balance is read.
        ShadowLooper.idleMainLooper();
        int credits = primaryCredits();

        assertEquals("Ich lese ein Buch heute", translate(main, "I read a book today"));
        assertEquals(credits - 19, primaryCredits());

        // "zzzf" turns the failure simulation on, and a second "zzzf" turns it off.
        assertEquals("ok - zzzf", translate(main, "zzzf"));
        // While failure is simulated, the output field ends empty and a toast reports the failure.
        assertEquals("", translate(main, "I read a book"));
        assertEquals("The translation failed. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        translate(main, "zzzf");
        assertEquals("Ich lese ein Buch", translate(main, "I read a book"));
        ShadowToast.reset();

        server.stop();
        assertEquals("", translate(main, "I read a book"));
        assertEquals("The translation failed. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        // The total charged is 19 + 13, the lengths of the two successful texts; the "zzzf"
        // commands and the failed requests added nothing to it.
        assertEquals(credits - 19 - 13, primaryCredits());
    }

    @Test
    public void outOfCreditsShowsTheAdAndRetriesOnAdvertisingCredits() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Sets the balance to "10+0", the primary credits before the plus and the advertising
        // credits after it.
        translate(main, "zzzooo");
        assertEquals("10+0", model.getTranslationCoordinator().getTranslationCreditStatusDescription());

        // Ten credits do not cover the 19-character text: the ad dialog opens and the status reads
        // "0+0", yet the translation still comes back.
        assertEquals("Ich lese ein Buch heute", translate(main, "I read a book today"));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Advertisement", ((TextView) ad.findViewById(android.R.id.message)).getText().toString());
        assertEquals("0+0", model.getTranslationCoordinator().getTranslationCreditStatusDescription());
        ad.dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the ad grants 150 advertising credits.
        assertEquals("0+150", model.getTranslationCoordinator().getTranslationCreditStatusDescription());

        // The 13-character text is paid from those, 150 - 13 = 137, and no new ad dialog opens
        // because the latest dialog is still the same one.
        assertEquals("Ich lese ein Buch", translate(main, "I read a book"));
        assertSame(ad, ShadowDialog.getLatestDialog());
        assertEquals("0+137", model.getTranslationCoordinator().getTranslationCreditStatusDescription());
    }

    @Test
    public void webEnginesLoadTheirPage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The engine is set before each call, because loadedTranslationPage builds a new
        // MainActivity from the preferences as they now stand.
        preferences.edit().putString("translation_engine", "web_bing").commit();
        assertEquals("http://www.microsofttranslator.com/", loadedTranslationPage());

        // The custom engine loads the URL from custom_translation_url, here a page on the test
        // server.
        preferences.edit().putString("translation_engine", "web_custom")
                .putString("custom_translation_url", server.getUrl() + "page").commit();
        assertEquals(server.getUrl() + "page", loadedTranslationPage());
    }

    @Test
    public void suggestionIsSentAndAFailureReopensTheDialog() throws Exception {
        Article haus = Article.fromMemento(model.getDatabase(), "de:Haus");
        LookupWordScreen screen = Robolectric.buildActivity(LookupWordScreen.class,
                LookupWordFragment.request(haus).createIntent(app)).setup().get();
        WebView examples = (WebView) screen.findViewById(R.id.examplesWebView);
        assertTrue(shadowOf(examples).getLastLoadDataWithBaseURL().data.contains("suggest://"));

        suggest(examples, "The plural is missing");
        waitUntil(() -> "Thank you for your suggestion!".equals(ShadowToast.getTextOfLatestToast()));
        // The server records each suggestion as language, word, a colon and the text.
        assertEquals(Arrays.asList("de Haus: The plural is missing"), server.getSuggestions());

        server.stop();
        // With the server stopped, sending fails; a new dialog replaces the one just used and
        // keeps the typed text.
        AlertDialog failing = suggest(examples, "Add Häuser");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != failing);
        assertEquals("Your suggestion could not be sent. Please try again later.", ShadowToast.getTextOfLatestToast());
        EditText again = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Add Häuser", again.getText().toString());
    }

    /**
     * Logs in without screens: the synchronous connect makes the server issue a PIN, which is
     * confirmed at once with a callback that ignores its message.
     */
    private void logIn(Cloud cloud) throws CloudApiFailure {
        cloud.connectDeviceSync(EMAIL, null);
        cloud.confirmDeviceSync(server.pinFor(EMAIL), message -> { }, null);
    }

    /** A context whose cloud state and databases are its own, as on a second phone. */
    private Context otherDevice() {
        return new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                // Only the "cloud" file is renamed, so the login state is separate while the other
                // preferences stay shared.
                return super.getSharedPreferences(name.equals("cloud") ? "cloud-b" : name, mode);
            }

            @Override
            public File getDatabasePath(String name) {
                // Prefixing "b-" gives each database its own file, e.g. a database named x is
                // stored as b-x.
                return super.getDatabasePath("b-" + name);
            }
        };
    }

    private static ParsedTranslationArticle userWord(Database db, String word, String meaning) {
        Direction direction = db.getForeignToEnglishDirection();
        // The body holds the meaning after three line breaks, and meanings() reads it back as the
        // first meaning's full text.
        return ParsedTranslationArticle.parse(new BasicWord(word, direction), new ArticleMetadata("", 0, 0, 0),
                direction, "?\n\n\n" + meaning);
    }

    private static java.util.List<String> meanings(Database db, String word) {
        int i = db.getTranslationIndex().indexOfWord(new BasicWord(word, db.getForeignToEnglishDirection()));
        // A negative index, or a different word at that index, counts as absent and gives an empty
        // list.
        if (i < 0 || !db.getTranslationIndex().wordAtIndex(i).getWord().equals(word)) {
            return Collections.emptyList();
        }
        return Arrays.asList(db.getTranslationIndex().translationAtIndex(i).getMeanings().get(0).getFullText());
    }

    private static void syncNow(CloudSubscriptionScreen subscription, String result) throws Exception {
        subscription.findViewById(R.id.subscription_sync_now).performClick();
        // The click shows this toast at once; the final result replaces it later, and the button
        // is enabled again.
        assertEquals("Syncing your words…", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> result.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(subscription.findViewById(R.id.subscription_sync_now).isEnabled());
    }

    /** Types the text into the English field, translates it and waits for the German field. */
    private static String translate(MainActivity main, String english) throws Exception {
        EditText first = (EditText) main.findViewById(R.id.transtale_first);
        EditText second = (EditText) main.findViewById(R.id.transtale_second);
        first.setText(english);
        main.findViewById(R.id.translate_enxx).performClick();
        // "..." marks a pending translation; waiting ends when it changes, either to a result or
        // to empty on failure.
        waitUntil(() -> !second.getText().toString().equals("..."));
        return second.getText().toString();
    }

    private int primaryCredits() {
        // Status reads "primary+advertising", e.g. "10+0" gives 10; the plus is escaped because
        // split takes a regex.
        return Integer.parseInt(model.getTranslationCoordinator().getTranslationCreditStatusDescription().split("\\+")[0]);
    }

    private String loadedTranslationPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static AlertDialog suggest(WebView examples, String message) {
        shadowOf(examples).getWebViewClient().shouldOverrideUrlLoading(examples, "suggest://");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next intent the activity started, checks its target class and builds that
        // activity from it, so its extras carry over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while workers and the server go on. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second limit; each round sleeps 5 ms, then idles the main looper so that callbacks
        // posted by the workers run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
        }
    }
}
