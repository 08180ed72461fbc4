package com.talravio.android.dictionary.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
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

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.android.dictionary.util.StringUtil;
import com.belrelix.dictionary.cloud.Cloud;
import com.belrelix.dictionary.cloud.server.CloudApiFailure;
import com.belrelix.util.SaneAsyncTask;

/**
 * A login screen for users to register at the cloud server.
 * If user already registered logging in will sync the data in the client
 * to the server.
 */
public class CloudConnectDeviceScreen extends AppCompatActivity {

    // UI references.
    private EditText mEmailView;
    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView introMessageView;
    private TextView mLoginStatusMessageView;
    private DictionaryModel dictionaryModel;
    /**
     * Non-null while a connect request is running, which blocks a second attempt.
     * onFinishedOnMainThread clears it.
     */
    private SaneAsyncTask task = null;
    private Cloud cloud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_connect_device);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnalyticUtils.event(this, "Cloud_ConnectScreen");

        dictionaryModel = DictionaryModel.instance(getApplicationContext());
        cloud = dictionaryModel.getCloud();

        // Set up the login form.
        introMessageView = (TextView) findViewById(R.id.intro_message);
        mEmailView = (EditText) findViewById(R.id.email);
        // Prefilled with the stored cloud email; null shows as an empty field.
        mEmailView.setText(StringUtil.nullToEmpty(cloud.getEmail()));

        mEmailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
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

    /**
     * The intro text depends on whether the subscription was bought with the current account.
     * onStart calls this, so the text is refreshed each time the screen becomes visible.
     */
    void update() {
        int id = cloud.isSubscriptionIapPurchasedWithCurrentAccount()
                ?  R.string.cloud_connect_screen_intro_message_if_purchased
                :  R.string.cloud_connect_screen_intro_message_if_logging_in;
        introMessageView.setText(id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
        update();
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
        // Ignore repeated submits while a request is running.
        if (task != null) {
            return;
        }

        // Reset errors.
        mEmailView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        } else if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            task = new UserLoginTask(this, email).execute();
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean showProgress) {
        mLoginStatusView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        mLoginFormView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Represents an asynchronous login/registration task used to authenticate
     * the user.
     */
    public class UserLoginTask extends SaneAsyncTask {
        private final String email;

        public UserLoginTask(Context context, String email) {
            super(context);
            this.email = email;
        }

        @Override
        protected void onPreExecuteOnMainThread() {
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            showProgress(true);
        }

        @Override
        protected void doInBackground() {
            try {
                // On success the user goes on to the confirm screen to enter the pin.
                cloud.connectDeviceSync(email, getCancellable());
            } catch (CloudApiFailure error) {
                setError(error);
            }
        }

        @Override
        protected void onSucceededOnMainThread() {
            // This screen finishes before the confirm screen opens, so Back from the confirm
            // screen does not return here.
            finish();
            showCloudConfirmDeviceScreen();
        }

        @Override
        protected void onFailedOnMainThread(Throwable exception) {
            // Every failure shows the same server error. Unlike the confirm screen, no failure
            // kind is told apart.
            mEmailView.setError(getString(R.string.error_server));
            mEmailView.requestFocus();
        }

        @Override
        protected void onFinishedOnMainThread() {
            // Clearing the task allows a new attempt after either success or failure.
            task = null;
            showProgress(false);
        }
    }

    /**
     * The intent carries no email; the confirm screen asks only for the pin.
     */
    void showCloudConfirmDeviceScreen() {
        final Intent intent = new Intent(this, CloudConfirmDeviceScreen.class);
        startActivity(intent);
    }
}
