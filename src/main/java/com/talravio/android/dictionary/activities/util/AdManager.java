package com.talravio.android.dictionary.activities.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.model.AdStateChanged;
import com.talravio.android.dictionary.model.DictionaryModel;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for an ad banner: there is no ads SDK, so while ads are shown a labelled placeholder
 * takes the banner's place in the given container. It disappears when ads get hidden
 * (AdStateChanged) and comes back when they are shown again.
 */
public class AdManager {

    /** Height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    private final Activity activity;

    /** The container from initialize, used when an AdInfo brings none. */
    private LinearLayout defaultContainer;
    /** Where the banner belongs; null after removeAd. */
    private LinearLayout container;
    private TextView banner;

    /** The area only matters to a real ads SDK; the placeholder looks the same everywhere. */
    public AdManager(Activity activity, AdArea area) {
        this.activity = activity;
    }

    public void initialize(LinearLayout container) {
        defaultContainer = container;
        showIn(container);
    }

    public void redrawWithParameters(AdInfo info) {
        showIn(info.getContainer() != null ? info.getContainer() : defaultContainer);
    }

    public void removeAd() {
        container = null;
        detachBanner();
    }

    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        update();
    }

    public void onPause() {
        unregister();
    }

    public void dispose() {
        unregister();
        removeAd();
    }

    public void onEventMainThread(AdStateChanged event) {
        update();
    }

    private void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void showIn(LinearLayout newContainer) {
        detachBanner();
        container = newContainer;
        update();
    }

    /** Puts the banner into its container while ads are shown, and takes it out otherwise. */
    private void update() {
        boolean showing = container != null && DictionaryModel.instance(activity).isShowingAds();
        if (!showing) {
            detachBanner();
        } else if (banner == null || banner.getParent() != container) {
            detachBanner();
            container.addView(createBanner());
        }
    }

    private TextView createBanner() {
        banner = new TextView(activity);
        banner.setText(R.string.ad_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        banner.setTextColor(Color.DKGRAY);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BANNER_HEIGHT_DP,
                activity.getResources().getDisplayMetrics());
        banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return banner;
    }

    private void detachBanner() {
        if (banner != null && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }
}
