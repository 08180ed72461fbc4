package com.talravio.android.dictionary.activities.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;

/**
 * Hosts one fragment, made by createFragment, with the intent extras as its arguments (a
 * NavigationRequest turns the fragment arguments into these extras).
 */
public abstract class BaseSingleFragmentActivity extends BaseActivity {

    /** The hosted fragment, new or restored. */
    private Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is made.
        Preferences.refreshThemeForContext(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);
        adManager.initialize((LinearLayout) findViewById(R.id.ad_container));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a recreation the fragment manager has already restored the fragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /** The hosted fragment; set once onCreate has run. */
    protected Fragment getFragment() {
        return fragment;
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
}
