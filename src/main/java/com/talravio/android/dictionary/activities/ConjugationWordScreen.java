package com.talravio.android.dictionary.activities;

import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

/**
 * Hosts a single ConjugationWordFragment (argument "memento") when no detail pane is available.
 */
public class ConjugationWordScreen extends BaseSingleFragmentActivity {

    protected Fragment createFragment() {
        return new ConjugationWordFragment();
    }
}
