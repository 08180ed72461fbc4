/*
 * Tracks two pools of translation credits in shared preferences: primary credits, topped up each
 * calendar month for subscribers, and advertising credits earned per interstitial ad. The public
 * credit queries read the primary pool through getPrimaryCredits, which runs the period check and
 * may write. Even a call such as the status description can therefore change stored state. Writes
 * go through setPrimaryCredits, which mirrors the value to a file on external storage and posts
 * TranslationCreditsChanged on the EventBus, plus AdStateChanged when the pool crosses zero. The
 * class also resolves the configured translation engine and holds debug switches for spending,
 * renewal and failure simulation.
 */
package com.talravio.android.dictionary.translation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.IOUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

/**
 * This class keeps track of how much credit the user has to request translations.
 */
public class TranslationCoordinator {
    private static final String TAG = TranslationCoordinator.class.getSimpleName();
    /**
     * Amount added to the advertising pool on each call to increaseAdvertisingCredits.
     */
    public static final int TRANSLATION_CREDITS_PER_INTERSTITIAL_AD = 150 ;
    /**
     * Starting primary credit, used when neither preferences nor the external file hold a usable
     * value.
     */
    private static final int INITIAL_FREE_CREDIT_FREE = 150;
    private static final int INITIAL_FREE_CREDIT_PAID = 25000;
    private static final int MONTHLY_CREDIT_FREE = 0;
    /**
     * Floor that the primary pool is raised to at the start of each period while a subscription is
     * active; non-subscribers get no renewal.
     */
    private static final int MONTHLY_CREDIT_SUBSCRIPTION = 2500;
    public static final int PRODUCT_10k_CREDITS = 10000;

    private static final String PRODUCT_10k = "com.talravio.dictionary.google_translation_credits";
    
    /**
     * Factor applied to the character count when quick spending is switched on, so 20 characters
     * then cost 1800 credits.
     */
    private static final int DEBUG_CREDIT_CONSUMPTION_MULTIPLIER = 90;

    /**
     * Preference keys storing the start of the period in which the primary credits were last
     * renewed, separately for subscribers and non-subscribers.
     */
    private static final String LAST_RESET_TIME_KEY = "transres";
    private static final String LAST_PREMIUM_RESET_TIME_KEY = "transresprem";
    private static final String AD_CREDITS_KEY = "transadcr";
    private static final String PRIMARY_CREDITS_KEY = "transcr";

	private static final String DEBUG_CREDIT_CONSUMPTION_KEY = "debug_use_credits_faster";
	private static final String DEBUG_CREDIT_RENEW_EVERY_MINUTE = "debug_translation_renew_every_minute";

	private final Context context;

	private final SharedPreferences preferences;

	/**
	 * Kept only in memory, so it starts as false for every new coordinator; changes still post
	 * TranslationCreditsChanged.
	 */
	private boolean failureSimulationEnabled = false;

    private final ITranslationCoordinatorHost host;

