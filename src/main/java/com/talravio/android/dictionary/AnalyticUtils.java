/*
 * Tracks activity starts and stops to detect fresh app launches, and sends named events with
 * string parameters to Firebase Analytics and to logcat. Activities call onStart and onStop in
 * pairs. onStart stores the running activity and the Firebase instance, and counts a new launch
 * when more than SESSION_TIMEOUT_MS has passed since the last start or stop. The event overloads
 * gather key/value pairs into a map, and event(Context, String, Map) adds User_Status and sends
 * it. Until some activity has run onStart, events reach only logcat because mFirebaseAnalytics is
 * still null.
 */
package com.talravio.android.dictionary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.AppRater;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnalyticUtils {
    private static final String TAG = "Analytics";

    private static final boolean FIREBASE_ENABLED = true;

    /**
     * Shared by all events and set on every onStart. While it is null, event() skips Firebase and
     * only logs.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Cleared by onStop only when the stopped activity is still the stored one. If a new
     * activity's onStart runs before the old one's onStop, the new reference is kept.
     */
    private static Activity runningActivity;

    public static void onStart(Activity activity) {
        runningActivity = activity;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        long now = System.currentTimeMillis();
        // Zero means no start or stop has happened yet. Example: stop at 10000 ms, start at 14000:
        // 14000 > 15000 is false, so it is the same session. A start at 16000 counts as a new
        // launch.
        if (lastStartStopTime == 0 || now > lastStartStopTime + SESSION_TIMEOUT_MS) {
            onSessionStart(activity);
        }
        lastStartStopTime = now;
    }

    /**
     * Milliseconds of the last onStart or onStop; 0 until the first call.
     */
    private static long lastStartStopTime;

    /* Time between stop and start when the user will be considered
    * to have launched the app again */
    private static final long SESSION_TIMEOUT_MS = 5000L;

    public static void onStop(Activity activity) {
        if(runningActivity == activity) {
            runningActivity = null;
        }
        // Stamps the stop time so the next onStart measures the gap from this moment.
        lastStartStopTime = System.currentTimeMillis();
    }

    private static void onSessionStart(Activity activity) {
        // Runs once per detected launch, not once per activity start.
        new AppRater(activity).incrementLaunchCounter();
    }

    public static void event(Context context, String name) {
        // A mutable map is needed because the map overload adds User_Status to it.
        event(context, name, new HashMap<String, String>());
    }

    public static void event(Context context, String name, String key1, String value1) {
        Map<String, String> p = new HashMap<String, String>();
        // The pairs go into a HashMap, so a repeated key keeps its last value. With key2 equal to
        // key1, only value2 remains.
        p.put(key1, value1);
        event(context, name, p);
    }

    public static void event(Context context, String name, String key1, String value1, String key2, String value2) {
        Map<String, String> p = new HashMap<String, String>();
        p.put(key1, value1);
        p.put(key2, value2);
        event(context, name, p);
    }

    public static void event(Context context, String name, String key1, String value1, String key2, String value2, String key3, String value3) {
        Map<String, String> p = new HashMap<String, String>();
        p.put(key1, value1);
        p.put(key2, value2);
        p.put(key3, value3);
        event(context, name, p);
    }

    public static void event(Context context, String name, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4) {
        Map<String, String> p = new HashMap<String, String>();
        p.put(key1, value1);
        p.put(key2, value2);
        p.put(key3, value3);
        p.put(key4, value4);
        event(context, name, p);
    }

    public static void event(Context context, String name, Map<String, String> params) {
        // Subscription state is read fresh on every event.
        boolean subscriptionActive = DictionaryModel.instance(context).getCloud().isSubscriptionActive();
        // Writes into the caller's map, replacing any User_Status the caller supplied.
        params.put("User_Status", subscriptionActive ? "Subscribed" : "Free");
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : params.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        if (FIREBASE_ENABLED && mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(name, bundle);
        }
        // Logged whether or not Firebase received the event.
        Log.i(TAG, name + " " + paramsToString(params));
    }

    private static String paramsToString(Map<String, String> params) {
        // Only a starting capacity; the builder grows as needed.
        StringBuilder sb = new StringBuilder(params.size() * 28);
        for (Iterator<Map.Entry<String, String>> i = params.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<String, String> e = i.next();
            sb.append(e.getKey());
            sb.append('=');
            sb.append(e.getValue());
            // Spaces go only between entries, e.g. "a=1 b=2". The order follows HashMap iteration,
            // not insertion.
            if (i.hasNext()) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public static void event(Fragment fragment, String name) {
        // The Fragment overloads delegate with the host activity as the context.
        event(fragment.getActivity(), name);
    }

    public static void event(Fragment fragment, String name, String key1, String value1) {
        event(fragment.getActivity(), name, key1, value1);
    }

    public static void event(Fragment fragment, String name, String key1, String value1, String key2, String value2) {
        event(fragment.getActivity(), name, key1, value1, key2, value2);
    }

    public static void error(String tag, String detail, String message, Throwable throwable) {
        if (FIREBASE_ENABLED) {
            FirebaseCrash.report(throwable);
        }
    }

    /**
     * Null before any start, and between an activity's onStop and the next onStart.
     */
    public static Activity getRunningActivity() {
        return runningActivity;
    }
}
