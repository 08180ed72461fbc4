/*
 * Holds one phrasebook entry identified by its category and item indices.
 * StringSplitter.splitInTwo divides the data string around "~~", with the first part kept as en
 * and the second as xx.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.util.StringSplitter;

public class PhrasebookItem {
    private final int categoryIndex;
    private final int itemIndex;
    private final String en;
    private final String xx;

    public PhrasebookItem(int categoryIndex, int itemIndex, String data) {
        this.categoryIndex = categoryIndex;
        this.itemIndex = itemIndex;
        // parts[1] is read without a length check on the result.
        String[] parts = StringSplitter.splitInTwo(data, "~~");
        en = parts[0];
        xx = parts[1];
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getEn() {
        return en;
    }

    public String getXx() {
        return xx;
    }
}
