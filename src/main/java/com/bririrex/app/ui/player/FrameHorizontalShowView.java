/*
 * Overlays the playback and preview screens with speed and compass dials, a G-sensor gauge, a
 * camera-switch button and live-share time and data usage. State setters store a flag or value and
 * call display. display posts a message, and uiHandler answers it by recomputing every visibility
 * from the combined state. init registers this view with the device and track managers for four
 * message ids. msgArrival either updates the gauge or posts work to uiHandler, and destroy stops
 * the handler and unregisters this view.
 */
package com.bririrex.app.ui.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsStateInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.util.TouchUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.VCompassView;
import com.bririrex.app.ui.widget.VMarkerView;
import com.bririrex.app.ui.widget.VSpeedDialView;
import com.bririrex.app.ui.widget.VTrackView;
import com.bririrex.app.ui.widget.ddsport.view2.SportGsensorView;
import com.bririrex.app.ui.widget.dial.LandscapeAverageSpeedCircleView;
import com.bririrex.app.ui.widget.dial.LandscapeCompassDialView;
import com.bririrex.app.ui.widget.dial.LandscapeDriveSpeedDialView;
import com.bririrex.app.ui.widget.dial.LandscapeMaxSpeedCircleView;

/**
 * 视频回放，全景界面拍摄界面显示信息
 *
 */
public class FrameHorizontalShowView extends RelativeLayout implements View.OnClickListener, IMsgObserver {

    private   RelativeLayout vodLayout;
    //播放控件
    private   VMediaController mediaCtrl;
    private  VTrackView trackView;
    private  VMarkerView markerView;
    private  VCompassView compassView;
    private  VSpeedDialView speedView;
    private LandscapeDriveSpeedDialView landscapeDriveSpeedDialView;
    private LandscapeCompassDialView landscapeCompassDialView;
    private SportGsensorView sportGsensorView;
    private LandscapeAverageSpeedCircleView landscapeAverageSpeedCircleView;
    private LandscapeMaxSpeedCircleView landscapeMaxSpeedCircleView;

    private   View trackLay;
    private   ImageView gpsStatusIv;
    private   LinearLayout speedCircleLayout;
    private   ImageView mediaSwitch;
    private   Context mContext;

    /** 视屏分享信息相关 */
    private LinearLayout vodTimeFlowLayout;
    private TextView vodTimeTv,vodFlowTv;
    private ImageView vodStopIv;
    /**该frameview 是否显示的轨迹信息(回放时才显示),默认false**/
    private  boolean isGpsInfoShow = false;
    /**是否为横向,默认true**/
    private  boolean isLandscape = true;
    /*是否需要隐藏回放视频的GPS信息布局**/
    private  boolean isOsdHide = true;
    /***是否有GPS时间**/
    private   boolean isGpsOk = true;

    private  GpsTrack gpsTrack;

    /**
     * The only message code handleMessage reacts to, and the only one display sends.
     */
    public static final int HANDLER_ID = 6688;

    private Device device;

    /**
     * uiHandler's field initializer runs right after super returns, so the handler exists before
     * init and before any setter can call display.
     */
    public FrameHorizontalShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Every state change goes through this one message, so handleMessage reapplies the whole
     * visibility state instead of each setter toggling views.
     */
    private void display() {
        uiHandler.sendEmptyMessage(HANDLER_ID);
    }

