/*
 * Builds a sorted list of boundary strings over the letters a–z up to a given depth, with one
 * BucketDef for each gap, including an open-ended first and last bucket. implement loads every
 * Source's buckets under this scheme and merges the buckets at each index across sources. It then
 * wraps the results in a MultiSliceBucket over a BucketSet. findBucket maps a query's normalized
 * text to its BucketDef by binary search over the same boundaries. For example, depth 1 yields
 * boundaries "a" to "z" and 27 buckets.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BucketScheme {
    private static final String TAG = "BucketScheme";
    private static final String[] ENGLISH_LETTERS = new String[] { "a", "b", "c", "d", "e", "f",
            "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
            "x", "y", "z" };
    
    private final String[] boundaries;
    private final BucketDef[] bucketDefs;

    /**
     * Depth 2 yields "a", "aa" … "az", "b", "ba" …, which is 26 + 26·26 = 702 boundaries and 703
     * buckets.
     */
    public static BucketScheme ofDepth(int depth) {
        String[] boundaries = createBoundaries(depth, ENGLISH_LETTERS);
        Log.i(TAG, "Boundaries: " + StringUtils.join(boundaries, ":"));
        return new BucketScheme(boundaries);
    }

    private static String[] createBoundaries(int depth, String[] alphabet) {
        List<String> list = new ArrayList<String>();
        addBoundaries(alphabet, "", list, depth);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Each prefix is added before its extensions, so the list comes out in sorted order, which
     * Arrays.binarySearch in findBucket relies on.
     */
    private static void addBoundaries(String[] alphabet, String prefix, List<String> list, int depth) {
        if (depth == 0) {
            return;
        }
        for (int index = 0, count = alphabet.length; index < count; index++) {
            String letter = alphabet[index];
            String word = prefix + letter;
            list.add(word);
            addBoundaries(alphabet, word, list, depth - 1);
        }
    }

    /**
     * Bucket i spans boundaries[i-1] to boundaries[i]. At depth 1, bucket 0 is ^..a, bucket 1 is
     * a..b and bucket 26 is z..$.
     */
    private static BucketDef[] createBucketDefs(String[] boundaries) {
        BucketDef[] buckets = new BucketDef[boundaries.length + 1];
        for (int index = 0; index < buckets.length; index++) {
            String start = index == 0 ? null : boundaries[index - 1];
            String end = index < boundaries.length ? boundaries[index] : null;
            buckets[index] = new BucketDef(index, start, end);
        }
        return buckets;
    }

    private BucketScheme(String[] boundaries) {
        if (boundaries == null) {
            throw new NullPointerException("boundaries is null");
        }

        this.boundaries = boundaries;
        this.bucketDefs = createBucketDefs(boundaries);

        if (boundaries.length + 1 != bucketDefs.length) {
            throw new AssertionError("boundaries.length + 1 != buckets.length");
        }
    }

    public BucketDef[] getBucketDefs() {
        return bucketDefs;
    }

    public BucketSet createBucketSet(Bucket[] buckets) {
        return new BucketSet(this, buckets);
    }

    /**
     * Every source must split its words with this same scheme, since buckets are matched across
     * sources by index. With forceFlatBucket true and more than one source, each index gets a
     * MergeBucket even if only one source has words there.
     */
    public Bucket implement(Source[] sources, boolean forceFlatBucket) {
        // One bucket set per source.
        BucketSet[] sourceBuckets = createSourceBuckets(sources);

        // Combine the sources' buckets at each bucket index into a single bucket.
        Bucket[] mergeBuckets = new Bucket[bucketDefs.length];
        for (int bucketIndex = 0; bucketIndex < mergeBuckets.length; bucketIndex++) {
            Bucket[] fieldBuckets = extractBuckets(sourceBuckets, bucketIndex);
            mergeBuckets[bucketIndex] = createBucket(bucketDefs[bucketIndex], fieldBuckets,
                    forceFlatBucket);
        }
        return new MultiSliceBucket(new BucketSet(this, mergeBuckets));
    }

    private static Bucket[] extractBuckets(BucketSet[] sourceBuckets, int bucketIndex) {
        Bucket[] outputBuckets = new Bucket[sourceBuckets.length];
        for (int sourceIndex = 0; sourceIndex < sourceBuckets.length; sourceIndex++) {
            outputBuckets[sourceIndex] = sourceBuckets[sourceIndex].getBucket(bucketIndex);
        }
        return outputBuckets;
    }

    private BucketSet[] createSourceBuckets(Source[] sources) {
        BucketSet[] buckets = new BucketSet[sources.length];
        for (int index = 0; index < buckets.length; index++) {
            buckets[index] = sources[index].loadBuckets(this);
        }
        return buckets;
    }

    /**
     * Returns the one bucket that has words, or null when none has words or when two or more do.
     */
    private static Bucket findSingleNonEmptyBucket(Bucket[] buckets) {
        Bucket found = null;
        for (Bucket bucket : buckets) {
            if (bucket.getWordCount() > 0) {
                if (found != null) {
                    // Too many to be the unique one, bail.
                    return null;
                }
                // This one is the first non-empty bucket.
                found = bucket;
            }
        }
        return found;
    }

    private Bucket createBucket(BucketDef bucketDef, Bucket[] sourceBuckets, boolean forceFlatBucket) {
        // Special case condition, there's only one bucket, no need to create
        // extra objects.
        if (sourceBuckets.length == 1) {
            // With a single source, its bucket is used as is, even when empty.
            return sourceBuckets[0];
        }
        if (!forceFlatBucket) {
            Bucket singleNonEmptyBucket = findSingleNonEmptyBucket(sourceBuckets);
            if (singleNonEmptyBucket != null) {
                return singleNonEmptyBucket;
            }
        }
        return new MergeBucket(bucketDef, sourceBuckets);
    }

    /**
     * An exact match on boundary "b" is found at position 1 and moved to 2, which is bucket b..c,
     * because starts are inclusive. A miss such as "ba" at depth 1 gets insertion point 2, which
     * is the same bucket.
     */
    public BucketDef findBucket(Query query) {
        String[] boundaries = this.boundaries;
        final int boundariesLength = boundaries.length;
        int pos = Arrays.binarySearch(boundaries, query.normalized);
        if (pos < 0) {
            pos = -pos - 1;
            if (pos > boundariesLength) {
                pos = boundariesLength;
            }
        } else {
            pos++;
        }
        return bucketDefs[pos];
    }

    public int getBucketCount() {
        return bucketDefs.length;
    }
}
