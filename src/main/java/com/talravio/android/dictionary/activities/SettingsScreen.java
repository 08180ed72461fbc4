package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.MenuItem;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;

/**
 * Shows the settings (R.xml.settings), plus the debug settings (R.xml.debug_settings) when started
 * with the extra "debug" set to true.
 */
public class SettingsScreen extends BaseActivity {

    public static final String EXTRA_DEBUG = "debug";

    public static Intent intent(Context context, boolean debug) {
        Intent intent = new Intent(context, SettingsScreen.class);
        intent.putExtra(EXTRA_DEBUG, debug);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            SettingsFragment fragment = new SettingsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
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
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.settings);
            Bundle arguments = getArguments();
            if (arguments != null && arguments.getBoolean(EXTRA_DEBUG, false)) {
                addPreferencesFromResource(R.xml.debug_settings);
            }
        }
    }
}
