package com.talravio.android.dictionary.db.indexes;

import android.database.AbstractCursor;

/**
 * A cursor whose numeric columns are ints: subclasses implement getCount, getColumnNames,
 * getString and getInt; the other number getters read through getInt, and no value is null.
 */
public abstract class MyAbstractCursor extends AbstractCursor {

    @Override
    public long getLong(int column) {
        // Adapters read the "_id" column with getLong.
        return getInt(column);
    }

    @Override
    public short getShort(int column) {
        return (short) getInt(column);
    }

    @Override
    public float getFloat(int column) {
        return getInt(column);
    }

    @Override
    public double getDouble(int column) {
        return getInt(column);
    }

    @Override
    public boolean isNull(int column) {
        return false;
    }
}
