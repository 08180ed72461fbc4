package com.talravio.android.dictionary.translation;

/**
 * Receives the outcome of a TranslationAsyncTask, one callback per result type.
 */
public interface TranslationDelegate extends TranslationResult.Switch {
}
