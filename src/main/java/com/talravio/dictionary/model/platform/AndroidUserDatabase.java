/*
 * Persists per-user data in one SQLite database named USER_DATA at schema version 5: history,
 * favorites, notes, image paths, phrases, edited translation articles and a sync counter row. A
 * SQLiteOpenHelper creates every table on first use, or adds the missing ones on upgrade. The
 * constructor then copies history and notes from the older per-direction databases, for both
 * directions. Words are keyed by their memento string in UNIQUE columns, so replaceOrThrow
 * overwrites an entry rather than duplicating it. User articles carry svid, cvid and update_time,
 * and writeUserWords rewrites the whole table.
 */
package com.talravio.dictionary.model.platform;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.bundled.ParsedTranslationArticle;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.ArticleMetadata;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.talravio.dictionary.model.database.UserDatabase;
import com.talravio.dictionary.model.translation.TranslationArticle;
import com.talravio.dictionary.model.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidUserDatabase extends UserDatabase {

	/**
	 * Every method opens its connection through this helper on demand; dispose closes it.
	 */
	final private SQLiteOpenHelper helper;

	public AndroidUserDatabase(AndroidDatabase database) {
		super(database);
		// When this version number is raised, SQLiteOpenHelper calls onUpgrade with the stored
		// version. Each new schema step therefore has to be added both there and in onCreate.
		this.helper = new SQLiteOpenHelper(database.context, "USER_DATA", null, 5) {
			
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Builds the full version-5 schema in one go, the same tables onUpgrade reaches
				// step by step, except user_words_v2, which only onUpgrade creates.
				db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
				db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
				db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, path VARCHAR(255) NOT NULL)");
				db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE, note TEXT NOT NULL)");
				db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY," +
						" svid INTEGER NOT NULL," +
						" cvid INTEGER NOT NULL," +
						" update_time INTEGER NOT NULL," +
						" word VARCHAR(255) NOT NULL," +
						" src CHAR(2) NOT NULL," +
						" dst CHAR(2) NOT NULL," +
						" data TEXT NOT NULL)");
				db.execSQL("CREATE TABLE sync_state_v3 (" +
						" nextcvid INTEGER NOT NULL," +
						" maxsvid INTEGER NOT NULL)");
				db.execSQL("CREATE TABLE user_favorites (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
				db.execSQL("CREATE TABLE user_phrases (_id INTEGER PRIMARY KEY, phrase_code TEXT NOT NULL UNIQUE)");
				// Seeds the single counter row. Without it, allocateClientVersionId finds no row,
				// its UPDATE changes nothing, and every call returns 0.
				resetSyncState(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Each block runs when the stored version is below its step and the target version
				// reaches it. An upgrade from 1 to 5 therefore runs all four blocks in order.
				if (newVersion >= 2 && oldVersion < 2) {
					db.execSQL("CREATE TABLE user_words_v2 (_id INTEGER PRIMARY KEY, word VARCHAR(255) NOT NULL UNIQUE," +
							" src CHAR(2) NOT NULL," +
							" data TEXT NOT NULL)");
				}
				if (newVersion >= 3 && oldVersion < 3) {
					String foreignLangCode = getDatabase().getForeignLanguage().getShortName();
					db.execSQL("CREATE TABLE user_words_v3 (_id INTEGER PRIMARY KEY," +
							" svid INTEGER NOT NULL," +
							" cvid INTEGER NOT NULL," +
							" update_time INTEGER NOT NULL," +
							" word VARCHAR(255) NOT NULL," +
							" src CHAR(2) NOT NULL," +
							" dst CHAR(2) NOT NULL," +
							" data TEXT NOT NULL)");
					db.execSQL("CREATE TABLE sync_state_v3 (" +
							" nextcvid INTEGER NOT NULL," +
							" maxsvid INTEGER NOT NULL)");
					// Makes sure the one counter row exists before the UPDATE below sets it.
					resetSyncState(db);
					// Moves each v2 row across: the old _id becomes cvid, svid and update_time
					// start at 0, and SQLite assigns a new _id. dst is inferred from src, so src
					// en gets the foreign language's short name and any other src gets en.
					db.execSQL("INSERT INTO user_words_v3" +
							"(cvid, svid, update_time, word, src, dst, data)" +
							" SELECT _id, 0, 0, word, src," +
							" CASE src WHEN 'en' THEN '" + foreignLangCode + "' ELSE 'en' END," +
							" data" +
							" FROM user_words_v2");
					// Sets the next client version id just above the largest migrated cvid. For
					// example, cvids 1, 2 and 7 give 8, and an empty table gives 0 through IFNULL.
					db.execSQL("UPDATE sync_state_v3" +
							" SET nextcvid = IFNULL((SELECT MAX(cvid) + 1 FROM user_words_v3), 0)");
				}
				if (newVersion >= 4 && oldVersion < 4) {
					db.execSQL("CREATE TABLE user_favorites (_id INTEGER PRIMARY KEY, word_memento VARCHAR(255) NOT NULL UNIQUE)");
				}
				if (newVersion >= 5 && oldVersion < 5) {
					db.execSQL("CREATE TABLE user_phrases (_id INTEGER PRIMARY KEY, phrase_code TEXT NOT NULL UNIQUE)");
				}
			}
		};
		
		// Runs after the helper exists because the migration writes through it. It runs on every
		// construction, not only the first.
		upgrade(database, database.context);
	}

	/**
	 * Migrates the direction for this database's language and then its opposite, each from its own
	 * old database.
	 */
	private void upgrade(Database db, Context context) {
		Direction direction = Direction.from(db, getLanguage());
		upgrade(context, direction);
		upgrade(context, direction.opposite());
	}

	/**
	 * Old history and notes are copied inside one transaction on the helper's connection. A
	 * failure partway through rolls back everything added for this direction, and the old helper
	 * is closed in all cases.
	 */
	private void upgrade(Context context, Direction direction) {
		OldDatabaseHelper oldHelper = new OldDatabaseHelper(context, direction);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (HistoryType historyType : HistoryType.VALUES) {
				upgradeHistory(oldHelper, historyType);
			}
			upgradeAttachedNotes(oldHelper);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			oldHelper.close();
		}
	}
	
	private void upgradeHistory(OldDatabaseHelper oldHelper, HistoryType historyType) {
		// At most 1000 entries per history type are carried over, each through addToHistory.
		IWord[] articles = oldHelper.readHistory(database, historyType, 1000);
		for (int i = 0; i < articles.length; i++) {
			addToHistory(historyType, articles[i]);
		}
	}

	private void upgradeAttachedNotes(OldDatabaseHelper oldHelper) {
		Map<IWord, String> attachedNotes = oldHelper.readExistingNotes(database);
		for (Map.Entry<IWord, String> entry : attachedNotes.entrySet()) {
			// setNote drops null or empty notes, so those are not migrated.
			setNote(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void addToHistory(HistoryType historyType, IWord word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		final String memento = word.getMemento();
		ContentValues cv = values("word_memento", memento);
		// A repeat entry for the same memento deletes the old row and inserts a new one with a
		// fresh, larger _id. This moves the word to the top of readHistory's _id DESC order.
		db.replaceOrThrow(historyType.tableName, null, cv);
	}

	@Override
	protected Article[] readHistory(HistoryType historyType, int count) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Newest first, capped at count rows. The limit is passed as a string, as query expects.
		Cursor cursor = db.query(historyType.tableName, new String[] { "word_memento" },
				null, null, null, null, "_id DESC", "" + count);
		Article[] r = new Article[cursor.getCount()];
		int i = 0;
		// i advances together with moveToNext, so r follows the cursor order; an empty result
		// gives an empty array.
		for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext(), i++) {
			String memento = cursor.getString(0);
			r[i] = Article.fromMemento(database, memento);
		}
		cursor.close();
		return r;
	}

	@Override
	public boolean hasFavorite(IWord word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query("user_favorites", new String[] { "word_memento" },
				"word_memento = ?", new String[] { word.getMemento() }, null, null, null, "1");
		int existingFavoritesCount = cursor.getCount();
		cursor.close();
		return existingFavoritesCount > 0;
	}
	
	@Override
	public void addPhrase(String code) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = values("phrase_code", code);
		// Adding a phrase code that already exists replaces its row, giving it a new _id so it
		// moves to the top of readPhrases.
		db.replaceOrThrow("user_phrases", null, cv);
	}
	
	@Override
	public void removePhrase(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String phraseId = String.valueOf(id);
		db.delete("user_phrases", "_id = ?", new String[] { phraseId });
	}
	
	@Override
	public PhrasebookItem[] readPhrases() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("user_phrases", new String[]{"_id", "phrase_code"},
				null, null, null, null, "_id DESC");
		PhrasebookItem[] r = new PhrasebookItem[cursor.getCount()];
		int i = 0;
		for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext(), i++) {
			int id = cursor.getInt(0);
			String code = cursor.getString(1);
			// Every row is tagged with the database's own-phrases category index.
			r[i] = new PhrasebookItem(getDatabase().myPhrasesCategoryIndex(), id, code);
		}
		cursor.close();
		return r;
	}

	@Override
	public void updatePhrase(int id, String newPhrase) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("phrase_code", newPhrase);
		// An id with no matching row updates nothing.
		db.update("user_phrases", args, "_id=" + id, null);
	}

	@Override
	public PhrasebookItem phraseWithId(int id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("user_phrases", new String[]{"phrase_code"},
				"_id = ?", new String[]{String.valueOf(id)}, null, null, null, "1");
		// stringValue closes the cursor and returns null when no row matched, so an unknown id
		// yields null.
		String phrase = stringValue(cursor);
		if (phrase != null) {
			return new PhrasebookItem(getDatabase().myPhrasesCategoryIndex(), id, phrase);
		} else {
			return null;
		}
	}
	
	@Override
	public void addFavorite(IWord word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		final String memento = word.getMemento();
		ContentValues cv = values("word_memento", memento);
		// As in addToHistory, re-adding a favorite replaces its row and puts it first in
		// readFavorites.
		db.replaceOrThrow("user_favorites", null, cv);
	}
	
	@Override
	public void removeFavorite(IWord word) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("user_favorites", "word_memento = ?", new String[] { word.getMemento() });
	}
	
	@Override
	public Article[] readFavorites() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("user_favorites", new String[] { "word_memento" },
				null, null, null, null, "_id DESC");
		Article[] r = new Article[cursor.getCount()];
		int i = 0;
		for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext(), i++) {
			String memento = cursor.getString(0);
			r[i] = Article.fromMemento(database, memento);
		}
		cursor.close();
		return r;
	}

	@Override
	public void clearHistory(HistoryType historyType) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes every row of the one history table that belongs to historyType, leaving the
		// other history type untouched.
		db.delete(historyType.tableName, null, null);
	}

	@Override
	public String getNote(IWord word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("attached_notes", new String[] { "note" },
				"word_memento = ?", new String[] { word.getMemento() }, null, null, null, "1");
		return stringValue(cursor);
	}

	@Override
	public void setNote(IWord word, String note) {
		SQLiteDatabase db = helper.getWritableDatabase();
		final String wordMemento = word.getMemento();
		// A null or empty note removes the row rather than storing an empty string, so getNote
		// then returns null.
		if (note == null || note.length() == 0) {
			db.delete("attached_notes", "word_memento = ?", new String[] { wordMemento });
		} else {
			db.replaceOrThrow("attached_notes", null, values("word_memento", wordMemento, "note", note));
		}
	}

	@Override
	public String getImagePath(IWord word) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("attached_images", new String[] { "path" },
				"word_memento = ?", new String[] { word.getMemento() }, null, null, null, "1");
		return stringValue(cursor);
	}

	@Override
	public void setImagePath(IWord word, String path) {
		SQLiteDatabase db = helper.getWritableDatabase();
		final String wordMemento = word.getMemento();
		// Same rule as setNote: a null or empty path clears the attached image.
		if (path == null || path.length() == 0) {
			db.delete("attached_images", "word_memento = ?", new String[] { wordMemento });
		} else {
			db.replaceOrThrow("attached_images", null, values("word_memento", wordMemento, "path", path));
		}
	}

	public void dispose() {
		helper.close();
	}

	/**
	 * Builds the single-column values used by the REPLACE calls on memento-keyed tables.
	 */
	static ContentValues values(String key1, String value1) {
		ContentValues cv = new ContentValues();
		cv.put(key1, value1);
		return cv;
	}

	static ContentValues values(String key1, String value1, String key2, String value2) {
		ContentValues cv = new ContentValues();
		cv.put(key1, value1);
		cv.put(key2, value2);
		return cv;
	}

	/**
	 * Returns the first column of the first row, or null when the cursor is empty. It always
	 * closes the cursor, so callers must not touch it afterwards.
	 */
	static String stringValue(Cursor cursor) {
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	@Override
	public List<ParsedTranslationArticle> readUserWords() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("user_words_v3",
				new String[]{"_id", "svid", "cvid", "word", "src", "dst", "data", "update_time"},
				null, null, null, null, null);
		List<ParsedTranslationArticle> r = new ArrayList<ParsedTranslationArticle>(cursor.getCount());
		try {
			for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
				int clientId = cursor.getInt(0);
				int serverVersionId = cursor.getInt(1);
				int clientVersionId = cursor.getInt(2);
				String word = cursor.getString(3);
				String srcLangCode = cursor.getString(4);
				String dstLangCode = cursor.getString(5);
				String data = cursor.getString(6);
				int updateTime = cursor.getInt(7);

				// The row's _id becomes the article's client id in string form.
				ArticleMetadata metadata = new ArticleMetadata("" + clientId, serverVersionId, clientVersionId, updateTime);
				// The direction comes from src alone; the stored dst column is read but not used.
				// Rows whose src gives no direction for this database are skipped, not returned.
				Direction direction = Direction.from(database, Language.from(srcLangCode));
				if (direction != null) {
					ParsedTranslationArticle article = ParsedTranslationArticle.parse(
							new BasicWord(word, direction.getSrc(), direction.getDst()), metadata, direction, data);
					r.add(article);
				}
			}
		} finally {
			cursor.close();
		}
		return r;
	}

	/**
	 * Replaces the whole table: it deletes every row, then inserts all articles inside one
	 * transaction. Any SQLiteException rolls back to the previous rows and is rethrown as
	 * UserDatabaseSavingFailed. The returned map gives each saved article its row id.
	 */
	@Override
	public Map<TranslationArticle, Integer> writeUserWords(Collection<? extends TranslationArticle> articles) throws UserDatabaseSavingFailed {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM user_words_v3");
			Map<TranslationArticle, Integer> clientIdForAddedArticles = new HashMap<TranslationArticle, Integer>();
			// Articles that already have a client id go first, so their _id values are taken
			// before SQLite assigns ids to new ones.
			for (TranslationArticle article : articles) {
				if (article.getMetadata().hasClientId()) {
					saveArticle(db, article, clientIdForAddedArticles);
				}
			}
			// Second pass for new articles. For example, if ids 3 and 5 were inserted above, the
			// next new article gets 6.
			for (TranslationArticle article : articles) {
				if (!article.getMetadata().hasClientId()) {
					saveArticle(db, article, clientIdForAddedArticles);
				}
			}
			db.setTransactionSuccessful();
			return clientIdForAddedArticles;
		} catch (SQLiteException e) {
			throw new UserDatabaseSavingFailed(e);
		} finally {
			db.endTransaction();
		}
	}

	void saveArticle(SQLiteDatabase db, TranslationArticle article, Map<TranslationArticle, Integer> clientIdForAddedArticles) {
		ArticleMetadata metadata = article.getMetadata();
		ContentValues cv = new ContentValues();
		cv.put("word", article.getWord());
		cv.put("src", article.getDirection().getSrc().getShortName());
		cv.put("dst", article.getDirection().getDst().getShortName());
		cv.put("data", TranslationUtil.getParsableText(article));
		cv.put("svid", metadata.getServerVersionId());
		cv.put("cvid", metadata.getClientVersionId());
		cv.put("update_time", metadata.getUpdateTime());
		// A value of 0 counts as no id: _id is left out and SQLite picks the next rowid.
		int existingId = article.getMetadata().getClientIdNumber();
		if (existingId != 0) {
			cv.put("_id", existingId);
		}
		Log.v(AndroidUserDatabase.class.getSimpleName(), "Saving user word: " + cv.toString());
		// insertOrThrow returns the rowid, which equals _id for an INTEGER PRIMARY KEY, narrowed
		// here to int.
		int clientIdForArticle = (int) db.insertOrThrow("user_words_v3", "", cv);
		clientIdForAddedArticles.put(article, clientIdForArticle);
	}

	/**
	 * Reads and increments the counter in one transaction, so each number is handed out once. For
	 * example, nextcvid 8 returns 8 and leaves 9.
	 */
	@Override
	public int allocateClientVersionId() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			int r = 0;
			Cursor cursor = db.query("sync_state_v3", new String[] { "nextcvid" }, null, null, null, null, null);
			try {
				if (cursor.moveToNext()) {
					r = cursor.getInt(0);
				}
			} finally {
				cursor.close();
			}
			db.execSQL("UPDATE sync_state_v3 SET nextcvid = nextcvid + 1");
			db.setTransactionSuccessful();
			return r;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void clearSyncState() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// After this, client version ids are allocated from 0 again.
			resetSyncState(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public String exportUserData() {
		StringBuilder result = new StringBuilder();
		result.append(".Fmt Dictionary-2013b\n");
		result.append(".Comment This file contains exported user data.\n");
		for (ParsedTranslationArticle article : readUserWords()) {
			result.append("\n---\n");
			result.append(".W ");
			result.append(article.getWord());
			result.append("\n");
			result.append(".L ");
			result.append(article.getDirection().getSrc().getShortName());
			result.append(" ");
			result.append(article.getDirection().getDst().getShortName());
			result.append("\n");
			result.append("\n");
			result.append(TranslationUtil.getNewDictionaryText(article).trim());
			result.append("\n");
		}
		return result.toString();
	}

	protected void resetSyncState(SQLiteDatabase db) {
		// Leaves exactly one row, (0, 0), which allocateClientVersionId and the v3 migration
		// depend on.
		db.execSQL("DELETE FROM sync_state_v3;");
		db.execSQL("INSERT INTO sync_state_v3(nextcvid, maxsvid) VALUES (0, 0)");
	}

}
