/*
 * Acts as the abstract root of one English–foreign dictionary: a subclass supplies page-file
 * opening, the user database and the user's phrases, and calls initialize() once to open the data
 * files and build the lookup structures. setFree then assembles translation and conjugation
 * buckets over either the full or the lite index files, combining bundled and user dictionary
 * sources, and notifies registered observers after each rebuild. Phrasebook, quiz and flashcard
 * methods read fixed-size records straight from the opened page files. The source and gender
 * helpers map identifiers and gender codes to the objects that articles use.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.conjugation.ConjRules;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.WordMeaning;
import com.talravio.dictionary.model.translation.WordTranslation;
import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The root class of a dictionary database. It stores meaning of words of
 * this or that language pair.
 *
 */
public abstract class Database {

    private static final String TAG = "Database";

    public static final boolean DEBUG_SKIPPED_QUIZ_TRANSLATIONS = false;

    private final Language foreignLanguage;

    private final Language englishLanguage;

    private final Direction englishToForeignDirection;

    private final Direction foreignToEnglishDirection;

    /**
     * When false, the lite files are never opened, their fields stay null, and setFree(true)
     * throws.
     */
    private final boolean hasLiteVersion;

    /**
     * Full and lite word indexes; setFree picks one of them for the active translation bucket.
     */
    private PageFile fullIndex;
    private PageFile freeIndex;

    private PageFile fullConjIndex;
    private PageFile freeConjIndex;

    private PageFile words;

    private PageFile searchWords;

    private PageFile fullBucketsIndex;
    private PageFile freeBucketsIndex;

    private PageFile translations;

    private PageFile conjugations;

    /**
     * Bucket over the active index (lite or full) behind translationIndex; rebuilt by every
     * setFree call.
     */
    private BundledMasterBucket bundledMasterBucket;

    /**
     * Always built over the full index files, whatever the free flag, for callers that need the
     * whole dictionary.
     */
    private BundledMasterBucket fullBundledTranslationMasterBucket;
    private BundledMasterBucket fullBundledConjugationMasterBucket;

    private DictionarySource userDictionarySource;

    private IWordSource unknownWordSource;

    private BundledWordSource bundledWordSource;

    private Bucket translationIndex;

    private Bucket conjugationIndex;

    private PageFile phraseIndex;

    private PageFile phraseCategories;

    private PageFile phraseData;

    private PageFile phraseSearchIndex;

    private PageFile phraseSearchWords;

    private PageFile phraseSearchData;

    /**
     * Lite mode flag; it also caps phrasebook categories at five items and selects the lite quiz
     * indexes.
     */
    private boolean free;

    /**
     * Buffer read by skippedQuizTranslations, which joins the first skippedCount entries and then
     * clears both fields.
     */
    private int skippedCount;

    private String[] skipped;

    /**
     * Number of bundled phrasebook categories, cached from the first int of the phrase index; a
     * negative value means it has not been read yet.
     */
    private int phraseCategoryCount;

    /**
     * Indexed by free bit OR language bit: slot 0 is quizen, 1 quizxx, 2 quizenfree and 3
     * quizxxfree; slots 2 and 3 stay null without a lite version.
     */
    private final PageFile[] quizIndexes = new PageFile[4];

    /**
     * QUIZ_FULL and QUIZ_EN are both zero so they can be OR-ed with the other bit; for example,
     * free mode with a foreign source gives 2 | 1 = 3.
     */
    private static final int QUIZ_FULL = 0;
    private static final int QUIZ_EN = 0;
    private static final int QUIZ_XX = 1;
    private static final int QUIZ_FREE = 2;

    /**
     * Article strings indexed by Gender ordinal, used by parseGenderData.
     */
    private final String[] genderArticles;

    /**
     * Separators ordered from the coarsest to the finest; SEP_2 joins the skipped quiz
     * translations.
     */
    public static final String SEP_0 = "\n\n\n";
    public static final String SEP_1 = "\n~~~~~\n";
    public static final String SEP_2 = "\n";
    public static final String SEP_3 = "~~";

