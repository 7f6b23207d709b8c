/*
 * Controls what is drawn in one frame of the player, over its SurfaceView. The players feed it
 * state: the camera's battery and SD card, the GPS speed, the share time, and the other camera of
 * a pair, which this view plays itself with a second media player on a small surface. The GPS
 * speed shows only when turned on, the controls are hidden and the text is not empty. Taps are
 * read by a gesture detector and sent to one listener. The menus are popups, at most one open at a
 * time, and they pass the user's choice back to the media controller.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.devmgr.model.DeviceParamInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.player.AbsMediaPlayerLib;
import com.bririrex.app.sdk.player.MediaPlayerFactory;
import com.bririrex.app.sdk.player.UnsupportPlayerException;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.widget.VNetworkImageView;

/**
 * The player's picture in the player frame: the video surface, a cover shown before the video,
 * the other camera of a pair in a small picture (picture-in-picture), the camera's battery, SD
 * card and GPS speed over the picture, and the full-screen menus. A single tap goes to the
 * listener set with setOnSingleClickListener.
 */
public class FrameSurfaceView extends AbsFrameView<SurfaceView> {
    private static final String TAG = "FrameSurfaceView";

    /**
     * Public, so the players set the cover image on it directly.
     */
    public VNetworkImageView videoCover;
    /**
     * Set by the players (off for a Novatek camera and outside full screen); a tap on the picture
     * reaches the single click listener whatever it is
     */
    public boolean gestureEnable = true;
    /**
     * Receives the menu choices; with none set, the more menu is not shown.
     */
    private VMediaController mediaCtrl;
    private AbsMediaPlayerLib mediaPlayerLib;
    private AbsMediaPlayerLib childPlayerLib;
    private Device childDev;
    /**
     * Whether the layout allows the small picture, kept so that a child player started later shows
     * or hides to match.
     */
    private boolean childShow = true;
    private final SurfaceView childSurface;
    private final ImageView camBatteryImg;
    private final TextView sdcardTip, gpsInfoText, vodTimeText;
    private boolean isGpsInfoShow = false;
    private boolean isOsdShow = false;
    private GpsTrack gpsTrack;
    private long playTime;
    /**
     * The one open popup, or null; each new menu closes the previous one first.
     */
    private PopupWindow menuPop;
    private View.OnClickListener singleClickListener;
    private final GestureDetector gestureDetector;

