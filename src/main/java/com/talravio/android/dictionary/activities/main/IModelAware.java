package com.talravio.android.dictionary.activities.main;

import com.talravio.android.dictionary.model.DictionaryModel;

/**
 * A component that is handed the app's root model.
 */
public interface IModelAware {
    void initialize(DictionaryModel rootModel);
}
