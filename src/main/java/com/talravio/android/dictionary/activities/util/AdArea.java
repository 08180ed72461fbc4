package com.talravio.android.dictionary.activities.util;

/**
 * Where in the app an ad is placed.
 */
public enum AdArea {
    GENERAL
}
