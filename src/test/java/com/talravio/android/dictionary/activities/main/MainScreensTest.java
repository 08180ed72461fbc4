/*
 * Robolectric tests that drive MainActivity through its tabs, its options menu and, under a
 * wide-screen configuration, its detail pane, checking what each action shows or starts. Each test
 * calls start() to build the activity after setUp has taken a database from TestModel. The helpers
 * select tabs, click views, run menu items and build the started screens from their intents, and
 * each one idles the main looper so that posted work has run before the assertions. The quiz test
 * predicts each question by reseeding the shared QuizQuestion.RANDOM. The context-menu helper
 * imitates a tap on a link in an article's web view.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.CloudSubscriptionScreen;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.FavoritesScreen;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.LookupWordScreen;
import com.talravio.android.dictionary.activities.OtherAppsActivity;
import com.talravio.android.dictionary.activities.SettingsScreen;
import com.talravio.android.dictionary.activities.SimpleAddWordEditorScreen;
import com.talravio.android.dictionary.util.AppRater;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.QuizQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The jobs started from MainActivity: its tabs, its menu and, on wide screens, its detail pane. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    /**
     * Tab positions as passed to showTab, which also uses them in the pager fragment tag; only
     * these three tabs are exercised.
     */
    private static final int TRANSLATE = 0, VERBS = 1, QUIZ = 4;

    private Database db;
    private MainActivity activity;
    /**
     * Raised by one on each nextQuizQuestion call, so every prediction uses a new seed; it starts
     * at 0, so the first seed is 1.
     */
    private long quizSeed;

    @Before
    public void setUp() {
        // The favourites and history assertions expect only the words that the test itself adds,
        // so each test takes its database from TestModel.fresh().
        db = TestModel.fresh().getDatabase();
    }

    private void start() {
        // setup() takes the activity through create, start and resume; idling afterwards runs
        // whatever those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Selects the tab at that position, as a tap on it does, and returns its page's view. */
    private View showTab(int position) {
        // Idling lets the page change and its fragment transaction finish, so the page's fragment
        // exists before it is looked up. The tag follows FragmentPagerAdapter's
        // "android:switcher:<pager id>:<position>" naming, so position 4 yields a tag ending in
        // ":4".
        activity.getSupportActionBar().setSelectedNavigationItem(position);
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static void click(View view) {
        // performClick runs the listener at once; idling then runs anything the listener posted,
        // such as a dialog or a fragment change.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks the menu item of MainActivity with that id and returns the intent it started. */
    private Intent runMenuItem(int id) {
        // The assertion requires the click to be reported as handled. getNextStartedActivity
        // removes the intent it returns, so each call sees only the activity started since the
        // previous one.
        assertTrue(shadowOf(activity).clickMenuItem(id));
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Checks the intent's target before building, so a menu item that starts the wrong screen
        // fails here. A null intent, meaning nothing was started, fails with a
        // NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The words in the rows of a FavoritesScreen or HistoryScreen list. */
    private static List<String> listedWords(Activity screen) {
        // Rows come from calling getView on the adapter with no view to reuse, so the list needs
        // no layout pass; the words come back in adapter order.
        ListView list = (ListView) screen.findViewById(R.id.history_items);
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            words.add(((TextView) row.findViewById(R.id.term)).getText().toString());
        }
        return words;
    }

    /** The question the quiz draws next, drawn here first on the same random sequence. */
    private QuizQuestion nextQuizQuestion() {
        // Draws with a new seed, then resets RANDOM to that same seed so the quiz's own draw
        // replays the sequence and picks the same question. Call this just before the action that
        // makes the quiz draw, with no other draw on RANDOM in between.
        QuizQuestion.RANDOM.setSeed(++quizSeed);
        QuizQuestion question = db.selectNextQuizQuestion(db.getEnglishToForeignDirection().getSrc());
        QuizQuestion.RANDOM.setSeed(quizSeed);
        return question;
    }

    /**
     * Button i shows getAnswers()[i], so an answer index maps straight to its button.
     */
    private static final int[] QUIZ_BUTTONS = {
            R.id.quiz_button_1, R.id.quiz_button_2, R.id.quiz_button_3, R.id.quiz_button_4 };

    private static void assertShows(View quiz, QuizQuestion question) {
        assertEquals(question.getQuestion(), ((TextView) quiz.findViewById(R.id.quiz_word)).getText().toString());
        for (int i = 0; i < QUIZ_BUTTONS.length; i++) {
            assertEquals(question.getAnswers()[i], ((TextView) quiz.findViewById(QUIZ_BUTTONS[i])).getText().toString());
        }
    }

    /**
     * Taps the answer button at that index, checks the dialog's verdict, closes it with OK and
     * returns the next question, now shown.
     */
    private QuizQuestion answer(View quiz, QuizQuestion question, int index, int verdict) {
        TextView score = (TextView) quiz.findViewById(R.id.quiz_score);
        // Read before the tap so the test can show that the verdict alone leaves the score
        // unchanged.
        String scoreBefore = score.getText().toString();
        click(quiz.findViewById(QUIZ_BUTTONS[index]));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the verdict string, a line break, then "question = correct answer".
        assertEquals(activity.getString(verdict) + "\n" + question.getQuestion() + " = "
                + question.getCorrectAnswer(), shadowOf(dialog).getMessage().toString());
        // The score line is only redrawn with the next question.
        assertEquals(scoreBefore, score.getText().toString());
        // Predicted before OK is tapped, because tapping OK makes the quiz draw its next question.
        QuizQuestion next = nextQuizQuestion();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertShows(quiz, next);
        return next;
    }

    /**
     * Taps the article's link to that translation, as the web view reports a tap: it becomes the
     * hit and its client is asked to load it, which opens the context menu; picks Translate there.
     */
    private static void pickTranslateInContextMenu(WebView article, String translation) {
        // The translation is put into the regex unquoted, so it must contain no regex
        // metacharacters. The \b after it lets "Haus" match "Haus</span>" but not "Hause".
        String html = shadowOf(article).getLastLoadDataWithBaseURL().data;
        Matcher link = Pattern.compile("href='(menu://[^']*)'><span class='clstran'>" + translation + "\\b").matcher(html);
        assertTrue(html, link.find());
        // The hit result is set first, so it is already the web view's hit when the client handles
        // the load. The client must return true, which means it consumed the load.
        shadowOf(article).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link.group(1)));
        assertTrue(shadowOf(article).getWebViewClient().shouldOverrideUrlLoading(article, link.group(1)));
        ShadowLooper.idleMainLooper();
        AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = contextMenu.getListView();
        // Scans the dialog's items for the Translate id; if several match, the last one wins, and
        // if none match the index stays -1.
        int translateItem = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.context_translate) {
                translateItem = i;
            }
        }
        shadowOf(contextMenu).clickOnItem(translateItem);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void quizCountsRightAndWrongAnswers() {
        start();
        // Predicted after start() and before the quiz tab is shown, so the assertion below checks
        // that the quiz drew this same question.
        QuizQuestion question = nextQuizQuestion();
        View quiz = showTab(QUIZ);
        assertShows(quiz, question);
        TextView score = (TextView) quiz.findViewById(R.id.quiz_score);
        // The format is "Score : right/answered".
        assertEquals("Score : 0/0", score.getText().toString());

        // A right answer raises both counts, giving 1/1.
        question = answer(quiz, question, question.getCorrectAnswerIndex(), R.string.quiz_correct);
        assertEquals("Score : 1/1", score.getText().toString());
        // (correct + 1) % 4 always picks another of the four buttons: with the right answer at 3
        // it picks 0, so the score becomes 1/2.
        answer(quiz, question, (question.getCorrectAnswerIndex() + 1) % 4, R.string.quiz_incorrect);
        assertEquals("Score : 1/2", score.getText().toString());
    }

    /**
     * Translate tab: "house" shows its article; tapping its translation "Haus" opens the context
     * menu, whose Translate opens that article. Added to the favourites there, it is listed in
     * Favorites and, having been viewed, in the translation history.
     */
    @Test
    public void articleFromContextMenuGoesToFavoritesAndHistory() {
        start();
        View translate = showTab(TRANSLATE);
        EditText english = (EditText) translate.findViewById(R.id.transtale_first);
        english.requestFocus();
        english.setText("house");
        // The click loads the typed word's article into the page's web view, which the helper then
        // reads.
        click(translate.findViewById(R.id.translate_enxx));
        pickTranslateInContextMenu((WebView) translate.findViewById(R.id.article_web_view), "Haus");

        // On a narrow screen, Translate in the context menu starts LookupWordScreen rather than
        // filling a pane; its title shows the headword with its article.
        LookupWordScreen lookup = build(LookupWordScreen.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("das Haus", ((TextView) lookup.findViewById(R.id.word)).getText().toString());
        // The result is not asserted here; the Favorites list below checks it.
        shadowOf(lookup).clickMenuItem(R.id.lookup_add_favorite);

        // List rows show the bare word "Haus", not the "das Haus" shown in the lookup title.
        List<String> haus = Arrays.asList("Haus");
        assertEquals(haus, listedWords(build(FavoritesScreen.class,
                runMenuItem(R.id.menu_favorites))));
        assertEquals(haus, listedWords(build(HistoryScreen.class,
                runMenuItem(R.id.menu_history))));
    }

    /** Each main-menu item starts its screen, which then builds, or the store or mail intent. */
    @Test
    public void mainMenuItemsOpenTheirScreens() {
        start();
        // The options menu is inflated into a RoboMenu so its item ids can be read in order.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        int[] ids = new int[menu.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = menu.getItem(i).getItemId();
        }
        assertArrayEquals(new int[] { R.id.menu_favorites, R.id.menu_history, R.id.menu_add_word,
                R.id.menu_settings, R.id.menu_subscription, R.id.menu_other_apps, R.id.menu_rate,
                R.id.menu_feedback }, ids);

        // This array follows the first six menu ids index by index; rate and feedback open outside
        // intents and are checked separately.
        Class<?>[] screens = { FavoritesScreen.class, HistoryScreen.class, SimpleAddWordEditorScreen.class,
                SettingsScreen.class, CloudSubscriptionScreen.class, OtherAppsActivity.class };
        Activity[] built = new Activity[screens.length];
        for (int i = 0; i < screens.length; i++) {
            built[i] = build(screens[i].asSubclass(Activity.class), runMenuItem(ids[i]));
            // A false isFinishing shows that the screen did not close itself while being created
            // from the menu's intent.
            assertFalse(screens[i].getSimpleName(), built[i].isFinishing());
        }
        // History opened from the main menu asks for the translation history through the "type"
        // extra.
        assertEquals(HistoryType.TRANSLATION.getMemento(), built[1].getIntent().getStringExtra("type"));
        // Finding save_history shows that the settings fragment in fragment_container has loaded
        // its preferences.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) ((SettingsScreen) built[3])
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertNotNull(settings.findPreference("save_history"));

        Intent rate = runMenuItem(R.id.menu_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        // Even after displayPrompt, a rater built after the menu's rate action must not want to
        // prompt again.
        AppRater rater = new AppRater(activity);
        rater.displayPrompt();
        assertFalse("rated from the menu, the prompt stays away", rater.shouldPromptBeDisplayed());
        Intent feedback = runMenuItem(R.id.menu_feedback);
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        // The mail intent is wrapped in a chooser; the test unwraps it to check the action, the
        // message type and the single recipient.
        Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] { AppRater.getFeedbackEmail() }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * On a wide screen a tap on a verb shows its conjugation in the detail pane beside the list,
     * instead of starting a screen.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void wideScreenShowsVerbInDetailPane() {
        start();
        // Before any tap, the detail pane holds EmptyFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detail_pane) instanceof EmptyFragment);
        View verbs = showTab(VERBS);
        ListView list = (ListView) verbs.findViewById(android.R.id.list);
        // The verb is read from its own row, so the test works for whichever verb sits there; the
        // list needs at least three rows.
        int position = 2;
        String verb = ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.term))
                .getText().toString();
        // With a null view, performItemClick still passes the position and id to the list's click
        // listener.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity).getNextStartedActivity());
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.detail_pane);
        assertTrue(detail instanceof ConjugationWordFragment);
        // The detail fragment's root view is itself the WebView that holds the conjugation.
        String html = shadowOf((WebView) detail.getView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<div class='headword'>" + verb + "</div>"));
    }

    /**
     * On a wide screen the Translate page and the article in the detail pane both have web views
     * with context menus; the menu's Translate acts on the article whose link was tapped.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void wideScreenContextMenuActsOnTheTappedArticle() {
        start();
        View translate = showTab(TRANSLATE);
        ((EditText) translate.findViewById(R.id.transtale_first)).setText("house");
        click(translate.findViewById(R.id.translate_enxx));
        // On a wide screen, Translate in the context menu fills the detail pane instead of
        // starting LookupWordScreen.
        pickTranslateInContextMenu((WebView) translate.findViewById(R.id.article_web_view), "Haus");
        View detail = activity.getSupportFragmentManager().findFragmentById(R.id.detail_pane).getView();
        assertEquals("das Haus", ((TextView) detail.findViewById(R.id.word)).getText().toString());

        // The second tap is on a link in the detail article's own web view, so it must act on that
        // article and not on the Translate page.
        pickTranslateInContextMenu((WebView) detail.findViewById(R.id.webview), "house");
        // Looked up again, since the Translate action puts a new article into the pane.
        detail = activity.getSupportFragmentManager().findFragmentById(R.id.detail_pane).getView();
        assertEquals("house", ((TextView) detail.findViewById(R.id.word)).getText().toString());
    }
}
