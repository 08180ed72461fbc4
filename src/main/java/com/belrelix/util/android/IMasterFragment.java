package com.belrelix.util.android;

import android.view.View;

import com.talravio.android.dictionary.activities.util.AdInfo;

/**
 * A page of the master-detail host.
 */
public interface IMasterFragment {
    /** What the detail pane shows when this page is selected; null for nothing. */
    NavigationRequest createInitialDetailNavigationRequest();

    /** The view to focus when this page is shown; null for none. */
    View getFieldToFocusOnShow();

    AdInfo getAdInfo();
}
