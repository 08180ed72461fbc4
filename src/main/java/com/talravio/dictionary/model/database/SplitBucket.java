/*
 * Joins two buckets into one index space: indices that first has go to first, and the rest go to
 * second, shifted down by first's word count. getWordCount and hasIndex come from full rather than
 * from the two parts. Word lookups are routed by comparing the query's normalized word with
 * boundary: smaller words are searched in first, the rest in second, and second's hits are shifted
 * back up.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

public class SplitBucket extends Bucket {
    private final String boundary;
    private final Bucket first;
    private final Bucket second;
    private final Bucket full;

    public SplitBucket(String boundary, Bucket first, Bucket second, Bucket full) {
        super();
        if (boundary == null) {
            throw new NullPointerException("boundary is null");
        }
        if (first == null) {
            throw new NullPointerException("first is null");
        }
        if (second == null) {
            throw new NullPointerException("second is null");
        }
        if (full == null) {
            throw new NullPointerException("full is null");
        }
        // The boundary is rejected unless normalizing it with no language leaves it unchanged, so
        // it is compared in normalized form against query.normalized.
        if (!boundary.equals(PlatformUtil.normalize(boundary, null))) {
            throw new IllegalArgumentException("boundary must be normalized: '" + boundary + "'");
        }
        this.boundary = boundary;
        this.first = first;
        this.second = second;
        this.full = full;
    }

    @Override
    public int getWordCount() {
        return full.getWordCount();
    }

    @Override
    public boolean hasIndex(int index) {
        return full.hasIndex(index);
    }

    @Override
    public Article wordAtIndex(int index) {
        // Example: if first holds 100 words, index 130 is read from second at 30.
        if (first.hasIndex(index)) {
            return first.wordAtIndex(index);
        }
        else {
            return second.wordAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.translationAtIndex(index);
        }
        else {
            return second.translationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public String conjugationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.conjugationAtIndex(index);
        }
        else {
            return second.conjugationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.hasTranslationAtIndex(index);
        }
        else {
            return second.hasTranslationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        if (first.hasIndex(index)) {
            return first.hasConjugationAtIndex(index);
        }
        else {
            return second.hasConjugationAtIndex(index - first.getWordCount());
        }
    }

    @Override
    public int indexOfWord(Query query) {
            // The query is rebuilt with a null source, which the Query constructor replaces with
            // UnknownWordSource, and its word is normalized again there.
            if (query.normalized.compareTo(this.boundary) < 0) {
                return first.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            }
            else {
                int index = second.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
                // Only non-negative hits are shifted; a negative answer from second is returned as
                // is.
                return index < 0 ? index : index + first.getWordCount();
            }
    }
}
