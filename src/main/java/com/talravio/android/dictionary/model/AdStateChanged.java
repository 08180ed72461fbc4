package com.talravio.android.dictionary.model;

/**
 * EventBus event: whether ads are shown has changed.
 */
public class AdStateChanged {
}
