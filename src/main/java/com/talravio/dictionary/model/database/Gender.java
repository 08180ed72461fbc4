package com.talravio.dictionary.model.database;

/**
 * The order matters: ordinal() indexes the articles "der/die/das".
 */
public enum Gender {
    MASCULINE("m"),
    FEMININE("f"),
    NEUTER("n");

    private final String abbreviation;

    Gender(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
