/*
 * Null-object word source: one shared instance that contains no words, has the id "unknown", and
 * answers true only to isUnknown; Query uses it in place of a null source.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

public class UnknownWordSource implements IWordSource {
    public static IWordSource INSTANCE = new UnknownWordSource();

    private UnknownWordSource() {
    }

    @Override
    public boolean contains(Language sourceLanguage, Language destinationLanguage, String word) {
        return false;
    }

    @Override
    public String getSourceId() {
        return "unknown";
    }

    @Override
    public boolean isGoodOldBundledSource() {
        return false;
    }

    @Override
    public boolean isUserSource() {
        return false;
    }

    @Override
    public boolean isUnknown() {
        return true;
    }
}
