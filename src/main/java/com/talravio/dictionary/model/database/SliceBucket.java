/*
 * Presents a contiguous window of another bucket, starting at startIndex and holding count words,
 * with indices rebased to zero. Each accessor passes the index to checkBoundaries, then adds
 * startIndex and delegates. indexOfWord translates the wrapped bucket's answer back into window
 * coordinates.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

public class SliceBucket extends Bucket {
    private final Bucket bucket;
    private final int startIndex;
    private final int count;

    public SliceBucket(Bucket bucket, int startIndex, int count) {
        super();
        if (bucket == null) {
            throw new NullPointerException("bucket is null");
        }
        this.bucket = bucket;
        this.startIndex = startIndex;
        this.count = count;
        // The window must end within the wrapped bucket; for example, startIndex 5 and count 3
        // need at least 8 words.
        if (startIndex + count > bucket.getWordCount()) {
            throw new IllegalArgumentException("startIndex + count > bucket.getWordCount(): "
                    + startIndex + " + " + count + " > " + bucket.getWordCount());
        }
    }

    @Override
    public String toString() {
        return "Slice(" + bucket + " s=" + startIndex + " c=" + count + ")";
    }


    @Override
    public int getWordCount() {
        return count;
    }

    @Override
    public Article wordAtIndex(int index) {
        checkBoundaries(index);
        return bucket.wordAtIndex(index + startIndex);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.translationAtIndex(index + startIndex);
    }

    @Override
    public String conjugationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.conjugationAtIndex(index + startIndex);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.hasTranslationAtIndex(index + startIndex);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        checkBoundaries(index);
        return bucket.hasConjugationAtIndex(index + startIndex);
    }

    /**
     * Negative results pass through unchanged; hits outside the window become -1 in exact modes.
     * Otherwise they are clamped: to 0 before the window, and after it to count (one past the end)
     * for STRICT_BOUNDARY, else to the last index. Example with startIndex 10, count 5: a wrapped
     * hit of 12 becomes 2, and 17 becomes 4 in BEST_GUESS or 5 in STRICT_BOUNDARY.
     */
    @Override
    public int indexOfWord(Query query) {
        int index = bucket.indexOfWord(query);
        if (index < 0) {
            return index;
        }
        else if (index < startIndex) {
            return query.searchMode.isExact() ? -1 : 0;
        }
        else if (index >= startIndex + count) {
            return query.searchMode.isExact() ? -1
                    : query.searchMode.strictlyGreaterOrEqual() ? count
                            : count != 0 ? count - 1
                                    : 0;
        }
        else {
            return index - startIndex;
        }
    }
}
