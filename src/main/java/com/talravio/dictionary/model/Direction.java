/*
 * Pairs a source and a destination language with a numeric ordinal and links each direction to its
 * reverse. The static lookups resolve a language code or an ordinal against the two directions a
 * Database supplies.
 */
package com.talravio.dictionary.model;

import com.talravio.dictionary.model.database.Database;

/*
 * A source + destination language combination. 
 */
public class Direction {
    
    private final Language sourceLanguage;
    private final Language destinationLanguage;
    private final int ordinal;
    /**
     * Not final because the reverse direction's constructor writes it when that direction is built
     * after this one.
     */
    private Direction opposite; // ALWAYS use getter!
    
    /**
     * Build the first direction with a null opposite, then pass it in when building the second.
     * For example, en→de is created first and de→en is then created with it, after which each
     * points at the other; a null opposite leaves the field unset.
     */
    public Direction(Language sourceLanguage, Language destinationLanguage, int ordinal, Direction opposite) {
        super();
        this.sourceLanguage = sourceLanguage;
        this.destinationLanguage = destinationLanguage;
        this.ordinal = ordinal;
        if (opposite!=null) {
            this.opposite = opposite;
            opposite.opposite = this;
        }
    }
    
    public int getOrdinal() {
        return ordinal;
    }

    public int getSrcCode() {
        return sourceLanguage.getCode();
    }
    
    public int getDstCode() {
        return destinationLanguage.getCode();
    }
    
    public Language getSrc() {
        return sourceLanguage; 
    }
    
    public Language getDst() {
        return destinationLanguage; 
    }
    
    /**
     * For example, English to German gives "en_de".
     */
    public String getLegacyPairString() {
        return getSrc().getShortName()+"_"+getDst().getShortName();
    }
    
    public Direction opposite() {
        return opposite;
    }
    
    public static Direction from(Database database, Language sourceLanguage) {
        return from(database,sourceLanguage.getCode());        
    }
    
    /**
     * Only the database's two directions are candidates, and English-to-foreign is checked first;
     * a code that matches neither source returns null.
     */
    public static Direction from(Database database, int sourceLanguageCode) {
        Direction englishToForeign = database.getEnglishToForeignDirection();
        if (sourceLanguageCode == englishToForeign.getSrc().getCode())
            return englishToForeign;

        Direction foreignToEnglish = database.getForeignToEnglishDirection();
        if (sourceLanguageCode == foreignToEnglish.getSrc().getCode())
            return foreignToEnglish;

        return null;
    }
    
    /**
     * Matches the same way as from(), but by ordinal, and returns null when neither direction has
     * it.
     */
    public static Direction fromOrdinal(Database database, int ordinal) {
        Direction e2f = database.getEnglishToForeignDirection();
        if (ordinal == e2f.getOrdinal())
            return e2f;

        Direction f2e = database.getForeignToEnglishDirection();
        if (ordinal == f2e.getOrdinal())
            return f2e;

        return null;
    }

}
