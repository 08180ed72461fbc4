package com.talravio.android.dictionary.activities;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.database.PhrasebookItem;

/**
 * Adds, edits or deletes one of the user's own phrases ("My Phrases"). A phrase is stored as
 * "english~~foreign" under its user-database id; the id -1 stands for a new phrase.
 */
public class CustomPhraseEditorScreen extends BaseActivity {

    private static final String TAG = CustomPhraseEditorScreen.class.getSimpleName();
    private static final String EXTRA_PHRASE_ID = "phrase_id";

    private int phraseId;
    private EditText englishText;
    private EditText germanText;

    /**
     * @param phraseId the phrase's id (PhrasebookItem.getItemIndex()), or -1 for a new phrase.
     */
    public static Intent intent(Context context, int phraseId) {
        Intent intent = new Intent(context, CustomPhraseEditorScreen.class);
        intent.putExtra(EXTRA_PHRASE_ID, phraseId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_phrase_editor);

        englishText = (EditText) findViewById(R.id.custom_phrase_english);
        germanText = (EditText) findViewById(R.id.custom_phrase_german);
        Button save = (Button) findViewById(R.id.custom_phrase_save);
        Button delete = (Button) findViewById(R.id.custom_phrase_delete);
        Button cancel = (Button) findViewById(R.id.custom_phrase_cancel);

        phraseId = getIntent().getIntExtra(EXTRA_PHRASE_ID, -1);
        // A phrase deleted meanwhile is edited as a new one.
        PhrasebookItem phrase = phraseId < 0 ? null : getDatabase().getPhraseByid(phraseId);
        if (phrase == null) {
            phraseId = -1;
        } else if (savedInstanceState == null) {
            englishText.setText(phrase.getEn());
            germanText.setText(phrase.getXx());
        }
        delete.setVisibility(phraseId < 0 ? View.GONE : View.VISIBLE);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatabase().deleteUserPhrase(phraseId);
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

    private void save() {
        String english = clean(englishText.getText().toString());
        String german = clean(germanText.getText().toString());
        // Nothing typed for a new phrase: there is nothing to save.
        if (phraseId < 0 && english.length() == 0 && german.length() == 0) {
            finish();
            return;
        }
        try {
            getDatabase().updateUserPhrase(phraseId, english + Database.SEP_3 + german);
        } catch (SQLException e) {
            // Phrase texts are unique; an edit that duplicates another phrase is refused.
            Log.w(TAG, "Saving the phrase failed", e);
            Toast.makeText(this, R.string.custom_phrase_saving_failed, Toast.LENGTH_LONG).show();
            return;
        }
        finish();
    }

    /** The separator may not occur inside a text. */
    private static String clean(String text) {
        return text.replaceAll("~{2,}", "~").trim();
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
}
