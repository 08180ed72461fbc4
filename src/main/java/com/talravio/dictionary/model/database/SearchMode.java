package com.talravio.dictionary.model.database;

/**
 * In bucket lookups, exact modes yield -1 for words outside range. The other modes yield a clamped
 * index instead.
 */
public enum SearchMode {
    /**
     * Exact, complete match of the query word.
     */
    EXACT {
        public boolean isExact() {
            return true;
        }
    },

    /**
     * Same as the EXACT mode, but search is not case or diacritics
     * sensitive.
     */
    EXACT_EXCEPT_CASE_AND_DIACRITICS {
        public boolean isExact() {
            return true;
        }
        public boolean isCaseAndDiacriticsFoldedSearch() {
            return true;
        }
    },

    /**
     * Search for the first word equal to or after (alphabetical order)
     * supplied query string.
     */
    STRICT_BOUNDARY {
        // When a query falls past the end of a bucket, this mode yields the word count (one past
        // the last index) rather than the last index. SubBucket uses it to locate range ends.
        public boolean strictlyGreaterOrEqual() {
            return true;
        }
    },

    /**
     * Best guess.
     */
    BEST_GUESS {
    };

    /**
     * Defaults below apply unless a constant overrides them.
     */
    public boolean isExact() {
        return false;
    }

    /** True if this is the "exact search except case and diacritics". */
    public boolean isCaseAndDiacriticsFoldedSearch() {
        return false;
    }

    public boolean strictlyGreaterOrEqual() {
        return false;
    }
}
