/*
 * Gives an EditText a tinted clear icon on its right edge that shows only while the text is
 * non-empty and empties the field when tapped. A touch listener handles the tap, and a text
 * watcher keeps the icon in step with the content.
 */
package com.talravio.android.dictionary.activities.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.talravio.android.dictionary.R;

public class VisualUtils {
    /**
     * Adds a clear (x) button to the right side of the passed widget.
     * The button is hidden while the widget is empty.
     */
    public static void addClearButton(final Context context, final EditText widget) {
        final Drawable clearIcon = context.getResources().getDrawable(R.drawable.ic_clear);
        clearIcon.setColorFilter(Preferences.getColorForAttribute(context, R.attr.dictionary_list_item_text), PorterDuff.Mode.MULTIPLY);
        // setCompoundDrawables draws with the bounds already set on the drawable, unlike its
        // WithIntrinsicBounds variant.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        widget.setCompoundDrawables(null, null, widget.getText().toString().equals("") ? null : clearIcon, null);
        widget.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Slot 2 is the right drawable. When it is null the field is empty, so the touch
                // is left alone.
                if (widget.getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // Hit test on the icon area at the right edge: with width 500, right padding 20
                // and icon width 48, only x above 432 clears the field.
                if (event.getX() > widget.getWidth() - widget.getPaddingRight()
                            - clearIcon.getIntrinsicWidth()) {
                    widget.setText("");
                    widget.setCompoundDrawables(null, null, null, null);
                }
                // Returning false lets the EditText still handle the touch itself, for example for
                // focus and cursor placement.
                return false;
            }
        });
        widget.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Runs on every edit, including the setText("") above, so the icon shows and hides
                // with the content.
                widget.setCompoundDrawables(null, null, widget.getText().toString().equals("")
                        ? null : clearIcon, null);
            }
        });
    }
}
