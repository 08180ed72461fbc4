/*
 * Shows the conjugation index as a searchable list in the verbs tab, built on the lookup-aware
 * base list. updateQuery binds a DictionaryIndexAdapter over the conjugation index and re-applies
 * the current search. getIndex returns that same index, so a tapped row position maps straight to
 * a word. Taps open the word's conjugation detail through LayoutUtil, and the options menu adds a
 * history entry.
 */
package com.talravio.android.dictionary.activities.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ConjugationWordFragment;
import com.talravio.android.dictionary.activities.DictionaryIndexAdapter;
import com.talravio.android.dictionary.activities.HistoryScreen;
import com.talravio.android.dictionary.activities.base.BaseLookupAwareListFragment;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.dictionary.model.database.Bucket;
import com.talravio.dictionary.model.database.HistoryType;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

public class ConjugateFragment
        extends BaseLookupAwareListFragment
        implements IMasterFragment {

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the shared dictionary layout, which gives the base class its list, search box and
        // optional online lookup icon.
        View view = inflater.inflate(R.layout.dictionary, container, false);
        // Without this the fragment's onCreateOptionsMenu is not called and the history action
        // never appears.
        setHasOptionsMenu(true);

        return view;
    }

    private void openHistory() {
        startActivity(HistoryScreen.intent(getActivity(), HistoryType.CONJUGATION));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Logged on every start, not only the first one.
        AnalyticUtils.event(getActivity(), "Verbs_Tab");
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
    }

    @Override
    protected void updateQuery() {
        // A fresh adapter is built each time so a database update is shown; performSearch then
        // scrolls back to the current query.
        setListAdapter(new DictionaryIndexAdapter(getActivity(),
                getDatabase(), getDatabase().getConjugationIndex()));
        performSearch();
    }

    @Override
    protected Bucket getIndex() {
        // Must be the same index the adapter was built on, or row positions would point at other
        // words.
        return getDatabase().getConjugationIndex();
    }

    @Override
    protected Bucket getFullIndex() {
        return getDatabase().getFullConjugationIndex();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AnalyticUtils.event(getActivity(), "Verbs_View");
        // Passes the user navigation type so the detail opens within the current screen's layout.
        LayoutUtil.navigateToDetailFragment(this,
                getItemNavigationRequest(position),
                NavigationType.USER_WITHIN_SCREEN);
    }

    private NavigationRequest getItemNavigationRequest(int position) {
        // The list position is used directly as an index position, which holds because the adapter
        // and getIndex share one index.
        return ConjugationWordFragment.request(getIndex().wordAtIndex(position));
    }

    @Override
    public NavigationRequest createInitialDetailNavigationRequest() {
        // The first conjugation entry is shown as the initial detail.
        return getItemNavigationRequest(0);
    }

    @Override
    public AdInfo getAdInfo() {
        return new AdInfo();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the conjugation tab's own items, including the history action, after anything the
        // superclass adds.
        inflater.inflate(R.menu.conjugation_tab_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // History opens filtered to conjugation lookups; other items fall through to the
            // superclass.
            case R.id.action_history:
                openHistory();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
