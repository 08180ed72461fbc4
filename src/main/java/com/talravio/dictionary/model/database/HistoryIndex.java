/*
 * Caches the user database's history for one history type and drops that cache on every write. add
 * and clear forward the change to the user database and set entries to null, so the next read
 * reloads it through getEntries. snapshot hands out the currently cached array, which later writes
 * replace rather than modify.
 */
package com.talravio.dictionary.model.database;

public class HistoryIndex implements BasicIndex {
    private Article[] entries = null;
    private final Database database;
    private final HistoryType historyType;

    public HistoryIndex(Database database, HistoryType historyType) {
        if (database == null) { throw new NullPointerException("database is null"); }
        if (historyType == null) { throw new NullPointerException("historyType is null"); }
        this.database = database;
        this.historyType = historyType;
    }

    public synchronized void add(IWord word) {
        database.getUserDatabase().addToHistory(historyType, word);
        // Clearing the cache after the write means the next read fetches history that includes
        // this word.
        entries = null;
    }

    public synchronized void clear() {
        database.getUserDatabase().clearHistory(historyType);
        entries = null;
    }

    /**
     * getWordCount and wordAtIndex each call this separately, so an add between the two calls can
     * change the array each one sees.
     */
    private synchronized Article[] getEntries() {
        if (entries == null) {
            entries = database.getUserDatabase().readHistory(historyType);
        }
        return entries;
    }

    public int getWordCount() {
        return getEntries().length;
    }

    public Article wordAtIndex(int index) {
        return getEntries()[index];
    }

    public HistoryIndexSnapshot snapshot() {
        return new HistoryIndexSnapshot(getEntries());
    }
}
