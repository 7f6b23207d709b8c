/*
 * Hosts the player panes (video surface, map, horizontal and vertical overlays, status and control
 * layers) and arranges them by orientation, frame mode and GPS state. The panes are looked up by
 * id once, on the first layout pass; before that, setFrameMode and updateFrameView only store
 * their arguments, and init replays them. updateFrameView is the main path: it keeps GPS info only
 * in GPS mode, picks the child that fits system windows, chooses full or split content modes for
 * surface and map, then passes the GPS state to the controller, the overlays and the optional
 * sport view. frameSwap reorders children and notifies swap listeners before and after the move,
 * while the lifecycle calls are passed mostly to the map pane.
 */
package com.bririrex.app.ui.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.contast.VerConstant;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.handlerview.ddsport.SportHandlerView;
import com.bririrex.app.ui.util.DisplayUtils;

import java.util.HashSet;

import org.videolan.libvlc.Util;

/**
 * @Description: 预览播放/回放界面
 */
public class PlayerFrameLayout extends FrameLayout {

    private static final String TAG = "PlayerFrameLayout";

    /** 播放模式：普通播放模式，直接播本地文件/流媒体 */
    public static final int FRAME_MODE_LOCAL = 0;
    /**
     * In setFrameMode this mode hides GPS info just as FRAME_MODE_LOCAL does, and updateFrameView
     * drops GPS info for it.
     */
    public static final int FRAME_MODE_BASE = 1;
    /** 播放模式：带Gps信息的本地播放模式 */
    public static final int FRAME_MODE_GPS = 2;

    /**
     * A successful frameSwap notifies each listener twice, with status_pre before any child moves
     * and status_done after; a rejected swap notifies no one.
     */
    public interface OnFrameSwapListener {
        int status_pre = 0;
        int status_done = 1;

        void onFrameSwap(int indexA, int indexB, int status);
    }

    public FrameVerticalShowView frameVerShow;
    public FrameSurfaceView frameSurface;

    private FrameHorizontalShowView frameHorShow;
    private PlayerStatusRelativeLayout frameMediaStats;
    private FrameMapView frameMap;
    private MediaCtrlLineLayouter frameMediaCtrl;

    protected SportHandlerView sportView;

    private Device mdev;
    private VMediaController mediaCtrl;

    private int frameMode = FRAME_MODE_LOCAL;
    /**
     * Being a set, a listener added twice is stored once; notification order is not defined.
     */
    private HashSet<OnFrameSwapListener> listeners = new HashSet<>();
    /**
     * Holds the last GPS info accepted by updateFrameView; it is null whenever the frame mode is
     * not FRAME_MODE_GPS.
     */
    private GpsStateInfo gpsStateInfo;
    protected boolean sportEnabled = true;
    private boolean isLandscape = true;
    private boolean isFrameOsdShow = false;

    /**
     * Stays false until the child panes are bound; most methods do nothing or return early until
     * then.
     */
    private boolean isInited = false;

    /**
     * Used by updateFrameView(info, true) to run the update later; destroy releases it.
     */
    public WeakHandler<PlayerFrameLayout> uiHandler = new WeakHandler<PlayerFrameLayout>(this) {
    };


    public PlayerFrameLayout(Context context) {
        super(context);
    }

    public PlayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerFrameLayout(Context context, AttributeSet attrs,
            int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }

    /**
     * Runs on every layout pass but returns at once after the first, so the ids below must already
     * exist in the inflated hierarchy by the first layout.
     */
    @SuppressLint("NewApi")
    private void init(Context context) {
        if (isInited) {
            return;
        }
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
        frameSurface =  findViewById(R.id.surface_view_lay);
        frameMap = (FrameMapView) findViewById(R.id.map_view_lay);
        frameHorShow = (FrameHorizontalShowView) findViewById(R.id.horizontal_show_view);
        frameVerShow = (FrameVerticalShowView) findViewById(R.id.vertical_show_view);
        frameMediaStats = findViewById(R.id.status_view);
        frameMediaCtrl =  findViewById(R.id.control_surface_view);

        // The surface and map panes are registered so that they follow frameSwap reorders.
        listeners.add(frameSurface);
        listeners.add(frameMap);

        isInited = true;
        // Replays the mode and GPS info that were stored before init, since both calls returned
        // early back then.
        setFrameMode(frameMode);
        updateFrameView(gpsStateInfo);
    }

