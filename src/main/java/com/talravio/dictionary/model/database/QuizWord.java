package com.talravio.dictionary.model.database;

/**
 * A quiz headword at its index in the quiz list, with the translation that answers it.
 */
public class QuizWord {
    private final int index;
    private final String word;
    private final String translation;

    public QuizWord(int index, String word, String translation) {
        this.index = index;
        this.word = word;
        this.translation = translation;
    }

    public int getIndex() {
        return index;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }
}
