/*
 * Combines several buckets into one sorted in-memory bucket that is built on first access. The
 * total word count is summed once in the constructor. The first call to any index or search method
 * copies every child bucket's words into one MemoryWord array, which MemoryBucket then sorts.
 * After that, every call is answered by that MemoryBucket.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * A bucket that lazy-loads all contained buckets for memory storage.
 */
public class MergeBucket extends Bucket {
    private final BucketDef bucketDef;
    private final Bucket[] buckets;
    private int wordCount;
    private boolean loaded;
    private MemoryBucket memoryBucket;

    public MergeBucket(BucketDef bucketDef, Bucket[] buckets) {
        if (bucketDef == null) { throw new NullPointerException("bucketDef is null"); }
        if (buckets == null) { throw new NullPointerException("buckets is null"); }
        this.bucketDef = bucketDef;
        this.buckets = buckets;
        // Counts are summed from the children only here, so later changes in a child's count are
        // not seen. load sizes its array from this total.
        updateWordCount();
    }

    private void updateWordCount() {
        int newCount = 0;
        for (int i = 0; i < buckets.length; ++i) {
            newCount += buckets[i].getWordCount();
        }
        wordCount = newCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public Article wordAtIndex(int index) {
        load();
        return memoryBucket.wordAtIndex(index);
    }

    public TranslationArticle translationAtIndex(int index) {
        load();
        return memoryBucket.translationAtIndex(index);
    }

    public String conjugationAtIndex(int index) {
        load();
        return memoryBucket.conjugationAtIndex(index);
    }

    public boolean hasTranslationAtIndex(int index) {
        load();
        return memoryBucket.hasTranslationAtIndex(index);
    }

    public boolean hasConjugationAtIndex(int index) {
        load();
        return memoryBucket.hasConjugationAtIndex(index);
    }

    public int indexOfWord(Query query) {
        load();
        return memoryBucket.indexOfWord(query);
    }

    private void load() {
        if (loaded) { return; }
        loaded = true;
        Log.i("MergeBucket", "Loading " + bucketDef);
        int wordCount = getWordCount();
        int index = 0;
        // Sized from the count taken at construction; if the children now return more words in
        // total, arraycopy throws.
        MemoryWord[] memoryWords = new MemoryWord[wordCount];
        for (int i = 0; i < buckets.length; ++i) {
            MemoryWord[] bucketWords = buckets[i].loadAllWords();
            System.arraycopy(bucketWords, 0, memoryWords, index, bucketWords.length);
            index += bucketWords.length;
        }
        // Catches children that returned fewer words than their counts, which would otherwise
        // leave null slots in the array given to MemoryBucket.
        if (index != wordCount) { throw new AssertionError("index != count"); }
        // MemoryBucket sorts the combined array, so indices here follow the merged sort order, not
        // the children's order.
        memoryBucket = new MemoryBucket(memoryWords);
    }
}
