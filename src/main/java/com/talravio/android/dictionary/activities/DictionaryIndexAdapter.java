/*
 * Shows the words of a BasicIndex as list rows, each with the word's text and a flag icon for its
 * source language. The constructor reads the theme colors, the layout inflater and both language
 * icons once. getView then fetches the Article at each position and picks the icon by comparing
 * its source language with the database's first language. It also colors words from a user source
 * with a separate color list, and reuses recycled row views when the list passes them in.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.dictionary.model.Language;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.BasicIndex;
import com.talravio.dictionary.model.database.Database;

public final class DictionaryIndexAdapter extends BaseAdapter {
  
  /**
   * Indexed directly by Language.getCode(), so the entry at position N is the icon for the
   * language whose code is N. A code of 7 or more makes the constructor throw
   * ArrayIndexOutOfBoundsException.
   */
  private static final int LANG_ICON_RESOURCE_IDS[] = {
    R.drawable.ic_lang_en,
    R.drawable.ic_lang_es,
    R.drawable.ic_lang_de,
    R.drawable.ic_lang_it,
    R.drawable.ic_lang_fr,
    R.drawable.ic_lang_pt,
    R.drawable.ic_lang_ja
  };
  
  /**
   * iconEn is the icon for the database's first language, and iconXx is the icon for its foreign
   * language.
   */
  private final Drawable iconEn, iconXx;
  private final BasicIndex index;
  private final LayoutInflater inflater;
  private final Language firstLanguage;
  private ColorStateList standardColors;
  private ColorStateList customColors;
  
  
  public DictionaryIndexAdapter(Context context, Database db, BasicIndex index) {
    this.index = index;
    // The colors and drawables below are read through the context returned here, so they follow
    // whatever theme it applies.
    context = Preferences.refreshThemeForContext(context);
    this.standardColors = ColorStateList.valueOf(Preferences.getColorForAttribute(context, R.attr.dictionary_list_item_text));
    this.customColors = context.getResources().getColorStateList(R.color.word_custom);
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    firstLanguage = db.getFirstLanguage();
    iconEn = context.getResources().getDrawable(LANG_ICON_RESOURCE_IDS[firstLanguage.getCode()]);
    iconXx = context.getResources().getDrawable(LANG_ICON_RESOURCE_IDS[db.getForeignLanguage().getCode()]);
  }
  
  
  @Override public int getCount() { return index.getWordCount(); }
  
  /**
   * Rows carry no item object; the screens' click handlers fetch the Article from the index by
   * position instead.
   */
  @Override public Object getItem(int position) { return null; }
  
  /**
   * Ids are offset by one, so position 0 gets id 1. They follow the position, not the word.
   */
  @Override public long getItemId(int position) { return position + 1; }
  
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    final Article a = index.wordAtIndex(position);
    // Compares by reference, so any source language other than the first language gets the foreign
    // icon.
    final Drawable icon = (a.getSourceLanguage() == firstLanguage)? iconEn : iconXx;
    if (convertView == null)
      convertView = inflater.inflate(R.layout.dictionary_row, parent, false);
    final TextView term = (TextView) convertView.findViewById(R.id.term);
    term.setText(a.getWord());
    // The color is set in both branches because a recycled row may still carry the previous word's
    // color.
    if (a.getSource().isUserSource())
      term.setTextColor(customColors);
    else
      term.setTextColor(standardColors);
    ((ImageView) convertView.findViewById(R.id.img)).setImageDrawable(icon);
    return convertView;
  }
}
