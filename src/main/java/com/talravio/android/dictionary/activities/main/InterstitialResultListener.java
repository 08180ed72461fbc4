package com.talravio.android.dictionary.activities.main;

/**
 * Told whether an interstitial ad was shown to the end.
 */
public interface InterstitialResultListener {
    void interstitialRequestDone(boolean success);
}
