package com.belrelix.util.android;

import android.support.v4.app.Fragment;

/**
 * An activity that may show detail fragments next to its master content.
 */
public interface IMasterDetailActivity {
    /** False when the current layout has no detail pane, e.g. on a narrow screen. */
    boolean isDetailPaneAvailable();

    void showFragmentInDetailPane(Fragment fragment, NavigationType navigationType);
}
