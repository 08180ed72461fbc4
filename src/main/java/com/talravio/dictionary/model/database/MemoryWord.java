/*
 * Pairs an Article with the bucket and index it was loaded from. Translation and conjugation data
 * are not stored; every request goes back to that bucket at that index. COMPARATOR orders words by
 * search word, then word, then source language sorting order.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Comparator;

/**
 * A word held in memory together with the bucket and index it was loaded from.
 */
public class MemoryWord {
    /**
     * Ties on the search word fall to the word and then to the source language, so equal spellings
     * from two languages still get a fixed order. For example, equal search word and word with
     * sorting orders 1 and 2 compare as -1.
     */
    public final static Comparator<MemoryWord> COMPARATOR = new Comparator<MemoryWord>() {
        public int compare(MemoryWord o1, MemoryWord o2) {
            Article a1 = o1.getWord();
            Article a2 = o2.getWord();
            int search = a1.getSearchWord().compareTo(a2.getSearchWord());
            if (search != 0) { return search; }
            int word = a1.getWord().compareTo(a2.getWord());
            if (word != 0) { return word; }
            int order1 = a1.getSourceLanguage().getSortingOrder();
            int order2 = a2.getSourceLanguage().getSortingOrder();
            // The explicit comparison keeps the sign right even for values whose difference would
            // overflow an int.
            return order1 < order2 ? -1 : order1 > order2 ? 1 : 0;
        }
    };
    private final Bucket bucket;
    /**
     * This is the position inside the source bucket, not inside any bucket that later holds this
     * word; it is not range-checked here.
     */
    private final int index;
    private final Article article;

    public MemoryWord(Bucket bucket, int index, Article article) {
        if (bucket == null) { throw new NullPointerException("bucket is null"); }
        if (article == null) { throw new NullPointerException("word is null"); }
        this.bucket = bucket;
        this.index = index;
        this.article = article;
    }

    public Article getWord() {
        return article;
    }

    public boolean hasTranslation() {
        // Each of these four methods asks the source bucket again on every call, using the stored
        // index.
        return bucket.hasTranslationAtIndex(index);
    }

    public boolean hasConjugation() {
        return bucket.hasConjugationAtIndex(index);
    }

    public TranslationArticle getTranslationData() {
        return bucket.translationAtIndex(index);
    }

    public String getConjugationData() {
        return bucket.conjugationAtIndex(index);
    }
}