	public TranslationCoordinator(Context context, ITranslationCoordinatorHost host) {
		this.context = context;
        this.host = host;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

    /** 
     * @return the primary and the advertising credits remaining, joined by "+".
     */
	public String getTranslationCreditStatusDescription() {
		int credits = getPrimaryCredits();
		int advertisingCredits = getAdvertisingCredits();
		return "" + credits + "+" + advertisingCredits;
	}

    /**
     * Returns the amount of translation credits earned by watching advertisements.
     */
	private int getAdvertisingCredits() {
		int storedAdvertismentCredits = preferences.getInt(AD_CREDITS_KEY, 0);
		return storedAdvertismentCredits;
	}
	
	/**
	 * Stores the amount of advertising credits.
	 */
	private void setAdvertisingCredits(int credits) {
		preferences.edit().putInt(AD_CREDITS_KEY, credits).commit(); 
	}

	/** 
	 * Returns the amount of primary credits, topping them up to the monthly credit when a new
	 * period has started.
	 */
	private int getPrimaryCredits() {
		int storedCredits = getStoredPrimaryCredits();
		
		//  Check to see if we need to reset the primary credits based on the current date.
		int currentPeriodStart = getStartOfCurrentPeriod();
        int monthlyCredits = 0;
		int lastReset = 0;
        boolean active = host.isSubscriptionActive();
        // Subscribers and non-subscribers keep separate markers, so someone who subscribes
        // mid-period is checked against the premium marker and can be topped up in that same
        // period.
        String resetKey = active ? LAST_PREMIUM_RESET_TIME_KEY : LAST_RESET_TIME_KEY;
        
		lastReset = preferences.getInt(resetKey, 0);

		int delta = currentPeriodStart - lastReset;
		Log.i(TAG, "remainingTranslationCredit renewal check: start = " + currentPeriodStart + ", last = " + lastReset + ", delta = " + delta);
        // monthlyCredits stays 0 for non-subscribers, so for them the branch below only advances
        // the marker and never changes the credits.
        if (active) {
            monthlyCredits = MONTHLY_CREDIT_SUBSCRIPTION;
        }
        // Not renewed in this period yet: raise the credits to the monthly credit if they are lower.
		if (lastReset < currentPeriodStart) {
			preferences.edit().putInt(resetKey, currentPeriodStart).commit();
			if (storedCredits < monthlyCredits) {
				storedCredits = monthlyCredits;
				setPrimaryCredits(monthlyCredits);
			}
		}
		
		return storedCredits;
	}

	private int getStoredPrimaryCredits() {
		int storedCredits = preferences.getInt(PRIMARY_CREDITS_KEY, 0);
		//  No value?  Then use the value from the secret file, or the initial credit.
		if (storedCredits == 0){
		    storedCredits = (MONTHLY_CREDIT_FREE == 0 ? INITIAL_FREE_CREDIT_FREE : INITIAL_FREE_CREDIT_PAID);
		    try {
		        String storedAmountString = IOUtil.readAsString(getSecretFile());
		        storedCredits = Integer.parseInt(storedAmountString);
		    } catch (IOException e) {
		        // keep the initial credit
		    } catch (NumberFormatException e) {
		        // keep the initial credit
		    }
		}
		return storedCredits;
	}

	public void resetCreditsToThreshold() {
		// Zeroing both markers makes the next period check see a new period, and the call below
		// performs that top-up right away.
		preferences.edit().putInt(LAST_PREMIUM_RESET_TIME_KEY, 0).putInt(LAST_RESET_TIME_KEY, 0).commit();
		getPrimaryCredits(); 
	}

	/**
	 * Gets the epoch time in seconds matching the start of the period of time the user currently finds
	 * themselves in. 
	 */
	protected int getStartOfCurrentPeriod() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		// Normally truncates to local midnight on the first of the month; with the debug flag only
		// seconds are cleared, so each minute counts as a new period.
		if (!preferences.getBoolean(DEBUG_CREDIT_RENEW_EVERY_MINUTE, false)) {
		    calendar.set(Calendar.MINUTE, 0);
		    calendar.set(Calendar.HOUR_OF_DAY, 0);
		    calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Milliseconds are divided down to seconds and narrowed to int, matching the int markers
		// stored in preferences.
		return (int) (calendar.getTimeInMillis() / 1000);
	}

	/**
	 * Adds the given amount to the primary credits, never going below zero.
	 */
	public void increasePrimaryCredits(int amount) {
		// getPrimaryCredits runs first, so any pending renewal is applied before the amount is
		// added; a negative amount spends, e.g. 100 plus -150 stores 0.
		setPrimaryCredits(Math.max(0, getPrimaryCredits() + amount));
	}

	public void increaseAdvertisingCredits() {
		setAdvertisingCredits(getAdvertisingCredits() + TRANSLATION_CREDITS_PER_INTERSTITIAL_AD);
		EventBus.getDefault().post(new TranslationCreditsChanged());
	}
	
	void setPrimaryCredits(int credits) {

        // Read before the write below so the zero-crossing check compares the old and new values;
        // this read applies the initial-credit fallback when preferences hold zero.
        int previousPrimaryCredits = getStoredPrimaryCredits();
		preferences.edit().putInt(PRIMARY_CREDITS_KEY, credits).commit();
		try {
			// The file on external storage mirrors the preference value so getStoredPrimaryCredits
			// can recover it; write failures are only logged, and the preference value still
			// stands.
			File file = getSecretFile();
			file.getParentFile().mkdirs();
			IOUtil.writeAsString(file, "" + credits);
		} catch (IOException e) {
			e.printStackTrace();
		}
		EventBus.getDefault().post(new TranslationCreditsChanged());

		//  transition between having zero and non-zero credits?
		if (previousPrimaryCredits <= 0 && credits > 0){
			primaryCreditsDidBecomeNonZero();
		} else if (previousPrimaryCredits > 0 && credits <= 0){
			primaryCreditsDidBecomeZero();
		}
		
	}

	public File getSecretFile() {
	    return new File(Environment.getExternalStorageDirectory(), "Android/data/.talravio-secure-info/files");
    }

    public boolean isQuickSpendingEnabled() {
		return preferences.getBoolean(DEBUG_CREDIT_CONSUMPTION_KEY, false);
    }
    
    public void setQuickSpendingEnabled(boolean enabled){
    	preferences.edit().putBoolean(DEBUG_CREDIT_CONSUMPTION_KEY, enabled).commit();
    	EventBus.getDefault().post(new TranslationCreditsChanged());

    }

	public boolean isFailureSimulationEnabled() {
		return failureSimulationEnabled;
	}

	public void setFailureSimulationEnabled(boolean failureSimulationEnabled) {
		this.failureSimulationEnabled = failureSimulationEnabled;
		EventBus.getDefault().post(new TranslationCreditsChanged());
	}

	/**
	 * @category Web Based UI
	 */
	public TranslationEngine getTranslationEngine() {
		// Unrecognised ids fall back to GOOGLE, so any stored value still yields an engine.
		String id = preferences.getString("translation_engine", Preferences.TRANSLATION_ENGINE_DEFAULT);
		if (TranslationEngine.WEB_GOOGLE.id.equals(id)) {
			return TranslationEngine.WEB_GOOGLE;
		} else if (TranslationEngine.WEB_BING.id.equals(id)) {
			return TranslationEngine.WEB_BING;
		} else if (TranslationEngine.WEB_CUSTOM.id.equals(id)) {
			return TranslationEngine.WEB_CUSTOM;
		} else {
			return TranslationEngine.GOOGLE;
		}
	}
	
	/**
	 * @category Web Based UI
	 */
	public boolean isUsingWebTranslation() {
		return getTranslationEngine().isWeb();
	}
	
	/**
	 * @category Web Based UI
	 */
	public String getWebTranslationUrl() {
		return getTranslationEngine().getWebUrl(preferences);
	}
	
	/**
	 * @category Web Based UI
	 */
	public void switchToWebTranslation() {
		preferences.edit().putString("translation_engine", TranslationEngine.WEB_GOOGLE.id).commit();
	}
	
	/**
	 * One credit per character, multiplied by 90 while quick spending is on.
	 */
	private int getNumberOfCreditsForCharacters(int length) {
		if (isQuickSpendingEnabled()) {
			length *= DEBUG_CREDIT_CONSUMPTION_MULTIPLIER;
		} 
		return length;
	}

	public boolean hasEnoughCredits(int length) {
		int needed = getNumberOfCreditsForCharacters(length);
		// The pools are not added together, so one of them must cover the whole cost: with 100
		// primary and 100 advertising credits, a 150-credit request is refused.
		return getPrimaryCredits() >= needed || getAdvertisingCredits() >= needed;
	}
	
	public boolean canIgnoreLimit() {
	    return canIgnoreLimit(context);
	}

    /**
     * Reads subscription state from the DictionaryModel cloud rather than from the host that
     * isSubscriptionActive consults.
     */
    public static boolean canIgnoreLimit(Context context) {
        DictionaryModel model = DictionaryModel.instance(context);
	    boolean allowed = model.getCloud().isSubscriptionActive();
        return allowed;
    }

	public void consumeCreditsForCharacters(int length) {
	    // Subscribers spend nothing, so neither pool changes and no zero-crossing events are
	    // posted.
	    if (canIgnoreLimit(context)) {
	        return;
	    }
		int needed = getNumberOfCreditsForCharacters(length);
		// The primary total is computed before the advertising write; both pools are then reduced
		// by the full cost, each floored at zero.
		int primaryAfter = getPrimaryCredits() - needed;
		setAdvertisingCredits(Math.max(0, getAdvertisingCredits() - needed));
		setPrimaryCredits(Math.max(0, primaryAfter));
	}

	private void primaryCreditsDidBecomeZero() {
        // No advertising state change is posted for users whose limit can be ignored.
        if (canIgnoreLimit(context)) {
		    Log.d(TAG, "reached the limit; no dialog displayed because limit can be ignored");
        } else {
		    EventBus.getDefault().post(new AdStateChanged());
        }
	}
	
    private void showAlert(final String message) {
        // Posts to the main looper so the dialog or toast is built on the UI thread, whatever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showAlertFromMainThread(message);
            }
        });
    }

    private void showAlertFromMainThread(String message) {
        // Without a running activity there is nothing to attach a dialog to, so a long toast on
        // the stored context is shown instead.
        Activity activity = AnalyticUtils.getRunningActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static String substituteFormattedNumber(String message, String key, int number) {
        // Replaces every occurrence of key with the number grouped per the default locale, e.g.
        // 10000 becomes "10,000" in an English locale.
        return message.replace(key, String.format("%,d", number));
    }
    
    private void primaryCreditsDidBecomeNonZero() {
		EventBus.getDefault().post(new AdStateChanged());
    }

    public boolean isSubscriptionActive() {
        return host.isSubscriptionActive();
    }

    public void useAlmostAllTranslationCredits() {
        // Goes through setPrimaryCredits, so the usual events, file mirror and zero-crossing
        // checks apply.
        setPrimaryCredits(10);
    }

    public boolean isOutOfPrimaryCredits() {
        // Goes through getPrimaryCredits, so asking can itself trigger a monthly renewal.
        return getPrimaryCredits() <= 0 ;
    }

}
