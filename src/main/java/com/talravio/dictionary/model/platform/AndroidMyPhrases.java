/*
 * Implements the phrasebook operations by forwarding each call unchanged to the user database of
 * the Database it was given, so it keeps no phrase state of its own.
 */
package com.talravio.dictionary.model.platform;

import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.MyPhrases;
import com.talravio.dictionary.model.database.PhrasebookItem;

public class AndroidMyPhrases extends MyPhrases {
	/**
	 * getUserDatabase() is called anew on every operation rather than being cached here.
	 */
	private Database database;
	
	public AndroidMyPhrases(Database database) {
		this.database = database;
	}

	@Override
	public void add(String code) {
		database.getUserDatabase().addPhrase(code);
	}

	@Override
	public void delete(int id) {
		database.getUserDatabase().removePhrase(id);
	}

	@Override
	public void set(int id, String newPhrase) {
		database.getUserDatabase().updatePhrase(id, newPhrase);
	}

	@Override
	public PhrasebookItem get(int id) {
		return database.getUserDatabase().phraseWithId(id);
	}

	@Override
	public PhrasebookItem[] getAll() {
		return database.getUserDatabase().readPhrases();
	}
}