    /**
     * Guarded by this object's monitor through the synchronized add, remove and notify methods.
     */
    private List<DatabaseObserver> observers = new ArrayList<DatabaseObserver>();

    public Database(Language foreignLanguage, boolean hasLiteVersion) {
        bundledWordSource = new BundledWordSource();

        this.foreignLanguage = foreignLanguage;
        this.englishLanguage = Language.ENGLISH;

        // Ordinal 0 is English-to-foreign and 1 is foreign-to-English, which getDirectionByOrdinal
        // relies on; the second direction receives the first as its last argument.
        englishToForeignDirection = new Direction(englishLanguage, foreignLanguage, 0, null);
        foreignToEnglishDirection = new Direction(foreignLanguage, englishLanguage, 1, englishToForeignDirection);

        this.hasLiteVersion = hasLiteVersion;

        unknownWordSource = UnknownWordSource.INSTANCE;

        // Yields {"der", "die", "das"}, which parseGenderData looks up by gender ordinal.
        genderArticles = "der/die/das".length() > 0 ? "der/die/das".split("/")
                : new String[0];
    }

    public synchronized void addObserver(DatabaseObserver observer) {
        this.observers.add (observer);
    }

    public synchronized void removeObserver(DatabaseObserver observer) {
	this.observers.remove (observer);
    }

    protected synchronized void notifyUpdated() {
        // Copies the list first, so an observer that adds or removes observers during its callback
        // does not disturb the iteration; the monitor is reentrant, so such calls from the same
        // thread go through.
        DatabaseObserver[] toNotify = this.observers.toArray(new DatabaseObserver[this.observers.size()]);
	for (int i = 0; i < toNotify.length; i++) {
	    toNotify[i].databaseUpdated();
	}
    }

    public synchronized void notifyUserWordUpdated (IWord word) {
        // Uses the same snapshot approach as notifyUpdated, for a single changed user word.
        DatabaseObserver[] toNotify = this.observers.toArray(new DatabaseObserver[this.observers.size()]);
	for (int i = 0; i < toNotify.length; i++) {
	    toNotify[i].userWordUpdated (word);
	}
    }

    /**
     * Opens every page file before building anything that reads them; the second argument is the
     * cache size passed to openPageFile.
     */
    protected void initialize() {
        fullIndex = openPageFile("index", 5);

        if (hasLiteVersion) {
            freeIndex = openPageFile("indexfree", 2);
        }

        fullConjIndex = openPageFile("conjindex", 5);

        if (hasLiteVersion) {
            freeConjIndex = openPageFile("conjindexfree", 2);
        }

        words = openPageFile("words", 2);
        searchWords = openPageFile("search", 5);
        fullBucketsIndex = openPageFile("buckets", 1);

        if (hasLiteVersion) {
            freeBucketsIndex = openPageFile("bucketsfree", 1);
        }

        translations = openPageFile("trans", 3);
        conjugations = openPageFile("conj", 3);

        phraseIndex = openPageFile("phindex", 1);
        phraseCategories = openPageFile("phcat", 1);
        phraseData = openPageFile("phdata", 1);
        phraseSearchIndex = openPageFile("phseaindex", 1);
        phraseSearchWords = openPageFile("phseawords", 1);
        phraseSearchData = openPageFile("phseadata", 1);

        quizIndexes[QUIZ_EN] = openPageFile("quizen", 1);
        if (hasLiteVersion) {
            quizIndexes[QUIZ_FREE] = openPageFile("quizenfree", 1);
        }
        quizIndexes[QUIZ_XX] = openPageFile("quizxx", 1);
        if (hasLiteVersion) {
            quizIndexes[QUIZ_FREE+QUIZ_XX] = openPageFile("quizxxfree", 1);
        }

        // The user database and user dictionary are created before setFree(false) below, because
        // setFree wraps userDictionary in a DictionarySource.
        myPhrases = createMyPhrases();

        userDatabase = createUserDatabase();

        userDictionary = new UserDictionary(this, userDatabase);

        // One history per HistoryType, stored at that type's ordinal so getHistoryIndex can index
        // the array directly.
        histories = new HistoryIndex[HistoryType.VALUES.length];
        for (int i = 0; i < histories.length; i++) {
            histories[i] = new HistoryIndex(this, HistoryType.VALUES[i]);
        }

        // Starts in full mode, building all buckets and notifying observers once.
        setFree(false);
    }

