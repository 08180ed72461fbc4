/*
 * Decides when to ask the user to rate the app, and shows the dialogs that answer that ask. Its
 * state lives in a private preferences file: a launch count, the first-launch time, a never-ask
 * flag and the version last rated. update() reads that state on construction and on each counted
 * launch, and sets promptShouldBeDisplayed once the count reaches the threshold, unless the user
 * opted out or already rated the current version. Callers check shouldPromptBeDisplayed() and then
 * show one of the two dialogs. Their buttons either record the version as rated, zero the count
 * for later, or set the never-ask flag.
 */
package com.talravio.android.dictionary.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.commons.android.AndroidAppStore;

public class AppRater {

	private final static String PREF_LAUNCH_COUNT = "launch_count";
	private final static String PREF_FIRST_LAUNCH_DATE = "date_firstlaunch";
	private final static String PREF_DONT_SHOW_AGAIN = "dontshowagain";
	private final static String PREF_RATED_VERSION = "ratedversion";

	private final static int DAYS_UNTIL_PROMPT = 0;
	private final static int LAUNCHES_UNTIL_PROMPT = 10;

	private Context mContext;
	/**
	 * Cached result of the last update() call; it is not persisted, so each new instance
	 * recomputes it from preferences.
	 */
	private boolean promptShouldBeDisplayed;
	/**
	 * Static, so an answer given through one instance hides the prompt for every instance in the
	 * process until displayPrompt() clears it; it is never written to preferences.
	 */
	private static boolean promptAnswered = false;

	/**
	 * Computes the display state without counting a launch; launches are counted separately
	 * through incrementLaunchCounter().
	 */
	public AppRater(Context context) {
		mContext = context;
		update(false);
	}

	/**
	 * The count is stored as a long and narrowed to int here.
	 */
	public int getLaunchCounter() {
		SharedPreferences prefs = getPreferences();
		return (int) prefs.getLong(PREF_LAUNCH_COUNT, 0);
	}

