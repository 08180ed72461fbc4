/*
 * Keeps a word array with count and limit fields; construction and add perform no work.
 */
package com.talravio.dictionary.model.database;

public class DatabaseHistory {
    private IWord[] items = new IWord[1000];
    private int count = 0;
    private int max = 100;

    public DatabaseHistory(String filename)
    {
    }

    public void add(IWord word)
    {
    }
}
