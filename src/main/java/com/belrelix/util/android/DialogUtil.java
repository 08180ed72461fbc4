package com.belrelix.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talravio.android.dictionary.R;

/**
 * Helpers that build and show simple alert dialogs, optionally only once per preference key.
 */
public class DialogUtil {

	/**
	 * Displays the specified alert dialog once. The fact that the alert message
	 * has been displayed is persisted, so the alert message will not be
	 * displayed in the future.
	 *
	 * @param ownerActivity
	 *            activity for which to display the alert.
	 * @param alertId
	 *            Preference key that identifies the alert.
	 * @param alertMessageRId
	 *            Resource id containing the alert message.
	 */
	public static void displayOneTimeAlert(final Activity ownerActivity,
			final String alertId, final int alertMessageRId) {
		// The message is resolved here, so an unknown resource id fails before any preference is
		// read or written.
		final String alertMessage = ownerActivity.getString(alertMessageRId);
		displayOneTimeAlert(ownerActivity, alertId, alertMessage, null, null);
	}

	/**
	 * Displays the specified alert dialog once. The fact that the alert message
	 * has been displayed is persisted, so the alert message will not be
	 * displayed in the future.
	 *
	 * @param ownerActivity
	 *            activity for which to display the alert.
	 * @param alertId
	 *            Preference key that identifies the alert.
	 * @param alertMessage
	 *            Alert message.
	 */
	public static void displayOneTimeAlert(final Activity ownerActivity,
			final String alertId, final String alertMessage) {
		displayOneTimeAlert(ownerActivity, alertId, alertMessage, null, null);
	}

	/**
	 * Displays the specified alert dialog once. The fact that the alert message
	 * has been displayed is persisted, so the alert message will not be
	 * displayed in the future.
	 *
	 * @param ownerActivity
	 *            activity for which to display the alert.
	 * @param alertId
	 *            Preference key that identifies the alert.
	 * @param alertMessage
	 *            Alert message.
     * @param doOnOkClicked
     *            Runnable implementation that should be executed as soon as the user clicks the positive button.
     */
    public static void displayOneTimeAlert(final Activity ownerActivity,
                                           final String alertId, final String alertMessage, final Runnable doOnOkClicked) {
        displayOneTimeAlert(ownerActivity, alertId, alertMessage, doOnOkClicked, null);
    }

    /**
     * Displays the specified alert dialog once. The fact that the alert message
     * has been displayed is persisted, so the alert message will not be
     * displayed in the future.
     *
     * @param ownerActivity
     *            activity for which to display the alert.
     * @param alertId
     *            Preference key that identifies the alert.
     * @param alertMessage
     *            Alert message.
     * @param doOnOkClicked
     *            Runnable implementation that should be executed as soon as the user clicks the positive button.
     * @param okButtonStr
     *            if non-null then displayed instead of the default string (R.string.general_alert_more_info_button)
     */
	public static void displayOneTimeAlert(final Activity ownerActivity,
			final String alertId, final String alertMessage, final Runnable doOnOkClicked, final String okButtonStr) {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ownerActivity);
		// A key that was never written reads as false, so every new alertId is shown exactly once.
		// All overloads share the same flag for the same alertId.
		final boolean alertShown = prefs.getBoolean(alertId, false);
		if (!alertShown) {
            displayAlert(ownerActivity, alertMessage, doOnOkClicked, okButtonStr);
			// The flag is set as soon as show() returns, not when the user dismisses the dialog.
			// If the process dies while the dialog is visible, it is still never shown again.
			// commit() writes synchronously on the calling thread.
			prefs.edit().putBoolean(alertId, true).commit();
		}
	}

	/**
	 * Displays the specified alert message in an alert dialog.
	 *
	 * @param ownerActivity
	 *            activity for which to display the alert.
	 * @param alertMessage
	 *            Message to display.
     * @param doOnOkClicked
     *            If non-null then the string given by okButtonStr is displayed together with Close and pressing the
     *            okButtonStr triggers the execution of the Runnable.
     * @param okButtonStr
     *            Ignored if doOnOkClicked is null. If doOnOkClicked is non-null and okButtonStr is null then
     *            R.string.general_alert_more_info_button is used.
	 */
    public static void displayAlert(final Activity ownerActivity, final String alertMessage, final Runnable doOnOkClicked, final String okButtonStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ownerActivity);
        // With a Runnable there are two buttons, Close and a positive button that runs it. Without
        // one there is only OK, and okButtonStr is ignored.
        if (doOnOkClicked != null) {
            builder.setNegativeButton(
                    R.string.general_alert_close_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // just dismiss.
                        }
                    });
            // A null okButtonStr falls back to the "more info" resource string.
            builder.setPositiveButton(okButtonStr != null ? okButtonStr : ownerActivity.getString(R.string.general_alert_more_info_button),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Runs on the thread that delivers the click. The dialog dismisses
                            // itself on any button click, so the Runnable needn't close it.
                            doOnOkClicked.run();
                        }
                    });
        }
        else {
            builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // just dismiss.
                                }
                            });
        }
        builder.setMessage(alertMessage);

        final AlertDialog alert = builder.create();
        // Ties the dialog to the activity that created it, so getOwnerActivity() returns it.
        alert.setOwnerActivity(ownerActivity);
        alert.show();
    }

}
