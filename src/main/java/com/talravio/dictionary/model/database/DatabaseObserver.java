/*
 * Listener with two callbacks: a whole-database update or one user word.
 */
package com.talravio.dictionary.model.database;

public interface DatabaseObserver {
    void databaseUpdated();

    void userWordUpdated(IWord word);
}
