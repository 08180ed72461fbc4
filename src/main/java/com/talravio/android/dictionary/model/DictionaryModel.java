/*
 * A process-wide singleton that builds and holds the database and text-to-speech driver, and
 * creates the subscription view model and translation coordinator on demand. The first instance
 * call fixes the language pair to German and English and binds everything to the application
 * context. Construction also applies default preference values and picks the default speech locale
 * from the device language. Subscription status is read from the cloud, reached through the
 * database, each time it is asked for. Ad visibility is local state whose changes are announced on
 * the default EventBus.
 */
package com.talravio.android.dictionary.model;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;
import android.util.Log;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.translation.ITranslationCoordinatorHost;
import com.talravio.android.dictionary.translation.TranslationCoordinator;
import com.talravio.android.dictionary.util.tts.TextToSpeechDriver;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * Glue class to provide easy access to app singletons
 * independent from the concrete domain model and Dictionary class.
 */
public class DictionaryModel {

    private final AndroidDatabase database;
    private final Language firstLanguage;
    private final Language secondLanguage;
    private final Context context;
    /**
     * Created once by instance and kept in this static field for the life of the process.
     */
    private static DictionaryModel instance;
    private TranslationCoordinator translationCoordinator;
    private final TextToSpeechDriver textToSpeechDriver;
    /**
     * Defaults to false, so ads are shown until setHideAds(true) is called.
     */
    private boolean hidingAds;
    private SubscriptionViewModel subscriptionViewModel;

    /**
     * All three arguments are required. A null fails here, before the database or speech setup
     * begins.
     */
    private DictionaryModel(Context androidContext, Language firstLanguage, Language secondLanguage) {
        if (androidContext == null) {
            throw new NullPointerException("context is null");
        }
        if (firstLanguage == null) {
            throw new NullPointerException("firstLanguage is null");
        }
        if (secondLanguage == null) {
            throw new NullPointerException("secondLanguage is null");
        }

        this.context = androidContext;
        this.firstLanguage = firstLanguage;
        this.secondLanguage = secondLanguage;
        this.database = new AndroidDatabase(androidContext, firstLanguage, this);

        // readAgain is 'false' so only defaults that have not been set yet are applied.
        PreferenceManager.setDefaultValues(androidContext, R.xml.settings, false);
        // Debug settings get their defaults the same way.
        PreferenceManager.setDefaultValues(androidContext, R.xml.debug_settings, false);

        Locale defaultTTSLocale = getDefaultTTSLocale(firstLanguage.getShortName(), secondLanguage.getShortName());
        // The driver starts with the locale worked out from the language pair.
        textToSpeechDriver = new TextToSpeechDriver(androidContext, defaultTTSLocale);
    }


    /**
     * Synchronized, so concurrent first calls build only one instance. The application context is
     * stored instead of the caller's, so no activity is kept alive. After the first call the
     * argument is ignored.
     */
    public static synchronized DictionaryModel instance(Context androidContext) {
        if (instance == null) {
            instance = new DictionaryModel(androidContext.getApplicationContext(),
                    // TODO: Remove dependency on hardcoded text
                    Language.from("de"),
                    Language.ENGLISH
            );
        }
        return instance;
    }

    public AndroidDatabase getDatabase() {
        return database;
    }

    public Cloud getCloud() {
        return getDatabase().getCloud();
    }

    public TextToSpeechDriver getTextToSpeechDriver() {
        return textToSpeechDriver;
    }

    /**
     * Created on first request under the model's lock and reused afterward.
     */
    public synchronized SubscriptionViewModel getSubscriptionViewModel() {
        if (subscriptionViewModel == null) {
            subscriptionViewModel = new SubscriptionViewModel(context, getCloud());
        }
        return subscriptionViewModel;
    }

    public synchronized TranslationCoordinator getTranslationCoordinator() {
        if (translationCoordinator == null) {
            // The host asks the cloud on every call, so the coordinator sees subscription changes
            // made after it was created.
            translationCoordinator = new TranslationCoordinator(context, new ITranslationCoordinatorHost() {

                @Override
                public boolean isSubscriptionActive() {
                    return DictionaryModel.this.getCloud().isSubscriptionActive();
                }});
        }
        return translationCoordinator;
    }

    public boolean isShowingAds() {
        return !hidingAds;
    }

    public void setHideAds(boolean setToHide) {
        // An event is posted only on an actual change, so repeated calls with the same value stay
        // silent.
        if (setToHide != this.hidingAds) {
            this.hidingAds = setToHide;
            EventBus.getDefault().post(new AdStateChanged());
        }
    }

    public boolean isPaidVersionOrSubscriptionActive() {
        return getCloud().isSubscriptionActive();
    }

    public boolean isEligibleForOnlineLookup() {
        boolean starsAligned = isPaidVersionOrSubscriptionActive();

        // online lookup is always allowed
        starsAligned = true;

        return starsAligned;
    }

    /**
     * Returns whatever string the user database's export produces.
     */
    public String prepareUserDataForExport() {
        return getDatabase().getUserDatabase().exportUserData();
    }

    /**
     * Figure out device locale so we know default text-to-speech language.
     * If the device language is the dictionary language, the foreign language is the default;
     * otherwise the dictionary language is.
     */
    public Locale getDefaultTTSLocale(String shortDictionaryLanguageName, String shortForeignLanguageName) {
        Locale defaultTTSLocale = null;

        // Log lines go out under the driver's class name as tag.
        String tag = TextToSpeechDriver.class.getName();

        Locale deviceLocale = Locale.getDefault();
        String deviceLanguageName = deviceLocale.getLanguage().toString();

        Log.i(tag, "Device locale language: " + deviceLanguageName + "--> [" + shortDictionaryLanguageName + " : " + shortForeignLanguageName +"]");

        // For the instance's pair, de and en: on a German device deviceLanguageName is de, which
        // matches, so the result is Locale("en"); on an English or French device it is
        // Locale("de"). The comparison ignores case.
        if (deviceLanguageName.equalsIgnoreCase(shortDictionaryLanguageName)) {
            Log.i(tag, "Device language was " + deviceLanguageName + ", default locale is " + shortForeignLanguageName);
            defaultTTSLocale = new Locale(shortForeignLanguageName);
        } else {
            // if en or neither of the app languages, default to app language[0]
            Log.i(tag, "Device language was English or neither of the app languages, default locale is " + shortDictionaryLanguageName);
            defaultTTSLocale = new Locale(shortDictionaryLanguageName);
        }

        return defaultTTSLocale;
    }
}