    private HistoryIndex[] histories;

    public HistoryIndex getHistoryIndex (HistoryType historyType) {
        return histories[historyType.ordinal];
    }

    private MyPhrases myPhrases;

    public Language getFirstLanguage() {
	return englishLanguage;
    }

    public Language getForeignLanguage() {
	return foreignLanguage;
    }

    /**
     * Compares by identity; any language other than the two of this database throws.
     */
    public Language getOppositeLanguage(Language language) {
        if (language == englishLanguage) {
            return foreignLanguage;
        } else if (language == foreignLanguage) {
            return englishLanguage;
        } else {
            throw new IllegalArgumentException(
                "getOppositeLanguage for unsupported language");
        }
    }

    public Direction getEnglishToForeignDirection() {
        return englishToForeignDirection;
    }

    public Direction getForeignToEnglishDirection() {
        return foreignToEnglishDirection;
    }

    public Direction getDirectionByOrdinal(int ordinal) {
        if (ordinal == englishToForeignDirection.getOrdinal()) {
            return englishToForeignDirection;
        } else if (ordinal == foreignToEnglishDirection.getOrdinal()) {
            return foreignToEnglishDirection;
        } else {
            throw new IllegalArgumentException("Invalid direction ordinal: "
                    + ordinal);
        }
    }

    public UserDatabase getUserDatabase() {
        return userDatabase;
    }

    public UserDictionary getUserDictionary() {
        return userDictionary;
    }

    /**
     * Deactivates every opened page file; the lite files and quiz slots are null-guarded because
     * they are opened only with a lite version.
     */
    public void flushCaches() {
        fullIndex.deactivate();
        if (hasLiteVersion) {
            freeIndex.deactivate();
        }

        fullConjIndex.deactivate();
        if (hasLiteVersion) {
            freeConjIndex.deactivate();
        }

        fullBucketsIndex.deactivate();
        if (hasLiteVersion) {
            freeBucketsIndex.deactivate();
        }

        words.deactivate();
        searchWords.deactivate();

        translations.deactivate();
        conjugations.deactivate();
        phraseIndex.deactivate();
        phraseCategories.deactivate();
        phraseData.deactivate();
        phraseSearchIndex.deactivate();
        phraseSearchWords.deactivate();
        phraseSearchData.deactivate();

        for (int i = 0; i < quizIndexes.length; i++) {
            if (quizIndexes[i] != null) {
                quizIndexes[i].deactivate();
            }
        }
    }

    public boolean isFree() {
        return free;
    }

