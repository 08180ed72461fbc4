/*
 * Word source for the bundled dictionaries: contains asks each registered master bucket in turn
 * and returns true on the first match. The list is empty until setMasterBuckets is called, so
 * contains returns false before that.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

import java.util.ArrayList;
import java.util.List;

public class BundledWordSource implements IWordSource {
    private List<BundledMasterBucket> masterBuckets = new ArrayList<BundledMasterBucket>();
    
    @Override
    public boolean contains(Language sourceLanguage, Language destinationLanguage, String word) {
        for (BundledMasterBucket masterBucket : masterBuckets) {
            if (masterBucket.contains(sourceLanguage, destinationLanguage, word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces any earlier buckets with exactly these two, searched in this order.
     */
    public void setMasterBuckets(BundledMasterBucket masterBucket1, BundledMasterBucket masterBucket2) {
        masterBuckets.clear();
        masterBuckets.add(masterBucket1);
        masterBuckets.add(masterBucket2);
    }

    @Override
    public String getSourceId() {
        // Fixed identifier shared by all bundled words.
        return "bundled";
    }

    @Override
    public boolean isGoodOldBundledSource() {
        return true;
    }

    @Override
    public boolean isUnknown() {
        return false;
    }

    @Override
    public boolean isUserSource() {
        return false;
    }
}
