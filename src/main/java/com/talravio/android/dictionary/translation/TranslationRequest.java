/*
 * Immutable translation input that trims surrounding whitespace on construction, so length()
 * counts only the trimmed characters.
 */
package com.talravio.android.dictionary.translation;

import com.talravio.dictionary.model.Direction;

public class TranslationRequest {
    public final String string;
    public final Direction direction;
    public TranslationRequest(String string, Direction direction) {
        super();
        this.string = string.trim();
        this.direction = direction;
    }
    public int length() {
        return string.length();
    }
}
