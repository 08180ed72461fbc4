/*
 * Shows one phrasebook category: its title and a list of its phrases. The category index comes
 * from the fragment arguments set by request. The list is rebuilt from the database on every
 * onResume, so changes made in CustomPhraseEditorScreen appear on return. Only the custom-phrases
 * category gets row clicks and an add menu, and both open the editor. Without an active
 * subscription, a footer linking to the subscription screen is added below the list.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.adapters.PhraseListViewAdapter;
import com.talravio.dictionary.model.database.PhrasebookItem;
import com.belrelix.util.android.NavigationRequest;

import java.util.Arrays;
import java.util.List;

public class PhrasebookCategoryFragment extends BaseFragment {

    /**
     * Builds a navigation request naming this fragment and its host screen, and stores the
     * category index under "category", the key onCreateView reads back.
     */
    public static NavigationRequest request(int category) {
        return new NavigationRequest(PhrasebookCategoryFragment.class, PhrasebookCategoryScreen.class)
                .withInt("category", category);
    }
    private TextView nameView;
    private ListView phraseListView;
    /**
     * Stays 0 when the fragment has no arguments, so that case shows category 0.
     */
    int category;
    List<PhrasebookItem> phrases;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phrasebook_category, container, false);
        nameView = (TextView) view.findViewById(R.id.name);
        phraseListView = (ListView) view.findViewById(R.id.phrase_list);

        if (getArguments() != null) {
            category = getArguments().getInt("category");
        }
        String categoryTitle = getDatabase().phrasebookCategoryTitle(category);
        nameView.setText(categoryTitle);
        // Only the custom phrases category gets the options menu, which holds the add-phrase
        // action.
        setHasOptionsMenu(isCustomPhrasesCategory());
        return view;
    }

    public boolean isCustomPhrasesCategory() {
        return category == getDatabase().myPhrasesCategoryIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter replaces the old one on each resume, rather than the existing one being
        // updated in place.
        PhrasebookItem[] items = getDatabase().phrasebookCategoryItems(category);
        phrases = Arrays.asList(items);
        PhraseListViewAdapter adapter = new PhraseListViewAdapter(getContext(), phrases);
        if (isCustomPhrasesCategory()) {
            // Rows open the editor only in the custom category, passing the phrase's item index;
            // rows in other categories get no listener here.
            adapter.setOnPhraseListClickListener(new PhraseListViewAdapter.OnPhraseListClickListener() {
                @Override
                public void onRowClickListener(PhrasebookItem phrase) {
                    startActivity(CustomPhraseEditorScreen.intent(getActivity(), phrase.getItemIndex()));
                }
            });
        }
        phraseListView.setAdapter(adapter);

        // The footer is added only once, even when the fragment resumes again
        if (!getRootModel().getCloud().isSubscriptionActive() && phraseListView.getFooterViewsCount() == 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View footerView = inflater.inflate(R.layout.footer_phrasesbook_category, null, false);
            phraseListView.addFooterView(footerView);

            // The whole footer row acts as the link to the subscription screen.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CloudSubscriptionScreen.class);
                    startActivity(intent);
                }
            });
        }
    }


    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.my_phrases_menu, menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.add_custom_phrase:
                // Passes -1 instead of an existing item index, unlike row clicks.
                startActivity(CustomPhraseEditorScreen.intent(getActivity(), -1));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
