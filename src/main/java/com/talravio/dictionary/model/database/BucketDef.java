/*
 * Holds one bucket's key range, compared with String.compareTo, where start is inclusive and end
 * is exclusive. A null start or end leaves that side unbounded, shown as "^" or "$" in
 * description.
 */
package com.talravio.dictionary.model.database;

public class BucketDef {
    private final int index;
    private final String start; // inclusive
    private final String end; // exclusive

    public BucketDef(int index, String start, String end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }
    
    @Override
    public String toString() {
        return "BucketDef(" + description() + ")";
    }

    public String description() {
        return "#" + index + ", " + (start == null ? "^" : start) + ".." + (end == null ? "$" : end);
    }

    public int getIndex() {
        return index;
    }
    
    public boolean isAfterEndBoundary(String s) {
        return end != null && s.compareTo(end) >= 0;
    }
    
    public boolean isBeforeStartBoundary(String s) {
        return start != null && s.compareTo(start) < 0; 
    }
    
    /**
     * For example, with start "a" and end "b", "a" and "az" are included and "b" is not.
     */
    public boolean includes(String s) {
        return !isBeforeStartBoundary(s) && !isAfterEndBoundary(s);
    }
}
