package com.talravio.dictionary.model.database;

/**
 * Represents a flashcard presented to the user to learn vocabulary.
 */
public class Flashcard {
    private Article currentWord;
    private Article translation;

    public Flashcard(Article currentWord, Article translation) {
        this.currentWord = currentWord;
        this.translation = translation;
    }

    public Article getTranslation() {
        return translation;
    }

    public Article getCurrentWord() {
        return currentWord;
    }

    /**
     * Swaps the translation word with the current word, switching languages from M -> N
     * to N -> M.
     */
    public void switchLanguages() {
        // Calling this twice restores the original orientation.
        Article swap = currentWord;
        currentWord = translation;
        translation = swap;
    }
}
