/*
 * Exposes the database's phrasebook categories as a two-column cursor without any query. _id is
 * computed from the cursor position, and name is fetched from the database for each row.
 */
package com.talravio.android.dictionary.db.indexes;

import com.talravio.dictionary.model.database.Database;

/**
 * A cursor over the phrasebook categories.
 *
 */
public class PhrasebookCategoriesCursor extends MyAbstractCursor {
    public final static String[] COLUMN_NAMES = {"_id", "name"};

    private final Database database;

    public PhrasebookCategoriesCursor(final Database database) {
        this.database = database;
    }

    @Override
    public int getCount() {
        return database.getPhrasebookCategoryCount();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMN_NAMES;
    }

    @Override
    public String getString(int column) {
        // Only column 1, name, can be read as a string; every other column throws.
        if (column != 1) {
            throw new UnsupportedOperationException();
        }
        return database.phrasebookCategoryTitle(getPosition());
    }

    @Override
    public int getInt(int column) {
        if (column != 0) {
            throw new UnsupportedOperationException();
        }
        // Ids are 1-based: position 0 gives id 1.
        return getPosition() + 1;
    }

}
