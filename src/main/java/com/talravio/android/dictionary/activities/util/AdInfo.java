package com.talravio.android.dictionary.activities.util;

import android.widget.LinearLayout;

/**
 * The ad a page wants: unit ids, area and the layout to put it in. The no-argument form means no
 * ad for the page. With no ads SDK, only the layout is used: the stand-in banner goes there.
 */
public class AdInfo {
    private final LinearLayout container;

    public AdInfo() {
        this(null, null, AdArea.GENERAL, null, false);
    }

    /** secondaryUnitId and container may be null. */
    public AdInfo(String unitId, String secondaryUnitId, AdArea area, LinearLayout container, boolean flag) {
        this.container = container;
    }

    public LinearLayout getContainer() {
        return container;
    }
}
