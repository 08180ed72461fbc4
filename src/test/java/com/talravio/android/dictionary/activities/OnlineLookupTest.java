/*
 * Tests the online lookup screen against a loopback lookup server. setUp stores the server's URL
 * template in the default preferences, opens the German article for Haus and clicks its online
 * lookup icon to capture the intent that would start the lookup screen. Each test then builds
 * OnlineLookupScreen from that intent through open(), which pumps the main looper until the
 * loading overlay goes away. page() and retry() read the pager's current web view and the menu's
 * retry item, and the server is stopped after each test.
 */
package com.talravio.android.dictionary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.TestModel;
import com.talravio.lookup.OnlineLookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * The online lookup of an article's word, against the lookup stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLookupTest {
    private OnlineLookupServer server;
    private Intent lookup;

    @Before
    public void setUp() throws Exception {
        // Resets the model singleton before any activity is built, so state from an earlier test
        // does not carry over.
        TestModel.fresh();
        server = new OnlineLookupServer();
        // Written before the article screen exists, so the lookup screen built later from the
        // captured intent reads this server's template.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(OnlineLookupLoadInfoTask.URL_TEMPLATE_KEY, server.getUrlTemplate()).commit();
        Intent article = new Intent(RuntimeEnvironment.getApplication(), LookupWordScreen.class)
                .putExtra("memento", "de:Haus");
        LookupWordScreen screen = Robolectric.buildActivity(LookupWordScreen.class, article).setup().get();
        screen.findViewById(R.id.online_lookup_icon).performClick();
        // Nothing is really started; the intent is only recorded, and each open() builds a new
        // screen from it.
        lookup = shadowOf(screen).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void lookupShowsOneTabAndPagePerSourceAndRemembersTheLastTab() {
        OnlineLookupScreen screen = open();
        ActionBar bar = screen.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Dictionary", bar.getTabAt(0).getText());
        assertEquals("Examples", bar.getTabAt(1).getText());
        // Tab 0 is selected first, so the page loaded is the dictionary one for Haus in German.
        assertTrue(shadowOf(page(screen)).getLastLoadedUrl().endsWith("/page/dictionary/de/Haus"));

        bar.selectTab(bar.getTabAt(1));
        // Lets the tab switch and the page load it causes run before the URL is read.
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(page(screen)).getLastLoadedUrl().endsWith("/page/examples/de/Haus"));

        // A new screen from the same intent opens on tab 1, so the chosen tab is kept somewhere
        // that outlives the first screen.
        OnlineLookupScreen again = open();
        assertEquals(1, again.getSupportActionBar().getSelectedNavigationIndex());
        assertTrue(shadowOf(page(again)).getLastLoadedUrl().endsWith("/page/examples/de/Haus"));
    }

    @Test
    public void failingServiceShowsTheErrorAndRetryLoadsTheSources() {
        // Set before open(), so the very first load fails.
        server.setAvailable(false);
        OnlineLookupScreen screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_overlay).getVisibility());
        assertFalse(screen.findViewById(R.id.pager).isShown());
        assertTrue(retry(screen).isVisible());
        // No tabs are built while the sources could not be loaded.
        assertEquals(0, screen.getSupportActionBar().getTabCount());

        server.setAvailable(true);
        // Calls the handler directly with an item from a freshly prepared menu; the handler only
        // needs its retry id.
        screen.onOptionsItemSelected(retry(screen));
        waitForLoad(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.error_overlay).getVisibility());
        assertFalse(retry(screen).isVisible());
        assertEquals(2, screen.getSupportActionBar().getTabCount());
    }

    private OnlineLookupScreen open() {
        OnlineLookupScreen screen = Robolectric.buildActivity(OnlineLookupScreen.class, lookup).setup().get();
        waitForLoad(screen);
        return screen;
    }

    /** Lets the task reach the stand-in and report back on the main thread. */
    private static void waitForLoad(OnlineLookupScreen screen) {
        // Polls for at most 10 seconds of wall-clock time, idling the main looper while the
        // loading overlay is visible so the task's result can be handled there. For example, a
        // result that arrives after 300 ms ends the loop on the next check. A timeout ends the
        // loop without failing; the assertions then meet whatever state is left.
        long end = System.currentTimeMillis() + 10000;
        while (screen.findViewById(R.id.loading_overlay).getVisibility() == View.VISIBLE
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        // One last pass runs anything posted in the step that hid the overlay, and is the only
        // pass if the overlay was never visible.
        ShadowLooper.idleMainLooper();
    }

    /** The web view of the page the pager shows. */
    private static WebView page(OnlineLookupScreen screen) {
        ViewPager pager = screen.findViewById(R.id.pager);
        // Asks the adapter for the item at the pager's current position and takes that fragment's
        // view, which holds the web view.
        View current = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        return (WebView) current.findViewById(R.id.online_lookup_webview);
    }

    /** The screen's menu as it is prepared now, and its retry item. */
    private static RoboMenuItem retry(OnlineLookupScreen screen) {
        // A new menu on each call, run through create and then prepare, so the item's visibility
        // reflects the screen's state now rather than when the activity first built its menu.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return (RoboMenuItem) menu.findItem(R.id.retry);
    }
}
