package com.talravio.android.dictionary.activities.addword;

import android.view.View;

/**
 * Controls the editor row of one list item.
 *
 * @param <T> the model the row builds
 */
public interface IItemController<T> {
    /** The item's position in the list, e.g. for its header text. */
    void setCollectionIndex(int index);

    View getView();

    /** True when nothing was entered; empty rows are left out of the built list. */
    boolean isEmpty();

    boolean isFocused();

    /** The model for the row's current content; null drops the item. */
    T build();
}
