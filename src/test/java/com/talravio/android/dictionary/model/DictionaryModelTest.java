/*
 * JVM tests, under Robolectric, of the dictionary model over a fresh test database. They cover
 * free and full translation indexes, article fields, conjugation tables, phrasebook limits, random
 * quiz questions, bucket lookups and ranges, and words the user adds and exports. setUp makes a
 * new database for every test, so a test that switches to paid mode with setFree(false) leaves no
 * trace for the next one. Helpers build lookup keys (find), put a parsed German article into the
 * user dictionary (addUserWord) and flatten an article's translation texts in order
 * (translations).
 */
package com.talravio.android.dictionary.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talravio.android.dictionary.TestModel;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.conjugation.ConjArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.Query;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.talravio.dictionary.model.database.Sample;
import com.talravio.dictionary.model.database.SearchMode;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.gcacace.android.socialbuttons.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DictionaryModelTest {
    /**
     * find tells German from English by identity, so callers pass this very constant or
     * Language.ENGLISH.
     */
    private static final Language GERMAN = Language.from("de");

    private AndroidDatabase db;

    @Before
    public void setUp() {
        db = TestModel.fresh().getDatabase();
    }

    private static int find(Bucket index, String word, Language language) {
        // The second language is the other side of the pair: German words look up de→en, and
        // "hand" with ENGLISH looks up en→de. A negative index means no entry.
        return index.indexOfWord(new BasicWord(word, language, language == GERMAN ? Language.ENGLISH : GERMAN));
    }

    /** Adds a German word with one meaning to the user's dictionary. */
    private void addUserWord(String word, String gender, String meaning) throws Exception {
        // Only the foreign-to-English direction is used, so every word added here is German.
        Direction direction = db.getForeignToEnglishDirection();
        // Article text is the gender, three newlines, then the meaning; addUserWord("Zwerg", "m",
        // "dwarf") parses "m\n\n\ndwarf". The metadata holds an empty string and zeros.
        db.getUserDictionary().add(ParsedTranslationArticle.parse(new BasicWord(word, direction),
                new ArticleMetadata("", 0, 0, 0), direction, gender + "\n\n\n" + meaning));
    }

    private static List<String> translations(TranslationArticle article) {
        // Meanings are visited in order and translations in order within each, so the list keeps
        // the article's order, as "house", "home", "building" shows.
        List<String> texts = new ArrayList<String>();
        for (WordMeaning meaning : article.getMeanings()) {
            for (WordTranslation translation : meaning.getTranslations()) {
                texts.add(translation.getUnqualifiedText());
            }
        }
        return texts;
    }

    @Test
    public void startsFreeWithTheFullListLockedAway() {
        assertTrue(db.isFree());
        // In free mode the translation index lacks "Apfel" while the full index has it.
        assertTrue(find(db.getTranslationIndex(), "Apfel", GERMAN) < 0);
        assertTrue(find(db.getFullTranslationIndex(), "Apfel", GERMAN) >= 0);

        db.setFree(false);
        // The index is fetched again after setFree, so getTranslationIndex has to reflect the
        // current mode on each call.
        assertTrue(find(db.getTranslationIndex(), "Apfel", GERMAN) >= 0);
    }

    @Test
    public void wordIsFoundAndItsArticleReads() {
        Bucket index = db.getTranslationIndex();
        int i = find(index, "Haus", GERMAN);
        assertTrue(i >= 0);
        TranslationArticle article = index.translationAtIndex(i);
        assertEquals("Haus", article.getWord());
        assertEquals(Arrays.asList("house", "home", "building"), translations(article));
        // parseGenderData turns the stored gender into article words, "das" for Haus.
        assertEquals("das", db.parseGenderData(article.getGender()).getJoinedArticles());
        assertEquals(1, article.getExamples().size());

        // Same key in both languages: the language picks the entry.
        TranslationArticle english = index.translationAtIndex(find(index, "hand", Language.ENGLISH));
        // "hand" and "Hand" share a key; the English entry carries "?" as its gender.
        assertEquals("?", english.getGender());
        assertEquals("die", db.parseGenderData(
                index.translationAtIndex(find(index, "Hand", GERMAN)).getGender()).getJoinedArticles());
    }

    @Test
    public void verbHasItsConjugationTable() {
        Article gehen = Article.fromMemento(db, "de:gehen");
        assertTrue(gehen.hasConjugation());
        ConjArticle conjugation = gehen.getConjugation();
        // The first six forms are the present tense in person order, ich to sie.
        assertEquals(Arrays.asList("gehe", "gehst", "geht", "gehen", "geht", "gehen"),
                Arrays.asList(conjugation.forms).subList(0, 6));
        // Pinning index 12 makes any reordering of the forms array fail here.
        assertEquals("bin gegangen", conjugation.forms[12]);
    }

    @Test
    public void phrasebookShowsFivePhrasesPerCategoryWhenFree() {
        assertEquals(4, db.getPhrasebookCategoryCount());
        // With four categories, "my phrases" is the last one, at index 3.
        assertEquals(3, db.myPhrasesCategoryIndex());
        PhrasebookItem[] free = db.phrasebookCategoryItems(0);
        assertEquals(5, free.length);

        db.setFree(false);
        // The same category holds eight phrases once the limit for free users is lifted.
        assertEquals(8, db.phrasebookCategoryItems(0).length);
    }

    @Test
    public void quizQuestionOffersFourDistinctAnswersWithTheRightOne() {
        // No two quiz words of one list share an answer ("make" and "do" both answer "machen"),
        // so equal answers mean the same word was drawn twice or the list repeats an answer. The
        // first German quiz word, "alt", is drawn too.
        Set<String> offered = new HashSet<String>();
        // With 400 rounds alternating languages, each side draws 200 questions, enough for random
        // repeats to show.
        for (int round = 0; round < 400; round++) {
            QuizQuestion question = db.selectNextQuizQuestion(round % 2 == 0 ? GERMAN : Language.ENGLISH);
            String[] answers = question.getAnswers();
            offered.addAll(Arrays.asList(answers));
            assertEquals(4, answers.length);
            // Four distinct strings are required; the message prints the answers when they repeat.
            assertEquals(Arrays.toString(answers), 4, new HashSet<String>(Arrays.asList(answers)).size());
            // The correct index must point at the correct answer among the four offered.
            assertEquals(question.getCorrectAnswer(), answers[question.getCorrectAnswerIndex()]);
            assertNotNull(question.getQuestion());
        }
        // "old" is the answer to "alt", so seeing it shows the draw reaches the first German quiz
        // word.
        assertTrue(offered.contains("old"));
    }

    @Test
    public void searchingALetterLandsOnItsFirstWord() {
        // No word is just "h", so its bucket is empty; the list still moves to the h words.
        Bucket index = db.getTranslationIndex();
        // indexOfWord with a bare string gives a list position, here that of "haben", the first h
        // word.
        int i = index.indexOfWord("h");
        assertEquals("haben", index.wordAtIndex(i).getWord());
        // A BasicWord lookup needs an exact entry and gives -1 for "h".
        assertEquals(-1, find(index, "h", GERMAN));
    }

    @Test
    public void addedUserWordIsInTheIndexAndInTheExport() throws Exception {
        assertTrue(find(db.getTranslationIndex(), "Zwerg", GERMAN) < 0);

        addUserWord("Zwerg", "m", "dwarf");

        Bucket index = db.getTranslationIndex();
        int i = find(index, "Zwerg", GERMAN);
        assertTrue(i >= 0);
        // The entry found is marked as coming from the user's source.
        assertTrue(index.wordAtIndex(i).getSource().isUserSource());
        assertEquals(Arrays.asList("dwarf"), translations(index.translationAtIndex(i)));

        // The export goes through the DictionaryModel instance for the test application.
        String export = DictionaryModel.instance(RuntimeEnvironment.getApplication()).prepareUserDataForExport();
        // Each exported word starts with a ".W" line and an ".L" line naming source and target
        // language, then a blank line.
        assertTrue(export, export.contains(".W Zwerg\n.L de en\n\n"));
        assertTrue(export, export.contains("dwarf"));
    }

    @Test
    public void sampleOfALargeRangeHoldsAsManyWordsAsAsked() throws Exception {
        // In paid mode the five added s words join the full s range.
        db.setFree(false);
        for (String word : new String[] { "Saft", "Salz", "Sand", "Schaf", "Schiff" }) {
            addUserWord(word, "m", word.toLowerCase());
        }
        // Asking the s range for 25 articles must give exactly 25 and report the exact list as
        // available.
        Sample sample = db.getTranslationIndex().loadSample("s", 25, null);
        assertEquals(25, sample.getArticles().size());
        assertTrue(sample.isExactListAvailable());
    }

    @Test
    public void searchesPastTheLastWordOfARangeFindItsEnd() throws Exception {
        // "zzz" sorts after the last bucket boundary, "zz", so it belongs to the last bucket.
        addUserWord("Zzz", "n", "snore");
        Bucket index = db.getTranslationIndex();
        // The query "zz" covers one word, "Zzz", and the range's start indexes it.
        assertEquals(1, index.rangeOfQuery("zz").getCount());
        assertEquals("Zzz", index.wordAtIndex(index.rangeOfQuery("zz").getStart()).getWord());

        // A view of the b words: "byz" sorts after the last of them, so its boundary is the end.
        Bucket bWords = index.split("b", "c");
        // With STRICT_BOUNDARY, a query after every word of the view gives getWordCount(), the
        // position past the last word.
        assertEquals(bWords.getWordCount(), bWords.indexOfWord(new Query("byz", null, null, SearchMode.STRICT_BOUNDARY)));
    }

    @Test
    public void shortenedNumberUsesThePinnedThousandsString() {
        // 1500 becomes "1.5K" through the app's thousands string, while 999 stays as digits.
        assertEquals("1.5K", UIUtils.numberToShortenedString(RuntimeEnvironment.getApplication(), 1500L));
        assertEquals("999", UIUtils.numberToShortenedString(RuntimeEnvironment.getApplication(), 999L));
    }
}
