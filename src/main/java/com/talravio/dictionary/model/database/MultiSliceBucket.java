/*
 * Presents a BucketSet as a single bucket by routing each call to the member the set picks for the
 * index or query. Indices are passed on unchanged, so members receive set-wide indices.
 * OffsetBucketDecorator is one wrapper that converts such an index by subtracting its base.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * Bucket whose word set is split over multiple buckets corresponding to a set of slices,
 * just delegating.
 */
public class MultiSliceBucket extends Bucket {
    private final BucketSet bucketSet;

    public MultiSliceBucket(BucketSet bucketSet) {
        if (bucketSet == null) { throw new NullPointerException("bucketSet is null"); }
        this.bucketSet = bucketSet;
    }

    public int getWordCount() {
        return bucketSet.getWordCount();
    }

    public Article wordAtIndex(int index) {
        // The bucket is looked up again on each call; nothing is cached between calls.
        Bucket bucket = bucketSet.findBucket(index);
        return bucket.wordAtIndex(index);
    }

    public TranslationArticle translationAtIndex(int index) {
        Bucket bucket = bucketSet.findBucket(index);
        return bucket.translationAtIndex(index);
    }

    public String conjugationAtIndex(int index) {
        Bucket bucket = bucketSet.findBucket(index);
        return bucket.conjugationAtIndex(index);
    }

    public boolean hasTranslationAtIndex(int index) {
        Bucket bucket = bucketSet.findBucket(index);
        return bucket.hasTranslationAtIndex(index);
    }

    public boolean hasConjugationAtIndex(int index) {
        Bucket bucket = bucketSet.findBucket(index);
        return bucket.hasConjugationAtIndex(index);
    }

    public int indexOfWord(Query query) {
        // Here the query, not an index, chooses the bucket, and the returned index is whatever
        // that bucket reports.
        return bucketSet.findBucket(query).indexOfWord(query);
    }
}
