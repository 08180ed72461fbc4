/*
 * Binds phrasebook category rows through SimpleCursorAdapter, except that the _id column is shown
 * as an icon picked from a resource array instead of as text.
 */
package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.talravio.android.dictionary.R;

public class PhrasebookCategoriesAdapter extends SimpleCursorAdapter {

    public PhrasebookCategoriesAdapter(final Context context, int layout, Cursor c, String[] from,
            int[] to) {
        super(context, layout, c, from, to);

        setViewBinder(new ViewBinder() {
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
                // Only the _id column is taken over, and returning false lets the default binding
                // handle the others. Ids start at 1, so id 1 maps to icon index 0. With
                // PhrasebookCategoriesCursor, whose ids are position plus 1, row n shows icon n.
                if (idColumnIndex == columnIndex) {
                    ((ImageView) view).setImageDrawable(getIndexedResource(cursor.getInt(idColumnIndex) - 1));
                    return true;
                }
                return false;
            }

            private Drawable getIndexedResource(int i) {
                TypedArray icons = context.getResources().obtainTypedArray(R.array.phrasebook_categories_icons);
                try {
                    // An id past the end of the array gives a null drawable, which clears the
                    // image.
                    if (i >= icons.length()) {
                        return null;
                    }
                    return icons.getDrawable(i);
                } finally {
                    // The array is obtained anew on each call and recycled in finally, including
                    // on the early return.
                    icons.recycle();
                }
            }
        });
    }
}
