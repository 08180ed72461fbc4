/*
 * Exposes a given Article array through BasicIndex, holding the reference without copying.
 * Out-of-range indices throw from the array access.
 */
package com.talravio.dictionary.model.database;

public class FavoritesIndexSnapshot implements BasicIndex {
    private final Article[] entries;

    public FavoritesIndexSnapshot(Article[] entries) {
        this.entries = entries;
    }

    public int getWordCount() {
        return entries.length;
    }

    public Article wordAtIndex(int index) {
        return entries[index];
    }
}
