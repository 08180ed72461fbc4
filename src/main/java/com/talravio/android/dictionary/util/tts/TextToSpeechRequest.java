package com.talravio.android.dictionary.util.tts;

/**
 * Text to speak in a language given by its short name ("en", "de"). The method is null until the
 * caller picks one.
 */
public class TextToSpeechRequest {
    private final String language;
    private final String text;
    private ITextToSpeechDriver.Method method;

    public TextToSpeechRequest(String languageShortName, String text) {
        this.language = languageShortName;
        this.text = text;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public ITextToSpeechDriver.Method getMethod() {
        return method;
    }

    public void setMethod(ITextToSpeechDriver.Method method) {
        this.method = method;
    }
}