    private void updateFitsSystemWindows() {
        // The control layer gets the system-window insets by default, but in portrait with GPS
        // state 1 or 2 the vertical overlay gets them instead.
        if(!Util.isICSOrLater() || !isInited) return;
        ViewGroup ctrlViewLay =frameMediaCtrl;
        if (gpsStateInfo != null) {
            switch (gpsStateInfo.state) {
                case 0:
                case 3:
                    break;
                case 1:
                case 2:
                    if(!isLandscape) ctrlViewLay=frameVerShow;
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.equals(ctrlViewLay)) {
                v.setFitsSystemWindows(true);
            } else {
                // Padding is reset to zero so that insets padding from an earlier pass does not
                // stay on a child that has lost the flag.
                v.setFitsSystemWindows(false);
                v.setPadding(0,0,0,0);
            }
        }
    }

    public void addOnFrameSwapListener(OnFrameSwapListener l) {
        listeners.add(l);
    }

    /**
     * Does nothing before init; the status and control layers are not destroyed here.
     */
    public void destroy() {
        if (!isInited) {
            return;
        }
        uiHandler.destroy();
        frameSurface.destroy();
        frameMap.destroy();
        frameHorShow.destroy();
        frameVerShow.destroy();
    }

    public boolean frameSwap(int indexA, int indexB) {
        boolean result = false;
        // Rejects indices out of range, negative or equal, returning false without notifying
        // listeners.
        if (indexA >= getChildCount() || indexB >= PlayerFrameLayout.this.getChildCount() || indexA == indexB || indexA < 0 || indexB < 0) {
            return result;
        }

        for (OnFrameSwapListener l : listeners) {
            l.onFrameSwap(indexA, indexB, OnFrameSwapListener.status_pre);
        }
        // For neighbours, moving the higher-index view to the lower index swaps both; for example,
        // with (2,1), child 2 is inserted at 1 and the old child 1 shifts to 2.
        if (Math.abs(indexA - indexB) == 1) {
            View lower = getChildAt(Math.max(indexA, indexB));
            removeView(lower);
            addView(lower, Math.min(indexA, indexB));
        } else {
            // Both views are removed, then the lower index is filled first so the higher index is
            // still valid. Trace (1,3) on A B C D E: removing B and D leaves A C E, D at 1 gives A
            // D C E, and B at 3 gives A D C B E.
            View viewA = getChildAt(indexA);
            View viewB = getChildAt(indexB);
            removeView(viewA);
            removeView(viewB);
            if (indexA < indexB) {
                addView(viewB, indexA);
                addView(viewA, indexB);
            } else {
                addView(viewA, indexB);
                addView(viewB, indexA);
            }
        }
        result = true;
        for (OnFrameSwapListener l : listeners) {
            l.onFrameSwap(indexA, indexB, OnFrameSwapListener.status_done);
        }
        return result;
    }

    public void initWater(){
        // The stub is inflated only once; after that sportView is non-null, so repeated calls skip
        // it.
        if (sportView == null) {
            ((ViewStub) findViewById(R.id.sport_view_lay_stub)).inflate();
            sportView = (SportHandlerView) findViewById(R.id.sport_view_lay);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only forwards the change to the controller; the stored orientation is updated by
        // updateByFigurationChanged instead.
        if (mediaCtrl != null) {
            mediaCtrl.onConfigurationChanged(newConfig);
        }
        if(mediaCtrl instanceof VyLiveMediaCtrller) {
            VyLiveMediaCtrller liveMediaCtrller = (VyLiveMediaCtrller) mediaCtrl;
            liveMediaCtrller.sendMsgToShowPop();
        }
    }

    @Override
     protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Init runs after super lays out the children; the isInited guard makes later passes
        // cheap.
        init(getContext());
    }

