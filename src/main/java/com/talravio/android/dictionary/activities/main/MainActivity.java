package com.talravio.android.dictionary.activities.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.ILookupWordFragmentHost;
import com.talravio.android.dictionary.activities.LookupWordFragment;
import com.talravio.android.dictionary.activities.base.BaseActivity;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.activities.util.Preferences;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.belrelix.dictionary.cloud.ui.vm.SubscriptionViewModel;
import com.belrelix.util.android.IMasterDetailActivity;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;
import com.belrelix.util.android.NavigationType;

/**
 * The start screen: the Translate, Verbs, Phrasebook, Flashcards and Quiz pages as action bar tabs
 * over a ViewPager. On wide screens (layout-sw600dp) a detail pane shows what the current page
 * opens; elsewhere the details open in their own screens.
 * <p>
 * The pages keep their state in this activity's getPreferences(), so this is their only host.
 */
public class MainActivity extends BaseActivity
        implements IMasterDetailActivity, ILookupWordFragmentHost, ActionBar.TabListener,
        ViewPager.OnPageChangeListener {

    private static final String TAG = "MainActivity";

    /** Request code of the translation credits purchase started by TranslateFragment. */
    private static final int REQUEST_PURCHASE_TRANSLATION_CREDITS = 10002;

    private static final int[] PAGE_TITLES = {
            R.string.tab_translate, R.string.tab_verbs, R.string.tab_phrasebook,
            R.string.tab_flashcards, R.string.tab_quiz };

    private ViewPager viewPager;
    private MainPagesAdapter pagesAdapter;

    /** True while the current page waits for its view before its ads, detail and focus are set up. */
    private boolean pageSetupPending;
    /** True after a recreation until the first page setup, which keeps the restored detail. */
    private boolean keepRestoredDetail;

    private final Runnable pageSetup = new Runnable() {
        @Override
        public void run() {
            setUpCurrentPage();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before any view is made.
        Preferences.refreshThemeForContext(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adManager.initialize((LinearLayout) findViewById(R.id.ad_container));

        if (isDetailPaneAvailable()) {
            Fragment detail = getSupportFragmentManager().findFragmentById(R.id.detail_pane);
            keepRestoredDetail = detail != null;
            if (detail instanceof LookupWordFragment) {
                ((LookupWordFragment) detail).setAdManager(adManager);
            }
        }

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                            Bundle savedInstanceState) {
                        if (pageSetupPending && f == pagesAdapter.getPage(viewPager.getCurrentItem())) {
                            schedulePageSetup();
                        }
                    }
                }, false);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagesAdapter = new MainPagesAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagesAdapter);

        // Adding the first tab selects it, which shows page 0.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < pagesAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(pagesAdapter.getPageTitle(i)).setTabListener(this));
        }
        // The ViewPager restores its page itself after a recreation and reports it here.
        viewPager.addOnPageChangeListener(this);
        schedulePageSetup();

        SubscriptionViewModel subscription = getRootModel().getSubscriptionViewModel();
        if (subscription.getCloud().isLoggedIn() && subscription.isAutomaticSyncingEnabled()) {
            subscription.getCloud().sync("Automatic");
        }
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

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // A setup that found the state saved is done now.
        if (pageSetupPending) {
            schedulePageSetup();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    // ------------------------------------------------------------------ pages and tabs

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageSelected(int position) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.getSelectedNavigationIndex() != position) {
            actionBar.setSelectedNavigationItem(position);
        }
        schedulePageSetup();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Runs the setup of the current page once, after the pending fragment transactions. */
    private void schedulePageSetup() {
        viewPager.removeCallbacks(pageSetup);
        viewPager.post(pageSetup);
    }

    /**
     * Shows the current page's ad, its initial detail (or an empty pane) and focuses its field. The
     * pages need their views for this, so a page without one is set up once its view exists.
     */
    private void setUpCurrentPage() {
        Fragment page = pagesAdapter.getPage(viewPager.getCurrentItem());
        if (page == null || page.getView() == null || getSupportFragmentManager().isStateSaved()) {
            pageSetupPending = true;
            return;
        }
        pageSetupPending = false;
        IMasterFragment master = (IMasterFragment) page;

        AdInfo adInfo = master.getAdInfo();
        if (adInfo != null) {
            adManager.redrawWithParameters(adInfo);
        }

        if (isDetailPaneAvailable()) {
            if (keepRestoredDetail) {
                keepRestoredDetail = false;
            } else {
                NavigationRequest request = master.createInitialDetailNavigationRequest();
                showFragmentInDetailPane(request != null ? request.createFragment() : new EmptyFragment(),
                        NavigationType.USER);
            }
        }

        View field = master.getFieldToFocusOnShow();
        if (field != null) {
            field.requestFocus();
        }
    }

    /** Makes the five pages and keeps a reference to each, new or restored. */
    private class MainPagesAdapter extends FragmentPagerAdapter {
        private final Fragment[] pages = new Fragment[PAGE_TITLES.length];

        MainPagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TranslateFragment();
                case 1:
                    return new ConjugateFragment();
                case 2:
                    return new PhrasebookCategoriesFragment();
                case 3:
                    return new FlashcardFragment();
                default:
                    return new QuizFragment();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment page = (Fragment) super.instantiateItem(container, position);
            pages[position] = page;
            return page;
        }

        /** The page at that position, or null before the pager has made it. */
        Fragment getPage(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return PAGE_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PAGE_TITLES[position]);
        }
    }

    // ------------------------------------------------------------------ detail pane

    @Override
    public boolean isDetailPaneAvailable() {
        return findViewById(R.id.detail_pane) != null;
    }

    /**
     * USER starts a new detail: the pane's back stack is cleared. USER_WITHIN_SCREEN stacks the
     * fragment, so Back returns to the previous detail.
     */
    @Override
    public void showFragmentInDetailPane(Fragment fragment, NavigationType type) {
        if (!isDetailPaneAvailable()) {
            Log.w(TAG, "No detail pane for " + fragment.getClass().getSimpleName());
            return;
        }
        if (fragment instanceof LookupWordFragment) {
            ((LookupWordFragment) fragment).setAdManager(adManager);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (type == NavigationType.USER) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.detail_pane, fragment);
        if (type == NavigationType.USER_WITHIN_SCREEN) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void dismissLookupWordFragment() {
        if (isDetailPaneAvailable()) {
            showFragmentInDetailPane(new EmptyFragment(), NavigationType.USER);
        }
    }

    // ------------------------------------------------------------------ ads

    /** Nothing to load: the interstitial is a stand-in dialog. */
    public void preloadInterstitialAd() {
    }

    /**
     * Shows the interstitial stand-in, a dialog labelled as an ad. The listener hears true once it
     * has been shown and closed, false when no ad could be shown.
     */
    public void showInterstitialAd(final InterstitialResultListener listener) {
        if (isFinishing() || !getRootModel().isShowingAds()) {
            listener.interstitialRequestDone(false);
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(R.string.ad_placeholder)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.interstitialRequestDone(true);
            }
        });
        dialog.show();
    }

    // ------------------------------------------------------------------ phrase rows, purchases

    /** onClick of the speaker buttons in phrase rows; the view's tag is the TextToSpeechRequest. */
    public void playTts(View view) {
        TextToSpeechRequest request = (TextToSpeechRequest) view.getTag();
        getRootModel().getTextToSpeechDriver().play(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PURCHASE_TRANSLATION_CREDITS) {
            boolean handled = getRootModel().getCloud().handlePurchaseResult(requestCode, resultCode, data);
            TranslateFragment translate = findTranslateFragment();
            if (translate != null) {
                if (!handled) {
                    translate.marketNotInitialized();
                } else if (resultCode == RESULT_OK) {
                    translate.purchaseSucceeded();
                } else {
                    translate.purchaseFailedToStart();
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** The Translate page when it has a view, else null. */
    private TranslateFragment findTranslateFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TranslateFragment && fragment.getView() != null) {
                return (TranslateFragment) fragment;
            }
        }
        return null;
    }
}
