/*
 * Reads word history and attached notes from a per-direction SQLite file whose name is built from
 * the direction's legacy pair string. The constructor opens that file read-only, and only if it
 * exists. Until a database is open, readHistory and readExistingNotes return empty results, so
 * callers can query them without checking first. close releases the handle. delete removes the
 * file by name. onCreate holds the table layout that the two read methods query.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.BasicWord;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class OldDatabaseHelper {
    
    private final Context context;
    private final Direction direction;
    /**
     * Stays null when the file is missing or cannot be opened, and close sets it back to null. The
     * read methods test it before touching the database.
     */
    private SQLiteDatabase db = null;
    private String name;

    OldDatabaseHelper(Context context, Direction direction) {
        this.context = context;
        this.direction = direction;
        // The name is kept because delete needs it too, so the file can be removed even when it
        // was never opened.
        name = "USER_DATA_" + direction.getLegacyPairString();

        // A SQLiteException from opening is swallowed, which leaves db null and makes every later
        // read return an empty result.
        try {
            File dbFile = context.getDatabasePath(name);
            if (dbFile.exists()) {
                db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                        SQLiteDatabase.OPEN_READONLY);
            }
        } catch (SQLiteException e) {
            // ignore. The DB is not there or not readable
        }
    }


    public void close() {
        if (db != null) {
            db.close();
            // Resetting to null makes later reads return empty results and makes a second close do
            // nothing.
            db = null;
        }
    }

    /**
     * Deletes by file name only. The handle opened in the constructor is not closed by this call.
     */
    public void delete() {
        context.deleteDatabase(name);
    }

    public IWord[] readHistory(Database dictionary, HistoryType type, int limit) {
        if (db == null) {
            return new IWord[0];
        }
        // Rows come newest first by descending _id, and the limit is passed as a string: with
        // limit 20, at most the 20 most recent words from the history type's table are returned.
        Cursor cursor = db.query(type.tableName, new String[]{"word"}, null, null, null, null,
                "_id DESC", "" + limit);
        // The array is sized from the cursor's row count, so the index never runs past it.
        IWord[] result = new IWord[cursor.getCount()];
        int index = 0;
        boolean more = cursor.moveToFirst();
        while (more) {
            String memento = cursor.getString(0);
            // Each stored word string becomes a BasicWord bound to this helper's direction.
            result[index] = new BasicWord(memento, direction);
            more = cursor.moveToNext();
            index++;
        }
        cursor.close();
        return result;
    }

    public Map<IWord, String> readExistingNotes(Database dictionary) {
        if (db == null) {
            return Collections.emptyMap();
        }
        Cursor cursor = db.query("attached_notes", new String[]{"word", "note"},
                null, null, null, null, null);
        Map<IWord, String> result = new HashMap<IWord, String>();
        boolean more = cursor.moveToFirst();
        while (more) {
            String memento = cursor.getString(0);
            // Notes are trimmed and blank ones are skipped: a note of "  " becomes "" and no entry
            // is added. If two rows yield equal words, the later row's note replaces the earlier
            // one in the map.
            String note = cursor.getString(1).trim();
            if (note.length() > 0) {
                IWord word = new BasicWord(memento, direction);
                result.put(word, note);
            }
            more = cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Defines two history tables, image and note attachments, and a translations table.
     * readExistingNotes depends on attached_notes having the word and note columns.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history_translations (_id INTEGER PRIMARY KEY, " +
                "row_id INT NOT NULL, " +
                "word VARCHAR(50) NOT NULL)");
        db.execSQL("CREATE TABLE history_conjugations (_id INTEGER PRIMARY KEY, " +
                "row_id INT NOT NULL, " +
                "word VARCHAR(50) NOT NULL)");
        db.execSQL("CREATE TABLE attached_images (_id INTEGER PRIMARY KEY, " +
                "row_id INT NOT NULL, " +
                "path VARCHAR(100) NOT NULL)");
        db.execSQL("CREATE TABLE attached_notes (_id INTEGER PRIMARY KEY, " +
                "row_id INT NOT NULL, " +
                "word VARCHAR(50) NOT NULL, " +
                "note TEXT NOT NULL)");
        db.execSQL("CREATE TABLE translations (_id INTEGER PRIMARY KEY, term varchar(200) not null, " +
                "search_term varchar(200) not null, translation text not null)");
    }
}
