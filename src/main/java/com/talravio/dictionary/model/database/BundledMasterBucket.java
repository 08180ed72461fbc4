/*
 * Reads a bundled word list from paged files, one index at a time, without loading it up front.
 * curIndex starts with the word count, followed by one fixed-size record per word that holds an
 * offset into words, plus an offset into searchWords when that file exists. Each words record
 * holds a translation offset, a conjugation offset, a flags byte and the word text. An offset of 0
 * means no translation or conjugation.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class BundledMasterBucket extends BinarySearchFlatBucket {
    private static final int INDEX_WORD_FIELD_OFF = 0; // int. Offset into words db to word
    private static final int INDEX_SEARCH_FIELD_OFF = 4; // int. Offset into searchWords db to normalized word
    private final PageFile curIndex;
    private final PageFile words;
    private final PageFile searchWords;
    private final PageFile translations;
    private final PageFile conjugations;
    private final int wordCount;
    private final BundledWordSource wordSource;
    private final int indexPrefixSize;
    private final int indexRecSize;
    private final String name;
    private final Database database;

    public BundledMasterBucket(Database database, PageFile curIndex, PageFile words, PageFile searchWords, PageFile translations,
            PageFile conjugations, BundledWordSource wordSource, String name) {
        this.database = database;
        this.curIndex = curIndex;
        this.words = words;
        this.searchWords = searchWords;
        this.translations = translations;
        this.conjugations = conjugations;
        this.wordSource = wordSource;
        this.name = name;
        this.wordCount = this.curIndex.intAtVirtual(0);
        if (searchWords != null) {
            // Record i starts at prefix + size·i. The 8-byte layout carries both the word and
            // search-word offsets, while the 4-byte layout carries only the word offset.
            indexPrefixSize = 8;
            indexRecSize = 8;
        } else {
            indexPrefixSize = 4;
            indexRecSize = 4;
        }
    }

    @Override
    public int getWordCount() {
        return wordCount;
    }

    /**
     * For example, with searchWords present, the search-word field of index 2 is read at 8 + 8·2 +
     * 4 = 28.
     */
    private int offsetOfWord(int index, final int field) {
        return this.curIndex.intAtVirtual(indexPrefixSize + indexRecSize * index + field);
    }
    
    /**
     * A words record holds bytes 0–3 for the translation offset, 4–7 for the conjugation offset,
     * byte 8 for the flags and the word string from byte 9 on.
     */
    private static final int WORDS_TRANSLATION_FIELD_OFF = 0; // int. Offset into translations db to translation
    private static final int WORDS_LANGUAGE_CODE_FIELD_OFF = 8;
    private static final int WORDS_CONJUGATION_FIELD_OFF = 4; // int. Offset into conjugations db to conjugation
    private static final int WORDS_WORD_FIELD_OFF = 9;

    private int translationOffsetAtIndex(int index) {
        final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        return words.intAtVirtual(wordOffset + WORDS_TRANSLATION_FIELD_OFF);
    }

    private int conjugationOffsetAtIndex(int index) {
        final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        return words.intAtVirtual(wordOffset + WORDS_CONJUGATION_FIELD_OFF);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        final int offset = translationOffsetAtIndex(index);
        // A zero offset means no translation, so null is returned and nothing is parsed.
        if (offset == 0) {
            return null;
        }
        final String translation = translations.stringAtVirtual(offset);
        final Article article = wordAtIndex(index);
        // A bundled article has no client id; an edited copy gets its own when it is saved.
        final ArticleMetadata metadata = new ArticleMetadata("", 0, 0, 0);
        return ParsedTranslationArticle.parse(article, metadata, article.getDirection(), translation);
    }

    @Override
    public String conjugationAtIndex(int index) {
        final int offset = conjugationOffsetAtIndex(index);
        if (offset == 0) {
            // Returns an empty string rather than null when there is no conjugation.
            return "";
        }
        return conjugations.stringAtVirtual(offset);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        final int offset = translationOffsetAtIndex(index);
        return offset != 0;
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        final int offset = conjugationOffsetAtIndex(index);
        return offset != 0;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        final int wordOffset = offsetOfWord(index, INDEX_WORD_FIELD_OFF);
        // The virtual offset is converted to a physical one once, and the word and flags byte are
        // then both read relative to it.
        final int physical = words.virtualToPhysical(wordOffset);
        final String word = words.stringAtPhysical(physical + WORDS_WORD_FIELD_OFF);
        final WordFlags flags = WordFlags.from(words.byteAtPhysical(physical + WORDS_LANGUAGE_CODE_FIELD_OFF));
        final Article article = new Article(database, word, flags.getLanguage(), wordSource);
        // The stored normalized form is only compared and logged on mismatch; the returned article
        // is the same either way.
        if (searchWords != null) {
            final int searchWordOffset = offsetOfWord(index, INDEX_SEARCH_FIELD_OFF);
            final String searchWord = searchWords.stringAtVirtual(searchWordOffset);
            if (!article.getSearchWord().equals(searchWord)) {
                Log.e("BundledMasterBucket", this.name + ".wordAtIndex(" + index + ") = " + article + ", normalized db = " + searchWord + ", normalized in app = " + article.getSearchWord());
            }
        }
        return article;
    }

    public boolean contains(Language sourceLanguage, Language destinationLanguage, String word) {
        // Matches on word text and source language only, with no source filter.
        return indexOfWord(new Query(word, sourceLanguage, null, SearchMode.EXACT)) >= 0;
    }
}
