package com.talravio.android.dictionary.activities;

/**
 * An activity that shows a LookupWordFragment and can close it.
 */
public interface ILookupWordFragmentHost {
    void dismissLookupWordFragment();
}
