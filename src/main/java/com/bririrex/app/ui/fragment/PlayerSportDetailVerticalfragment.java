/*
 * Shows sport statistics in a vertical layout: average and peak speed, mileage, elevation, a speed
 * dial with elapsed time, a compass and a g-sensor view. Data arrives through refreshGpsTrack
 * (track plus media controller) and refreshGpsRmcInfo (current fix). Both store fields and call
 * refreshData, which reposts itself through uiHandler when called off the main thread. In preview
 * mode, g-sensor readings instead come from the track manager's TRACK_G_SENSOR_CHANGE message,
 * registered in onCreateView and unregistered in onDestroy. The close icon calls a
 * CloseDetailCallback supplied by the host.
 */
package com.bririrex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsRmcInfo;
import com.bririrex.app.sdk.bz.gpsmgr.model.GpsTrack;
import com.bririrex.app.sdk.bz.gpsmgr.model.SensorDatas;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.utils.LengthUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.widget.WeakHandler;
import com.bririrex.app.ui.player.VMediaController;
import com.bririrex.app.ui.widget.ddsport.view2.SportGsensorView;
import com.bririrex.app.ui.widget.dial.CompassDialView;
import com.bririrex.app.ui.widget.dial.DriveSpeedDialView;

/**
 * 运动详情页面
 *
 */
public class PlayerSportDetailVerticalfragment extends AbsFragment implements IMsgObserver {

    private static final String TAG = "PlayerSportDetailVerticalfragment";

    /**
     * Created in onCreateView and destroyed in onDestroy. Every update method bounces to the main
     * thread through it, so it must exist before any off-thread update reaches it.
     */
    public WeakHandler<PlayerSportDetailVerticalfragment> uiHandler;
    private View rootView;

    // 平均速度
    private TextView tvAverageSpeedValue;
    // 传感器
    private SportGsensorView sportGsensorView;
    // 高程
    private TextView elevationValue;
    //当前速度
    private DriveSpeedDialView driveSpeeddialView;
    // 最高速度
    private TextView tvMaxSpeedValue;
    // 指南针
    private CompassDialView compassdialView;
    // 总里程
    private TextView tvMileageValue;

    private ImageView closeDetailIv;

    private boolean isPreviewMode;
    /**
     * Boot time of the device connected when the view was created. It stays 0 without a device,
     * which disables the boot-relative time in updateTime.
     */
    private long devBootTime;

    private GpsTrack gpsTrack;
    private VMediaController mediaCtrl;
    private GpsRmcInfo gpsRmcInfo;

    public PlayerSportDetailVerticalfragment() {
    }