    /**
     * Rebuilds every bucket from scratch on each call, so the mode can be toggled repeatedly; the
     * previous bucket objects are simply replaced.
     */
    public void setFree(boolean free) {
        if (hasLiteVersion == false && free) {
            throw new IllegalArgumentException("not supported");
        }

        this.free = free;

        // Depth-2 scheme shared by the bundled source and the combined translation index.
        BucketScheme bucketScheme = BucketScheme.ofDepth(2);

        fullBundledTranslationMasterBucket = new BundledMasterBucket(this,
                fullIndex, words, searchWords, translations, conjugations,
                bundledWordSource, "translations");

        fullBundledConjugationMasterBucket = new BundledMasterBucket(this,
                fullConjIndex, words, searchWords, translations, conjugations,
                bundledWordSource, "conjugations");

        bundledMasterBucket = new BundledMasterBucket(this, free ? freeIndex
                : fullIndex, words, searchWords, translations, conjugations,
                bundledWordSource, "translations");

        // Bucket index file matching the chosen word index, so bundled lookups and the bucket
        // layout come from the same edition.
        PageFile bucketsIndex = free ? freeBucketsIndex : fullBucketsIndex;

        BundledSource bundledSource = new BundledSource(bundledWordSource,
                bundledMasterBucket, bucketScheme, bucketsIndex);

        userDictionarySource = new DictionarySource(this, userDictionary);

        // The active translation index merges bundled entries with the user's dictionary; the free
        // flag is passed through to the scheme.
        translationIndex = bucketScheme.implement(new Source[] {
                bundledSource, userDictionarySource }, free);

        BundledMasterBucket conjugationMasterBucket = new BundledMasterBucket(this,
                free ? freeConjIndex : fullConjIndex, words, searchWords,
                translations, conjugations, bundledWordSource, "conjugations");

        // Unlike translations, conjugations come only from the bundled data, without the user
        // source.
        conjugationIndex = conjugationMasterBucket;

        // Forces the category count to be read again on next use.
        phraseCategoryCount = -1;

        // Points word lookups at the freshly built active buckets before observers are told.
        bundledWordSource.setMasterBuckets(bundledMasterBucket, conjugationMasterBucket);

        // Runs last so observers see the complete new state.
        notifyUpdated();
    }

    /**
     * Rebuilds all buckets without changing the mode.
     */
    public void refresh() {
        setFree(isFree());
    }

    public Bucket getTranslationIndex() {
        return translationIndex;
    }

    public Bucket getFullTranslationIndex() {
        return fullBundledTranslationMasterBucket;
    }

    public Bucket getConjugationIndex() {
        return conjugationIndex;
    }

    public Bucket getFullConjugationIndex() {
        return fullBundledConjugationMasterBucket;
    }

    public String conjugationAtIndex(int index) {
        return conjugationIndex.conjugationAtIndex(index);
    }

    /**
     * The first int array of the conjugation file is handed to ConjRules along with the file
     * itself.
     */
    public ConjRules parseConjugationRules() {
        return new ConjRules(conjugations, conjugations.intArrayAtVirtual(0));
    }

    /**
     * When myPhrasesCategoryIndex is not negative, one extra category follows the bundled ones:
     * with 12 bundled categories this returns 13.
     */
    public int getPhrasebookCategoryCount() {
        if (phraseCategoryCount < 0) {
            phraseCategoryCount = phraseIndex.intAtVirtual(0);
        }

        if (myPhrasesCategoryIndex() < 0) {
            return phraseCategoryCount;
        } else {
            return phraseCategoryCount + 1;
        }
    }

    /**
     * Phrase index layout: a 16-byte prefix starting with the category count, then one 16-byte
     * record per category holding the English-name, foreign-name and item-data offsets at 0, 4 and
     * 8.
     */
    private static final int PHRASE_INDEX_EN_NAME_OFF = 0;

    private static final int PHRASE_INDEX_XX_NAME_OFF = 4;

    private static final int PHRASE_INDEX_DATA_OFF = 8;

    private static final int PHRASE_REC_SIZE = 16;

    private static final int PHRASE_PREFIX_SIZE = 16;

    /**
     * Compares the default locale's language code against both short names; English is checked
     * first, and an unmatched locale is logged and treated as English.
     */
    protected final boolean isSecondLanguagePreferred() {
        String defaultLanguage = Locale.getDefault().getLanguage();

        if (defaultLanguage.equalsIgnoreCase(getFirstLanguage().getShortName())) {
            return false;
        }
        else if (defaultLanguage.equalsIgnoreCase(getForeignLanguage().getShortName())) {
            return true;
        }
        else {
            Log.i(TAG, "Notice: Current Android language (" + defaultLanguage
                    + ") does not match " + getFirstLanguage().getShortName()
                    + " or " + getForeignLanguage().getShortName());
            return false;
        }
    }

