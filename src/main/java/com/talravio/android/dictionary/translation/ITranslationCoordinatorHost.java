package com.talravio.android.dictionary.translation;

public interface ITranslationCoordinatorHost {
    /** True when translations are not limited by credits. */
    boolean isSubscriptionActive();
}
