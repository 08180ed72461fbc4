package com.talravio.android.dictionary.activities.util;

import android.app.Activity;

/**
 * Remembers which activity is in the foreground, from onResume to onPause.
 */
public class ActivityTracker {
    private static Activity current;

    public static void resumed(Activity activity) {
        current = activity;
    }

    /** Forgets the activity only if no other one has resumed since. */
    public static void paused(Activity activity) {
        if (current == activity) {
            current = null;
        }
    }
}
