/*
 * Answers where words come from: whether it holds a word for a language pair, and its kind.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

public interface IWordSource {
    boolean contains(Language sourceLanguage, Language destinationLanguage, String word);

    String getSourceId();

    boolean isGoodOldBundledSource();

    boolean isUnknown();

    boolean isUserSource();
}
