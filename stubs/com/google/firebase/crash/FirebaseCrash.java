// Local stand-in for the Firebase Crash Reporting library: a report is only written to the log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    /** A null throwable is logged as such. */
    public static void report(Throwable throwable) {
        if (throwable == null) {
            Log.e(TAG, "report: null");
        } else {
            Log.e(TAG, "report", throwable);
        }
    }
}