    public void onLowMemory() {
        if (frameMap != null)
            frameMap.onLowMemory();
    }

    public void onPause() {
        // The map is hidden and paused here; onResume restores its visibility through
        // updateFrameView before resuming it.
        if (frameMap != null) {
            frameMap.setVisibility(View.GONE);
            frameMap.pause();
        }
    }

    public void onResume() {
        updateFrameView(gpsStateInfo);
        if (frameMap != null) {
            frameMap.resume();
        }
    }

    public void onSaveInstanceState(Bundle mapViewSaveState) {
        if (frameMap != null) {
            frameMap.onSaveInstanceState(mapViewSaveState);
        }
    }

    public void setCurOprDevice(Device mdev) {
        this.mdev = mdev;
    }

    public void setFrameMode(int model) {
        // The mode is stored even before init, so init can apply it. GPS info already stored is
        // only filtered on the next updateFrameView.
        frameMode = model;

        if (!isInited) {
            return;
        }

        if (model == FRAME_MODE_LOCAL) {
            frameHorShow.setGpsInfoVisibility(false);
            frameSurface.setGpsInfoVisibility(false);
        } else if (model == FRAME_MODE_BASE) {
            frameHorShow.setGpsInfoVisibility(false);
            frameSurface.setGpsInfoVisibility(false);
        } else if (model == FRAME_MODE_GPS) {
            // In GPS mode the dial visibility follows the config flag, on both the horizontal
            // overlay and the surface.
            frameHorShow.setGpsInfoVisibility(AppLib.getInstance().configMgr.config.isShwoPlayerDial);
            frameSurface.setGpsInfoVisibility(AppLib.getInstance().configMgr.config.isShwoPlayerDial);
        }
    }

    public void setMediaCtrl(VMediaController controller) {
        // The controller must be non-null; it receives a back reference to this layout.
        mediaCtrl = controller;
        mediaCtrl.setPlayerFrameLayout(this);
    }

    public void updateByFigurationChanged(Configuration newConfig) {
        boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The views are rebuilt only when the orientation really changes.
        if (isLandscape != isLand) {
            isLandscape = isLand;
            updateFrameView(gpsStateInfo);
        }
    }

    public void updateFrameOsdShow(boolean isShow) {
        isFrameOsdShow = isShow;
        VLog.v(TAG, "updateFrameOsdShow:" + isShow + " " + mdev);
        // Without a device, or when the device model's sport type is not 1, the OSD flag goes
        // straight to the horizontal overlay and the surface.
        if (mdev == null || VerConstant.supportSportType(mdev.getCurOprDev().model) != 1) {
            if (frameHorShow != null) {
                frameHorShow.updateOsdShow(isFrameOsdShow);
            }
            if (frameSurface != null) {
                frameSurface.updateOsdShow(isFrameOsdShow);
            }
        } else {
            if (sportView != null) {
                if(AppLib.getInstance().configMgr.config.isShwoPlayerDial) {
                    // True only when a controller exists and its isPreviewMode() returns false.
                    boolean isPreviewMode = mediaCtrl != null && !mediaCtrl.isPreviewMode();
                    sportView.setSportType(1);
                    // The sport view is shown only when sport is enabled, the OSD is hidden, the
                    // screen is landscape and the above flag holds.
                    sportView.setVisibility((sportEnabled && !isFrameOsdShow && isLandscape && isPreviewMode) ? View.VISIBLE : View.GONE);
                    // The tag keeps the last OSD state for updateFrameView, which leaves the sport
                    // view alone while it is true.
                    sportView.setTag(isShow);
                }else{
                    sportView.setVisibility(View.GONE);
                }
            }
            // For sport devices the regular overlays always have their OSD turned off.
            if (frameHorShow != null) {
                frameHorShow.updateOsdShow(false);
            }
            if (frameSurface != null) {
                frameSurface.updateOsdShow(false);
            }
        }
    }

