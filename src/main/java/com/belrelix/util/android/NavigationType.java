package com.belrelix.util.android;

/**
 * How a detail fragment enters the detail pane.
 */
public enum NavigationType {
    /** A new selection in the master list: replaces what the detail pane shows. */
    USER,
    /** Navigation inside the detail content: stacked on top, so Back returns to the previous one. */
    USER_WITHIN_SCREEN
}
