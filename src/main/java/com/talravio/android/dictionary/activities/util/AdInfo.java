package com.talravio.android.dictionary.activities.util;

import android.widget.LinearLayout;

/**
 * The ad a page wants: unit ids, area and the layout to put it in. The no-argument form means no
 * ad for the page.
 */
public class AdInfo {
    private final String unitId;
    private final String secondaryUnitId;
    private final AdArea area;
    private final LinearLayout container;
    private final boolean flag;

    public AdInfo() {
        this(null, null, AdArea.GENERAL, null, false);
    }

    /** secondaryUnitId and container may be null. */
    public AdInfo(String unitId, String secondaryUnitId, AdArea area, LinearLayout container, boolean flag) {
        this.unitId = unitId;
        this.secondaryUnitId = secondaryUnitId;
        this.area = area;
        this.container = container;
        this.flag = flag;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getSecondaryUnitId() {
        return secondaryUnitId;
    }

    public AdArea getArea() {
        return area;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public boolean getFlag() {
        return flag;
    }
}
