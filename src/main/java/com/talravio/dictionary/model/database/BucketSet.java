/*
 * Joins the words of several buckets into one index space in bucket order. startIndexes holds each
 * bucket's first overall index, and each bucket is wrapped in an OffsetBucketDecorator with that
 * offset. findBucket(int) maps an overall word index to its bucket's decorator. findBucket(Query)
 * goes through the scheme's BucketDef index instead. Word counts are read once, when the set is
 * built.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import java.util.Arrays;

public class BucketSet {
    private static final String TAG = "BucketSet";
    private final OffsetBucketDecorator[] offsetBucketDecorators;
    private final BucketScheme scheme;
    private final Bucket[] buckets;
    private final int[] startIndexes;
    private final int wordCount;

    public BucketSet(BucketScheme scheme, Bucket[] buckets) {
        if (scheme == null) {
            throw new NullPointerException("scheme is null");
        }
        if (buckets == null) {
            throw new NullPointerException("buckets is null");
        }

        this.scheme = scheme;
        this.buckets = buckets;
        this.startIndexes = new int[buckets.length];
        // For example, bucket counts 3, 0 and 5 give startIndexes [0, 3, 3] and wordCount 8.
        int wordCount = 0;
        for (int index = 0; index < buckets.length; index++) {
            // Overall index of the first word of this bucket.
            this.startIndexes[index] = wordCount;
            wordCount += buckets[index].getWordCount();
        }
        this.wordCount = wordCount;
        this.offsetBucketDecorators = new OffsetBucketDecorator[buckets.length];
        for (int index = 0; index < buckets.length; index++) {
            offsetBucketDecorators[index] = new OffsetBucketDecorator(buckets[index],
                    this.startIndexes[index]);
        }
        Log.i(TAG, "wordCount = " + wordCount + ", startIndexes = "
                + Arrays.toString(this.startIndexes));
    }

    public Bucket getBucket(int bucketIndex) {
        return buckets[bucketIndex];
    }

    public int getWordCount() {
        return wordCount;
    }

    /**
     * With startIndexes [0, 3, 3], index 4 misses the search, gets insertion point 3 and steps
     * back to bucket 2. Index 3 may hit either equal entry, and the loop below moves past empty
     * buckets to bucket 2. A negative index gets insertion point 0 and raises AssertionError.
     */
    public OffsetBucketDecorator findBucket(int wordIndex) {
        if (wordIndex >= wordCount) {
            throw new IllegalArgumentException("wordIndex > wordCount");
        }
        int pos = Arrays.binarySearch(startIndexes, wordIndex);
        if (pos < 0) {
            pos = -pos - 1;
            if (pos == 0) {
                throw new AssertionError();
            }
            pos--;
        }

        // Skip thru any empty buckets to find the TRUE first non-empty bucket.
        for (int last = buckets.length - 1; pos < last && startIndexes[pos + 1] == startIndexes[pos]; pos++) {
        }

        if (offsetBucketDecorators[pos].getWordCount() == 0) {
            Log.e(TAG, "findBucket(int) returning an empty bucket: wordIndex=" + wordIndex
                    + ", pos=" + pos + ", bucket=" + offsetBucketDecorators[pos]);
        }
        return offsetBucketDecorators[pos];
    }

    public OffsetBucketDecorator findBucket(Query query) {
        BucketDef bucketDef = scheme.findBucket(query);
        return offsetBucketDecorators[bucketDef.getIndex()];
    }
}
