/*
 * Reads a bundled dictionary for one language code from page files it only reads: two alternative
 * word indexes (full and free), word records, sorted search words, translations, conjugations and
 * a three-file phrasebook. Index records hold each word's offset in the word file and in the
 * search file, and a word record points on into the translation and conjugation files, so each
 * lookup goes index, then record, then text. setFree chooses the index that all word lookups use
 * and rereads the word count from it. indexOfWord binary-searches the search words, and the quiz
 * methods draw random single lowercase words of one language.
 */
package com.talravio.dictionary.model.database.oldshit;

import android.content.Context;
import android.util.Log;

import com.talravio.dictionary.model.database.PageFile;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.QuizQuestion;
import com.talravio.dictionary.model.database.QuizWord;
import com.talravio.dictionary.model.database.WordFlags;
import com.talravio.dictionary.model.platform.AndroidPageFile;
import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.util.StringSplitter;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.Hashtable;
import java.util.Vector;

public class Database0
    {
    // Word file contents:
    // words ::= word+
    // word  ::= translation_off conjugation_off language_code(CHAR) word\0
    // translation_off
    //       ::= INT
    // conjugation_off
    //       ::= INT

    // Phrase index format:
    // index       ::= categories_count(INT) rec+
    // rec         ::= category_name_off items_off
    // categories_count(INT)
    //             ::= number
    // category_name_off
    //             ::= INT
    // items_off   ::= INT

    private static final int INDEX_PREFIX_SIZE = 8;

    /**
     * Each index record is two ints: the word-record offset at 0 and the search-word offset at 4.
     * Record 3 starts at 8 + 8 * 3 = 32.
     */
    private static final int INDEX_REC_SIZE = 8;
    private static final int INDEX_WORD_FIELD_OFF = 0;
    private static final int INDEX_SEARCH_FIELD_OFF = 4;

    /**
     * SEP_1 splits a translation text into lines, SEP_2 splits the pronoun-set text into lines,
     * and SEP_3 splits such a line into key and values.
     */
    public static final String SEP_1 = "\n~~~~~\n";
    public static final String SEP_2 = "\n";
    public static final String SEP_3 = "~~";

    /**
     * A word record is translation offset (int), conjugation offset (int), one flag byte, then the
     * word string, which starts at byte 9.
     */
    private static final int WORDS_TRANSLATION_FIELD_OFF = 0;
    private static final int WORDS_CONJUGATION_FIELD_OFF = 4;
    private static final int WORDS_LANGUAGE_CODE_FIELD_OFF = 8;
    private static final int WORDS_WORD_FIELD_OFF = 9;

    /**
     * Phrase index records are 16 bytes after a 16-byte prefix; the category name offset sits at 0
     * and the item block offset at 8 within a record.
     */
    private static final int PHRASE_PREFIX_SIZE = 16;
    private static final int PHRASE_REC_SIZE = 16;
    private static final int PHRASE_INDEX_EN_NAME_OFF = 0;
    private static final int PHRASE_INDEX_DATA_OFF = 8;

    private final PageFile fullIndex;
    private final PageFile freeIndex;
    private final PageFile words;
    private final PageFile searchWords;
    private final PageFile translations;
    private final PageFile conjugations;

    private final PageFile phraseIndex;
    private final PageFile phraseCategories;
    private final PageFile phraseData;

    /**
     * Points at fullIndex or freeIndex; wordCount and every offsetOfWord read refer to this
     * choice.
     */
    private PageFile curIndex;
    private boolean free;
    private int wordCount;
    /**
     * -1 means not read yet; getPhrasebookCategoryCount fills it lazily and setFree resets it.
     */
    private int phraseCategoryCount;
    private final Context context;
    private final String languageCode;

    public Database0(Context context, String languageCode) {
        this.context = context;
        this.languageCode = languageCode;
        // Each file is named languageCode + "-" + name, e.g. "en-index" for languageCode "en",
        // with its own cache size.
        fullIndex = pageFile("index", 5);
        freeIndex = pageFile("indexfree", 2);
        words = pageFile("words", 2);
        searchWords = pageFile("search", 5);
        translations = pageFile("trans", 3);
        conjugations = pageFile("conj", 3);
        phraseIndex = pageFile("phindex", 1);
        phraseCategories = pageFile("phcat", 1);
        phraseData = pageFile("phdata", 1);
        // Selects the full index and reads its word count, so the constructor already reads from
        // the index file.
        setFree(false);
    }

    public boolean isFree()
        {
        return free;
        }

    public void setFree(boolean free)
        {
        this.free = free;
        curIndex = this.free ? this.freeIndex : this.fullIndex;
        // INDEX_PREFIX_SIZE - 8 is 0: the word count is the first int of the index.
        wordCount = curIndex.intAtVirtual(INDEX_PREFIX_SIZE - 8);
        phraseCategoryCount = -1;
        }

    public int getWordCount()
        {
        return wordCount;
        }

    private int offsetOfWord(int index, int field)
        {
        // Example: field 4 of record 10 is read at 8 + 8 * 10 + 4 = 92.
        int recOffset = INDEX_PREFIX_SIZE + INDEX_REC_SIZE * index;
        return curIndex.intAtVirtual(recOffset + field);
        }

    public String wordAtIndex(int index)
        {
        int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        // The flag byte and word sit at fixed offsets from the record start, so the virtual offset
        // is turned into a physical one and the fields read at physical + offset.
        int physical = words.virtualToPhysical(wordOffset);
        String word = words.stringAtPhysical(physical + WORDS_WORD_FIELD_OFF);
        Log.d("Database", "Word at index " + index + " is " + word);
        return word;
        }

    public WordFlags languageOfWordAtIndex(int index)
        {
        int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        int physical = words.virtualToPhysical(wordOffset);
        int b = words.byteAtPhysical(physical + WORDS_LANGUAGE_CODE_FIELD_OFF);
        return WordFlags.from(b);
        }

    public String searchWordAtIndex(int index)
        {
        int offset = offsetOfWord(index, INDEX_SEARCH_FIELD_OFF);
        // Only the first record may point at offset 0; a 0 in any later record stops with a
        // RuntimeException.
        if (index > 0 && offset == 0)
            {
            throw new RuntimeException("index = " + index + ", but offset = " + offset);
            }
        String searchWord = searchWords.stringAtVirtual(offset);
        Log.d("Database", "Search word at index " + index + " is " + searchWord + " (offset: " + offset + ")");
        return searchWord;
        }

    public String translationAtIndex(int index)
        {
        int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        int startOffset = words.intAtVirtual(wordOffset + WORDS_TRANSLATION_FIELD_OFF);
        // Offset 0 marks a word without translations and gives the empty string.
        if (startOffset == 0)
            {
            return "";
            }
        else
            {
            return translations.stringAtVirtual(startOffset);
            }
        }

    public String conjugationAtIndex(int index)
        {
        int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        // 0 works as "no conjugation" because offset 0 of the conjugation file holds the pronoun
        // sets read by pronounSets.
        int startOffset = words.intAtVirtual(wordOffset + WORDS_CONJUGATION_FIELD_OFF);
        if (startOffset == 0)
            {
            return "";
            }
        else
            {
            return conjugations.stringAtVirtual(startOffset);
            }
        }

    public int indexOfWord(String word)
        {
        // The binary search may land anywhere inside a run of equal search words, so the run is
        // widened both ways before choosing.
        int i = indexOfAnyMatchingWord(word);
        int start = i;
        String searchWord = searchWordAtIndex(i);

        while (start > 0)
            {
            String nearbyWord = searchWordAtIndex(start - 1);
            if (nearbyWord.equals(searchWord))
                {
                start--;
                }
            else
                {
                break;
                }
            }

        int end = i;
        // Stops at wordCount - 1 so the walk never reads past the last record.
        while (end < wordCount - 1)
            {
            String nearbyWord = searchWordAtIndex(end + 1);
            if (nearbyWord.equals(searchWord))
                {
                end++;
                }
            else
                {
                break;
                }
            }
        
        // Returns the first index in the run whose search word equals the given word unchanged,
        // else the start of the run.
        for (int j = start; j <= end; ++j)
        	{
        	String nearbyWord = searchWordAtIndex(j);
        	if (nearbyWord.equals(word))
        		{
        		return j;
        		}
        	}
        
        return start;
        }

    public String pronounSets()
        {
        return conjugations.stringAtVirtual(0);
        }

    private int indexOfAnyMatchingWord(String originalWord)
        {
        // The comparison uses String.compareTo on the normalized word, so the search file must be
        // sorted in that order.
        String word = PlatformUtil.normalize(originalWord, null);
        int top = wordCount - 1;
        int bottom = 0;
        int i = -1;

        while (bottom <= top)
            {
            i = (bottom + top) / 2;
            String searchWord = searchWordAtIndex(i);
            int rel = word.compareTo(searchWord);
            if (rel < 0)
                {
                top = i - 1;
                }
            else if (rel > 0)
                {
                bottom = i + 1;
                }
            else
                {
                return i;
                }
            }

        // With no exact hit the loop ends with bottom = top + 1, the insertion point. If bottom is
        // past the end or top is not above 0, bottom is taken when in range, else top: with 5
        // words and a word sorting after all of them, bottom is 5 and the result is 4.
        boolean bottomInRange = bottom < wordCount;
        boolean ok = bottomInRange;
        if (!(top > 0))
            {
            ok = false;
            }
        if (!ok)
            {
            i = bottomInRange ? bottom : top;
            }
        else
            {
            // No exact match: pick the neighbour sharing the longer prefix
            String bottomWord = searchWordAtIndex(bottom);
            String topWord = searchWordAtIndex(top);
            // Ties go to bottom. Example: for "cart" between top "car" (prefix 3) and bottom "cat"
            // (prefix 2), top wins.
            if (lengthOfPrefix(word, topWord) > lengthOfPrefix(word, bottomWord))
                {
                i = top;
                }
            else
                {
                i = bottom;
                }
            }
        return i;
        }

    /**
     * Counts equal leading characters up to the shorter length: "card" and "care" give 3.
     */
    private static int lengthOfPrefix(String a, String b)
        {
        int count = 0;
        int n = Math.min(a.length(), b.length());
        for (int i = 0; i < n; ++i)
            {
            if (a.charAt(i) == b.charAt(i))
                {
                ++count;
                }
            else
                {
                break;
                }
            }
        return count;
        }

    private PageFile pageFile(String name, int cacheSize)
        {
        return new AndroidPageFile(this.context, this.languageCode + "-" + name, cacheSize);
        }

    /**
     * Each line is split on "~~": the first part is the key, the rest its values, so "a~~b~~c"
     * maps "a" to {"b", "c"}. A repeated key replaces the earlier entry.
     */
    public Hashtable parsePronounSets()
        {
        Hashtable pronounSets = new Hashtable();

        String text = pronounSets();
        StringSplitter lines = new StringSplitter(text, SEP_2);
        while (lines.hasMore())
            {
            String line = lines.next();

            StringSplitter line_parts = new StringSplitter(line, SEP_3);

            String key = line_parts.next();

            Vector vector = new Vector();
            while (line_parts.hasMore())
                {
                vector.addElement(line_parts.next());
                }
            String[] values = new String[vector.size()];
            vector.copyInto(values);
            pronounSets.put(key, values);
            }
        return pronounSets;
        }

    public int getPhrasebookCategoryCount()
        {
        if (phraseCategoryCount < 0)
            {
            phraseCategoryCount = phraseIndex.intAtVirtual(0);
            }
        return phraseCategoryCount;
        }

    public String phrasebookCategoryTitle(int index)
        {
        // Example: category 2's record starts at 16 + 16 * 2 = 48, its name offset at 48.
        int recOffset = PHRASE_PREFIX_SIZE + PHRASE_REC_SIZE * index;
        int nameOffset = phraseIndex.intAtVirtual(recOffset + PHRASE_INDEX_EN_NAME_OFF);
        return phraseCategories.stringAtVirtual(nameOffset);
        }

    public PhrasebookItem[] phrasebookCategoryItems(int categoryIndex)
        {
        int recOffset = PHRASE_PREFIX_SIZE + PHRASE_REC_SIZE * categoryIndex;
        int dataOffset = phraseIndex.intAtVirtual(recOffset + PHRASE_INDEX_DATA_OFF);
        // The item block is a count followed by that many ints, read one after another at physical
        // offsets; each int is the virtual offset of an item string.
        int physicalOffset = phraseData.virtualToPhysical(dataOffset);
        int itemCount = phraseData.intAtPhysical(physicalOffset);
        physicalOffset += 4;
        int[] itemOffsets = new int[itemCount];
        for (int i = 0; i < itemCount; ++i)
            {
            itemOffsets[i] = phraseData.intAtPhysical(physicalOffset);
            physicalOffset += 4;
            }
        PhrasebookItem[] items = new PhrasebookItem[itemCount];
        for (int j = 0; j < itemCount; ++j)
            {
            String item = phraseData.stringAtVirtual(itemOffsets[j]);
            // Items carry their category index and position within the category.
            items[j] = new PhrasebookItem(categoryIndex, j, item);
            }
        return items;
        }

    /**
     * Draws the question word, then three distractor translations from other words; the exclude
     * array keeps all four picks at distinct indexes, though two translations may still read the
     * same.
     */
    public QuizQuestion selectNextQuizQuestion(int languageCode)
        {
        // Slot 0 holds the question word, slots 1 to 3 the distractors picked so far; -1 is no word.
        int[] exclude = {-1, -1, -1, -1};
        QuizWord word = pickRandomWordForQuiz(languageCode, exclude);
        exclude[0] = word.getIndex();

        int distractorCount = 3;
        String[] distractors = new String[distractorCount];
        for (int i = 0, j = 1; i < distractors.length; ++i, ++j)
            {
            QuizWord distractor = pickRandomWordForQuiz(languageCode, exclude);
            distractors[i] = distractor.getTranslation();
            exclude[j] = distractor.getIndex();
            }
        return new QuizQuestion(word.getWord(), word.getTranslation(), distractors);
        }

    private QuizWord pickRandomWordForQuiz(int languageCode, final int[] exclude)
        {
        draw:
        while (true) {
            // Retries until a word qualifies; it returns only once a drawn index passes every
            // check below.
            int wordIndex = QuizQuestion.RANDOM.nextInt(wordCount);

            // A pick already in the question is drawn again.
            for (int i = 0; i < exclude.length; ++i) {
                int excludedIndex = exclude[i];
                if (excludedIndex == wordIndex) {
                    continue draw;
                }
            }

            // Only words whose flag byte carries the requested language code are used.
            WordFlags language = languageOfWordAtIndex(wordIndex);
            if (language.getLanguageCode() != languageCode) {
                continue;
            }

            String word = wordAtIndex(wordIndex);
            // Only single lowercase words qualify: one with a space or any uppercase letter is
            // drawn again.
            if (word.indexOf(' ') >= 0 || !word.equals(word.toLowerCase())) {
                continue;
            }

            // This local wordCount shadows the field and from here counts collected translations
            // into a buffer of 100.
            String[] words = new String[100];
            int wordCount = 0;
            String translations = translationAtIndex(wordIndex);
            // Each line has the form "label: t1; t2"; the part up to the first colon is skipped
            // and the rest split on semicolons.
            StringSplitter linesSplitter = new StringSplitter(translations, Database0.SEP_1);
            while (linesSplitter.hasMore()) {
                String line = linesSplitter.next();
                StringSplitter transSplitter = new StringSplitter(line, ":");
                transSplitter.next().trim();
                String lineWords = transSplitter.remainder().trim();
                StringSplitter wordSplitter = new StringSplitter(lineWords, ";");
                while (wordSplitter.hasMore()) {
                    // Parts of speech are stripped before the same one-word lowercase test as for
                    // the word itself.
                    String translation = TranslationUtil.removePartsOfSpeech(wordSplitter.next());
                    if (translation.indexOf(' ') >= 0 || !translation.equals(translation.toLowerCase())) {
                        continue;
                    }
                    words[wordCount++] = translation;
                }
            }
            // A word with no usable translation is drawn again; otherwise one of its translations
            // is picked at random.
            if (wordCount == 0) {
                continue;
            }

            int randomTranslation = QuizQuestion.RANDOM.nextInt(wordCount);
            String translation = words[randomTranslation];
            return new QuizWord(wordIndex, word, translation);
        }
        }
    }
