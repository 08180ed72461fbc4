/*
 * Base for list screens built on the framework ListActivity. onCreate takes the Database from the
 * shared DictionaryModel. The lifecycle callbacks track visibility between start and stop, report
 * resume and pause to ActivityTracker, and copy the window's soft-input mode to a parent activity.
 * Options come from the main menu resource and go first to MainMenu.handle.
 */
package com.talravio.android.dictionary.activities.base;

import android.app.Activity;
import android.app.ListActivity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.util.ActivityTracker;
import com.talravio.android.dictionary.activities.util.MainMenu;
import com.talravio.android.dictionary.model.DictionaryModel;
import com.talravio.dictionary.model.database.Database;
import com.talravio.dictionary.model.platform.AndroidDatabase;
import com.belrelix.dictionary.cloud.Cloud;

/**
 * An activity that manages a listview that also needs the database.
 */
public abstract class BaseListActivity extends ListActivity {

    /** The dictionary database. */
    private Database database;

    /** True if this activity is inside onStart and onStop, false otherwise. */
    private boolean visible;

    /** Getter for the dictionary database. */
    protected Database getDatabase() {
        // Throws until onCreate has stored the database, so subclasses must not call it earlier.
        if(database == null) {
            throw new NullPointerException("database is null");
        }
        return database;
    }

    /** Get the cloud access for the database. */
    protected Cloud getCloud() {
        // Assumes the database is an AndroidDatabase; the cast fails otherwise.
        AndroidDatabase androidDatabase = (AndroidDatabase)getDatabase();
        return androidDatabase.getCloud();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DictionaryModel rootModel = DictionaryModel.instance(this);
        this.database = rootModel.getDatabase();
        // Hardware volume keys then adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.visible = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.visible = true;
    }

    @Override
    protected void onStop() {
        // Cleared before the superclass stop, so isVisible already reports false during it.
        this.visible = false;
        super.onStop();
    }

    @Override
    protected void onResume() {
        ActivityTracker.resumed(this);
        // Runs before super.onResume, so the parent window takes this screen's keyboard mode
        // first.
        updateParentKeyboardMode();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.paused(this);
    }

    /** @return true if the screen is in the STARTED (or more) state, false otherwise */
    protected boolean isVisible() {
        return this.visible;
    }

    protected void updateParentKeyboardMode() {
        Window window = getWindow();
        // Each missing piece, including a null parent for a top-level activity, ends the method
        // without changing anything.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        if (attributes == null) {
            return;
        }
        int mode = attributes.softInputMode;
        Activity parent = getParent();
        if (parent == null) {
            return;
        }
        Window parentWindow = parent.getWindow();
        if (parentWindow == null) {
            return;
        }
        // The parent window gets this window's softInputMode value, replacing whatever mode it
        // had.
        parentWindow.setSoftInputMode(mode);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu gets the first chance; unhandled items fall back to the framework.
        if(MainMenu.handle(this, item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
