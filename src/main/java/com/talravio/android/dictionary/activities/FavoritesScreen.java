/*
 * Lists the words read from the user database's favorites and opens the lookup screen for a tapped
 * word. onCreate only wires the views and the click listener. Each onResume then rereads the
 * favorites and wraps them in a fresh FavoritesIndexSnapshot. It also builds a new
 * DictionaryIndexAdapter over that snapshot, so favorites changed elsewhere show up on return. A
 * "no results" text replaces the list whenever the snapshot is empty.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.FavoritesIndexSnapshot;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

public class FavoritesScreen extends BaseActivity {

  /**
   * Stays null until onCreate assigns it, which is what onResume checks.
   */
  ListView favoritesListView;
  TextView noResultsTextView;
  /**
   * The array must be an Article[] at runtime, because updateFavoritesData casts it and would
   * otherwise throw ClassCastException.
   */
  private IWord[] entries;
  /**
   * Replaced on every reload. The click listener reads this field, so tapped positions resolve
   * against the same snapshot the current adapter shows.
   */
  private FavoritesIndexSnapshot snapshot;

  public static Intent intent(final Context ctx) {
    return new Intent(ctx, FavoritesScreen.class);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // The layout is set before super.onCreate, so the base class's onCreate already has these
    // views available.
    setContentView(R.layout.history);
    super.onCreate(savedInstanceState);
    View v = findViewById(R.id.history_background);
    v.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
    this.favoritesListView = (ListView) findViewById(R.id.history_items);
    this.noResultsTextView = (TextView) findViewById(R.id.no_results);
    noResultsTextView.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
    noResultsTextView.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.no_results_color));
    // The listener is attached once here, while the adapter is swapped on each resume. It works
    // because it reads the snapshot field at click time.
    this.favoritesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> arg0, final View v, final int idx, final long id) {
        // idx is the list position, and it indexes the same snapshot that backs the adapter.
        final Article a = snapshot.wordAtIndex(idx);
        LayoutUtil.navigateToDetailFragment(FavoritesScreen.this, LookupWordFragment.request(a), NavigationType.USER);
      }
    });
  }

  /**
   * Rebuilds the adapter from scratch instead of notifying the old one, so each call reflects the
   * current favorites.
   */
  private void updateFavoritesData() {
    this.entries = getDatabase().getUserDatabase().readFavorites();
    snapshot = new FavoritesIndexSnapshot((Article[]) entries);
    DictionaryIndexAdapter adapter = new DictionaryIndexAdapter(this, getDatabase(), snapshot);
    favoritesListView.setAdapter(adapter);
    // Checks the count through the adapter, which returns the snapshot's word count. An empty
    // favorites list shows the message and a non-empty one hides it.
    if(adapter.getCount() == 0) {
      noResultsTextView.setVisibility(View.VISIBLE);
    } else {
      noResultsTextView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads only after onCreate has set the list view, so that updateFavoritesData has a view to
    // fill.
    if(favoritesListView != null) {
      updateFavoritesData();
    }
  }
  
  @Override protected void onStart() {
    super.onStart();
    // Paired with AnalyticUtils.onStop in onStop.
    AnalyticUtils.onStart(this);
  }
  
  
  @Override protected void onStop() {
    AnalyticUtils.onStop(this);
    super.onStop();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    super.onCreateOptionsMenu(menu);
    final MenuInflater mi = getMenuInflater();
    mi.inflate(R.menu.favorites_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // Only the home button is handled here. Other items from favorites_menu fall through to
        // the base class.
        NavUtils.navigateUpFromSameTask(this);
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
