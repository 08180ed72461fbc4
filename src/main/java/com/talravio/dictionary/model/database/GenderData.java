package com.talravio.dictionary.model.database;

/**
 * The articles and abbreviations of a gender spec such as "m/f", position by position; null where
 * a gender was not understood.
 */
public class GenderData {
    private final String[] articles;
    private final String[] abbreviations;

    public GenderData(String[] articles, String[] abbreviations) {
        this.articles = articles;
        this.abbreviations = abbreviations;
    }

    public boolean hasArticles() {
        for (String article : articles) {
            if (article != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * The known articles joined by "/", e.g. "der/die" for "m/f".
     */
    public String getJoinedArticles() {
        StringBuilder joined = new StringBuilder();
        for (String article : articles) {
            if (article != null) {
                if (joined.length() > 0) {
                    joined.append('/');
                }
                joined.append(article);
            }
        }
        return joined.toString();
    }
}
