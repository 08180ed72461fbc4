package com.talravio.dictionary.model.database;

/**
 * Something that provides words: its buckets for a scheme and the source they report.
 */
public abstract class Source {
    public abstract BucketSet loadBuckets(BucketScheme scheme);

    public abstract IWordSource getWordSource();
}
