/*
 * Build-wide settings: one build-kind constant from which flags are derived, the default language
 * pair, feature and monetisation switches, result limits and ad unit identifiers. Two helpers read
 * package information from a Context. Changing BUILD_KIND or LANG_SECOND changes every flag
 * derived from it.
 */
package com.talravio.dictionary.model.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talravio.dictionary.model.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Versions {
    public static final String PROMO_CODE = null;
    public static final String BETA_6_MONTHS_PROMO_CODE = "YOUR_BETA_PROMO_CODE";

    public static final int BUILD_KIND_LIVE = 1;
    public static final int BUILD_KIND_BETA = 2;
    public static final int BUILD_KIND_DEV = 3;
    /**
     * Exactly one of the three BUILD_IS flags below is true for any of the values 1 to 3.
     */
    public static final int BUILD_KIND = BUILD_KIND_LIVE;

    public static final boolean BUILD_IS_DEV = BUILD_KIND == BUILD_KIND_DEV;
    public static final boolean BUILD_IS_BETA = BUILD_KIND == BUILD_KIND_BETA;
    public static final boolean BUILD_IS_LIVE = BUILD_KIND == BUILD_KIND_LIVE;

    /**
     * True for dev and beta builds and false for the live kind selected above.
     */
    public static final boolean BUILD_TREAT_CANCELLATION_AS_SUCCESSFUL_PURCHASING = BUILD_IS_DEV || BUILD_IS_BETA;

    public static final String LANG_FIRST = "en";
    public static final String LANG_SECOND = "de";
    /**
     * With the current values this evaluates to "en_de".
     */
    public static final String DEFAULT_LANG_PAIR = LANG_FIRST + "_" + LANG_SECOND;
    public static final boolean FULL_DICTIONARY_INCLUDED = false;
    /**
     * This is always the opposite of FULL_DICTIONARY_INCLUDED, so with the value above it is true.
     */
    public static final boolean HAS_MY_PHRASES = !FULL_DICTIONARY_INCLUDED;
    /**
     * True only when the second language's short code matches Japanese. With "de" it is false, so
     * PlatformUtil.normalize takes the Unicode decomposition path rather than romanisation.
     */
    public static final boolean IS_ROMANISATION_ENABLED = LANG_SECOND.equals(Language.JAPANESE.getShortName());
    public static final int MEANINGS_LIMIT = 3;
    public static final int EXAMPLES_LIMIT = 3;

    /**
     * True when basic functionality is free but premium is paid.
     */
    public static final boolean PAID_VERSION_EXISTS = true;

    /**
     * True when the complete app is paid.
     */
    public static final boolean PAID = false;

    public static final boolean SHOW_ADS = true;

    public static final boolean MONTHLY_SUBSCRIPTION_AVAIL = false;

    /**
     * The list is wrapped in a fresh ArrayList, so its contents can still be changed even though
     * the reference is final.
     */
    public static final List<String> FREE_CONJUGATION_GROUPS_ENGLISH = new ArrayList<String>(
            Arrays.asList("Indicative", "Subjunctive"));

    public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_FOR_EXISTING_ENTRIES = true;

    public static final boolean IS_ONLINE_LOOKUP_AVAILABLE_IN_FREE_VERSION = true;

    public static final boolean SHOW_MULTIPLE_SENSES = true;

    public static final String ADMOB_AD_UNIT_ID = "YOUR_ADMOB_AD_UNIT_ID";
    public static final String ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_TRANSLATE_INTERSTITIAL_AD_UNIT_ID";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_DICTIONARY";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_OTHER = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_OTHER";
    public static final String ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR = "YOUR_ADMOB_NATIVE_AD_UNIT_ID_TRANSLATOR";


    /**
     * Returns the installed versionName, or "?" if the package manager cannot find this package.
     */
    public static final String getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "?";
        }
    }

    /**
     * Removes every ".free" substring from the package name, so "a.b.free" becomes "a.b". A name
     * without ".free" is returned unchanged.
     */
    public static String getPaidVersionPackageName(Context context) {
        return context.getPackageName().replace(".free", "");
    }

    /**
     * Returns true unconditionally, whatever the build flags say.
     */
    public static boolean arePremiumFeaturesAvailable() {
        return true;
    }
}