    /**
     * Example: category 2 with the foreign language preferred reads the int at 16 + 2*16 + 4 = 52,
     * then the string at that offset in the category file. The My Phrases index skips the files
     * entirely.
     */
    private String getPhrasebookCategoryMetaData(int categoryIndex) {
        if (categoryIndex == myPhrasesCategoryIndex()) {
            return "My Phrases";
        }

        int off = isSecondLanguagePreferred() ? PHRASE_INDEX_XX_NAME_OFF
                : PHRASE_INDEX_EN_NAME_OFF;

        off = PHRASE_PREFIX_SIZE + categoryIndex * PHRASE_REC_SIZE + off;
        off = phraseIndex.intAtVirtual(off);
        return phraseCategories.stringAtVirtual(off);
    }

    public String phrasebookCategoryTitle(int categoryIndex) {

        String meta = getPhrasebookCategoryMetaData(categoryIndex);

        // Metadata has the form "title/short title"; the title is the first chunk.
        String[] chunks = meta.split("/");

        return chunks[0].trim();
    }

    public String phrasebookCategoryShortTitle(int categoryIndex) {
        String meta = getPhrasebookCategoryMetaData(categoryIndex);

        String[] chunks = meta.split("/");

        // Without a slash, the short title falls back to the full title.
        if (chunks.length > 1) {
            return chunks[1].trim();
        } else {
            return chunks[0].trim();
        }
    }

    /**
     * My Phrases sits right after the bundled categories, so its index equals the bundled count,
     * read lazily as in getPhrasebookCategoryCount.
     */
    public int myPhrasesCategoryIndex() {
        if (phraseCategoryCount < 0) {
            phraseCategoryCount = phraseIndex.intAtVirtual(0);
        }
        return phraseCategoryCount;
    }

    public PhrasebookItem[] phrasebookSearchFor(String query) {
        ArrayList<PhrasebookItem> array = new ArrayList<PhrasebookItem>();
        // Subtracts the My Phrases slot, leaving only the bundled categories to scan from the page
        // files.
        int categoryCount = getPhrasebookCategoryCount() - 1;

        for (int i = 0; i < categoryCount; i++) {
            int off = PHRASE_PREFIX_SIZE + PHRASE_REC_SIZE * i
                    + PHRASE_INDEX_DATA_OFF;
            off = phraseIndex.intAtVirtual(off);

            // Each category's data starts with an item count, followed by that many 4-byte virtual
            // string offsets that are read physically in sequence.
            int pOff = phraseData.virtualToPhysical(off);
            int itemCount = phraseData.intAtPhysical(pOff);

            // Lite mode keeps only the first five items of each category.
            if (isFree()) {
                itemCount = Math.min(itemCount, 5);
            }

            int[] items = new int[itemCount];
            // Skips the count int to reach the first offset.
            pOff += 4;

            for (int t = 0; t < itemCount; t++, pOff += 4) {
                items[t] = phraseData.intAtPhysical(pOff);
            }

            for (int k = 0; k < items.length; k++) {
                Log.d("DB", "Cat: " + i + ", itenIndes: " + k);
                String sp = phraseData.stringAtVirtual(items[k]);
                // Substring match on the lowercased phrase; each match keeps its category and item
                // position.
                if(sp.toLowerCase().contains(query)) {
					PhrasebookItem item = new PhrasebookItem(i, k, sp);
					array.add(item);
				}
            }
            Log.d("DB", "Cat: " + i + ", Toal:" + getPhrasebookCategoryCount() );
        }
        
		//MyPhrase Items
        PhrasebookItem[] items = myPhrases.getAll();
        List<PhrasebookItem> myphrases = new ArrayList<PhrasebookItem>();
        
		for (int i = 0; i < items.length; i++) {
			PhrasebookItem item = items[i];
			if(item.getEn().toLowerCase().contains(query) || item.getXx().toLowerCase().contains(query)) {
				myphrases.add(item);		
			}
		}
		

		//Finally add all results in phrasebook
		for (int i = 0; i < array.size(); i++) {
			myphrases.add(array.get(i));		
		}
		
		PhrasebookItem[] result = new PhrasebookItem[myphrases.size()];
        for (int i = 0; i < myphrases.size(); i++) {
        	result[i] = myphrases.get(i);
		}
        
        return result;
    }
    

    
    /**
     * Performs the same record walk as phrasebookSearchFor for one category and returns every
     * item, capped at five in lite mode; item positions become the PhrasebookItem indexes.
     */
    public PhrasebookItem[] phrasebookCategoryItems(int categoryIndex) {
        if (categoryIndex == myPhrasesCategoryIndex()) {
            return myPhrases.getAll();
        }

        int off = PHRASE_PREFIX_SIZE + PHRASE_REC_SIZE * categoryIndex
                + PHRASE_INDEX_DATA_OFF;
        off = phraseIndex.intAtVirtual(off);

        int pOff = phraseData.virtualToPhysical(off);
        int itemCount = phraseData.intAtPhysical(pOff);

        if (isFree()) {
            itemCount = Math.min(itemCount, 5);
        }

        int[] items = new int[itemCount];
        pOff += 4;

        for (int i = 0; i < itemCount; i++, pOff += 4) {
            items[i] = phraseData.intAtPhysical(pOff);
        }

        PhrasebookItem[] out = new PhrasebookItem[itemCount];

        for (int i = 0; i < itemCount; i++) {
            String sp = phraseData.stringAtVirtual(items[i]);
            out[i] = new PhrasebookItem(categoryIndex, i, sp);
        }

        return out;
    }

