package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

/**
 * A list of words addressed by position. Only the count and the word are required; the rest is
 * answered through the word itself.
 */
public interface BasicIndex {
    int getWordCount();

    Article wordAtIndex(int index);

    default TranslationArticle translationAtIndex(int index) {
        return wordAtIndex(index).getTranslationData();
    }

    default String conjugationAtIndex(int index) {
        return wordAtIndex(index).getConjugationData();
    }

    default boolean hasTranslationAtIndex(int index) {
        return wordAtIndex(index).hasTranslation();
    }

    default boolean hasConjugationAtIndex(int index) {
        return wordAtIndex(index).hasConjugation();
    }

    default Sample loadSample(String query, int maxResults, Bucket subtractedBucket) {
        throw new UnsupportedOperationException("This index cannot be sampled");
    }

    default boolean hasIndex(int index) {
        return index >= 0 && index < getWordCount();
    }
}
