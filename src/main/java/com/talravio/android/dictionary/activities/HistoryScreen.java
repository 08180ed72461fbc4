/*
 * Shows either the translation history or the conjugation history, chosen by a HistoryType passed
 * in the intent as a memento string under the key "type". onCreate restores the type, fetches the
 * matching HistoryIndex and takes a single snapshot. The list adapter and click handling are built
 * on that snapshot. A tap opens the lookup fragment for translation history or the conjugation
 * fragment for conjugation history. Unlike the favorites screen, this class builds the list only
 * in onCreate and does not rebuild it on resume. The clear menu item empties the index and closes
 * the screen.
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
import com.talravio.dictionary.model.database.HistoryIndex;
import com.talravio.dictionary.model.database.HistoryIndexSnapshot;
import com.talravio.dictionary.model.database.HistoryType;
import com.talravio.dictionary.model.database.IWord;
import com.belrelix.util.android.LayoutUtil;
import com.belrelix.util.android.NavigationType;

public class HistoryScreen extends BaseActivity {

  ListView historyListView;
  TextView noResultsTextView;
  /**
   * Decides both which history index is loaded and which detail fragment a tap opens.
   */
  private HistoryType historyType;
  /**
   * Kept so the clear action acts on the same index the snapshot came from.
   */
  private HistoryIndex historyIndex;
  private IWord[] entries;
  private HistoryIndexSnapshot snapshot;

  /**
   * The extra key "type" must match the key read back in onCreate.
   */
  public static Intent intent(final Context ctx, final HistoryType type) {
    final Intent intent = new Intent(ctx, HistoryScreen.class);
    intent.putExtra("type", type.getMemento());
    return intent;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    setContentView(R.layout.history);
    super.onCreate(savedInstanceState);
    View v = findViewById(R.id.history_background);
    v.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
    historyType = HistoryType.fromMemento(getIntent().getStringExtra("type"));
    historyIndex = getDatabase().getHistoryIndex(historyType);
    // The list is built from this snapshot only here. Later history changes appear only after the
    // activity is created again.
    snapshot = historyIndex.snapshot();
    historyListView = (ListView) findViewById(R.id.history_items);
    noResultsTextView = (TextView) findViewById(R.id.no_results);
    noResultsTextView.setBackgroundColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.webview_screen_background));
    noResultsTextView.setTextColor(Preferences.getColorForAttribute(Preferences.refreshThemeForContext(this), R.attr.no_results_color));
    // Built once per onCreate, unlike the favorites screen, which builds a new adapter on every
    // resume.
    final DictionaryIndexAdapter adapter = new DictionaryIndexAdapter(this, getDatabase(), snapshot);
    historyListView.setAdapter(adapter);
    historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> arg0, final View v, final int idx, final long id) {
        // idx is the list position in the same snapshot the adapter shows.
        final Article a = snapshot.wordAtIndex(idx);
        // Only TRANSLATION and CONJUGATION are handled; any other history type throws
        // AssertionError on a tap.
        if (historyType == HistoryType.TRANSLATION)
          LayoutUtil.navigateToDetailFragment(HistoryScreen.this, LookupWordFragment.request(a), NavigationType.USER);
        else if (historyType == HistoryType.CONJUGATION)
          LayoutUtil.navigateToDetailFragment(HistoryScreen.this, ConjugationWordFragment.request(a), NavigationType.USER);
        else 
          throw new AssertionError();
      }
    });
    
    // An empty snapshot shows the message and a non-empty one hides it. This is decided once,
    // since the list is not rebuilt later.
    if(adapter.getCount() == 0) {
      noResultsTextView.setVisibility(View.VISIBLE);
    } else {
      noResultsTextView.setVisibility(View.GONE);
    }
  }
  
  @Override protected void onStart() {
    super.onStart();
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
    mi.inflate(R.menu.history_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.history_clear: {
        // Clears the underlying index and then closes the screen instead of rebuilding the list.
        // Without finish(), the displayed snapshot would keep showing the cleared entries.
        historyIndex.clear();
        finish();
        return true;
      }
      case android.R.id.home: {
        // Navigates to the parent activity declared for this screen within the same task.
        NavUtils.navigateUpFromSameTask(this);
        return true;
      }
      default:
        // Items not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }
  }

}
