/*
 * Hands out consecutive slices of a fixed forms array, keeping a cursor that every extract call
 * moves forward, so callers must ask for lengths in the same order the forms are stored.
 */
package com.talravio.android.dictionary.model.conjugations;

public class FormExtractor {
    private int start = 0;

    private final String[] forms;

    public FormExtractor(String[] forms) {
        if (forms == null) throw new NullPointerException("forms is null");
        this.forms = forms;
    }

    /**
     * Copies the next logicalLength forms and advances the cursor. With 10 forms and start at 6,
     * extract(4) returns forms 6 to 9 and leaves start at 10, while extract(5) throws and does not
     * move the cursor.
     */
    public String[] extract(int logicalLength) {
        if (start + logicalLength > forms.length) {
            throw new IllegalArgumentException("Not enough forms to read " + logicalLength + " starting from " + start
                    + ", only have " + forms.length + " forms");
        }
        String[] ret = new String[logicalLength];
        System.arraycopy(forms, start, ret, 0, logicalLength);
        start += logicalLength;
        return ret;
    }

    public boolean hasMore() {
        // True while at least one form has not been handed out yet.
        return start < forms.length;
    }
}
