package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

/**
 * Shows the settings (R.xml.settings), plus the debug settings (R.xml.debug_settings) when started
 * with the extra "debug" set to true.
 */
public class SettingsScreen extends BaseSingleFragmentActivity {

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
    }

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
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
