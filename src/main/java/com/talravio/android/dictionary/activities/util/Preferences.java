/*
 * Wraps the app's default SharedPreferences with typed getters and setters for single settings,
 * and adds static helpers that read theme attributes. The constructor applies the stored theme to
 * the given context before keeping it, so attributes resolved later through that context reflect
 * the user's choice. replaceHtmlColorsFor builds on getColorStringForAttribute to fill color
 * tokens in HTML templates with values from the current theme. The setters write with commit, so
 * each value is saved before they return.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.TypedValue;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.TranslationEngine;

/**
 * Single point of knowledge of all preferences.
 */
public class Preferences {
    public static final String TRANSLATION_ENGINE = "translation_engine";

    /**
     * The id of the GOOGLE engine, in the same string form that setTranslationEngine stores under
     * TRANSLATION_ENGINE.
     */
    public static final String TRANSLATION_ENGINE_DEFAULT = TranslationEngine.GOOGLE.id;

    public static final String CUSTOM_TRANSLATION_URL_KEY = "custom_translation_url";

    public final SharedPreferences prefs;
    private final Context context;

    public Preferences(Context context) {
        // The theme is set before the context is stored, so this.context always carries the stored
        // theme.
        this.context = refreshThemeForContext(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isHistoryEnabled() {
        return prefs.getBoolean("save_history", true);
    }

    public boolean isOnlineTTSForced() {
        return prefs.getBoolean("online_tts", false);
    }

    public boolean isOnlineTTSFailureSimulated() {
        return prefs.getBoolean("online_tts_failure", false);
    }

    public void setTranslationEngine(TranslationEngine translationEngine) {
        // Stores the engine's id string rather than the enum, so reading it back needs a lookup by
        // id. commit writes synchronously.
        prefs.edit().putString(TRANSLATION_ENGINE, translationEngine.id).commit();
    }

    public boolean isUsingAdvancedEditor() {
        return false;
    }

    public void setUsingAdvancedEditor(boolean toSet) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("advanced_editor", toSet);
        editor.commit();
    }

    public boolean needsToShowWhatsNew() {
        // An absent key counts as unread. Because the key ends in a fixed suffix, changing that
        // suffix makes this check true again for every user until didReadWhatsNew stores the new
        // key.
        return !(prefs.getBoolean("whatsnew." + "7.2.27", false));
    }

    public void didReadWhatsNew() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("whatsnew." + "7.2.27", true);
        editor.commit();
    }

    /**
     * Get the value of a color attribute.
     *
     * @param themeAttributeId The attribute ID to retrieve.
     * @return An int of the color.
     */
    public static int getColorForAttribute(Context context, int themeAttributeId) {
        TypedValue theme = new TypedValue();
        // Passing true follows references to the final value. For a color, the packed color int
        // ends up in data.
        context.getTheme().resolveAttribute(themeAttributeId, theme, true);
        return theme.data;
    }

    public static String getColorStringForAttribute(Context context, int themeAttributeId) {
        TypedValue theme = new TypedValue();
        context.getTheme().resolveAttribute(themeAttributeId, theme, true);
        // Returns the string form of the resolved value, which is what gets spliced into HTML, so
        // the attribute must resolve to a value that carries a string.
        return theme.string.toString();
    }

    /**
     * Take existing HTML file and replace keys like @GREENFONTCOLOR@ with appropriate theme
     * colors and create a new string with proper values.
     */
    public static String replaceHtmlColorsFor(Context context, String inputString) {
        String viewBgColorString = getColorStringForAttribute(context, R.attr.html_background_color);
        String mainFontColorString = getColorStringForAttribute(context, R.attr.html_main_font_color);
        String blueFontColorString = getColorStringForAttribute(context, R.attr.html_blue_font_color);
        String greenFontColorString = getColorStringForAttribute(context, R.attr.html_green_font_color);
        String pinkFontColorString = getColorStringForAttribute(context, R.attr.html_pink_font_color);
        // Each replace swaps every occurrence of its token, and input with no tokens comes back
        // unchanged. VERB_FORM_STYLE takes the blue color and PRONOUN_STYLE the pink one.
        return inputString
                .replace("@VIEWBACKGROUND@", viewBgColorString)
                .replace("@MAINFONTCOLOR@", mainFontColorString)
                .replace("@VERB_FORM_STYLE@", blueFontColorString)
                .replace("@GREENFONTCOLOR@", greenFontColorString)
                .replace("@PRONOUN_STYLE@", pinkFontColorString)
        ;
    }

    /**
     * Applies the theme stored in the preference_theme setting to the given context.
     *
     * @return The same context, themed.
     */
    public static Context refreshThemeForContext(Context context) {
        // An unset setting reads as light.
        String preferredTheme = PreferenceManager.getDefaultSharedPreferences(context).getString("preference_theme", "light");
        if(preferredTheme != null && preferredTheme.equals("light")) {
            // Only light and dark are matched. Any other stored value leaves the context's current
            // theme untouched.
            context.setTheme(R.style.BelreLix_Light);
        } else if (preferredTheme != null && preferredTheme.equals("dark")) {
            context.setTheme(R.style.BelreLix_Dark);
        }

        return context;
    }
}
