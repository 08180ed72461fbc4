/*
 * Shows the phrasebook category list, or phrase search results when a query is set. performSearch
 * fills searchItems from the database using the inherited queryString, and updateQuery picks an
 * adapter for whichever mode is active. Searches with no results are counted in the activity's
 * preferences so that a one-time promotional dialog can appear. A click on either list opens the
 * matching category's detail fragment.
 */
package com.talravio.android.dictionary.activities.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.PhrasebookCategoryFragment;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.adapters.PhraseListViewAdapter;
import com.talravio.android.dictionary.adapters.PhrasebookCategoriesAdapter;
import com.talravio.android.dictionary.db.indexes.PhrasebookCategoriesCursor;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

import java.util.Arrays;
import java.util.List;

public class PhrasebookCategoriesFragment extends BaseLookupAwareListFragment implements
        IMasterFragment {

    /**
     * Null means category mode. Non-null, even when empty, means search mode. onListItemClick
     * reads it to map a row to a category.
     */
    private PhrasebookItem[] searchItems;

    /**
     * Set on the first result-less update and cleared once results appear, so a run of empty
     * updates counts as one empty search.
     */
    private boolean emptySearch = false;

    public PhrasebookCategoriesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.phrasebook_categories, container, false);
        // Retaining the instance keeps searchItems and emptySearch across configuration changes,
        // and onViewCreated then redraws them.
        setRetainInstance(true);
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticUtils.event(getActivity(), "Phrasebook_Tab");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateQuery();
    }

    @Override
    protected Bucket getIndex() {
        return null;
    }

    @Override
    protected void performSearch() {
        // A null or empty query clears the results, so updateQuery falls back to the category
        // list.
        if (queryString != null && queryString.length() > 0) {
            searchItems = getDatabase().phrasebookSearchFor(queryString.toLowerCase());
        } else {
            searchItems = null;
        }
        updateQuery();
    }

    private void showPhraseMatesDialogIfNeeded() {
        if(!emptySearch) {
            if (queryString != null && queryString.length() > 0) {
                emptySearch = true;
                // The flag is set before the preference check, so repeated empty updates for the
                // same search don't add to the counter.
                SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);

                // show once, after three earlier searches without results
                int numberOfEmptySearches = prefs.getInt("empty_search_number", 0);
                // The counter moves 0→1→2→3 with no dialog. The fourth counted empty search sees
                // 3, shows the dialog and stores 4. After that the check fails, so the dialog
                // never returns and the key is no longer written.
                if (numberOfEmptySearches <= 3) {
                    if (numberOfEmptySearches == 3) {
                        showPhraseMatesDialog();
                    }
                    // count this search without results
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("empty_search_number", numberOfEmptySearches + 1);
                    // commit writes to disk synchronously before returning.
                    editor.commit();
                }
            }
        }
    }

    @Override
    protected void updateQuery() {
        if (searchItems == null) {
            setListAdapter(new PhrasebookCategoriesAdapter(getActivity(), R.layout.phrasebook_categories_row,
                    new PhrasebookCategoriesCursor(getDatabase()), PhrasebookCategoriesCursor.COLUMN_NAMES,
                    new int[] { R.id.img, R.id.name }));
        } else {
            List<PhrasebookItem> list = Arrays.asList(searchItems);
            setListAdapter(new PhraseListViewAdapter(getContext(), list));
        }

        // A null list also reaches the helper, but the helper only counts when queryString is
        // non-empty.
        if(searchItems == null || searchItems.length == 0) {
            showPhraseMatesDialogIfNeeded();
        } else {
            emptySearch = false;
        }
    }

    private void showPhraseMatesDialog(){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("Want more phrases?");

        alertDialog.setMessage("PhraseMates is an app we developed with millions of phrases in several languages.\n\nDo you want to try PhraseMates for free?");

        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market: URI opens an installed store app. If nothing can handle it, the
                    // https page is opened instead, and that second start is not guarded.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.belrelix.phrasemates")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.belrelix.phrasemates")));
                }
            }
        });
        AlertDialog dialog = alertDialog.create();
        // Not cancelable, so Back or an outside tap won't dismiss it; the user must press a
        // button.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AnalyticUtils.event(getActivity(), "Phrasebook_ViewCategory");
        // A search result opens the category that holds the phrase.
        LayoutUtil.navigateToDetailFragment(this, getItemNavigationRequest(searchItems != null
                ? searchItems[position].getCategoryIndex() : position), NavigationType.USER);
    }

    private NavigationRequest getItemNavigationRequest(int position) {
        return PhrasebookCategoryFragment.request(position);
    }

    public NavigationRequest createInitialDetailNavigationRequest() {
        // Detail starts at category 0.
        return getItemNavigationRequest(0);
    }

    public View getFieldToFocusOnShow() {
        return null;
    }

    @Override
    public AdInfo getAdInfo() {
        return new AdInfo();
    }
}
