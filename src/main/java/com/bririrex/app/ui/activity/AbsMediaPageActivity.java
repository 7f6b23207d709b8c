package com.bririrex.app.ui.activity;

/**
 * Base of the pages that play media beside a map of where it was taken.
 */
public abstract class AbsMediaPageActivity extends AbsActionbarActivity {
    /** Whether the map may show the exact positions, set by the page from the app's language */
    protected boolean supportPrecisionMap;
}
