/*
 * Second step of connecting a device to the cloud: the user types the pin and ConfirmDeviceTask
 * sends it through cloud.confirmDeviceSync off the main thread. The task field keeps at most one
 * attempt running and is cleared when the task finishes. The task implements IConfirmDeviceUI, so
 * the cloud call can hand it a welcome message. On success the screen shows that message in a
 * dialog, or a toast when there is none. On failure it shows an error on the pin field.
 */
package com.talravio.android.dictionary.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.IConfirmDeviceUI;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.dictionary.cloud.server.CloudSyncResult;
import com.belrelix.util.SaneAsyncTask;

/**
 * A screen for logging into the cloud.
 * Has controls for entering the pin that was sent to
 * user's email by server as a part of the login procedure.
 */
public class CloudConfirmDeviceScreen extends AppCompatActivity {

    // UI references.
    private EditText pinField;
    /**
     * This form view and the status view below are toggled by showProgress.
     */
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private DictionaryModel dictionaryModel;
    /**
     * Non-null while a confirm attempt runs, and attemptLogin ignores calls until it is cleared.
     */
    private SaneAsyncTask task = null;
    private Cloud cloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_confirm_device);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sent before this activity's onStart. It reaches Firebase only if an earlier activity
        // already set the shared instance.
        AnalyticUtils.event(this, "Cloud_ConfirmPinScreen");

        dictionaryModel = DictionaryModel.instance(getApplicationContext());
        cloud = dictionaryModel.getCloud();

        // Set up the login form.
        pinField = (EditText) findViewById(R.id.pin);
        pinField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submitting from the keyboard takes the same path as the sign-in button.
                // Returning true consumes the action.
                if (id == R.id.email || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        findViewById(R.id.sign_in_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLogin();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cloud_connect_device_screen, menu);
        return true;
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Blocks double submission, for example when the button is tapped twice quickly.
        if (task != null) {
            return;
        }

        // Reset errors.
        pinField.setError(null);

        // Store values at the time of the login attempt.
        String pin = pinField.getText().toString();
        // Trimming lets " 123456 " pass as six characters.
        pin = pin.trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid pin.
        int expectedPinLength = 6;
        // Only the length is checked, so "12345" and "1234567" are rejected while "abcdef" passes.
        // The server judges content.
        if (TextUtils.isEmpty(pin) || pin.length() != expectedPinLength) {
            pinField.setError(getString(R.string.error_invalid_pin));
            focusView = pinField;
            cancel = true;
        }

        // cancel is true only in the branch that also set focusView, so focusView is non-null
        // here.
        if (cancel) {
            // There was an error; don't attempt confirm and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user confirm pin attempt.
            task = new ConfirmDeviceTask(this, pin).execute();
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean showProgress) {
        // The status and the form are shown alternately, never both.
        mLoginStatusView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class ConfirmDeviceTask extends SaneAsyncTask implements IConfirmDeviceUI {
        /**
         * The trimmed pin as validated when the attempt started.
         */
        private final String pin;
        /**
         * Stays empty unless displayWelcomeMessage is called, and empty means the toast path on
         * success.
         */
        private String welcomeMessage = "";

        public ConfirmDeviceTask(Context context, String pin) {
            super(context);
            this.pin = pin;
        }

        @Override
        protected void onPreExecuteOnMainThread() {
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
        }

        @Override
        protected void doInBackground() {
            try {
                // Passes itself as the IConfirmDeviceUI so the cloud can deliver a welcome
                // message, and passes the task's cancellable so the request can be stopped.
                cloud.confirmDeviceSync(pin, this, getCancellable());
            } catch (CloudApiFailure error) {
                // Records the failure with setError instead of letting it escape the background
                // method.
                setError(error);
            }
        }

        @Override
        protected void onSucceededOnMainThread() {
            AnalyticUtils.event(CloudConfirmDeviceScreen.this, "Cloud_Connected");
            // With a message, the activity closes only when OK is pressed. Without one, it closes
            // at once and shows the logged-in toast.
            if (welcomeMessage.length() > 0) {
                AlertDialog.Builder b = new AlertDialog.Builder(CloudConfirmDeviceScreen.this);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                b.setMessage(welcomeMessage);
                b.show();
            }else {
                finish();
                Toast.makeText(CloudConfirmDeviceScreen.this, R.string.cloud_notification_logged_in, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onFailedOnMainThread(Throwable exception) {
            // Starts from the generic server error and replaces it with the invalid-pin text only
            // for a CloudApiFailure reporting INVALID_PIN.
            pinField.setError(getString(R.string.error_server));
            if (exception instanceof CloudApiFailure) {
                final CloudApiFailure error = (CloudApiFailure) exception;
                if (error.is(CloudSyncResult.INVALID_PIN)) {
                    pinField.setError(getString(R.string.error_invalid_pin));
                }
            }
            pinField.requestFocus();
        }

        @Override
        protected void onFinishedOnMainThread() {
            // Clearing task lets attemptLogin start another attempt, and the form comes back.
            task = null;
            showProgress(false);
        }

        @Override
        public void displayWelcomeMessage(String message) {
            // Only stored here; it is read later in onSucceededOnMainThread.
            welcomeMessage = message;
        }
    }
}
