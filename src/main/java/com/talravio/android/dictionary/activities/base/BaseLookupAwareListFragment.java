/*
 * Keeps a list scrolled to the word typed in a search box and re-runs the list query when the
 * database changes. onViewCreated registers the fragment as a database observer, restores the
 * saved query and hooks a text watcher that stores each new query and calls performSearch.
 * performSearch finds the query's position in the subclass's index, scrolls the list there, and
 * shows or hides the online lookup icon. Subclasses supply getIndex and updateQuery. updateQuery
 * runs on the first onResume, at once on a database update while visible, or on the next onResume
 * if the update came while hidden.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.OnlineLookupScreen;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.activities.util.VisualUtils;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.DatabaseObserver;
import com.talravio.dictionary.model.database.IWord;
import com.talravio.dictionary.model.platform.PlatformUtil;

public abstract class BaseLookupAwareListFragment extends BaseListFragment implements DatabaseObserver {
    private static final String TAG = BaseLookupAwareListFragment.class.getSimpleName();

    /**
     * Bundle key under which the current query survives recreation; onViewCreated reads it back.
     */
    private static final String STATE_KEY_QUERY = "query";

    protected String queryString = "";
    /**
     * Starts true so the first onResume builds the list; databaseUpdated sets it again when an
     * update arrives while the fragment is not visible.
     */
    private boolean updateQueryOnRestart = true;
    private Handler handler;
    private boolean searchingEnabled = false;

    private ImageButton onlineLookupIcon;
    private EditText searchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Bound to the activity's main looper so databaseUpdated can repost itself from a worker
        // thread.
        handler = new Handler(activity.getMainLooper());
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // Removed again in onDestroy, not onDestroyView, so the fragment stays registered while
        // only its view is torn down.
        getDatabase().addObserver(this);

        if (savedInstanceState != null) {
            queryString = savedInstanceState.getString(STATE_KEY_QUERY);
        }
        // Covers a bundle without the key, where getString yields null, so later
        // queryString.length() and endsWith calls never see null.
        if (queryString == null) {
            queryString = "";
        }

        onlineLookupIcon = (ImageButton) contentView.findViewById(R.id.online_lookup_icon);
        // The icon is optional in the layout; it starts hidden and performSearch decides when to
        // show it.
        if (onlineLookupIcon != null) {
            onlineLookupIcon.setVisibility(View.GONE);
            onlineLookupIcon.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performOnlineLookup();
                }
            });
        }

        searchQuery = (EditText) contentView.findViewById(R.id.search_query);
        if (searchQuery != null) {
            VisualUtils.addClearButton(getActivity(), searchQuery);
            searchQuery.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString();
                    // When the text is a menu special sequence it is consumed and the box is
                    // cleared; that setText fires this watcher again with empty text.
                    if(MainMenu.interpretSpecialSequence(getActivity(), query)) {
                        searchQuery.setText("");
                    } else {
                        queryString = query;
                        performSearch();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            // Putting the restored text back fires afterTextChanged, which runs a search for it
            // right away.
            searchQuery.setText(queryString);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        searchingEnabled  = true;
        // Consumes the pending flag before calling updateQuery, so one deferred update runs once
        // per resume.
        if(updateQueryOnRestart) {
            updateQueryOnRestart = false;
            updateQuery();
        }
    }

    @Override
    public void onPause() {
        searchingEnabled  = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        getDatabase().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Default has no full index; subclasses with one override it.
     */
    protected Bucket getFullIndex() {
        return null;
    }

    protected boolean isFullIndexDifferentFromActiveIndex() {
        return getDatabase().isFree();
    }

    abstract protected Bucket getIndex();

    protected void performSearch() {
        // Returns early when the fragment is detached, e.g. when a watcher or posted update
        // arrives after the activity is gone.
        if (this.getActivity() == null) {
            return;
        }

        Bucket bucket = getIndex();
        long t1 = System.currentTimeMillis();
        // An empty query scrolls to the top; otherwise indexOfWord can return a negative value,
        // which isExactMatchFound treats as no match.
        int pos = queryString.length() == 0 ? 0 : bucket.indexOfWord(queryString);
        getListView().setSelectionFromTop(pos, 0);

        boolean isEligableForOnlineLookup = isEligibleForOnlineLookup();
        // A trailing space asks for an online lookup: "haus " requests it while "haus" does not.
        boolean isOnlineLookupRequested = isEligableForOnlineLookup && queryString.endsWith(" ");
        if (isOnlineLookupSupportedByScreenLayout()) {
            // The icon appears only when the query is eligible and the user either asked with a
            // trailing space or the word at pos does not match the query exactly.
            if ((isEligableForOnlineLookup &&
                    (isOnlineLookupRequested ||
                            !isExactMatchFound(bucket, queryString, pos))) && !"de".equals(Language.JAPANESE.getShortName())) {
                onlineLookupIcon.setVisibility(View.VISIBLE);
            } else {
                onlineLookupIcon.setVisibility(View.GONE);
            }
        }
        long t2 = System.currentTimeMillis();
        Log.i(TAG, "performSearch() took " + (t2-t1) + " ms");
    }

    private boolean isExactMatchFound(Bucket bucket, String query, int pos) {
        if (pos < 0) {
            return false;
        }
        Log.i(TAG, "isExactMatchFound: pos=" + pos +
                ", q=" + query);
        return bucket.wordAtIndex(pos).isExactMatchForQuery(query);
    }

    protected boolean isOnlineLookupSupportedByScreenLayout() {
        return false;
    }

     /**
      * Needs the root model to allow online lookup and a normalized query longer than one
      * character, so a single letter never shows the icon.
      */
     private boolean isEligibleForOnlineLookup() {
        return getRootModel().isEligibleForOnlineLookup() &&
                PlatformUtil.normalize(queryString, null).length() > 1;
    }

    protected void performOnlineLookup() {
        Intent intent = new Intent(getActivity(), OnlineLookupScreen.class);
        // Trimmed so the trailing space used to request the lookup is not sent as part of the
        // word.
        intent.putExtra("word", queryString.trim());
        startActivity(intent);
    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_KEY_QUERY, queryString);
    }


    @Override
    public void databaseUpdated() {
        // A cloud sync reports from its worker; the list is rebuilt on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The reposted call runs on the main thread, passes the looper check and takes the
            // normal path below.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    databaseUpdated();
                }
            });
            return;
        }
        // While hidden, the rebuild waits for the next onResume instead of touching an invisible
        // list.
        if (isVisible()) {
            updateQuery();
        } else {
            updateQueryOnRestart = true;
        }
    }

    @Override
    public void userWordUpdated(IWord word) {
        // Only replaces the stored query; the search box and the list are not updated here.
        queryString = word.getWord();
    }

    /**
     * Subclasses rebuild the list's adapter here.
     */
    abstract protected void updateQuery();


    public View getFieldToFocusOnShow() {
        // Fails loudly for layouts without a search field instead of returning null.
        if (searchQuery == null) {
            throw new RuntimeException("No view to focus on.");
        }
        return searchQuery;
    }
}
