/*
 * Serves one bucket's share of a user dictionary's articles from arrays kept in a fixed order. The
 * constructor sorts the caller's array in place with CustomArticle.COMPARATOR and extracts each
 * article's normalized word into a parallel array. indexOfWord binary-searches that parallel
 * array, and wordAtIndex wraps the article at an index in a new DictionaryWord. Every index
 * reports a translation, which is the article itself, and no index reports a conjugation.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;

/**
 * A bucket that holds the articles of a user dictionary.
 */
public class DictionaryBucket extends Bucket {
    private final Database database;
    private final IWordSource wordSource;
    private final BucketDef bucketDef;
    private final CustomArticle[] articles;

    /**
     * Normalized words pre-extracted from the articles, parallel to articles.
     */
    private final String[] articleNormalizedTerms;

    public DictionaryBucket(Database database, IWordSource wordSource, BucketDef bucketDef,
                            CustomArticle[] words) {
        if (database == null) { throw new NullPointerException("database is null"); }
        if (wordSource == null) { throw new NullPointerException("wordSource is null"); }
        if (bucketDef == null) { throw new NullPointerException("bucketDef is null"); }
        if (words == null) { throw new NullPointerException("words is null"); }
        // The sort reorders the caller's array itself, and that same array is then kept without
        // copying. Binary search in indexOfWord is only correct if this comparator leaves the
        // normalized words in natural String order.
        Arrays.sort(words, CustomArticle.COMPARATOR);
        this.database = database;
        this.wordSource = wordSource;
        this.bucketDef = bucketDef;
        this.articles = words;
        // Extracted after sorting, so articleNormalizedTerms[i] always belongs to articles[i].
        this.articleNormalizedTerms = mapArticlesToNormalizedTerms(words);
    }

    private static String[] mapArticlesToNormalizedTerms(CustomArticle[] articles) {
        String[] articleNormalizedTerms = new String[articles.length];
        for (int i = 0; i < articles.length; ++i) {
            CustomArticle article = articles[i];
            articleNormalizedTerms[i] = article.getNormalizedWord();
        }
        return articleNormalizedTerms;
    }

    public int getWordCount() {
        return articles.length;
    }

    public Article wordAtIndex(int index) {
        // Bounds are checked explicitly here with IllegalArgumentException, while
        // translationAtIndex leaves an out-of-range index to the array access itself.
        if (index < 0) { throw new IllegalArgumentException("index < 0: " + index + " in " + this); }
        if (index >= getWordCount()) {
            throw new IllegalArgumentException("index >= getWordCount(): " + index + " >= "
                    + getWordCount() + " in " + this);
        }
        CustomArticle article = articles[index];
        // A new wrapper is built on every call, so two calls for the same index return distinct
        // objects.
        return new DictionaryWord(database, article, wordSource);
    }

    public String toString() {
        return "DictionaryBucket(" + bucketDef.description() + ")";
    }

    public TranslationArticle translationAtIndex(int index) {
        return articles[index];
    }

    public boolean hasTranslationAtIndex(int index) {
        return true;
    }

    public String conjugationAtIndex(int index) {
        return null;
    }

    public boolean hasConjugationAtIndex(int index) {
        return false;
    }

    /**
     * Returns the index of the given term, if its in this bucket, otherwise the index where it
     * would be if it were in this bucket.
     */
    public int indexOfWord(Query query) {
        // Binary search over the normalized terms, which are sorted along with the articles.
        int index = Arrays.binarySearch(articleNormalizedTerms, query.normalized);
        if (index >= 0) {return index;}
        // A miss returns -(insertion point)-1; this is turned back into the insertion point and
        // clamped to the last index. Example: with 3 terms and a query above all of them,
        // binarySearch gives -4, -(-4)-1 = 3, and min(3, 2) = 2. An empty bucket gives min(0, -1)
        // = -1.
        return Math.min(-index-1, getWordCount() - 1);
    }
}
