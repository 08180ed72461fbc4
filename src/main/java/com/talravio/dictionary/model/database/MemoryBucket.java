/*
 * Serves a bucket from an in-memory MemoryWord array, sorted once in place with
 * MemoryWord.COMPARATOR. Each accessor takes the word at the index and forwards to it. Translation
 * and conjugation data therefore still come from the bucket each word was loaded from.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Arrays;

/**
 * A bucket whose words all reside in memory as a MemoryWord array.
 */
public class MemoryBucket extends BinarySearchFlatBucket {
    private final MemoryWord[] words;

    public MemoryBucket(MemoryWord[] words) {
        if (words == null) { throw new NullPointerException("words is null"); }
        // The sort changes the order of the caller's own array, so indices here follow the
        // comparator rather than the order in which the words were passed in.
        Arrays.sort(words, MemoryWord.COMPARATOR);
        this.words = words;
    }

    public int getWordCount() {
        return words.length;
    }

    public Article wordAtIndex(int index) {
        return words[index].getWord();
    }

    public TranslationArticle translationAtIndex(int index) {
        return words[index].getTranslationData();
    }

    public String conjugationAtIndex(int index) {
        return words[index].getConjugationData();
    }

    public boolean hasTranslationAtIndex(int index) {
        return words[index].hasTranslation();
    }

    public boolean hasConjugationAtIndex(int index) {
        return words[index].hasConjugation();
    }
}
