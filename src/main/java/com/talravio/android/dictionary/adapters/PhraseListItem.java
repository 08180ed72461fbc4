/*
 * Holds the views of one phrasebook row: a flag button, a speech button and a text view for each
 * side.
 */
package com.talravio.android.dictionary.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * View holder for a phrasebook row.
 */
public class PhraseListItem {
    public ImageButton srcFlagImage;
    public ImageButton dstFlagImage;
    public ImageButton srcTtsButton;
    public ImageButton dstTtsButton;
    public TextView srcTextView;
    public TextView dstTextView;
}
