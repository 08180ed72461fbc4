/*
 * Abstract sorted word index that can find a word by query, turn a prefix into a range of word
 * indexes and draw random samples from that range. rangeOfQuery makes two STRICT_BOUNDARY lookups,
 * one for the prefix and one for its successor from succ. loadSample shuffles the indexes in that
 * range and collects words from it, optionally skipping any word that an exact lookup also finds
 * in a second bucket. Subclasses supply the query lookup and the per-index accessors for words,
 * translations and conjugations, which loadSample, loadAllWords and checkBoundaries all build on.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class Bucket implements BasicIndex {
    /**
     * Character order that succ steps through; a final character missing from it, or equal to 'z',
     * makes succ append instead of stepping.
     */
    public static final String ORDER = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final String TAG = "Bucket";
    /**
     * Caps both the estimated attempts per item, above which loadSample gives up at once, and the
     * total attempts per requested result.
     */
    private static final int EXTENDED_RESULT_LIST_MAX_ATTEMPTS = 20;

    /**
     * Loose lookup by text alone, with no language or source filter, using BEST_GUESS mode.
     */
    public final int indexOfWord(String word) {
        return indexOfWord(new Query(word, null, null, SearchMode.BEST_GUESS));
    }

    /**
     * Exact lookup keyed by an existing word's text, source language and source; loadSample builds
     * the same kind of query when it checks the subtracted bucket.
     */
    public final int indexOfWord(IWord word) {
        return indexOfWord(new Query(word.getWord(), word.getSourceLanguage(), word.getSource(),
                SearchMode.EXACT));
    }
    
    public abstract int indexOfWord(Query query);

    /**
     * Both ends use STRICT_BOUNDARY lookups, and the end is looked up for succ(query), so for "ca"
     * the range runs from the lookup of "ca" to the lookup of "cb". That covers every word
     * starting with "ca".
     */
    public IndexRange rangeOfQuery(String query) {
        int start = indexOfWord(new Query(query, null, null, SearchMode.STRICT_BOUNDARY));
        int end = indexOfWord(new Query(succ(query), null, null, SearchMode.STRICT_BOUNDARY));
        return new IndexRange(start, end);
    }


    @Override
    public abstract TranslationArticle translationAtIndex(int wordIndex);

    @Override
    public abstract String conjugationAtIndex(int wordIndex);

    @Override
    public abstract boolean hasTranslationAtIndex(int wordIndex);

    @Override
    public abstract boolean hasConjugationAtIndex(int wordIndex);

    @Override
    public Sample loadSample(String query, int maxResults, Bucket subtractedBucket) {
        final IndexRange range = rangeOfQuery(query);
        int count = range.getCount();

        Log.i(TAG, String.format(
                "Sampling results for '%s', startIndex=%d, endIndex=%d, count=%d, limit=%d",
                query, range.getStart(), range.getEnd(), count, maxResults));
        // A negative count means the end lookup fell before the start; the next check treats it
        // like an empty range.
        if (count < 0) {
            Log.i(TAG, "WARNING: count < 0, surviving but with some dignity lost :-)");
        }
        if (count <= 0 || maxResults == 0) {
            return Sample.empty();
        }

        // When words of the subtracted bucket are to be skipped, estimate how many random
        // attempts are needed per word to find one outside it with 99% certainty:
        // expectedAttemptsPerItem = round(log(0.01) / log(excludedCount / count))
        // Give up early when this exceeds EXTENDED_RESULT_LIST_MAX_ATTEMPTS.
        
        int subtractedCount = 0;
        int availableCount = count;
        if (subtractedBucket != null) {
            IndexRange subtractedRange = subtractedBucket.rangeOfQuery(query);
            subtractedCount = subtractedRange.getCount();
            if (subtractedCount > 0) {
                // If the subtracted range holds at least as many words, every word is assumed to
                // be excluded.
                if (count <= subtractedCount) {
                    // Do this early because it's cheap, no sense doing remaining
                    // calculations.
                    Log.i(TAG, String.format("Sampling for '%s': count = excludedCount = %d", query,
                            count));
                    return Sample.empty();
                }
                double attemptsProbability = 0.01;
                availableCount = count - subtractedCount;
                double averageOverlapCount = ((double) subtractedCount) / count;
                // Worked example: count 100 with 50 subtracted gives log(0.01)/log(0.5) ≈ 6.64,
                // rounded to 7, so sampling goes on. With 90 subtracted it gives
                // log(0.01)/log(0.9) ≈ 43.7, rounded to 44, which is above 20.
                long expectedAttemptsPerItem = Math.round(Math.log(attemptsProbability)
                        / Math.log(averageOverlapCount));
                Log.i(TAG, String
                        .format("Sampling for '%s': count=%d excludedCount=%d expectedAttemptsPerItem=%d",
                                query, count, subtractedCount, expectedAttemptsPerItem));
                if (expectedAttemptsPerItem > EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
                    Log
                            .i(
                                    TAG,
                                    String
                                            .format(
                                                    "Sampling for '%s': expectedAttemptsPerItem=%d is greater than EXTENDED_RESULT_LIST_MAX_ATTEMPTS, won't bother trying",
                                                    query, expectedAttemptsPerItem,
                                                    EXTENDED_RESULT_LIST_MAX_ATTEMPTS));
                    // Reports only how many words are available, with no articles.
                    return Sample.tooMany(availableCount);
                }
            } else {
                Log.i(TAG, String.format("Sampling for '%s': count=%d excludedCount=%d", query,
                        count, subtractedCount));
            }
        }

        // One entry per index in the range, in random order.
        final int[] shuffledIndices = new int[count];
        // Fills the array with the absolute indexes start, start+1, … before shuffling, so each
        // index is tried at most once and no article repeats.
        final int startIndex = range.getStart();
        for (int index = 0; index < shuffledIndices.length; index++) {
            shuffledIndices[index] = startIndex + index;
        }
        shuffle(shuffledIndices);

        // Never return more results than requested or available.
        int maxAttempts = Math.min(maxResults, shuffledIndices.length);

        boolean done;
        int attemptIndex;
        List<Article> articles = new ArrayList<Article>(maxAttempts);
        // The loop stops when maxAttempts articles are collected, when every shuffled index has
        // been tried, or when it hits the attempt cap below.
        for (attemptIndex = 0, done = false; !done && articles.size() < maxAttempts
                && attemptIndex < shuffledIndices.length; attemptIndex++) {
            // Upper bound on attempts, in case the estimate above was wrong: at most
            // EXTENDED_RESULT_LIST_MAX_ATTEMPTS attempts per requested word.
            if (attemptIndex >= maxAttempts * EXTENDED_RESULT_LIST_MAX_ATTEMPTS) {
                // For example, with maxResults 5 and a large range, the loop stops after 100
                // attempts even if fewer than 5 words matched.
                break;
            }
            int currentIndex = shuffledIndices[attemptIndex];
            Article article = wordAtIndex(currentIndex);
            if (subtractedBucket != null) {
                // The lookup returns -1 when the word is absent from the subtracted bucket; any
                // other result means it is there and gets skipped.
                int docIdInSub = subtractedBucket.indexOfWord(new Query(article.getWord(),
                        article.getSourceLanguage(), article.getSource(), SearchMode.EXACT));
                if (docIdInSub != -1) {
                    Log
                            .i(TAG, String
                                    .format(
                                            "Sampling results for '%s': attempt=%d index=%d word='%s' SKIP exclusionIndex=%d",
                                            query, (attemptIndex + 1), currentIndex, article
                                                    .getWord(), docIdInSub));
                    continue;
                }
            }
            Log
                    .i(TAG, String.format(
                            "Sampling results for '%s': attempt=%d index=%d word='%s' MATCH",
                            query, (attemptIndex + 1), currentIndex, article.getWord()));
            articles.add(article);
        }
        // done is false only when the attempt cap broke the loop early. In that case fewer than
        // maxAttempts articles were found and indexes were still left untried.
        if (done || articles.size() >= maxAttempts || attemptIndex >= shuffledIndices.length) {
            done = true;
        } else {
            done = false;
        }

        // availableCount is the range count minus the subtracted count, not the number of articles
        // returned.
        return new Sample(done, availableCount, articles);
    }

    /**
     * Returns the string following every word that starts with the given prefix, by moving its
     * last character one step further in ORDER. If that is not possible, "zzzzzz" is appended.
     * 
     * @param previous the prefix
     * @return the next string after all words with that prefix
     */
    public static String succ(String previous) {
        // For example, "ca" has 'a' at position 10, so it becomes "cb", while "cz" becomes
        // "czzzzzz". An empty string has no last character and throws.
        int ord = ORDER.indexOf(previous.charAt(previous.length() - 1));
        if (ord < 0 || ord >= ORDER.length() - 1) {
            return previous + "zzzzzz";
        }
        return previous.substring(0, previous.length() - 1) + ORDER.charAt(ord + 1);
    }

    /**
     * Fisher–Yates shuffle in place, using a new Random on each call; index 0 is never picked as
     * the loop position because by then only one slot is left.
     */
    public static void shuffle(int[] values) {
        Random random = new Random();
        for (int index = values.length - 1; index > 0; --index) {
            int swapIndex = random.nextInt(index + 1);
            int savedValue = values[swapIndex];
            values[swapIndex] = values[index];
            values[index] = savedValue;
        }
    }

    public Bucket split(String start, String end) {
        return new SubBucket(this, start, end);
    }

    @Override
    public boolean hasIndex(int index) {
        // Only the upper bound is checked, so a negative index also returns true.
        return index < getWordCount();
    }

    /**
     * Reads every word eagerly, one wordAtIndex call per index, so the cost grows with the word
     * count.
     */
    public MemoryWord[] loadAllWords() {
        int wordCount = getWordCount();
        MemoryWord[] memoryWords = new MemoryWord[wordCount];
        for (int index = 0; index < wordCount; index++) {
            memoryWords[index] = new MemoryWord(this, index, wordAtIndex(index));
        }
        return memoryWords;
    }

    /**
     * Allows exactly the indexes from 0 to getWordCount() - 1; any other index throws
     * IllegalArgumentException naming this bucket.
     */
    protected void checkBoundaries(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index < 0: " + index + " in " + this);
        }

        if (index >= getWordCount()) {
            throw new IllegalArgumentException("index >= count: " + index + " in " + this);
        }
    }
}
