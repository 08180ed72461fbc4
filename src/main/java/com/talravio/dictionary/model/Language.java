/*
 * Defines the fixed languages the dictionary knows, each with a display name, a short name and an
 * integer code, and looks them up by code or by short name. Equality is instance identity, so
 * comparisons only work on the shared constants that the lookups return.
 */
package com.talravio.dictionary.model;

/**
 * Class describing a language, identified by an integer code
 * and a short name such as "en" or "de".
 */
public class Language {

    public final static int EN=0;
    public final static int ES=1;
    public final static int DE=2;
    public final static int IT=3;
    public final static int FR=4;

    /**
     * Each constant's code equals its index in LANGUAGES, and from(int) relies on that: from(6)
     * returns JAPANESE.
     */
    public static final Language ENGLISH=new Language("English", "en",EN);
    public static final Language SPANISH=new Language("Spanish", "es",ES);
    public static final Language GERMAN=new Language("German","de",DE);
    public static final Language ITALIAN=new Language("Italian", "it",IT);
    public static final Language FRENCH=new Language("French", "fr",FR);
    public static final Language PORTUGUESE=new Language("Portuguese", "pt",5);
    public static final Language JAPANESE=new Language("Japanese", "ja",6);
    
    public static final Language[] LANGUAGES= {
        ENGLISH, SPANISH, GERMAN, ITALIAN, FRENCH, PORTUGUESE, JAPANESE
    };
    
    private final String name;
    private final String shortName;
    private final int code;
    
    public static Language from(int code) {
        // Accepts 0 through LANGUAGES.length-1, which is 0 to 6 with the seven entries above; 7 or
        // -1 throws IllegalArgumentException.
        if (code<0 || code>=LANGUAGES.length)
            throw new IllegalArgumentException("Invalid language code "+code+", must be from 0 to "+(LANGUAGES.length-1));
        
        return LANGUAGES[code];
    }
    
    public static Language from(String name) {
        // A linear scan by exact, case-sensitive short name; "DE" or a null name matches nothing
        // and returns null.
        for (int i=0; i<LANGUAGES.length;i++){
            Language language=LANGUAGES[i];
            if (language.shortName.equals(name))
                return language;
        }
        
        return null;        
    }
    
    public Language(String fullName, String shortName, int code) {
        super();
        this.name=fullName;
        this.shortName=shortName;
        this.code=code;
    }

    public String getName() {
        return name;
    }
    
    public String getShortName() {
        return shortName;
    }
    
    @Override
    public String toString() {
        return shortName;
    }
    
    public int getCode() {
        return code;
    }
    
    /*
     * Used for sorting languages
     */
    public int getSortingOrder() {
        return code;
    }
    
    @Override
    public int hashCode() {        
        // Equal codes give equal hashes, but equals() below only matches the same instance, so a
        // separately constructed Language with code 2 is not equal to GERMAN.
        return code;
    }
    
    @Override
    public boolean equals(Object o) {
        return this==o;
    }
}
