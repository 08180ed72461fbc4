/*
 * Defines the available translation engines as constant anonymous subclasses, each with a
 * preference id and a title string resource. Each engine overrides only the capabilities in which
 * it differs from the defaults. The three web engines report isWeb and supply a page address, with
 * WEB_CUSTOM reading its address from the custom_translation_url preference and falling back to a
 * built-in one. GOOGLE alone reports that credits are required.
 */
package com.talravio.android.dictionary.translation;

import android.content.SharedPreferences;

import com.talravio.android.dictionary.R;

public abstract class TranslationEngine {
    
    private static final String FAILURE_KEY = "failure-simulation";
    public static final TranslationEngine GOOGLE = new TranslationEngine("google", R.string.setting_translation_engine_entry_google) {
        @Override
        public boolean isGoogleCreditRequired() {
            return true;
        }
    };
    public static final TranslationEngine WEB_GOOGLE = new TranslationEngine("web", R.string.setting_translation_engine_entry_web) {
        @Override
        public String getWebUrl(SharedPreferences preferences) {
            return "http://translate.google.com/";
        }
        @Override
        public boolean isWeb() {
            return true;
        }
    };
    public static final TranslationEngine WEB_BING = new TranslationEngine("web_bing", R.string.setting_translation_engine_entry_web) {
        @Override
        public String getWebUrl(SharedPreferences preferences) {
            return "http://www.microsofttranslator.com/";
        }
        @Override
        public boolean isWeb() {
            return true;
        }
    }; 
    public static final TranslationEngine WEB_CUSTOM = new TranslationEngine("web_custom", R.string.setting_translation_engine_entry_web) {
        @Override
        public String getWebUrl(SharedPreferences preferences) {
            return preferences.getString("custom_translation_url", "http://translate.google.com/");
        }
        @Override
        public boolean isWeb() {
            return true;
        }
    };                                  
    /**
     * Value stored under the translation_engine preference and matched by
     * TranslationCoordinator.getTranslationEngine; toString returns it too.
     */
    public final String id;
    public final int title;

    private static final String OUR_API_KEY = "YOUR_API_KEY";
    static final String TAG = TranslationEngine.class.getSimpleName();
    
    /**
     * Checked exception for translation failures, carried to callers inside
     * TranslationResult.Failed.
     */
    static public final class TranslationError extends Exception {
        private static final long serialVersionUID = 1L;
        public TranslationError(String message, Throwable cause) { super(message, cause); }
        public TranslationError(Throwable cause) { super(cause); }
        public TranslationError() { }
        public TranslationError(String message) { super(message); }
    }

    /**
     * Package-private, so engines can only be defined within this package.
     */
    TranslationEngine(String id, int title) {
        this.id = id;
        this.title = title;
    }

    @Override
    public String toString() {
        return id;
    }
    
    /**
     * None of the four constants overrides this, so each of them, GOOGLE included, falls back to
     * GOOGLE.
     */
    public TranslationEngine alternative() {
        return GOOGLE;
    }

    /**
     * Engines that are not web pages have no address, so the default is null.
     */
    public String getWebUrl(SharedPreferences preferences) {
        return null;
    }
    
    public boolean isWeb() {
        return false;
    }

    public boolean isGoogleCreditRequired() {
        return false;
    }
}