    private void init(Context context) {
        mContext = context;
        // The device is cached here and replaced only when a connect-status message arrives;
        // onClick and the share checks use this cached value.
        device = AppLib.getInstance().devMgr.getCurConnectDev();
        Configuration cfg = context.getResources().getConfiguration();
        // Initial orientation only; onGpsStatusChange later overwrites it with its horizontal
        // argument.
        isLandscape = (cfg.orientation ==  Configuration.ORIENTATION_LANDSCAPE);
        inflate(mContext, R.layout.frame_horizontal_show_view_lay, this);
        trackLay = findViewById(R.id.top_right_view);
        trackView = (VTrackView) findViewById(R.id.track_view);
        markerView = (VMarkerView) findViewById(R.id.marker_view);
        markerView.setTrackView(trackView);
        compassView = (VCompassView) findViewById(R.id.bottom_left_view);
        speedView = (VSpeedDialView) findViewById(R.id.bottom_right_view);
        landscapeDriveSpeedDialView = (LandscapeDriveSpeedDialView) findViewById(R.id.drive_speed_view);
        landscapeCompassDialView= (LandscapeCompassDialView) findViewById(R.id.compass_dial_view);
        sportGsensorView = (SportGsensorView) findViewById(R.id.sensor_dial_view);
        landscapeAverageSpeedCircleView = (LandscapeAverageSpeedCircleView) findViewById(R.id.average_speed_circle_view);
        landscapeMaxSpeedCircleView = (LandscapeMaxSpeedCircleView) findViewById(R.id.average_max_speed_circle_view);
        speedCircleLayout = (LinearLayout) findViewById(R.id.average_max_sped_layout);
        gpsStatusIv = (ImageView) findViewById(R.id.gps_status_iv);
        vodTimeFlowLayout=(LinearLayout) findViewById(R.id.vod_time_flow_show);
        vodLayout = (RelativeLayout) findViewById(R.id.vod_area);
        vodTimeTv = (TextView)findViewById(R.id.vod_time);
        vodFlowTv = (TextView)findViewById(R.id.vod_networkflow);
        vodStopIv = (ImageView) findViewById(R.id.stop_share_btn);
        vodStopIv.setOnClickListener(this);
        initVodRelative();
        mediaSwitch = (ImageView) findViewById(R.id.media_switch_btn);
        mediaSwitch.setOnClickListener(this);
        // Only the button's image is set here; handleMessage and the connect-status handler decide
        // whether it is visible.
        updateSwithcBtnBg();
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE, this);
        AppLib.getInstance().trackMgr.register(GlobalMsgID.TRACK_G_SENSOR_CHANGE, this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SHARE_STATE_CHANGE,this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG,this);
    }

    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
        display();
    }

    /**
     * A null track is allowed: logging is skipped, updateStati does nothing, and handleMessage
     * passes null on to trackView.
     */
    public void updateTrack(GpsTrack gpsTrack) {
        this.gpsTrack = gpsTrack;
        if(gpsTrack!=null)
            VLog.d("FrameHorizontalShowView",gpsTrack.toString());
        display();
    }

    /**
     * Speed and heading are applied separately, each gated by its own validity flag. The compass
     * update sits inside the speed-dial null check, so it depends on that view being present.
     */
    private void updateRmc(GpsRmcInfo rmcInfo) {
        if (rmcInfo != null) {
            if(landscapeDriveSpeedDialView!=null) {
                if(rmcInfo.isValidSpeed) {
                    landscapeDriveSpeedDialView.setSpeed(rmcInfo.speed());
                }
                if(rmcInfo.isValidDirec) {
                    landscapeCompassDialView.setRotate(rmcInfo.floorDirec);
                }
            }


        }
    }

    /**
     * The average and maximum speed circles refresh only while their layout is visible. For that
     * reason handleMessage calls this after setting visibilities.
     */
    private void updateStati() {
        if(gpsTrack!=null) {
            if(speedCircleLayout!=null && speedCircleLayout.getVisibility()==VISIBLE){
                landscapeAverageSpeedCircleView.updateGpsTrack(gpsTrack);
                landscapeMaxSpeedCircleView.updateGpsTrack(gpsTrack);
            }
        }

    }


    /**
     * A null or invalid sample leaves the gauge where it was.
     */
    private void updateSensor(SensorDatas sensorDatas) {
        if(sensorDatas!=null&&sensorDatas.isValid) {
            if(sportGsensorView!=null) {
                sportGsensorView.setProgress(sensorDatas.x,sensorDatas.y);
            }
        }
    }

    /**
     * The icon shows whether the device supports switching; onClick repeats the same check before
     * acting.
     */
    private void updateSwithcBtnBg() {
        if(device!=null&&device.isSupportSwitch())
            mediaSwitch.setImageResource(R.drawable.player_sel_media_switch);
        else
            mediaSwitch.setImageResource(R.drawable.player_sel_media_not_switch);
    }

    /**
     * Runs later through uiHandler's queue rather than on the caller's stack. A null sample still
     * reaches markerView. During playback the gauge is driven by the sample's embedded sensor
     * data; G-sensor messages drive it only in preview mode.
     */
    public void updateLocation(final GpsRmcInfo rmcInfo) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                markerView.updateLocation(rmcInfo);
                updateRmc(rmcInfo);
                if(rmcInfo!=null)
                    updateSensor(rmcInfo.sensorDatas);
            }
        };
        uiHandler.post(runnable);
    }

    /**
     * Runs at once on the caller's thread and zeroes compass and speed, because a bare position
     * carries neither.
     */
    public void updateLocation(VLatLng latLng) {
        markerView.updateLocation(latLng);
        compassView.setDirection(0);
        speedView.setSpeed(0);
    }

    /**
     * Lets a parent that intercepts touches forward them. The click fires only when the button is
     * visible and the touch falls on it.
     */
    public void clickedMediaSwitch(MotionEvent event) {
        if(mediaSwitch!=null && mediaSwitch.getVisibility() == View.VISIBLE && TouchUtils.isTouchOnView(mediaSwitch, event)) {
            mediaSwitch.performClick();
        }
    }

    public void destroy() {
        uiHandler.destroy();
        AppLib.getInstance().devMgr.unRegister(this);
        AppLib.getInstance().trackMgr.unRegister(this);
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        switch (what) {
            case GlobalMsgID.TRACK_G_SENSOR_CHANGE:
                if(mediaCtrl!=null&&mediaCtrl.isPreviewMode()){
                    updateSensor((SensorDatas) obj);
                }
                break;
            case GlobalMsgID.DEVICE_ASSOCIATION_DEV_CONNECT_STATUS_CHANGE:
                Runnable  runable = new Runnable() {

                    @Override
                    public void run() {
                        // The current device is re-read because the connected device may have
                        // changed. The visibility rule below matches handleMessage's.
                        device = AppLib.getInstance().devMgr.getCurConnectDev();
                        boolean isPlaying = (mediaCtrl != null && !mediaCtrl.isPreviewMode());
                        // The switch button appears only during playback of an associated device;
                        // it stays hidden when no device is connected.
                        mediaSwitch.setVisibility((isPlaying && device != null && device.isAssociated()) ? View.VISIBLE : View.GONE);
                        updateSwithcBtnBg();
                    }
                };
                uiHandler.post(runable);
                break;
            case GlobalMsgID.DEVICE_SHARE_STATE_CHANGE:
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        initVodRelative();
                    }
                });
                break;
            case GlobalMsgID.DEVICE_SHARE_NETFLOE_CHANG:
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshVodVodFlow();
                    }
                });
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The switch is forwarded to mediaCtrl only when the device supports it, otherwise a toast
        // explains why. Stop-share is forwarded only while sharing and otherwise does nothing.
        switch (v.getId()) {
            case R.id.media_switch_btn:
                if(device!=null&&device.isSupportSwitch())
                    mediaCtrl.onPerformClick(v, null);
                else
                    VToast.makeLong(R.string.double_camera_not_support_switch);
                break;
            case R.id.stop_share_btn:
                if(device!=null&&device.vodRelativeDev.isSharing())
                    mediaCtrl.onPerformClick(v, null);
        }
    }

    public void onGpsStatusChange(GpsStateInfo state,boolean horizontal) {
        // States 0 and 3 mean no usable fix, 1 and 2 mean usable, any other value keeps the
        // previous isGpsOk, and null clears it. Example: state 2 with isGpsInfoShow true and
        // preview mode active makes handleMessage show the dials.
        isLandscape = horizontal;
        if(state!=null){
            switch (state.state){
                case 0:
                case 3:
                isGpsOk = false;
                    break;
                case 1:
                case 2:
                isGpsOk =true;
                    break;
            }
        }else{
            isGpsOk = false;
        }

        display();
    }

    public void updateGpsInfo(GpsStateInfo state) {
        // 1 shows the disabled icon, 2 the normal icon, and 0, 3 or null hide it. Any other value
        // returns early and leaves the icon as it was.
        if(state!=null){
            switch (state.state){
                case 0:
                case 3:
                    break;
                case 1:
                    gpsStatusIv.setVisibility(VISIBLE);
                    gpsStatusIv.setImageResource(R.drawable.gps_status_disable);
                    return;
                case 2:
                    gpsStatusIv.setVisibility(VISIBLE);
                    gpsStatusIv.setImageResource(R.drawable.gps_status_nor);
                    return;
                default:
                    return;
            }
        }
        gpsStatusIv.setVisibility(GONE);
    }


    public void refreshVodTime() {
        // Writes only while sharing, so after a share stops the last text stays until
        // initVodRelative hides the layout.
        if(device !=null &&device.vodRelativeDev.isSharing()){
           String time= device.vodRelativeDev.shareInfo.getShareDurationStr();
            vodTimeTv.setText(time);
        }
    }
    public void refreshVodVodFlow() {
        if(device !=null &&device.vodRelativeDev.isSharing()){
            String flow =  device.vodRelativeDev.shareInfo.getFlowUsedStr();
            vodFlowTv.setText(flow);
        }
    }
    public void setGpsInfoVisibility(boolean b) {
        this.isGpsInfoShow=b;
        display();
    }
    /**
     * 初始化分享信息
     */
    private void initVodRelative() {
        // The share area is shown only for a cloud-capable device that is sharing, and both texts
        // are refreshed at once so they are never stale when shown.
        if(device !=null &&device.isSupportCloudConnect()&&device.vodRelativeDev.isSharing()){
            vodLayout.setVisibility(VISIBLE);
            vodTimeFlowLayout.setVisibility(VISIBLE);
            vodStopIv.setVisibility(VISIBLE);
            refreshVodTime();
            refreshVodVodFlow();
        }else{
            vodLayout.setVisibility(GONE);
            vodTimeFlowLayout.setVisibility(GONE);
            vodStopIv.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the time and flow row; vodLayout and the stop button keep whatever
     * initVodRelative set.
     */
    public void setVodLayoutVisibility(boolean b){
        if(b)
            vodTimeFlowLayout.setVisibility(VISIBLE);
        else
            vodTimeFlowLayout.setVisibility(GONE);
    }

    public void updateOsdShow(boolean b){
        // Inverted: updateOsdShow(true) sets isOsdHide to false, and handleMessage then hides the
        // whole view; false lets it show in landscape.
        isOsdHide=!b;
        display();
    }

    public void setPlayTime(long time) {
    }

    /**
     * 横向时 速度dial的UI显示
     * 和 竖向速度的UI显示
     */

    public  WeakHandler<FrameHorizontalShowView> uiHandler = new WeakHandler<FrameHorizontalShowView>(this) {
        @Override
        public void handleMessage(Message msg) {
            // isMediaPlay is true only when a controller is set and not in preview mode. The dials
            // appear only when GPS info is requested, GPS is usable and no media is playing.
            // trackLay, compassView and speedView are GONE in both branches.
            if(msg.what==HANDLER_ID) {
                boolean isMediaPlay = false;
                if(mediaCtrl != null && !mediaCtrl.isPreviewMode()) {
                    isMediaPlay = true;
                }
                if(isGpsInfoShow&&isGpsOk&&!isMediaPlay){
                    trackLay.setVisibility(GONE);
                    compassView.setVisibility(GONE);
                    speedView.setVisibility(GONE);
                    landscapeDriveSpeedDialView.setVisibility(VISIBLE);
                    landscapeCompassDialView.setVisibility(VISIBLE);
                    speedCircleLayout.setVisibility(VISIBLE);
                    sportGsensorView.setVisibility(VISIBLE);
                }else {
                    trackLay.setVisibility(GONE);
                    compassView.setVisibility(GONE);
                    speedView.setVisibility(GONE);
                    landscapeDriveSpeedDialView.setVisibility(GONE);
                    landscapeCompassDialView.setVisibility(GONE);
                    speedCircleLayout.setVisibility(GONE);
                    sportGsensorView.setVisibility(GONE);
                }
                // The switch button stays hidden when no device is connected.
                mediaSwitch.setVisibility((isMediaPlay&&device!=null&&device.isAssociated()) ? VISIBLE : GONE);
                updateSwithcBtnBg();
                // The whole overlay is visible only when landscape and isOsdHide are both true; in
                // portrait it is GONE whatever the other flags are.
                setVisibility((isLandscape&&isOsdHide)?VISIBLE:GONE);
                // Runs after the visibility changes above, because updateStati checks
                // speedCircleLayout's visibility.
                updateStati();
                trackView.updateTrack(gpsTrack,true);
            }

        }};
}
