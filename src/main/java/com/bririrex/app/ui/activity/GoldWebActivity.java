package com.bririrex.app.ui.activity;

/**
 * The points shop page: a WebActivity on the shop's web_url, with the extras title, isCanGoBack
 * and extra_jumpInto_main that WebActivity reads.
 */
public class GoldWebActivity extends WebActivity {
}
