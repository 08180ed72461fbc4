package com.talravio.dictionary.model;

/**
 * What an update of the user's articles did: how many records changed, out of how many.
 */
public class UpdateStatistics {
    private final int recordsChanged;
    private final int recordCount;

    public UpdateStatistics(int recordsChanged, int recordCount) {
        this.recordsChanged = recordsChanged;
        this.recordCount = recordCount;
    }

    public int getRecordsChanged() {
        return recordsChanged;
    }

    public int getRecordCount() {
        return recordCount;
    }

}
