package com.talravio.android.dictionary;

import com.talravio.android.dictionary.model.DictionaryModel;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * DictionaryModel is a process-wide singleton; each Robolectric test gets a new application, so
 * the tests drop the old instance and build the model anew on that application.
 */
public final class TestModel {
    private TestModel() {
    }

    public static DictionaryModel fresh() {
        try {
            Field instance = DictionaryModel.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return DictionaryModel.instance(RuntimeEnvironment.getApplication());
    }
}
