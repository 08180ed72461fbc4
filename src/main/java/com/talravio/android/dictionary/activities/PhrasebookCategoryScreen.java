/*
 * Hosts a PhrasebookCategoryFragment as its single fragment and plays text-to-speech for a clicked
 * view.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;

public class PhrasebookCategoryScreen extends BaseSingleFragmentActivity {
    protected Fragment createFragment() {
        return new PhrasebookCategoryFragment();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The clicked view's tag must hold a TextToSpeechRequest, which is handed to the shared
     * text-to-speech driver from the root model.
     */
    public void playTts(View view) {
        TextToSpeechRequest request = (TextToSpeechRequest) view.getTag();
        getRootModel().getTextToSpeechDriver().play(request);
    }
}
