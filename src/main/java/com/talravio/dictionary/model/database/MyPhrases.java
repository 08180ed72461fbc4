package com.talravio.dictionary.model.database;

/**
 * The user's own phrases, each stored as "english~~foreign" under an id of the user database.
 */
public abstract class MyPhrases {
	public abstract void add(String phrase);

	public abstract void delete(int id);

	public abstract void set(int id, String phrase);

	public abstract PhrasebookItem get(int id);

	public abstract PhrasebookItem[] getAll();
}
