/*
 * Small string helpers for literal, non-regex substitution, "%1"/"%2" placeholder formatting, and
 * joining arrays or lists with a delimiter. The replace methods build new strings by substring
 * concatenation, and format is a thin layer over replace.
 */
package com.talravio.dictionary.model.util;

import java.util.List;

public class StringUtils
{
    
    
    /**
     * The second replacement runs on the result of the first, so text inserted as s2 can itself be
     * matched by s3.
     */
    public final static String replace(String s, final String s1, final String s2, final String s3,
        final String s4)
    {
        return replace(replace(s, s1, s2), s3, s4);
    }
    
    
    /**
     * Each pass searches on after the text it put in, so a replacement is never matched again:
     * replace("aaa", "aa", "a") gives "aa".
     */
    public final static String replace(String s, final String s1, final String s2)
    {
        for (int i = 0; (i = s.indexOf(s1, i)) >= 0; i += s2.length())
        {
            s = s.substring(0, i) + s2 + s.substring(i + s1.length());
        }
        return s;
    }
    
    
    /**
     * Replaces only the first occurrence and returns s unchanged when s1 is absent.
     */
    public final static String replaceOnce(String s, final String s1, final String s2)
    {
        int i = s.indexOf(s1);
        if (i >= 0)
        {
            s = s.substring(0, i) + s2 + s.substring(i + s1.length());
        }
        return s;
    }
    
    
    public final static String format(final String s, final String s1)
    {
        return replace(s, "%1", s1);
    }
    
    
    /**
     * "%1" is replaced first, so a "%2" inside s1 is replaced too: format("%1-%2", "x%2", "y")
     * gives "xy-y".
     */
    public final static String format(final String s, final String s1, final String s2)
    {
        return replace(replace(s, "%1", s1), "%2", s2);
    }
    
    
    /**
     * Delimiters go between elements by index, so empty elements still get delimiters, and length
     * 0 gives "".
     */
    public static String join(final String[] arr, final String delim, final int start, final int length)
    {
        StringBuffer res = new StringBuffer();
        for (int i = start, end = start + length; i < end; i++)
        {
            if (i > start)
            {
                res.append(delim);
            }
            res.append(arr[i]);
        }
        return res.toString();
    }
    
    
    public static String join(final String[] arr, final String delim)
    {
        return join(arr, delim, 0, arr.length);
    }
    
    
    /**
     * The separator is added only once the buffer is non-empty, so leading empty strings vanish:
     * "", "a" gives "a", while "a", "", "b" gives "a,,b" with ",".
     */
    public static String join(final List<String> list, final String delim)
    {
        StringBuffer res = new StringBuffer();
        for (String tag : list)
        {
            if (res.length() > 0)
            {
                res.append(delim);
            }
            res.append(tag);
        }
        return res.toString();
    }
    
    
}
