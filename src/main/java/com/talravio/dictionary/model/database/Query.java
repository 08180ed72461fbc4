package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.PlatformUtil;

/**
 * A single word search query.
 */
public class Query {
    /** Word requested by the user. */
    public final String word;
    /** Normalized word (lowercased, no accents) - for search. */
    public final String normalized;
    /**
     * Source the query word came from, if known. Will never be null.
     */
    public final IWordSource wordSource;
    /** Language of the entered word, if known. */
    public final Language language;

    /** Search constraints. */
    public final SearchMode searchMode;

    /**
     * word and searchMode must not be null, and exact modes also require a language. A null
     * wordSource is replaced, so the field is never null.
     */
    public Query(String word, Language language, IWordSource wordSource,
            SearchMode searchMode)
    {
        super();
        if (word == null) {
            throw new NullPointerException("word is null");
        }
        if (searchMode == null) {
            throw new NullPointerException("searchMode is null");
        }
        if (searchMode.isExact() && language == null) {
            throw new NullPointerException("searchMode.isExact() && language is null");
        }
        this.word = word;
        // Searches compare this normalized form; language may be null here in non-exact modes.
        normalized = PlatformUtil.normalize(word, language);
        this.wordSource = wordSource == null ? UnknownWordSource.INSTANCE : wordSource;
        this.language = language;
        this.searchMode = searchMode;
    }

    /** Compares self to the article based on the search word only (normalized). */
    public int compareTo(Article article) {
        // Uses String.compareTo, so the order is by UTF-16 code units: negative when the query
        // sorts first, zero when equal.
        return normalized.compareTo(article.getSearchWord());
    }
}
