/*
 * A view of master between a start word (inclusive) and an end word (exclusive), where null means
 * that side is open. The index range is resolved lazily by computeBoundary through STRICT_BOUNDARY
 * lookups in master, then cached in startIndex and wordCount. Every accessor calls computeBoundary
 * first and then offsets into master. indexOfWord answers out-of-range queries without consulting
 * master, and split narrows the range into a new view over the same master.
 */
package com.talravio.dictionary.model.database;

import android.util.Log;

import com.talravio.dictionary.model.platform.PlatformUtil;
import com.talravio.dictionary.model.translation.TranslationArticle;

/** Default implementation of Bucket.split(): a view of the master bucket between two words. */
public class SubBucket extends Bucket
{
    private static final String TAG = "Split.SubBucket";
    private final Bucket master;
    private final String start;
    private final String end;
    private boolean boundaryComputed;
    private int startIndex;
    private int wordCount;

    public SubBucket(Bucket master, String start, String end) {
        super();
        if (master == null) {
            throw new NullPointerException("master is null");
        }
        // This check runs on the raw strings; after normalization computeBoundary repeats it, and
        // a start at or after end then yields an empty view.
        if (start != null && end != null && start.compareTo(end) > 0) {
            throw new IllegalArgumentException("start > end (start = '"
                    + start + "', end = '" + end + "')");
        }
        this.master = master;
        // Both bounds are normalized with no language, so they compare directly against
        // query.normalized.
        this.start = start == null ? null : PlatformUtil.normalize(start, null);
        this.end = end == null ? null : PlatformUtil.normalize(end, null);
    }

    @Override
    public int getWordCount() {
        computeBoundary();
        return wordCount;
    }

    @Override
    public Article wordAtIndex(int index) {
        computeBoundary();
        return master.wordAtIndex(startIndex + index);
    }

    @Override
    public TranslationArticle translationAtIndex(int index) {
        computeBoundary();
        return master.translationAtIndex(startIndex + index);
    }

    @Override
    public String conjugationAtIndex(int index) {
        computeBoundary();
        return master.conjugationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasTranslationAtIndex(int index) {
        computeBoundary();
        return master.hasTranslationAtIndex(startIndex + index);
    }

    @Override
    public boolean hasConjugationAtIndex(int index) {
        computeBoundary();
        return master.hasConjugationAtIndex(startIndex + index);
    }

    /**
     * Results are rebased so that 0 is the first word of the view; queries outside the bounds get
     * the same clamping as master hits that fall outside the range.
     */
    @Override
    public int indexOfWord(Query query) {
        computeBoundary();
        if (isBeforeStartBoundary(query.normalized)) {
            return query.searchMode.isExact() ? -1 : 0;
        }
        else if (isAfterEndBoundary(query.normalized)) {
            return query.searchMode.isExact() ? -1
                    : query.searchMode.strictlyGreaterOrEqual() ? wordCount
                            : wordCount != 0 ? wordCount - 1
                                    : 0;
        }
        else {
            int index = master.indexOfWord(new Query(query.word, query.language, null, query.searchMode));
            if (index < 0) {
                return index;
            }
            // A master hit outside this range is reported as -1 in exact modes, and like the
            // branches above in the others.
            if (index >= startIndex && index < startIndex + wordCount) {
                return index - startIndex;
            }
            // Example with startIndex 20 and wordCount 10: a master hit of 35 gives -1 in exact
            // modes, 10 in STRICT_BOUNDARY and 9 otherwise; a hit of 15 gives 0.
            return query.searchMode.isExact() ? -1
                    : index < startIndex ? 0
                    : query.searchMode.strictlyGreaterOrEqual() ? wordCount
                            : wordCount != 0 ? wordCount - 1
                                    : 0;
        }
    }

    /**
     * The end bound is exclusive, so a word equal to end counts as after the view.
     */
    protected boolean isAfterEndBoundary(String normalized) {
        return end != null && normalized.compareTo(end) >= 0;
    }

    /**
     * The start bound is inclusive, so only words strictly below start are before the view.
     */
    protected boolean isBeforeStartBoundary(String normalized) {
        return start != null && normalized.compareTo(start) < 0;
    }

    /**
     * Example: start "b" found at 20 and end "c" found at 30 give wordCount 10; Math.max keeps the
     * count at zero or above if the end lookup lands before the start.
     */
    private void computeBoundary() {
        if (boundaryComputed) {
            return;
        }
        boundaryComputed = true;
        if (start != null && end != null && start.compareTo(end) >= 0) {
            startIndex = 0;
            wordCount = 0;
        }
        else {
            if (start == null) {
                startIndex = 0;
            }
            else {
                startIndex = master.indexOfWord(new Query(start, null, null, SearchMode.STRICT_BOUNDARY));
            }
            int endIndex = end == null ? master.getWordCount()
                    : Math.max(startIndex, master.indexOfWord(new Query(end, null, null, SearchMode.STRICT_BOUNDARY)));
            wordCount = endIndex - startIndex;
        }

        // Frame 1 of the trace is the method that triggered the computation, and frame 2 is its
        // caller; this is logged once per view.
        StackTraceElement[] stack = new Exception().fillInStackTrace().getStackTrace();
        Log.i(TAG, toString() + " computed from " + stack[1].getMethodName()
                + ", called by "+ stack[2].getClassName() + "." + stack[2].getMethodName());

    }

    @Override
    public String toString() {
        // Open ends print as "^" and "$", and "?" marks values that are not yet computed.
        return "SubBucket(" + (start == null ? "^" : start) + ".." + (end == null ? "$"
                : end) + " s=" + (boundaryComputed ? startIndex : "?")
                + " e=" + (boundaryComputed ? wordCount : "?") + ")";
    }

    @Override
    public Bucket split(String firstStart, String secondStart) {
        // A null or out-of-range new bound falls back to this view's own bound; for example, a
        // view of "b".."d" split with "a" and "c" becomes "b".."c".
        return new SubBucket(master, firstStart == null || isBeforeStartBoundary(firstStart) ? start : firstStart,
                secondStart == null || isAfterEndBoundary(secondStart) ? end : secondStart);
    }

}