    private void initListener() {
        closeDetailIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setCloseDetailCallback to have been called before the user taps the
                // icon.
                closeDetailCallback.callBack();
            }
        });
    }

    /***
     * 初始化界面控件
     *
     * @return void
     */
    private void initView() {
        tvAverageSpeedValue = rootView.findViewById(R.id.tv_average_speed_value);
        TextView tvAverageSpeedUnit = rootView.findViewById(R.id.tv_average_speed_value_unit);
        // Unit labels are set once here from LengthUtils. Values written later use the matching
        // LengthUtils conversions, so the two stay consistent only for units chosen before the
        // view was created.
        tvAverageSpeedUnit.setText(LengthUtils.getKmhOrMilehUnit());
        sportGsensorView = rootView.findViewById(R.id.sensorDial_view);
        elevationValue = rootView.findViewById(R.id.elevation_value);

        TextView tvElevstionUnit = rootView.findViewById(R.id.elevation_value_unit);
        tvElevstionUnit.setText(LengthUtils.getMeterOrFootUnit());
        driveSpeeddialView = rootView.findViewById(R.id.driveSpeeddial_view);
        tvMaxSpeedValue = rootView.findViewById(R.id.tv_max_speed_value);
        TextView tvMaxSpeedUnit = rootView.findViewById(R.id.tv_max_speed_valu_unit);
        tvMaxSpeedUnit.setText(LengthUtils.getKmhOrMilehUnit());
        compassdialView = rootView.findViewById(R.id.compassdial_view);
        tvMileageValue = rootView.findViewById(R.id.tv_mileage_value);
        TextView tvMileageUnit = rootView.findViewById(R.id.tv_mileage_value_unit);
        tvMileageUnit.setText(LengthUtils.getKmOrMileUnit());

        closeDetailIv = rootView.findViewById(R.id.iv_close_detail);
    }

    /**
     * 刷新ui
     */
    private void refreshData() {
        // This view is null until initView runs, so calls before onCreateView only store data.
        // onCreateView then calls refreshData to show whatever was stored.
        if (tvAverageSpeedValue == null) {
            return;
        }
        if (!SystemUtils.isInMainThread()) {
            // The reposted call rereads the fields when it runs, so it shows the latest track and
            // fix rather than those at posting time.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
            return;
        }

        // Statistics are written first so that updateRmc can then raise the peak speed from the
        // current fix and overwrite the max-speed text.
        updateStati();
        updateRmc(gpsRmcInfo);
        // Sensor values from the fix are used only outside preview mode; in preview they come from
        // msgArrival.
        if (gpsRmcInfo != null && mediaCtrl != null && !mediaCtrl.isPreviewMode()) {
            updateSensor(gpsRmcInfo.sensorDatas);
        }

        if (mediaCtrl != null) {
            // Preview mode uses wall-clock time, while playback uses the fix's own timestamp;
            // without a controller the time is left unchanged.
            if (mediaCtrl.isPreviewMode()) {
                updateTime(System.currentTimeMillis());
            } else if (gpsRmcInfo != null) {
                updateTime(gpsRmcInfo.time);
            }
        }
    }

    // 更新高度,速度,方向等信息
    private void updateRmc(final GpsRmcInfo rmcInfo) {
        if (rmcInfo == null || elevationValue == null) {
            return;
        }
        if (!SystemUtils.isInMainThread()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateRmc(rmcInfo);
                }
            });
            return;
        }

        // A fix flagged with the invalid-elevation constant leaves the previous elevation text in
        // place.
        if (rmcInfo.elevation != GpsRmcInfo.ELEVATION_INVAILD) {//高度
            double meter = rmcInfo.elevation;
            elevationValue.setText(StringUtils.getOnePointNum(LengthUtils.getMeterOrFoot(meter)));
        }

        if (rmcInfo.isValidSpeed) {//速度
            driveSpeeddialView.setSpeed(rmcInfo.speed());
            // Raises peakSpeed on the shared track object itself. For example, with peakSpeed
            // 20000 and a fix speed of 25000, the peak becomes 25000 and 25.0 is passed to
            // LengthUtils before formatting.
            if (gpsTrack != null && tvMaxSpeedValue != null && rmcInfo.getSpeed() > gpsTrack.peakSpeed) {
                gpsTrack.peakSpeed = rmcInfo.getSpeed();
                tvMaxSpeedValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.peakSpeed / 1000.0)));
            }
        }
        if (rmcInfo.isValidDirec) { //方向
            compassdialView.setRotate(rmcInfo.floorDirec);
        }
    }

    // 更新传感器数据
    private void updateSensor(final SensorDatas sensorDatas) {
        // Invalid or missing readings are dropped before any thread hop, so nothing is posted for
        // them.
        if (sensorDatas == null || !sensorDatas.isValid || sportGsensorView == null) {
            return;
        }
        if (!SystemUtils.isInMainThread()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateSensor(sensorDatas);
                }
            });
            return;
        }
        sportGsensorView.setProgress(sensorDatas.x, sensorDatas.y);
    }

    // 更新统计数据
    private void updateStati() {
        // Each stored value is divided by 1000.0 before unit conversion: a totalMileage of 12345
        // becomes 12.345, then passes through getKmOrMile and getOnePointNum.
        if (gpsTrack == null || elevationValue == null) {
            return;
        }

        tvAverageSpeedValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.avgSpeed / 1000.0)));
        tvMaxSpeedValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.peakSpeed / 1000.0)));
        tvMileageValue.setText(StringUtils.getOnePointNum(LengthUtils.getKmOrMile(gpsTrack.totalMileage / 1000.0)));
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean msgArrival(int what, Object obj) {
        // Reacts only to g-sensor messages, in preview mode, while the fragment is visible; obj is
        // cast to SensorDatas. The work is always posted because the message may arrive on any
        // thread.
        if (GlobalMsgID.TRACK_G_SENSOR_CHANGE == what
                && mediaCtrl != null && mediaCtrl.isPreviewMode()
                && isVisible()) {
            final Object data = obj;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateSensor((SensorDatas) data);
                    updateTime(System.currentTimeMillis());
                }
            });
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        uiHandler = new WeakHandler<PlayerSportDetailVerticalfragment>(this) {};

        // Inflated without a parent, so the root's layout params are not taken from the container.
        rootView = inflater.inflate(R.layout.fragment_player_sport_detail_layout, null);
        initView();
        Device device = AppLib.getInstance().devMgr.getCurConnectDev();
        if (device != null) {
            devBootTime = device.params.devBootTime;
        }
        refreshData();
        initListener();
        // Paired with unRegister in onDestroy rather than onDestroyView, so messages can arrive
        // while no view is shown; the isVisible check in msgArrival filters those out.
        AppLib.getInstance().trackMgr.register(GlobalMsgID.TRACK_G_SENSOR_CHANGE, this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.destroy();
        AppLib.getInstance().trackMgr.unRegister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    public void refreshGpsRmcInfo(GpsRmcInfo info) {
        gpsRmcInfo = info;
        refreshData();
    }

    public void refreshGpsTrack(GpsTrack track, VMediaController mediaCtrl) {
        gpsTrack = track;
        this.mediaCtrl = mediaCtrl;
        refreshData();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Only stores the controller; it takes effect at the next refresh.
     */
    public void setMediaCtrl(VMediaController mediaCtrl) {
        this.mediaCtrl = mediaCtrl;
    }

    // 更新时间
    public void updateTime(final long time) {
        // A live track shows the wall-clock time since gpsTrack.start and ignores the argument; a
        // finished track shows its duration. Without a track, in preview or without a controller
        // and with a known boot time, it shows time minus devBootTime, e.g. 5000 - 2000 = 3000. In
        // all other cases the dial keeps its value.
        if (driveSpeeddialView == null) {
            return;
        }
        if (!SystemUtils.isInMainThread()) {
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateTime(time);
                }
            });
            return;
        }
        if (gpsTrack != null) {
            if (gpsTrack.isLive()) {
                driveSpeeddialView.setCurrentTime(System.currentTimeMillis() - gpsTrack.start);
            } else {
                driveSpeeddialView.setCurrentTime(gpsTrack.duration);
            }
        } else if ((mediaCtrl == null || mediaCtrl.isPreviewMode()) && devBootTime != 0) {
            driveSpeeddialView.setCurrentTime(time - devBootTime);
        }
    }

    public interface CloseDetailCallback {
        public void callBack();
    }

    private CloseDetailCallback closeDetailCallback;


    /**
     * Android recreates fragments through the no-argument constructor; gpsTrack and mediaCtrl then
     * stay null until refreshGpsTrack supplies them.
     */
    @SuppressLint("ValidFragment")
    public PlayerSportDetailVerticalfragment(GpsTrack gpsTrack, VMediaController mediaCtrl) {
        this.gpsTrack = gpsTrack;
        this.mediaCtrl = mediaCtrl;
    }


    public void setCloseDetailCallback(CloseDetailCallback closeDetailCallback) {
        this.closeDetailCallback = closeDetailCallback;
    }
}
