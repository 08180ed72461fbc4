package com.talravio.android.dictionary.activities.addword;

/**
 * Told when an item of an editable list changes.
 */
public interface ItemListHost {
    void itemChanged();
}
