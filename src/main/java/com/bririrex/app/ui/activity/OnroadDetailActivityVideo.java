package com.bririrex.app.ui.activity;

/**
 * The shared-story detail screen as the lists and messages start it (extras extra_resfrag,
 * extra_show_mode, extra_image_cache_width/height; result for request code 5). It is the same
 * screen as OnroadDetailActivity2New, whose nested FollowListener, DoAttentionOptTask and
 * DoCancelAttentionOptTask it shares.
 */
public class OnroadDetailActivityVideo extends OnroadDetailActivity2New {
}
