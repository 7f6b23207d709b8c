/*
 * Contract for receivers of UI messages: a sender calls onMsg with one of the ids below and an
 * optional payload, and the receiver acts on the id. Some ids reuse android.R framework values;
 * the others are literal ints.
 */
package com.bririrex.app.ui;

public interface UiMsgId {
    /**
     * 处理UI消息
     */
    void onMsg(int mId, Object obj);


    /**
     * 更新播放器时间
     */
    public static final int PLAY_LOCATION_TIME_CHANGE = android.R.attr.label;

    /**
     * 底部导航栏需要更新
     */
    public static final int UI_TABS_NEED_UPDATE = 16908545;

    /**
     * 页面可否滑动的状态发生改变
     */
    public static final int UI_PAGEG_SLIDE_ENABLE_CHANGE = 16908801;
    /**
     * 相册自定义标题发生改变
     */
    public final int UI_ALBUM_CUSTOM_TITLE_CHANGE = 16908802;

    public static final int UI_SKIP_DEVICE_SETTING = android.R.id.content;

    /**
     * 进入视频全屏播放页面
     */
    public static final int UI_SKIP_FULL_SCREEN_PLAY = android.R.id.checkbox;
}