    /**
     * Numbers items by their array position within the given category.
     */
    protected PhrasebookItem[] parsePhrasebookItems(int categoryIndex,
            String[] spa) {
        PhrasebookItem[] items = new PhrasebookItem[spa.length];

        for (int i = 0; i < spa.length; i++) {
            items[i] = new PhrasebookItem(categoryIndex, i, spa[i]);
        }

        return items;
    }

    /**
     * Reads a single element of the category's string array directly, instead of loading the whole
     * list.
     */
    public PhrasebookItem phrasebookCategoryItem(int categoryIndex, int index) {
        if (categoryIndex == myPhrasesCategoryIndex()) {
            return myPhrases.get(index);
        }

        int off = PHRASE_PREFIX_SIZE + PHRASE_REC_SIZE * categoryIndex
                + PHRASE_INDEX_DATA_OFF;
        off = phraseIndex.intAtVirtual(off);
        String spa = PageFile.stringArrayElementAtVirtual(phraseData,
                phraseData, off, index);

        return new PhrasebookItem(categoryIndex, index, spa);
    }

    private PhrasesIndex phrasebookIndex;

    /**
     * Built once on first use; the lock keeps concurrent callers from creating two instances.
     */
    public synchronized PhrasesIndex getPhrasebookIndex() {
        if (phrasebookIndex == null) {
            phrasebookIndex = new PhrasesIndex(phraseSearchIndex,
                    phraseSearchWords, phraseSearchData);
        }

        return phrasebookIndex;
    }

    /**
     * Joins the first skippedCount entries with newlines, then clears the buffer and the count so
     * each batch is returned once.
     */
    public String skippedQuizTranslations() {
        String result = StringUtils.join(skipped, SEP_2, 0, skippedCount);
        skipped = null;
        skippedCount = 0;
        return result;
    }

    public QuizQuestion selectNextQuizQuestion(Language sourceLang) {
        int qi;

        qi = free ? QUIZ_FREE : QUIZ_FULL;
        qi = qi | (sourceLang == englishLanguage ? QUIZ_EN : QUIZ_XX);

        BundledMasterBucket quiz = new BundledMasterBucket(this, quizIndexes[qi],
                words, null, translations, conjugations, bundledWordSource,
                "quiz");

        // Slot 0 holds the correct word and slots 1–3 the wrong ones, so all four picks are
        // distinct; -1 never equals a drawn index, which is always nonnegative.
        int[] usedIndices = {-1, -1, -1, -1};
        int low = 0;

        QuizWord correct = pickRandomWordForQuiz(quiz, usedIndices);
        usedIndices[low] = correct.getIndex();

        String[] wrong = new String[3];
        for (int i = 0; i < wrong.length; i++) {
            QuizWord wrongWord = pickRandomWordForQuiz(quiz, usedIndices);
            // Only the translation of each wrong word is kept, as a distractor.
            wrong[i] = wrongWord.getTranslation();
            usedIndices[low + 1 + i] = wrongWord.getIndex();
        }

        return new QuizQuestion(correct.getWord(), correct.getTranslation(), wrong);
    }

