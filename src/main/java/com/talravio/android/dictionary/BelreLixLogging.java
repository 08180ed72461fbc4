/*
 * Reports errors both to crash reporting through AnalyticUtils and to logcat. Each entry is tagged
 * with the simple name of the class passed in.
 */
package com.talravio.android.dictionary;

import android.util.Log;

public class BelreLixLogging {

    private static String tagOf(Class clazz) {
        return clazz.getSimpleName();
    }

    public static void error(Class clazz, String detail, String message) {
        String tag = tagOf(clazz);
        AnalyticUtils.error(tag, detail, message, null);
        Log.e(tag, detail + ": " + message);
    }

    /**
     * ex is dereferenced, so it must be non-null. Its stack trace also goes to standard error.
     */
    public static void error(Class clazz, String detail, Throwable ex) {
        String tag = tagOf(clazz);
        AnalyticUtils.error(tag, detail, ex.getMessage(), ex);
        Log.e(tag, detail + ": " + ex.getClass().getName() + ": " + ex.getMessage());
        ex.printStackTrace(System.err);
    }
}