    public FrameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.frame_surface_view_lay);
        videoCover = (VNetworkImageView) findViewById(R.id.frame_video_cover);
        childSurface = (SurfaceView) findViewById(R.id.frame_child_surface);
        camBatteryImg = (ImageView) findViewById(R.id.frame_cam_battery);
        sdcardTip = (TextView) findViewById(R.id.frame_sdcard_tip);
        gpsInfoText = (TextView) findViewById(R.id.frame_gps_info);
        vodTimeText = (TextView) findViewById(R.id.frame_vod_time);
        // onDown returns true so the detector sees the whole gesture; a single tap is reported
        // only once a double tap is ruled out.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClickListener != null) {
                    singleClickListener.onClick(FrameSurfaceView.this);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector gets every event first; the view's own handling runs only for events the
        // detector leaves unhandled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setOnSingleClickListener(View.OnClickListener listener) {
        this.singleClickListener = listener;
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    public void setMediaPlayerLib(AbsMediaPlayerLib mediaPlayerLib) {
        this.mediaPlayerLib = mediaPlayerLib;
    }

    /**
     * Plays the other camera of a pair (childDev) in the small picture; null stops it.
     */
    public void updateChildMediaPlayer(Device dev) {
        // The same device, or null twice, changes nothing, so repeated updates do not restart the
        // small picture.
        if (dev == null ? childDev == null : dev.equals(childDev)) {
            return;
        }
        // The old player is stopped and destroyed before childDev changes, so at most one child
        // player exists.
        stopChildPlayer();
        childDev = dev;
        if (dev == null) {
            childSurface.setVisibility(GONE);
            return;
        }
        // The player type depends on whether the device supports live RTSP.
        int playerType = VerConstant.supportLiveRtsp(dev) ? 18 : 17;
        childPlayerLib = MediaPlayerFactory.getMediaPlayerLib(childSurface, getContext(), playerType, true);
        // childDev is already set at this point, so if the factory gives no player, a later call
        // with the same device returns at the first check.
        if (childPlayerLib == null) {
            return;
        }
        childPlayerLib.init();
        childPlayerLib.setAvDataPort(dev.avDataPort);
        // A path the player refuses is logged, and the surface is still shown when allowed.
        try {
            childPlayerLib.setMediaPath(dev.getLiveUrl(), 0);
        } catch (UnsupportPlayerException e) {
            VLog.e(TAG, e);
        }
        childSurface.setVisibility(childShow ? VISIBLE : GONE);
    }

    private void stopChildPlayer() {
        if (childPlayerLib != null) {
            childPlayerLib.stop();
            childPlayerLib.destory();
            childPlayerLib = null;
        }
    }

    /**
     * Whether the small picture may show (landscape); the new configuration may be null.
     */
    public void updateChildSurfaceShow(boolean show, Configuration newConfig) {
        childShow = show;
        // Showing needs both the flag and a running child player.
        childSurface.setVisibility(show && childPlayerLib != null ? VISIBLE : GONE);
    }

    public void updateBattery(Device dev) {
        int resId;
        // Empty and exhausted share one icon; any status not listed hides the icon.
        switch (dev.batteryStatus) {
            case Device.BATTERY_MED:
                resId = R.drawable.cam_battery_med;
                break;
            case Device.BATTERY_LOW:
                resId = R.drawable.cam_battery_low;
                break;
            case Device.BATTERY_EMPTY:
            case Device.BATTERY_EXHAUSTED:
                resId = R.drawable.cam_battery_empty;
                break;
            case Device.BATTERY_CHARGE:
                resId = R.drawable.cam_battery_charge;
                break;
            default:
                resId = 0;
                break;
        }
        camBatteryImg.setVisibility(resId == 0 ? GONE : VISIBLE);
        if (resId != 0) {
            camBatteryImg.setImageResource(resId);
        }
    }

    /** Tells when the camera has no SD card or a locked one */
    public void updateSdCardStatus(Device dev) {
        DeviceParamInfo params = dev.getCurOprDev().params;
        if (params.sdcardStatus == DeviceParamInfo.SD_NOT_PRESENT) {
            sdcardTip.setText(R.string.storage_con_dev_sdcard_notfound);
            sdcardTip.setVisibility(VISIBLE);
        } else if (params.sdcardStatus == DeviceParamInfo.SD_LOCKED) {
            sdcardTip.setText(R.string.storage_con_dev_sdcard_error);
            sdcardTip.setVisibility(VISIBLE);
        } else {
            // Any SD status other than missing or locked hides the tip.
            sdcardTip.setVisibility(GONE);
        }
    }

    public void setGpsInfoVisibility(boolean show) {
        isGpsInfoShow = show;
        updateGpsInfoShow();
    }

    /** The GPS speed stays off the picture while the controls are shown */
    public void updateOsdShow(boolean show) {
        isOsdShow = show;
        updateGpsInfoShow();
    }

    private void updateGpsInfoShow() {
        // Example: speed turned on and controls hidden, but no valid speed yet, gives empty text,
        // so the speed stays hidden.
        gpsInfoText.setVisibility(isGpsInfoShow && !isOsdShow && gpsInfoText.length() > 0 ? VISIBLE : GONE);
    }

    public void updateGpsRmcInfo(GpsRmcInfo rmcInfo) {
        if (rmcInfo != null && rmcInfo.isValidSpeed) {
            // The speed is rounded to a whole number for the formatted string.
            gpsInfoText.setText(getContext().getString(R.string.frame_gps_speed, Math.round(rmcInfo.floorSpeed)));
        } else {
            gpsInfoText.setText("");
        }
        updateGpsInfoShow();
    }

    public void updateGpsTrack(GpsTrack gpsTrack) {
        this.gpsTrack = gpsTrack;
    }

    public void setPlayTime(long time) {
        this.playTime = time;
    }

    @Override
    public void onGpsStatusChange(GpsStateInfo state, boolean horizontal) {
        super.onGpsStatusChange(state, horizontal);
        // The base class handles the new state first. A null state, or state 0 or 3, then clears
        // the speed, so no old speed stays on screen.
        if (state == null || state.state == 0 || state.state == 3) {
            gpsInfoText.setText("");
        }
        updateGpsInfoShow();
    }

    /** Time the camera has been shared for, while it is shared */
    public void refreshVodTime() {
        // Read from the currently connected device on each call; each call shows the share
        // duration at that moment.
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        if (device != null && device.vodRelativeDev.isSharing()) {
            vodTimeText.setText(device.vodRelativeDev.shareInfo.getShareDurationStr());
            vodTimeText.setVisibility(VISIBLE);
        } else {
            vodTimeText.setVisibility(GONE);
        }
    }

    /**
     * The local player's "more" menu (filter, report, delete); its choices go to the controls.
     */
    public void showMoreMenuView(boolean show, boolean supportReport) {
        // Any open menu is closed first, so a call with show false only closes it.
        dismissMenuPop();
        if (!show || mediaCtrl == null) {
            return;
        }
        View view = View.inflate(getContext(), R.layout.player_local_more_menu_layout, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenuPop();
                // Every item, and a tap on the root around them, goes to the controller with the
                // clicked view, which tells the choice apart.
                mediaCtrl.onPerformClick(v, null);
            }
        };
        view.findViewById(R.id.more_menu_filter_layout).setOnClickListener(listener);
        view.findViewById(R.id.more_menu_report_layout).setOnClickListener(listener);
        view.findViewById(R.id.more_menu_delete_layout).setOnClickListener(listener);
        view.findViewById(R.id.root).setOnClickListener(listener);
        // Report stays only when the caller supports it, GlobalConfig allows sharing to the
        // square, and this is not the abroad version.
        if (!supportReport || !GlobalConfig.isSupportShareBeltetixSquare() || GlobalConfig.isBelteTixAbroadVersion) {
            view.findViewById(R.id.more_menu_report_layout).setVisibility(GONE);
        }
        // Measuring with 0 specs, which mean UNSPECIFIED, gives the menu's natural width for the
        // popup, which fills the height.
        view.measure(0, 0);
        menuPop = new PopupWindow(view, view.getMeasuredWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        menuPop.showAsDropDown(this);
    }

    /** Full-screen choice of the picture's display mode (menu action 3 of the live controls) */
    public void showDisplayMode(int curMode) {
        showChoiceMenu(getResources().getStringArray(R.array.display_modes), curMode, 3);
    }

    /** Full-screen choice of the picture quality (menu action 5 of the live controls) */
    public void showGraphicView(int curQuality) {
        showChoiceMenu(getResources().getStringArray(R.array.graphic_level_hd), curQuality, 5);
    }

    private void showChoiceMenu(String[] items, final int cur, final int menuAction) {
        dismissMenuPop();
        ListView listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        // Marks the current choice, so cur must follow the order of the string array.
        listView.setItemChecked(cur, true);
        listView.setBackgroundResource(R.drawable.comm_dark_black_bg);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissMenuPop();
                // Picking the current item only closes the menu, and only a live controller
                // receives the action with the chosen index.
                if (position != cur && mediaCtrl instanceof VyLiveMediaCtrller) {
                    ((VyLiveMediaCtrller) mediaCtrl).asynMenuAction(menuAction, position, null);
                }
            }
        });
        // A third of this view wide, full height, at the end edge; focusable, so it takes touches
        // and the back key while open.
        menuPop = new PopupWindow(listView, getWidth() / 3, ViewGroup.LayoutParams.MATCH_PARENT, true);
        menuPop.showAtLocation(this, android.view.Gravity.END, 0, 0);
    }

    public boolean isShowingMenuPop() {
        return menuPop != null && menuPop.isShowing();
    }

    public void dismissMenuPop() {
        if (menuPop != null && menuPop.isShowing()) {
            menuPop.dismiss();
        }
        // Cleared even when it was already dismissed, so isShowingMenuPop then reads false.
        menuPop = null;
    }

    @Override
    public void destroy() {
        // The popup and the child player are released before the base class destroys the rest.
        dismissMenuPop();
        stopChildPlayer();
        super.destroy();
    }

    /** The player frame moves the picture itself when frames swap */
    @Override
    public void onFrameSwap(int indexA, int indexB, int status) {
    }

    /**
     * These lifecycle calls have no work in this frame; the child player is released only in
     * destroy.
     */
    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
