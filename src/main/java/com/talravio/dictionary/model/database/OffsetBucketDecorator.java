/*
 * Shifts a bucket's local indices by a fixed base so that it can occupy part of a larger index
 * range. Incoming indices have base subtracted before delegating, and indexOfWord adds base to
 * non-negative results. For example, with base 100, index 105 reads the inner bucket's index 5.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

public class OffsetBucketDecorator extends Bucket {
    private final Bucket bucket;
    private final int base;

    public OffsetBucketDecorator(Bucket bucket, int base) {
        if (bucket == null) { throw new NullPointerException("bucket is null"); }
        this.bucket = bucket;
        this.base = base;
    }

    public String toString() {
        return "OBS(" + bucket + " + " + base + ")";
    }

    /**
     * This is the inner count, not base plus count; the indices accepted here run from base to
     * base+count-1.
     */
    public int getWordCount() {
        return bucket.getWordCount();
    }

    public Article wordAtIndex(int index) {
        return bucket.wordAtIndex(index - base);
    }

    public TranslationArticle translationAtIndex(int index) {
        return bucket.translationAtIndex(index - base);
    }

    public String conjugationAtIndex(int index) {
        return bucket.conjugationAtIndex(index - base);
    }

    public boolean hasTranslationAtIndex(int index) {
        return bucket.hasTranslationAtIndex(index - base);
    }

    public boolean hasConjugationAtIndex(int index) {
        return bucket.hasConjugationAtIndex(index - base);
    }

    public int indexOfWord(Query query) {
        int index = bucket.indexOfWord(query);
        // Negative results pass through unshifted, so -1 from an empty inner bucket stays -1
        // rather than becoming base-1.
        return index < 0 ? index : index + base;
    }
}