    /**
     * Retries until it draws an index not in used whose non-conjugated meanings offer at least one
     * single-word, all-lowercase translation, then picks one of those at random.
     */
    private QuizWord pickRandomWordForQuiz(BundledMasterBucket quiz, int[] used) {
        draw:
        while (true) {
            int wordIndex = QuizQuestion.RANDOM.nextInt(quiz.getWordCount());

            for (int i = 0; i < used.length; i++) {
                if (used[i] == wordIndex) {
                    continue draw;
                }
            }

            String correctForeign = quiz.wordAtIndex(wordIndex).getWord();
            String correctEnglish = null;

            {
                String[] unqTrs = new String[100];
                int trc = 0;

                for (WordMeaning meaning : quiz.translationAtIndex(wordIndex).getMeanings()) {
                    if (meaning.isConjugatedForm()) {
                        continue;
                    }

                    for (WordTranslation trns : meaning.getTranslations()) {
                        String t = trns.getUnqualifiedText();
                        // Rejects empty text, multi-word phrases and anything with uppercase
                        // letters: "house" passes, while "New York" and "Berlin" do not.
                        if (!t.isEmpty() && t.indexOf(' ') < 0 && t.equals(t.toLowerCase())) {
                            unqTrs[trc++] = t;
                        }
                    }
                }

                // No usable translation, so another word is drawn.
                if (trc == 0) {
                    continue;
                }

                correctEnglish = unqTrs[QuizQuestion.RANDOM.nextInt(trc)];
            }

            return new QuizWord(wordIndex, correctForeign, correctEnglish);
        }
    }

    public Flashcard selectNextFlashcard(Language sourceLang,
            Language targetLang) {
        int qi;

        // Uses the same quiz-slot selection as selectNextQuizQuestion.
        qi = (free ? QUIZ_FREE : QUIZ_FULL)
                | (sourceLang == englishLanguage ? QUIZ_EN : QUIZ_XX);

        BundledMasterBucket quiz = new BundledMasterBucket(this, quizIndexes[qi],
                words, null, translations, conjugations, bundledWordSource,
                "quiz");

        Flashcard flashcard;
        // Repeats until both the source article and its translated counterpart have translations.
        for (flashcard = null; flashcard == null;) {
            // A new all -1 array is used on each attempt, so no index is excluded from the draw.
            int[] usedIndices = {-1, -1, -1, -1};

            QuizWord correct = pickRandomWordForQuiz(quiz, usedIndices);
            BasicWord memento = new BasicWord(correct.getWord(), sourceLang,
                    targetLang);

            // The source article is resolved through its memento, while the target is built
            // directly against the bundled word source.
            Article sourceWord = Article.fromMemento(this, memento.getMemento());

            memento = new BasicWord(correct.getTranslation(), targetLang,
                    sourceLang);

            Article targetWord = new Article(this, memento.getWord(),
                    targetLang, sourceLang,
                    getBundledWordSource());

            if (!sourceWord.hasTranslation() || !targetWord.hasTranslation()) {
                continue;
            }

            flashcard = new Flashcard(sourceWord, targetWord);
        }

        return flashcard;
    }

    public int[] searchPhrases(String query) {
        // The query is normalized once, and both the index lookup and the My Phrases amendment use
        // it.
        String normalized = PlatformUtil.normalize(query, null);
        return amendSearchResultsForMyPhrases(getPhrasebookIndex().dataForQuery(normalized), normalized);
    }
    
    
    public PhrasebookItem getPhraseByid(int id){
    	return myPhrases.get(id);
    }
    
