package com.talravio.android.dictionary.util.tts;

import java.util.Locale;

public interface ITextToSpeechDriver {

    /** How a request is spoken: by the device's engine or by audio from the network. */
    enum Method {
        LOCAL,
        ONLINE
    }

    boolean isAttachedToEngine();

    void initialize();

    void shutdown();

    boolean isLocalTTSSupported();

    boolean isLocalEngineAvailable();

    /** False when the engine has no voice for the locale. */
    boolean setLocale(Locale locale);

    Locale getLocale();

    /** A request without a method is ignored. */
    void play(TextToSpeechRequest request);
}
