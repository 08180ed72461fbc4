package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talravio.android.dictionary.activities.base.BaseSingleFragmentActivity;

/**
 * Hosts a single LookupWordFragment (argument "memento") when no detail pane is available. The
 * fragment's own requests (picture, note) come back to it through the fragment manager.
 */
public class LookupWordScreen extends BaseSingleFragmentActivity implements ILookupWordFragmentHost {

    protected Fragment createFragment() {
        return new LookupWordFragment();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment makes its view, where it draws its ad.
        ((LookupWordFragment) getFragment()).setAdManager(adManager);
    }

    @Override
    public void dismissLookupWordFragment() {
        finish();
    }
}
