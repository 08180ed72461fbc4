/*
 * Splits a master bucket into one SliceBucket per scheme bucket, using a bucket-numbers file. That
 * file holds a version int that must be 1 and a bucket count that must equal the scheme's,
 * followed by one start/size int pair per bucket. loadBuckets hands these prebuilt slices to a
 * BucketSet.
 */
package com.talravio.dictionary.model.database;

public class BundledSource extends Source {
    private final BundledWordSource wordSource;
    private final BundledMasterBucket masterBucket;
    private final Bucket[] buckets;

    public BundledSource(BundledWordSource wordSource, BundledMasterBucket masterBucket, BucketScheme scheme, PageFile bucketNumbers) {
        this.wordSource = wordSource;
        if (masterBucket == null) {
            throw new NullPointerException("masterBucket is null");
        }
        this.masterBucket = masterBucket;

        final int version = bucketNumbers.intAtVirtual(0);
        if (version != 1) {
            throw new IllegalArgumentException("Buckets file format version mismatch: expected 1, actual " + version);
        }
        final int bucketCount = bucketNumbers.intAtVirtual(4);
        // A different count means the file was laid out for other boundaries, so its slices would
        // not line up with the scheme's buckets.
        if (bucketCount != scheme.getBucketCount()) {
            throw new IllegalArgumentException("Bucket boundaries mismatch: expected " + scheme.getBucketCount() + " buckets, actually got " + bucketCount + " buckets");
        }
        buckets = new Bucket[bucketCount];
        for (int bucketIndex = 0; bucketIndex < bucketCount; bucketIndex++) {
            // Bucket 3's entry starts at 8 + 8 * 3 = 32: start at 32, size at 36.
            final int off = 8 + 8 * bucketIndex;
            final int bucketStart = bucketNumbers.intAtVirtual(off);
            final int bucketSize = bucketNumbers.intAtVirtual(off + 4);
            buckets[bucketIndex] = new SliceBucket(masterBucket, bucketStart, bucketSize);
        }
    }

    @Override
    public BucketSet loadBuckets(BucketScheme scheme) {
        return scheme.createBucketSet(buckets);
    }

    @Override
    public IWordSource getWordSource() {
        return wordSource;
    }
}
