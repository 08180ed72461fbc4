package com.talravio.android.dictionary.translation;

/**
 * How a translation is paid for: with credits, or by an ad the user has just watched.
 */
public enum TranslationPaymentCategory {
    NORMAL,
    AFTER_AD;

    public boolean isAfterAd() {
        return this == AFTER_AD;
    }
}