    /**
     * A negative id appends a new user phrase; otherwise the phrase at that id is replaced.
     */
    public void updateUserPhrase(int id, String phrase){
    	if(id<0){
    		myPhrases.add(phrase);
    	}else{
    		myPhrases.set(id, phrase);
    	}
    }

    public void deleteUserPhrase(int id){
   		myPhrases.delete(id);
    }

    public int[] amendSearchResultsForMyPhrases(int[] searchResults,
            String query) {
        return null;
    }

    public Article getWord(String memento) {
        return Article.fromMemento(this, memento);
    }

    public IWordSource getBundledWordSource() {
        return bundledWordSource;
    }

    public IWordSource getUserWordSource() {
        return userDictionarySource.getWordSource();
    }

    public IWordSource getUnknownWordSource() {
        return unknownWordSource;
    }

    /**
     * Maps "bundled" and "user" to their sources; any other id yields the unknown-word source.
     */
    public IWordSource getSource(String id) {
        if (id.equals("bundled")) {
            return getBundledWordSource();
        }
        if (id.equals("user")) {
            return getUserWordSource();
        }
        return getUnknownWordSource();
    }

    /**
     * The user source is asked first, so a word present in both sources is attributed to the user
     * dictionary.
     */
    public IWordSource guessSourceByWord(IWord word) {
        for (IWordSource source : new IWordSource[] { getUserWordSource(), getBundledWordSource() }) {
            if (source.contains(word.getSourceLanguage(),
                    word.getDestinationLanguage(), word.getWord())) {
                return source;
            }
        }

        return getUnknownWordSource();
    }

    /**
     * Accepts "m", "f", "neut" or "n"; any other code gives null rather than an error.
     */
    private static Gender parseGender(String str) {
        if (str.equals("m")) {
            return Gender.MASCULINE;
        } else if (str.equals("f")) {
            return Gender.FEMININE;
        } else if (str.equals("neut") || str.equals("n")) {
            return Gender.NEUTER;
        } else {
            return null;
        }
    }

    /**
     * Splits on "/": "m/f" gives {MASCULINE, FEMININE}, and unknown codes leave null slots at
     * their positions.
     */
    public static Gender[] parseGenders(String spec) {
        String[] genderStrings = spec.split("/");
        Gender[] out = new Gender[genderStrings.length];

        for (int i = 0; i < genderStrings.length; i++) {
            out[i] = parseGender(genderStrings[i]);
        }

        return out;
    }

    public GenderData parseGenderData(String spec) {
        Gender[] genders = Database.parseGenders(spec);

        String[] articles;
        // Articles line up with genders by position; an entry stays null for an unknown gender or
        // for an ordinal beyond the article list.
        if (genderArticles.length > 0) {
            articles = new String[genders.length];
            for (int i = 0; i < genders.length; i++) {
                if (genders[i] == null) {
                    continue;
                }

                int ord = genders[i].ordinal();

                if (ord < genderArticles.length) {
                    articles[i] = genderArticles[ord];
                }
            }
        } else {
            articles = new String[0];
        }

        // Abbreviations follow the same positions and are null where the gender is unknown.
        String[] abbreviations = new String[genders.length];
        for (int i = 0; i < genders.length; i++) {
            if (genders[i] != null) {
                abbreviations[i] = genders[i].getAbbreviation();
            }
        }

        return new GenderData(articles, abbreviations);
    }

    /**
     * Called once by initialize, before the user dictionary is built on top of it.
     */
    protected abstract UserDatabase createUserDatabase();

    /**
     * Called by initialize to supply the store behind the My Phrases category.
     */
    protected abstract MyPhrases createMyPhrases();

    /**
     * Called by initialize() with a file name and a cache size.
     */
    protected abstract PageFile openPageFile(String fileName, int cacheSize);
    
    private UserDatabase userDatabase;
    
    private UserDictionary userDictionary;
}
