/*
 * Renders each phrasebook item as a row with two flags, the English text, the second-language text
 * from getXx, and a speech button for each side. Rows are inflated once and recycled through a
 * holder kept in the row's tag, and each bind refreshes the row for the current item. Row clicks
 * go to an optional listener that can be set at any time. The speech buttons only receive a
 * text-to-speech request as their tag.
 */
package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.util.DrawableUtil;
import com.talravio.android.dictionary.util.tts.ITextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.PhrasebookItem;

import java.util.List;

/**
 * Adapter for rendering the list of phrases in a package.
 *
 */
public class PhraseListViewAdapter extends ArrayAdapter<PhrasebookItem> {
    private final Context context;
    /**
     * The same list is handed to the superclass. getView and getPhrasebookItem index it directly
     * by position.
     */
    private List<PhrasebookItem> phrasesArrayList;
    private OnPhraseListClickListener onPhraseListClickListener;

    public PhraseListViewAdapter(Context context, List<PhrasebookItem> phrasesArrayList) {
        super(context, R.layout.phrasebook_category_row, phrasesArrayList);
        this.context = context;
        this.phrasesArrayList = phrasesArrayList;
    }

    /**
     * Uses the same indexing as getView, so a position outside the list throws.
     */
    public PhrasebookItem getPhrasebookItem(int position) {
        return this.phrasesArrayList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PhrasebookItem phrasebookItem = phrasesArrayList.get(position);
        PhraseListItem phraseListItem;

        // First use of a row: inflate it and cache its child views in a holder, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.phrasebook_category_row, parent, false);
            phraseListItem = new PhraseListItem();
            phraseListItem.srcFlagImage = (ImageButton) convertView.findViewById(R.id.src_flag);
            phraseListItem.dstFlagImage = (ImageButton) convertView.findViewById(R.id.dst_flag);
            phraseListItem.srcTextView = (TextView) convertView.findViewById(R.id.src_text);
            phraseListItem.dstTextView = (TextView) convertView.findViewById(R.id.dst_text);
            phraseListItem.srcTtsButton = (ImageButton) convertView.findViewById(R.id.src_tts_button);
            phraseListItem.dstTtsButton = (ImageButton) convertView.findViewById(R.id.dst_tts_button);

            convertView.setTag(phraseListItem);
        } else {
            // Recycled row: the holder stored in its tag is reused.
            phraseListItem = (PhraseListItem) convertView.getTag();
        }

        // A new listener is set on every bind because the captured item changes when the row is
        // recycled. The listener field is read at click time, so a listener set after binding
        // still gets the click.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onPhraseListClickListener != null) {
                    onPhraseListClickListener.onRowClickListener(phrasebookItem);
                }
            }
        });

        // TODO: get the language locales
        phraseListItem.srcFlagImage.setImageDrawable(DrawableUtil.getCountryFlag(this.context, "en"));
        phraseListItem.dstFlagImage.setImageDrawable(DrawableUtil.getCountryFlag(this.context, "de"));

        // Both requests use the LOCAL method and carry the same texts as the two text views below.
        TextToSpeechRequest enTTSRequest = new TextToSpeechRequest("en", phrasebookItem.getEn());
        enTTSRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);
        TextToSpeechRequest deTTSRequest = new TextToSpeechRequest("de", phrasebookItem.getXx());
        deTTSRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);

        // The tags are overwritten on each bind, so a recycled row never keeps the previous item's
        // requests.
        phraseListItem.srcTtsButton.setTag(enTTSRequest);
        phraseListItem.dstTtsButton.setTag(deTTSRequest);

        phraseListItem.srcTextView.setText(phrasebookItem.getEn());
        phraseListItem.dstTextView.setText(phrasebookItem.getXx());

        return convertView;
    }

    public void setOnPhraseListClickListener(OnPhraseListClickListener onPhraseListClickListener) {
        this.onPhraseListClickListener = onPhraseListClickListener;
    }

    /**
     * Callback for a tap on the whole row. It passes the item that row was showing.
     */
    public static interface OnPhraseListClickListener {
        public void onRowClickListener(PhrasebookItem phrase);
    }
}
