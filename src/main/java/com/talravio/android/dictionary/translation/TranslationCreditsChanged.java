package com.talravio.android.dictionary.translation;

/**
 * EventBus event: the translation credit balance has changed. May be posted from a worker thread.
 */
public class TranslationCreditsChanged {
}
