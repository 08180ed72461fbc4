package com.talravio.android.dictionary;

/**
 * These are compile-time constants, so callers inline them. After a change, the code that uses
 * them must be recompiled.
 */
public class TunableConstants {

    public static final String WHATSNEW_VERSION = "7.2.27";

    // set to true in order to always show the What's New Activity
    public static final boolean ALWAYS_SHOW_WHATSNEW = false;

    /**
     * Maximum number of letters = limit of extended exact wildcard search
     */
    public static final int EXTENDED_RESULT_LIST_MAX_ATTEMPTS = 20;

    /**
     * maxNumberOfDisplayedWords = count of exact wildcard search results to display
     */
    public static final int EXTENDED_RESULT_LIST_DISPLAYED_WORDS_LIMIT = 5;

    /**
     * wildcardExactSearchCap = count of exact wildcard search results to count
     */
    public static final int EXTENDED_RESULT_LIST_EXACT_COUNT_LIMIT = 15;

    /**
     * minCharCount = minimum number characters for the extended results feature to be enabled for that language
     */
    public static final int EXTENDED_RESULT_LIST_MIN_CHARACTER_COUNT = 3;

    /**
     * delay number of millis to wait after last input before displaying alert message on extended result feature
     */
    public static final int EXTENDED_RESULT_INFO_ONE_TIME_ALERT_DELAY_MS = 1500;
}
