/*
 * Robolectric tests that build the main activity, switch its action-bar tabs and drive each tab's
 * page through its views: typing into fields, clicking buttons and list rows. They then check what
 * the page shows, which activity it starts, or what reached the database. Three helpers share the
 * steps. tab selects a navigation item and returns the pager fragment's view, open builds the
 * activity named by a captured intent and returns its content fragment's view, and click performs
 * a list item click. Each helper idles the main looper afterwards, so posted work such as searches
 * and fragment transactions runs before the asserts. setUp gives every test a fresh model database
 * and a fresh activity.
 */
package com.talravio.android.dictionary.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.ConjugationWordScreen;
import com.talravio.android.dictionary.activities.PhrasebookCategoryScreen;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Database;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The jobs of MainActivity's tabs, driven through its views as a user would. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    private Database db;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The database comes from TestModel.fresh() before the activity is built. The tests read
        // it afterwards to check what the UI chose or wrote (wordAtIndex, readFavorites), and the
        // flashcard test relies on its favourites starting empty.
        db = TestModel.fresh().getDatabase();
        // Robolectric's setup() runs the activity through create, start, post-create, resume and
        // visible, as a launch would.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Work posted during startup runs here, so the pager and its first fragments exist before
        // a test looks them up.
        ShadowLooper.idleMainLooper();
    }

    /** Selects the tab at that position and returns its page's view. */
    private View tab(int position) {
        // The tab is chosen through the action bar rather than the pager, so the tab listener is
        // part of what each test covers.
        activity.getSupportActionBar().setSelectedNavigationItem(position);
        // Without idling, the pager's fragment transaction may not have committed, and
        // findFragmentByTag would return null.
        ShadowLooper.idleMainLooper();
        // A broken link between tab and pager fails here with a clear position mismatch, instead
        // of as a null fragment below.
        assertEquals(position, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // FragmentPagerAdapter's tag for the page at that position.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** Builds the activity that the intent starts, as the system would. */
    private static <T extends FragmentActivity> View open(Intent intent, Class<T> type) {
        // Robolectric builds whatever type is passed, whatever the intent names, so the intent's
        // target is checked first.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent is handed to the builder so the screen reads its extras through getIntent, as
        // if the system had started it.
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Each screen holds its content in the fragment in fragment_container; callers cast this
        // view to what they expect.
        return screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * Returns the HTML last given to loadDataWithBaseURL; the conjugation fragment's root view
     * must be the WebView for the cast to hold.
     */
    private static String conjugationPage(Intent intent) {
        return shadowOf((WebView) open(intent, ConjugationWordScreen.class)).getLastLoadDataWithBaseURL().data;
    }

    private static void click(ListView list, int position) {
        // getChildAt takes a child index, not an adapter position, so the first visible position
        // is subtracted; position 5 with position 3 at the top uses child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        // Item clicks that start activities or post updates finish before the caller reads
        // getNextStartedActivity.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void translateTabShowsTheDictionaryArticleOfAWord() {
        View page = tab(0);
        EditText german = (EditText) page.findViewById(R.id.transtale_second);
        // Focus is put on the German field as a user's tap would before typing.
        german.requestFocus();
        german.setText("Haus");
        page.findViewById(R.id.translate_xxen).performClick();
        // The lookup's posted work runs before the article view is checked.
        ShadowLooper.idleMainLooper();

        WebView article = (WebView) page.findViewById(R.id.article_web_view);
        assertEquals(View.VISIBLE, article.getVisibility());
        String html = shadowOf(article).getLastLoadDataWithBaseURL().data;
        // The page is the failure message, so a failing run prints the HTML it got.
        assertTrue(html, html.contains("house"));

        // With the English field empty, English to German leaves the German word as it was.
        page.findViewById(R.id.translate_enxx).performClick();
        assertEquals("Haus", german.getText().toString());
    }

    @Test
    public void verbsTabSearchesAVerbAndOpensItsConjugation() {
        View page = tab(1);
        ((EditText) page.findViewById(R.id.search_query)).setText("mach");
        // Typing triggers the search through posted work, which this idle lets finish before the
        // selection is read.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) page.findViewById(android.R.id.list);
        // The test reads the position the UI selected and checks it against the conjugation index,
        // so "mach" must land on "machen".
        int position = list.getSelectedItemPosition();
        assertEquals("machen", db.getConjugationIndex().wordAtIndex(position).getWord());

        click(list, position);
        // getNextStartedActivity returns the intent the click started; conjugationPage checks that
        // it names ConjugationWordScreen.
        String html = conjugationPage(shadowOf(activity).getNextStartedActivity());
        assertTrue(html, html.contains("machst"));
    }

    /** Free users don't see the Imperative, which lies between Indicative and Conjunctive. */
    @Test
    public void freeConjugationSkipsTheHiddenGroupsForms() {
        // The intent is built straight from a request for the memento "de:gehen", without the UI,
        // with the main activity as context.
        String html = conjugationPage(ConjugationWordFragment.request(Article.fromMemento(db, "de:gehen"))
                .createIntent(activity));
        assertFalse(html, html.contains(">Imperative<"));
        // Searching from the "Conjunctive II" heading makes the "ginge" check hold only for that
        // section; if the heading is missing, indexOf gives -1 and substring throws.
        String conjunctive2 = html.substring(html.indexOf(">Conjunctive II<"));
        assertTrue(html, conjunctive2.contains(">ich</td><td class='verb-form'>ginge<"));
    }

    @Test
    public void phrasebookCategoryShowsFivePhrasesAndSpeaksOne() {
        // Registers German in the shadow engine so isLanguageAvailable reports it; without this,
        // the shadow treats the language as unavailable.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ListView categories = (ListView) tab(2).findViewById(android.R.id.list);
        click(categories, 0);
        View category = open(shadowOf(activity).getNextStartedActivity(), PhrasebookCategoryScreen.class);
        ListView phrases = (ListView) category.findViewById(R.id.phrase_list);
        // Footer rows are left out of the count, so only phrases count toward the five.
        assertEquals(5, phrases.getCount() - phrases.getFooterViewsCount());
        View row = phrases.getChildAt(0);
        assertEquals("Hallo!", ((TextView) row.findViewById(R.id.dst_text)).getText().toString());
        row.findViewById(R.id.dst_tts_button).performClick();
        // The shadow keeps the last engine created, and this reads the text its speak call last
        // received.
        assertEquals("Hallo!", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void phraseFoundBySearchOpensItsCategory() {
        View page = tab(2);
        ((EditText) page.findViewById(R.id.search_query)).setText("ticket");
        ShadowLooper.idleMainLooper();
        ListView found = (ListView) page.findViewById(android.R.id.list);
        // Exactly one phrase matches "ticket", so position 0 is that phrase.
        assertEquals(1, found.getCount());
        click(found, 0);
        View category = open(shadowOf(activity).getNextStartedActivity(), PhrasebookCategoryScreen.class);
        assertEquals("Travel", ((TextView) category.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void flashcardFlipsAdvancesAndBecomesAFavourite() {
        View page = tab(3);
        View front = page.findViewById(R.id.card_front);
        View back = page.findViewById(R.id.card_back);

        front.findViewById(R.id.flashcard_flip_card).performClick();
        // Idling one second of looper time lets the flip animation reach its end values.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A delta of 0 demands the exact end alpha, not a value partway through the animation.
        assertEquals(0f, front.getAlpha(), 0f);
        assertEquals(1f, back.getAlpha(), 0f);
        back.findViewById(R.id.flashcard_next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After "next", the front face shows again at full alpha, ready for the following card.
        assertEquals(1f, front.getAlpha(), 0f);

        assertEquals(0, db.getUserDatabase().readFavorites().length);
        // The favourites are read right after the click without idling, so the toggle must write
        // to the user database at once.
        front.findViewById(R.id.flashcard_toggle_favorite).performClick();
        Article[] favorites = db.getUserDatabase().readFavorites();
        assertEquals(1, favorites.length);
        // The favourite stored must be the word shown on the front of the current card.
        assertEquals(((TextView) front.findViewById(R.id.flashcard_word)).getText().toString(),
                favorites[0].getWord());
    }
}