	/**
	 * Debug summary of the stored and in-memory flags; an empty stored version shows as NONE, e.g.
	 * "ratedVer=NONE dontShowAgain=NO display=YES answered=NO".
	 */
	public String getState() {
        SharedPreferences prefs = getPreferences();
        String ratedVersion = prefs.getString(PREF_RATED_VERSION, "");
        boolean dontShowAgain = prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false);
        return String.format("ratedVer=%s dontShowAgain=%s display=%s answered=%s",
        		valueOrDefault(ratedVersion, "NONE"),
                toYesNo(dontShowAgain), toYesNo(promptShouldBeDisplayed), toYesNo(promptAnswered));
    }

    private static String valueOrDefault(String value, String defValue) {
        return (value == null || value.length() == 0) ? defValue : value;
    }

    public void incrementLaunchCounter() {
        update(true); }

	/**
	 * Reads preferences, optionally bumps the launch count, and sets promptShouldBeDisplayed.
	 * Example: with a stored count of 9, incrementLaunchCounter() raises it to 10, which meets
	 * LAUNCHES_UNTIL_PROMPT, so the prompt is due.
	 */
	private void update(boolean updateLaunchCount) {
		// Cleared before the checks so both early returns leave the prompt hidden; those returns
		// also skip the commit, so the count stops advancing for a user who opted out or already
		// rated this version.
		promptShouldBeDisplayed = false;
		SharedPreferences prefs = getPreferences();
		// Check if user selected no thanks before.
		if (prefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
			return;
		}
		// Check if user rated this version before.
		String versionName = getVersion();
		String ratedVersion = prefs.getString(PREF_RATED_VERSION, "");
		// A null version, when package info is not found, never matches, so the rated check is
		// skipped and counting continues.
		if (versionName != null && versionName.equals(ratedVersion)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter.
		long launchCount = prefs.getLong(PREF_LAUNCH_COUNT, 0);
		if (updateLaunchCount) {
		  launchCount++;
		  editor.putLong(PREF_LAUNCH_COUNT, launchCount);
		}

		// If first time ever...
		Long dateFirstLaunch = prefs.getLong(PREF_FIRST_LAUNCH_DATE, 0);
		// Zero means no start time is recorded yet, either on the first run or after markAsRated()
		// removed it.
		if (dateFirstLaunch == 0) {
			editor.putLong(PREF_FIRST_LAUNCH_DATE, Long.valueOf(System.currentTimeMillis()));
		}

		if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
			promptShouldBeDisplayed = true;
		}

    // All edits above are written in one synchronous commit.
    editor.commit();
	}

  /**
   * Clears the launch count, the "don't show again" flag and the record of the last app version that was rated.
   */
  public void reset() {
    // The first-launch time is left in place; the closing update(false) recomputes the flag from a
    // count of zero, so the prompt is hidden afterward.
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();

    editor.remove(PREF_LAUNCH_COUNT);
    editor.remove(PREF_DONT_SHOW_AGAIN);
    editor.remove(PREF_RATED_VERSION);

    editor.commit();

    update(false);
  }

	public void displayPrompt() {
		// Clears the process-wide answered flag and stores the threshold count, so update(false)
		// turns the prompt on unless the user chose never or already rated this version.
		promptAnswered = false;
		// Force the launch count to the prompt threshold, then update.
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(PREF_LAUNCH_COUNT, LAUNCHES_UNTIL_PROMPT);
		editor.commit();
		update(false);
	}

	/**
	 * True only when the stored state calls for a prompt and nothing in this process has answered
	 * one since.
	 */
	public boolean shouldPromptBeDisplayed() {
		return promptShouldBeDisplayed && !promptAnswered;
	}

	public void markPromptAnswered() {
		promptAnswered = true;
	}

  /**
   * Every read and write of the rater's state goes through this method; it is protected, so a
   * subclass can supply other storage.
   */
  protected SharedPreferences getPreferences() {
	  return mContext.getSharedPreferences("apprater", android.content.Context.MODE_PRIVATE);
  }

	/**
	 * Returns null when the package manager cannot find this app's own package.
	 */
	private String getVersion() {
		try {
    	return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Marks the prompt answered first, so shouldPromptBeDisplayed() turns false even if the dialog
	 * is dismissed without a button. Rate opens the store and records this version, Later zeroes
	 * the count, and No thanks sets the never-ask flag.
	 */
	public void showPositiveFeedbackDialog() {
		markPromptAnswered();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 50, 50, 50);

		TextView tv = new TextView(mContext);
		tv.setText(R.string.feedback_window_q2y);
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// Text width is 80% of the screen width in pixels, e.g. 1080 gives 864.
		tv.setWidth((screenWidth * 80) / 100);
		tv.setPadding(4, 10, 4, 60);
		tv.setTextSize(16);
		ll.addView(tv);

		Button btnRateNow = new Button(mContext);
		btnRateNow.setText(R.string.feedback_window_q2y_rate);
		btnRateNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AnalyticUtils.event(mContext, "RatePrompt_Rate");
				rate();
				dialog.dismiss();
			}
		});
		ll.addView(btnRateNow);

		Button btnLater = new Button(mContext);
		btnLater.setText(R.string.feedback_window_q2_later);
		btnLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				AnalyticUtils.event(mContext, "RatePrompt_Later");
				doAskLater();
			}
		});
		ll.addView(btnLater);

		Button btnNever = new Button(mContext);
		btnNever.setText(R.string.feedback_window_q2_no_thanks);
		btnNever.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doNeverAskAgain();
				AnalyticUtils.event(mContext, "RatePrompt_Never");
				dialog.dismiss();
			}
		});
		ll.addView(btnNever);

		dialog.setContentView(ll);
		dialog.show();
	}

	/**
	 * Uses the same layout and the same Later and No thanks handling as the positive dialog, but
	 * its first button opens an email draft and records the version as rated.
	 */
	public void showNegativeFeedbackDialog() {
		markPromptAnswered();
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 50, 50, 50);

		TextView tv = new TextView(mContext);
		tv.setText(R.string.feedback_window_q2n);
		final int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		tv.setWidth((screenWidth * 80) / 100);
		tv.setPadding(4, 10, 4, 60);
		tv.setTextSize(16);
		ll.addView(tv);

		Button btnEmail = new Button(mContext);
		btnEmail.setText(R.string.feedback_window_q2n_email);
		btnEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSendEmailFeedback(mContext);
				dialog.dismiss();
			}
		});
		ll.addView(btnEmail);

		Button btnLater = new Button(mContext);
		btnLater.setText(R.string.feedback_window_q2_later);
		btnLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				doAskLater();
				AnalyticUtils.event(mContext, "RatePrompt_Later");
			}
		});
		ll.addView(btnLater);

		Button btnNever = new Button(mContext);
		btnNever.setText(R.string.feedback_window_q2_no_thanks);
		btnNever.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doNeverAskAgain();
				AnalyticUtils.event(mContext, "RatePrompt_Never");
				dialog.dismiss();
			}
		});
		ll.addView(btnNever);

		dialog.setContentView(ll);
		dialog.show();
	}

	/** When the user sends/rates, mark it here */
	void markAsRated() {
    // After this, update() returns early until the app's version name changes. The count restarts
    // at zero, and the first-launch time is dropped so the next update() records a fresh one.
    String versionName = getVersion();
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    if (versionName != null) {
      editor.putString(PREF_RATED_VERSION, versionName);
    }
    editor.putLong(PREF_LAUNCH_COUNT, 0);
    editor.remove(PREF_FIRST_LAUNCH_DATE);
    editor.commit();
	}

	public void sendEmailFeedback() {
		String emailAddress = getFeedbackEmail();
		// The "{Free }" placeholder includes its trailing space and is replaced by the free label
		// plus a space.
		String subject = mContext.getString(R.string.feedback_window_email_subject)
        .replace("{Lang}", mContext.getString(R.string.lang_second))
        .replace("{Free }", mContext.getString(R.string.free) + " ");
		String content = mContext.getString(R.string.feedback_window_email_default_content)
        .replace("{Lang}", mContext.getString(R.string.lang_second))
        .replace("{Free }", mContext.getString(R.string.free) + " ");
		String dialogTitle = mContext.getString(R.string.feedback_window_email_client_selection_suggestion);
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that handle email.
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		mContext.startActivity(Intent.createChooser(sendIntent, dialogTitle));
	}

	public void rate() {
		AndroidAppStore.showAppInAppStore(mContext, mContext.getPackageName());
    markAsRated();
	}

  /**
   * Only the count is zeroed, so the prompt returns after ten more counted launches; the in-memory
   * answered flag still hides it for the rest of the process.
   */
  protected void doAskLater() {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(PREF_LAUNCH_COUNT, 0);
    editor.commit();
  }

  protected void doSendEmailFeedback(Context context) {
		sendEmailFeedback();
    markAsRated();
  }

  /**
   * From now on update() returns at once and keeps promptShouldBeDisplayed false, until reset()
   * removes the flag.
   */
  protected void doNeverAskAgain() {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(PREF_DONT_SHOW_AGAIN, true);
    editor.commit();
  }

  private static String toYesNo(boolean value) {
    return value ? "YES" : "NO"; }

  public static String getFeedbackEmail() {
    return "info@feedback.example";
  }
}
