package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talravio.android.dictionary.activities.main.IModelAware;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

/**
 * A ListFragment that manages a listview that also needs the database from the model.
 */
public abstract class BaseListFragment extends ListFragment implements IModelAware {

    /** The root model with the database in it. */
    private DictionaryModel rootModel;

    /** Getter for the database for this fragment. */
    protected Database getDatabase() {
        // Needs rootModel to have been set by initialize or onAttach; before that this call throws
        // NullPointerException.
        return rootModel.getDatabase();
    }

    /** Getter for the root model. */
    public DictionaryModel getRootModel() {
        return rootModel;
    }

    @Override
    public void onAttach(Activity activity) {
        // initialize may already have set the model before attach; whichever sets it first wins.
        if(rootModel == null) {
            this.rootModel = DictionaryModel.instance(activity);
        }
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initialize(DictionaryModel rootModel) {
        if(this.rootModel == null) {
            this.rootModel = rootModel;
        }
    }

    /** Get the cloud access for the database. */
    protected Cloud getCloud() {
        // Assumes the model's database is an AndroidDatabase; any other type throws
        // ClassCastException.
        AndroidDatabase androidDatabase = (AndroidDatabase)getDatabase();
        return androidDatabase.getCloud();
    }

    /**
     * Utility method to hide the IME.
     *
     * @param activity The activity.
     * @param view  The focused view (text editor).
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token, and flag 0 adds no restriction on hiding.
        inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(),
                0);
    }
}
