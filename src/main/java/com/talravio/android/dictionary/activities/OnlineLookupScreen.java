/*
 * Shows a word's entries from several online lookup sources as swipeable pages, with one
 * action-bar tab for each source. onCreate starts an OnlineLookupLoadInfoTask, which calls back
 * sourcesLoaded or sourceLoadFailed. sourcesLoaded builds the pager adapter and the tabs.
 * sourceLoadFailed shows the error overlay and enables the retry menu item, which restarts
 * loading. The state field decides which of the pager, the loading overlay and the error overlay
 * is visible. The chosen source is saved in default shared preferences and restored as the
 * starting tab the next time sources load.
 */
package com.talravio.android.dictionary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.model.WordViewsTracker;

import java.util.List;

public class OnlineLookupScreen extends BaseActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener, OnlineLookupLoadInfoTask.Delegate {
    public static final String ARG_WORD = "word";
    public static final String TAG = "OnlineLookupScreen";
    private ViewPager viewPager;
    private String word;
    /**
     * False while tabs are being built and the saved choice restored, so tab callbacks fired by
     * that setup do not overwrite the stored preference; only selections made after setup are
     * saved.
     */
    private boolean preferredSourceInitialized;
    /**
     * Kept so a tab position can be mapped back to its source id; it stays null until the first
     * successful load.
     */
    private List<OnlineLookupSource> sources;
    private ViewGroup loadingOverlay;
    private ViewGroup errorOverlay;
    private State state;
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_lookup_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        word = intent.getStringExtra(ARG_WORD);
        // Recorded on each onCreate, before loading starts, together with the subscription state
        // and the foreign language's short name.
        boolean serviceActive = getRootModel().getCloud().isSubscriptionActive();
        String lang = getDatabase().getForeignLanguage().getShortName();
        WordViewsTracker.trackWordOnlineLookup(this, word, lang, serviceActive);
        viewPager = (ViewPager) findViewById(R.id.pager);
        loadingOverlay = (ViewGroup) findViewById(R.id.loading_overlay);
        errorOverlay = (ViewGroup) findViewById(R.id.error_overlay);
        // Loading starts only after the overlays are found, because setState changes all three
        // views.
        startLoading();
        adManager.initialize((LinearLayout) findViewById(R.id.mainLayout));
    }

    private void startLoading() {
        setState(State.LOADING);
        // Reset so that a retry rebuilds the tabs without saving a preference while doing so.
        preferredSourceInitialized = false;
        new OnlineLookupLoadInfoTask(this, word, this).execute();
    }

    @Override
    public void sourcesLoaded(List<OnlineLookupSource> sources) {
        // The adapter gets the same list that initializeTabNavigation stores, so a page index and
        // a tab position name the same source.
        viewPager.setAdapter(new OnlineLookupPagesAdapter(getSupportFragmentManager(), sources));
        initializeTabNavigation(sources);
        // Switched to NORMAL last, so the pager becomes visible only once it is on the restored
        // page.
        setState(State.NORMAL);
    }

    @Override
    public void sourceLoadFailed() {
        setState(State.ERROR);
    }

    private void initializeTabNavigation(List<OnlineLookupSource> sources) {
        this.sources = sources;
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (OnlineLookupSource source : sources) {
            ActionBar.Tab tab = actionBar.newTab().setText(source.getLabel()).setTabListener(this);
            actionBar.addTab(tab);
        }

        String preferredSourceId = getPreferredSourceId();
        Log.i(TAG, "online_lookup_source_id is " + preferredSourceId);
        // When no source has the stored id, findSourceIndex gives -1 and the pager stays on its
        // first page; for example, with ids a, b, c and stored b, index 1 is selected.
        if (preferredSourceId != null) {
            int preferredIndex = findSourceIndex(sources, preferredSourceId);
            Log.i(TAG, "online_lookup_source_id index = " + preferredIndex);
            if (preferredIndex >= 0) {
                viewPager.setCurrentItem(preferredIndex);
                actionBar.setSelectedNavigationItem(preferredIndex);
            }
        }
        preferredSourceInitialized = true;
        // Registered only after the choice is restored, so page changes before this point never
        // reach onPageSelected.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        int index = tab.getPosition();
        viewPager.setCurrentItem(index);
        // The null and size checks stop a tab position from indexing past the stored list.
        if (preferredSourceInitialized && sources != null && index < sources.size()) {
            setPreferredSourceId(sources.get(index).getId());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageSelected(int position) {
        // With no tabs, as with an empty source list, there is no navigation item to select, so
        // the call is skipped.
        if (getSupportActionBar().getTabCount() == 0) {
            return;
        }
        getSupportActionBar().setSelectedNavigationItem(position);
    }

    enum State {
        NORMAL, LOADING, ERROR
    }

    /**
     * Builds one page fragment per source and passes it only the source URL, under the "url"
     * argument; being a state adapter, it may destroy off-screen fragments and keep only their
     * saved state.
     */
    static class OnlineLookupPagesAdapter extends FragmentStatePagerAdapter {
        private final List<OnlineLookupSource> sources;

        public OnlineLookupPagesAdapter(FragmentManager fragmentManager, List<OnlineLookupSource> sources) {
            super(fragmentManager);
            this.sources = sources;
        }

        @Override
        public Fragment getItem(int position) {
            OnlineLookupSourcePageFragment fragment = new OnlineLookupSourcePageFragment();
            OnlineLookupSource source = sources.get(position);
            Bundle args = new Bundle();
            args.putString("url", source.getUrl());
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return sources.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.online_lookup_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.retry);
        if (item != null) {
            // Retry is shown and enabled only in the ERROR state; setState invalidates the menu,
            // so this runs again after each change.
            item.setVisible(canRetry()).setEnabled(canRetry());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Retry is ignored outside ERROR, so a second load cannot start while one is running.
        if (id == R.id.retry && canRetry()) {
            startLoading();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean canRetry() {
        return state == State.ERROR;
    }

    void setState(State state) {
        Log.i(TAG, "State is now " + state);
        this.state = state;
        // The pager becomes INVISIBLE rather than GONE, so it keeps its place in the layout while
        // hidden.
        viewPager.setVisibility(state == State.NORMAL ? View.VISIBLE : View.INVISIBLE);
        loadingOverlay.setVisibility(state == State.LOADING ? View.VISIBLE : View.GONE);
        errorOverlay.setVisibility(state == State.ERROR ? View.VISIBLE : View.GONE);
        invalidateOptionsMenu();
    }

    /**
     * Linear search that returns the position of the first source whose id equals id, or -1 when
     * none matches.
     */
    private int findSourceIndex(List<OnlineLookupSource> sources, String id) {
        int i = 0;
        for (OnlineLookupSource source : sources) {
            if (source.getId().equals(id)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    /**
     * Returns the stored id, or the default when nothing has been saved yet.
     */
    String getPreferredSourceId() {
        return preferences.getString("online_lookup_source_id", "");
    }

    void setPreferredSourceId(String id) {
        Log.i(TAG, "online_lookup_source_id := " + id);
        // commit writes synchronously, so the choice is stored before the call returns.
        preferences.edit().putString("online_lookup_source_id", id).commit();
    }
}
