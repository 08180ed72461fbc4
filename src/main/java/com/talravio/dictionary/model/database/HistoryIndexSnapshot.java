/*
 * Holds one history array, as produced by HistoryIndex.snapshot, as a fixed BasicIndex. Count and
 * entries come straight from that array, and indices are not checked beyond the array access.
 */
package com.talravio.dictionary.model.database;

public class HistoryIndexSnapshot implements BasicIndex {
    private final Article[] entries;

    public HistoryIndexSnapshot(Article[] entries) {
        this.entries = entries;
    }

    public int getWordCount() {
        return entries.length;
    }

    public Article wordAtIndex(int index) {
        return entries[index];
    }
}