    /**
     * 更新帧显示视图
     * @param info gps信息
     */
    public void updateFrameView(GpsStateInfo info) {
        if(info != null) {
            VLog.v(TAG, "updateFrameView " + frameMode + " " + isInited + " " + info.state);
        }
        // Outside GPS mode the info is discarded, so the layout always takes the no-GPS branch
        // below. It is stored even before init so init can replay it.
        gpsStateInfo=(frameMode != FRAME_MODE_GPS)?null:info;
        updateFitsSystemWindows();
        if (!isInited) {
            return;
        }
        // states 0 and 3: no gps position to show
        if (gpsStateInfo == null || gpsStateInfo.state == 0 || gpsStateInfo.state == 3) {
            // Car builds always show the surface full screen with no map. Otherwise landscape is
            // full screen with the map GONE, while portrait puts the surface in the top half and
            // keeps the map INVISIBLE so it still holds its space.
            if (GlobalConfig.isCarVersion()) {
                frameMap.setVisibility(View.GONE);
                frameSurface.setContentMode(AbsFrameView.MODE.full);
            } else {
                frameMap.setVisibility(isLandscape ? View.GONE : View.INVISIBLE);
                frameSurface.setContentMode(isLandscape ? AbsFrameView.MODE.full : AbsFrameView.MODE.half_top);
            }
        } else if (gpsStateInfo.state == 1 || gpsStateInfo.state == 2) {
            // With state 1 or 2, landscape shows the surface full screen, and portrait splits it:
            // surface on top, visible map on the bottom. A state outside 0 to 3 leaves visibility
            // and content modes unchanged.
            if (isLandscape) {
                frameMap.setVisibility(View.GONE);
                frameSurface.setContentMode(AbsFrameView.MODE.full);
            } else {
                frameMap.setVisibility(View.VISIBLE);
                frameSurface.setContentMode(AbsFrameView.MODE.half_top);
                frameMap.setContentMode(AbsFrameView.MODE.half_bottom);
            }
        }
        // The panes below receive the GPS info even when it is null.
        frameMap.updateGpsInfo(gpsStateInfo);
        frameHorShow.updateGpsInfo(gpsStateInfo);
        if (mediaCtrl != null)
            mediaCtrl.onGpsStatusChange(gpsStateInfo, isLandscape);
        frameVerShow.onGpsStatusChange(gpsStateInfo, isLandscape);
        frameHorShow.onGpsStatusChange(gpsStateInfo, isLandscape);
        frameSurface.onGpsStatusChange(gpsStateInfo, isLandscape);
        if (sportView != null) {
            // The sport view only appears in landscape, sized to the full display.
            if (isLandscape ) {
                if (AppLib.getInstance().configMgr.config.isShwoPlayerDial) {//只处理横屏隐藏菜单的情况
                    // A null or false tag means the OSD menu is hidden, so visibility is
                    // recomputed; a true tag leaves it as set by updateFrameOsdShow.
                    if (sportView.getTag() == null || !(boolean)sportView.getTag()) {//隐藏菜单时不做处理
                        boolean isPreviewMode = mediaCtrl != null && !mediaCtrl.isPreviewMode();
                        sportView.setVisibility(sportEnabled && isPreviewMode ? View.VISIBLE : View.GONE);
                    }
                } else {
                    sportView.setVisibility(View.GONE);
                }
                DisplayMetrics displaySize = DisplayUtils.getDisplaySize(getContext());
                sportView.setViewWidthAndHight(displaySize.widthPixels, displaySize.heightPixels);
                sportView.setFixationView(true);
            } else {
                sportView.setVisibility(View.GONE);
            }
        }
    }

    public void updateFrameView(final GpsStateInfo info, boolean isUp) {
        // With isUp true the update is posted to uiHandler and runs later on its thread; otherwise
        // it runs at once on the caller's thread.
        if(isUp) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateFrameView(info);
                }
            });
        }else{
            updateFrameView(info);
        }
    }

    public void onDoubleClick(View view) {
    }
}
