/*
 * Presents a user-dictionary article as an Article, taking its word and source language from the
 * article. The article itself is returned as the translation data, and a translation is always
 * reported present.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.translation.TranslationArticle;

public class DictionaryWord extends Article {
    private final CustomArticle article;

    public DictionaryWord(Database database, CustomArticle article, IWordSource wordSource) {
        super(database, article.getWord(), article.getSourceLanguage(), wordSource);
        this.article = article;
    }

    public TranslationArticle getTranslationData() {
        return article;
    }

    public boolean hasTranslation() {
        return true;
    }
}
