/*
 * Names the part of an article that a validation error concerns.
 */
package com.talravio.dictionary.model.translation;

public enum ArticleField {
    WORD,
    BODY
}
