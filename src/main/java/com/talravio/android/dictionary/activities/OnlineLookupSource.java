package com.talravio.android.dictionary.activities;

/**
 * A site offering an online lookup of the word: one tab of the online lookup screen.
 */
public class OnlineLookupSource {
    private final String id;
    private final String title;
    private final String url;

    public OnlineLookupSource(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    /** The tab text. */
    public String getLabel() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
