/*
 * Splits a string on a literal delimiter, which may be several characters long, either lazily
 * through next or all at once through split. The constructor fixes the piece count as one more
 * than the number of non-overlapping delimiter occurrences, and next walks those same occurrences
 * from left to right. The number of non-null next results therefore equals getCount. Unlike
 * String.split, the delimiter is not a regular expression and trailing empty pieces are kept: "a,"
 * gives "a" and "".
 */
package com.talravio.dictionary.model.util;

public class StringSplitter
{
    private final String string;
    private final String delimiter;
    /**
     * Offset just past the last consumed delimiter, where the next piece begins.
     */
    private int start = 0;
    /**
     * Number of pieces returned so far by next.
     */
    private int index = 0;
    private boolean hasMore = true;
    private final int count;

    public StringSplitter(final String string, final String delimiter)
    {
        this.string = string;
        this.delimiter = delimiter;
        int n = countOccurrences(string, delimiter);
        this.count = 1 + n;
    }

    /**
     * Counts non-overlapping matches by jumping past each one: "aaaa" with "aa" gives 2, not 3.
     */
    static int countOccurrences(final String string, final String delimiter)
    {
        int pos = string.indexOf(delimiter, 0);
        int n = 0;
        while (pos >= 0) {
            n++;
            pos = string.indexOf(delimiter, pos + delimiter.length());
        }
        return n;
    }

    /**
     * Returns at least ensureMinimumSize elements: split("a;b", ";", 4) gives "a", "b", "", "".
     */
    public static String[] split(final String s, final String delimiter, final int ensureMinimumSize)
    {
        // Without this, an empty string would yield one empty piece; with a minimum of 0 it yields
        // none.
        if (s.length() == 0 && ensureMinimumSize == 0) {
            return new String[0];
        }
        final StringSplitter ss = new StringSplitter(s, delimiter);
        final String[] a = new String[Math.max(ensureMinimumSize, ss.getCount())];
        int i = 0;
        for (; ss.hasMore(); i++) {
            a[i] = ss.next();
        }
        // Pad up to the requested minimum size with empty strings.
        for (; i < ensureMinimumSize; i++) {
            a[i] = "";
        }
        return a;
    }

    /**
     * Copies the elements from start to the end; start may equal a.length, which gives an empty
     * array.
     */
    public static String[] slice(final String[] a, final int start)
    {
        final String[] b = new String[a.length - start];
        System.arraycopy(a, start, b, 0, b.length);
        return b;
    }

    public int getCount()
    {
        return this.count;
    }

    public int getIndex()
    {
        return this.index;
    }

    /**
     * Returns null once the last piece has been handed out. When no delimiter remains, the piece
     * runs to the end of the string and hasMore turns false.
     */
    public String next()
    {
        if (!hasMore()) {
            return null;
        }
        int end = this.string.indexOf(this.delimiter, this.start);
        if (end < 0) {
            end = this.string.length();
            this.hasMore = false;
        }
        final String s = this.string.substring(this.start, end);
        this.start = end + this.delimiter.length();
        this.index++;
        return s;
    }

    /**
     * The unsplit text after the last consumed delimiter, or "" once the final piece has been
     * taken.
     */
    public String remainder()
    {
        return hasMore() ? this.string.substring(this.start) : "";
    }

    public boolean hasMore()
    {
        return this.hasMore;
    }

    /**
     * Depends only on the fixed count, so it is true when the delimiter occurs at all, however
     * many pieces have been consumed.
     */
    public boolean hasMoreThanOne()
    {
        return this.count > 1;
    }

    /**
     * Splits at the first occurrence only: "a=b=c" on "=" gives "a" and "b=c"; without the
     * delimiter the second element is "".
     */
    public static String[] splitInTwo(final String s, final String delimiter)
    {
        int index = s.indexOf(delimiter);
        if (index >= 0) {
            return new String[]{ s.substring(0, index), s.substring(index + delimiter.length()) };
        }
        return new String[]{ s, "" };
    }
}
