/*
 * Holds a word's language and paid flag as decoded from one flag byte of the word file; a null
 * language is rejected.
 */
package com.talravio.dictionary.model.database;

import com.talravio.dictionary.model.Language;

public class WordFlags
    {
    private final Language language;
    private final boolean paid;

    public WordFlags(Language language, boolean paid)
        {
        if (language == null)
            {
            throw new NullPointerException("language is null");
            }
        this.language = language;
        this.paid = paid;
        }

    public static WordFlags from(int b)
        {
        // Low four bits give the language code, bit 0x80 the paid flag, bits 0x10 to 0x40 are
        // ignored: 0x83 gives Language.from(3) with paid true.
        return new WordFlags(Language.from(b & 0xf), (b & 0x80) == 0x80);
        }


    public boolean isPaid()
        {
        return paid;
        }

    public Language getLanguage()
        {
        return language;
        }

    public int getLanguageCode()
        {
        return language.getCode();
        }
    }
