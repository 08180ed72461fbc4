/*
 * Holds fixed per-language values: advertising and social page identifiers, the conjugation groups
 * listed as free, the gender article string and a second language code.
 */
package com.talravio.dictionary.model.platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageDependentConstants {

    public static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";
    public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_OTHER = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_OTHER";
    /**
     * Wrapped in an ArrayList, so the list can grow and shrink, unlike a bare Arrays.asList. Any
     * change made through this shared static list is seen by every reader.
     */
    public static final List<String> FREE_CONJUGATION_GROUPS = new ArrayList<String>(Arrays.asList("Indicative", "Conjunctive I and II"));
    public static final String GENDER_ARTICLES = "der/die/das";
    public static final String LANG_SECOND = "de";

}
