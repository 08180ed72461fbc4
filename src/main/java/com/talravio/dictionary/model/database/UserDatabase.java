package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.platform.UserDatabaseSavingFailed;
import com.talravio.dictionary.model.translation.TranslationArticle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * User database, containing preferences, searcher history, favorites, phrase
 * books, etc.
 */
public abstract class UserDatabase {
    /**
     * The number of entries readHistory(type) returns at most.
     */
    public static final int HISTORY_LIMIT = 100;

    public final Database database;


    /**
     * Each user database is bound to exactly one non-null word database.
     */
    public UserDatabase(Database database) {
        super();
        if (database == null) {
            throw new NullPointerException("database is null");
        }
        this.database = database;
    }

    /**
     * The user data takes the foreign language of the word database.
     */
    public Language getLanguage() {
        return database.getForeignLanguage();
    }

    public abstract int allocateClientVersionId();

    /**
     * Reads the current user data from the user data database.
     *
     * Although this method is public, it is generally used by the class
     * implementation only.
     */
    public abstract List<ParsedTranslationArticle> readUserWords();

    /**
     * Appends supplied articles to the user data and updates the user index.
     *
     * Although this method is public, it is generally used by the class
     * implementation only.
     *
     * Returns a map of actually added articles to their new index.
     */
    public abstract Map<TranslationArticle, Integer> writeUserWords(
            Collection<? extends TranslationArticle> articles) throws UserDatabaseSavingFailed;

    /**
     * @return string containing all user data.
     */
    public abstract String exportUserData();

    /**
     * Removes all client sync state.
     */
    public abstract void clearSyncState();

    public abstract void addPhrase(String phrase);

    public abstract void updatePhrase(int index, String phrase);

    public abstract void removePhrase(int index);

    public abstract PhrasebookItem phraseWithId(int id);

    public abstract PhrasebookItem[] readPhrases();

    /**
     * Adds the entry to the searcher history.
     */
    public abstract void addToHistory(HistoryType type, IWord word);

    /**
     * Public history reads are capped at HISTORY_LIMIT (100); only subclasses can ask for a
     * different limit.
     */
    public Article[] readHistory(HistoryType type) {
        return readHistory(type, HISTORY_LIMIT);
    }

    /**
     * Reads up to limit last entries from the searcher history.
     */
    protected abstract Article[] readHistory(HistoryType type, int limit);

    public abstract void clearHistory(HistoryType type);

    public abstract boolean hasFavorite(IWord word);

    /** Adds word to the favorites list. */
    public abstract void addFavorite(IWord word);

    /** Removes word from favorites list. */
    public abstract void removeFavorite(IWord word);

    public abstract Article[] readFavorites();

    /**
     * Returns a note for the specified word.
     */
    public abstract String getNote(IWord word);

    /**
     * Sets a note for the specified word.
     */
    public abstract void setNote(IWord word, String note);

    /**
     * Returns the local filesystem path of the image associated with the word.
     */
    public abstract String getImagePath(IWord word);

    /**
     * Associates the local file path with the word.
     */
    public abstract void setImagePath(IWord word, String imagePath);

    /**
     * Returns the underlying word database (which contains word translations).
     */
    protected Database getDatabase() {
        // The same object as the public database field.
        return database;
    }
}
