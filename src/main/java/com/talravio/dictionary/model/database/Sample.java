/*
 * Result of a word search: either the list of matching articles, or, through tooMany, only a count
 * with an empty list and exactListAvailable false.
 */
package com.talravio.dictionary.model.database;

import java.util.Collections;
import java.util.List;

/**
 * Resulting word sample: full or partial (when there is too many matching
 * articles).
 *
 */
public class Sample {
    private final boolean exactListAvailable;
    private int articleCount;
    private final List<Article> articles;

    public Sample(boolean exactListAvailable, int articleCount, List<Article> articleList) {
        super();
        this.exactListAvailable = exactListAvailable;
        this.articleCount = articleCount;
        this.articles = articleList;
    }

    public static Sample empty() {
        return new Sample(true, 0, Collections.<Article>emptyList());
    }

    public static Sample tooMany(int count) {
        return new Sample(false, count, Collections.<Article>emptyList());
    }

    public boolean isExactListAvailable() {
        return exactListAvailable;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * This checks the list rather than the count, so a tooMany sample reports empty even though
     * getArticleCount is nonzero.
     */
    public boolean isEmpty() {
        return articles.isEmpty();
    }
}
