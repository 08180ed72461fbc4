package com.talravio.dictionary.model.translation;

/**
 * A problem found in an edited article, with the field that it belongs to.
 */
public class ArticleValidationError {
    private final ArticleField field;
    private final String message;

    public ArticleValidationError(ArticleField field, String message) {
        this.field = field;
        this.message = message;
    }

    public ArticleField getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
