/*
 * Counts word views and online lookups in the default shared preferences, each kept as an int
 * under a fixed key and under that key plus "_" and the language. For example, a first view in
 * "de" sets both stats_word_views and stats_word_views_de to 1. A lookup made with an active
 * subscription also adds one to stats_online_lookups_subscribed. Each call gathers its increments
 * in one editor and saves them with a single apply().
 */
package com.talravio.android.dictionary.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Counts word views and online lookups in the default shared preferences, in total and per
 * language.
 */
public class WordViewsTracker {
    private static final String PREFIX_VIEWS = "stats_word_views";
    private static final String PREFIX_ONLINE_LOOKUPS = "stats_online_lookups";
    private static final String KEY_SUBSCRIBED_ONLINE_LOOKUPS = "stats_online_lookups_subscribed";

    public static void trackWordViewed(Context context, String word, String lang) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        increment(prefs, editor, PREFIX_VIEWS);
        increment(prefs, editor, PREFIX_VIEWS + "_" + lang);
        editor.apply();
    }

    public static void trackWordOnlineLookup(Context context, String word, String lang, boolean subscriptionActive) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        increment(prefs, editor, PREFIX_ONLINE_LOOKUPS);
        increment(prefs, editor, PREFIX_ONLINE_LOOKUPS + "_" + lang);
        if (subscriptionActive) {
            increment(prefs, editor, KEY_SUBSCRIBED_ONLINE_LOOKUPS);
        }
        editor.apply();
    }

    /**
     * Reads the current value from prefs rather than the editor, where a missing key counts as 0,
     * and stages that value plus one.
     */
    private static void increment(SharedPreferences prefs, SharedPreferences.Editor editor, String key) {
        editor.putInt(key, prefs.getInt(key, 0) + 1);
    }
}
