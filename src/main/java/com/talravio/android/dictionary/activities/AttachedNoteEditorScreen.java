/*
 * Lets the user edit the note attached to a dictionary word. intent() puts only the word's memento
 * into the launch intent. onCreate rebuilds the Article from that memento against the database and
 * fills the caption and editor. Save writes the text back to the article and returns RESULT_OK.
 * Cancel and the home button finish without saving, which leaves Android's default canceled
 * result. onStart and onStop feed AnalyticUtils session tracking.
 */
package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.IWord;

public class AttachedNoteEditorScreen extends BaseActivity {

    private Article article;
    private EditText mEditText;

    /**
     * Only the memento string travels in the intent; the article is reloaded from the database in
     * onCreate.
     */
    public static Intent intent(Context context, IWord item) {
        Intent intent = new Intent(context, AttachedNoteEditorScreen.class);
        intent.putExtra("memento", item.getMemento());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_editor);

        // Depends on the "memento" extra that intent() sets.
        article = Article.fromMemento(getDatabase(), getIntent().getStringExtra("memento"));

        mEditText = (EditText) findViewById(R.id.note_editor_edit);
        TextView caption = (TextView) findViewById(R.id.note_editor_caption);
        Button save = (Button) findViewById(R.id.note_editor_save);
        Button cancel = (Button) findViewById(R.id.note_editor_cancel);

        caption.setText(article.getWord());
        mEditText.setText(article.getAttachedNote());

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is written only on save, after which the caller sees RESULT_OK.
                article.setAttachedNote(mEditText.getText().toString());
                setResult(RESULT_OK);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticUtils.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticUtils.onStop(this);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
